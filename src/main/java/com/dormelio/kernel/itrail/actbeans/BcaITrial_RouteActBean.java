/*
 * Trail action for creating or destroying a runtime path, with the start node as the focus object
 * and the parent path kept as well.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;

/**
 * 运行路径的创建/销毁动作; 关注对象为路径的起始节点.
 */
public class BcaITrial_RouteActBean extends BcaITrial_ActBean {

	private static final long serialVersionUID = 1L;
	private final int parentPathId;

	public BcaITrial_RouteActBean(boolean create, int runtimePathId, int parentPathId, String startNodeName) {
		super(create ? BcaITrailType.CreateRoute : BcaITrailType.DestroyRoute, startNodeName, runtimePathId,
				String.format("路径%d%s(父路径%d)", runtimePathId, create ? "创建" : "销毁", parentPathId));
		this.parentPathId = parentPathId;
	}

	public int getParentPathId() {
		return parentPathId;
	}
}
