/*
 * Persistent record of one execution of a batch step. The path serial and step serial form its
 * key; it also carries the node id, the state name, the expected execution time and length, and
 * the actual execution time. equals and hashCode use only the two key fields, so records with the
 * same key compare equal whatever their state and times.
 */
package com.dormelio.agent.dagent.log.po;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * 计划中一次批处理步骤(数据节点)的执行记录, 存于日志库. 主键: origPathSerial + bprocSerial.
 */
public class WfLogBproc implements Serializable {

	private static final long serialVersionUID = 1L;
	private int origPathSerial;
	private int bprocSerial;
	private int nodeId;
	/** 执行状态, BLogConst.ExecState 的名字 */
	private String state;
	private Timestamp expectExecTime;
	private long expectExecLen;
	private Timestamp factExecTime;

	public WfLogBproc() {
	}

	public WfLogBproc(int origPathSerial, int bprocSerial, int nodeId, String state, Timestamp expectExecTime,
			long expectExecLen, Timestamp factExecTime) {
		this.origPathSerial = origPathSerial;
		this.bprocSerial = bprocSerial;
		this.nodeId = nodeId;
		this.state = state;
		this.expectExecTime = expectExecTime;
		this.expectExecLen = expectExecLen;
		this.factExecTime = factExecTime;
	}

	public int getOrigPathSerial() {
		return origPathSerial;
	}

	public void setOrigPathSerial(int origPathSerial) {
		this.origPathSerial = origPathSerial;
	}

	public int getBprocSerial() {
		return bprocSerial;
	}

	public void setBprocSerial(int bprocSerial) {
		this.bprocSerial = bprocSerial;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public Timestamp getExpectExecTime() {
		return expectExecTime;
	}

	public void setExpectExecTime(Timestamp expectExecTime) {
		this.expectExecTime = expectExecTime;
	}

	public long getExpectExecLen() {
		return expectExecLen;
	}

	public void setExpectExecLen(long expectExecLen) {
		this.expectExecLen = expectExecLen;
	}

	public Timestamp getFactExecTime() {
		return factExecTime;
	}

	public void setFactExecTime(Timestamp factExecTime) {
		this.factExecTime = factExecTime;
	}

	/**
	 * Node id, state and times are ignored; e.g. two records with path serial 7 and step serial 2
	 * are equal even if their states differ.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WfLogBproc))
			return false;
		WfLogBproc x = (WfLogBproc) o;
		return origPathSerial == x.origPathSerial && bprocSerial == x.bprocSerial;
	}

	@Override
	public int hashCode() {
		// Uses the same two fields as equals, so equal records hash alike.
		return Objects.hash(origPathSerial, bprocSerial);
	}

	@Override
	public String toString() {
		// Shows node id and step serial, e.g. node 15 and step 3 print 15-3; the path serial is
		// left out, so records from different paths can print alike.
		return nodeId + "-" + bprocSerial;
	}
}
