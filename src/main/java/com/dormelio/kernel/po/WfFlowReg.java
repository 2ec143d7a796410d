/*
 * Serializable registration record for one flow: its domain and flow keys, name, author, latest
 * save serial, two timestamps and a note, each with a getter and setter.
 */
package com.dormelio.kernel.po;

/**
 * 流程注册（持久化对象）。
 */
public class WfFlowReg implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int domainId;
	private int flowId;
	private String flowName;
	private String author;
	private int latestSaveSerial;
	private java.sql.Timestamp createTime;
	private java.sql.Timestamp modiTime;
	private String note;

	public WfFlowReg() {
	}

	/**
	 * Sets only the keys and the name, while author, both timestamps and note stay null and
	 * latestSaveSerial stays 0.
	 */
	public WfFlowReg(int domainId, int flowId, String flowName) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.flowName = flowName;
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

	public String getFlowName() {
		return flowName;
	}

	public void setFlowName(String flowName) {
		this.flowName = flowName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public int getLatestSaveSerial() {
		return latestSaveSerial;
	}

	public void setLatestSaveSerial(int latestSaveSerial) {
		this.latestSaveSerial = latestSaveSerial;
	}

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}

	public java.sql.Timestamp getModiTime() {
		return modiTime;
	}

	public void setModiTime(java.sql.Timestamp modiTime) {
		this.modiTime = modiTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
