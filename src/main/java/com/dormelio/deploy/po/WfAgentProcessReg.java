/*
 * Registration of an agent process within a domain, with its main class and help text; two
 * registrations are compared by domain and process name only.
 */
package com.dormelio.deploy.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 执行代理进程登记
 */
public class WfAgentProcessReg implements Serializable {

	private static final long serialVersionUID = 1L;
	private int domainId;
	private String agentProcess;
	private String mainClass;
	private String helpInfo;

	public WfAgentProcessReg() {
	}

	public WfAgentProcessReg(int domainId, String agentProcess, String mainClass, String helpInfo) {
		this.domainId = domainId;
		this.agentProcess = agentProcess;
		this.mainClass = mainClass;
		this.helpInfo = helpInfo;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getAgentProcess() {
		return agentProcess;
	}

	public void setAgentProcess(String agentProcess) {
		this.agentProcess = agentProcess;
	}

	public String getMainClass() {
		return mainClass;
	}

	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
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
		if (!(o instanceof WfAgentProcessReg))
			return false;
		WfAgentProcessReg x = (WfAgentProcessReg) o;
		// Main class and help text take no part, so two registrations that differ only there are
		// equal and collide in hash-based sets.
		return domainId == x.domainId
				&& Objects.equals(agentProcess, x.agentProcess);
	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, which keeps the two consistent.
		return Objects.hash(domainId, agentProcess);
	}

	@Override
	public String toString() {
		// Three labelled lines for process, main class and help text; null fields print as null.
		return String.format("进程: %s\n主类: %s\n说明: %s", agentProcess, mainClass, helpInfo);
	}
}
