/*
 * Runtime wrapper for one drawing page. It keeps the persisted page record plus two
 * insertion-ordered maps: node positions keyed by nodeId and connection draw strings keyed by
 * connectionId. WfFlowBuildRt owns the pages, sets the back-reference, and deletes map entries
 * whenever it removes a node or connection, while refreshOwnerFields copies the build's keys into
 * the page record.
 */
package com.dormelio.kernel.po;

import java.awt.Rectangle;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dormelio.kernel.NodeDrawElement;

/**
 * 画板页运行时对象：页 pojo 以及页上节点的位置、连接的绘制信息。
 */
public class WfFlowPageRt implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 一条连接在本页上的绘制信息 */
	public static class ConnectDrawInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int connectionId;
		public String drawInfo;

		public ConnectDrawInfo(int connectionId, String drawInfo) {
			this.connectionId = connectionId;
			this.drawInfo = drawInfo;
		}
	}

	private final WfFlowPage pojo;
	/**
	 * Transient, so it is null after deserialization until WfFlowBuildRt.addWfFlowPage, setPages
	 * or refreshOwnerFields sets it again.
	 */
	transient WfFlowBuildRt flowBuild;
	/** key: nodeId */
	private final Map<Integer, NodeDrawElement> nodeDrawInfoList = new LinkedHashMap<Integer, NodeDrawElement>();
	/** key: connectionId */
	private final Map<Integer, ConnectDrawInfo> connectDrawInfoList = new LinkedHashMap<Integer, ConnectDrawInfo>();

	public WfFlowPageRt(WfFlowBuildRt flowBuild, WfFlowPage pojo) {
		this.flowBuild = flowBuild;
		this.pojo = pojo;
	}

	public WfFlowPage getPojo() {
		return pojo;
	}

	public String getPageName() {
		return pojo.getPageName();
	}

	public int getPageId() {
		return pojo.getPageId();
	}

	/**
	 * Returns the live map rather than a copy, and WfFlowBuildRt.removeNode deletes entries
	 * through it.
	 */
	public Map<Integer, NodeDrawElement> getNodeDrawInfoList() {
		return nodeDrawInfoList;
	}

	public Map<Integer, ConnectDrawInfo> getConnectDrawInfoList() {
		return connectDrawInfoList;
	}

	/** 记录节点位置；replace 为 false 时已有的不覆盖 */
	public void addNodeDrawInfo(int nodeId, Rectangle rect, boolean replace) {
		if (replace || !nodeDrawInfoList.containsKey(nodeId))
			nodeDrawInfoList.put(nodeId, new NodeDrawElement(nodeId, rect));
	}

	/**
	 * With replace false, an existing entry for the same connectionId is kept and the new draw
	 * string is dropped.
	 */
	public void addConnectionDrawInfo(int connectionId, String drawInfo, boolean replace) {
		if (replace || !connectDrawInfoList.containsKey(connectionId))
			connectDrawInfoList.put(connectionId, new ConnectDrawInfo(connectionId, drawInfo));
	}

	/**
	 * Must run after the build's own keys are settled, since it copies whatever the build reports
	 * at that moment.
	 */
	void refreshOwnerFields(WfFlowBuildRt fb) {
		flowBuild = fb;
		pojo.setDomainId(fb.getDomainId());
		pojo.setFlowId(fb.getFlowId());
		pojo.setSaveSerial(fb.getSaveSerial());
	}

	@Override
	public String toString() {
		return getPageName();
	}
}
