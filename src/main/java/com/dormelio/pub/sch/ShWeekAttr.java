/*
 * Holds the weekday rule of a recurring schedule under the node's four identity fields. ShSchedule
 * maps each candidate date to a Sunday-based index and asks isWeekdayOn. That method looks at the
 * seven flags only once weekDateEnable is set.
 */
package com.dormelio.pub.sch;

import java.io.Serializable;

/**
 * 按星期重复的属性. weekDateAttr 为7个字符, 下标0为星期日至下标6为星期六, '1'表示执行.
 */
public class ShWeekAttr implements Serializable {

	private static final long serialVersionUID = 1L;
	private int domainId;
	private int flowId;
	private int saveSerial;
	private int nodeId;
	private boolean weekDateEnable;
	private String weekDateAttr = "1111111";

	public ShWeekAttr() {
	}

	public ShWeekAttr(int domainId, int flowId, int saveSerial, int nodeId) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
	}

	/**
	 * 某星期(0=星期日 ... 6=星期六)是否执行. 未启用星期选择时每天都执行.
	 */
	public boolean isWeekdayOn(int sundayBasedIdx) {
		if (!weekDateEnable)
			return true;
		// With selection enabled, "0111110" runs Monday to Friday; a null string, or one too short
		// to reach the index, leaves that day off.
		return weekDateAttr != null && sundayBasedIdx < weekDateAttr.length() && weekDateAttr.charAt(sundayBasedIdx) == '1';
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

	public boolean isWeekDateEnable() {
		return weekDateEnable;
	}

	public void setWeekDateEnable(boolean weekDateEnable) {
		this.weekDateEnable = weekDateEnable;
	}

	public String getWeekDateAttr() {
		return weekDateAttr;
	}

	public void setWeekDateAttr(String weekDateAttr) {
		this.weekDateAttr = weekDateAttr;
	}
}
