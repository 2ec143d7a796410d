/*
 * Lazily created singleton that holds the flow engine client and local resource container shared
 * by the debug and monitor views. checkWorkConnectionsReady pulls both from the application
 * object, first checking the base connection. It creates the engine client on the application if
 * none exists yet, and connects it if it is not ready. isWorkConnectionsReady only reports the
 * state left by earlier checks.
 */
package com.dormelio.mmc.bwe;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.JOptionPane;

/**
 * 调试与监控界面共用的连接: 流程引擎客户端与本地资源容器(取自应用对象).
 */
public class BweConShareBean {
	static final Log log = LogFactory.getLog();
	private static BweConShareBean bean;

	public BweClientApi bweClientApi;
	public LocalResContainer localResContainer;

	private BweConShareBean() {
	}

	/**
	 * Creates the single instance on first use. The method is synchronized, so concurrent first
	 * calls get the same object.
	 */
	public static synchronized BweConShareBean getBean() {
		if (bean == null)
			bean = new BweConShareBean();
		return bean;
	}

	/**
	 * 检查(必要时建立)到基础服务器与流程引擎的连接.
	 * @param alertOnFailure 失败时是否提示
	 */
	public synchronized boolean checkWorkConnectionsReady(boolean alertOnFailure) {
		AbstractApp app = AbstractApp.getApp();
		if (app == null)
			return false;
		if (!app.checkWfBaseConnection(alertOnFailure))
			return false;
		// Copied before the engine check, so it is kept even if connecting the engine fails below.
		localResContainer = app.localResContainer;
		// The client is stored back on the application, so this bean and the application share one
		// instance.
		if (app.bweClientApi == null)
			app.bweClientApi = new BweClientApi();
		bweClientApi = app.bweClientApi;
		if (!bweClientApi.isReady()) {
			Ret ret = bweClientApi.connectServer();
			if (!ret.isRetSuccess()) {
				log.error("流程引擎<%s>连接失败:%s", bweClientApi.getUrl(), ret.getInfoString());
				if (alertOnFailure && app.isGuiEnabled())
					JOptionPane.showMessageDialog(AbstractApp.getMainFrameOnPossible(),
							"流程引擎连接失败:" + ret.getInfoString(), "错误", JOptionPane.ERROR_MESSAGE);
				return false;
			}
		}
		return true;
	}

	/**
	 * Does not try to connect, and is not synchronized. It is false until a check has set both
	 * fields and the client reports ready.
	 */
	public boolean isWorkConnectionsReady() {
		return bweClientApi != null && bweClientApi.isReady() && localResContainer != null;
	}
}
