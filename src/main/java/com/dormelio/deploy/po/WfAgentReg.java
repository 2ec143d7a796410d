/*
 * Registration of one execution agent: its domain and id, display name, process, network address,
 * state and help text. Identity rests on domain and agent id only, so records of the same agent
 * compare equal whatever their state.
 */
package com.dormelio.deploy.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 执行代理登记
 */
public class WfAgentReg implements Serializable {

	private static final long serialVersionUID = 1L;
	private int domainId;
	private String agentId;
	private String agentName;
	private String agentProcess;
	private String ipAddr;
	private String agentState;
	private String helpInfo;

	public WfAgentReg() {
	}

	public WfAgentReg(int domainId, String agentId, String agentName, String agentProcess, String ipAddr, String agentState, String helpInfo) {
		this.domainId = domainId;
		this.agentId = agentId;
		this.agentName = agentName;
		this.agentProcess = agentProcess;
		this.ipAddr = ipAddr;
		this.agentState = agentState;
		this.helpInfo = helpInfo;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getAgentId() {
		return agentId;
	}

	public void setAgentId(String agentId) {
		this.agentId = agentId;
	}

	public String getAgentName() {
		return agentName;
	}

	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}

	public String getAgentProcess() {
		return agentProcess;
	}

	public void setAgentProcess(String agentProcess) {
		this.agentProcess = agentProcess;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(String ipAddr) {
		this.ipAddr = ipAddr;
	}

	public String getAgentState() {
		return agentState;
	}

	public void setAgentState(String agentState) {
		this.agentState = agentState;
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
		if (!(o instanceof WfAgentReg))
			return false;
		WfAgentReg x = (WfAgentReg) o;
		// Name, process, address, state and help text are ignored; for example, the same agent
		// seen with two states counts as one entry in a set.
		return domainId == x.domainId
				&& Objects.equals(agentId, x.agentId);
	}

	@Override
	public int hashCode() {
		// Uses the same fields as equals.
		return Objects.hash(domainId, agentId);
	}

	@Override
	public String toString() {
		// Short display form name(process@address), for example a1(p1@host).
		return String.format("%s(%s@%s)", agentName, agentProcess, ipAddr);
	}
}
