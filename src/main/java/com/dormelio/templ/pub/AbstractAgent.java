/*
 * Base class for agent processes that run without a window. sinit connects to the base server.
 * mainLoop repeatedly calls mainLoopProc with a pause between calls, and shutdown runs the
 * subclass cleanup and then ends the loop.
 */
package com.dormelio.templ.pub;

import com.dormelio.api.local.BweClientApi;

import javax.swing.JFrame;

/**
 * 代理进程基类(无主窗口). 子类给出名称、RMI 名、主循环与关闭前处理.
 */
public abstract class AbstractAgent extends AbstractApp {

	/**
	 * Volatile so that shutdown called on another thread is seen by the loop.
	 */
	private volatile boolean running;

	protected AbstractAgent() {
		super();
	}

	/** 重新装入配置; 不支持时返回 false. */
	public abstract boolean reloadConfig();

	/** 关闭前的清理 */
	protected abstract void prepareShutdown();

	/** 主循环中的一次处理 */
	protected abstract void mainLoopProc();

	/** 本进程发布远程对象时使用的 RMI 名 */
	public abstract String getRmiName();

	/** 本代理自带的 PO 类 */
	protected abstract String[] getEmbededPoClasses();

	public JFrame getMainFrame() {
		return null;
	}

	public boolean isGuiEnabled() {
		return false;
	}

	/** 初始化: 连接基础服务器并建立本地资源容器. */
	protected boolean sinit() {
		getLog().info("%s init.", getAppName());
		return checkWfBaseConnection(false);
	}

	/** 连接引擎; 成功时返回客户端, 否则 null. */
	public BweClientApi checkBweClientReady() {
		return connectBweClient();
	}

	/** 运行主循环, 直到 shutdown. */
	public void mainLoop(long intervalMillis) {
		running = true;
		while (running) {
			mainLoopProc();
			try {
				Thread.sleep(intervalMillis);
			} catch (InterruptedException ex) {
				// An interrupt during the pause ends the loop, but without calling
				// prepareShutdown.
				break;
			}
		}
	}

	public void shutdown() {
		prepareShutdown();
		// The flag is cleared after cleanup, and the loop only checks it after its current call
		// and pause finish.
		running = false;
	}
}
