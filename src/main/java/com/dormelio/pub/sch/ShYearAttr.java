/*
 * Holds the year rule of a recurring schedule: dates within a year kept as one text joined by ';',
 * alongside the domain, flow, save serial and node fields it shares with ShSchedule. It is a plain
 * serializable bean with no parsing of its own, so the text is returned exactly as it was set.
 */
package com.dormelio.pub.sch;

import java.io.Serializable;

/**
 * 按年重复的属性: 年内执行日期, 以';'连接.
 */
public class ShYearAttr implements Serializable {

	private static final long serialVersionUID = 1L;
	private int domainId;
	private int flowId;
	private int saveSerial;
	private int nodeId;
	private String dateInYear;

	public ShYearAttr() {
	}

	public ShYearAttr(int domainId, int flowId, int saveSerial, int nodeId) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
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

	public String getDateInYear() {
		return dateInYear;
	}

	public void setDateInYear(String dateInYear) {
		this.dateInYear = dateInYear;
	}
}
