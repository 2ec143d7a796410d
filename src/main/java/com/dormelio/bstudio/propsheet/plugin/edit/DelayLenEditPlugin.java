/*
 * Edits a delay-length property through an embedded TimeLenSelectPane, built in the constructor so
 * it exists before either callback. onInit hands the pane the container dialog and the current
 * value as a string, and onClose writes the pane's time-length string back only when the pane was
 * left with Ok.
 */
package com.dormelio.bstudio.propsheet.plugin.edit;

import com.dormelio.bstudio.template.AbstractPropDefinePane;
import com.dormelio.pub.gui.util.TimeLenSelectPane;
import com.dormelio.pub.wfconst.Const;


public class DelayLenEditPlugin extends AbstractPropDefinePane {

	public DelayLenEditPlugin() {
		initComponents();
	}

	public void onClose() {
		// Any other exit button leaves the property value as it was.
		if (timeLenSelectPane.getExitButton() == Const.DialogButton.Ok) {
			setPropVal(timeLenSelectPane.getTimeLenString());
		}
	}

	public void onInit() {
		timeLenSelectPane.setContainer(containerDialog);
		timeLenSelectPane.init(getPropValAsString()); 
	}

	public TimeLenSelectPane getTimeLenSelectPane() {
		return timeLenSelectPane;
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		timeLenSelectPane = new com.dormelio.pub.gui.util.TimeLenSelectPane();

		add(timeLenSelectPane);

	}

	private com.dormelio.pub.gui.util.TimeLenSelectPane timeLenSelectPane;

}
