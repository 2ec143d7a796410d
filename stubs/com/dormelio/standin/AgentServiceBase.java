// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.pif.I_RuntimeExecuter;
import com.dormelio.pub.util.ThreadBean;

import java.io.File;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryMXBean;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 代理进程(元数据、数据代理、定时、工具、微信)共用的管理接口 I_WfRemote: 内存与线程信息, 运行属性, 临时类的编译执行.
 */
public abstract class AgentServiceBase implements I_WfRemote {

	protected final StandInServer server;
	/** 进程名, 如 meta, dagent */
	protected final String processName;

	protected AgentServiceBase(StandInServer server, String processName) {
		this.server = server;
		this.processName = processName;
	}

	/** 本服务的工作目录: data/&lt;进程名&gt; */
	protected File workDir() {
		File d = new File(server.getDataDir(), processName);
		d.mkdirs();
		return d;
	}

	public void heartBeat() {
	}

	public SRDU getMemoryInfo() {
		Runtime rt = Runtime.getRuntime();
		return SRDU.success(new long[] { rt.maxMemory(), rt.totalMemory(), rt.freeMemory() });
	}

	public SRDU getThreadInfo() {
		return SRDU.success(new int[] { Thread.activeCount(), 0 });
	}

	public SRDU getThreadDescBeans() {
		Map<Thread, StackTraceElement[]> m = Thread.getAllStackTraces();
		ThreadBean[] bb = new ThreadBean[m.size()];
		int i = 0;
		for (Map.Entry<Thread, StackTraceElement[]> e : m.entrySet())
			bb[i++] = new ThreadBean(e.getKey(), e.getValue());
		return SRDU.success(bb);
	}

	public Ret runtimeGC() {
		long before = Runtime.getRuntime().freeMemory();
		System.gc();
		return Ret.getSuccessRet("GC完成, 空闲内存 %d -> %d", before, Runtime.getRuntime().freeMemory());
	}

	public Ret getMXBeanInfo() {
		MemoryMXBean mem = ManagementFactory.getMemoryMXBean();
		ThreadMXBean th = ManagementFactory.getThreadMXBean();
		RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
		return Ret.getSuccessRet("%s %s\nheap: %s\nnon-heap: %s\nthreads: %d (peak %d)\nuptime: %d ms", rt.getVmName(),
				rt.getVmVersion(), mem.getHeapMemoryUsage(), mem.getNonHeapMemoryUsage(), th.getThreadCount(),
				th.getPeakThreadCount(), rt.getUptime());
	}

	public Ret getProcessKeyDesc() {
		return Ret.getSuccessRet("%s(本地替身), 数据目录 %s", processName, server.getDataDir().getAbsolutePath());
	}

	public Ret reloadConfig() {
		return Ret.getSuccessRet("%s: 没有需要重读的配置", processName);
	}

	/** 控制台命令: help, props, gc, mem */
	public SRDU runCommand(String[] argv) {
		String cmd = argv == null || argv.length == 0 ? "help" : argv[0];
		if ("props".equals(cmd))
			return SRDU.success(server.getRuntimeProps().toString());
		if ("gc".equals(cmd))
			return SRDU.success(runtimeGC().getInfoString());
		if ("mem".equals(cmd)) {
			long[] m = (long[]) getMemoryInfo().getRetObject();
			return SRDU.success(String.format("max=%d total=%d free=%d", m[0], m[1], m[2]));
		}
		if ("help".equals(cmd))
			return SRDU.success("help | props | gc | mem");
		return SRDU.failure("未知命令<%s>, 可用: help | props | gc | mem", cmd);
	}

	public SRDU makeAndExecTempJava(String src, String pkg, String className) {
		StringBuffer err = new StringBuffer();
		File out = new File(workDir(), "temp");
		Class<?> c = JavaCompileUnit.compileAndLoad(pkg, className, src, out, err);
		if (c == null)
			return SRDU.failure("编译<%s.%s>失败:\n%s", pkg, className, err);
		try {
			Object o = c.getDeclaredConstructor().newInstance();
			if (!(o instanceof I_RuntimeExecuter))
				return SRDU.failure("<%s>没有实现 I_RuntimeExecuter", c.getName());
			return SRDU.success(((I_RuntimeExecuter) o).exec());
		} catch (Throwable ex) {
			return SRDU.failure("执行<%s>失败: %s", c.getName(), ex);
		}
	}

	public SRDU getRuntimeProperties() {
		return SRDU.success(new LinkedHashMap<String, Object>(server.getRuntimeProps()));
	}

	public Ret setRuntimeProp(String key, Object val, boolean persist) {
		server.getRuntimeProps().put(key, val);
		return Ret.getSuccessRet("%s=%s", key, val);
	}

	public SRDU reloadTemplates() {
		return SRDU.success("模板库由基础服务提供, 本进程不缓存模板");
	}

	public SRDU shutdownApp() {
		server.stopLater();
		return SRDU.success("stand-in 即将停止");
	}

	/** 参数中的 SRDU 失败结果 */
	protected static SRDU failure(String what, Throwable ex) {
		SRDU r = SRDU.failure("%s: %s", what, ex.toString());
		r.setThrowable(ex);
		return r;
	}
}
