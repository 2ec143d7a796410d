/*
 * Trail action for passing a connection: the connection name is the focus object, and the
 * description is built from the two end nodes.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;

/**
 * 通过连接的动作; 关注对象为连接名.
 */
public class BcaITrial_ConnectionActBean extends BcaITrial_ActBean {

	private static final long serialVersionUID = 1L;
	private final String fromNodeName;
	private final String toNodeName;

	public BcaITrial_ConnectionActBean(int runtimePathId, String connectionName, String fromNodeName, String toNodeName) {
		super(BcaITrailType.PassConnection, connectionName, runtimePathId,
				String.format("%s -> %s", fromNodeName, toNodeName));
		this.fromNodeName = fromNodeName;
		this.toNodeName = toNodeName;
	}

	public String getFromNodeName() {
		return fromNodeName;
	}

	public String getToNodeName() {
		return toNodeName;
	}
}
