/*
 * Modal or modeless host dialog owned by the application's main frame (no owner when the app is
 * null). open packs it to its content and centers it only when no size has been set yet, and close
 * hides and disposes it.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.templ.pub.AbstractApp;

import java.awt.Frame;

import javax.swing.JDialog;

/**
 * 承载面板的外壳对话框: 以应用主窗口为父窗口, 调用者放入内容面板后 open, 面板自己的按钮调用 close。
 */
public class WfShell_Dialog extends JDialog {

	private static final long serialVersionUID = 1L;

	public WfShell_Dialog(AbstractApp app) {
		this(app, "", true);
	}

	public WfShell_Dialog(AbstractApp app, String title, boolean modal) {
		super(ownerOf(app), title, modal);
		// The window's close box only hides the dialog, so a modal open() returns and the dialog
		// can be shown again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	static Frame ownerOf(AbstractApp app) {
		return app == null ? null : app.getMainFrame();
	}

	/** 显示对话框(模态时阻塞到 close); 未设置大小时按内容大小居中显示 */
	public void open() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			pack();
			setLocationRelativeTo(getOwner());
		}
		setVisible(true);
	}

	public void close() {
		setVisible(false);
		dispose();
	}
}
