/*
 * Serializable record for a template folder within a domain. It is identified by domain id plus
 * path, and stores its parent path and help text as plain data.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 模板目录(path形如 "/a/b")
 */
public class TlFolder implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private String path;
	/**
	 * parentPath is not derived from or checked against path here, so callers must keep the two
	 * consistent.
	 */
	private String parentPath;
	private String helpInfo;

	public TlFolder() {
	}

	public TlFolder(int templDomainId, String path, String parentPath, String helpInfo) {
		this.templDomainId = templDomainId;
		this.path = path;
		this.parentPath = parentPath;
		this.helpInfo = helpInfo;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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
		if (!(o instanceof TlFolder))
			return false;
		TlFolder x = (TlFolder) o;
		// Objects.equals makes null paths in one domain equal. Path comparison is exact, so "/a/b"
		// and "/a/b/" differ.
		return templDomainId == x.templDomainId
				&& Objects.equals(path, x.path);
	}

	@Override
	public int hashCode() {
		// The hash matches equals. Changing path on a stored folder loses it in hash collections.
		return Objects.hash(templDomainId, path);
	}

	@Override
	public String toString() {
		return path;
	}
}
