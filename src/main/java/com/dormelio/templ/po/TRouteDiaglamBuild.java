/*
 * Serializable record for one saved build of a route diagram. It is numbered by buildSerial and
 * carries a build time and help text. Identity is the domain, route and serial.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;

/**
 * 路线图的一次保存(版本)
 */
public class TRouteDiaglamBuild implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int trouteId;
	private int buildSerial;
	/**
	 * Timestamp is mutable and the setter and constructor keep the reference they receive, so
	 * later changes to that Timestamp object show through here.
	 */
	private Timestamp buildTime;
	private String helpInfo;

	public TRouteDiaglamBuild() {
	}

	public TRouteDiaglamBuild(int templDomainId, int trouteId, int buildSerial, Timestamp buildTime, String helpInfo) {
		this.templDomainId = templDomainId;
		this.trouteId = trouteId;
		this.buildSerial = buildSerial;
		this.buildTime = buildTime;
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

	public int getBuildSerial() {
		return buildSerial;
	}

	public void setBuildSerial(int buildSerial) {
		this.buildSerial = buildSerial;
	}

	public Timestamp getBuildTime() {
		return buildTime;
	}

	public void setBuildTime(Timestamp buildTime) {
		this.buildTime = buildTime;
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
		if (!(o instanceof TRouteDiaglamBuild))
			return false;
		TRouteDiaglamBuild x = (TRouteDiaglamBuild) o;
		// buildTime and helpInfo are ignored, so two builds with the same serial are equal
		// whatever their time.
		return templDomainId == x.templDomainId
				&& trouteId == x.trouteId
				&& buildSerial == x.buildSerial;
	}

	@Override
	public int hashCode() {
		return Objects.hash(templDomainId, trouteId, buildSerial);
	}

	@Override
	public String toString() {
		// Route id and serial, for example route 5 build 3 gives "5#3". The domain is omitted, so
		// builds from different domains can print alike.
		return trouteId + "#" + buildSerial;
	}
}
