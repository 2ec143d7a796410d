/*
 * Swing action whose constructor passes a Chinese display caption to AbstractAction as its name.
 */
package com.dormelio.studio.top.mmc.blog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class BLogOutputBindingAction extends AbstractAction{

    public BLogOutputBindingAction() {
        super("打开 BLogOutputBinding 窗口");
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
    }
}
