/*
 * Holds the node id and rectangle that place one node on a drawing page; the class is serializable
 * and its fields are public as well as exposed through accessors.
 */
package com.dormelio.kernel;

import java.awt.Rectangle;
import java.io.Serializable;

/**
 * 节点在画布页上的绘制位置.
 */
public class NodeDrawElement implements Serializable {

	private static final long serialVersionUID = 1L;
	public int nodeId;
	public Rectangle rect;

	public NodeDrawElement() {
		this(0, new Rectangle());
	}

	public NodeDrawElement(int nodeId, Rectangle rect) {
		this.nodeId = nodeId;
		this.rect = rect;
	}

	public int getNodeId() {
		return nodeId;
	}

	public void setNodeId(int nodeId) {
		this.nodeId = nodeId;
	}

	public Rectangle getRect() {
		return rect;
	}

	public void setRect(Rectangle rect) {
		this.rect = rect;
	}

	@Override
	public String toString() {
		// Reads rect directly, so rect must be non-null here.
		return String.format("node %d at (%d, %d)", nodeId, rect.x, rect.y);
	}
}
