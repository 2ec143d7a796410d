/*
 * Seven weekday check boxes, Monday first, read from and written to a comma-separated list of day
 * numbers from 1 to 7.
 */
package com.dormelio.pub.gui.util;

import java.awt.GridLayout;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * 星期选择面板。选择文本为逗号分隔的星期序号, 1=星期一 ... 7=星期日, 如 "1,2,3,4,5"
 * (解析时 0 也当作星期日)。
 */
public class WeekdaysSelectPane extends JPanel {

	private static final long serialVersionUID = 1L;

	static final String[] NAMES = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	final JCheckBox[] dayChecks = new JCheckBox[7];

	public WeekdaysSelectPane() {
		// A 2x4 grid for seven boxes leaves the last cell empty.
		super(new GridLayout(2, 4, 2, 0));
		for (int i = 0; i < 7; i++) {
			dayChecks[i] = new JCheckBox(NAMES[i]);
			add(dayChecks[i]);
		}
	}

	/** 启用或禁用全部星期复选框 */
	public void setPanelEnabled(boolean b) {
		setEnabled(b);
		for (JCheckBox c : dayChecks) {
			c.setEnabled(b);
		}
	}

	public void wfinit(String selectString) {
		for (JCheckBox c : dayChecks) {
			c.setSelected(false);
		}
		if (selectString == null) {
			return;
		}
		// Splits on commas, semicolons or whitespace; a leading separator produces an empty first
		// token, which fails to parse and is skipped. Example: "0, 6;x" selects Saturday and
		// Sunday.
		for (String s : selectString.split("[,;\\s]+")) {
			try {
				int d = Integer.parseInt(s.trim());
				if (d == 0) {
					d = 7;
				}
				if (d >= 1 && d <= 7) {
					dayChecks[d - 1].setSelected(true);
				}
			} catch (NumberFormatException ex) {
				// 忽略无法识别的部分
			}
		}
	}

	public String getSelectString() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < 7; i++) {
			if (dayChecks[i].isSelected()) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				// Output is always in ascending order with no spaces, e.g. "1,3,7"; with nothing
				// ticked it is "".
				sb.append(i + 1);
			}
		}
		return sb.toString();
	}

	/** 指定的星期(1=星期一 ... 7=星期日)是否选中 */
	public boolean isWeekdaySelected(int isoDay) {
		return isoDay >= 1 && isoDay <= 7 && dayChecks[isoDay - 1].isSelected();
	}
}
