/*
 * Serializable holder for a single subject-template category path. The path is stored exactly as
 * given and is never checked.
 */
package com.dormelio.kernel;

import java.io.Serializable;

/**
 * 主体模板分类目录(xpath形如 "/a/b").
 */
public class SubjectTreeLeaf implements Serializable {

	private static final long serialVersionUID = 1L;
	public String xPath;

	public SubjectTreeLeaf() {
	}

	public SubjectTreeLeaf(String xPath) {
		this.xPath = xPath;
	}

	public String getXPath() {
		return xPath;
	}

	public void setXPath(String xPath) {
		this.xPath = xPath;
	}

	@Override
	public String toString() {
		// Returns the raw path, so it is null when the path was never set.
		return xPath;
	}
}
