/*
 * Shows the details of one schedule in a titled panel with three tabs. The first is a card area
 * that switches between a live-schedule monitor and a history view. The second lists the
 * schedule's planned workflow steps above a read-only detail form, and the third lists executed
 * node trails. Callers pick a view through rebindOnlineSchedule for a running schedule item or
 * showSchHistoryView for a logged one. Step table rows and the workstepsOnSelectedSchedule map are
 * filled together under the same text keys, so a row selected by click or key finds its step
 * object and hands it to the lazily built form binder. Persistence queries use a "bcalog" handle
 * from the persistence client that is freed in a finally block.
 */
package com.dormelio.studio.top.mmc.dbg.sch;

import com.dormelio.agent.dagent.log.po.WfLogBproc;
import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.local.TimerClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.blog.impl.BLogTool;
import com.dormelio.pub.blog.po.WfLogNodePrepare;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.top.mmc.blog.BcaDbg_BLogResultPanel;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.CardLayout;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.table.DefaultTableModel;

import org.hibernate.Hibernate;
import org.jdesktop.swingx.JXTitledPanel;

/**
 *
 * @file BcaDbg_SchPanel.java 计划任务视图面板。
 * 
 */
public class BcaDbg_SchPanel extends JXTitledPanel {
	/**
	 * Shared logger; rebindOnlineSchedule writes its query exceptions here.
	 */
	public static Log log = LogFactory.getLog();
	final AbstractStudioApp app = AbstractStudioApp.getApp();
	/**
	 * Turns stored execution-state codes into the display names put in the step table rows built
	 * by fillWorkStepJTable.
	 */
	final BLogTool blogTool = BLogTool.getInstance(app.getPersistClientApi(), null);
	/** 和当前选择的计划有关的流程步骤。key是节点ID或"节点ID-执行序号"，value类型是WfLogBproc/WfLogNodePrepare */
	private Map<String, Object> workstepsOnSelectedSchedule = new HashMap<String, Object>();
	final StringBuffer errInfo = new StringBuffer();
	/**
	 * Result holder shared by fillWorkStepJTable and wfinit for their handle and query calls;
	 * rebindOnlineSchedule uses its own local Ret instead.
	 */
	final Ret ret = new Ret();

	/** Creates new form BcaDbg_SchPanel */
	public BcaDbg_SchPanel() {
		// initComponents must run first, because wfinit adds child panels and a tab into
		// containers that initComponents creates.
		initComponents();
		wfinit();
	}

	/**
	 * 填充流程步骤列表。
	 */
	private void fillWorkStepJTable(final int origSerial) {
		errInfo.setLength(0);
		// Rebuilds the step list for one schedule path serial from two logged sources: executed
		// steps first, ordered by run serial, then still-pending steps, ordered by expected
		// execution time.
		DefaultTableModel tm = Uitool.getDefaultTableModel_onPossible(prepareWorkstepsTable);
		assert tm != null;
		// Table and map are emptied together before refilling, so no row or key from an earlier
		// schedule survives.
		tm.setRowCount(0);
		workstepsOnSelectedSchedule.clear();
		// 从记录表里查询本次流程. key是NodeId-BprocSerial
		String hql = String.format("from %s t where t.origPathSerial=%d order by t.bprocSerial", WfLogBproc.class.getName(), origSerial);
		app.checkPersistClientReady();
		PersistClientApi psApi = app.getPersistClientApi();
		// The handle taken here is freed in the finally below, also on the early returns when a
		// query yields null.
		int handle = psApi.getHandle("bcalog", ret);
		try {
			List<WfLogBproc> bprocs = psApi.hqlQuery(handle, hql, ret);
			// A null result ends the fill with no rows at all, and the pending steps are then not
			// queried either.
			if (bprocs == null) {
				return;
			}
			for (WfLogBproc d : bprocs) {
				// Executed steps are keyed "nodeId-serial", e.g. node 12 run 3 gives "12-3", and
				// that same text is the row's first cell, so a selected row maps back to this
				// object.
				workstepsOnSelectedSchedule.put(getNodeExecMapKey(d.getNodeId(), d.getBprocSerial()), d);
				Object[] row = {getNodeExecMapKey(d.getNodeId(), d.getBprocSerial()), d.getNodeId(),
					blogTool.getExecStateName(d.getState()), d.getExpectExecTime(),
					d.getExpectExecLen(), d.getFactExecTime()};
				tm.addRow(row);
			}
			hql = String.format("from %s t where t.origPathSerial=%d order by t.expectExecTime", WfLogNodePrepare.class.getName(), origSerial);
			List<WfLogNodePrepare> datas = psApi.hqlQuery(handle, hql, ret);
			// If only this second query yields null, the executed-step rows already added stay in
			// place.
			if (datas == null) {
				return;
			}
			for (WfLogNodePrepare d : datas) {
				// Pending steps have no run serial, so they are keyed by the bare node ID; a later
				// step with the same node ID replaces the earlier map entry while both rows stay
				// in the table.
				workstepsOnSelectedSchedule.put(getNodeExecMapKey(d.getNodeId(), 0), d);
				// Pending rows show the node name where executed rows show the node ID, always
				// carry the Waiting state name, and leave the actual execution time blank.
				Object[] row = {getNodeExecMapKey(d.getNodeId(), 0), d.getNodeName(),
					blogTool.getExecStateName(BLogConst.ExecState.Waiting.toString()), d.getExpectExecTime(),
					d.getExpectExecLen(), ""};
				tm.addRow(row);
			}
		} finally {
			psApi.freeHandle(handle, ret);
		}
	}

	/** 生成步骤表中使用的key。 */
	private String getNodeExecMapKey(final int nodeId, final int runSerial) {
		// Serial 0 stands for no run serial: node 12 with serial 0 gives "12", node 12 with serial
		// 3 gives "12-3". An executed step logged with serial 0 would therefore get the same key
		// as a pending step of that node.
		if (runSerial == 0) {
			return String.format("%d", nodeId);
		} else {
			return String.format("%d-%d", nodeId, runSerial);
		}
	}

	/**
	 * Executed-trail list; wfinit adds it as the third tab and rebindOnlineSchedule fills it.
	 */
	BcaDbg_BLogResultPanel blogResultPanel = new BcaDbg_BLogResultPanel();

	/**
	 * 获取上方的卡片布局面板。
	 * @return
	 */
	public CardLayout getSchPropertyCardLayout() {
		// The cast holds because initComponents gives schPropertyPanel a CardLayout, with cards
		// named "online" and "history".
		return (CardLayout) schPropertyPanel.getLayout();
	}
	/**
	 * Created on the first rebindWfLogNodePrepare call and reused by every later call.
	 */
	private CompObjBinder<WfLogNodePrepare> binderWfLogNodePrepare;
	/**
	 * Card contents; wfinit places them in the online and history holder panels.
	 */
	final BcaDbg_ScheduleMonitorPanel onlineSchPropertyPanel = new BcaDbg_ScheduleMonitorPanel();
	final BcaDbg_HistorySchPropertyPanel historySchPropertyPanel = new BcaDbg_HistorySchPropertyPanel();

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jTabbedPane1 = new javax.swing.JTabbedPane();
		schPropertyPanel = new javax.swing.JPanel();
		onlineMonitorPanel = new javax.swing.JPanel();
		histroySchDetailPanel = new javax.swing.JPanel();
		jSplitPane1 = new javax.swing.JSplitPane();
		jScrollPane1 = new javax.swing.JScrollPane();
		prepareWorkstepsTable = new org.jdesktop.swingx.JXTable();
		nodePrepareViewPane = new javax.swing.JPanel();
		jScrollPane7 = new javax.swing.JScrollPane();
		businessDescField_np = new javax.swing.JEditorPane();
		jLabel21 = new javax.swing.JLabel();
		nodeCodeField_np = new javax.swing.JTextField();
		jLabel19 = new javax.swing.JLabel();
		jLabel22 = new javax.swing.JLabel();
		nodeNameField_np = new javax.swing.JTextField();
		nodeIdField_np = new javax.swing.JTextField();
		jLabel24 = new javax.swing.JLabel();
		expectExecTimeField_np = new javax.swing.JTextField();
		jLabel26 = new javax.swing.JLabel();
		jLabel23 = new javax.swing.JLabel();
		jLabel25 = new javax.swing.JLabel();
		expectExecLenField_np = new javax.swing.JTextField();
		previousNodeIdField_np = new javax.swing.JTextField();
		jLabel27 = new javax.swing.JLabel();
		jScrollPane8 = new javax.swing.JScrollPane();
		noteField_np = new javax.swing.JEditorPane();

		setLayout(new java.awt.BorderLayout());

		// The card names registered below must match the strings passed to show() in
		// rebindOnlineSchedule and showSchHistoryView.
		schPropertyPanel.setLayout(new java.awt.CardLayout());

		onlineMonitorPanel.setLayout(new java.awt.BorderLayout());
		schPropertyPanel.add(onlineMonitorPanel, "online");

		histroySchDetailPanel.setLayout(new java.awt.BorderLayout());
		schPropertyPanel.add(histroySchDetailPanel, "history");

		jTabbedPane1.addTab("计划属性", schPropertyPanel);

		jSplitPane1.setDividerLocation(200);
		jSplitPane1.setDividerSize(3);
		jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

		// The steps table starts on the read-only four-column model, which rebindOnlineSchedule
		// then fills directly.
		prepareWorkstepsTable.setModel(nodePrepareTableModel);
		prepareWorkstepsTable.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				prepareWorkstepsTableKeyReleased(evt);
			}
		});
		prepareWorkstepsTable.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				prepareWorkstepsTableMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(prepareWorkstepsTable);

		jSplitPane1.setLeftComponent(jScrollPane1);

		businessDescField_np.setEditable(false);
		jScrollPane7.setViewportView(businessDescField_np);

		jLabel21.setText("节点CODE");

		nodeCodeField_np.setEditable(false);

		jLabel19.setText("节点ID");

		jLabel22.setText("节点名称");

		nodeNameField_np.setEditable(false);

		nodeIdField_np.setEditable(false);

		jLabel24.setText("预期执行时间");

		expectExecTimeField_np.setEditable(false);

		jLabel26.setText("业务描述");

		jLabel23.setText("前置节点");

		jLabel25.setText("预期执行时长");

		expectExecLenField_np.setEditable(false);

		previousNodeIdField_np.setEditable(false);

		jLabel27.setText("备注");

		noteField_np.setEditable(false);
		jScrollPane8.setViewportView(noteField_np);

		org.jdesktop.layout.GroupLayout nodePrepareViewPaneLayout = new org.jdesktop.layout.GroupLayout(nodePrepareViewPane);
		nodePrepareViewPane.setLayout(nodePrepareViewPaneLayout);
		nodePrepareViewPaneLayout.setHorizontalGroup(
				nodePrepareViewPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(nodePrepareViewPaneLayout.createSequentialGroup().addContainerGap().add(nodePrepareViewPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(nodePrepareViewPaneLayout.createSequentialGroup().add(jLabel27).add(2492, 2492, 2492)).add(org.jdesktop.layout.GroupLayout.TRAILING, nodePrepareViewPaneLayout.createSequentialGroup().add(nodePrepareViewPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane8).add(org.jdesktop.layout.GroupLayout.LEADING, nodePrepareViewPaneLayout.createSequentialGroup().add(jLabel23).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(previousNodeIdField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 100, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(org.jdesktop.layout.GroupLayout.LEADING, nodePrepareViewPaneLayout.createSequentialGroup().add(nodePrepareViewPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(jLabel26).add(nodePrepareViewPaneLayout.createSequentialGroup().add(jLabel19).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(nodeIdField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 76, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jLabel21).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(nodeCodeField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 93, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(nodePrepareViewPaneLayout.createSequentialGroup().add(jLabel24).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(expectExecTimeField_np, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 313, Short.MAX_VALUE))).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(nodePrepareViewPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(nodePrepareViewPaneLayout.createSequentialGroup().add(jLabel22).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(nodeNameField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 125, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(nodePrepareViewPaneLayout.createSequentialGroup().add(jLabel25).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(expectExecLenField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 101, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)))).add(org.jdesktop.layout.GroupLayout.LEADING, jScrollPane7)).add(2042, 2042, 2042)))));
		nodePrepareViewPaneLayout.setVerticalGroup(
				nodePrepareViewPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING).add(nodePrepareViewPaneLayout.createSequentialGroup().addContainerGap().add(nodePrepareViewPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(jLabel19).add(jLabel21).add(jLabel22).add(nodeCodeField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(nodeIdField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(nodeNameField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(nodePrepareViewPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING).add(jLabel23).add(previousNodeIdField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(nodePrepareViewPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(jLabel24).add(jLabel25).add(expectExecLenField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(expectExecTimeField_np, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jLabel26).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jScrollPane7, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 113, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(16, 16, 16).add(jLabel27).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(jScrollPane8, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 103, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addContainerGap(9787, Short.MAX_VALUE)));
		jSplitPane1.setRightComponent(nodePrepareViewPane);

		jTabbedPane1.addTab("计划执行步骤", jSplitPane1);

		add(jTabbedPane1, "First");
	}// </editor-fold>//GEN-END:initComponents

	private void prepareWorkstepsTableKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_prepareWorkstepsTableKeyReleased
		// Reuses the click handler, so moving the selection with the keyboard also refreshes the
		// detail form; the handler ignores its event argument, which is why null can be passed.
		prepareWorkstepsTableMouseClicked(null);
	}//GEN-LAST:event_prepareWorkstepsTableKeyReleased

	private void prepareWorkstepsTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_prepareWorkstepsTableMouseClicked
		// Column 0 of the selected row holds the step key; null means no row is selected, and then
		// nothing changes.
		String workstepIdString = Uitool.getStringValueOnSelectedRow(prepareWorkstepsTable, 0);
		if (workstepIdString != null) {
			String[] ss = workstepIdString.split("-");
			Numtool.parseInt(Stringtool.getStringFromArray(ss, 0, "0"), 0);
			Numtool.parseInt(Stringtool.getStringFromArray(ss, 1, "0"), 0);
			// The lookup yields null only for a key with no map entry. That null is then handed
			// to the binder.
			Object stepObj = workstepsOnSelectedSchedule.get(workstepIdString);
			rebindWfLogNodePrepare((WfLogNodePrepare) stepObj);
		}
	}//GEN-LAST:event_prepareWorkstepsTableMouseClicked

	/**
	 * 显示对应一个计划的控制面板。
	 * @param schItem 1个调度指令。
	 */
	public void rebindOnlineSchedule(final SchItem schItem) {
		// The card is switched and the monitor panel rebound before the timer client is checked,
		// so both happen even when no client is available; in that case the step and trail lists
		// keep their previous content.
		getSchPropertyCardLayout().show(schPropertyPanel, "online");
		onlineSchPropertyPanel.rebind(schItem);

		TimerClientApi tapi = BstudioGlobal.getBcaApiBeans().getTimerClientApi(true, true);
		if (tapi == null) {
			return;
		}
		Ret ret = new Ret();
		// Asks the timer agent for the nodes that follow this schedule serial; the local Ret is
		// only checked by assert, which has no effect unless assertions are enabled.
		List<WfLogNodePrepare> fnodes = tapi.getFollowedNodes(schItem.getSchSerial(), ret);
		assert ret.isRetSuccess();
		//填充步骤列表内容
		nodePrepareTableModel.setRowCount(0);
		// Table and map are reset together; each following node is keyed by its bare node ID,
		// which matches its row's first cell, the node ID, so selecting the row finds the node
		// again.
		workstepsOnSelectedSchedule.clear();
		for (WfLogNodePrepare p : fnodes) {
			workstepsOnSelectedSchedule.put(getNodeExecMapKey(p.getNodeId(), 0), p);
			nodePrepareTableModel.addRow(p);
		}
		PersistClientApi api = BstudioGlobal.getApp().getPersistClientApi();
		assert api != null && api.isReady();
		int handle = api.getHandle("bcalog", ret);
		try {
			// Loads the node trails of this schedule's workflow instance, ordered by executor and
			// then by log serial, with the instance ID bound as an integer parameter instead of
			// formatted into the query text.
			String hql = String.format("from %s t where t.instanceId=? order by t.executorId, t.nodeLogSerial", WflogNodeTrail.class.getName());
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.INTEGER, schItem.ninfo.instanceId);
			List<WflogNodeTrail> datas = api.hqlQuery(handle, hql, p, ret);
			assert ret.isRetSuccess();
			blogResultPanel.fillResult(datas);
		} catch (Exception ex) {
			log.error(ex);
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	/**
	 * 显示一个节点的预期执行信息。
	 * @param data
	 */
	public void rebindWfLogNodePrepare(final WfLogNodePrepare data) {
		// The first call builds the binder around data, binds seven properties to the read-only
		// fields, sets an empty string as the value for nulls and loads them; later calls only
		// swap the bound object through rebind with true.
		if (binderWfLogNodePrepare == null) {
			binderWfLogNodePrepare = new CompObjBinder<WfLogNodePrepare>(data);
			binderWfLogNodePrepare.bind("nodeId", nodeIdField_np);
			binderWfLogNodePrepare.bind("nodeCode", nodeCodeField_np);
			binderWfLogNodePrepare.bind("nodeName", nodeNameField_np);
			binderWfLogNodePrepare.bind("previousNodeId", previousNodeIdField_np);
			binderWfLogNodePrepare.bind("expectExecTime", expectExecTimeField_np);
			binderWfLogNodePrepare.bind("expectExecLen", expectExecLenField_np);
			binderWfLogNodePrepare.bind("businessDesc", businessDescField_np);
			binderWfLogNodePrepare.setValueAgentOnNull("");
			binderWfLogNodePrepare.loadAll();
		} else {
			binderWfLogNodePrepare.rebind(data, true);
		}
	}

	/**
	 * 显示历史计划。
	 * @param data 历史计划记录对象
	 */
	public void showSchHistoryView(final WfLogSchedule data) {
		// Example title: path serial 15 and node name "Load" give 计划<15, Load>的属性.
		getSchPropertyCardLayout().show(schPropertyPanel, "history");
		historySchPropertyPanel.rebindWfLogSchedule(data);
		setTitle(String.format("计划<%d, %s>的属性", data.getOrigPathSerial(), data.getNodeName()));
	}

	/**
	 * Model installed on the steps table in initComponents.
	 */
	final NodePrepareTableModel nodePrepareTableModel = new NodePrepareTableModel();

	/**
	 * 预期执行节点列表的只读表格模型。
	 */
	class NodePrepareTableModel extends DefaultTableModel {

		/**
		 * Starts with no rows and four columns: node ID, name, expected time and expected
		 * duration.
		 */
		NodePrepareTableModel() {
			super(new Object[][]{
				}, new String[]{
					"节点ID", "节点名称", "预期执行时间", "预期执行时长"});

		}

		/**
		 * Row values follow the column order set in the constructor.
		 */
		private void addRow(final WfLogNodePrepare p) {
			addRow(new Object[]{p.getNodeId(), p.getNodeName(), p.getExpectExecTime(), p.getExpectExecLen()});
		}

		/**
		 * Every cell is read-only, so the table serves only for viewing and selection.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	}

	public void wfinit() {
		// Checks the persistence client, then takes a bcalog handle and frees it at once without
		// running a query.
		app.checkPersistClientReady();
		PersistClientApi psApi = app.getPersistClientApi();
		int handle;
		handle = psApi.getHandle("bcalog", ret);
		psApi.freeHandle(handle, ret);
		Uitool.setTableColumnWidths(prepareWorkstepsTable, new int[]{60, 120, 80, 130, 100});
		histroySchDetailPanel.add(historySchPropertyPanel, "Center");
		onlineMonitorPanel.add(onlineSchPropertyPanel, "Center");
		// The executed-trail panel becomes the third tab, after the two created in initComponents,
		// and is initialized after it has been added.
		jTabbedPane1.addTab("已执行步骤", blogResultPanel);
		blogResultPanel.wfinit();
	}
	// Variables declaration - do not modify//GEN-BEGIN:variables
	javax.swing.JEditorPane businessDescField_np;
	javax.swing.JTextField expectExecLenField_np;
	javax.swing.JTextField expectExecTimeField_np;
	javax.swing.JPanel histroySchDetailPanel;
	javax.swing.JLabel jLabel19;
	javax.swing.JLabel jLabel21;
	javax.swing.JLabel jLabel22;
	javax.swing.JLabel jLabel23;
	javax.swing.JLabel jLabel24;
	javax.swing.JLabel jLabel25;
	javax.swing.JLabel jLabel26;
	javax.swing.JLabel jLabel27;
	javax.swing.JScrollPane jScrollPane1;
	javax.swing.JScrollPane jScrollPane7;
	javax.swing.JScrollPane jScrollPane8;
	javax.swing.JSplitPane jSplitPane1;
	javax.swing.JTabbedPane jTabbedPane1;
	javax.swing.JTextField nodeCodeField_np;
	javax.swing.JTextField nodeIdField_np;
	javax.swing.JTextField nodeNameField_np;
	javax.swing.JPanel nodePrepareViewPane;
	javax.swing.JEditorPane noteField_np;
	javax.swing.JPanel onlineMonitorPanel;
	org.jdesktop.swingx.JXTable prepareWorkstepsTable;
	javax.swing.JTextField previousNodeIdField_np;
	javax.swing.JPanel schPropertyPanel;
	// End of variables declaration//GEN-END:variables
}
