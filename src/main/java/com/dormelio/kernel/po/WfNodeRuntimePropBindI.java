/*
 * Persisted input binding of one node runtime property. It is keyed by domain, flow, save serial,
 * node id and property key, and carries data and Java types, the binding expression, display
 * order, calc mode, bind kind, additional info and a note. WfNodeRt stores these by property key
 * and rewrites the four owner keys in refreshOwnerFields. Apart from accessors, it tests whether
 * an expression is bound and parses additionalInfo into key/value pairs.
 */
package com.dormelio.kernel.po;

import com.dormelio.pub.util.SimpleStringMapComposer;

/**
 * 节点运行时属性的输入绑定：运行前由绑定表达式给属性赋值。
 */
public class WfNodeRuntimePropBindI implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int domainId;
	private int flowId;
	private int saveSerial;
	private int nodeId;
	/**
	 * The key under which WfNodeRt keeps this binding in runtimePropBindList_Input.
	 */
	private String runtimePropKey;
	private String runtimePropDataType;
	private String mappedJavaType;
	/**
	 * Defaults to "" for the no-arg constructor. The full constructor may store null, which
	 * isBindingsEmpty also treats as unbound.
	 */
	private String inputBindingTargetExpress = "";
	private int dispSerial;
	private String calcMode;
	private String bindKind;
	/**
	 * Also defaults to "" but may be set to null; getAdditionalInfoMap then returns an empty
	 * composer.
	 */
	private String additionalInfo = "";
	private String note;

	public WfNodeRuntimePropBindI() {
	}

	/**
	 * Takes every field in declaration order and overrides both "" defaults with whatever is
	 * passed, null included.
	 */
	public WfNodeRuntimePropBindI(int domainId, int flowId, int saveSerial, int nodeId, String runtimePropKey, String runtimePropDataType, String mappedJavaType, String inputBindingTargetExpress, int dispSerial, String calcMode, String bindKind, String additionalInfo, String note) {
		this.domainId = domainId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.nodeId = nodeId;
		this.runtimePropKey = runtimePropKey;
		this.runtimePropDataType = runtimePropDataType;
		this.mappedJavaType = mappedJavaType;
		this.inputBindingTargetExpress = inputBindingTargetExpress;
		this.dispSerial = dispSerial;
		this.calcMode = calcMode;
		this.bindKind = bindKind;
		this.additionalInfo = additionalInfo;
		this.note = note;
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

	public String getRuntimePropKey() {
		return runtimePropKey;
	}

	public void setRuntimePropKey(String runtimePropKey) {
		this.runtimePropKey = runtimePropKey;
	}

	public String getRuntimePropDataType() {
		return runtimePropDataType;
	}

	public void setRuntimePropDataType(String runtimePropDataType) {
		this.runtimePropDataType = runtimePropDataType;
	}

	public String getMappedJavaType() {
		return mappedJavaType;
	}

	public void setMappedJavaType(String mappedJavaType) {
		this.mappedJavaType = mappedJavaType;
	}

	public String getInputBindingTargetExpress() {
		return inputBindingTargetExpress;
	}

	public void setInputBindingTargetExpress(String inputBindingTargetExpress) {
		this.inputBindingTargetExpress = inputBindingTargetExpress;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getCalcMode() {
		return calcMode;
	}

	public void setCalcMode(String calcMode) {
		this.calcMode = calcMode;
	}

	public String getBindKind() {
		return bindKind;
	}

	public void setBindKind(String bindKind) {
		this.bindKind = bindKind;
	}

	public String getAdditionalInfo() {
		return additionalInfo;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** 未绑定目标时为空 */
	public boolean isBindingsEmpty() {
		// A whitespace-only expression counts as empty: "  " gives true, " x " gives false.
		return inputBindingTargetExpress == null || inputBindingTargetExpress.trim().isEmpty();
	}

	/** additionalInfo 按 "k=v;k=v" 解析 */
	public SimpleStringMapComposer getAdditionalInfoMap() {
		SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
		if (additionalInfo != null) {
			// Splits each entry at its first '=' and skips entries where p is not above 0.
			// Example: "a=1;b=x=y;=z;c" yields a to "1" and b to "x=y"; "=z" (empty key) and "c"
			// (no '=') are dropped.
			for (String s : additionalInfo.split(";")) {
				int p = s.indexOf('=');
				if (p > 0)
					sm.putVal(s.substring(0, p), s.substring(p + 1));
			}
		}
		return sm;
	}

	@Override
	public String toString() {
		// Renders as key and expression, e.g. "amount->order.total"; a null field prints as
		// "null".
		return runtimePropKey + "->" + inputBindingTargetExpress;
	}

}
