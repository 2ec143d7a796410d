/*
 * Client for the timer agent: it reads the online schedule queue, keyed by schedule serial, and
 * the nodes that follow one schedule, both through AbstractClientApi's remote() and take. Each
 * method returns an empty collection instead of null on failure, with the reason in ret.
 */
package com.dormelio.api.local;

import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_TimerRemote;
import com.dormelio.pub.blog.po.WfLogNodePrepare;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 定时代理的客户端接口.
 */
public class TimerClientApi extends AbstractClientApi<I_TimerRemote> {

	public TimerClientApi() {
		super(ClientApiConfig.Timer, I_TimerRemote.class);
	}

	public TimerClientApi(String host, int port, String rmiName) {
		super(host, port, rmiName, I_TimerRemote.class);
	}

	/** 在线的调度队列(调度序号 -> 调度项) */
	public Map<Long, SchItem> getOnlineTasks(Ret ret) {
		try {
			Map<Long, SchItem> m = take(remote().getOnlineTasks(), ret);
			// The fallback map is a LinkedHashMap, while a map from the remote keeps whatever type
			// it was sent as.
			return m == null ? new LinkedHashMap<Long, SchItem>() : m;
		} catch (Exception ex) {
			onFailure(ret, "getOnlineTasks", ex);
			return new LinkedHashMap<Long, SchItem>();
		}
	}

	/** 一个调度之后将要执行的节点 */
	public List<WfLogNodePrepare> getFollowedNodes(long schSerial, Ret ret) {
		try {
			List<WfLogNodePrepare> l = take(remote().getFollowedNodes(schSerial), ret);
			return l == null ? new ArrayList<WfLogNodePrepare>() : l;
		} catch (Exception ex) {
			onFailure(ret, "getFollowedNodes", ex);
			return new ArrayList<WfLogNodePrepare>();
		}
	}
}
