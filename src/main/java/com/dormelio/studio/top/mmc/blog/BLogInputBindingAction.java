/*
 * Swing action whose constructor sets its Chinese display caption as the AbstractAction name.
 */
package com.dormelio.studio.top.mmc.blog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class BLogInputBindingAction extends AbstractAction{

    public BLogInputBindingAction() {
        super("打开 BLogInputBinding 窗口");
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
    }
}
