/*
 * Holds positional HQL parameters as two parallel lists of Hibernate types and values. bind
 * applies them to a query in the order they were added.
 */
package com.dormelio.pub.db;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.type.Type;

/**
 * 位置参数(?)列表: 每个参数带Hibernate类型, 可随HQL经RMI传给服务端.
 */
public class HqlParameters implements Serializable {

	private static final long serialVersionUID = 1L;
	private final List<Type> types = new ArrayList<Type>();
	private final List<Object> values = new ArrayList<Object>();

	/**
	 * Types and values grow together, so index i always refers to one pair. Returns this for
	 * chaining.
	 */
	public HqlParameters addParameter(Type type, Object value) {
		types.add(type);
		values.add(value);
		return this;
	}

	public int size() {
		return values.size();
	}

	public Type getType(int i) {
		return types.get(i);
	}

	public Object getValue(int i) {
		return values.get(i);
	}

	public Type[] getTypes() {
		// Both array getters build new arrays on each call, so changing an array does not change
		// the list.
		return types.toArray(new Type[types.size()]);
	}

	public Object[] getValues() {
		return values.toArray();
	}

	/** 按顺序绑定到查询的位置参数上 */
	public Query bind(Query q) {
		// Position i counts from 0 and pairs the i-th value with its type for the i-th "?". The
		// number of values added must match the placeholders in the query.
		for (int i = 0; i < values.size(); i++)
			q.setParameter(i, values.get(i), types.get(i));
		return q;
	}

	@Override
	public String toString() {
		return values.toString();
	}
}
