/*
 * Swing action that only sets its Chinese display caption as the AbstractAction name.
 */
package com.dormelio.studio.top.mmc.blog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class BLogMainAction extends AbstractAction {

    public BLogMainAction() {
        super("打开 BLogMain 窗口");
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
    }
}
