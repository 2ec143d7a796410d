/*
 * Read-only, word-wrapped, monospaced text area in a 480x260 scroll pane; the static helper shows
 * it inside an information dialog owned by the frame from AbstractApp.getMainFrameOnPossible.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.templ.pub.AbstractApp;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 显示多行信息文本的只读面板, 可复制
 */
public class MessagePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	final JTextArea textArea = new JTextArea();

	public MessagePanel(String message) {
		super(new BorderLayout());
		textArea.setEditable(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		setMessage(message);
		JScrollPane sp = new JScrollPane(textArea);
		sp.setPreferredSize(new Dimension(480, 260));
		add(sp, BorderLayout.CENTER);
	}

	public void setMessage(String message) {
		textArea.setText(message == null ? "" : message);
		// Resetting the caret keeps the view at the top of the text instead of wherever the caret
		// ended up after setText.
		textArea.setCaretPosition(0);
	}

	/** 以信息对话框显示文本 */
	public static void showMessageDialog(String title, String message) {
		JOptionPane.showMessageDialog(AbstractApp.getMainFrameOnPossible(), new MessagePanel(message), title,
				JOptionPane.INFORMATION_MESSAGE);
	}
}
