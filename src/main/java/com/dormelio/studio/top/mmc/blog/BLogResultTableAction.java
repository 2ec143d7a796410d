/*
 * Swing action labelled to open the result table window; its actionPerformed body is empty.
 */
package com.dormelio.studio.top.mmc.blog;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class BLogResultTableAction extends AbstractAction {

	public BLogResultTableAction() {
		super("打开 BLogResultTable 窗口");
	}

    @Override
    public void actionPerformed(ActionEvent evt) {

    }
}
