/*
 * Tracks one runtime path inside an instance: the node it started from, the node it is on now, how
 * many nodes it has reached, and its state. Child paths point to their parent, which gives the
 * nesting level.
 */
package com.dormelio.bwe;

import java.io.Serializable;

import com.dormelio.kernel.po.WfNodeRt;

/**
 * 实例中的一条运行路径: 从起始节点出发, 当前停在某个节点上; 子路径记下父路径.
 */
public class WfRuntimePath implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum PathState {
		Running, Waiting, Suspended, Finished, Killed
	}

	private final WfInstance instance;
	private final int pathID;
	private final WfRuntimePath parentPath;
	private final String startNodeName;
	private WfNodeRt currentNode;
	private PathState pathState = PathState.Running;
	/**
	 * Counts every moveTo call, including the one made by the constructor.
	 */
	private int nodeHitCounter;

	public WfRuntimePath(WfInstance instance, int pathID, WfRuntimePath parentPath, WfNodeRt startNode) {
		this.instance = instance;
		this.pathID = pathID;
		this.parentPath = parentPath;
		// The start node must not be null; its name is copied once, so later renames of the node
		// do not change it.
		this.startNodeName = startNode.getNodeName();
		// The start node is counted as a hit, so a new path reports 1.
		moveTo(startNode);
	}

	/** 路径到达一个节点 */
	public void moveTo(WfNodeRt node) {
		currentNode = node;
		nodeHitCounter++;
	}

	public WfInstance getInstance() {
		return instance;
	}

	public int getPathID() {
		return pathID;
	}

	public WfRuntimePath getParentPath() {
		return parentPath;
	}

	/** 层次: 顶层路径为0 */
	public int getPathLevel() {
		// Walks up the parent chain: a path with no parent is 0, its child 1, a grandchild 2.
		return parentPath == null ? 0 : parentPath.getPathLevel() + 1;
	}

	public String getStartNodeName() {
		return startNodeName;
	}

	public WfNodeRt getCurrentNode() {
		return currentNode;
	}

	public PathState getPathState() {
		return pathState;
	}

	public void setPathState(PathState pathState) {
		this.pathState = pathState;
	}

	/** 经过的节点数 */
	public int getNodeHitCounter() {
		return nodeHitCounter;
	}

	public String getPathDesc() {
		// For path 3 of instance 12 at node "B" after starting at "A", this gives "12.3(A->B,
		// Running)"; with no current node the part after the arrow is empty.
		return String.format("%d.%d(%s->%s, %s)", instance.instanceId, pathID, startNodeName,
				currentNode == null ? "" : currentNode.getNodeName(), pathState);
	}

	@Override
	public String toString() {
		return getPathDesc();
	}
}
