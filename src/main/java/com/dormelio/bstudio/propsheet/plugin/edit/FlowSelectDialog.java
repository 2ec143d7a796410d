/*
 * A modal dialog for choosing a flow from the flow directory tree; the chosen flow's name becomes
 * the property value. onInit attaches the shared tree model, loads the directory with "*", expands
 * it and registers this dialog with the filter pane, whose notifications reach update and reload
 * the tree with the typed filter. Clicks and key presses in the tree set selectedFlow and show its
 * summary on the right, and Ok copies the flow name into val. The tree model is static, so every
 * instance of this dialog shares one directory model.
 */
package com.dormelio.bstudio.propsheet.plugin.edit;

import com.dormelio.bstudio.template.I_PropDefinePlugin;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.top.flow.FlowDirTreeModel;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;


public class FlowSelectDialog extends JDialog implements I_PropDefinePlugin, Observer {

	public static Log log = LogFactory.getLog();

	public FlowSelectDialog() {
		super(BstudioGlobal.getApp().getMainFrame(), true);
		initComponents();

	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		jSplitPane1 = new javax.swing.JSplitPane();
		jScrollPane2 = new javax.swing.JScrollPane();
		flowDescPane = new javax.swing.JEditorPane();
		jPanel2 = new javax.swing.JPanel();
		filterPane = new com.dormelio.pub.gui.util.DK_FilterPane_NT();
		jScrollPane1 = new javax.swing.JScrollPane();
		// The tree is built on the static model, which is set again below and in onInit.
		flowDirTree = new org.jdesktop.swingx.JXTree(treeModel);
		jPanel1 = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();

		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		// The left side holds the filter and the tree, and the right side holds the description
		// pane, split at 450 px.
		jSplitPane1.setDividerLocation(450);
		jSplitPane1.setDividerSize(3);

		// The description pane is read-only and uses the look-and-feel "control" colour.
		flowDescPane.setBackground(javax.swing.UIManager.getDefaults().getColor("control"));
		flowDescPane.setEditable(false);
		jScrollPane2.setViewportView(flowDescPane);

		jSplitPane1.setRightComponent(jScrollPane2);

		jPanel2.setLayout(new java.awt.BorderLayout());
		jPanel2.add(filterPane, java.awt.BorderLayout.NORTH);

		flowDirTree.setModel(treeModel);
		flowDirTree.setCellRenderer(new com.dormelio.pub.gui.WfTreeCellRender());
		flowDirTree.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				flowDirTreeKeyReleased(evt);
			}
		});
		flowDirTree.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				flowDirTreeMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(flowDirTree);

		jPanel2.add(jScrollPane1, java.awt.BorderLayout.CENTER);

		jSplitPane1.setLeftComponent(jPanel2);

		getContentPane().add(jSplitPane1, java.awt.BorderLayout.CENTER);

		// Width 0 with height 50: BorderLayout stretches the button bar to the dialog width
		// anyway.
		jPanel1.setPreferredSize(new java.awt.Dimension(0, 50));
		okButton.setText("确定");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		cancelButton.setText("取消");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				jPanel1Layout
						.createSequentialGroup()
						.add(83, 83, 83)
						.add(okButton)
						.add(37, 37, 37)
						.add(cancelButton)
						.addContainerGap(372, Short.MAX_VALUE)));
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				jPanel1Layout
						.createSequentialGroup()
						.addContainerGap()
						.add(
								jPanel1Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.BASELINE)
										.add(okButton).add(cancelButton)).addContainerGap(17,
								Short.MAX_VALUE)));

		getContentPane().add(jPanel1, java.awt.BorderLayout.SOUTH);

		pack();
	}

	/**
	 * Reacts to any released key, arrows included, by reading the current selection rather than
	 * the key code. selectedFlow is overwritten even when onTreeNodeFocus returns null, and the
	 * description is then cleared. For a flow, one line is added for each input argument of
	 * version build 0's in-args node, skipping the basic node property names; e.g. an argument
	 * "amount" of type int adds "amount int" under the "输入参数:" (input arguments) heading. If that
	 * build is null, only the summary and the heading are shown.
	 */
	private void flowDirTreeKeyReleased(KeyEvent evt) {
		WfTreeNode tn = Uitool.getWfTreeNode_onPossible(flowDirTree.getSelectionPath());
		WfFlowRegRt flow = treeModel.onTreeNodeFocus(tn);
		selectedFlow = flow;
		if (flow != null) {
			StringBuffer sb = new StringBuffer("输入参数:\n");
			WfFlowBuildRt b = flow.getFlowVerBuild(0);
			if (b != null) {
				WfProperties p = b.getInArgsNode().properties;
				for (WfPropUnit pu : p.values()) {
					if (!WfNodeRt.basicPropNames.contains(pu.getKey())) {
						sb.append(pu.getKey()).append(' ').append(pu.getVarTypeAsString()).append('\n');
					}
				}
			}
			flowDescPane.setText(flow.getSummaryText(", ") + '\n' + sb.toString());
		} else {
			flowDescPane.setText("");
		}

	}

	/**
	 * Only left clicks count, and the path is taken under the pointer instead of from the
	 * selection. A click on empty space returns before selectedFlow changes. Unlike the key
	 * handler, this shows only the summary, and it keeps the old description text when the result
	 * is null, though selectedFlow becomes null.
	 */
	private void flowDirTreeMouseClicked(MouseEvent evt) {
		if (!SwingUtilities.isLeftMouseButton(evt))
			return;
		TreePath tp = flowDirTree.getPathForLocation(evt.getX(), evt.getY());
		WfTreeNode tn = Uitool.getWfTreeNode_onPossible(tp);
		if (tn == null)
			return;
		selectedFlow = treeModel.onTreeNodeFocus(tn);
		if (selectedFlow != null) {
			flowDescPane.setText(selectedFlow.getSummaryText(", "));
		}
	}

	private void cancelButtonActionPerformed(ActionEvent evt) {
		this.setVisible(false);

	}

	private void okButtonActionPerformed(ActionEvent evt) {
		// With no selection the value given through setPropVal is kept, so Ok with nothing chosen
		// changes nothing.
		this.val = (selectedFlow == null) ? this.val : selectedFlow.getFlowName();
		this.setVisible(false);
	}

	com.dormelio.pub.gui.util.DK_FilterPane_NT filterPane;
	javax.swing.JEditorPane flowDescPane;
	org.jdesktop.swingx.JXTree flowDirTree;
	javax.swing.JButton cancelButton;
	javax.swing.JPanel jPanel1;
	javax.swing.JPanel jPanel2;
	javax.swing.JScrollPane jScrollPane1;
	javax.swing.JScrollPane jScrollPane2;
	javax.swing.JSplitPane jSplitPane1;
	javax.swing.JButton okButton;

	protected Map<String, String> envProps;

	protected Object bindObject;
	protected String key;
	protected Object val;

	/**
	 * Built once when the class loads, with a root branch labelled "流程目录" (flow directory); a
	 * refreshDir through one dialog changes what every instance shows.
	 */
	private static final FlowDirTreeModel treeModel = new FlowDirTreeModel(new WfTreeNode(
			WfTreeNode.TreeNodeType.Branch,
			"流程目录",
			Wftool.getIcon("flow.gif", Const.WfIconType.Toolbar)));

	/**
	 * The title is "<type> <name> <label>", with a label of "方法" (method) for 'm', "属性" (property)
	 * for 'p', or "未知类型" (unknown type) with the char for anything else. With assertions off, a
	 * bindObject that is not an I_WfObjInfo throws ClassCastException at the cast.
	 */
	public void setEnv(AbstractStudioApp app, Object bindObject, String propName, char editType,
			Map<String, String> envProps) {
		assert (app != null);
		assert (bindObject != null);
		this.bindObject = bindObject;
		this.key = propName;
		this.envProps = envProps;
		String p_or_m;
		switch (editType) {
			case 'm':
				p_or_m = String.format("方法%s", propName);
				break;
			case 'p':
				p_or_m = String.format("属性%s", propName);
				break;
			default:
				p_or_m = String.format("未知类型(%c)%s", editType, propName);
				break;
		}
		assert (bindObject instanceof I_WfObjInfo);
		I_WfObjInfo info = (I_WfObjInfo) bindObject;
		this.setTitle(String.format("%s %s %s", info.getObjTypeString(), info.getObjNameString(), p_or_m));
	}

	public void setPropVal(Object val) {
		this.val = val;
	}

	public String getPropValAsString() {
		return Toolfunc.toStringX(val);
	}

	public Object getPropVal() {
		return val;
	}

	final StringBuffer errInfo = new StringBuffer();

	/**
	 * Last flow focused in the tree, or null; only the Ok handler reads it.
	 */
	WfFlowRegRt selectedFlow;

	/**
	 * An x or y of -1 centres the dialog with getCenterBounds; the modal setVisible call blocks
	 * until Ok or Cancel hides the dialog, and the result is always true.
	 */
	public boolean runWizard(int x, int y, int w, int h, StringBuffer errInfo) {
		AbstractStudioApp app = AbstractStudioApp.getApp();
		this.setModal(true);
		if (x == -1 || y == -1) {
			this.setBounds(app.getCenterBounds(w, h));
		} else {
			this.setBounds(x, y, w, h);
		}

		this.setVisible(true);
		return true;
	}

	/**
	 * The directory is loaded before expandAll so that the expansion covers the loaded nodes. The
	 * observer is registered before filterPane.wfinit, so any notification wfinit sends reaches
	 * update. Calling onInit again does not add a second registration, because
	 * Observable.addObserver ignores an observer it already holds.
	 */
	public void onInit() {
		this.flowDirTree.setModel(treeModel);
		treeModel.refreshDir("*", false);
		flowDirTree.expandAll();
		filterPane.getObservable().addObserver(this);
		filterPane.wfinit("", false);
	}

	public void onClose() {
	}

	private String recentFilterString = "";

	/**
	 * The argument must be the filter text; with assertions off, a non-String argument throws
	 * ClassCastException at the cast. The tree is reloaded with that filter and then fully
	 * expanded.
	 */
	public void update(Observable o, Object arg) {
		assert (arg instanceof String);
		this.recentFilterString = (String) arg;
		treeModel.refreshDir(recentFilterString, false);
		Uitool.expandAllJTreeNode(flowDirTree);
	}

}
