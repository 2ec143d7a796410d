// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.pif.I_RuntimeExecuter;
import com.dormelio.pub.util.ThreadBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryUsage;
import java.lang.management.RuntimeMXBean;
import java.lang.management.ThreadMXBean;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * 各服务共有的进程管理接口(I_WfRemote): 心跳、内存与线程、运行属性、控制台命令(本机执行)、
 * 临时类的编译与执行.
 */
public abstract class StandInRemote implements I_WfRemote {

	protected final StandInServer server;

	protected StandInRemote(StandInServer server) {
		this.server = server;
	}

	public void heartBeat() {
	}

	public SRDU getMemoryInfo() {
		Runtime rt = Runtime.getRuntime();
		return SRDU.success(new long[] { rt.maxMemory(), rt.totalMemory(), rt.freeMemory() });
	}

	public SRDU getThreadInfo() {
		return SRDU.success(new int[] { Thread.activeCount(), Thread.getAllStackTraces().size() });
	}

	public SRDU getThreadDescBeans() {
		List<ThreadBean> l = new ArrayList<ThreadBean>();
		for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			l.add(new ThreadBean(e.getKey(), e.getValue()));
		return SRDU.success(l.toArray(new ThreadBean[l.size()]));
	}

	public Ret runtimeGC() {
		System.gc();
		return Ret.getSuccessRet("gc done, free %d bytes", Runtime.getRuntime().freeMemory());
	}

	public Ret getMXBeanInfo() {
		RuntimeMXBean rt = ManagementFactory.getRuntimeMXBean();
		ThreadMXBean th = ManagementFactory.getThreadMXBean();
		MemoryUsage heap = ManagementFactory.getMemoryMXBean().getHeapMemoryUsage();
		StringBuilder sb = new StringBuilder();
		sb.append("vm: ").append(rt.getVmName()).append(' ').append(rt.getVmVersion()).append('\n');
		sb.append("uptime(ms): ").append(rt.getUptime()).append('\n');
		sb.append("heap: ").append(heap).append('\n');
		sb.append("threads: ").append(th.getThreadCount()).append(", peak ").append(th.getPeakThreadCount()).append('\n');
		sb.append("os: ").append(ManagementFactory.getOperatingSystemMXBean().getName()).append(", load ")
				.append(ManagementFactory.getOperatingSystemMXBean().getSystemLoadAverage());
		return Ret.getSuccessRet(sb.toString());
	}

	public Ret getProcessKeyDesc() {
		StringBuilder sb = new StringBuilder();
		sb.append("service: ").append(getClass().getSimpleName()).append('\n');
		sb.append("data: ").append(server.getDataDir().getAbsolutePath()).append('\n');
		for (Map.Entry<String, Object> e : server.getRuntimeProps().entrySet())
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		return Ret.getSuccessRet(sb.toString());
	}

	public Ret reloadConfig() {
		Properties p = loadPersistedProps();
		for (String k : p.stringPropertyNames())
			server.getRuntimeProps().put(k, p.getProperty(k));
		return Ret.getSuccessRet();
	}

	/** 在本机执行命令, 返回标准输出与错误输出 */
	public SRDU runCommand(String[] argv) {
		List<String> cmd = new ArrayList<String>();
		for (String a : argv) {
			if (a != null && a.length() > 0)
				cmd.add(a);
		}
		if (cmd.isEmpty())
			return SRDU.failure("空命令");
		try {
			ProcessBuilder pb = new ProcessBuilder(cmd);
			pb.redirectErrorStream(true);
			pb.directory(server.getDataDir().getAbsoluteFile().getParentFile());
			Process p = pb.start();
			p.getOutputStream().close();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			InputStream in = p.getInputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;)
				bos.write(buf, 0, n);
			int rc = p.waitFor();
			SRDU r = SRDU.success(new String(bos.toByteArray(), Charset.defaultCharset()));
			r.setInfo("exit " + rc);
			return r;
		} catch (Exception ex) {
			return SRDU.failure("执行<%s>失败: %s", Arrays.toString(argv), ex.toString());
		}
	}

	/** 编译临时类, 作为 I_RuntimeExecuter 执行, 返回 exec() 的结果 */
	public SRDU makeAndExecTempJava(String src, String pkg, String className) {
		try {
			File dir = Files.createTempDirectory("standin-exec").toFile();
			String fqn = pkg == null || pkg.length() == 0 ? className : pkg + "." + className;
			StringBuilder out = new StringBuilder();
			if (!compile(src, fqn, dir, out))
				return SRDU.failure("编译失败:\n%s", out);
			URLClassLoader cl = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader());
			try {
				Object o = cl.loadClass(fqn).getDeclaredConstructor().newInstance();
				if (!(o instanceof I_RuntimeExecuter))
					return SRDU.failure("<%s>不是 I_RuntimeExecuter", fqn);
				Object r = ((I_RuntimeExecuter) o).exec();
				return SRDU.success(r instanceof java.io.Serializable || r == null ? r : String.valueOf(r));
			} finally {
				cl.close();
			}
		} catch (Throwable ex) {
			return SRDU.failure("执行<%s>失败: %s", className, ex.toString());
		}
	}

	/**
	 * 用 javax.tools 编译一个类的源码到 outDir(类路径为本进程的类路径); 编译器输出写入 out.
	 */
	public static boolean compile(String src, String fqn, File outDir, StringBuilder out) throws Exception {
		JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
		if (jc == null) {
			out.append("no system java compiler (JDK required)");
			return false;
		}
		File srcDir = Files.createTempDirectory("standin-src").toFile();
		File f = new File(srcDir, fqn.replace('.', File.separatorChar) + ".java");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), src.getBytes("UTF-8"));
		outDir.mkdirs();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		int rc = jc.run(null, err, err, "-nowarn", "-encoding", "UTF-8", "-proc:none", "-cp",
				System.getProperty("java.class.path"), "-d", outDir.getAbsolutePath(), f.getAbsolutePath());
		out.append(new String(err.toByteArray(), Charset.defaultCharset()));
		deleteTree(srcDir);
		return rc == 0;
	}

	static void deleteTree(File f) {
		File[] fs = f.listFiles();
		if (fs != null) {
			for (File c : fs)
				deleteTree(c);
		}
		f.delete();
	}

	public SRDU getRuntimeProperties() {
		return SRDU.success(new LinkedHashMap<String, Object>(server.getRuntimeProps()));
	}

	public Ret setRuntimeProp(String key, Object val, boolean persist) {
		server.getRuntimeProps().put(key, val);
		if (persist) {
			Properties p = loadPersistedProps();
			p.setProperty(key, String.valueOf(val));
			try (java.io.OutputStream os = new java.io.FileOutputStream(propsFile())) {
				p.store(os, "stand-in runtime properties");
			} catch (Exception ex) {
				return Ret.getFailureRet("保存运行属性失败: %s", ex.toString());
			}
		}
		return Ret.getSuccessRet();
	}

	private File propsFile() {
		return new File(server.getDataDir(), "runtime.properties");
	}

	private Properties loadPersistedProps() {
		Properties p = new Properties();
		File f = propsFile();
		if (f.isFile()) {
			try (InputStream in = new java.io.FileInputStream(f)) {
				p.load(in);
			} catch (Exception ex) {
			}
		}
		return p;
	}

	/** 替身不缓存模板, 没有要重新装入的 */
	public SRDU reloadTemplates() {
		return SRDU.success(Boolean.TRUE);
	}

	public SRDU shutdownApp() {
		server.stopLater();
		return SRDU.success(Boolean.TRUE);
	}
}
