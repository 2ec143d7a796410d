/*
 * Dialog with a read-only monospaced text area and buttons to copy the whole text to the system
 * clipboard or to close it; work loads the text and shows the dialog, which disposes itself when
 * closed.
 */
package com.dormelio.pub.gui.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 文本预览对话框: 只读显示文本, 可复制到剪贴板
 */
public class TxtPreviewDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	final JTextArea textArea = new JTextArea();

	public TxtPreviewDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		textArea.setEditable(false);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		getContentPane().add(new JScrollPane(textArea), BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton copyButton = new JButton("复制");
		copyButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Copies the full text, not just a highlighted part; passing a null owner means
				// nothing is told when the clipboard later changes.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection(textArea.getText()), null);
			}
		});
		JButton closeButton = new JButton("关闭");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(copyButton);
		buttons.add(closeButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	/** 显示文本(模态时阻塞到关闭) */
	public void work(String text) {
		textArea.setText(text == null ? "" : text);
		textArea.setCaretPosition(0);
		// Sets 800x500 and centers on the owner only when no size has been set yet, so a size the
		// caller set is kept.
		if (getWidth() <= 0 || getHeight() <= 0) {
			setSize(800, 500);
			setLocationRelativeTo(getOwner());
		}
		// For a modal dialog this call returns only after the dialog is closed.
		setVisible(true);
	}
}
