/*
 * Collects field=value equality conditions. Each condition is a property name paired with a
 * Hibernate-typed value, and names and values are kept in parallel. toWhereClause turns the names
 * into placeholders, and getParameters supplies the values in the same order for binding.
 */
package com.dormelio.pub.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.type.Type;

/**
 * 属性名=值 条件列表(带Hibernate类型), 例如序列号生成器的过滤条件.
 */
public class HqlFieldValuePairList implements Serializable {

	private static final long serialVersionUID = 1L;
	private final List<String> fieldNames = new ArrayList<String>();
	private final HqlParameters parameters = new HqlParameters();

	/**
	 * Appends the name and its typed value in step, so the i-th field pairs with the i-th
	 * parameter. Returns this for chaining.
	 */
	public HqlFieldValuePairList addParameter(String fieldName, Type type, Object value) {
		fieldNames.add(fieldName);
		parameters.addParameter(type, value);
		return this;
	}

	public int size() {
		return fieldNames.size();
	}

	public List<String> getFieldNames() {
		// The live list: adding to it directly, without a matching parameter, breaks the pairing.
		return fieldNames;
	}

	public HqlParameters getParameters() {
		return parameters;
	}

	/** 生成 "alias.f1=? and alias.f2=?"; 空列表返回 "" */
	public String toWhereClause(String alias) {
		// For alias "t" and fields f1,f2 this gives "t.f1=? and t.f2=?"; the alias is not checked,
		// so a null alias prints "null".
		StringBuilder sb = new StringBuilder();
		for (String f : fieldNames) {
			if (sb.length() > 0)
				sb.append(" and ");
			sb.append(alias).append('.').append(f).append("=?");
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		return fieldNames + "=" + parameters;
	}
}
