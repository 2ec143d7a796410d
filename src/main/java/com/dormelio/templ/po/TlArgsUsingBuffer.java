/*
 * Serializable record for one argument value inside a named test solution. Identity is domain id,
 * template id, argName and solutionName. The same argument can therefore hold one value per
 * solution. argValue and saveTime are carried data only.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * 模板测试参数方案中的一个参数值
 */
public class TlArgsUsingBuffer implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int templId;
	private String argName;
	private String solutionName;
	private String argValue;
	/**
	 * The Timestamp reference is kept as passed, so outside changes to that object show here.
	 */
	private Timestamp saveTime;

	public TlArgsUsingBuffer() {
	}

	public TlArgsUsingBuffer(int templDomainId, int templId, String argName, String solutionName, String argValue, Timestamp saveTime) {
		this.templDomainId = templDomainId;
		this.templId = templId;
		this.argName = argName;
		this.solutionName = solutionName;
		this.argValue = argValue;
		this.saveTime = saveTime;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public int getTemplId() {
		return templId;
	}

	public void setTemplId(int templId) {
		this.templId = templId;
	}

	public String getArgName() {
		return argName;
	}

	public void setArgName(String argName) {
		this.argName = argName;
	}

	public String getSolutionName() {
		return solutionName;
	}

	public void setSolutionName(String solutionName) {
		this.solutionName = solutionName;
	}

	public String getArgValue() {
		return argValue;
	}

	public void setArgValue(String argValue) {
		this.argValue = argValue;
	}

	public Timestamp getSaveTime() {
		return saveTime;
	}

	public void setSaveTime(Timestamp saveTime) {
		this.saveTime = saveTime;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TlArgsUsingBuffer))
			return false;
		TlArgsUsingBuffer x = (TlArgsUsingBuffer) o;
		// Both names go through Objects.equals, so null names compare equal to each other.
		return templDomainId == x.templDomainId
				&& templId == x.templId
				&& Objects.equals(argName, x.argName)
				&& Objects.equals(solutionName, x.solutionName);
	}

	@Override
	public int hashCode() {
		// The hash covers the same four fields as equals. Renaming the solution or argument of a
		// stored entry breaks hash lookups.
		return Objects.hash(templDomainId, templId, argName, solutionName);
	}

	@Override
	public String toString() {
		// Formats solution.arg=value. For example, solution "s1", argument "port" and value "8080"
		// give "s1.port=8080".
		return solutionName + "." + argName + "=" + argValue;
	}
}
