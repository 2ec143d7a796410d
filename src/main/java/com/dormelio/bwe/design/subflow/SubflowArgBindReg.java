/*
 * Holds one subflow input-argument row: its index, the node property name carrying the "inArg_"
 * prefix, and the bound value that the table model writes with the "@bind:" prefix.
 */
package com.dormelio.bwe.design.subflow;

/**
 * 子流程输入参数的一条绑定: 节点属性 inArg_&lt;参数名&gt; 及其值("@bind:&lt;数据主体属性&gt;").
 */
public class SubflowArgBindReg {

	public static final String ARG_LEADING = "inArg_";
	public static final String BIND_LEADING = "@bind:";

	/**
	 * Zero-based; the table shows it as idx + 1.
	 */
	private int idx;
	private String propName;
	private String value;

	public SubflowArgBindReg(int idx, String propName, String value) {
		this.idx = idx;
		this.propName = propName;
		this.value = value;
	}

	/** 子流程的参数名: 属性名去掉 inArg_ 前缀 */
	public String getArgName() {
		// "inArg_amount" becomes "amount"; a name without the prefix, or null, is returned as it
		// is.
		return propName != null && propName.startsWith(ARG_LEADING) ? propName.substring(ARG_LEADING.length()) : propName;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
