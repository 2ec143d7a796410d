/*
 * Edits a duration with day, hour, minute, second and millisecond spinners, and converts between
 * milliseconds and compact unit text. init splits a millisecond total across the spinners and
 * getTotalMilliSeconds sums them back. The OK and Cancel buttons set exitButton and hide the
 * container window; Cancel first restores the value from the last init. init truncates to whole
 * seconds only if closeMilliSecondView was called before it.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.pub.wfconst.Const;

import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 时间长度选择面板: 天/时/分/秒/毫秒。
 * 时间长度文本为 数字+单位 的组合, 单位 D(天) H(时) M(分) S(秒) MS(毫秒), 如 "30M", "1D2H";
 * 纯数字表示毫秒。生成文本时使用能整除的最大单位, 如 90 分钟为 "90M"。
 */
public class TimeLenSelectPane extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * Unit sizes in milliseconds, used both to split a total across the spinners and to format and
	 * parse text.
	 */
	static final long SECOND = 1000L, MINUTE = 60 * SECOND, HOUR = 60 * MINUTE, DAY = 24 * HOUR;
	/**
	 * Each match is a number with an optional unit; MS is listed before M so "5MS" reads as five
	 * milliseconds rather than five minutes followed by S.
	 */
	static final Pattern ITEM = Pattern.compile("(\\d+)\\s*(MS|D|H|M|S)?", Pattern.CASE_INSENSITIVE);

	final JSpinner daySpinner = new JSpinner(new SpinnerNumberModel(0, 0, 9999, 1));
	final JSpinner hourSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 23, 1));
	final JSpinner minuteSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
	final JSpinner secondSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 59, 1));
	/**
	 * Millisecond spinner steps by 10, but typed values from 0 to 999 are accepted.
	 */
	final JSpinner msSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 999, 10));
	final JLabel msLabel = new JLabel("毫秒");
	final JButton okButton = new JButton("确定");
	final JButton cancelButton = new JButton("取消");

	Window container;
	Const.DialogButton exitButton = Const.DialogButton.Cancel;
	long initMilliSeconds;
	boolean milliSecondView = true;

	public TimeLenSelectPane() {
		super(new FlowLayout(FlowLayout.LEFT, 4, 4));
		add(daySpinner);
		add(new JLabel("天"));
		add(hourSpinner);
		add(new JLabel("时"));
		add(minuteSpinner);
		add(new JLabel("分"));
		add(secondSpinner);
		add(new JLabel("秒"));
		add(msSpinner);
		add(msLabel);
		add(okButton);
		add(cancelButton);
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitButton = Const.DialogButton.Ok;
				closeContainer();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				exitButton = Const.DialogButton.Cancel;
				setTotalMilliSeconds(initMilliSeconds);
				closeContainer();
			}
		});
	}

	/** 放置本面板的对话框, 按确定/取消时关闭它 */
	public void setContainer(Window container) {
		this.container = container;
	}

	void closeContainer() {
		if (container != null) {
			container.setVisible(false);
		}
	}

	public Const.DialogButton getExitButton() {
		return exitButton;
	}

	/** 不显示毫秒(时间长度按整秒) */
	public void closeMilliSecondView() {
		milliSecondView = false;
		msSpinner.setVisible(false);
		msLabel.setVisible(false);
		msSpinner.setValue(0);
	}

	public void init(String timeLen) {
		init(parseTimeLen(timeLen));
	}

	public void init(long milliSeconds) {
		exitButton = Const.DialogButton.Cancel;
		if (!milliSecondView) {
			// Drops the sub-second part, e.g. 1500 becomes 1000.
			milliSeconds = milliSeconds / SECOND * SECOND;
		}
		initMilliSeconds = Math.max(0, milliSeconds);
		setTotalMilliSeconds(initMilliSeconds);
	}

	void setTotalMilliSeconds(long ms) {
		// Days are capped at the spinner maximum of 9999; the smaller fields come from remainders.
		// Example: 90061001 ms gives 1 day, 1 hour, 1 minute, 1 second and 1 ms.
		daySpinner.setValue((int) Math.min(9999, ms / DAY));
		hourSpinner.setValue((int) (ms % DAY / HOUR));
		minuteSpinner.setValue((int) (ms % HOUR / MINUTE));
		secondSpinner.setValue((int) (ms % MINUTE / SECOND));
		msSpinner.setValue((int) (ms % SECOND));
	}

	public long getTotalMilliSeconds() {
		long ms = num(daySpinner) * DAY + num(hourSpinner) * HOUR + num(minuteSpinner) * MINUTE
				+ num(secondSpinner) * SECOND;
		if (milliSecondView) {
			// Hidden milliseconds are left out, although closeMilliSecondView already sets that
			// spinner to 0.
			ms += num(msSpinner);
		}
		return ms;
	}

	static long num(JSpinner s) {
		return ((Number) s.getValue()).longValue();
	}

	public String getTimeLenString() {
		return formatTimeLen(getTotalMilliSeconds());
	}

	/** 时间长度(毫秒)转为文本, 使用能整除的最大单位 */
	public static String formatTimeLen(long ms) {
		// Zero is handled first because 0 % DAY is 0 and would otherwise format as "0D".
		if (ms == 0) {
			return "0S";
		}
		if (ms % DAY == 0) {
			return ms / DAY + "D";
		}
		if (ms % HOUR == 0) {
			return ms / HOUR + "H";
		}
		// Example: 5400000 ms (90 minutes) is not a whole number of hours, so it formats as "90M".
		if (ms % MINUTE == 0) {
			return ms / MINUTE + "M";
		}
		if (ms % SECOND == 0) {
			return ms / SECOND + "S";
		}
		return ms + "MS";
	}

	/** 解析时间长度文本为毫秒, 无法解析的部分忽略, 空文本为 0 */
	public static long parseTimeLen(String s) {
		if (s == null) {
			return 0;
		}
		long ms = 0;
		// find scans for matches and skips text that does not match, so "1D x 2H" gives one day
		// and two hours; a digit run too long for a long makes parseLong throw
		// NumberFormatException.
		Matcher m = ITEM.matcher(s.trim());
		while (m.find()) {
			long n = Long.parseLong(m.group(1));
			// A number without a unit is milliseconds; the unit is uppercased because the pattern
			// ignores case.
			String u = m.group(2) == null ? "MS" : m.group(2).toUpperCase();
			if (u.equals("D")) {
				ms += n * DAY;
			} else if (u.equals("H")) {
				ms += n * HOUR;
			} else if (u.equals("M")) {
				ms += n * MINUTE;
			} else if (u.equals("S")) {
				ms += n * SECOND;
			} else {
				ms += n;
			}
		}
		return ms;
	}
}
