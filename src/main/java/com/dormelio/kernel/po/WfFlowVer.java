/*
 * Persisted flow version record: a plain bean holding domain, flow and version ids, the three
 * parts of the version number, author, creation time and note. Its only logic joins the three
 * parts into a dotted name.
 */
package com.dormelio.kernel.po;

/**
 * 流程版本（持久化对象），版本号为 main.sub.grandChild。
 */
public class WfFlowVer implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int domainId;
	private int flowId;
	/**
	 * versionId is the key WfFlowRegRt uses for its version map, and it is independent of the
	 * dotted version name.
	 */
	private int versionId;
	private int mainVersion;
	private int subVersion;
	private int grandChildVersion;
	private String author;
	private java.sql.Timestamp createTime;
	private String note;

	public WfFlowVer() {
	}

	/**
	 * Sets the keys and version parts only; author, createTime and note stay null.
	 */
	public WfFlowVer(int domainId, int flowId, int versionId, int mainVersion, int subVersion, int grandChildVersion) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.versionId = versionId;
		this.mainVersion = mainVersion;
		this.subVersion = subVersion;
		this.grandChildVersion = grandChildVersion;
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

	public int getMainVersion() {
		return mainVersion;
	}

	public void setMainVersion(int mainVersion) {
		this.mainVersion = mainVersion;
	}

	public int getSubVersion() {
		return subVersion;
	}

	public void setSubVersion(int subVersion) {
		this.subVersion = subVersion;
	}

	public int getGrandChildVersion() {
		return grandChildVersion;
	}

	public void setGrandChildVersion(int grandChildVersion) {
		this.grandChildVersion = grandChildVersion;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public java.sql.Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(java.sql.Timestamp createTime) {
		this.createTime = createTime;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public String getVersionName() {
		// Joins the parts with dots, e.g. 2, 0, 13 gives "2.0.13". Plain int concatenation, so
		// there is no padding and a negative part keeps its minus sign.
		return mainVersion + "." + subVersion + "." + grandChildVersion;
	}

}
