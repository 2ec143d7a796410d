/*
 * Read-only view of one trail action, as returned in a trail's action list.
 */
package com.dormelio.kernel.itrail.actbeans;

import java.io.Serializable;

import com.dormelio.kernel.itrail.BcaITrailType;

/**
 * 运行轨迹中的一个动作.
 */
public interface I_BcaITrailActBean extends Serializable {

	/** 在轨迹中的序号(从1起) */
	int getStepSerial();

	/** 动作时间(毫秒) */
	long getTrailActTime();

	/**
	 * Type of the action.
	 */
	BcaITrailType getILogType();

	/** 动作针对的节点名或连接名 */
	String getFocusObjName();

	/** 所在运行路径 */
	int getRuntimePathId();

	/**
	 * Free-text description.
	 */
	String getDesc();
}
