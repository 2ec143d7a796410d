/*
 * Records one output binding written after a logged node ran: the output property key, the
 * variable it was bound to and the runtime value, all as strings. It has the same shape as the
 * input-binding record. Identity is node log serial plus display serial, so one node entry can own
 * several outputs ordered by display serial.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 业务日志: 节点执行后的输出绑定值
 */
public class WflogNodeBindO implements Serializable {

	private static final long serialVersionUID = 1L;
	private long nodeLogSerial;
	private int dispSerial;
	private String runtimePropKeyO;
	private String outputBindingTargetVar;
	private String runtimeValue;

	public WflogNodeBindO() {
	}

	public WflogNodeBindO(long nodeLogSerial, int dispSerial, String runtimePropKeyO, String outputBindingTargetVar, String runtimeValue) {
		this.nodeLogSerial = nodeLogSerial;
		this.dispSerial = dispSerial;
		this.runtimePropKeyO = runtimePropKeyO;
		this.outputBindingTargetVar = outputBindingTargetVar;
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

	public String getRuntimePropKeyO() {
		return runtimePropKeyO;
	}

	public void setRuntimePropKeyO(String runtimePropKeyO) {
		this.runtimePropKeyO = runtimePropKeyO;
	}

	public String getOutputBindingTargetVar() {
		return outputBindingTargetVar;
	}

	public void setOutputBindingTargetVar(String outputBindingTargetVar) {
		this.outputBindingTargetVar = outputBindingTargetVar;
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
		if (!(o instanceof WflogNodeBindO))
			return false;
		WflogNodeBindO x = (WflogNodeBindO) o;
		// Equality uses only the two serials. A second record for the same slot carrying another
		// value or target variable is treated as the same record.
		return nodeLogSerial == x.nodeLogSerial
				&& dispSerial == x.dispSerial;
	}

	@Override
	public int hashCode() {
		// Hashes exactly the pair that equals compares.
		return Objects.hash(nodeLogSerial, dispSerial);
	}

	@Override
	public String toString() {
		// Prints key=value only, such as "total=250"; the target variable and serials are omitted.
		return runtimePropKeyO + "=" + runtimeValue;
	}
}
