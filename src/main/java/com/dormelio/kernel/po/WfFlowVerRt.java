/*
 * Runtime wrapper for a flow version: ids and name are delegated to the record, and a back-link
 * points to the owning flow, which WfFlowRegRt.addFlowVer overwrites.
 */
package com.dormelio.kernel.po;

import java.io.Serializable;

/**
 * 流程版本运行时对象。
 */
public class WfFlowVerRt implements Serializable {
	private static final long serialVersionUID = 1L;

	private final WfFlowVer pojo;
	/**
	 * Package-private so WfFlowRegRt can set it. It is transient, so it is null after
	 * deserialization until the version is added to a flow again.
	 */
	transient WfFlowRegRt flow;

	public WfFlowVerRt(WfFlowRegRt flow, WfFlowVer pojo) {
		this.flow = flow;
		this.pojo = pojo;
	}

	public WfFlowVer getPojo() {
		return pojo;
	}

	public WfFlowRegRt getFlow() {
		return flow;
	}

	public int getFlowId() {
		return pojo.getFlowId();
	}

	public void setFlowId(int flowId) {
		pojo.setFlowId(flowId);
	}

	public int getVersionId() {
		return pojo.getVersionId();
	}

	public String getVersionName() {
		return pojo.getVersionName();
	}

	@Override
	public String toString() {
		return getVersionName();
	}
}
