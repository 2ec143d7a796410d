/*
 * Persistent record pairing a connection style id with a style name.
 */
package com.dormelio.kernel.po;

/**
 * 连接样式注册（持久化对象）。
 */
public class WfConnectionStyleReg implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String connectionStyleID;
	private String styleName;

	public WfConnectionStyleReg() {
	}

	public String getConnectionStyleID() {
		return connectionStyleID;
	}

	public void setConnectionStyleID(String connectionStyleID) {
		this.connectionStyleID = connectionStyleID;
	}

	public String getStyleName() {
		return styleName;
	}

	public void setStyleName(String styleName) {
		this.styleName = styleName;
	}

	@Override
	public String toString() {
		// Shows the id, not the name; it is null until set.
		return connectionStyleID;
	}

}
