/*
 * Holds one process instance: its ids, its start time, and its runtime paths keyed by path id in a
 * concurrent map, so paths can be added, looked up and removed from several threads.
 */
package com.dormelio.bwe;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 流程实例(引擎中的实例或其快照): 运行路径按路径号登记.
 */
public class WfInstance implements Serializable {

	private static final long serialVersionUID = 1L;
	public final int instanceId;
	public final int flowId;
	public final int saveSerial;
	public final Timestamp startTime;
	/**
	 * Keyed by WfRuntimePath.getPathID(); adding a path whose id is already present replaces the
	 * earlier one.
	 */
	public final Map<Integer, WfRuntimePath> runtimePathList = new ConcurrentHashMap<Integer, WfRuntimePath>();

	public WfInstance(int instanceId, int flowId, int saveSerial, Timestamp startTime) {
		this.instanceId = instanceId;
		this.flowId = flowId;
		this.saveSerial = saveSerial;
		this.startTime = startTime;
	}

	public WfRuntimePath getRuntimePath(int pathId) {
		return runtimePathList.get(pathId);
	}

	public void addRuntimePath(WfRuntimePath p) {
		// A null path fails here when getPathID is called on it.
		runtimePathList.put(p.getPathID(), p);
	}

	public WfRuntimePath removeRuntimePath(int pathId) {
		return runtimePathList.remove(pathId);
	}

	@Override
	public String toString() {
		// For instance 7 of flow 3 saved as serial 2 with one path, this gives "实例7(流程3/2, 路径1条)".
		return String.format("实例%d(流程%d/%d, 路径%d条)", instanceId, flowId, saveSerial, runtimePathList.size());
	}
}
