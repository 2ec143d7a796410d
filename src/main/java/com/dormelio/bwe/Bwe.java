package com.dormelio.bwe;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 流程引擎进程的应用对象(每进程一个, 首次使用时创建); 进程内执行的代码(如临时Java)
 * 经 getApp() 取得它.
 */
public class Bwe {

	private static Bwe app;
	/** 实例管理: 在线实例, 按实例号 */
	private final Map<Integer, WfInstance> em = new ConcurrentHashMap<Integer, WfInstance>();

	public static synchronized Bwe getApp() {
		if (app == null)
			app = new Bwe();
		return app;
	}

	public Map<Integer, WfInstance> getEm() {
		return em;
	}
}
