/*
 * Holds a node's schedule: the mode, the start time of day, an optional expiry, helper key/value
 * text in helpInfo, lazily created basic, week and month attributes, and a list of absolute run
 * times. getNextRunTime first branches on the mode. Absolute mode picks the earliest listed time
 * after the given instant, recurrence hands over to nextRecur, which branches on the basic unit,
 * and every other mode yields null. The expiry check then drops any result past expireTime.
 * getBusinessDesc reads the same data to build a readable sentence, and
 * getPostponedTimePointForStart shifts a start time by the postpone count.
 */
package com.dormelio.pub.sch;

import com.dormelio.pub.pif.I_ComplexNodeProp;
import com.dormelio.pub.util.SimpleStringMapComposer;

import java.sql.Timestamp;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.List;

/**
 * 计划任务: 节点的结构化数据. 执行方式 execModeId 为 SchConst.FreqMode 的 toString()
 * ("Recur" 重复执行, "AbsoluteTime" 绝对时间执行, "RelativeTime" 相对时间执行).
 * 重复执行由基本属性(间隔与单位)及星期/月属性决定; 下次执行时间由 getNextRunTime 计算.
 */
public class ShSchedule implements I_ComplexNodeProp {

	private static final long serialVersionUID = 1L;
	static final String MODE_RECUR = "Recur";
	static final String MODE_ABSOLUTE = "AbsoluteTime";
	static final String MODE_RELATIVE = "RelativeTime";
	/**
	 * Index 0 is Sunday, the same Sunday-based index ShWeekAttr uses, so a day's index picks its
	 * label directly.
	 */
	static final String[] WEEKDAY_CN = { "日", "一", "二", "三", "四", "五", "六" };

	private int domainId;
	private int flowId;
	private int saveSerial;
	private int nodeId;
	private String execModeId;
	private String startTimeInDay;
	private String helpInfo;
	private String businessDesc;
	private String schName;
	private boolean expireEnable;
	private Timestamp expireTime;
	private String note;
	private ShBasicAttr basicAttr;
	private ShWeekAttr weekAttr;
	private ShMonthAttr monthAttr;
	/**
	 * Starts empty; a null list set later is handled as having no absolute runs.
	 */
	private List<ShAbsoluteRunTime> absoluteRuntimeList = new ArrayList<ShAbsoluteRunTime>();

	public ShSchedule() {
	}

	public ShSchedule(int domainId, int flowId, int saveSerial, int nodeId, String execModeId,
			String startTimeInDay, String helpInfo, String businessDesc, String schName,
			boolean expireEnable, Timestamp expireTime, String note) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
		this.execModeId = execModeId;
		this.startTimeInDay = startTimeInDay;
		this.helpInfo = helpInfo;
		this.businessDesc = businessDesc;
		this.schName = schName;
		this.expireEnable = expireEnable;
		this.expireTime = expireTime;
		this.note = note;
	}

	/** 基本属性; create 为 true 且尚无时建立缺省的(每1天) */
	public ShBasicAttr getBasicAttr(boolean create) {
		// A created attribute copies the identity fields as they are at that moment, and later
		// setters here do not reach it. Internal callers pass true, so computing a description or
		// a run time creates it.
		if (basicAttr == null && create)
			basicAttr = new ShBasicAttr(domainId, flowId, saveSerial, nodeId);
		return basicAttr;
	}

	public void setBasicAttr(ShBasicAttr basicAttr) {
		this.basicAttr = basicAttr;
	}

	/** 星期属性, 尚无时建立缺省的(不限星期) */
	public ShWeekAttr getWeekAttr() {
		// Also created on first read, so getBusinessDesc and getNextRunTime can add a week or
		// month attribute as a side effect.
		if (weekAttr == null)
			weekAttr = new ShWeekAttr(domainId, flowId, saveSerial, nodeId);
		return weekAttr;
	}

	public void setWeekAttr(ShWeekAttr weekAttr) {
		this.weekAttr = weekAttr;
	}

	/** 月属性, 尚无时建立缺省的(每月第1天) */
	public ShMonthAttr getMonthAttr() {
		if (monthAttr == null)
			monthAttr = new ShMonthAttr(domainId, flowId, saveSerial, nodeId);
		return monthAttr;
	}

	public void setMonthAttr(ShMonthAttr monthAttr) {
		this.monthAttr = monthAttr;
	}

	/**
	 * 业务描述. 未设置时按计划内容生成, 如 "每2天的08:00:00执行".
	 */
	public String getBusinessDesc() {
		// A non-blank stored text wins; otherwise the sentence is rebuilt from the current
		// settings on every call.
		if (businessDesc != null && businessDesc.trim().length() > 0)
			return businessDesc;
		StringBuilder sb = new StringBuilder();
		if (MODE_ABSOLUTE.equals(execModeId)) {
			// The count includes entries without an exec time, which getNextRunTime skips.
			sb.append(String.format("按绝对时间执行%d次", absoluteRuntimeList == null ? 0 : absoluteRuntimeList.size()));
			// The first run after the epoch is the earliest listed time; it is null when no time
			// is set or when that time lies past the expiry.
			Timestamp first = getNextRunTime(new Timestamp(0));
			if (first != null)
				sb.append(String.format("，首次%s", first));
		} else if (MODE_RELATIVE.equals(execModeId)) {
			sb.append("按相对时间执行");
		} else {
			// Any other mode value, null included, is described as a recurrence.
			ShBasicAttr at = getBasicAttr(true);
			int n = getInterval();
			LocalTime st = getStartTime();
			String t = String.format("%02d:%02d:%02d", st.getHour(), st.getMinute(), st.getSecond());
			switch (at.getRecurMode()) {
				case min:
					sb.append(String.format("每%d分钟执行", n));
					break;
				case hour:
					sb.append(String.format("每%d小时执行", n));
					if (isHourPointAssigned())
						sb.append(String.format("，于整点后%s", getHelpValue("runPointInHourField", "00:00")));
					break;
				case day:
					sb.append(String.format("每%d天的%s执行", n, t));
					break;
				case week: {
					ShWeekAttr w = getWeekAttr();
					StringBuilder days = new StringBuilder();
					// Runs i from 1 to 7 and takes i % 7, so Monday to Saturday come first and
					// Sunday, index 0, comes last.
					for (int i = 1; i <= 7; i++) {
						if (w.isWeekdayOn(i % 7))
							days.append(WEEKDAY_CN[i % 7]);
					}
					sb.append(w.isWeekDateEnable() ? String.format("每周%s的%s执行", days.length() == 0 ? "(无)" : days, t)
							: String.format("每周每天的%s执行", t));
					break;
				}
				case mon: {
					ShMonthAttr m = getMonthAttr();
					StringBuilder mons = new StringBuilder();
					if (m.isMonthControlEnable()) {
						for (int i = 1; i <= 12; i++) {
							if (m.isMonthOn(i))
								mons.append(i).append(',');
						}
						// Drops the trailing comma, so months 1 and 7 give "1,7" before the year
						// and month words are wrapped around it.
						if (mons.length() > 0)
							mons.setLength(mons.length() - 1);
						mons.insert(0, "每年").append("月");
					} else {
						mons.append("每月");
					}
					// The weekday form joins the two display texts; the day form shows either the
					// LAST_DAY text or the stored day wrapped in day words.
					String day = m.isIdxByWeekDay() ? m.getRunAtWeekIdx() + m.getRunAtWeekDateName()
							: (ShMonthAttr.LAST_DAY.equals(m.getRunAtDayInMonth()) ? ShMonthAttr.LAST_DAY : "第" + m.getRunAtDayInMonth() + "天");
					sb.append(String.format("%s的%s %s执行", mons, day, t));
					break;
				}
				case year:
					sb.append(String.format("每%d年执行", n));
					break;
			}
		}
		// The expiry is appended for every mode.
		if (expireEnable && expireTime != null)
			sb.append(String.format("，截止于%s", expireTime));
		return sb.toString();
	}

	/**
	 * 开始时间点经推迟后的时间: 启用推迟时, 推后 postponeNumber 个重复单位; 否则原样返回.
	 */
	public Timestamp getPostponedTimePointForStart(Timestamp ts) {
		// A null start means now.
		if (ts == null)
			ts = new Timestamp(System.currentTimeMillis());
		ShBasicAttr at = getBasicAttr(true);
		// Example: unit hour, count 2 and a start of 09:00 give 11:00.
		if (!MODE_RECUR.equals(execModeId) || !at.isPostponeEnable() || at.getPostponeNumber() <= 0)
			return ts;
		return Timestamp.valueOf(plusUnits(ts.toLocalDateTime(), at.getRecurMode(), at.getPostponeNumber()));
	}

	/**
	 * 严格晚于 after 的下一个执行时间; 没有更多执行(已过期, 绝对时间用完, 无可执行日期)时为 null.
	 * after 恰在一个执行点上时按间隔前进, 否则取其后的第一个执行点, 所以可以逐次链式调用.
	 */
	public Timestamp getNextRunTime(Timestamp after) {
		if (after == null)
			after = new Timestamp(System.currentTimeMillis());
		LocalDateTime t = after.toLocalDateTime();
		LocalDateTime next;
		if (MODE_ABSOLUTE.equals(execModeId)) {
			next = null;
			if (absoluteRuntimeList != null) {
				// The list order does not matter: the strictly-after test plus the keep-smaller
				// test leave the earliest later time.
				for (ShAbsoluteRunTime r : absoluteRuntimeList) {
					if (r.getExecTime() == null)
						continue;
					LocalDateTime x = r.getExecTime().toLocalDateTime();
					if (x.isAfter(t) && (next == null || x.isBefore(next)))
						next = x;
				}
			}
		} else if (MODE_RECUR.equals(execModeId)) {
			next = nextRecur(t);
		} else {
			// Relative mode, an unknown mode and a null mode all have no computed next run.
			next = null;
		}
		if (next == null)
			return null;
		Timestamp ts = Timestamp.valueOf(next);
		// The test uses after(), so a run falling exactly on the expiry time is still returned.
		if (expireEnable && expireTime != null && ts.after(expireTime))
			return null;
		return ts;
	}

	private LocalDateTime nextRecur(LocalDateTime t) {
		ShBasicAttr at = getBasicAttr(true);
		int n = getInterval();
		LocalTime start = getStartTime();
		switch (at.getRecurMode()) {
			case min: {
				// 在整分上时按间隔前进; 否则取其后第一个对齐到间隔的整分(自零点起算)
				LocalDateTime p = t.truncatedTo(ChronoUnit.MINUTES);
				if (p.equals(t))
					return t.plusMinutes(n);
				// Alignment counts minutes from midnight. With n = 15 and t = 10:07:30, p is
				// 10:07, mod is 607 % 15 = 7, and the result is 10:15. When t is exactly 10:15:00,
				// the result is 10:30.
				int mod = (p.getHour() * 60 + p.getMinute()) % n;
				return p.plusMinutes(n - mod);
			}
			case hour: {
				// Without an assigned point, each call simply adds n hours to t cut to whole
				// seconds.
				if (!isHourPointAssigned())
					return t.truncatedTo(ChronoUnit.SECONDS).plusHours(n);
				// The help value holds minutes and seconds, so "30:00" becomes 00:30:00 and
				// supplies minute 30 and second 0.
				LocalTime pt = parseTime("00:" + getHelpValue("runPointInHourField", "00:00"));
				LocalDateTime p = t.truncatedTo(ChronoUnit.HOURS).withMinute(pt.getMinute()).withSecond(pt.getSecond());
				// Only a t lying exactly on the point steps by n hours. Otherwise the point in t's
				// own hour is used if still ahead, else the one an hour later: point :30 with t at
				// 14:45 gives 15:30.
				if (p.equals(t))
					return t.plusHours(n);
				return p.isAfter(t) ? p : p.plusHours(1);
			}
			case day: {
				// With a start of 08:00, t at 07:00 gives today 08:00 and t at 09:00 gives
				// tomorrow 08:00. When t is exactly 08:00, the result is 08:00 n days later.
				LocalDateTime p = t.toLocalDate().atTime(start);
				if (p.equals(t))
					return t.plusDays(n);
				return p.isAfter(t) ? p : p.plusDays(1);
			}
			case week: {
				ShWeekAttr w = getWeekAttr();
				// Tries t's date and the next seven days at the start time, without using the
				// interval. getValue runs from 1 for Monday to 7 for Sunday, and % 7 turns Sunday
				// into 0 to fit ShWeekAttr. The result is null when selection is on and no weekday
				// is marked.
				for (int i = 0; i <= 7; i++) {
					LocalDateTime p = t.toLocalDate().plusDays(i).atTime(start);
					if (p.isAfter(t) && w.isWeekdayOn(p.getDayOfWeek().getValue() % 7))
						return p;
				}
				return null;
			}
			case mon: {
				ShMonthAttr m = getMonthAttr();
				YearMonth ym = YearMonth.from(t);
				// Scans 49 months starting with t's own month, without using the interval. It
				// skips months that are switched off and months that lack the day, so day 31
				// passes over 30-day months.
				for (int i = 0; i <= 12 * 4; i++, ym = ym.plusMonths(1)) {
					if (!m.isMonthOn(ym.getMonthValue()))
						continue;
					LocalDate d = dayInMonth(m, ym);
					if (d == null)
						continue;
					LocalDateTime p = d.atTime(start);
					if (p.isAfter(t))
						return p;
				}
				return null;
			}
			case year: {
				// Anchored on t's date at the start time: it gives today's start if that is still
				// ahead, else the same date a year later. When t lies exactly on it, the step is n
				// years.
				LocalDateTime p = t.toLocalDate().atTime(start);
				if (p.equals(t))
					return t.plusYears(n);
				return p.isAfter(t) ? p : p.plusYears(1);
			}
		}
		return null;
	}

	/** 按月属性得出某月的执行日; 该月没有这一天(如2月30日)或设置无效时为 null */
	static LocalDate dayInMonth(ShMonthAttr m, YearMonth ym) {
		if (m.isIdxByWeekDay()) {
			// Both names must match the constant arrays exactly, or the result is null. wd + 1 is
			// the DayOfWeek value because the names start at Monday. For the week index, the last
			// entry takes the month's final such weekday, and any other entry at position idx
			// takes occurrence idx + 1, e.g. the second Tuesday.
			int wd = indexOf(ShMonthAttr.WEEKDAY_NAMES, m.getRunAtWeekDateName());
			int idx = indexOf(ShMonthAttr.WEEK_IDX_NAMES, m.getRunAtWeekIdx());
			if (wd < 0 || idx < 0)
				return null;
			DayOfWeek dow = DayOfWeek.of(wd + 1);
			if (idx == ShMonthAttr.WEEK_IDX_NAMES.length - 1)
				return ym.atEndOfMonth().with(TemporalAdjusters.lastInMonth(dow));
			return ym.atDay(1).with(TemporalAdjusters.dayOfWeekInMonth(idx + 1, dow));
		}
		// A null day is read as empty, which then fails to parse and yields null.
		String s = m.getRunAtDayInMonth() == null ? "" : m.getRunAtDayInMonth().trim();
		if (ShMonthAttr.LAST_DAY.equals(s))
			return ym.atEndOfMonth();
		try {
			// Only the digits are kept, so a day text with words around 15 still gives 15. Text
			// with no digits throws, and the catch returns null.
			int day = Integer.parseInt(s.replaceAll("[^0-9]", ""));
			return day >= 1 && day <= ym.lengthOfMonth() ? ym.atDay(day) : null;
		} catch (NumberFormatException ex) {
			return null;
		}
	}

	/**
	 * Exact, case-sensitive match; returns -1 when s is absent or null.
	 */
	static int indexOf(String[] names, String s) {
		for (int i = 0; i < names.length; i++) {
			if (names[i].equals(s))
				return i;
		}
		return -1;
	}

	/**
	 * Shifts by whole units; day is the default for any unit not listed.
	 */
	static LocalDateTime plusUnits(LocalDateTime t, ShBasicAttr.RecurMode mode, int n) {
		switch (mode) {
			case min:
				return t.plusMinutes(n);
			case hour:
				return t.plusHours(n);
			case week:
				return t.plusWeeks(n);
			case mon:
				return t.plusMonths(n);
			case year:
				return t.plusYears(n);
			default:
				return t.plusDays(n);
		}
	}

	/** "HH:mm:ss" 或 "HH:mm"; 空或无效时为 00:00:00 */
	static LocalTime parseTime(String s) {
		if (s == null)
			return LocalTime.MIDNIGHT;
		// Splits on ':', so "8:30" gives 08:30:00 and a missing part counts as 0. Parts beyond the
		// third are ignored. A blank or out-of-range value such as "25:00" throws inside the try
		// and falls back to midnight.
		String[] ss = s.trim().split(":");
		try {
			int h = Integer.parseInt(ss[0].trim());
			int m = ss.length > 1 ? Integer.parseInt(ss[1].trim()) : 0;
			int sec = ss.length > 2 ? Integer.parseInt(ss[2].trim()) : 0;
			return LocalTime.of(h, m, sec);
		} catch (RuntimeException ex) {
			return LocalTime.MIDNIGHT;
		}
	}

	private int getInterval() {
		// Counts below 1 become 1, so steps always move forward and the minute modulo never
		// divides by zero.
		return Math.max(1, getBasicAttr(true).getIntervalNumber());
	}

	private LocalTime getStartTime() {
		return parseTime(startTimeInDay);
	}

	private String getHelpValue(String key, String def) {
		// Reads helpInfo afresh on every call, with ';' passed as the separator and def passed as
		// the fallback.
		return new SimpleStringMapComposer(helpInfo, ";", false).getVal(key, def);
	}

	/** 按小时重复时是否指定了小时内的执行点(缺省为是) */
	private boolean isHourPointAssigned() {
		// Defaults to "true"; any other text, compared without case, counts as false.
		return Boolean.parseBoolean(getHelpValue("assignsRunTimeInHourCheck", "true").trim());
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public int getFlowId() {
		return flowId;
	}

	public void setFlowId(int flowId) {
		this.flowId = flowId;
	}

	public int getSaveSerial() {
		return saveSerial;
	}

	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getExecModeId() {
		return execModeId;
	}

	public void setExecModeId(String execModeId) {
		this.execModeId = execModeId;
	}

	public String getStartTimeInDay() {
		return startTimeInDay;
	}

	public void setStartTimeInDay(String startTimeInDay) {
		this.startTimeInDay = startTimeInDay;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	public void setBusinessDesc(String businessDesc) {
		this.businessDesc = businessDesc;
	}

	public String getSchName() {
		return schName;
	}

	public void setSchName(String schName) {
		this.schName = schName;
	}

	public boolean isExpireEnable() {
		return expireEnable;
	}

	public void setExpireEnable(boolean expireEnable) {
		this.expireEnable = expireEnable;
	}

	public Timestamp getExpireTime() {
		return expireTime;
	}

	public void setExpireTime(Timestamp expireTime) {
		this.expireTime = expireTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public List<ShAbsoluteRunTime> getAbsoluteRuntimeList() {
		return absoluteRuntimeList;
	}

	public void setAbsoluteRuntimeList(List<ShAbsoluteRunTime> absoluteRuntimeList) {
		this.absoluteRuntimeList = absoluteRuntimeList;
	}
}
