/*
 * Persistent form of one connection between two nodes of a stored flow build: owner keys, source
 * and destination node ids, the source return values it accepts, a compressed condition, a
 * priority and text fields. WfConnectionRt wraps it, resolves the node ids to nodes and reads or
 * writes the condition through Ziptool.
 */
package com.dormelio.kernel.po;

/**
 * 节点间连接（持久化对象）。expression 以压缩字节保存。
 */
public class WfConnection2 implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * This field, flowId and saveSerial are overwritten from the owning build by
	 * WfConnectionRt.refreshOwnerFields.
	 */
	private int domainId;
	private int flowId;
	private int saveSerial;
	private int connectionId;
	private String connectionName;
	/**
	 * Starts as "", so it can be checked with isEmpty without a null test until a setter stores
	 * null.
	 */
	private String connectionLabel = "";
	private int sourceNodeId;
	private int destNodeId;
	/**
	 * Semicolon-separated source return values; blank entries are skipped when the pass condition
	 * is built.
	 */
	private String snRetvalues = "";
	/**
	 * Compressed condition text; null or empty means no extra condition.
	 */
	private byte[] expression;
	private int priority;
	private String connectHelp;
	private String note;

	public WfConnection2() {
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

	public int getConnectionId() {
		return connectionId;
	}

	public void setConnectionId(int connectionId) {
		this.connectionId = connectionId;
	}

	public String getConnectionName() {
		return connectionName;
	}

	public void setConnectionName(String connectionName) {
		this.connectionName = connectionName;
	}

	public String getConnectionLabel() {
		return connectionLabel;
	}

	public void setConnectionLabel(String connectionLabel) {
		this.connectionLabel = connectionLabel;
	}

	public int getSourceNodeId() {
		return sourceNodeId;
	}

	public void setSourceNodeId(int sourceNodeId) {
		this.sourceNodeId = sourceNodeId;
	}

	public int getDestNodeId() {
		return destNodeId;
	}

	public void setDestNodeId(int destNodeId) {
		this.destNodeId = destNodeId;
	}

	public String getSnRetvalues() {
		return snRetvalues;
	}

	public void setSnRetvalues(String snRetvalues) {
		this.snRetvalues = snRetvalues;
	}

	public byte[] getExpression() {
		// Returns the stored array itself, not a copy.
		return expression;
	}

	public void setExpression(byte[] expression) {
		this.expression = expression;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getConnectHelp() {
		return connectHelp;
	}

	public void setConnectHelp(String connectHelp) {
		this.connectHelp = connectHelp;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

}
