// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.api.local.ClientApiConfig;
import com.dormelio.pub.WfProcessBean;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * 本地服务器替身: 在 127.0.0.1 上建立 RMI 注册表, 发布各服务(按类名反射装入存在的服务类),
 * 库为 data/ 下的嵌入式 H2 文件库. 新建库时执行初始数据类.
 * <p>
 * 命令行: 读启动目录下 config/bca-client.properties(与 Studio 同一个文件), 按其中各服务的端口与名称发布,
 * 一直运行到进程结束或收到 shutdownApp. 测试内用 {@link #start(int, File)} / {@link #stop()}.
 */
public class StandInServer {

	public static final String LOOPBACK = "127.0.0.1";

	/** 服务名(ClientApiConfig) -> 服务类(本包) */
	static final String[][] SERVICES = { { ClientApiConfig.Base, "BaseService" },
			{ ClientApiConfig.Persist, "PersistService" }, { ClientApiConfig.Bwe, "BweService" },
			{ ClientApiConfig.Meta, "MetaService" }, { ClientApiConfig.DAgent, "DAgentService" },
			{ ClientApiConfig.Timer, "TimerService" }, { ClientApiConfig.WfUtil, "WfUtilService" },
			{ ClientApiConfig.Weixin, "WeixinService" } };

	/** 初始数据类(本包), 新建库时按顺序执行一次 */
	static final String[] SEEDS = { "SeedBase", "SeedMeta", "SeedTemplates" };

	/** 库名 */
	public static final String STORE_BASE = "bca", STORE_LOG = "bcalog";

	private final File dataDir;
	private final int fixedPort;
	private final Map<String, StandInStore> stores = new LinkedHashMap<String, StandInStore>();
	private final Map<Integer, Registry> registries = new LinkedHashMap<Integer, Registry>();
	private final Map<String, Object> services = new LinkedHashMap<String, Object>();
	private final Map<Integer, WfProcessBean> processes = new LinkedHashMap<Integer, WfProcessBean>();
	private final List<Object[]> bindings = new ArrayList<Object[]>();
	private final Map<String, Object> runtimeProps = new LinkedHashMap<String, Object>();
	private final CountDownLatch stopped = new CountDownLatch(1);
	private volatile boolean running;

	private StandInServer(int fixedPort, File dataDir) {
		this.fixedPort = fixedPort;
		this.dataDir = dataDir;
	}

	public static void main(String[] args) throws Exception {
		File dir = new File(args.length > 0 ? args[0] : "data");
		final StandInServer s = new StandInServer(-1, dir);
		s.startAll();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				s.stop();
			}
		});
		System.out.println("stand-in server ready, data in " + dir.getAbsolutePath());
		for (WfProcessBean p : s.processes.values())
			System.out.println("  " + p.getProcessName() + ": " + p.getUrl());
		s.stopped.await();
	}

	/** 在 port 上发布全部服务(缺省名称), 数据放在 dataDir 下 */
	public static StandInServer start(int port, File dataDir) throws Exception {
		StandInServer s = new StandInServer(port, dataDir);
		try {
			s.startAll();
		} catch (Exception ex) {
			s.stop();
			throw ex;
		}
		return s;
	}

	private void startAll() throws Exception {
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", LOOPBACK);
		running = true;
		StandInStore base = getStore(STORE_BASE);
		getStore(STORE_LOG);
		if (base.isCreated())
			runSeeds();
		int pid = 1;
		for (String[] sv : SERVICES) {
			Class<?> c;
			try {
				c = Class.forName(StandInServer.class.getPackage().getName() + "." + sv[1]);
			} catch (ClassNotFoundException ex) {
				continue;
			}
			Object o = c.getConstructor(StandInServer.class).newInstance(this);
			services.put(sv[0], o);
			if (!(o instanceof Remote))
				continue;
			int port = fixedPort > 0 ? fixedPort : ClientApiConfig.getPort(sv[0]);
			String name = ClientApiConfig.getRmiName(sv[0]);
			Remote stub = UnicastRemoteObject.exportObject((Remote) o, 0, null, LoopbackFactory.INSTANCE);
			registry(port).rebind(name, stub);
			bindings.add(new Object[] { o, port, name });
			processes.put(pid, new WfProcessBean(pid, sv[0], LOOPBACK, port, name, c.getName()));
			pid++;
		}
	}

	private void runSeeds() throws Exception {
		for (String n : SEEDS) {
			Class<?> c;
			try {
				c = Class.forName(StandInServer.class.getPackage().getName() + "." + n);
			} catch (ClassNotFoundException ex) {
				continue;
			}
			Method m = null;
			try {
				m = c.getMethod("seed", StandInServer.class);
			} catch (NoSuchMethodException ex) {
			}
			if (m != null)
				m.invoke(null, this);
			else
				((Runnable) c.getConstructor(StandInServer.class).newInstance(this)).run();
		}
	}

	private Registry registry(int port) throws Exception {
		Registry r = registries.get(port);
		if (r == null) {
			r = LocateRegistry.createRegistry(port, null, LoopbackFactory.INSTANCE);
			registries.put(port, r);
		}
		return r;
	}

	/** 库(按名称打开一次); 类路径上没有该库的映射时 null */
	public synchronized StandInStore getStore(String name) {
		StandInStore st = stores.get(name);
		if (st == null && running) {
			if (!STORE_BASE.equals(name) && !STORE_LOG.equals(name) && StandInStore.listMappings(name).isEmpty())
				return null;
			st = new StandInStore(name, dataDir);
			stores.put(name, st);
		}
		return st;
	}

	public File getDataDir() {
		return dataDir;
	}

	/** 已发布的服务对象, key 为 ClientApiConfig 的服务名 */
	public Object getService(String service) {
		return services.get(service);
	}

	/** 登记的进程(每个发布的服务一个) */
	public synchronized Map<Integer, WfProcessBean> getProcesses() {
		return new LinkedHashMap<Integer, WfProcessBean>(processes);
	}

	/** 登记一个外部进程(如别的机器上的进程), 返回其进程 id */
	public synchronized int registerProcess(String name, String ip, int port, String rmiName, String mainClass) {
		int pid = processes.isEmpty() ? 1 : java.util.Collections.max(processes.keySet()) + 1;
		processes.put(pid, new WfProcessBean(pid, name, ip, port, rmiName, mainClass));
		return pid;
	}

	/** 注销一个登记的进程 */
	public synchronized void unregisterProcess(int pid) {
		processes.remove(pid);
	}

	/** 进程运行属性(所有服务共用) */
	public Map<String, Object> getRuntimeProps() {
		return runtimeProps;
	}

	public boolean isRunning() {
		return running;
	}

	/** 取消发布并解除绑定, 关闭各库 */
	public synchronized void stop() {
		if (!running && stores.isEmpty())
			return;
		running = false;
		for (Object[] b : bindings) {
			try {
				registries.get(b[1]).unbind((String) b[2]);
			} catch (Exception ex) {
			}
			try {
				UnicastRemoteObject.unexportObject((Remote) b[0], true);
			} catch (NoSuchObjectException ex) {
			}
		}
		bindings.clear();
		for (Registry r : registries.values()) {
			try {
				UnicastRemoteObject.unexportObject(r, true);
			} catch (NoSuchObjectException ex) {
			}
		}
		registries.clear();
		for (Object o : services.values()) {
			if (o instanceof AutoCloseable) {
				try {
					((AutoCloseable) o).close();
				} catch (Exception ex) {
				}
			}
		}
		services.clear();
		for (StandInStore st : stores.values()) {
			try {
				st.close();
			} catch (Exception ex) {
			}
		}
		stores.clear();
		stopped.countDown();
	}

	/** 稍后停止(供远程 shutdownApp 调用, 让本次调用先返回) */
	public void stopLater() {
		new Thread("stand-in stop") {
			public void run() {
				try {
					Thread.sleep(300);
				} catch (InterruptedException ex) {
				}
				StandInServer.this.stop();
			}
		}.start();
	}

	/** 只在 127.0.0.1 上监听 */
	static final class LoopbackFactory implements RMIServerSocketFactory, Serializable {
		private static final long serialVersionUID = 1L;
		static final LoopbackFactory INSTANCE = new LoopbackFactory();

		public ServerSocket createServerSocket(int port) throws IOException {
			return new ServerSocket(port, 50, InetAddress.getByName(LOOPBACK));
		}

		public boolean equals(Object o) {
			return o instanceof LoopbackFactory;
		}

		public int hashCode() {
			return LoopbackFactory.class.hashCode();
		}
	}
}
