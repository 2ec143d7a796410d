/*
 * Persisted subject record of a flow build, keyed by domain, flow, save serial and subject id. It
 * carries name, label, template id, a byte payload, display order, note, an integer state and
 * extra bytes. WfSubjectRt wraps it, uses id and name as its two lookup keys and rewrites the
 * three owner keys from its build.
 */
package com.dormelio.kernel.po;

/**
 * 流程中的主体（持久化对象）。
 */
public class WfSubject implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int domainId;
	private int flowId;
	/**
	 * Ties the subject to one build; WfSubjectRt.refreshOwnerFields overwrites it with the build's
	 * serial.
	 */
	private int saveSerial;
	/**
	 * The id WfNodeRt.getSubject resolves through the owning build.
	 */
	private int subjectId;
	/**
	 * Used as the second lookup key and turned into identifiers for generated source.
	 */
	private String subjectName;
	private String subjectLabel;
	/**
	 * Returned by WfNodeRt.getMySubjectTemplateId; a node without a subject reports "sys" instead.
	 */
	private String subjectTemplateId;
	/**
	 * Stored and returned as the same array object; no copy is made.
	 */
	private byte[] jaxbText;
	/**
	 * Wrapping this record in WfSubjectRt raises the shared WfSubjectRt.dispSerialPtr to at least
	 * this value.
	 */
	private int dispSerial;
	private String note;
	private int state;
	/**
	 * Like jaxbText, passed through without copying.
	 */
	private byte[] extData;

	public WfSubject() {
	}

	public WfSubject(int domainId, int flowId, int saveSerial, int subjectId, String subjectName, String subjectLabel, String subjectTemplateId, byte[] jaxbText, int dispSerial, String note, int state, byte[] extData) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.subjectId = subjectId;
		this.subjectName = subjectName;
		this.subjectLabel = subjectLabel;
		this.subjectTemplateId = subjectTemplateId;
		this.jaxbText = jaxbText;
		this.dispSerial = dispSerial;
		this.note = note;
		this.state = state;
		this.extData = extData;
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

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public String getSubjectLabel() {
		return subjectLabel;
	}

	public void setSubjectLabel(String subjectLabel) {
		this.subjectLabel = subjectLabel;
	}

	public String getSubjectTemplateId() {
		return subjectTemplateId;
	}

	public void setSubjectTemplateId(String subjectTemplateId) {
		this.subjectTemplateId = subjectTemplateId;
	}

	public byte[] getJaxbText() {
		return jaxbText;
	}

	public void setJaxbText(byte[] jaxbText) {
		this.jaxbText = jaxbText;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public byte[] getExtData() {
		return extData;
	}

	public void setExtData(byte[] extData) {
		this.extData = extData;
	}

}
