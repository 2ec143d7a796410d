/*
 * Serializable bundle of one flow's registration, version and build objects, plus an
 * insertion-ordered copy of the build's page map. getFvb re-attaches the registration and version
 * to the build when those links are missing, such as after the bundle has been read back in.
 */
package com.dormelio.kernel.util;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVerRt;

/**
 * 一个流程的导出单元（.bca）：流程注册、版本、存储及其画板页。
 */
public class FlowSerialUnit implements Serializable {
	private static final long serialVersionUID = 1L;

	private final WfFlowRegRt flow;
	private final WfFlowVerRt flowVer;
	private final WfFlowBuildRt fvb;
	private final Map<String, WfFlowPageRt> flowPages;

	public FlowSerialUnit(WfFlowRegRt flow, WfFlowVerRt flowVer, WfFlowBuildRt fvb) {
		this.flow = flow;
		this.flowVer = flowVer;
		this.fvb = fvb;
		// Copies the build's page map into a new LinkedHashMap, keeping its iteration order. Later
		// changes to fvb.flowPages do not reach this map, although the page objects themselves are
		// shared. A null fvb throws here.
		this.flowPages = new LinkedHashMap<String, WfFlowPageRt>(fvb.flowPages);
	}

	public WfFlowRegRt getFlow() {
		return flow;
	}

	public WfFlowVerRt getFlowVer() {
		return flowVer;
	}

	/** 导入后的存储：重新接上流程与版本 */
	public WfFlowBuildRt getFvb() {
		// Fills in only the links that are null, so existing references are kept. The call changes
		// the shared fvb object itself rather than a copy.
		if (fvb.flow == null)
			fvb.flow = flow;
		if (fvb.flowVer == null)
			fvb.flowVer = flowVer;
		return fvb;
	}

	/**
	 * Returns the internal map itself, so callers' edits change this unit's pages.
	 */
	public Map<String, WfFlowPageRt> getFlowPages() {
		return flowPages;
	}
}
