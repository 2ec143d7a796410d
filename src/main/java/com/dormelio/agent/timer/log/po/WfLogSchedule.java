/*
 * Serializable log row for one run of a scheduled task. It ties the run to an instance, a node and
 * its original path by number, and holds four timestamps (created, expected, actual, finished) and
 * four lengths (expected, lower limit, upper limit, actual). It is a plain bean: the no-arg
 * constructor leaves strings and timestamps null and numbers 0. Every field is read and written
 * only through its getter and setter, with no checks or derived values.
 */
package com.dormelio.agent.timer.log.po;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 计划任务的执行日志(日志库 "bcalog"). state 为 BLogConst.ExecState 的名称, periodCode 为 BLogConst.Period 的代码.
 */
public class WfLogSchedule implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * schSerial is a long, like SchItem's field of the same name, while the instance, node and
	 * path numbers are int.
	 */
	private long schSerial;
	private int origPathSerial;
	private int instanceId;
	private int nodeId;
	private String nodeCode;
	private String nodeName;
	/**
	 * Both codes are kept as plain strings; nothing here checks that they name a valid state or
	 * period.
	 */
	private String periodCode;
	private String state;
	private Timestamp createTime;
	private Timestamp expectExecTime;
	private Timestamp factExecTime;
	private Timestamp finishTime;
	/**
	 * The four lengths are plain long values with no unit set by this class, and an unset length
	 * reads as 0.
	 */
	private long expectExecLen;
	private long limitLowExecLen;
	private long limitHighExecLen;
	private long factExecLen;
	/**
	 * endMode, businessDesc and note are free text with no checks.
	 */
	private String endMode;
	private String businessDesc;
	private String note;

	public WfLogSchedule() {
	}

	public long getSchSerial() {
		return schSerial;
	}

	public void setSchSerial(long schSerial) {
		this.schSerial = schSerial;
	}

	public int getOrigPathSerial() {
		return origPathSerial;
	}

	public void setOrigPathSerial(int origPathSerial) {
		this.origPathSerial = origPathSerial;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getPeriodCode() {
		return periodCode;
	}

	public void setPeriodCode(String periodCode) {
		this.periodCode = periodCode;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	public Timestamp getExpectExecTime() {
		return expectExecTime;
	}

	public void setExpectExecTime(Timestamp expectExecTime) {
		this.expectExecTime = expectExecTime;
	}

	public Timestamp getFactExecTime() {
		return factExecTime;
	}

	public void setFactExecTime(Timestamp factExecTime) {
		this.factExecTime = factExecTime;
	}

	public Timestamp getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Timestamp finishTime) {
		this.finishTime = finishTime;
	}

	public long getExpectExecLen() {
		return expectExecLen;
	}

	public void setExpectExecLen(long expectExecLen) {
		this.expectExecLen = expectExecLen;
	}

	public long getLimitLowExecLen() {
		return limitLowExecLen;
	}

	public void setLimitLowExecLen(long limitLowExecLen) {
		this.limitLowExecLen = limitLowExecLen;
	}

	public long getLimitHighExecLen() {
		return limitHighExecLen;
	}

	public void setLimitHighExecLen(long limitHighExecLen) {
		this.limitHighExecLen = limitHighExecLen;
	}

	public long getFactExecLen() {
		return factExecLen;
	}

	public void setFactExecLen(long factExecLen) {
		this.factExecLen = factExecLen;
	}

	public String getEndMode() {
		return endMode;
	}

	public void setEndMode(String endMode) {
		this.endMode = endMode;
	}

	public String getBusinessDesc() {
		return businessDesc;
	}

	public void setBusinessDesc(String businessDesc) {
		this.businessDesc = businessDesc;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}
}
