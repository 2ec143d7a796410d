/*
 * Serializable registration record for a template domain. It holds its name, display serial and
 * help text. Equality and hashing use templDomainId alone. The I_DupKeyMap keys are the same id
 * and the domain name.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

import com.dormelio.pub.pif.I_DupKeyMap;

/**
 * 模板域登记
 */
public class TlDomainReg implements Serializable, I_DupKeyMap.I_DupKeyItem<Integer, String> {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private String domainName;
	/**
	 * dispSerial is stored as given and is not used in equality or ordering here.
	 */
	private int dispSerial;
	private String helpInfo;

	public TlDomainReg() {
	}

	public TlDomainReg(int templDomainId, String domainName, int dispSerial, String helpInfo) {
		this.templDomainId = templDomainId;
		this.domainName = domainName;
		this.dispSerial = dispSerial;
		this.helpInfo = helpInfo;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public String getDomainName() {
		return domainName;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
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
		if (!(o instanceof TlDomainReg))
			return false;
		TlDomainReg x = (TlDomainReg) o;
		// Two records with the same id are equal even if their names differ.
		return templDomainId == x.templDomainId;
	}

	@Override
	public int hashCode() {
		// Objects.hash over one int, consistent with equals on templDomainId.
		return Objects.hash(templDomainId);
	}

	/** 本域路线图编号的服务端序列号句柄(不存库) */
	private transient String sHandleOnTRouteSerial;

	public String getSHandleOnTRouteSerial() {
		return sHandleOnTRouteSerial;
	}

	public void setSHandleOnTRouteSerial(String sHandleOnTRouteSerial) {
		this.sHandleOnTRouteSerial = sHandleOnTRouteSerial;
	}

	public Integer getK1() {
		// First key is the domain id, autoboxed, so it is never null.
		return templDomainId;
	}

	public String getK2() {
		// Second key is the name, which may be null after the no-arg constructor.
		return domainName;
	}

	@Override
	public String toString() {
		return domainName;
	}
}
