/*
 * Forwards each action event it receives to the exitButton_actionPerformed handler of the
 * PropEditPlugin it was constructed with.
 */
package com.dormelio.bstudio.propsheet.plugin.edit;

import java.awt.event.ActionEvent;

class ScriptEditDialog_exitButton_actionAdapter implements java.awt.event.ActionListener {
    private PropEditPlugin adaptee;

    ScriptEditDialog_exitButton_actionAdapter(PropEditPlugin adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.exitButton_actionPerformed(e);
    }
}
