/*
 * Serializable registration record for a route diagram. It holds name, path and help text and
 * takes part in I_DupKeyMap through its two keys. Equality uses domain and route id, while the two
 * keys are route id and name.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

import com.dormelio.pub.pif.I_DupKeyMap;

/**
 * 组织路线图登记
 */
public class TRouteDiaglamReg implements Serializable, I_DupKeyMap.I_DupKeyItem<Integer, String> {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int trouteId;
	private String trouteName;
	private String path;
	private String helpInfo;

	public TRouteDiaglamReg() {
	}

	public TRouteDiaglamReg(int templDomainId, int trouteId, String trouteName, String path, String helpInfo) {
		this.templDomainId = templDomainId;
		this.trouteId = trouteId;
		this.trouteName = trouteName;
		this.path = path;
		this.helpInfo = helpInfo;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public int getTrouteId() {
		return trouteId;
	}

	public void setTrouteId(int trouteId) {
		this.trouteId = trouteId;
	}

	public String getTrouteName() {
		return trouteName;
	}

	public void setTrouteName(String trouteName) {
		this.trouteName = trouteName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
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
		if (!(o instanceof TRouteDiaglamReg))
			return false;
		TRouteDiaglamReg x = (TRouteDiaglamReg) o;
		// Name, path and help are ignored, so renaming keeps identity but changes getK2.
		return templDomainId == x.templDomainId
				&& trouteId == x.trouteId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(templDomainId, trouteId);
	}

	public Integer getK1() {
		// The int id is autoboxed, so this never returns null.
		return trouteId;
	}

	public String getK2() {
		// Returns the name as stored, so it may be null after the no-arg constructor.
		return trouteName;
	}

	@Override
	public String toString() {
		// Displays the name. Two diagrams with the same name print alike even though they are not
		// equal.
		return trouteName;
	}
}
