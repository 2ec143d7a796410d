/*
 * Plain bean that holds one flow registration, one version and one stored build together as a unit
 * for export. It has a no-arg constructor and a getter/setter pair for each field, so
 * XMLEncoder/XMLDecoder can write and rebuild it as JavaBean properties.
 */
package com.dormelio.kernel.classic;

import com.dormelio.kernel.po.WfFlowBuild;
import com.dormelio.kernel.po.WfFlowReg;
import com.dormelio.kernel.po.WfFlowVer;

/**
 * 流程导出单元的经典形式：只含流程、版本、存储三个 pojo，供 XMLEncoder 编码。
 */
public class FlowSerialUnitNt_classic implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private WfFlowReg flow;
	private WfFlowVer flowVer;
	private WfFlowBuild flowBuild;

	public FlowSerialUnitNt_classic() {
	}

	/**
	 * Stores the three references as given; it checks neither for null nor that they belong to the
	 * same flow.
	 */
	public FlowSerialUnitNt_classic(WfFlowReg flow, WfFlowVer flowVer, WfFlowBuild flowBuild) {
		this.flow = flow;
		this.flowVer = flowVer;
		this.flowBuild = flowBuild;
	}

	public WfFlowReg getFlow() {
		return flow;
	}

	public void setFlow(WfFlowReg flow) {
		this.flow = flow;
	}

	public WfFlowVer getFlowVer() {
		return flowVer;
	}

	public void setFlowVer(WfFlowVer flowVer) {
		this.flowVer = flowVer;
	}

	public WfFlowBuild getFlowBuild() {
		return flowBuild;
	}

	public void setFlowBuild(WfFlowBuild flowBuild) {
		this.flowBuild = flowBuild;
	}

}
