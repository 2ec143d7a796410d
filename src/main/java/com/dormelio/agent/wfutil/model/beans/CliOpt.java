/*
 * Serializable bean for one command-line option: a short name, a long name, whether it takes a
 * value, and a note. getSceneVarName derives the node variable name from the short name and the
 * value flag.
 */
package com.dormelio.agent.wfutil.model.beans;

import java.io.Serializable;

/**
 * 命令行的一个选项, 如 "-v" 或 "-o file". 带参数的选项把参数值放在节点变量 optVal_选项名(字符串),
 * 不带参数的选项以布尔变量 isOpt_选项名 表示是否出现。
 */
public class CliOpt implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String ARG_VAR_PREFIX = "optVal_";
	public static final String FLAG_VAR_PREFIX = "isOpt_";

	private String optName;
	private String longOpt;
	private boolean hasArgFlag;
	private String note;

	public CliOpt() {
	}

	public CliOpt(String optName, String longOpt, boolean hasArgFlag, String note) {
		this.optName = optName;
		this.longOpt = longOpt;
		this.hasArgFlag = hasArgFlag;
		this.note = note;
	}

	public String getOptName() {
		return optName;
	}

	public void setOptName(String optName) {
		this.optName = optName;
	}

	public String getLongOpt() {
		return longOpt;
	}

	public void setLongOpt(String longOpt) {
		this.longOpt = longOpt;
	}

	public boolean isHasArgFlag() {
		return hasArgFlag;
	}

	public void setHasArgFlag(boolean hasArgFlag) {
		this.hasArgFlag = hasArgFlag;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/** 选项对应的节点变量名 */
	public String getSceneVarName() {
		// The prefix follows hasArgFlag, the name is trimmed, and null counts as empty: optName "
		// o " with a value gives "optVal_o", optName "v" without a value gives "isOpt_v", and a
		// null name gives just the prefix.
		return (hasArgFlag ? ARG_VAR_PREFIX : FLAG_VAR_PREFIX) + (optName == null ? "" : optName.trim());
	}

	@Override
	public String toString() {
		return String.format("-%s%s", optName, hasArgFlag ? " <arg>" : "");
	}
}
