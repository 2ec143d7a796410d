/*
 * Forwards Ok button action events to okButton_actionPerformed of the PropEditPlugin it holds.
 */
package com.dormelio.bstudio.propsheet.plugin.edit;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class PropEditDialog_okButton_actionAdapter implements ActionListener {
	private PropEditPlugin adaptee;

	PropEditDialog_okButton_actionAdapter(PropEditPlugin adaptee) {
		this.adaptee = adaptee;
	}

	public void actionPerformed(ActionEvent e) {
		adaptee.okButton_actionPerformed(e);
	}
}
