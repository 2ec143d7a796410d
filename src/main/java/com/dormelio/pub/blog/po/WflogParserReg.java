/*
 * Registers one log parser: a numeric id, a display name, and the viewer class and JAXB package
 * names as plain strings. Loading those classes is left to callers. Identity rests on parserId
 * alone.
 */
package com.dormelio.pub.blog.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 业务日志解析器登记: 查看面板类与JAXB对象包
 */
public class WflogParserReg implements Serializable {

	private static final long serialVersionUID = 1L;
	private int parserId;
	private String parserName;
	private String logViewerClass;
	private String jaxbIndexPkg;

	public WflogParserReg() {
	}

	public WflogParserReg(int parserId, String parserName, String logViewerClass, String jaxbIndexPkg) {
		this.parserId = parserId;
		this.parserName = parserName;
		this.logViewerClass = logViewerClass;
		this.jaxbIndexPkg = jaxbIndexPkg;
	}

	public int getParserId() {
		return parserId;
	}

	public void setParserId(int parserId) {
		this.parserId = parserId;
	}

	public String getParserName() {
		return parserName;
	}

	public void setParserName(String parserName) {
		this.parserName = parserName;
	}

	public String getLogViewerClass() {
		return logViewerClass;
	}

	public void setLogViewerClass(String logViewerClass) {
		this.logViewerClass = logViewerClass;
	}

	public String getJaxbIndexPkg() {
		return jaxbIndexPkg;
	}

	public void setJaxbIndexPkg(String jaxbIndexPkg) {
		this.jaxbIndexPkg = jaxbIndexPkg;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WflogParserReg))
			return false;
		WflogParserReg x = (WflogParserReg) o;
		// Two registrations with the same id are equal even when names or class strings differ.
		return parserId == x.parserId;
	}

	@Override
	public int hashCode() {
		// Hashes the same single id that equals compares.
		return Objects.hash(parserId);
	}

	@Override
	public String toString() {
		// Returns the name as stored, so a registration without a name prints as null.
		return parserName;
	}
}
