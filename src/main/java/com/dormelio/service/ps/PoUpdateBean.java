/*
 * Pairs one persistent object with the update action to apply to it; this is the element type of
 * PoUpdateQueue.
 */
package com.dormelio.service.ps;

import java.io.Serializable;

/**
 * 一个 PO 及其更新动作.
 */
public class PoUpdateBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private PoUpdateAction action;
	private Object pojo;

	public PoUpdateBean() {
	}

	public PoUpdateBean(PoUpdateAction action, Object pojo) {
		this.action = action;
		this.pojo = pojo;
	}

	public PoUpdateAction getAction() {
		return action;
	}

	public void setAction(PoUpdateAction action) {
		this.action = action;
	}

	public Object getPojo() {
		return pojo;
	}

	public void setPojo(Object pojo) {
		this.pojo = pojo;
	}

	public String toString() {
		// For action Save this gives "Save:" followed by the object's own toString.
		return action + ":" + pojo;
	}
}
