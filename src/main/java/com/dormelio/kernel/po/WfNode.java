/*
 * Persisted flow node record: a bean keyed by domain, flow, save serial and node id. It carries
 * name, subject id, activity id, label, a byte payload, an enable flag, business description,
 * note, display order and extra info. WfNodeRt wraps it, reads these fields and rewrites the four
 * key fields from its owning build.
 */
package com.dormelio.kernel.po;

/**
 * 流程节点（持久化对象）。
 */
public class WfNode implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int domainId;
	private int flowId;
	/**
	 * Ties the node to one build; WfNodeRt.refreshOwnerFields replaces it with the build's serial.
	 */
	private int saveSerial;
	/**
	 * WfNodeRt treats an id of 0 or below as a virtual node.
	 */
	private int nodeId;
	private String nodeName;
	/**
	 * Resolved to a subject through the owning build in WfNodeRt.getSubject.
	 */
	private int subjectId;
	/**
	 * WfNodeRt compares this against its subFlowActivities list to flag sub-flow nodes.
	 */
	private String activityId;
	/**
	 * May be null; WfNodeRt.setBasicProperties writes a null label as "".
	 */
	private String nodeLabel;
	/**
	 * The getter and setter pass the array itself, not a copy, so changes the caller makes to it
	 * show in this record.
	 */
	private byte[] jaxbText;
	private boolean enableFlag;
	private String businessDesc;
	private String note;
	private int dispSerial;
	private String extInfo;

	public WfNode() {
	}

	/**
	 * Takes every field in declaration order.
	 */
	public WfNode(int domainId, int flowId, int saveSerial, int nodeId, String nodeName, int subjectId, String activityId, String nodeLabel, byte[] jaxbText, boolean enableFlag, String businessDesc, String note, int dispSerial, String extInfo) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		this.subjectId = subjectId;
		this.activityId = activityId;
		this.nodeLabel = nodeLabel;
		this.jaxbText = jaxbText;
		this.enableFlag = enableFlag;
		this.businessDesc = businessDesc;
		this.note = note;
		this.dispSerial = dispSerial;
		this.extInfo = extInfo;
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

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public int getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(int subjectId) {
		this.subjectId = subjectId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getNodeLabel() {
		return nodeLabel;
	}

	public void setNodeLabel(String nodeLabel) {
		this.nodeLabel = nodeLabel;
	}

	public byte[] getJaxbText() {
		return jaxbText;
	}

	public void setJaxbText(byte[] jaxbText) {
		this.jaxbText = jaxbText;
	}

	public boolean isEnableFlag() {
		return enableFlag;
	}

	public void setEnableFlag(boolean enableFlag) {
		this.enableFlag = enableFlag;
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

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getExtInfo() {
		return extInfo;
	}

	public void setExtInfo(String extInfo) {
		this.extInfo = extInfo;
	}

}
