/*
 * Swing action with a Chinese caption; firing it calls getDefault, which creates the shared
 * basic-attribute panel on first use.
 */
package com.dormelio.studio.top.mmc.blog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class BLogBasicAttrAction extends AbstractAction {

    public BLogBasicAttrAction() {
        super("打开 BLogBasicAttr 窗口");
    }

    @Override
    public void actionPerformed(ActionEvent evt) {
        BLogBasicAttrTopComponent win = BLogBasicAttrTopComponent.getDefault();
    }
}
