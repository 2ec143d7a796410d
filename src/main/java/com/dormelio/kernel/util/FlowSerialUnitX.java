/*
 * Serializable container for a main flow and its subflow units keyed by flow name. It records the
 * main flow's name and the time the object was created. The subflow map starts empty and is filled
 * by callers through the live map that getSubflows returns.
 */
package com.dormelio.kernel.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVerRt;

/**
 * 流程集合的导出单元（.bcax）：主流程及其各级子流程，key 为流程名。
 */
public class FlowSerialUnitX implements Serializable {
	private static final long serialVersionUID = 1L;

	private final String mainFlowName;
	/**
	 * Set when the object is constructed. For a Serializable class, deserialization restores this
	 * field from the stream instead of rerunning the initializer, so a read-back unit keeps its
	 * original export time.
	 */
	private final long expTime = System.currentTimeMillis();
	private final Map<String, FlowSerialUnit> subflows = new LinkedHashMap<String, FlowSerialUnit>();

	public FlowSerialUnitX(WfFlowRegRt flow, WfFlowVerRt flowVer, WfFlowBuildRt fvb) {
		// Only the flow's name is read from the arguments, so a null flow throws here.
		this.mainFlowName = flow.getFlowName();
	}

	public String getMainFlowName() {
		return mainFlowName;
	}

	/** 导出时间（毫秒） */
	public long getExpTime() {
		return expTime;
	}

	/**
	 * Returns the live internal map, and callers add units to it directly. Insertion order is the
	 * iteration order.
	 */
	public Map<String, FlowSerialUnit> getSubflows() {
		return subflows;
	}
}
