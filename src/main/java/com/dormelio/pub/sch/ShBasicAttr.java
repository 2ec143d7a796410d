/*
 * Stores the step of a recurring schedule: a count, plus a unit kept as text. It also holds
 * postpone settings, all under the node's four identity fields. ShSchedule reads the unit through
 * getRecurMode to pick its next-run rule, and it uses postponeNumber to shift a start time forward
 * by that many units.
 */
package com.dormelio.pub.sch;

import java.io.Serializable;

/**
 * 计划任务的基本属性: 重复周期(间隔数与单位)与推迟设置.
 */
public class ShBasicAttr implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 重复单位, 以 toString() 存入 intervalTimeUnit */
	public enum RecurMode {
		min, hour, day, week, mon, year
	}

	private int domainId;
	private int flowId;
	private int saveSerial;
	private int nodeId;
	/**
	 * Together with the day default below, a new instance steps one day; ShSchedule treats any
	 * count below 1 as 1.
	 */
	private int intervalNumber = 1;
	private String intervalTimeUnit = RecurMode.day.toString();
	/**
	 * Postponing takes effect only in recurrence mode, only when this flag is set, and only when
	 * postponeNumber is above zero.
	 */
	private boolean postponeEnable;
	private int postponeNumber;

	public ShBasicAttr() {
	}

	public ShBasicAttr(int domainId, int flowId, int saveSerial, int nodeId) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
	}

	/** 由 intervalTimeUnit 得出的重复单位; 无法识别时为 day, 不会为 null */
	public RecurMode getRecurMode() {
		if (intervalTimeUnit != null) {
			for (RecurMode m : RecurMode.values()) {
				// Matching trims the text and ignores case, so " Hour " yields hour; a null or
				// unrecognised unit falls back to day.
				if (m.toString().equalsIgnoreCase(intervalTimeUnit.trim()))
					return m;
			}
		}
		return RecurMode.day;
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

	public int getIntervalNumber() {
		return intervalNumber;
	}

	public void setIntervalNumber(int intervalNumber) {
		this.intervalNumber = intervalNumber;
	}

	public String getIntervalTimeUnit() {
		return intervalTimeUnit;
	}

	public void setIntervalTimeUnit(String intervalTimeUnit) {
		this.intervalTimeUnit = intervalTimeUnit;
	}

	public boolean isPostponeEnable() {
		return postponeEnable;
	}

	public void setPostponeEnable(boolean postponeEnable) {
		this.postponeEnable = postponeEnable;
	}

	public int getPostponeNumber() {
		return postponeNumber;
	}

	public void setPostponeNumber(int postponeNumber) {
		this.postponeNumber = postponeNumber;
	}
}
