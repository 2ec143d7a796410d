/*
 * Serializable record for a route-diagram directory within a domain. It is identified by domain id
 * plus path string. It stores its parent path and help text as plain data.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 组织路线图目录
 */
public class TRouteDir implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private String troutePath;
	/**
	 * parentPath is stored as given and is not checked against troutePath here.
	 */
	private String parentPath;
	private String helpInfo;

	public TRouteDir() {
	}

	public TRouteDir(int templDomainId, String troutePath, String parentPath, String helpInfo) {
		this.templDomainId = templDomainId;
		this.troutePath = troutePath;
		this.parentPath = parentPath;
		this.helpInfo = helpInfo;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public String getTroutePath() {
		return troutePath;
	}

	public void setTroutePath(String troutePath) {
		this.troutePath = troutePath;
	}

	public String getParentPath() {
		return parentPath;
	}

	public void setParentPath(String parentPath) {
		this.parentPath = parentPath;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TRouteDir))
			return false;
		TRouteDir x = (TRouteDir) o;
		// Objects.equals makes two null paths in the same domain equal.
		return templDomainId == x.templDomainId
				&& Objects.equals(troutePath, x.troutePath);
	}

	@Override
	public int hashCode() {
		// The hash uses the same two fields as equals, so changing the path of a stored entry
		// breaks hash lookups.
		return Objects.hash(templDomainId, troutePath);
	}

	@Override
	public String toString() {
		// Returns the path, which may be null.
		return troutePath;
	}
}
