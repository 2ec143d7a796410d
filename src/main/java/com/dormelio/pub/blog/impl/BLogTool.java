/*
 * Per-API helper for the business-log data source. getInstance keeps one tool per persistence API.
 * queryInstanceLog caches instance records by id. getLogParserReg loads every parser registration
 * on first use. Both go through query, which takes a handle on the data source, runs HQL and
 * always frees the handle. clear drops both caches. The two name methods translate stored state
 * names and period codes into display text through BLogConst.
 */
package com.dormelio.pub.blog.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Hibernate;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.blog.po.WflogInstance;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeBindO;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.blog.po.WflogParserReg;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 业务日志工具: 日志库(bcalog)中实例与解析器登记的缓存查询, 状态与周期代码的显示名.
 */
public class BLogTool {

	static final Log log = LogFactory.getLog();
	public static final String DATA_SOURCE = "bcalog";
	/**
	 * getEmbededPoClasses hands out copies, so callers cannot change this shared array.
	 */
	private static final String[] embededPoClasses = { WflogInstance.class.getName(), WflogNodeTrail.class.getName(),
			WflogNodeBindI.class.getName(), WflogNodeBindO.class.getName(), WflogParserReg.class.getName(),
			WfLogNodePrepare.class.getName() };
	/**
	 * Keyed by the API object's equals and hashCode. Nothing in this class removes entries, so a
	 * tool lives as long as its API key stays in the map.
	 */
	private static final Map<PersistClientApi, BLogTool> tools = new HashMap<PersistClientApi, BLogTool>();

	private final PersistClientApi api;
	/**
	 * Holds only instances that were found. A missing id is queried again on every call.
	 */
	private final Map<Integer, WflogInstance> instances = new HashMap<Integer, WflogInstance>();
	/**
	 * null means not loaded yet. clear sets it back to null to force a reload.
	 */
	private Map<Integer, WflogParserReg> parsers;

	private BLogTool(PersistClientApi api) {
		this.api = api;
	}

	/** 每个持久化接口一个; 接口为null时返回null, 原因写入errInfo(可为null) */
	public static synchronized BLogTool getInstance(PersistClientApi api, StringBuffer errInfo) {
		// A null API yields null and adds a note to errInfo when one is given. A non-null API
		// yields the same tool on every call.
		if (api == null) {
			if (errInfo != null)
				errInfo.append("持久化接口未就绪。\n");
			return null;
		}
		BLogTool t = tools.get(api);
		if (t == null)
			tools.put(api, t = new BLogTool(api));
		return t;
	}

	/** 日志库用到的PO类名 */
	public String[] getEmbededPoClasses() {
		// Returns a copy, so changes by the caller do not affect later calls.
		return embededPoClasses.clone();
	}

	/** 实例日志(缓存); 不存在返回null */
	public synchronized WflogInstance queryInstanceLog(int instanceId) {
		WflogInstance inst = instances.get(instanceId);
		if (inst == null) {
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.INTEGER, instanceId);
			// The id is passed as a positional parameter, not joined into the HQL. If several rows
			// match, the first returned is cached.
			List<WflogInstance> l = query(String.format("from %s t where t.instanceId=?", WflogInstance.class.getName()), p);
			if (l != null && !l.isEmpty())
				instances.put(instanceId, inst = l.get(0));
		}
		return inst;
	}

	/** 日志解析器登记(首次调用时全部装入); 不存在返回null */
	public synchronized WflogParserReg getLogParserReg(int parserId) {
		// A failed query returns null without setting parsers, so the next call tries again. An
		// empty result builds an empty map, and later calls then return null without querying.
		if (parsers == null) {
			List<WflogParserReg> l = query(String.format("from %s t order by t.parserId", WflogParserReg.class.getName()),
					new HqlParameters());
			if (l == null)
				return null;
			parsers = new HashMap<Integer, WflogParserReg>();
			// Rows are ordered by parserId. A repeated id is overwritten by the later row.
			for (WflogParserReg r : l)
				parsers.put(r.getParserId(), r);
		}
		return parsers.get(parserId);
	}

	/** 执行状态名(BLogConst.ExecState的名称)的显示文字; 未知状态原样返回 */
	public String getExecStateName(String state) {
		// Matches constant names case-sensitively. For example, "Finished" gives "完成", "finished"
		// is returned unchanged, and null gives "".
		for (BLogConst.ExecState s : BLogConst.ExecState.values())
			if (s.name().equals(state))
				return s.getText();
		return state == null ? "" : state;
	}

	/** 周期代码的显示文字; 未知代码原样返回 */
	public String getPeriodName(String periodCode) {
		// For example, "D" gives "每天". An unknown code is returned as is, and null gives "".
		for (BLogConst.Period p : BLogConst.Period.values())
			if (p.getCode().equals(periodCode))
				return p.getText();
		return periodCode == null ? "" : periodCode;
	}

	/** 清空缓存 */
	public synchronized void clear() {
		// Clears both caches, so the next queries read the database again.
		instances.clear();
		parsers = null;
	}

	/**
	 * The handle is freed in finally, so it is released on success, failure or exception. The free
	 * uses a separate Ret so it cannot overwrite the query's result. A handle of 0 or below counts
	 * as failure and returns null without querying. The result list is cast to T without a check.
	 */
	private <T> List<T> query(String hql, HqlParameters p) {
		Ret ret = new Ret();
		int handle = api.getHandle(DATA_SOURCE, ret);
		if (handle <= 0) {
			log.error("getHandle <%s> failure: %s", DATA_SOURCE, ret.getInfoString());
			return null;
		}
		try {
			List<T> l = api.hqlQuery(handle, hql, p, ret);
			if (!ret.isRetSuccess()) {
				log.error("hqlQuery <%s> failure: %s", hql, ret.getInfoString());
				return null;
			}
			return l;
		} finally {
			api.freeHandle(handle, new Ret());
		}
	}
}
