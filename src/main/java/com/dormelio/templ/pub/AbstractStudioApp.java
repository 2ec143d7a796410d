/*
 * Adds to the application base the Studio-side clients for metadata and the data agent, the
 * metadata and deployment containers, a class pool and the login user. Each check method creates
 * its client on first use, connects it if needed and reports failures through alert, which shows a
 * dialog when a GUI is present. Containers are created only after their client is available.
 */
package com.dormelio.templ.pub;

import com.dormelio.api.local.DClientApi;
import com.dormelio.api.local.MetaClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalDeployContainer;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.kernel.po.WfFlowBuildRt;

import java.io.File;
import javax.swing.JFileChooser;

/**
 * Studio 应用基类. 具体应用(主窗口、配置、当前编辑的流程)由子类决定;
 * 这里放各客户端接口、本地容器及其就绪检查.
 */
public abstract class AbstractStudioApp extends AbstractApp {

	private String loginUserId;

	/** 数据库元数据的本地缓存 */
	public LocalMetaDataContainer localMetaDataContainer;
	/** 代理部署信息的本地缓存 */
	public LocalDeployContainer localDeployContainer;

	protected MetaClientApi metaClientApi;
	protected DClientApi dclientApi;
	private WfClassPool classPool;

	protected AbstractStudioApp() {
		super();
	}

	/**
	 * Hides AbstractApp.getApp and returns null when the registered app is not a Studio app, such
	 * as an agent.
	 */
	public static AbstractStudioApp getApp() {
		AbstractApp a = AbstractApp.getApp();
		return a instanceof AbstractStudioApp ? (AbstractStudioApp) a : null;
	}

	/** 当前编辑中的流程构建 */
	public abstract WfFlowBuildRt getWorkingWfFlowBuild();

	public abstract I_StudioConfig getStudioConfig();

	public String getLoginUserId() {
		return loginUserId;
	}

	public void setLoginUserId(String loginUserId) {
		this.loginUserId = loginUserId;
	}

	public synchronized WfClassPool getClassPool() {
		if (classPool == null)
			classPool = new WfClassPool();
		return classPool;
	}

	public String getExternalEditor() {
		I_StudioConfig cfg = getStudioConfig();
		return cfg == null ? null : cfg.getExternalEditor();
	}

	/** 选择比较工具并保存到配置; 取消时返回 false. */
	public boolean chooseCompareTool() {
		I_StudioConfig cfg = getStudioConfig();
		JFileChooser fc = new JFileChooser();
		fc.setDialogTitle("选择比较工具");
		fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// The current tool, if set, is preselected in the chooser.
		String old = cfg == null ? null : cfg.getExternalCompareTool();
		if (old != null && old.length() > 0)
			fc.setSelectedFile(new File(old));
		// Cancelling, closing the dialog or choosing nothing returns false and leaves the
		// configuration untouched.
		if (fc.showOpenDialog(getMainFrame()) != JFileChooser.APPROVE_OPTION || fc.getSelectedFile() == null)
			return false;
		// Without a configuration the choice is not saved, yet true is still returned.
		if (cfg != null) {
			cfg.saveExternalCompareTool(fc.getSelectedFile().getAbsolutePath());
			cfg.writeFile();
		}
		return true;
	}

	public MetaClientApi getMetaClientApi() {
		if (metaClientApi == null)
			metaClientApi = new MetaClientApi();
		return metaClientApi;
	}

	public DClientApi getDclientApi() {
		return dclientApi;
	}

	public LocalMetaDataContainer getLocalMetaDataContainer() {
		return localMetaDataContainer;
	}

	public LocalDeployContainer getLocalDeployContainer() {
		return localDeployContainer;
	}

	/** 引擎客户端就绪检查, 未连接时连接. */
	public boolean checkBweClientReady() {
		boolean b = connectBweClient() != null;
		if (!b)
			alert("流程引擎连接失败: " + bweClientApi.getUrl());
		return b;
	}

	/** 数据代理客户端就绪检查, 未连接时连接. */
	public boolean checkDClientReady() {
		if (dclientApi == null)
			dclientApi = new DClientApi();
		// A failed connect raises an alert, and the method then returns the client's readiness.
		if (!dclientApi.isReady()) {
			Ret ret = dclientApi.connectServer();
			if (!ret.isRetSuccess())
				alert("数据代理连接失败: " + ret.getInfoString());
		}
		return dclientApi.isReady();
	}

	/** 元数据容器就绪检查: 连接元数据服务并建立本地容器. */
	public boolean checkLocalMetaContainerReady() {
		MetaClientApi api = getMetaClientApi();
		if (!api.isReady()) {
			Ret ret = api.connectServer();
			if (!ret.isRetSuccess()) {
				alert("元数据服务连接失败: " + ret.getInfoString());
				return false;
			}
		}
		// The container is created once and reused; checkReady runs on every call and its message
		// is shown on failure.
		if (localMetaDataContainer == null)
			localMetaDataContainer = new LocalMetaDataContainer(api);
		StringBuffer err = new StringBuffer();
		if (!localMetaDataContainer.checkReady(err)) {
			alert(err.toString());
			return false;
		}
		return true;
	}

	/** 本地容器检查: 基础连接、资源容器和部署容器. */
	public boolean checkLocalContainer() {
		// The base connection is checked first with alerts on; the persistence check only logs its
		// failure.
		if (!checkWfBaseConnection(true) || !checkPersistClientReady())
			return false;
		// The deployment container is built once, on the persistence client ensured just above.
		if (localDeployContainer == null)
			localDeployContainer = new LocalDeployContainer(getPersistClientApi());
		return true;
	}
}
