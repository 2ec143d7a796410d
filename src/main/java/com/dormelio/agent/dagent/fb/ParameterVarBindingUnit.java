/*
 * Holds one binding of a procedure parameter key to a variable name and that variable's type, all
 * as plain strings; each field can be replaced after construction through its setter.
 */
package com.dormelio.agent.dagent.fb;

public class ParameterVarBindingUnit {
	private String paraKey;
	private String bindVar;
	private String varType;

	public ParameterVarBindingUnit(final String paraKey, final String bindVar,
			final String varType) {
		this.paraKey = paraKey;
		this.bindVar = bindVar;
		this.varType = varType;
	}

	public String getBindVar() {
		return bindVar;
	}

	public String getParaKey() {
		return paraKey;
	}

	public String getVarType() {
		return varType;
	}

	public void setBindVar(String bindVar) {
		this.bindVar = bindVar;
	}

	public void setParaKey(String paraKey) {
		this.paraKey = paraKey;
	}

	public void setVarType(String varType) {
		this.varType = varType;
	}
}
