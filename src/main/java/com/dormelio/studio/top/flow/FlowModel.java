/*
 * Holds the editing state of one workflow in the studio: its registration, version and build
 * objects, plus one canvas per page keyed by page name. startWorkSpace loads a flow from the base
 * by name, or builds an in-memory new flow with version 0.0.1 and a single page when loading
 * fails. It then draws subjects, page canvases, nodes and finally connections, because connections
 * are drawn between node cells that must already exist. Saving goes the other way: canvas
 * positions are collected into fresh page records, a new flow's registration and version are
 * written first, page snapshots are rendered, and the build is sent to the base, which returns the
 * new save serial. getFlowSerialUnitX walks subflow nodes recursively to export a flow together
 * with the subflows it calls.
 */
package com.dormelio.studio.top.flow;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.NodeDrawElement;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuild;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPage;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVer;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.util.FlowSerialUnit;
import com.dormelio.kernel.util.FlowSerialUnitX;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.flow.canvas.FlowCanvas;
import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.pub.ui.JpegCreator;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.tools.FlowNavigator;
import com.dormelio.studio.tools.Nbtool_bstudio;
import com.dormelio.studio.top.NCanvasDockForm;
import com.dormelio.studio.top.RecentFlowBoxModel;
import com.dormelio.studio.top.mmc.blog.BcaDbg_BLogCookie;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.Icon;
import javax.swing.JOptionPane;

import org.apache.commons.beanutils.PropertyUtils;

public class FlowModel {
	public final static Log					log					= LogFactory.getLog();
	final static BStudioApp					app					= BstudioGlobal.getApp();
	final I_FlowCanvasContainer				canvasContainer;
	private String							title;
	private WfFlowRegRt						flow;
	private WfFlowVerRt						flowVer;
	private WfFlowBuildRt					flowBuild;
	/**
	 * Insertion-ordered, so iteration follows page creation order, which buildNodeDrawInfo uses to
	 * number pages; keys must equal the build's page names because drawing and saving look
	 * canvases and pages up by that name.
	 */
	private final Map<String, FlowCanvas>	canvasPages			= new LinkedHashMap<String, FlowCanvas>();

	public FlowCanvas						lastActivePage;
	/**
	 * True while registration, version and build exist only in memory; it makes the next save
	 * write registration and version attributes first, and makes drawPageCanvases skip loading
	 * pages from the base.
	 */
	private boolean							newFlowFlag;

	public FlowModel(I_FlowCanvasContainer canvasContainer, String title) {
		super();
		this.canvasContainer = canvasContainer;
		this.title = title;
	}

	/**
	 * 保存图节点坐标
	 */
	void buildNodeDrawInfo() {
		try {
			// Page records are rebuilt from the canvases and renumbered in canvas order, e.g.
			// canvases "page01" and "pageB" become pages 1 and 2 whatever ids they had before.
			flowBuild.flowPages.clear();
			int pageNo = 0;

			for (FlowCanvas canvas : canvasPages.values()) {
				pageNo++;
				WfFlowPage pojo = new WfFlowPage(flowBuild.getDomainId(), flowBuild.getFlowId(),
						flowBuild.getSaveSerial(), pageNo, canvas.getPageName(), 1, 10, 10, 600,
						400, 0, null);
				WfFlowPageRt flowPage = new WfFlowPageRt(flowBuild, pojo);
				flowBuild.addWfFlowPage(flowPage);
				canvas.getModel().buildNodeDrawInfo(flowPage);
			}
		} catch (Exception ex) {
			// Failures are only logged, so flowPages may hold just the pages rebuilt before the
			// exception.
			log.error(ex.toString());
		}
	}

	/**
	 * Returns the canvas already registered for the page's name; otherwise the container creates
	 * one, it is stored under the canvas's own page name, and the container switches to it, so the
	 * last page created becomes the visible one.
	 */
	private FlowCanvas checkCanvasPage(WfFlowPageRt flowPage, String pageName, String title, Icon icon) {
		FlowCanvas canvas = canvasPages.get(flowPage.getPageName());
		if (canvas != null) {
			return canvas;
		}

		canvas = canvasContainer.createCanvas(pageName);
		canvasPages.put(canvas.getPageName(), canvas);
		canvasContainer.updateUI();
		canvasContainer.switchToCanvas(pageName);
		return canvas;
	}

	private void clearModel() {
		// Each canvas is removed from the container before the map is emptied, since the map's
		// keys are what identify them.
		for (String s : canvasPages.keySet()) {
			canvasContainer.removeCanvas(s);
		}
		canvasPages.clear();
		BstudioGlobal.getSubjectsPane().clear();
		// Flow, version and build stay null until a load or the new-flow path sets them again.
		flow = null;
		flowVer = null;
		flowBuild = null;
	}

	/**
	 * 基于本流程，产生一个以新名称命名的新流程工作空间，并不保存到base。
	 */
	public WfFlowBuildRt cloneWorkSpace(String newFlowName) {
		// The current build is kept and moved under a fresh registration rather than copied, so
		// the open canvases keep showing the same objects.
		assert flow != null;
		assert flowBuild != null;

		app.localResContainer.removeFlow(flow.getFlowId());

		//重新得到flowId
		StringBuffer errInfo = new StringBuffer();
		flow = null;
		// A fresh id comes from the base and any registration under it is removed, so the new flow
		// starts with no stored registration.
		int flowId = app.getWfBaseClientApi().getNextFlowId(errInfo);
		app.getWfBaseClientApi().removeFlowReg(flowId);

		flow = new WfFlowRegRt(app.localResContainer, flowId);
		flow.getPojo().setFlowName(newFlowName);

		//重新建立新的版本0数据
		WfFlowVer vpojo = new WfFlowVer();
		try {
			// Copies matching bean properties from the registration pojo into the version pojo so
			// shared fields carry over; a failure is only logged and the version is still built.
			PropertyUtils.copyProperties(vpojo, flow.getPojo());
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}
		// New versions are numbered 0.0.1, the same as in startWorkSpace's new-flow path.
		vpojo.setMainVersion(0);
		vpojo.setSubVersion(0);
		vpojo.setGrandChildVersion(1);
		flowVer = new WfFlowVerRt(flow, vpojo);
		flow.addFlowVer(flowVer);

		// The build's name, save serial and version id are pointed at the new flow before initEnv,
		// and refreshAllChildrenOwnerFields then pushes the owner fields into its children.
		flowBuild.getFlowNode().properties.setProp("flowName", newFlowName);
		flowBuild.getPojo().setSaveSerial(flow.getFlowId());
		flowBuild.getPojo().setVersionId(flowVer.getVersionId());
		flowBuild.initEnv(flow);
		flowBuild.refreshAllChildrenOwnerFields();

		flow.addBuild(flowBuild);

		// Makes the next save write registration and version attributes before the build.
		newFlowFlag = true;

		for (FlowCanvas canvas : canvasPages.values()) {
		}

		return flowBuild;
	}

	public void createCanvasPage(String pageName) {
		assert flowBuild != null;
		// The page record is added to the build before the canvas is created, so
		// getWfFlowPage(pageName) finds it once the canvas exists.
		int pid = flowBuild.getNextPageId();
		WfFlowPage pojo = new WfFlowPage(flowBuild.getDomainId(), flowBuild.getFlowId(), flowBuild.getSaveSerial()
				, pid, pageName, 1, 10, 10, 600, 400, 0, null);
		WfFlowPageRt page = new WfFlowPageRt(flowBuild, pojo);
		flowBuild.addWfFlowPage(page);

		checkCanvasPage(page, page.getPageName(), page.getPageName(), null);
	}

	private void drawPageCanvases() {
		assert flowBuild != null;

		// A stored flow's pages may not be loaded into the local container yet; a new flow's pages
		// exist only in memory.
		if (!isNewFlowFlag()) {
			app.localResContainer.checkFlowPagesLoading(flowBuild.getFlowId(), flowBuild.getSaveSerial());
		}

		assert flowBuild.flowPages != null;
		for (WfFlowPageRt page : flowBuild.flowPages.values()) {
			checkCanvasPage(page, page.getPageName(), page.getPageName(), null);
		}
	}

	private void drawSubjects() {
		// Must run after flowBuild is set, since the subjects pane is filled from it.
		BstudioGlobal.getSubjectsPane().refresh(flowBuild);

	}

	private boolean drawVisibleConnections() {
		WfFlowBuildRt build = flowBuild;
		// Connections recorded on a page that are missing from the build, lack an end node, or
		// whose end nodes have no cell on that page are logged and skipped; unlike missing nodes
		// they stay in the page's list. The method always returns true.
		for (FlowCanvas canvas : canvasPages.values()) {
			WfFlowPageRt flowPage = flowBuild.getFlowPage(canvas.getPageName());
			assert flowPage != null;

			// Selection is switched off while cells are added and back on once the page is done.
			canvas.setSelectionEnabled(false);
			for (WfFlowPageRt.ConnectDrawInfo connectDrawInfo : flowPage.getConnectDrawInfoList().values()) {
				WfConnectionRt wfConnection = build.getConnection(connectDrawInfo.connectionId);
				// 检查连接是否有问题，有问题的连接逻辑上是不存在的，不予绘制。
				if (wfConnection == null) {
					log.warn("connection <%d> not found. Drawing in page <%s> ignored."
							, connectDrawInfo.connectionId, flowPage.getPageName());
					continue;
				}
				if (wfConnection.getSourceNode() == null) {
					log.warn("connection " + wfConnection.getConnectionName() + " 's sourceNode found. Drawing in page "
							+ flowPage.getPageName() + " ignored.");
					continue;
				}
				if (wfConnection.getDestNode() == null) {
					log.warn("connection " + wfConnection.getConnectionName() + " 's destNode found. Drawing in page "
							+ flowPage.getPageName() + " ignored.");
					continue;
				}

				WfNodeCell sourceCell = canvas.getModel().getWfNodeCell(wfConnection.getSourceNodeId());
				WfNodeCell destCell = canvas.getModel().getWfNodeCell(wfConnection.getDestNodeId());
				// E.g. a connection whose destination node is drawn only on another page has
				// destCell null, so s becomes " destImageNode".
				if (sourceCell == null || destCell == null) {//页面上缺少连接两端的节点图元时不予绘制。
					String s = sourceCell == null ? " sourceImageNode" : "";
					s += destCell == null ? " destImageNode" : "";

					log.warn("connection " + connectDrawInfo.connectionId + " 's " + s + " node found . Drawing in page "
							+ flowPage.getPageName() + " ignored.");
					continue;
				}
				canvas.getModel().connect(sourceCell.getPort(), destCell.getPort(), wfConnection, true);
			}
			canvas.setSelectionEnabled(true);
		}
		return true;
	}

	private void drawVisibleNodes() {
		// Draw records whose node is gone are collected and removed after the loop, since removing
		// from the map while iterating its values would fail; the list is reset for each canvas.
		List<Integer> removeRequest = new UniqueArrayList();
		for (FlowCanvas canvas : canvasPages.values()) {
			WfFlowPageRt p = flowBuild.getFlowPage(canvas.getPageName());
			assert p != null;

			removeRequest.clear();
			canvas.setSelectionEnabled(false);
			for (NodeDrawElement nd : p.getNodeDrawInfoList().values()) {
				WfNodeRt n = flowBuild.getNode(nd.nodeId);
				if (n == null) {
					log.warn("node <%d> not exist. draw in page <%s> skipped.", nd.nodeId, p.getPageName());
					removeRequest.add(nd.nodeId);
					continue;
				}
				// Timing points under the "BStudioSpeed" tag bracket each cell creation.
				Timetool.logCodePointX("BStudioSpeed");
				canvas.getModel().createNodeCell(n, nd.rect.getX(), nd.rect.getY());
				Timetool.logCodePointX("BStudioSpeed");
			}
			for (Integer nid : removeRequest) {
				p.getNodeDrawInfoList().remove(nid);
			}
			canvas.setSelectionEnabled(true);
		}

	}

	public Map<String, FlowCanvas> getCanvasPages() {
		// The live map is returned, so caller changes affect the model directly.
		return canvasPages;
	}

	public WfFlowRegRt getFlow() {
		return flow;

	}

	public WfFlowBuildRt getFlowBuild() {
		return flowBuild;
	}

	/**
	 * 生成当前流程的序列化单元。
	 */
	public FlowSerialUnit getFlowSerialUnit() {
		// Bundles only the current flow, version and build, with no subflows.
		FlowSerialUnit u = new FlowSerialUnit(flow, flowVer, flowBuild);
		return u;
	}

	/**
	 * 生成包含当前流程及其各级子流程的序列化单元，导出信息写入info。
	 */
	public FlowSerialUnitX getFlowSerialUnitX(StringBuffer info) {
		// The recursion starts from this flow's own name and fills the top unit's subflows map
		// keyed by flow name. Names that could not be found collect in missing with a trailing
		// comma, which reduceLength strips, e.g. "A,B," becomes "A,B".
		FlowSerialUnitX u = new FlowSerialUnitX(flow, flowVer, flowBuild);
		StringBuffer missing = new StringBuffer();
		Set<String> storingFlows = new TreeSet<String>();
		getFlowSerialUnit(flow.getFlowName(), missing, u, storingFlows);
		info.append("导出的流程: ").append(Toolfunc.listArray(u.getSubflows().keySet(), "\r\n"));
		if (missing.length() > 0) {
			Stringtool.reduceLength(missing, 1);
			info.append("\n缺少的子流程：").append(missing);
		}
		return u;
	}

	private FlowSerialUnit getFlowSerialUnit(String flowName, StringBuffer missing, FlowSerialUnitX topX
			, Set<String> storingFlows) {
		// The visited set stops cycles: if A calls B and B calls A, the second visit to A returns
		// at once.
		if (storingFlows.contains(flowName))
			return null;

		storingFlows.add(flowName);
		WfFlowRegRt sflow = app.localResContainer.getFlow(flowName, true);
		if (sflow == null) {
			log.warn("sflow not found:%s, getFlowSerialUnitX may missing some members.", flowName);
			missing.append(flowName).append(',');
			return null;
		}

		WfFlowBuildRt sbuild = app.localResContainer.getFlowVerBuild(sflow.getFlowId(), 0, true);
		if (sbuild == null) {
			log.warn("sbuild not found:%s, getFlowSerialUnitX may missing some members.", flowName);
			missing.append(flowName).append(',');
			return null;
		}
		// Graph objects are loaded so the build's nodes can be scanned for subflow calls.
		app.localResContainer.loadGraphObjectsOnFlowBuild(sbuild.getFlowId(), sbuild.getSaveSerial());

		for (WfNodeRt n : sbuild.nodes.values()) {
			// Only nodes with one of the three subflow activity ids are followed, their
			// subFlowName property naming the child; children are visited depth-first before this
			// flow's own unit is stored.
			if (Toolfunc.isObjectInList(n.getActivityId(), new Object[] { "SyncSubFlow"
					, "AsynSubFlow", "SysAct_BatchSubFlow" })) {
				String sflowName = n.getPropValAsString("subFlowName");
				if (!sflowName.isEmpty() && !topX.getSubflows().containsKey(sflowName)
						&& !storingFlows.contains(sflowName))
					getFlowSerialUnit(sflowName, missing, topX, storingFlows);
			}
		}

		// A flow already stored in the map is not added again.
		if (topX.getSubflows().containsKey(flowName))
			return null;
		FlowSerialUnit u = new FlowSerialUnit(sbuild.flow, sbuild.flowVer, sbuild);
		topX.getSubflows().put(flowName, u);
		return u;
	}

	public WfFlowVerRt getFlowVer() {
		return flowVer;
	}

	public String getTitle() {
		return title;
	}

	public WfFlowPageRt getWfFlowPage(String pageName) {
		assert flowBuild != null;
		return flowBuild.getFlowPage(pageName);
	}

	public boolean isNewFlowFlag() {
		return newFlowFlag;
	}

	/**
	 * 保存流程定义
	 */
	public boolean saveEditingFlowBuildToBase(boolean updateGuiInfo, StringBuffer errInfo) {
		if (flowBuild == null) {
			errInfo.append("没有打开的工作流程。");
			return false;
		}
		if (SGlobal.debugLogEnable) {
			log.debug("flowVer:%s", flowBuild.flowVer.getPojo());
		}

		//更新界面情况到flowBuild对象里
		if (updateGuiInfo) {
			// With updateGuiInfo false the page records are saved as they are, without current
			// canvas positions.
			buildNodeDrawInfo();
		}

		// Registration and version attributes are written before the build; their outcome goes
		// only into errInfo, and the flag is cleared so later saves skip this step.
		if (newFlowFlag) {//新流程
			errInfo.append("保存流程属性：");
			app.getWfBaseClientApi().updateFlowRegAttribute(flow, errInfo);
			errInfo.append("\n保存版本属性：");
			//更新flow的信息
			flowVer.setFlowId(flow.getFlowId());
			app.getWfBaseClientApi().updateFlowVerAttribute(flowVer, errInfo);
			flowBuild.getPojo().setFlowId(flow.getFlowId());

			flowBuild.refreshAllChildrenOwnerFields();
			setNewFlowFlag(false);
		}

		errInfo.append("\n检查保存必要条件：");
		// Its result is not checked here; findings only go into errInfo.
		flowBuild.prepareRunning(errInfo);

		errInfo.append("\n保存流程各级子对象：");
		// One-element array used as an out-parameter for the save serial assigned by
		// updateFlowBuild.
		int[] newSaveSerialPtr = new int[1];
		// Each page with a canvas gets a JPEG snapshot stored on its pojo as image type 1, plus a
		// copy written to ./temp/RecentFlow_<page>.jpg; pages without a canvas keep their previous
		// image.
		for (WfFlowPageRt p : flowBuild.flowPages.values()) {
			FlowCanvas canvas = canvasPages.get(p.getPageName());
			if (canvas == null) {
				log.warn("FlowCanvas <%s> 不存在.", p.getPageName());
				continue;
			}
			JpegCreator jpg = new JpegCreator();
			jpg.setComponent(canvas);
			byte[] imageBytes = jpg.serializeRectangle();
			p.getPojo().setImageType(1);
			p.getPojo().setImage(imageBytes);
			jpg.setFileName("./temp/RecentFlow_" + p.getPageName() + ".jpg");
			jpg.drawJpeg();
		}

		Ret ret = app.getWfBaseClientApi().updateFlowBuild(flowBuild, flowBuild.flowPages
				, app.getBStudioConfigBean().isZipRmiObjects(), newSaveSerialPtr);

		// On failure the modify flag stays set, so warningSaveForCurrentFlow will ask again.
		if (!ret.isRetSuccess()) {
			errInfo.append(ret.getInfoString());
			return false;
		}
		flowBuild.getPojo().setSaveSerial(newSaveSerialPtr[0]);

		errInfo.append("\n清除历史记录：");
		// A configured value above zero removes older builds of this version through the base;
		// zero or less keeps the full history.
		if (app.getBStudioConfigBean().getDetaSaveSerial_4_AutoClearHistory() > 0) {
			app.getWfBaseClientApi().batchRemoveBuildOfFlowVer(flow.getFlowId(),
					flowBuild.getVersionId(),
					app.getBStudioConfigBean().getDetaSaveSerial_4_AutoClearHistory(), errInfo);
		}
		flowBuild.setModifyFlag(false);

		return true;
	}

	public void setFlow(WfFlowRegRt flow) {
		this.flow = flow;
	}

	public void setFlowBuild(WfFlowBuildRt flowBuild) {
		this.flowBuild = flowBuild;
	}

	public void setFlowVer(WfFlowVerRt flowVer) {
		this.flowVer = flowVer;
	}

	public void setNewFlowFlag(boolean newFlowFlag) {
		this.newFlowFlag = newFlowFlag;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public WfFlowBuildRt reloadCurrentFlow() {
		if (this.flow == null)
			return null;
		// Reopens the flow by name at its latest save serial with warnOnAbsent on, after the usual
		// save prompt.
		return startWorkSpace(flow.getFlowName(), 0, true, false);
	}

	/**
	 * 以配置中的默认流程启动一个新的工作空间。
	 */
	public WfFlowBuildRt startWorkSpace() {
		return startWorkSpace(app.getBStudioConfigBean().defaultEditingFlowName
				, app.getBStudioConfigBean().defaultEditingFlowVer, false, false);
	}

	/**
	 * 启动一个新的工作空间。
	 * 功能是：先绘制主题、然后绘制流程页面、然后绘制可见节点、然后绘制可见连接。
	 */
	public WfFlowBuildRt startWorkSpace(String flowNameToOpen, int version, boolean warnOnAbsent, boolean byNavigate) {

		//询问上一流程是否需要保存
		warningSaveForCurrentFlow();

		// Trace logging is switched on whenever a workspace starts.
		SGlobal.traceLogEnable = true;
		Nbtool_bstudio.updateMainTitle();
		// Old canvases and objects are cleared before loading so pages of two flows never mix.
		clearModel();
		StringBuffer errInfo = new StringBuffer();

		flow = null;
		flowBuild = null;
		app.localResContainer.setZipRmiObj(app.getBStudioConfigBean().isZipRmiObjects());
		// Registration, then the build at the latest save serial, then its graph objects are
		// loaded; each step runs only if the previous one succeeded, with errors collected in
		// errInfo.
		flow = app.localResContainer.loadFlowFromBase(flowNameToOpen, errInfo);

		boolean loadSuccess = flow != null;

		if (loadSuccess) {
			flowBuild = app.localResContainer.loadFlowBuildFromBase(flow.getFlowId(), flow.getLatestSaveSerial(), errInfo);
			loadSuccess = flowBuild != null;
			if (loadSuccess) {
				// The name is recorded in the debug cookie and the recent-flow box once the build
				// loads, even if loading graph objects fails afterwards.
				BcaDbg_BLogCookie.getInst().getHostFlowNames().add(flow.getFlowName());
				RecentFlowBoxModel.getInst().add(flow.getFlowName());
				Ret loadRet = app.localResContainer.loadGraphObjectsOnFlowBuild(flow.getFlowId(), flow.getLatestSaveSerial());
				loadSuccess = loadRet.isRetSuccess();
				if (!loadSuccess)
					errInfo.append(loadRet.getInfo());
			}
		}

		if (loadSuccess) {
			flowBuild.setAllTemplatesFromLocalContainer(app.localResContainer);
			flowBuild.setModifyFlag(false);
			newFlowFlag = false;
		} else {//流程不存在或加载失败的情况，新建流程
			// If the registration loaded but the build or graph failed, that registration is kept
			// and a new version and build are attached to it; a new id is taken only when no
			// registration exists. The author falls back to "bca" when the login id is empty.
			if (warnOnAbsent)
				Wftool.messageDialogFmt("失败", JOptionPane.ERROR_MESSAGE, "读取流程（注册）失败:%s", errInfo.toString());
			if (flow == null) {
				int flowId = app.getWfBaseClientApi().getNextFlowId(errInfo);
				app.getWfBaseClientApi().removeFlowReg(flowId);

				flow = new WfFlowRegRt(app.localResContainer, flowId);
				flow.getPojo().setFlowName(flowNameToOpen);
				String loginid = app.getLoginUserId();
				if (Stringtool.isStringEmpty(loginid)) {
					loginid = "bca";
				}
				flow.getPojo().setAuthor(loginid);
			}
			WfFlowVer vpojo = new WfFlowVer();
			try {
				PropertyUtils.copyProperties(vpojo, flow.getPojo());
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			}
			vpojo.setMainVersion(0);
			vpojo.setSubVersion(0);
			vpojo.setGrandChildVersion(1);
			flowVer = new WfFlowVerRt(flow, vpojo);
			flow.addFlowVer(flowVer);

			WfFlowBuild bpojo = new WfFlowBuild();
			try {
				// The build pojo is filled from the version pojo so ids and name carry over.
				PropertyUtils.copyProperties(bpojo, flowVer.getPojo());
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			}
			flowBuild = new WfFlowBuildRt(bpojo);
			flowBuild.initEnv(flow);

			// A new flow starts with one page, "page01", using the same geometry as
			// createCanvasPage.
			int pid = flowBuild.getNextPageId();
			WfFlowPage pojo = new WfFlowPage(flowBuild.getDomainId(), flowBuild.getFlowId(), flowBuild.getSaveSerial(),
					pid, "page01", 1, 10, 10, 600, 400, 0, null);
			WfFlowPageRt p = new WfFlowPageRt(flowBuild, pojo);
			flowBuild.addWfFlowPage(p);

			flow.addBuild(flowBuild);

			newFlowFlag = true;
			// Marked modified so leaving the flow prompts for a save.
			flowBuild.setModifyFlag(true);
		}

		// Nodes must be drawn before connections, because connections are attached to the node
		// cells' ports.
		drawSubjects();
		drawPageCanvases();

		Timetool.logCodePointX("BStudioSpeed");
		drawVisibleNodes();
		Timetool.logCodePointX("BStudioSpeed");
		drawVisibleConnections();
		Timetool.logCodePointX("BStudioSpeed");

		for (FlowCanvas canvas : canvasPages.values()) {
			// Clearing selection and firing valueChanged(null) resets views that follow each
			// canvas's selection.
			canvas.setSelectionCells(new Object[0]);
			canvas.valueChanged(null);
		}
		NCanvasDockForm.getInst().setTitle(flow.getFlowName());

		// Opening via navigation leaves the navigator's remembered flow names unchanged.
		if (!byNavigate)
			FlowNavigator.getInst().rememberFlowName(flow.getFlowName());

		return flowBuild;
	}

	public String getFlowName() {
		return flow == null ? "" : flow.getFlowName();
	}

	/**
	 * 警告保存被修改的流程
	 */
	private void warningSaveForCurrentFlow() {
		// Does nothing when no build is open; confirming saves with canvas positions included.
		if (flowBuild == null)
			return;
		//询问是否需要保存
		if (flowBuild.isModifyFlag()) {
			boolean confirmed = Wftool.confirmDialogFmt("更新"
					, "流程<%s>做了变更，尚未保存。\n\n需要保存吗?", flowBuild.getFlowName());
			if (confirmed) {
				StringBuffer sb = new StringBuffer();
				saveEditingFlowBuildToBase(true, sb);
			}
		}
	}

}
