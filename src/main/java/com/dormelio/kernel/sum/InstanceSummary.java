/*
 * Serializable, mutable record of one flow instance: its id, the flow's id, name and save serial,
 * and its start time.
 */
package com.dormelio.kernel.sum;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 引擎中一个流程实例的摘要.
 */
public class InstanceSummary implements Serializable {

	private static final long serialVersionUID = 1L;
	public int instID;
	public int flowId;
	public int saveSerial;
	public String flowName;
	public Timestamp startTime;

	public InstanceSummary(int instID, int flowId, int saveSerial, String flowName, Timestamp startTime) {
		this.instID = instID;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.flowName = flowName;
		this.startTime = startTime;
	}

	@Override
	public String toString() {
		// Example: instID 7, flowName "a", flowId 3, saveSerial 2 render as 实例7: 流程a(3/2), 开始于
		// followed by the timestamp, and a null startTime prints as null.
		return String.format("实例%d: 流程%s(%d/%d), 开始于%s", instID, flowName, flowId, saveSerial, startTime);
	}
}
