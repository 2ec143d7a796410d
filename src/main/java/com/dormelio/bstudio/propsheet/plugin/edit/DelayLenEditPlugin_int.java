/*
 * Stores the delay as whole seconds instead of a string: onInit turns the stored seconds into
 * milliseconds for the pane, and onClose turns the pane's total back into seconds.
 */
package com.dormelio.bstudio.propsheet.plugin.edit;

import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.wfconst.Const;


public class DelayLenEditPlugin_int extends DelayLenEditPlugin {

	public DelayLenEditPlugin_int() {
		// This calls this class's own empty private initComponents; the pane was already built and
		// added by the superclass constructor.
		initComponents();
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {
	}

	public void onClose() {
		if (getTimeLenSelectPane().getExitButton() == Const.DialogButton.Ok) {
			// The int cast truncates, e.g. 90500 ms is stored as 90.
			setPropVal((int) (getTimeLenSelectPane().getTotalMilliSeconds() / 1000));
		}
	}

	public void onInit() {
		getTimeLenSelectPane().setContainer(containerDialog);
		getTimeLenSelectPane().closeMilliSecondView();
		// A stored 90 opens the pane at 90000 ms; 0 is the fallback argument passed to the parse.
		getTimeLenSelectPane().init(Numtool.parseLong(getPropVal(), 0) * 1000);
	}


}
