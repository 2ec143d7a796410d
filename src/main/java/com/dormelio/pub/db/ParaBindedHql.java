/*
 * Pairs one HQL statement with its positional parameters, exposed both as final public fields and
 * through getters; parameters may be null for a statement without placeholders.
 */
package com.dormelio.pub.db;

import java.io.Serializable;

/**
 * 一条HQL及其位置参数(可为null), 用于批量更新.
 */
public class ParaBindedHql implements Serializable {

	private static final long serialVersionUID = 1L;
	public final String hql;
	public final HqlParameters parameters;

	public ParaBindedHql(String hql, HqlParameters parameters) {
		this.hql = hql;
		this.parameters = parameters;
	}

	public String getHql() {
		return hql;
	}

	public HqlParameters getParameters() {
		return parameters;
	}

	@Override
	public String toString() {
		// With no parameters it prints just the HQL; otherwise the HQL, a space, and the value
		// list.
		return parameters == null ? hql : hql + " " + parameters;
	}
}
