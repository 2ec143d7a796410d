/*
 * Identifies the single port of a variable component by variable id alone, with value equality and
 * hashing so it can be compared and used as a key.
 */
package com.dormelio.agent.dagent.etl.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * 变量端口标识(双向端口, 仅变量id)
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EtlVarPortID {
	@XmlAttribute
	private int varId;

	public EtlVarPortID() {
	}

	public EtlVarPortID(int varId) {
		this.varId = varId;
	}

	public int getVarId() {
		return varId;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so no separate null check is needed; hashCode returns the
		// id itself, consistent with this.
		return (o instanceof EtlVarPortID) && ((EtlVarPortID) o).varId == varId;
	}

	@Override
	public int hashCode() {
		return varId;
	}

	@Override
	public String toString() {
		return String.format("Var<%d>", varId);
	}
}
