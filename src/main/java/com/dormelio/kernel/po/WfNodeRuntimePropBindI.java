package com.dormelio.kernel.po;

/**
 * 节点运行时属性的输入绑定：运行前由绑定表达式给属性赋值。
 */
public class WfNodeRuntimePropBindI extends AbstractNodeRuntimePropBind {
	private static final long serialVersionUID = 1L;
	private String inputBindingTargetExpress = "";

	public WfNodeRuntimePropBindI() {
	}

	public WfNodeRuntimePropBindI(int domainId, int flowId, int saveSerial, int nodeId, String runtimePropKey, String runtimePropDataType, String mappedJavaType, String inputBindingTargetExpress, int dispSerial, String calcMode, String bindKind, String additionalInfo, String note) {
		super(domainId, flowId, saveSerial, nodeId, runtimePropKey, runtimePropDataType, mappedJavaType, dispSerial, calcMode, bindKind, additionalInfo, note);
		this.inputBindingTargetExpress = inputBindingTargetExpress;
	}

	public String getInputBindingTargetExpress() {
		return inputBindingTargetExpress;
	}

	public void setInputBindingTargetExpress(String inputBindingTargetExpress) {
		this.inputBindingTargetExpress = inputBindingTargetExpress;
	}

	/** 未绑定目标时为空 */
	public boolean isBindingsEmpty() {
		return inputBindingTargetExpress == null || inputBindingTargetExpress.trim().isEmpty();
	}

	@Override
	public String toString() {
		return getRuntimePropKey() + "->" + inputBindingTargetExpress;
	}

}
