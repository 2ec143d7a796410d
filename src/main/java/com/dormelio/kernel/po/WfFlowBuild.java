/*
 * Persistent record of one stored build of a flow version, with its author, save time, a
 * test-class flag and a note. The four-argument constructor sets only domain, flow, version and
 * save serial. FlowSerialUnitNt_classic exports one of these together with its flow and version.
 */
package com.dormelio.kernel.po;

/**
 * 流程版本的一次存储（持久化对象），以 saveSerial 区分。
 */
public class WfFlowBuild implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int domainId;
	private int flowId;
	private int versionId;
	/**
	 * Identifies this build within the version.
	 */
	private int saveSerial;
	private String author;
	private java.sql.Timestamp saveTime;
	/**
	 * Defaults to false; the four-argument constructor leaves it there.
	 */
	private boolean testClassFlag;
	private String note;

	public WfFlowBuild() {
	}

	/**
	 * Author, save time and note stay null until set.
	 */
	public WfFlowBuild(int domainId, int flowId, int versionId, int saveSerial) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.versionId = versionId;
		this.saveSerial = saveSerial;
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

	public int getVersionId() {
		return versionId;
	}

	public void setVersionId(int versionId) {
		this.versionId = versionId;
	}

	public int getSaveSerial() {
		return saveSerial;
	}

	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public java.sql.Timestamp getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(java.sql.Timestamp saveTime) {
		this.saveTime = saveTime;
	}

	public boolean isTestClassFlag() {
		return testClassFlag;
	}

	public void setTestClassFlag(boolean testClassFlag) {
		this.testClassFlag = testClassFlag;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
