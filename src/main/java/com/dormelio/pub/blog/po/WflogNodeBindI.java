/*
 * Records one input binding captured when a logged node ran: the property key, the binding target
 * expression and the runtime value, all kept as strings. Identity is the pair of node log serial
 * and display serial. Several bindings can therefore hang off one node log entry and be told apart
 * by their display serial.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 业务日志: 节点执行时的输入绑定值
 */
public class WflogNodeBindI implements Serializable {

	private static final long serialVersionUID = 1L;
	private long nodeLogSerial;
	private int dispSerial;
	private String runtimePropKeyI;
	private String inputBindingTargetExpress;
	private String runtimeValue;

	public WflogNodeBindI() {
	}

	public WflogNodeBindI(long nodeLogSerial, int dispSerial, String runtimePropKeyI, String inputBindingTargetExpress, String runtimeValue) {
		this.nodeLogSerial = nodeLogSerial;
		this.dispSerial = dispSerial;
		this.runtimePropKeyI = runtimePropKeyI;
		this.inputBindingTargetExpress = inputBindingTargetExpress;
		this.runtimeValue = runtimeValue;
	}

	public long getNodeLogSerial() {
		return nodeLogSerial;
	}

	public void setNodeLogSerial(long nodeLogSerial) {
		this.nodeLogSerial = nodeLogSerial;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getRuntimePropKeyI() {
		return runtimePropKeyI;
	}

	public void setRuntimePropKeyI(String runtimePropKeyI) {
		this.runtimePropKeyI = runtimePropKeyI;
	}

	public String getInputBindingTargetExpress() {
		return inputBindingTargetExpress;
	}

	public void setInputBindingTargetExpress(String inputBindingTargetExpress) {
		this.inputBindingTargetExpress = inputBindingTargetExpress;
	}

	public String getRuntimeValue() {
		return runtimeValue;
	}

	public void setRuntimeValue(String runtimeValue) {
		this.runtimeValue = runtimeValue;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WflogNodeBindI))
			return false;
		WflogNodeBindI x = (WflogNodeBindI) o;
		// Both serials must match. The key, expression and value play no part, so two records for
		// the same slot with different values still count as equal.
		return nodeLogSerial == x.nodeLogSerial
				&& dispSerial == x.dispSerial;
	}

	@Override
	public int hashCode() {
		// Hashes the same two serials that equals compares, keeping both methods in step.
		return Objects.hash(nodeLogSerial, dispSerial);
	}

	@Override
	public String toString() {
		// Shows only key=value, for example "amount=100". The target expression and both serials
		// are left out, and null fields print as "null".
		return runtimePropKeyI + "=" + runtimeValue;
	}
}
