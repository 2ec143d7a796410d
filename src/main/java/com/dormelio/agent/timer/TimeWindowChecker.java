/*
 * Each restriction has an enable flag and a text that is parsed afresh on every check. Nothing is
 * cached, so a setter takes effect on the next call. isTimeInWindow converts the timestamp to
 * local date and time, then checks time of day, weekday and date in that order. It returns false
 * at the first enabled check that fails.
 */
package com.dormelio.agent.timer;

import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

/**
 * 时间窗检测: 一个时间点是否落在允许的时间窗内. 启用的各项限制须同时满足.
 * <ul>
 * <li>dayTimeWinString: 一天内的时间段 "HH:mm:ss-HH:mm:ss", 以';'分隔, 含两端; 起点晚于终点时跨零点.</li>
 * <li>weekdayWinString: 星期序号, 以','分隔, 1=星期一 ... 7=星期日(0 也当作星期日), 同 WeekdaysSelectPane.</li>
 * <li>datePatternString: 日期模式, 以';'分隔, 形如 "yyyy-MM-dd", 各部分可为 '*'; 也可省去年份("MM-dd")或年月("dd").</li>
 * </ul>
 */
public class TimeWindowChecker {

	private boolean dayTimeWinRestrict;
	private boolean weekdayWinRestrict;
	private boolean datePatternRestrict;
	private String dayTimeWinString = "";
	private String weekdayWinString = "";
	private String datePatternString = "";

	public TimeWindowChecker() {
	}

	/** ts 是否在时间窗内; 未启用任何限制时总是 true */
	public boolean isTimeInWindow(Timestamp ts) {
		LocalDateTime t = ts.toLocalDateTime();
		if (dayTimeWinRestrict && !isInDayTimeWin(t.toLocalTime()))
			return false;
		if (weekdayWinRestrict && !isInWeekdays(t.getDayOfWeek().getValue()))
			return false;
		if (datePatternRestrict && !isDateMatched(t.toLocalDate()))
			return false;
		return true;
	}

	boolean isInDayTimeWin(LocalTime t) {
		// Here and in the other two checks, an enabled restriction with an empty text matches
		// nothing, since split returns no entries.
		for (String win : split(dayTimeWinString, ";")) {
			String[] se = win.split("-");
			if (se.length != 2)
				continue;
			LocalTime s = parseTime(se[0]);
			LocalTime e = parseTime(se[1]);
			if (s == null || e == null)
				continue;
			// Take "22:00-06:00" as an example. The start is after the end, so the window wraps
			// past midnight: 23:30 passes as not before 22:00, 05:00 passes as not after 06:00,
			// and 12:00 fails both. Entries without exactly one '-', or with an unreadable time,
			// are skipped.
			if (!s.isAfter(e)) {
				if (!t.isBefore(s) && !t.isAfter(e))
					return true;
			} else if (!t.isBefore(s) || !t.isAfter(e)) {
				return true;
			}
		}
		return false;
	}

	/** isoDay: 1=星期一 ... 7=星期日 */
	boolean isInWeekdays(int isoDay) {
		// Items may be separated by commas, semicolons or whitespace, and non-numbers are ignored.
		// So "1, 3;0" allows Monday, Wednesday and Sunday.
		for (String s : split(weekdayWinString, "[,;\\s]+")) {
			try {
				int d = Integer.parseInt(s);
				if (d == isoDay || (d == 0 && isoDay == 7))
					return true;
			} catch (NumberFormatException ex) {
				// 忽略无效项
			}
		}
		return false;
	}

	boolean isDateMatched(LocalDate d) {
		for (String p : split(datePatternString, ";")) {
			// Parts are counted from the right: the day is last, then the month, then the year.
			// "*-12-25" and "12-25" both match every 25 December, and "15" matches the 15th of any
			// month. Patterns with more than three parts are skipped.
			String[] parts = p.split("[-/]");
			int n = parts.length;
			if (n > 3)
				continue;
			boolean ok = matchPart(parts[n - 1], d.getDayOfMonth());
			if (n >= 2)
				ok = ok && matchPart(parts[n - 2], d.getMonthValue());
			if (n == 3)
				ok = ok && matchPart(parts[0], d.getYear());
			if (ok)
				return true;
		}
		return false;
	}

	/**
	 * A blank or '*' part matches any value. Text that is not a number matches nothing, and "05"
	 * matches 5 because it is parsed as an integer.
	 */
	static boolean matchPart(String part, int val) {
		String s = part.trim();
		if (s.equals("*") || s.isEmpty())
			return true;
		try {
			return Integer.parseInt(s) == val;
		} catch (NumberFormatException ex) {
			return false;
		}
	}

	/**
	 * Missing minutes or seconds default to 0, so "8" is 08:00:00 and "8:30" is 08:30:00.
	 * Out-of-range or non-numeric parts such as "25:00" return null.
	 */
	static LocalTime parseTime(String s) {
		String[] ss = s.trim().split(":");
		try {
			return LocalTime.of(Integer.parseInt(ss[0].trim()), ss.length > 1 ? Integer.parseInt(ss[1].trim()) : 0,
					ss.length > 2 ? Integer.parseInt(ss[2].trim()) : 0);
		} catch (RuntimeException ex) {
			return null;
		}
	}

	/**
	 * Trims before splitting; null or blank text gives an empty array.
	 */
	static String[] split(String s, String regex) {
		if (s == null || s.trim().isEmpty())
			return new String[0];
		return s.trim().split(regex);
	}

	public boolean isDayTimeWinRestrict() {
		return dayTimeWinRestrict;
	}

	public void setDayTimeWinRestrict(boolean dayTimeWinRestrict) {
		this.dayTimeWinRestrict = dayTimeWinRestrict;
	}

	public boolean isWeekdayWinRestrict() {
		return weekdayWinRestrict;
	}

	public void setWeekdayWinRestrict(boolean weekdayWinRestrict) {
		this.weekdayWinRestrict = weekdayWinRestrict;
	}

	public boolean isDatePatternRestrict() {
		return datePatternRestrict;
	}

	public void setDatePatternRestrict(boolean datePatternRestrict) {
		this.datePatternRestrict = datePatternRestrict;
	}

	public String getDayTimeWinString() {
		return dayTimeWinString;
	}

	public void setDayTimeWinString(String dayTimeWinString) {
		this.dayTimeWinString = dayTimeWinString;
	}

	public String getWeekdayWinString() {
		return weekdayWinString;
	}

	public void setWeekdayWinString(String weekdayWinString) {
		this.weekdayWinString = weekdayWinString;
	}

	public String getDatePatternString() {
		return datePatternString;
	}

	public void setDatePatternString(String datePatternString) {
		this.datePatternString = datePatternString;
	}
}
