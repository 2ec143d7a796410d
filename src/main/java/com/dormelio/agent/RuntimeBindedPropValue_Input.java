/*
 * Holds one input binding of a runtime property together with the value worked out for the current
 * call. The eight-argument constructor copies only the binding metadata and leaves currentValue
 * null, so a caller must call setCurrentValue before handing the object on. Every other member is
 * a plain getter or setter. toString packs the display order, key, both type names and the value
 * into one line for logs.
 */
package com.dormelio.agent;

import java.io.Serializable;

/**
 * 运行时绑定的参数值(输入绑定: 调用前把绑定表达式(或直接给出的值)算成 currentValue 传给执行方)。
 * 字段与节点的运行时绑定(WfNodeRuntimePropBind*)一致, 外加本次的运行值。
 */
public class RuntimeBindedPropValue_Input implements Serializable {

	/**
	 * Instances are Serializable, so whatever object is put into currentValue must itself be
	 * serializable, or writing the object fails with NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;

	private String runtimePropKey;
	private String runtimePropDataType;
	private String mappedJavaType;
	private String inputBindingTargetExpress;
	private int dispSerial;
	private String calcMode;
	private String bindKind;
	private String additionalInfo;
	/**
	 * Null until setCurrentValue is called; neither constructor assigns it.
	 */
	private Object currentValue;

	/**
	 * Leaves every String field and currentValue null and dispSerial at 0; meant for frameworks or
	 * callers that fill the object through its setters.
	 */
	public RuntimeBindedPropValue_Input() {
	}

	public RuntimeBindedPropValue_Input(String runtimePropKey, String runtimePropDataType, String mappedJavaType,
			String inputBindingTargetExpress, int dispSerial, String calcMode, String bindKind, String additionalInfo) {
		this.runtimePropKey = runtimePropKey;
		this.runtimePropDataType = runtimePropDataType;
		this.mappedJavaType = mappedJavaType;
		this.inputBindingTargetExpress = inputBindingTargetExpress;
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

	public Object getCurrentValue() {
		return currentValue;
	}

	public void setCurrentValue(Object currentValue) {
		this.currentValue = currentValue;
	}

	@Override
	public String toString() {
		// Example: dispSerial 2, key "qty", data type "int", Java type "java.lang.Integer" and
		// value 5 give "2:qty(int/java.lang.Integer)=5". A null field prints as "null".
		return String.format("%d:%s(%s/%s)=%s", dispSerial, runtimePropKey, runtimePropDataType, mappedJavaType, currentValue);
	}
}
