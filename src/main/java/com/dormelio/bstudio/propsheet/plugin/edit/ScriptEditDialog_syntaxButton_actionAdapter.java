/*
 * Forwards each action event it receives to the syntaxButton_actionPerformed handler of the
 * PropEditPlugin given to its constructor.
 */
package com.dormelio.bstudio.propsheet.plugin.edit;

import java.awt.event.ActionEvent;

class ScriptEditDialog_syntaxButton_actionAdapter implements java.awt.event.ActionListener {
    private PropEditPlugin adaptee;

    ScriptEditDialog_syntaxButton_actionAdapter(PropEditPlugin adaptee) {
        this.adaptee = adaptee;
    }

    public void actionPerformed(ActionEvent e) {
        adaptee.syntaxButton_actionPerformed(e);
    }
}
