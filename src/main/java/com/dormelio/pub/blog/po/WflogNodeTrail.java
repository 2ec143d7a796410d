/*
 * Holds one execution row of a node in the business log. It records the owning instance id, who
 * executed it, the node name, the actual execution time, a free-form state and summary, and a
 * parser id with a byte payload. Identity rests on nodeLogSerial alone. parserId is an int of the
 * same kind as the key of the parser registration record. The class only stores the payload and
 * does nothing to read or write its format.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * 业务日志: 节点执行记录; objText为压缩的JAXB日志对象
 */
public class WflogNodeTrail implements Serializable {

	private static final long serialVersionUID = 1L;
	private long nodeLogSerial;
	private int instanceId;
	private String executorId;
	private String nodeName;
	private Timestamp factExecTime;
	private String state;
	private String summary;
	private int parserId;
	/**
	 * Kept exactly as given. Nothing here compresses, expands or checks these bytes; that is left
	 * to whoever writes or reads the record.
	 */
	private byte[] objText;

	public WflogNodeTrail() {
	}

	public WflogNodeTrail(long nodeLogSerial, int instanceId, String executorId, String nodeName, Timestamp factExecTime, String state, String summary, int parserId, byte[] objText) {
		this.nodeLogSerial = nodeLogSerial;
		this.instanceId = instanceId;
		this.executorId = executorId;
		this.nodeName = nodeName;
		this.factExecTime = factExecTime;
		this.state = state;
		this.summary = summary;
		this.parserId = parserId;
		this.objText = objText;
	}

	public long getNodeLogSerial() {
		return nodeLogSerial;
	}

	public void setNodeLogSerial(long nodeLogSerial) {
		this.nodeLogSerial = nodeLogSerial;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
	}

	public String getExecutorId() {
		return executorId;
	}

	public void setExecutorId(String executorId) {
		this.executorId = executorId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public Timestamp getFactExecTime() {
		return factExecTime;
	}

	public void setFactExecTime(Timestamp factExecTime) {
		this.factExecTime = factExecTime;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getParserId() {
		return parserId;
	}

	public void setParserId(int parserId) {
		this.parserId = parserId;
	}

	/**
	 * Returns the stored array itself, not a copy, so changing its contents changes this record.
	 * The setter likewise keeps the caller's array.
	 */
	public byte[] getObjText() {
		return objText;
	}

	public void setObjText(byte[] objText) {
		this.objText = objText;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WflogNodeTrail))
			return false;
		WflogNodeTrail x = (WflogNodeTrail) o;
		// Only the serial is compared; instance, node, state and payload are ignored.
		return nodeLogSerial == x.nodeLogSerial;
	}

	@Override
	public int hashCode() {
		return Objects.hash(nodeLogSerial);
	}

	@Override
	public String toString() {
		// Prints just the serial digits, for example "1001".
		return String.valueOf(nodeLogSerial);
	}
}
