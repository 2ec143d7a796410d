/*
 * Serializable bean for one positional command-line argument; its vartype is a single char and
 * starts as 's' when the no-argument constructor is used.
 */
package com.dormelio.agent.wfutil.model.beans;

import java.io.Serializable;

/**
 * 命令行的一个位置参数: 参数名, 存放参数值的节点变量名(argVal_参数名)及其类型, 备注。
 */
public class CliPara implements Serializable {

	private static final long serialVersionUID = 1L;

	private String argName;
	private String argVarname;
	private char vartype = 's';
	private String note;

	public CliPara() {
	}

	public CliPara(String argName, String argVarname, char vartype, String note) {
		this.argName = argName;
		this.argVarname = argVarname;
		this.vartype = vartype;
		this.note = note;
	}

	public String getArgName() {
		return argName;
	}

	public void setArgName(String argName) {
		this.argName = argName;
	}

	public String getArgVarname() {
		return argVarname;
	}

	public void setArgVarname(String argVarname) {
		this.argVarname = argVarname;
	}

	public char getVartype() {
		return vartype;
	}

	public void setVartype(char vartype) {
		this.vartype = vartype;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public String toString() {
		// Formats as name(variable:type): argName "file", argVarname "argVal_file" and vartype 's'
		// give "file(argVal_file:s)", and null fields print as "null".
		return String.format("%s(%s:%c)", argName, argVarname, vartype);
	}
}
