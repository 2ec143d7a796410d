/*
 * Holds one fixed run time of a scheduled node, stored under the same four identity fields as the
 * schedule. ShSchedule keeps a list of these. In absolute mode it takes the earliest exec time
 * that lies strictly after a given instant, and it skips any entry whose exec time is null.
 */
package com.dormelio.pub.sch;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 绝对时间执行的一个时间点. 标识属性与 ShSchedule 同名, 可由 PropertyUtils.copyProperties 复制.
 */
public class ShAbsoluteRunTime implements Serializable {

	private static final long serialVersionUID = 1L;
	private int domainId;
	private int flowId;
	private int saveSerial;
	private int nodeId;
	private Timestamp execTime;

	public ShAbsoluteRunTime() {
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

	public Timestamp getExecTime() {
		return execTime;
	}

	public void setExecTime(Timestamp execTime) {
		this.execTime = execTime;
	}
}
