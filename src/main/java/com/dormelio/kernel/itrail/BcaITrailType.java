/*
 * Kinds of action that can be recorded in an instance's run trail, each with a display text.
 */
package com.dormelio.kernel.itrail;

/**
 * 实例运行轨迹的动作类型.
 */
public enum BcaITrailType {
	CreateInst("创建实例"), DestroyInst("销毁实例"),
	CreateRoute("创建路径"), DestroyRoute("销毁路径"),
	EnterNode("进入节点"), LeftNode("离开节点"),
	PassConnection("通过连接"), PropSnapshot("属性快照");

	private final String text;

	BcaITrailType(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		// Returns the Chinese label, not the constant name, so use name() or valueOf() for round
		// trips.
		return text;
	}
}
