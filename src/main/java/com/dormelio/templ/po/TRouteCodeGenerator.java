/*
 * Serializable record for a code-generation box in a route diagram. It points at one template by
 * templId and a contentName. Identity is the domain, route and box ids only, so generators on the
 * same box compare equal even when they name different templates.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 路线图中的代码生成框(使用一个模板内容)
 */
public class TRouteCodeGenerator implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int trouteId;
	private int tboxId;
	/**
	 * templId and contentName take no part in equality or hashing.
	 */
	private int templId;
	private String contentName;

	public TRouteCodeGenerator() {
	}

	public TRouteCodeGenerator(int templDomainId, int trouteId, int tboxId, int templId, String contentName) {
		this.templDomainId = templDomainId;
		this.trouteId = trouteId;
		this.tboxId = tboxId;
		this.templId = templId;
		this.contentName = contentName;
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

	public int getTemplId() {
		return templId;
	}

	public void setTemplId(int templId) {
		this.templId = templId;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TRouteCodeGenerator))
			return false;
		TRouteCodeGenerator x = (TRouteCodeGenerator) o;
		return templDomainId == x.templDomainId
				&& trouteId == x.trouteId
				&& tboxId == x.tboxId;
	}

	@Override
	public int hashCode() {
		// The hash mirrors equals: three ids. Key setters must not be called while the object is
		// stored in a hash collection.
		return Objects.hash(templDomainId, trouteId, tboxId);
	}

	@Override
	public String toString() {
		// Template id and content name joined by a slash. For example, 12 and "main" give
		// "12/main"; a null name prints "12/null".
		return templId + "/" + contentName;
	}
}
