/*
 * Serializable record holding one named value for a data-object box. Identity is the domain, route
 * and box ids plus varName. A hash-based set therefore keeps one entry per name per box, whatever
 * the values.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 数据对象框的属性值
 */
public class TRouteBeanVar implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int trouteId;
	private int tboxId;
	private String varName;
	/**
	 * varValue is left out of equality, so replacing the value keeps the same identity.
	 */
	private String varValue;

	public TRouteBeanVar() {
	}

	public TRouteBeanVar(int templDomainId, int trouteId, int tboxId, String varName, String varValue) {
		this.templDomainId = templDomainId;
		this.trouteId = trouteId;
		this.tboxId = tboxId;
		this.varName = varName;
		this.varValue = varValue;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public int getTrouteId() {
		return trouteId;
	}

	public void setTrouteId(int trouteId) {
		this.trouteId = trouteId;
	}

	public int getTboxId() {
		return tboxId;
	}

	public void setTboxId(int tboxId) {
		this.tboxId = tboxId;
	}

	public String getVarName() {
		return varName;
	}

	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getVarValue() {
		return varValue;
	}

	public void setVarValue(String varValue) {
		this.varValue = varValue;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TRouteBeanVar))
			return false;
		TRouteBeanVar x = (TRouteBeanVar) o;
		return templDomainId == x.templDomainId
				&& trouteId == x.trouteId
				&& tboxId == x.tboxId
				&& Objects.equals(varName, x.varName);
	}

	@Override
	public int hashCode() {
		// The hash uses the same four fields as equals. Editing any of them while the object is
		// stored in a hash collection loses it.
		return Objects.hash(templDomainId, trouteId, tboxId, varName);
	}

	@Override
	public String toString() {
		// Produces name=value. For example, varName "size" with a null value gives "size=null".
		return varName + "=" + varValue;
	}
}
