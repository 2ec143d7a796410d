/*
 * Shows a yes/no confirmation dialog with the given text; work() reports which button closed it,
 * and isTipRefused reads its checkbox.
 */
package com.dormelio.studio.templ.gui;

import com.dormelio.pub.wfconst.Const.DialogButton;

import java.awt.Frame;
import java.awt.event.ActionEvent;

public class Template_ContentReplaceConfirmDialog extends VisualTemplate_ContentReplaceConfirmDialog {

    public Template_ContentReplaceConfirmDialog(Frame owner, String info, String title, boolean modal) {
        super(owner, title, modal);
        text.setText(info);
    }

    @Override
    public void okButton_actionPerformed(ActionEvent e) {
        dialogButton = DialogButton.Ok;
        this.setVisible(false);
    }

    @Override
    public void cancelButton_actionPerformed(ActionEvent e) {
        dialogButton = DialogButton.Cancel;
        this.setVisible(false);
    }

    DialogButton dialogButton = DialogButton.Cancel;

    /**
     * For a modal dialog, setVisible blocks until a button hides it; closing it any other way
     * leaves the Cancel default.
     */
    public DialogButton work() {
        setVisible(true);
        return dialogButton;
    }

    public boolean isTipRefused() {
        return tipRefusedCheck.isSelected();
    }
}
