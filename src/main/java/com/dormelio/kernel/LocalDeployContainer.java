/*
 * Keeps in-memory copies of agent process and agent registrations, read from the "bca" store
 * through PersistClientApi. Each getter loads its map on first use or when reload is asked. query
 * opens a store handle, runs one HQL statement and frees the handle even on exceptions.
 * updateAgent uses the same handle pattern and patches the agent map only after the store reports
 * success. The getters return the cached maps themselves, so callers see later reloads and
 * updates.
 */
package com.dormelio.kernel;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.service.ps.PoUpdateAction;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 客户端的代理部署缓存: 代理进程与执行代理的登记, 存于基础库("bca"), 经持久化服务存取.
 */
public class LocalDeployContainer {
	static final String DB = "bca";

	private final PersistClientApi api;
	/** key: agentProcess */
	private final Map<String, WfAgentProcessReg> agentProcesses = new LinkedHashMap<String, WfAgentProcessReg>();
	/** key: agentId */
	private final Map<String, WfAgentReg> agents = new LinkedHashMap<String, WfAgentReg>();
	/**
	 * Set only after a successful read, so a failed load is retried on the next call.
	 */
	private boolean processesLoaded, agentsLoaded;

	public LocalDeployContainer(PersistClientApi api) {
		this.api = api;
	}

	/** 全部代理进程; reload 或未装入时从基础库读 */
	public synchronized Map<String, WfAgentProcessReg> getAgentProcesses(boolean reload, StringBuffer errInfo) {
		if (reload || !processesLoaded) {
			List<WfAgentProcessReg> l = query("from WfAgentProcessReg t order by t.agentProcess", errInfo);
			// A null list means the query failed: the old map contents stay and errInfo already
			// holds the reason.
			if (l != null) {
				agentProcesses.clear();
				for (WfAgentProcessReg p : l)
					agentProcesses.put(p.getAgentProcess(), p);
				processesLoaded = true;
			}
		}
		return agentProcesses;
	}

	/** 全部执行代理; reload 或未装入时从基础库读 */
	public synchronized Map<String, WfAgentReg> getAgents(boolean reload, StringBuffer errInfo) {
		if (reload || !agentsLoaded) {
			List<WfAgentReg> l = query("from WfAgentReg t order by t.agentId", errInfo);
			if (l != null) {
				agents.clear();
				for (WfAgentReg a : l)
					agents.put(a.getAgentId(), a);
				agentsLoaded = true;
			}
		}
		return agents;
	}

	/**
	 * Error text from a failed load is dropped here; an unloaded map just yields null.
	 */
	public WfAgentProcessReg getAgentProcess(String agentProcess) {
		return getAgentProcesses(false, new StringBuffer()).get(agentProcess);
	}

	public WfAgentReg getAgent(String agentId) {
		return getAgents(false, new StringBuffer()).get(agentId);
	}

	/** 保存/更新/删除一个执行代理, 成功后更新缓存 */
	public Ret updateAgent(PoUpdateAction action, WfAgentReg agent) {
		Ret ret = new Ret();
		int h = api.getHandle(DB, ret);
		if (!ret.isRetSuccess())
			return ret;
		try {
			api.updatePo(h, action, agent, ret);
		} finally {
			// A separate Ret stops a failure while freeing the handle from overwriting the result
			// of updatePo.
			api.freeHandle(h, new Ret());
		}
		if (ret.isRetSuccess()) {
			synchronized (this) {
				if (action == PoUpdateAction.Delete)
					agents.remove(agent.getAgentId());
				else
					agents.put(agent.getAgentId(), agent);
			}
		}
		return ret;
	}

	/**
	 * Returns null on a handle failure or a query failure, after appending the service message to
	 * errInfo.
	 */
	private <T> List<T> query(String hql, StringBuffer errInfo) {
		Ret ret = new Ret();
		int h = api.getHandle(DB, ret);
		if (!ret.isRetSuccess()) {
			errInfo.append(ret.getInfoString());
			return null;
		}
		try {
			List<T> l = api.hqlQuery(h, hql, ret);
			if (!ret.isRetSuccess()) {
				errInfo.append(ret.getInfoString());
				return null;
			}
			return l;
		} finally {
			api.freeHandle(h, new Ret());
		}
	}
}
