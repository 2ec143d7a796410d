/*
 * Builds a split-pane manager for the local deploy container, with a tree of agent processes and
 * agents on the left. On the right, a card panel shows an empty view, a process view that only
 * displays data, or an editable agent view for the selected node. Tree selection picks the card
 * and binds the node's user object into it. The popup menu is recomputed each time it opens and
 * enables create or delete by node type; both handlers store that type in recentPopNodeType, which
 * the menu actions then switch on. New agents, deletions and edits go to
 * BstudioGlobal.getApp().localDeployContainer first, and the tree changes only after that call
 * reports success.
 */
package com.dormelio.studio.top.mmc.gen;

import com.dormelio.api.pub.Ret;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.I_DataBinderAux;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.top.mmc.I_BcaMMc_GenForm;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

/**
 * Plugs into the manager as an I_BcaMMc_GenForm; getTitle supplies its caption.
 */
public class BcaMmc_AgentDistForm extends JPanel implements I_BcaMMc_GenForm {

	final Log log = LogFactory.getLog();

	// fields -----------------------------
	CompObjBinder<WfAgentReg> binder_onWfAgentReg;
	/**
	 * Node type of the node selected most recently or current when the popup last opened, or null
	 * when that node has no NodeType client property. miNew and miDelete dispatch on this value,
	 * so it must be refreshed before either action runs; popPopupMenuWillBecomeVisible does that
	 * each time the menu opens.
	 */
	BcaMmc_AgentDistTreeModel.NodeType_onAgentDist recentPopNodeType;

	// mainForm: JPanel jsplitPane ( left: JXTree
	// right: mainCard JPanel with following cards:
	// empty view,
	// agentProcess view: textpane for showing one
	// agent view (agent data)

	public BcaMmc_AgentDistForm() {

		// Creates all components, listeners and cards; no data is bound until a tree node is
		// selected.
		initComponents();
	}

	@Override
	public String getTitle() {
		return "代理部署-管理器";
	}

	/**
	 * The cast holds because initComponents constructs jtree with a BcaMmc_AgentDistTreeModel;
	 * giving the tree a model of another type would make this throw ClassCastException.
	 */
	BcaMmc_AgentDistTreeModel getTreeModel() {

		return (BcaMmc_AgentDistTreeModel) jtree.getModel();
	}

// generated code --------------------------------------------------------------------------------

	private void initComponents() {

		// Every widget is created before any listener or layout refers to it. The popup handlers
		// act on the tree's selection path, not on the row under the mouse.
		pop = new JPopupMenu();
		miNew = new JMenuItem();
		miDelete = new JMenuItem();
		jSplitPane1 = new JSplitPane();
		jScrollPane1 = new JScrollPane();
		// The model created here is the one getTreeModel casts back to add and remove nodes.
		jtree = new JXTree(new BcaMmc_AgentDistTreeModel());
		mainCardPanel = new JPanel();
		emptyForm = new JPanel();
		processForm = new JPanel();
		jLabel3 = new JLabel();
		agentProcessField = new JTextField();
		jScrollPane2 = new JScrollPane();
		agentProcessToStringPane = new JTextPane();
		agentForm = new JPanel();
		jLabel1 = new JLabel();
		agentIdField = new JTextField();
		jLabel2 = new JLabel();
		agentNameField = new JTextField();
		jLabel4 = new JLabel();
		processNameBox = new JComboBox<>();
		jLabel5 = new JLabel();
		ipAddrField = new JTextField();
		jLabel6 = new JLabel();
		statusBox = new JComboBox<>();
		jLabel7 = new JLabel();
		jScrollPane3 = new JScrollPane();
		helpInfoPane = new JTextPane();
		saveAgentRegButton = new JButton();

		// Only the becoming-visible event matters: it recomputes the node type and item enablement
		// just before the menu appears.
		pop.addPopupMenuListener(new PopupMenuListener() {
			@Override
			public void popupMenuCanceled(PopupMenuEvent evt) {}
			@Override
			public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {}
			@Override
			public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
				popPopupMenuWillBecomeVisible(evt);
			}
		});

		miNew.setText("新建代理进程");
		miNew.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				miNewActionPerformed(evt);
			}
		});
		pop.add(miNew);

		miDelete.setText("删除");
		miDelete.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				miDeleteActionPerformed(evt);
			}
		});
		pop.add(miDelete);

		setLayout(new BorderLayout());

		// The divider starts 150 pixels from the left, giving the tree a fixed initial width, with
		// a thin 3-pixel divider.
		jSplitPane1.setDividerLocation(150);
		jSplitPane1.setDividerSize(3);

		jtree.setCellRenderer(new WfTreeCellRender());
		jtree.setComponentPopupMenu(pop);
		jtree.addTreeSelectionListener(new TreeSelectionListener() {
			@Override
			public void valueChanged(TreeSelectionEvent evt) {
				jtreeValueChanged(evt);
			}
		});
		jScrollPane1.setViewportView(jtree);

		jSplitPane1.setLeftComponent(jScrollPane1);

		// Cards are found by the string constraints passed to add below ("emptyForm",
		// "processForm", "agentForm"); showMainCard callers must use exactly these names.
		mainCardPanel.setLayout(new CardLayout());

		GroupLayout emptyFormLayout = new GroupLayout(emptyForm);
		emptyForm.setLayout(emptyFormLayout);
		emptyFormLayout.setHorizontalGroup(emptyFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 427, Short.MAX_VALUE)
		);
		emptyFormLayout.setVerticalGroup(emptyFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGap(0, 298, Short.MAX_VALUE)
		);

		mainCardPanel.add(emptyForm, "emptyForm");

		jLabel3.setText("代理进程:");

		jScrollPane2.setViewportView(agentProcessToStringPane);

		GroupLayout processFormLayout = new GroupLayout(processForm);
		processForm.setLayout(processFormLayout);
		processFormLayout.setHorizontalGroup(processFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(processFormLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(processFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 407, Short.MAX_VALUE)
					.addGroup(processFormLayout.createSequentialGroup()
						.addComponent(jLabel3)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(agentProcessField, GroupLayout.DEFAULT_SIZE, 349, Short.MAX_VALUE)))
				.addContainerGap())
		);
		processFormLayout.setVerticalGroup(processFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(processFormLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(processFormLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel3)
					.addComponent(agentProcessField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
				.addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 247, Short.MAX_VALUE)
				.addContainerGap())
		);

		mainCardPanel.add(processForm, "processForm");

		jLabel1.setText("执行代理ID:");

		jLabel2.setText("执行代理名称:");

		jLabel4.setText("进程名称:");

		// Editable, so setSelectedItem in loaderAux can show a process name that is not among the
		// loaded items, and the user may type one.
		processNameBox.setEditable(true);

		jLabel5.setText("ip地址:");

		jLabel6.setText("状态:");

		statusBox.setEditable(true);

		jLabel7.setText("备注:");

		jScrollPane3.setViewportView(helpInfoPane);

		// Saving writes the agent form back through the binder and then updates the container.
		saveAgentRegButton.setText("保存");
		saveAgentRegButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				saveAgentRegButtonActionPerformed(evt);
			}
		});

		GroupLayout agentFormLayout = new GroupLayout(agentForm);
		agentForm.setLayout(agentFormLayout);
		agentFormLayout.setHorizontalGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(agentFormLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
					.addComponent(jScrollPane3, GroupLayout.Alignment.LEADING)
					.addGroup(agentFormLayout.createSequentialGroup()
						.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addGroup(agentFormLayout.createSequentialGroup()
								.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
									.addComponent(jLabel1)
									.addComponent(jLabel6)
									.addComponent(jLabel4))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
									.addComponent(statusBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(processNameBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
									.addComponent(agentIdField, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)))
							.addComponent(jLabel7))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
							.addGroup(agentFormLayout.createSequentialGroup()
								.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
									.addComponent(jLabel2)
									.addComponent(jLabel5))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
									.addComponent(ipAddrField)
									.addComponent(agentNameField, GroupLayout.DEFAULT_SIZE, 184, Short.MAX_VALUE)))
							.addComponent(saveAgentRegButton))))
				.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		agentFormLayout.setVerticalGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(agentFormLayout.createSequentialGroup()
				.addContainerGap()
				.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel1)
					.addComponent(jLabel2)
					.addComponent(agentNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(agentIdField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(ipAddrField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(jLabel5)
						.addComponent(processNameBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
					.addComponent(jLabel4))
				.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(agentFormLayout.createSequentialGroup()
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(agentFormLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(statusBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addComponent(jLabel6))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jLabel7))
					.addGroup(agentFormLayout.createSequentialGroup()
						.addGap(16, 16, 16)
						.addComponent(saveAgentRegButton)))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 176, Short.MAX_VALUE)
				.addContainerGap())
		);

		// The agent card is the only one whose edits are saved, through saveAgentRegButton.
		mainCardPanel.add(agentForm, "agentForm");

		jSplitPane1.setRightComponent(mainCardPanel);

		add(jSplitPane1, BorderLayout.CENTER);

	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Chooses the right-hand card from the selected node's NodeType property and binds that node's
	 * user object into the chosen card.
	 */
	private void jtreeValueChanged(javax.swing.event.TreeSelectionEvent evt) {// GEN-FIRST:event_jtreeValueChanged
		
		TreePath tp = jtree.getSelectionPath();
		// A cleared selection leaves the current card and its bound data as they were.
		if (tp == null)
			return;

		WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
		// Also updates the shared node type, so a later menu action sees the latest selection even
		// before the popup recomputes it.
		recentPopNodeType = (BcaMmc_AgentDistTreeModel.NodeType_onAgentDist) tn.getClientProperty("NodeType");
		if (recentPopNodeType == null) {
			showMainCard("emptyForm");
			return;
		}

		switch (recentPopNodeType) {
		case Process:
			showMainCard("processForm");
			// The user object's class is assumed from the node type: Process nodes carry
			// WfAgentProcessReg and Agent nodes carry WfAgentReg.
			WfAgentProcessReg ap = (WfAgentProcessReg) tn.getUserObject();
			rebindWfAgentProcess(ap);
			break;
		case Agent:
			showMainCard("agentForm");
			WfAgentReg ag = (WfAgentReg) tn.getUserObject();
			// Each Agent selection builds a new binder, so the save button always targets the
			// agent selected last.
			rebindWfAgentReg(ag);
			break;
		default:
			showMainCard("emptyForm");
			break;
		}
	}

	private void miDeleteActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_miDeleteActionPerformed
		// Only Agent nodes can be deleted; for other types nothing happens. The popup enables
		// delete only for Agent nodes.
		switch (recentPopNodeType) {
		case Agent:
			// The selection path is read again here; it is the node that was selected when the
			// popup opened.
			WfTreeNode tn = (WfTreeNode) jtree.getSelectionPath().getLastPathComponent();
			WfAgentReg ag = (WfAgentReg) tn.getUserObject();

			boolean confirmed = Wftool.confirmDialog("小心", "删除执行代理<" + ag.getAgentId() + ">。确认吗?");
			if (!confirmed) {
				return;
			}

			// delete from localContainer
			Ret ret = BstudioGlobal.getApp().localDeployContainer.updateAgent(PoUpdateAction.Delete, ag);
			// On failure the tree is left untouched, so it still matches the container.
			if (!ret.isRetSuccess()) {
				Wftool.messageDialogFmt(false, "删除失败:%s", ret.toString());
				return;
			}
			// delete from tree
			TreeNode parent = tn.getParent();
			// The parent is captured first because removeFromParent detaches the node. The
			// tree is changed only after the container update succeeds.
			tn.removeFromParent();
			getTreeModel().nodeStructureChanged(parent);
			break;
		}
	}// GEN-LAST:event_miDeleteActionPerformed

	private void miNewActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_miNewActionPerformed
		// A Process node gets a new agent under it and a ProcessDir node gets a new agent process;
		// other types do nothing.
		switch (recentPopNodeType) {
		case Process:
			newAgentReg();
			break;
		case ProcessDir:
			newAgentProcess();
			break;
		}
	}// GEN-LAST:event_miNewActionPerformed

	private void newAgentProcess() {
	}

	private void newAgentReg() {
		// Reached only from the Process case of miNew, so the selected node is a process node
		// whose user object is a WfAgentProcessReg.
		WfTreeNode ptn = (WfTreeNode) jtree.getSelectionPath().getLastPathComponent();

		// Like AgentProcessNameValidator, but it checks agent names. For example, with maxTryTimes
		// 3 a duplicate on try 3 shows the error without the retry prompt.
		I_Validatable validatable = new I_Validatable() {
			public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
				boolean notExists = BstudioGlobal.getApp().localDeployContainer.getAgent((String) obj) == null;
				if (!notExists) {
					Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "执行代理<%s>已存在。%s", obj,
							maxTryTimes == times ? "" : "请重新输入执行代理名。");
				}
				return notExists;
			}
		};

		// Up to 3 attempts, each passed through the validator with its attempt number.
		String agentName = Wftool.inputDialog("执行代理", JOptionPane.QUESTION_MESSAGE, "", validatable,
				3, "请输入执行代理名：");
		// A cancelled or empty input creates nothing.
		if (Stringtool.isStringEmpty(agentName)) {
			return;
		}

		// construct wfAgent object, add to container and tree
		WfAgentProcessReg ap = (WfAgentProcessReg) ptn.getUserObject();
		// The typed name fills two constructor arguments, and the parent's process name ties the
		// new agent to the selected process. The address defaults to the loopback 127.0.0.1.
		WfAgentReg p = new WfAgentReg(1, agentName, agentName, ap.getAgentProcess(), "127.0.0.1", "", "");
		// The agent is saved to the container before any tree node is created, so a failed save
		// leaves the tree unchanged.
		Ret ret = BstudioGlobal.getApp().localDeployContainer.updateAgent(PoUpdateAction.Save, p);
		if (!ret.isRetSuccess()) {
			Wftool.messageDialogFmt(false, "增加失败:%s", ret.toString());
			return;
		}

		// Selecting the new node fires jtreeValueChanged, which shows the agent card bound to p.
		WfTreeNode tn = getTreeModel().addAgentReg(p);
		TreePath tp = new TreePath(tn.getPath());
		jtree.setSelectionPath(tp);
	}

	private void popPopupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {// GEN-FIRST:event_popPopupMenuWillBecomeVisible
		// With no selection both items are disabled, so no action can run against a missing node.
		TreePath tp = jtree.getSelectionPath();
		if (tp == null) {
			enablePopMenuItem(false, false);
			return;
		}

		WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
		recentPopNodeType = (BcaMmc_AgentDistTreeModel.NodeType_onAgentDist) tn.getClientProperty("NodeType");
		if (recentPopNodeType == null) {
			enablePopMenuItem(false, false);
			return;
		}

		// Resets the label so that types without a label of their own, such as AgentDir, show the
		// generic text.
		miNew.setText("新建");
		// Enablement is (new, delete). Process is (yes, no), Agent (no, yes), ProcessDir (yes,
		// no), AgentDir (no, no).
		switch (recentPopNodeType) {
		case Process:
			enablePopMenuItem(true, false);
			miNew.setText("新建执行代理");
			break;
		case Agent:
			enablePopMenuItem(false, true);
			break;
		case ProcessDir:
			enablePopMenuItem(true, false);
			miNew.setText("新建代理进程");
			break;
		case AgentDir:
			enablePopMenuItem(false, false);
			break;
		}
	}// GEN-LAST:event_popPopupMenuWillBecomeVisible

	/**
	 * Shows only the process name and its toString text; this card has no save path, so edits here
	 * are not written back.
	 */
	private void rebindWfAgentProcess(WfAgentProcessReg ap) {
		agentProcessField.setText(ap.getAgentProcess());
		agentProcessToStringPane.setText(ap.toString());
	}

	private void rebindWfAgentReg(WfAgentReg data) {

		// The previous binder is discarded; its components are rebound to data.
		binder_onWfAgentReg = new CompObjBinder<WfAgentReg>(data);
		binder_onWfAgentReg.bind("agentId", agentIdField);
		binder_onWfAgentReg.bind("agentName", agentNameField);
		binder_onWfAgentReg.bind("ipAddr", ipAddrField);
		binder_onWfAgentReg.bind("helpInfo", helpInfoPane);

		// The process combo box is not bound by property name, so the aux copies its value in both
		// directions.
		binder_onWfAgentReg.setDataBinderAux(new I_DataBinderAux<WfAgentReg>() {
			// Always savable, so saves are not blocked here.
			public boolean isSavable() {
				return true;
			}

			@Override
			public void loaderAux(WfAgentReg data) {
				processNameBox.setSelectedItem(data.getAgentProcess());
			}

			@Override
			public void saverAux(WfAgentReg data) {
				data.setAgentProcess((String) processNameBox.getSelectedItem());
			}
		});

		// Called last, once every field binding and the aux are registered with the binder.
		binder_onWfAgentReg.loadAll();
	}

	/**
	 * Rebuilds the process choices from the container, clearing them first so repeated calls do
	 * not duplicate items.
	 */
	public void refreshProcessItems() {
		processNameBox.removeAllItems();

		BStudioApp app = BstudioGlobal.getApp();
		// Called before localDeployContainer is read.
		app.checkLocalContainer();

		for (WfAgentProcessReg p : app.localDeployContainer.getAgentProcesses(true, new StringBuffer()).values()) {
			processNameBox.addItem(p.getAgentProcess());
		}
	}

	private void saveAgentRegButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_saveAgentRegButtonActionPerformed

		// Copies the component values, including the process name through saverAux, into the bound
		// agent before it is sent to the container.
		if (binder_onWfAgentReg != null) {
			binder_onWfAgentReg.saveAll();
		}

		// Updates the agent object held by the binder, which is the one selected last in the tree.
		Ret ret = BstudioGlobal.getApp().localDeployContainer.updateAgent(PoUpdateAction.Update,
				(WfAgentReg) binder_onWfAgentReg.getBindedObj());
		Wftool.messageDialog(ret.isRetSuccess(), ret.isRetSuccess() ? "保存成功" : "保存失败:" + ret.toString());
	}// GEN-LAST:event_saveAgentRegButtonActionPerformed

	// utils ----------------------------------------------------
	private void showMainCard(String cardName) {
		// CardLayout.show does nothing for a name that no card was added under.
		CardLayout layout = (CardLayout) mainCardPanel.getLayout();
		layout.show(mainCardPanel, cardName);
	}

	/**
	 * Enablement is set as a pair (new, delete) so every caller decides both items at once.
	 */
	private void enablePopMenuItem(boolean newEnable, boolean deleteEnable) {
		miNew.setEnabled(newEnable);
		miDelete.setEnabled(deleteEnable);
	}

	// Variables declaration
	javax.swing.JTextField agentNameField;
	javax.swing.JTextField ipAddrField;
	javax.swing.JTextField agentIdField;
	/**
	 * Its items come from refreshProcessItems; the selected value comes from the bound agent.
	 */
	javax.swing.JComboBox<String> processNameBox;
	javax.swing.JComboBox<String> statusBox;
	javax.swing.JLabel jLabel1;
	javax.swing.JLabel jLabel2;
	javax.swing.JLabel jLabel3;
	javax.swing.JTextField agentProcessField;
	javax.swing.JScrollPane jScrollPane2;
	javax.swing.JTextPane agentProcessToStringPane;
	javax.swing.JLabel jLabel4;
	javax.swing.JLabel jLabel5;
	javax.swing.JLabel jLabel6;
	javax.swing.JLabel jLabel7;
	/**
	 * Uses CardLayout with the three cards added in initComponents.
	 */
	javax.swing.JPanel mainCardPanel;
	javax.swing.JScrollPane jScrollPane3;
	javax.swing.JTextPane helpInfoPane;
	javax.swing.JSplitPane jSplitPane1;
	javax.swing.JScrollPane jScrollPane1;
	/**
	 * Its nodes carry a NodeType client property and a user object that the handlers cast by that
	 * type.
	 */
	org.jdesktop.swingx.JXTree jtree;
	javax.swing.JPanel emptyForm;
	javax.swing.JPanel processForm;
	javax.swing.JPanel agentForm;
	/**
	 * Attached to jtree as its component popup menu.
	 */
	javax.swing.JPopupMenu pop;
	javax.swing.JMenuItem miNew;
	javax.swing.JMenuItem miDelete;
	javax.swing.JButton saveAgentRegButton;
	// End of variables declaration//GEN-END:variables
}
