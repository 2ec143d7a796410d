/*
 * Holds one workflow-instance row of the business log as a serializable bean. It can be built
 * empty and filled through setters, or built with every field at once. Its identity rests on the
 * instance id alone.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * 业务日志: 流程实例
 */
public class WflogInstance implements Serializable {

	private static final long serialVersionUID = 1L;
	private int instanceId;
	private int flowId;
	private String flowName;
	private int saveSerial;
	private Timestamp createTime;

	public WflogInstance() {
	}

	public WflogInstance(int instanceId, int flowId, String flowName, int saveSerial, Timestamp createTime) {
		this.instanceId = instanceId;
		this.flowId = flowId;
		this.flowName = flowName;
		this.saveSerial = saveSerial;
		this.createTime = createTime;
	}

	public int getInstanceId() {
		return instanceId;
	}

	public void setInstanceId(int instanceId) {
		this.instanceId = instanceId;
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

	public int getSaveSerial() {
		return saveSerial;
	}

	public void setSaveSerial(int saveSerial) {
		this.saveSerial = saveSerial;
	}

	public Timestamp getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Timestamp createTime) {
		this.createTime = createTime;
	}

	/**
	 * Two records are equal whenever their instanceId matches, even if the flow id, name, save
	 * serial or time differ. The instanceof test also accepts subclasses.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WflogInstance))
			return false;
		WflogInstance x = (WflogInstance) o;
		return instanceId == x.instanceId;
	}

	@Override
	public int hashCode() {
		// Hashes only the field that equals compares, so records stay consistent as set members
		// and map keys.
		return Objects.hash(instanceId);
	}

	@Override
	public String toString() {
		// Gives for example "42(Approve)" for id 42 and flow name Approve; a null name prints as
		// "null".
		return instanceId + "(" + flowName + ")";
	}
}
