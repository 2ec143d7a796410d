/*
 * Collects one flow instance's trail actions in the order they are added, and numbers each action
 * when it arrives. Both the add and the read are synchronized on the trail, so concurrent adds
 * never get the same step number, and readers get a copy.
 */
package com.dormelio.kernel.itrail;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.dormelio.kernel.itrail.actbeans.BcaITrial_ActBean;
import com.dormelio.kernel.itrail.actbeans.I_BcaITrailActBean;

/**
 * 一个流程实例的运行轨迹: 按发生顺序排列的动作.
 */
public class BcaInstTrail implements Serializable {

	private static final long serialVersionUID = 1L;
	private final int instId;
	private final int flowId;
	private final int saveSerial;
	/**
	 * Actions in insertion order; the position of an action is its step number minus one.
	 */
	private final List<I_BcaITrailActBean> trailActList = new ArrayList<I_BcaITrailActBean>();

	public BcaInstTrail(int instId, int flowId, int saveSerial) {
		this.instId = instId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
	}

	/** 追加动作并按顺序编号 */
	public synchronized void addTrailAct(BcaITrial_ActBean act) {
		// The number is set before the add, so steps run 1, 2, 3 and so on. Re-adding the same
		// bean renumbers it and also stores it twice.
		act.setStepSerial(trailActList.size() + 1);
		trailActList.add(act);
	}

	public synchronized List<I_BcaITrailActBean> getTrailActList() {
		// Returns a read-only snapshot, so actions added later do not show up in a list already
		// returned.
		return Collections.unmodifiableList(new ArrayList<I_BcaITrailActBean>(trailActList));
	}

	public int getInstId() {
		return instId;
	}

	public int getFlowId() {
		return flowId;
	}

	public int getSaveSerial() {
		return saveSerial;
	}

	@Override
	public String toString() {
		return String.format("inst %d (flow %d/%d): %d steps", instId, flowId, saveSerial, trailActList.size());
	}
}
