package com.dormelio.kernel.po;

/**
 * 节点运行时属性的输出绑定：运行后把属性值写入绑定变量。
 */
public class WfNodeRuntimePropBindO extends AbstractNodeRuntimePropBind {
	private static final long serialVersionUID = 1L;
	private String outputBindingTargetVar = "";

	public WfNodeRuntimePropBindO() {
	}

	public WfNodeRuntimePropBindO(int domainId, int flowId, int saveSerial, int nodeId, String runtimePropKey, String runtimePropDataType, String mappedJavaType, String outputBindingTargetVar, int dispSerial, String calcMode, String bindKind, String additionalInfo, String note) {
		super(domainId, flowId, saveSerial, nodeId, runtimePropKey, runtimePropDataType, mappedJavaType, dispSerial, calcMode, bindKind, additionalInfo, note);
		this.outputBindingTargetVar = outputBindingTargetVar;
	}

	public String getOutputBindingTargetVar() {
		return outputBindingTargetVar;
	}

	public void setOutputBindingTargetVar(String outputBindingTargetVar) {
		this.outputBindingTargetVar = outputBindingTargetVar;
	}

	/** 未绑定目标时为空 */
	public boolean isBindingsEmpty() {
		return outputBindingTargetVar == null || outputBindingTargetVar.trim().isEmpty();
	}

	@Override
	public String toString() {
		return getRuntimePropKey() + "->" + outputBindingTargetVar;
	}

}
