/*
 * Holds one output binding of a runtime property, whose currentValue the executing side fills in
 * and brings back. The eight-argument constructor copies only the binding metadata, including the
 * variable the result is bound to, and leaves currentValue null until setCurrentValue is called.
 * Every other member is a plain getter or setter. toString gives a one-line summary for logs.
 */
package com.dormelio.agent;

import java.io.Serializable;

/**
 * 运行时绑定的参数值(输出绑定: 执行方把结果写入 currentValue 后带回)。
 * 字段与节点的运行时绑定(WfNodeRuntimePropBind*)一致, 外加本次的运行值。
 */
public class RuntimeBindedPropValue_Output implements Serializable {

	/**
	 * Instances are Serializable, so the object placed in currentValue must be serializable too,
	 * or writing this object throws NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	private String runtimePropKey;
	private String runtimePropDataType;
	private String mappedJavaType;
	private String outputBindingTargetVar;
	private int dispSerial;
	private String calcMode;
	private String bindKind;
	private String additionalInfo;
	/**
	 * Stays null until setCurrentValue stores the result; neither constructor touches it.
	 */
	private Object currentValue;

	/**
	 * Leaves all String fields and currentValue null and dispSerial at 0, for callers that
	 * populate the object through setters.
	 */
	public RuntimeBindedPropValue_Output() {
	}

	public RuntimeBindedPropValue_Output(String runtimePropKey, String runtimePropDataType, String mappedJavaType,
			String outputBindingTargetVar, int dispSerial, String calcMode, String bindKind, String additionalInfo) {
		this.runtimePropKey = runtimePropKey;
		this.runtimePropDataType = runtimePropDataType;
		this.mappedJavaType = mappedJavaType;
		this.outputBindingTargetVar = outputBindingTargetVar;
		this.dispSerial = dispSerial;
		this.calcMode = calcMode;
		this.bindKind = bindKind;
		this.additionalInfo = additionalInfo;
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

	public String getOutputBindingTargetVar() {
		return outputBindingTargetVar;
	}

	public void setOutputBindingTargetVar(String outputBindingTargetVar) {
		this.outputBindingTargetVar = outputBindingTargetVar;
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

	public Object getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(Object currentValue) {
		this.currentValue = currentValue;
	}

	@Override
	public String toString() {
		// Same layout as the input binding: dispSerial 1, key "total", types
		// "double"/"java.lang.Double", value 3.5 print as "1:total(double/java.lang.Double)=3.5".
		return String.format("%d:%s(%s/%s)=%s", dispSerial, runtimePropKey, runtimePropDataType, mappedJavaType, currentValue);
	}
}
