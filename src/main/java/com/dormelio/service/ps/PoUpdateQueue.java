/*
 * Collects PO updates in the order they are added and hands them out through getBeans or iteration
 * in that same order. Repeated objects or actions are kept as separate entries.
 */
package com.dormelio.service.ps;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 按顺序执行的一组 PO 更新(服务端在一个事务内完成).
 */
public class PoUpdateQueue implements Serializable, Iterable<PoUpdateBean> {
	private static final long serialVersionUID = 1L;

	private final List<PoUpdateBean> beans = new ArrayList<PoUpdateBean>();

	public PoUpdateQueue() {
	}

	/** 同一动作作用于一组 PO */
	public PoUpdateQueue(PoUpdateAction action, Collection<?> pojos) {
		// Iterating a null collection throws NullPointerException; an empty one gives an empty
		// queue.
		for (Object o : pojos)
			add(action, o);
	}

	public void add(PoUpdateAction action, Object pojo) {
		beans.add(new PoUpdateBean(action, pojo));
	}

	public void add(PoUpdateBean bean) {
		beans.add(bean);
	}

	public List<PoUpdateBean> getBeans() {
		// Returns the internal list itself, so changes made through it change the queue.
		return beans;
	}

	public int size() {
		return beans.size();
	}

	public boolean isEmpty() {
		return beans.isEmpty();
	}

	public Iterator<PoUpdateBean> iterator() {
		return beans.iterator();
	}
}
