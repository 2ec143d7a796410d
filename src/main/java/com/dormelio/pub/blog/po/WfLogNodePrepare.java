/*
 * Mutable, serializable bean for a node waiting to run in a plan. It records the node's origin
 * path serial, id, name and code, its previous node, the expected time and length of execution,
 * and a business description. Identity is the pair of origPathSerial and nodeId, which equals and
 * hashCode use together. Every other field is payload that setters may change without affecting
 * how the object compares.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * 计划中等待执行的节点
 */
public class WfLogNodePrepare implements Serializable {

	private static final long serialVersionUID = 1L;
	private int origPathSerial;
	private int nodeId;
	private String nodeName;
	private String nodeCode;
	private int previousNodeId;
	private Timestamp expectExecTime;
	private long expectExecLen;
	private String businessDesc;

	/**
	 * Leaves the numbers at 0 and the object fields null.
	 */
	public WfLogNodePrepare() {
	}

	public WfLogNodePrepare(int origPathSerial, int nodeId, String nodeName, String nodeCode, int previousNodeId, Timestamp expectExecTime, long expectExecLen, String businessDesc) {
		this.origPathSerial = origPathSerial;
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.nodeCode = nodeCode;
		this.previousNodeId = previousNodeId;
		this.expectExecTime = expectExecTime;
		this.expectExecLen = expectExecLen;
		this.businessDesc = businessDesc;
	}

	public int getOrigPathSerial() {
		return origPathSerial;
	}

	/**
	 * origPathSerial is half of the key. Changing it on an instance held in a hash-based
	 * collection makes that collection lose it.
	 */
	public void setOrigPathSerial(int origPathSerial) {
		this.origPathSerial = origPathSerial;
	}

	public int getNodeId() {
		return nodeId;
	}

	/**
	 * nodeId is half of the key, with the same hashing caution as setOrigPathSerial.
	 */
	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public String getNodeCode() {
		return nodeCode;
	}

	public void setNodeCode(String nodeCode) {
		this.nodeCode = nodeCode;
	}

	public int getPreviousNodeId() {
		return previousNodeId;
	}

	public void setPreviousNodeId(int previousNodeId) {
		this.previousNodeId = previousNodeId;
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

	public String getBusinessDesc() {
		return businessDesc;
	}

	public void setBusinessDesc(String businessDesc) {
		this.businessDesc = businessDesc;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WfLogNodePrepare))
			return false;
		WfLogNodePrepare x = (WfLogNodePrepare) o;
		// Only the key pair is compared. Two records with the same path serial and node id are
		// equal even if their names, times or descriptions differ.
		return origPathSerial == x.origPathSerial
				&& nodeId == x.nodeId;
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares.
		return Objects.hash(origPathSerial, nodeId);
	}

	@Override
	public String toString() {
		// For example, id 12 with name "Check" prints "12(Check)". A null name prints as "null".
		return nodeId + "(" + nodeName + ")";
	}
}
