// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.remote.I_TimerRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.blog.po.WfLogNodePrepare;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * 定时代理: 在线调度队列(替身不运行流程, 队列只含登记进来的调度项) 与日志库中调度之后将要执行的节点.
 */
public class TimerService extends StandInRemote implements I_TimerRemote {

	/** 在线调度队列, 按调度序号 */
	private final Map<Long, SchItem> onlineTasks = new LinkedHashMap<Long, SchItem>();

	public TimerService(StandInServer server) {
		super(server);
	}

	public SRDU getOnlineTasks() {
		synchronized (onlineTasks) {
			return SRDU.success(new LinkedHashMap<Long, SchItem>(onlineTasks));
		}
	}

	/** 调度 schSerial 所在流程路径上登记的待执行节点(日志库 WfLogNodePrepare) */
	@SuppressWarnings("unchecked")
	public SRDU getFollowedNodes(long schSerial) {
		StandInStore st = server.getStore(StandInServer.STORE_LOG);
		Session s = st.openSession();
		try {
			int origPathSerial;
			SchItem it;
			synchronized (onlineTasks) {
				it = onlineTasks.get(schSerial);
			}
			if (it != null) {
				origPathSerial = it.ninfo.pathId;
			} else {
				WfLogSchedule sch = st.isMapped(WfLogSchedule.class.getName())
						? (WfLogSchedule) s.get(WfLogSchedule.class, schSerial) : null;
				if (sch == null)
					return SRDU.failure("调度<%d>不存在", schSerial);
				origPathSerial = sch.getOrigPathSerial();
			}
			if (!st.isMapped(WfLogNodePrepare.class.getName()))
				return SRDU.success(new ArrayList<WfLogNodePrepare>());
			List<WfLogNodePrepare> l = s
					.createQuery("from " + WfLogNodePrepare.class.getName()
							+ " t where t.origPathSerial=? order by t.expectExecTime, t.nodeId")
					.setInteger(0, origPathSerial).list();
			return SRDU.success(new ArrayList<WfLogNodePrepare>(l));
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "getFollowedNodes(" + schSerial + ")", ex.toString());
		} finally {
			s.close();
		}
	}
}
