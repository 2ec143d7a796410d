/*
 * Queue entry for the timer agent. It records which task runs (schSerial and schedule), for which
 * instance summary and node, and when it runs next. The constructor computes the first run time
 * from a start point. Each moveToNextRunTime call then asks the schedule for the run after the
 * current one.
 */
package com.dormelio.agent.timer.work;

import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.sch.ShSchedule;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 定时代理调度队列中的一项: 某实例某节点的计划任务及其下次执行时间.
 */
public class SchItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 被调度的节点 */
	public static class NodeInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public int instanceId;
		public int pathId;
		public int nodeId;
		public String nodeName;

		public NodeInfo(int instanceId, int pathId, int nodeId, String nodeName) {
			this.instanceId = instanceId;
			this.pathId = pathId;
			this.nodeId = nodeId;
			this.nodeName = nodeName;
		}
	}

	private final long schSerial;
	private final InstanceSummary instanceSummary;
	public final NodeInfo ninfo;
	private final ShSchedule schedule;
	private Timestamp nextRunTime;

	/**
	 * 调度项; 下次执行时间取 from 经推迟后的第一个执行点.
	 */
	public SchItem(long schSerial, InstanceSummary instanceSummary, NodeInfo ninfo, ShSchedule schedule, Timestamp from) {
		this.schSerial = schSerial;
		this.instanceSummary = instanceSummary;
		this.ninfo = ninfo;
		this.schedule = schedule;
		// The start point first goes through getPostponedTimePointForStart, and the result is
		// passed to getNextRunTime. A null schedule gives a null time.
		this.nextRunTime = schedule == null ? null : schedule.getNextRunTime(schedule.getPostponedTimePointForStart(from));
	}

	/** 执行后前进到下一个执行点; 没有更多执行时为 null */
	public Timestamp moveToNextRunTime() {
		// Once the time is null it stays null, so an item that has finished or has no schedule
		// never calls the schedule again.
		if (nextRunTime != null)
			nextRunTime = schedule.getNextRunTime(nextRunTime);
		return nextRunTime;
	}

	public long getSchSerial() {
		return schSerial;
	}

	public InstanceSummary getInstanceSummary() {
		return instanceSummary;
	}

	public ShSchedule getSchedule() {
		return schedule;
	}

	public Timestamp getNextRunTime() {
		return nextRunTime;
	}

	@Override
	public String toString() {
		// For example, serial 12, flow Leave, instance 5 and node Approve give "12:Leave,5,Approve
		// (null)" after the last run. A null summary leaves the flow name empty.
		return String.format("%d:%s,%d,%s (%s)", schSerial, instanceSummary == null ? "" : instanceSummary.flowName,
				ninfo.instanceId, ninfo.nodeName, nextRunTime);
	}
}
