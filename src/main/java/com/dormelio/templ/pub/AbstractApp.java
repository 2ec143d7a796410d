/*
 * Base for every application object in the process. The constructor registers the new instance as
 * the single process-wide app. The class lazily creates the clients for the base server, the
 * persistence store and the engine, plus the local resource container built on the base client.
 * CodeTemplatePool reaches the store through getApp().getPersistClientApi().
 */
package com.dormelio.templ.pub;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.tools.log.Log;

import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import javax.swing.JFrame;

/**
 * 应用基类: 进程内唯一登记的应用对象, 持有到基础服务器与引擎的客户端接口及本地资源容器.
 * Studio(AbstractStudioApp) 与代理进程(AbstractAgent) 都由它派生.
 */
public abstract class AbstractApp {

	private static AbstractApp app;

	/** 基础(流程库)服务器客户端 */
	protected WfBaseClientApi wfBaseClientApi;
	/** 流程引擎客户端, 按需连接 */
	public BweClientApi bweClientApi;
	/** 持久化(PO)客户端, 按需连接 */
	protected PersistClientApi persistClientApi;
	/** 流程与模板的本地缓存 */
	public LocalResContainer localResContainer;

	protected AbstractApp() {
		// Registration happens in the base constructor, before subclass fields are set; each new
		// instance replaces the one registered before it.
		registerApp(this);
	}

	/** 登记进程内唯一的应用对象. */
	protected static synchronized void registerApp(AbstractApp a) {
		app = a;
	}

	public static AbstractApp getApp() {
		return app;
	}

	/** 主窗口已建立时返回之, 否则 null(作对话框的 owner). */
	public static JFrame getMainFrameOnPossible() {
		AbstractApp a = app;
		return a == null ? null : a.getMainFrame();
	}

	public abstract String getAppName();

	public abstract JFrame getMainFrame();

	public abstract Log getLog();

	/** 有无图形界面 */
	public boolean isGuiEnabled() {
		return !GraphicsEnvironment.isHeadless();
	}

	/** 居中于屏幕的矩形, 超出屏幕时缩到屏幕大小. */
	public Rectangle getCenterBounds(int w, int h) {
		Dimension scr;
		try {
			// Toolkit calls can throw in a headless environment, so any failure falls back to a
			// 1024x768 screen.
			scr = Toolkit.getDefaultToolkit().getScreenSize();
		} catch (Throwable ex) {
			scr = new Dimension(1024, 768);
		}
		// Example: an 800x600 request on a 1920x1080 screen gives x=560, y=240; a 2000-wide
		// request is cut to 1920 and gets x=0.
		w = Math.min(w, scr.width);
		h = Math.min(h, scr.height);
		return new Rectangle((scr.width - w) / 2, (scr.height - h) / 2, w, h);
	}

	public Rectangle getCenterBounds(Dimension d) {
		return getCenterBounds(d.width, d.height);
	}

	/** 基础服务器客户端(首次调用远程方法时连接) */
	public synchronized WfBaseClientApi getWfBaseClientApi() {
		if (wfBaseClientApi == null)
			wfBaseClientApi = new WfBaseClientApi();
		return wfBaseClientApi;
	}

	/** 引擎客户端; 未连接过时为 null(见 checkBweClientReady) */
	public BweClientApi getBweClientApi() {
		return bweClientApi;
	}

	/** 持久化客户端, 未建立时建立并连接 */
	public PersistClientApi getPersistClientApi() {
		// Not synchronized itself, but creation runs through the synchronized
		// checkPersistClientReady; the client is returned even if its connection failed.
		if (persistClientApi == null)
			checkPersistClientReady();
		return persistClientApi;
	}

	public synchronized LocalResContainer getLocalResContainer() {
		if (localResContainer == null)
			localResContainer = new LocalResContainer(getWfBaseClientApi());
		return localResContainer;
	}

	/**
	 * 检查到基础服务器的连接, 未连接时连接之; 连接好后建立本地资源容器.
	 * @param alertOnFailure 失败时是否提示
	 */
	public boolean checkWfBaseConnection(boolean alertOnFailure) {
		getWfBaseClientApi();
		Ret ret = new Ret();
		// connectServer is called only when the client is not ready; if it was already ready, the
		// fresh Ret is never used.
		if (!wfBaseClientApi.isReady())
			ret = wfBaseClientApi.connectServer();
		if (!wfBaseClientApi.isReady()) {
			String s = String.format("基础服务器<%s>连接失败:%s", wfBaseClientApi.getUrl(), ret.getInfoString());
			getLog().error(s);
			if (alertOnFailure)
				alert(s);
			return false;
		}
		// The local container is created only after a good connection, since it is built on the
		// base client.
		getLocalResContainer();
		return true;
	}

	/** 检查持久化客户端, 未连接时连接之. */
	public synchronized boolean checkPersistClientReady() {
		if (persistClientApi == null)
			persistClientApi = new PersistClientApi();
		if (!persistClientApi.isReady()) {
			Ret ret = persistClientApi.connectServer();
			if (!ret.isRetSuccess())
				getLog().error("持久化服务<%s>连接失败:%s", persistClientApi.getUrl(), ret.getInfoString());
		}
		return persistClientApi.isReady();
	}

	/** 连接引擎, 返回就绪的客户端或 null. */
	protected BweClientApi connectBweClient() {
		if (bweClientApi == null)
			bweClientApi = new BweClientApi();
		// A failed connection returns null but keeps the created client, so bweClientApi stays
		// non-null for later retries and messages.
		if (!bweClientApi.isReady()) {
			Ret ret = bweClientApi.connectServer();
			if (!ret.isRetSuccess()) {
				getLog().error("流程引擎<%s>连接失败:%s", bweClientApi.getUrl(), ret.getInfoString());
				return null;
			}
		}
		return bweClientApi;
	}

	/** 提示出错信息; 有界面时弹出对话框. */
	protected void alert(String msg) {
		// Without a GUI the message is not shown here at all, so only what the caller logs
		// remains.
		if (isGuiEnabled())
			javax.swing.JOptionPane.showMessageDialog(getMainFrame(), msg, getAppName(),
					javax.swing.JOptionPane.ERROR_MESSAGE);
	}
}
