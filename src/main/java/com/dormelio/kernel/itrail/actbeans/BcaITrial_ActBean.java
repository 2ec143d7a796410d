/*
 * Base trail action, with a time, a type, the name of the node or connection it concerns, a
 * runtime path id and a description. Its step number stays 0 until a BcaInstTrail adds it.
 */
package com.dormelio.kernel.itrail.actbeans;

import com.dormelio.kernel.itrail.BcaITrailType;

/**
 * 轨迹动作的一般实现(实例, 节点与属性快照动作直接使用).
 */
public class BcaITrial_ActBean implements I_BcaITrailActBean {

	private static final long serialVersionUID = 1L;
	private int stepSerial;
	private final long trailActTime;
	private final BcaITrailType iLogType;
	private final String focusObjName;
	private final int runtimePathId;
	private final String desc;

	public BcaITrial_ActBean(BcaITrailType iLogType, String focusObjName, int runtimePathId, String desc) {
		// The time is taken when the bean is built, not when it is added to a trail.
		this.trailActTime = System.currentTimeMillis();
		this.iLogType = iLogType;
		this.focusObjName = focusObjName;
		this.runtimePathId = runtimePathId;
		this.desc = desc;
	}

	public int getStepSerial() {
		return stepSerial;
	}

	/** 由BcaInstTrail加入时编号 */
	public void setStepSerial(int stepSerial) {
		// Overwritten on every add, so the last trail that added the bean decides the number.
		this.stepSerial = stepSerial;
	}

	public long getTrailActTime() {
		return trailActTime;
	}

	public BcaITrailType getILogType() {
		return iLogType;
	}

	public String getFocusObjName() {
		return focusObjName;
	}

	public int getRuntimePathId() {
		return runtimePathId;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public String toString() {
		// Prints "stepSerial type focus: desc", with the type as its Chinese label.
		return String.format("%d %s %s: %s", stepSerial, iLogType, focusObjName, desc);
	}
}
