/*
 * Immutable node summary whose label is normalised to a non-null string, so toString can test it
 * without a null check.
 */
package com.dormelio.kernel.sum;

import java.io.Serializable;

/**
 * 节点摘要: 编号, 名称与标签(标签不为null).
 */
public class WfNodeSummary implements Serializable {

	private static final long serialVersionUID = 1L;
	public final int nodeId;
	public final String nodeName;
	public final String nodeLabel;

	public WfNodeSummary(int nodeId, String nodeName, String nodeLabel) {
		this.nodeId = nodeId;
		this.nodeName = nodeName;
		// A null label is stored as "", so callers can read nodeLabel without a null check.
		this.nodeLabel = nodeLabel == null ? "" : nodeLabel;
	}

	@Override
	public String toString() {
		// Example: name "Start" with label "a" gives "Start(a)", and with an empty label gives
		// just "Start".
		return nodeLabel.isEmpty() ? nodeName : nodeName + "(" + nodeLabel + ")";
	}
}
