/*
 * Debounced name-filter input: each insert or removal in the text field restarts a single-shot 400
 * ms timer, and when it fires the trimmed text goes to the observers and then to the optional
 * action listener, tagged with the panel's name. Enter and the clear button skip the delay.
 * lastFired holds the last text sent, so a timer firing with unchanged text sends nothing, while
 * Enter and wfinit(..., true) force a send.
 */
package com.dormelio.pub.gui.util;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Observable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 名称过滤面板: 输入停顿片刻(或回车)后, 把过滤文本(String)通知观察者, 并交给动作监听器
 * onDockCompAction(面板名称, 过滤文本)。
 */
public class DK_FilterPane_NT extends JPanel implements I_HasObservable {

	private static final long serialVersionUID = 1L;

	/** 输入停顿多久后过滤(毫秒) */
	static final int DELAY = 400;

	final WfObservable observable = new WfObservable();
	final JTextField filterField = new JTextField();
	final JButton clearButton = new JButton("清除");
	/**
	 * Single-shot timer that is restarted on every edit, so it fires only after typing has paused
	 * for DELAY milliseconds.
	 */
	final Timer timer;
	I_DockCompActionListener compClickListener;
	/**
	 * Trimmed text of the last notification; typing "ab", then deleting and retyping "b" within
	 * the pause leaves "ab", and the timer then sends nothing.
	 */
	String lastFired;

	public DK_FilterPane_NT() {
		super(new BorderLayout(4, 0));
		setBorder(BorderFactory.createEmptyBorder(2, 2, 2, 2));
		add(new JLabel("过滤:"), BorderLayout.WEST);
		add(filterField, BorderLayout.CENTER);
		clearButton.setMargin(new java.awt.Insets(1, 4, 1, 4));
		clearButton.setFocusable(false);
		add(clearButton, BorderLayout.EAST);
		filterField.setToolTipText("输入名称过滤条件, 可用通配符 * ?");

		timer = new Timer(DELAY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireFilter(false);
			}
		});
		timer.setRepeats(false);

		filterField.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				timer.restart();
			}

			public void removeUpdate(DocumentEvent e) {
				timer.restart();
			}

			// Plain text documents report attribute changes here, not text edits, so there is
			// nothing to filter on.
			public void changedUpdate(DocumentEvent e) {
			}
		});
		filterField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel the pending timed fire so the same text is not sent a second time after
				// Enter.
				timer.stop();
				fireFilter(true);
			}
		});
		clearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				filterField.setText("");
				timer.stop();
				fireFilter(false);
			}
		});
	}

	/**
	 * 设置初始过滤文本, notifyNow 为 true 时立即通知一次
	 */
	public void wfinit(String filter, boolean notifyNow) {
		filterField.setText(filter == null ? "" : filter);
		// setText above fires document events that restart the timer; stopping it here prevents a
		// delayed notification of the initial text.
		timer.stop();
		// Recording the initial text means a later timed fire with that same text is skipped as
		// unchanged.
		lastFired = getFilterText();
		if (notifyNow) {
			fireFilter(true);
		}
	}

	/** 通知观察者和动作监听器; 文本未变且非强制时不通知 */
	void fireFilter(boolean force) {
		String s = getFilterText();
		if (!force && s.equals(lastFired)) {
			return;
		}
		lastFired = s;
		observable.notifyObservers(s);
		if (compClickListener != null) {
			compClickListener.onDockCompAction(getName(), s);
		}
	}

	public String getFilterText() {
		return filterField.getText().trim();
	}

	public void setCompClickListener(I_DockCompActionListener l) {
		this.compClickListener = l;
	}

	@SuppressWarnings("deprecation")
	public Observable getObservable() {
		return observable;
	}

	/** 停止等待中的过滤 */
	public void stop() {
		timer.stop();
	}
}
