/*
 * Serializable record for a data-object box in a route diagram. It holds the box's domain, route
 * and box ids and a bean class name. Equality and hashing use the three ids only.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 路线图中的数据对象框
 */
public class TRouteBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int trouteId;
	private int tboxId;
	/**
	 * Changing beanClass never changes equality or the hash code.
	 */
	private String beanClass;

	public TRouteBean() {
	}

	public TRouteBean(int templDomainId, int trouteId, int tboxId, String beanClass) {
		this.templDomainId = templDomainId;
		this.trouteId = trouteId;
		this.tboxId = tboxId;
		this.beanClass = beanClass;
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

	public String getBeanClass() {
		return beanClass;
	}

	public void setBeanClass(String beanClass) {
		this.beanClass = beanClass;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		// The instanceof test also returns false for null. Subclass instances can compare equal.
		if (!(o instanceof TRouteBean))
			return false;
		TRouteBean x = (TRouteBean) o;
		return templDomainId == x.templDomainId
				&& trouteId == x.trouteId
				&& tboxId == x.tboxId;
	}

	@Override
	public int hashCode() {
		// Changing an id through a setter while the object sits in a hash-based set or map makes
		// it unreachable there.
		return Objects.hash(templDomainId, trouteId, tboxId);
	}

	@Override
	public String toString() {
		// Returns beanClass unchanged, so it is null after the no-arg constructor.
		return beanClass;
	}
}
