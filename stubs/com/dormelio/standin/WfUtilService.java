// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.api.remote.I_WfUtilRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.rbeans.RemoteClassInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 工具代理(BcaUtil): 在本机执行命令(工作目录为启动目录, wsimport 由类路径上的 jaxws-tools 执行),
 * 描述 ./flowclasses/ws/classes 下生成的 WebService 桩类.
 */
public class WfUtilService extends StandInRemote implements I_WfUtilRemote {

	public static final String WS_CLASSES = "flowclasses/ws/classes";
	public static final String DEFAULT_STUB_PKG = "com.dormelio.runtime.ws.stub";
	private static final long TIMEOUT_SECONDS = 300;

	public WfUtilService(StandInServer server) {
		super(server);
	}

	private static File startDir() {
		return new File(System.getProperty("user.dir"));
	}

	public SRDU runShellCommand(String cmd) {
		if (cmd == null || cmd.trim().length() == 0)
			return SRDU.failure("命令为空");
		List<String> argv;
		String[] words = cmd.trim().split("\\s+");
		if (words[0].equals("wsimport")) {
			// JDK 11 起不再带 wsimport: 用类路径上的 jaxws-tools 另起一个 JVM
			argv = new ArrayList<String>(Arrays.asList(
					new File(System.getProperty("java.home"), "bin/java").getAbsolutePath(), "-cp",
					System.getProperty("java.class.path"), "com.sun.tools.ws.WsImport"));
			for (int i = 1; i < words.length; i++) {
				argv.add(words[i]);
				if ((words[i].equals("-d") || words[i].equals("-s")) && i + 1 < words.length)
					new File(startDir(), words[i + 1]).mkdirs();
			}
		} else if (System.getProperty("os.name").toLowerCase().startsWith("windows")) {
			argv = Arrays.asList("cmd", "/c", cmd);
		} else {
			argv = Arrays.asList("/bin/sh", "-c", cmd);
		}
		try {
			Process p = new ProcessBuilder(argv).directory(startDir()).redirectErrorStream(true).start();
			p.getOutputStream().close();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = p.getInputStream()) {
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;)
					out.write(b, 0, n);
			}
			if (!p.waitFor(TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
				p.destroyForcibly();
				return SRDU.failure("命令超时(%d秒): %s", TIMEOUT_SECONDS, cmd);
			}
			String text = new String(out.toByteArray(), Charset.defaultCharset());
			if (p.exitValue() != 0) {
				SRDU r = SRDU.failure("命令退出码 %d:\n%s", p.exitValue(), text);
				r.setRetObject(text);
				return r;
			}
			return SRDU.success(text);
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "runShellCommand(" + cmd + ")", ex.toString());
		}
	}

	public SRDU getWscStub_defaultPkg() {
		return SRDU.success(DEFAULT_STUB_PKG);
	}

	/** 从 ./flowclasses/ws/classes 装入类(每次新的装载器, 以便看到新生成的桩) */
	public SRDU getRemoteClassInfo(String className) {
		File dir = new File(startDir(), WS_CLASSES);
		try (URLClassLoader cl = new URLClassLoader(new URL[] { dir.toURI().toURL() }, getClass().getClassLoader())) {
			return SRDU.success(new RemoteClassInfo(Class.forName(className, false, cl)));
		} catch (ClassNotFoundException ex) {
			return SRDU.failure("类<%s>不存在(类目录 %s)", className, dir.getAbsolutePath());
		} catch (Throwable ex) {
			return SRDU.failure("装入类<%s>失败: %s", className, ex);
		}
	}
}
