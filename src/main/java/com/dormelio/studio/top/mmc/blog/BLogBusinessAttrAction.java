/*
 * Swing action defined by its Chinese display caption, which is passed to AbstractAction's
 * constructor as the action's name.
 */
package com.dormelio.studio.top.mmc.blog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class BLogBusinessAttrAction extends AbstractAction {

    public BLogBusinessAttrAction() {
        super("打开 BLogBusinessAttr 窗口");
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
    }
}
