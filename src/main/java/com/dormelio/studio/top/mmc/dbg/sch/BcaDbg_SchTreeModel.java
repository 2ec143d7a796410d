/*
 * Holds a schedule tree whose root has two branches, online plans first and history plans second,
 * each refilled on demand with leaf nodes that carry the schedule object. History leaves come from
 * logged schedules in the bcalog store. Online leaves come from the timer agent, which is
 * connected after the user confirms if it is not ready. Each successful refresh empties the
 * branch, adds the new leaves and then calls nodeStructureChanged so views redraw that branch.
 */
package com.dormelio.studio.top.mmc.dbg.sch;

import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.local.TimerClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;

/**
 *
 * 计划任务树形模型。
 * 
 */
public class BcaDbg_SchTreeModel extends DefaultTreeModel {

	static final Log log = LogFactory.getLog();
	/** 根节点 */
	final WfTreeNode root;
	/** 在线任务的根节点 */
	private final WfTreeNode onlineNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "在线计划");
	/** 历史任务的根节点 */
	private final WfTreeNode offlineNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "历史计划");
	final BStudioApp app;
	final PersistClientApi psapi;
	final Ret ret = new Ret();

	public BcaDbg_SchTreeModel(final WfTreeNode root) {
		super(root);
		this.root = root;
		root.add(onlineNode);
		root.add(offlineNode);
		app = BstudioGlobal.getApp();
		// Persistence readiness is checked once here; refreshHistoryTasks uses psapi afterwards
		// without checking again.
		app.checkPersistClientReady();
		psapi = app.getPersistClientApi();
	}

	public WfTreeNode getOfflineNode() {
		return offlineNode;
	}

	public WfTreeNode getOnlineNode() {
		return onlineNode;
	}

	/**
	 * 重新装载历史计划任务。
	 * @param ptn 父节点 offlineNode
	 */
	public void refreshHistoryTasks(final WfTreeNode ptn) {
		// Only finished, canceled and discarded schedules count as history, listed newest expected
		// time first.
		String hql = String.format("from %s t where t.state='%s' or t.state='%s' or t.state='%s' order by t.expectExecTime desc",
				WfLogSchedule.class.getName(), BLogConst.ExecState.Finished, BLogConst.ExecState.Canceled, BLogConst.ExecState.Discarded);
		int handle = psapi.getHandle("bcalog", ret);
		assert handle > 0;
		try {
			List<WfLogSchedule> datas = psapi.hqlQuery(handle, hql, ret);
			// On a failed query an error dialog is shown and the branch keeps its old children.
			if (!ret.isRetSuccess()) {
				Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "查询计划任务失败：%s", ret.toString());
				return;
			}
			assert ret.isRetSuccess();
			ptn.removeAllChildren();
			for (WfLogSchedule sch : datas) {
				WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, sch);
				// Label example: path serial 7, node name A and expected time T give "7(A,T)".
				tn.setDisplayText(String.format("%d(%s,%s)", sch.getOrigPathSerial(), sch.getNodeName(), sch.getExpectExecTime()));
				ptn.add(tn);
			}
			nodeStructureChanged(ptn);
		} finally {
			psapi.freeHandle(handle, ret);
		}
	}

	/**
	 * 重新装载一批在线任务。
	 */
	public void refreshOnlineTasks() {
		TimerClientApi timerClientApi = BstudioGlobal.getBcaApiBeans().getTimerClientApi(true, true);
		if (timerClientApi == null) {
			return;
		}
		//未连接时，经确认后连接时间代理。
		if (!timerClientApi.isReady()) {
			// Declining this prompt, or a connection that still is not ready afterwards, returns
			// without touching the online branch.
			boolean b = Wftool.confirmDialog("连接", "将连接时间代理。请确认时间代理是启动的，否则可能会长时间连接并返回失败。\n确认吗?");
			if (!b) {
				return;
			}
			timerClientApi.connectServer();
			if (!timerClientApi.isReady()) {
				Wftool.messageDialog("连接失败", JOptionPane.ERROR_MESSAGE, "连接失败。请检查时间代理是否启动。");
				return;
			}
		}
		assert timerClientApi.isReady();
		//查询一批在线任务。
		Map<Long, SchItem> tasks = timerClientApi.getOnlineTasks(ret);
		if (!ret.isRetSuccess()) {
			Wftool.messageDialogFmt("连接失败", JOptionPane.ERROR_MESSAGE, "连接失败:%s。\n请检查时间代理是否启动。", ret.toString());
			return;
		}
		assert ret.isRetSuccess();
		//填充在线任务树。
		onlineNode.removeAllChildren();
		// Each label shows flow name, instance ID and node name, with the next run time in
		// parentheses.
		for (SchItem item : tasks.values()) {
			WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, item);
			tn.setDisplayText(String.format("%s,%d,%s (%s)", item.getInstanceSummary().flowName, item.ninfo.instanceId, item.ninfo.nodeName, item.getNextRunTime()));
			onlineNode.add(tn);
		}
		nodeStructureChanged(onlineNode);
	}
}
