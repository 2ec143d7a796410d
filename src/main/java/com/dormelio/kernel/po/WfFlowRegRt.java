/*
 * Wraps a persisted flow registration record and caches that flow's loaded versions, keyed by
 * version id, and its builds, keyed by save serial. Adding a version or a build points it back to
 * this object. Adding a build also fills in its version from the version cache when it has none,
 * and raises the record's latest save serial when the build's serial is larger. A build lookup
 * tries the local cache, then the container, and for serial 0 finally the highest cached serial.
 * The container and both maps are transient: after deserialization the container must be set
 * again, and the maps come back empty through the lazy getters.
 */
package com.dormelio.kernel.po;

import java.io.Serializable;
import java.util.Map;
import java.util.TreeMap;

import com.dormelio.kernel.LocalResContainer;

/**
 * 流程注册运行时对象：流程 pojo 及其已装入的版本与存储。
 */
public class WfFlowRegRt implements Serializable {
	private static final long serialVersionUID = 1L;

	private final WfFlowReg pojo;
	private transient LocalResContainer container;
	/** key: versionId */
	private transient Map<Integer, WfFlowVerRt> versions;
	/** key: saveSerial */
	private transient Map<Integer, WfFlowBuildRt> builds;

	/**
	 * Builds a blank record that carries only the flow id.
	 */
	public WfFlowRegRt(LocalResContainer container, int flowId) {
		this(container, new WfFlowReg());
		pojo.setFlowId(flowId);
	}

	public WfFlowRegRt(LocalResContainer container, WfFlowReg pojo) {
		this.container = container;
		this.pojo = pojo;
	}

	public WfFlowReg getPojo() {
		return pojo;
	}

	public LocalResContainer getContainer() {
		return container;
	}

	public void setContainer(LocalResContainer container) {
		this.container = container;
	}

	public int getFlowId() {
		return pojo.getFlowId();
	}

	public String getFlowName() {
		return pojo.getFlowName();
	}

	public int getDomainId() {
		return pojo.getDomainId();
	}

	public int getLatestSaveSerial() {
		return pojo.getLatestSaveSerial();
	}

	public Map<Integer, WfFlowVerRt> getVersions() {
		if (versions == null)
			versions = new TreeMap<Integer, WfFlowVerRt>();
		return versions;
	}

	public Map<Integer, WfFlowBuildRt> getBuilds() {
		if (builds == null)
			builds = new TreeMap<Integer, WfFlowBuildRt>();
		return builds;
	}

	public void addFlowVer(WfFlowVerRt ver) {
		ver.flow = this;
		getVersions().put(ver.getVersionId(), ver);
	}

	public WfFlowVerRt getFlowVer(int versionId) {
		return getVersions().get(versionId);
	}

	public void addBuild(WfFlowBuildRt build) {
		build.flow = this;
		// The version is resolved only when the build has none. If that version has not been added
		// yet, flowVer stays null, so versions should be added before their builds.
		if (build.flowVer == null)
			build.flowVer = getFlowVer(build.getVersionId());
		getBuilds().put(build.getSaveSerial(), build);
		if (build.getSaveSerial() > pojo.getLatestSaveSerial())
			pojo.setLatestSaveSerial(build.getSaveSerial());
	}

	/**
	 * 取存储：saveSerial 为 0 时取最新存储。本地没有时从容器装入。
	 */
	public WfFlowBuildRt getFlowVerBuild(int saveSerial) {
		// Example: with latest serial 7, a request for 0 looks up key 7, and a request for 4 looks
		// up key 4.
		int serial = saveSerial == 0 ? getLatestSaveSerial() : saveSerial;
		WfFlowBuildRt b = getBuilds().get(serial);
		if (b == null && container != null)
			b = container.getFlowVerBuild(getFlowId(), saveSerial, true);
		if (b == null && saveSerial == 0 && !getBuilds().isEmpty())
			b = ((TreeMap<Integer, WfFlowBuildRt>) getBuilds()).lastEntry().getValue();
		return b;
	}

	/** 概要：名称、id、作者、最新存储号 */
	public String getSummaryText(String sep) {
		// A null note prints as an empty string; other null values print as "null" through
		// String.format.
		return String.format("流程:%s%sid:%d%s作者:%s%s最新存储:%d%s备注:%s", getFlowName(), sep, getFlowId(), sep,
				pojo.getAuthor(), sep, getLatestSaveSerial(), sep, pojo.getNote() == null ? "" : pojo.getNote());
	}

	@Override
	public String toString() {
		return getFlowName();
	}
}
