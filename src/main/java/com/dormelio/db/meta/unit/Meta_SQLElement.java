/*
 * Plain tree item for SQL input; its display text, empty by default, is also what toString
 * returns.
 */
package com.dormelio.db.meta.unit;

import java.io.Serializable;

/**
 * 对象树中"SQL输入"一项.
 */
public class Meta_SQLElement implements Serializable {
	private static final long serialVersionUID = 1L;

	private String displayText = "";

	public Meta_SQLElement() {
	}

	public String getDisplayText() {
		return displayText;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String toString() {
		return displayText;
	}
}
