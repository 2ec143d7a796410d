/*
 * Holds the month rule of a recurring schedule under the node's four identity fields: which months
 * run, and which day in each. ShSchedule first asks isMonthOn for each candidate month. It then
 * resolves the day in one of two ways: as a number or the LAST_DAY text, or as a week index plus a
 * weekday. The day fields hold display texts, which ShSchedule matches by exact equality against
 * the constant arrays declared here.
 */
package com.dormelio.pub.sch;

import java.io.Serializable;

/**
 * 按月重复的属性. monthEnableString 为12个字符(一月在前, '1'表示执行);
 * monthDateControlMode 为 "idxByDay"(第几天, 或"最后一天") 或 "idxByWeekDay"(第几个星期几).
 */
public class ShMonthAttr implements Serializable {

	private static final long serialVersionUID = 1L;
	public static final String IDX_BY_DAY = "idxByDay";
	public static final String IDX_BY_WEEKDAY = "idxByWeekDay";
	public static final String LAST_DAY = "最后一天";
	/**
	 * By position these are the first to fourth occurrence; the last entry means the last such
	 * weekday of the month.
	 */
	public static final String[] WEEK_IDX_NAMES = { "第一个", "第二个", "第三个", "第四个", "最后一个" };
	/**
	 * Index 0 is Monday, so position plus one gives the java.time DayOfWeek value.
	 */
	public static final String[] WEEKDAY_NAMES = { "星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日" };

	private int domainId;
	private int flowId;
	private int saveSerial;
	private int nodeId;
	private boolean monthControlEnable;
	/**
	 * All twelve months start switched on, so turning on month selection changes nothing until a
	 * flag is set to another character.
	 */
	private String monthEnableString = "111111111111";
	private boolean runAtDayEnable = true;
	private String monthDateControlMode = IDX_BY_DAY;
	/**
	 * Kept as text: ShSchedule uses only its digits or the LAST_DAY text, and it skips any month
	 * shorter than the day given.
	 */
	private String runAtDayInMonth = "1";
	private String runAtWeekIdx = WEEK_IDX_NAMES[0];
	private String runAtWeekDateName = WEEKDAY_NAMES[0];

	public ShMonthAttr() {
	}

	public ShMonthAttr(int domainId, int flowId, int saveSerial, int nodeId) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
	}

	/** 某月(1..12)是否执行. 未启用月份选择时每月都执行. */
	public boolean isMonthOn(int month) {
		if (!monthControlEnable)
			return true;
		// Month 3 reads index 2; a null string, or one shorter than the month number, counts as
		// off.
		return monthEnableString != null && month - 1 < monthEnableString.length() && monthEnableString.charAt(month - 1) == '1';
	}

	public boolean isIdxByWeekDay() {
		return IDX_BY_WEEKDAY.equals(monthDateControlMode);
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

	public boolean isMonthControlEnable() {
		return monthControlEnable;
	}

	public void setMonthControlEnable(boolean monthControlEnable) {
		this.monthControlEnable = monthControlEnable;
	}

	public String getMonthEnableString() {
		return monthEnableString;
	}

	public void setMonthEnableString(String monthEnableString) {
		this.monthEnableString = monthEnableString;
	}

	public boolean isRunAtDayEnable() {
		return runAtDayEnable;
	}

	public void setRunAtDayEnable(boolean runAtDayEnable) {
		this.runAtDayEnable = runAtDayEnable;
	}

	public String getMonthDateControlMode() {
		return monthDateControlMode;
	}

	public void setMonthDateControlMode(String monthDateControlMode) {
		this.monthDateControlMode = monthDateControlMode;
	}

	public String getRunAtDayInMonth() {
		return runAtDayInMonth;
	}

	public void setRunAtDayInMonth(String runAtDayInMonth) {
		this.runAtDayInMonth = runAtDayInMonth;
	}

	public String getRunAtWeekIdx() {
		return runAtWeekIdx;
	}

	public void setRunAtWeekIdx(String runAtWeekIdx) {
		this.runAtWeekIdx = runAtWeekIdx;
	}

	public String getRunAtWeekDateName() {
		return runAtWeekDateName;
	}

	public void setRunAtWeekDateName(String runAtWeekDateName) {
		this.runAtWeekDateName = runAtWeekDateName;
	}
}
