/*
 * Edits the design of a workflow node that produces text from a code template. The user picks a
 * template text, then binds each template argument to an input expression. On OK the choices are
 * written back into the node's properties and input bindings. The host must call setEnv first,
 * because onInit and designNode both dereference the node; onInit mounts the template selector,
 * fills the flow-variable tree and makes the argument table a drop target. designNode reloads the
 * saved state and blocks in a modal dialog, while template-tree selections arrive through update.
 * Bindings live in a buffer keyed by argument name, which the table model reads when it rebuilds
 * rows.
 */
package com.dormelio.agent.bcautil.fb;

import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.kernel.po.WfNodeRuntimePropBindO;
import com.dormelio.pub.db.QueryColumn;
import com.dormelio.pub.gui.FlowVarsTreePane;
import com.dormelio.pub.gui.util.I_DockCompActionListener;
import com.dormelio.pub.gui.util.TransferableHashMap;
import com.dormelio.pub.gui.util.WfShell_Dialog;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.templ.panes.tbase.TemplateDirPane_4_Select;
import com.dormelio.studio.templ.panes.tbase.TemplateTreeModel;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXTable;

public class UtilAct_TextCreatorDesignPanel extends JPanel implements I_NodeDesigner, I_DockCompActionListener, DropTargetListener, Observer {
	final static public Log log = LogFactory.getLog();
	/**
	 * Shared default font for this panel's text; the face name is a CJK font, and Font falls back
	 * to a default face if it is absent.
	 */
	final public static Font defFont = new Font("宋体", Font.PLAIN, 12);
	StringBuffer errInfo = new StringBuffer();
	final BStudioApp app = BStudioApp.getApp();
	WfNodeRt wfNode;
	TlTemplateReg targetTemplate = null;
	final DefaultListModel listModel = new DefaultListModel();
	DropTarget dropTarget01;
	HibDataConnect workingHdc = null;
	final Map<String, QueryColumn> colMetas = new HashMap<String, QueryColumn>();
	/**
	 * Working copy of the node's input bindings, keyed by template argument name. It is filled
	 * from the node by restore, changed by setBindingRow, and copied back to the node only in
	 * saveDesignProperties. LinkedHashMap keeps the order in which keys were first put.
	 */
	final Map<String, WfNodeRuntimePropBindI> runtimePropBindListBuffer_input = new LinkedHashMap<String, WfNodeRuntimePropBindI>();
	final Map<String, WfNodeRuntimePropBindO> runtimePropBindListBuffer_output = new LinkedHashMap<String, WfNodeRuntimePropBindO>();
	WfShell_Dialog dlg;
	/**
	 * Starts as Cancel, so closing the dialog any way other than the OK button makes designNode
	 * return Cancel and save nothing.
	 */
	Const.DialogButton exitButton = Const.DialogButton.Cancel;
	final TemplateDirPane_4_Select selectPane = new TemplateDirPane_4_Select();
	int recentFocusRowNo = -1;
	JButton applyButton;
	JButton applyInputExpressButton;
	JButton cancelButton;
	FlowVarsTreePane flowVarsTreePane;
	JEditorPane inputExpressPane;
	JLabel jLabel1;
	JLabel jLabel2;
	JPanel jPanel1;
	JPanel jPanel2;
	JPanel jPanel3;
	JScrollPane jScrollPane1;
	JScrollPane jScrollPane2;
	JScrollPane jScrollPane3;
	JSplitPane jSplitPane1;
	JSplitPane jSplitPane2;
	JTextField jTextField1;
	JTextField jTextField2;
	JToolBar jToolBar1;
	JPanel jXPanel1;
	JPanel jXPanel2;
	JButton okButton;
	JButton restoreButton;
	JSplitPane split;
	JLabel statusLabel;
	JTextField templDescField;
	JEditorPane templateTextPane;
	JPanel toolbarPane;
	JXTable varArgMapTable;
	final Ret ret = new Ret();
	/**
	 * Committed selection that saveDesignProperties writes out; it changes only through restore or
	 * the apply button.
	 */
	TlTemplateTextReg textReg;
	TlTemplateReg templateReg;
	/**
	 * Last template text seen in the selector tree; it stays separate from textReg so browsing
	 * alone never alters what gets saved.
	 */
	private TlTemplateTextReg browsedTextReg;
	private TlTemplateReg browsedTemplateReg;
	/**
	 * Inner class instance, so its refillArgs can read the enclosing panel's binding buffer
	 * directly.
	 */
	final ArgsBindingTableModel tableModel = new ArgsBindingTableModel();

	public UtilAct_TextCreatorDesignPanel() {
		initComponents();

		// Widths follow the model's column order: 120 for the argument name and 200 for the bound
		// expression.
		Uitool.setTableColumnWidths(varArgMapTable, new int[] { 120, 200 });
	}

	private void applyButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_applyButtonActionPerformed
	{// GEN-HEADEREND:event_applyButtonActionPerformed
		// Promotes the browsed selection to the committed one. The apply button is enabled only
		// after update has seen a Content node, so both browsed values are set by then.
		this.textReg = browsedTextReg;
		this.templateReg = browsedTemplateReg;
		assert selectPane.getTemplDomain() != null;
		assert textReg != null;
		assert templateReg != null;

		// Bindings belong to the previous template's arguments, so they are dropped; refillArgs
		// then finds no match and every expression cell starts empty.
		runtimePropBindListBuffer_input.clear();
		runtimePropBindListBuffer_output.clear();
		tableModel.refillArgs(templateReg.getArgs().values());

		// Builds the description shown and later saved as templateComment, e.g. domain "D",
		// template "T", text id 7 gives "D:T/7".
		templDescField.setText(String.format("%s:%s/%s", selectPane.getTemplDomain().getDomainName(), templateReg.getTemplName(), textReg.getTemplId()));
	}// GEN-LAST:event_applyButtonActionPerformed

	private void applyInputExpressButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_applyInputExpressButtonActionPerformed
	{//GEN-HEADEREND:event_applyInputExpressButtonActionPerformed
		// Nothing selected (-1) means there is no argument to bind, so the button does nothing.
		int row = this.varArgMapTable.getSelectedRow();
		if (row == -1)
			return;
		// JXTable can sort rows, so the view index is mapped to the model index before reading the
		// argument name from column 0.
		row = this.varArgMapTable.convertRowIndexToModel(row);

		// Stores the editor text as the selected argument's expression, both in the table cell and
		// in the binding buffer.
		setBindingRow(tableModel, row, (String) tableModel.getValueAt(row, 0), inputExpressPane.getText());
	}// GEN-LAST:event_applyInputExpressButtonActionPerformed

	private void cancelButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_cancelButtonActionPerformed
	{//GEN-HEADEREND:event_cancelButtonActionPerformed
		this.exitButton = Const.DialogButton.Cancel;
		dlg.setVisible(false);
	}// GEN-LAST:event_cancelButtonActionPerformed

	@Override
	public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {
		// Reloads the node's saved template and bindings each time the dialog opens, so edits
		// abandoned with Cancel do not carry over.
		restoreButtonActionPerformed(null);

		final String title = String.format("设计文本创建：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());

		dlg = new WfShell_Dialog(app, title, true);
		dlg.setModal(true);
		dlg.setBounds(r);
		dlg.setContentPane(this);
		// Registers for template-tree selection events; update receives them while the dialog is
		// open.
		selectPane.getObservable().addObserver(this);

		// The dialog is modal, so open blocks until the OK or Cancel handler hides it; only then
		// is it disposed and exitButton read.
		dlg.open();
		dlg.dispose();

		// Saving happens only after OK. saveDesignProperties may refuse when no template is
		// committed, but the Ok result is still returned.
		if (exitButton == Const.DialogButton.Ok) {
			saveDesignProperties();

		}
		return exitButton;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {
		// 注意 创建传送对象，获得拖放的数据
		try {
			Transferable tr = dtde.getTransferable();
			DataFlavor[] flavors = tr.getTransferDataFlavors();// 获得可接受的接受类型
			for (int i = 0; i < flavors.length; i++) {
				// Only a serialized Java object is taken; the first matching flavor is used and
				// the loop ends with return.
				if (flavors[i].isMimeTypeEqual("application/x-java-serialized-object")) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);// 指示拖曳操作可能性

					Object o = tr.getTransferData(flavors[i]);// 获得数据里的内容
					// The drag source is expected to carry the expression as a String; it is cast
					// without a further check below.
					assert o instanceof String;

					// The drop target is registered on varArgMapTable in onInit, so a JXTable here
					// is that table.
					Component c = dtde.getDropTargetContext().getComponent();
					if (c instanceof JXTable) {
						onDropToTable((String) o, (JXTable)c, dtde);
					}

					dtde.dropComplete(true);// 指示对 dragEnter 的调用方拖曳操作已经完成
					return;
				}
			}
			// No offered flavor matched, so the drop is reported as failed; an exception while
			// reading the data is logged and reported as failed too.
			dtde.dropComplete(false);
		} catch (Exception e) {
			log.error(e);
			dtde.dropComplete(false);
		}
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 * WARNING: Do NOT modify this code. The content of this method is 
	 * always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents() {

		statusLabel = new JLabel();
		toolbarPane = new JPanel();
		jLabel1 = new JLabel();
		templDescField = new JTextField();
		jToolBar1 = new JToolBar();
		restoreButton = new JButton();
		okButton = new JButton();
		cancelButton = new JButton();
		jSplitPane1 = new JSplitPane();
		jXPanel1 = new JPanel();
		split = new JSplitPane();
		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		templateTextPane = new JEditorPane();
		applyButton = new JButton();
		jTextField1 = new JTextField();
		jXPanel2 = new JPanel();
		jSplitPane2 = new JSplitPane();
		flowVarsTreePane = new FlowVarsTreePane();
		jPanel2 = new JPanel();
		jScrollPane3 = new JScrollPane();
		varArgMapTable = new JXTable();
		jPanel3 = new JPanel();
		jLabel2 = new JLabel();
		jScrollPane2 = new JScrollPane();
		inputExpressPane = new JEditorPane();
		applyInputExpressButton = new JButton();
		jTextField2 = new JTextField();

		setLayout(new BorderLayout());

		statusLabel.setText("状态");
		add(statusLabel, BorderLayout.SOUTH);

		toolbarPane.setLayout(new FlowLayout(FlowLayout.LEFT, 2, 0));

		jLabel1.setText("文本模板：");
		toolbarPane.add(jLabel1);

		templDescField.setEditable(false);
		templDescField.setPreferredSize(new Dimension(200, 20));
		toolbarPane.add(templDescField);

		restoreButton.setIcon(Wftool.getIcon("restore.gif", Const.WfIconType.Toolbar));
		restoreButton.setText("restore");
		restoreButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				restoreButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(restoreButton);

		okButton.setText("确定");
		okButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(okButton);

		cancelButton.setText("取消");
		cancelButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(cancelButton);

		toolbarPane.add(jToolBar1);

		add(toolbarPane, BorderLayout.NORTH);

		jSplitPane1.setDividerLocation(250);
		jSplitPane1.setDividerSize(3);
		jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);

		jXPanel1.setLayout(new BorderLayout());

		split.setDividerLocation(200);
		split.setDividerSize(3);

		templateTextPane.setEditable(false);
		jScrollPane1.setViewportView(templateTextPane);

		applyButton.setText("应用");
		// Stays disabled until update reports that a template text, not a folder or other tree
		// node, was picked.
		applyButton.setEnabled(false);
		applyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				applyButtonActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
						.add(
								jPanel1Layout.createSequentialGroup().addContainerGap()
										.add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 390, GroupLayout.PREFERRED_SIZE).addPreferredGap(LayoutStyle.RELATED)
										.add(applyButton).addContainerGap(34, Short.MAX_VALUE)));
		jPanel1Layout.setVerticalGroup(
				jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
						.add(
								jPanel1Layout.createSequentialGroup().addContainerGap()
										.add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(applyButton).add(GroupLayout.TRAILING, jScrollPane1))
										.addContainerGap()));

		// The left side of this split stays empty here; onInit puts the template selector there.
		split.setRightComponent(jPanel1);

		jXPanel1.add(split, BorderLayout.CENTER);

		jTextField1.setBackground(new Color(0, 0, 255));
		jTextField1.setForeground(new Color(255, 255, 255));
		jTextField1.setText("模板选择");
		jXPanel1.add(jTextField1, BorderLayout.NORTH);

		jSplitPane1.setLeftComponent(jXPanel1);

		jXPanel2.setLayout(new BorderLayout());

		jSplitPane2.setDividerLocation(200);
		jSplitPane2.setLeftComponent(flowVarsTreePane);

		jPanel2.setLayout(new BorderLayout());

		// Both columns are read-only, so expressions change only through a drop from the variable
		// tree or the "<<" button.
		varArgMapTable.setModel(tableModel);
		varArgMapTable.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				varArgMapTableKeyReleased(evt);
			}
		});
		varArgMapTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				varArgMapTableMouseClicked(evt);
			}
		});
		jScrollPane3.setViewportView(varArgMapTable);

		jPanel2.add(jScrollPane3, BorderLayout.CENTER);

		jLabel2.setText("输入表达式：");

		jScrollPane2.setViewportView(inputExpressPane);

		applyInputExpressButton.setText("<<");
		applyInputExpressButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				applyInputExpressButtonActionPerformed(evt);
			}
		});

		GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
		jPanel3.setLayout(jPanel3Layout);
		jPanel3Layout.setHorizontalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
						.add(
								jPanel3Layout.createSequentialGroup().addContainerGap()
										.add(
												jPanel3Layout
														.createParallelGroup(GroupLayout.LEADING, false).add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 278, GroupLayout.PREFERRED_SIZE)
														.add(
																jPanel3Layout.createSequentialGroup().add(jLabel2).addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																		.add(applyInputExpressButton))).addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
		jPanel3Layout.setVerticalGroup(
				jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
						.add(
								jPanel3Layout.createSequentialGroup().addContainerGap()
										.add(jPanel3Layout.createParallelGroup(GroupLayout.BASELINE).add(jLabel2).add(applyInputExpressButton)).addPreferredGap(LayoutStyle.RELATED)
										.add(jScrollPane2, GroupLayout.DEFAULT_SIZE, 318, Short.MAX_VALUE).addContainerGap()));

		jPanel2.add(jPanel3, BorderLayout.EAST);

		jSplitPane2.setRightComponent(jPanel2);

		jXPanel2.add(jSplitPane2, BorderLayout.CENTER);

		jTextField2.setBackground(new Color(0, 0, 255));
		jTextField2.setForeground(new Color(255, 255, 255));
		jTextField2.setText("参数映射");
		jXPanel2.add(jTextField2, BorderLayout.NORTH);

		jSplitPane1.setRightComponent(jXPanel2);

		add(jSplitPane1, BorderLayout.CENTER);

	}// </editor-fold>//GEN-END:initComponents

	private void okButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_okButtonActionPerformed
	{//GEN-HEADEREND:event_okButtonActionPerformed
		// Hiding the modal dialog returns control to designNode, which then reads this value.
		this.exitButton = Const.DialogButton.Ok;
		dlg.setVisible(false);
	}// GEN-LAST:event_okButtonActionPerformed

	@Override
	public void onDestroy() {
	}

	public void onDockCompAction(String name, String value) {
	}

	private void onDropToTable(String express, JXTable table, DropTargetDropEvent dtde) {
		Point pt = dtde.getLocation();

		// rowAtPoint gives -1 when the drop lands below the last row or outside the table, and
		// such drops are ignored.
		int row = table.rowAtPoint(pt);
		if (row < 0)
			return;

		// Selects the target row so the expression editor and the highlighted row refer to the
		// same argument.
		table.changeSelection(row, 0, false, false);
		DefaultTableModel tm = (DefaultTableModel) table.getModel();
		String key = (String) tm.getValueAt(row, 0);

		// On success the editor also shows the dropped expression, matching what varArgMapRowFocus
		// would show for that row.
		boolean b = setBindingRow(tm, row, key, express);
		if (b)
			this.inputExpressPane.setText(express);
	}

	@Override
	public boolean onInit(StringBuffer errInfo) {
		TemplateDirPane_4_Select select_pane = selectPane;
		// The selector is created as a field, so this only mounts it into the top split beside the
		// template text view.
		this.split.setLeftComponent(select_pane);

		// Fills the variable tree from the flow currently being built in the studio and from this
		// node; its entries are the drag sources for the table.
		this.flowVarsTreePane.wfinit(this.app.getWorkingWfFlowBuild(), wfNode);

		// This panel is the listener, so drops on the argument table reach drop and then
		// onDropToTable.
		this.dropTarget01 = new DropTarget(this.varArgMapTable, this);

		return true;
	}

	protected void onInputBindingRowFocused() {
	}

	@SuppressWarnings("unchecked")
	private void restoreButtonActionPerformed(ActionEvent evt)//GEN-FIRST:event_restoreButtonActionPerformed
	{//GEN-HEADEREND:event_restoreButtonActionPerformed
		// Each lookup below returns early on null, leaving the panel as it was; a new node without
		// saved ids therefore just opens empty.
		final TlDomainReg domain = selectPane.openTemplateDomain(wfNode.properties.getPropValAsInt("templateDomainId"));
		if (domain == null)
			return;

		final CodeTemplatePool p = CodeTemplatePool.getPool(domain.getTemplDomainId());
		if (p == null)
			return;

		// Assigned before the null check, so a missing template clears the committed template
		// while textReg keeps its earlier value.
		templateReg = p.getTemplateReg(wfNode.properties.getPropValAsInt("templateId"), false);
		if (templateReg == null)
			return;

		// Called before the template's contents and arguments are read below.
		p.checkTemplateChildrenLoading(templateReg);

		// The saved templateTextId is the content id written by saveDesignProperties, looked up
		// among the template's contents.
		this.textReg = (TlTemplateTextReg) templateReg.getContents().getByK1(wfNode.properties.getPropValAsInt("templateTextId"));
		if (this.textReg != null)
			templateTextPane.setText(textReg.getContentText());

		// The buffer is reloaded from the node before refillArgs, so the table shows the saved
		// expression for each argument name that still exists.
		runtimePropBindListBuffer_input.clear();
		for (WfNodeRuntimePropBindI pb : wfNode.runtimePropBindList_Input.values())
			runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);

		tableModel.refillArgs(templateReg.getArgs().values());

		// The description needs a text, so it is set only when the saved text was found; otherwise
		// the field keeps its previous value.
		if (this.textReg != null)
			templDescField.setText(String.format("%s:%s/%s", selectPane.getTemplDomain().getDomainName(), templateReg.getTemplName(), textReg.getTemplId()));
	}// GEN-LAST:event_restoreButtonActionPerformed

	private void saveDesignProperties() {
		// Without both a template and a text nothing is written, and the node keeps whatever
		// properties it had before.
		if (this.templateReg == null || this.textReg == null) {
			Wftool.messageDialog("警告", JOptionPane.WARNING_MESSAGE, "没有选择模版，本节点不能执行。");
			return;
		}

		wfNode.properties.setProp("templateDomainId", this.templateReg.getTemplDomainId());
		wfNode.properties.setProp("templateId", this.templateReg.getTemplId());
		// Stores the content id; restore later uses it to find the same text among the template's
		// contents.
		wfNode.properties.setProp("templateTextId", this.textReg.getContentId());
		wfNode.properties.setProp("templateComment", templDescField.getText());

		// Replaces the node's input bindings wholesale with the buffer, so bindings removed by
		// apply are removed from the node too; output bindings are not touched.
		wfNode.runtimePropBindList_Input.clear();
		for (WfNodeRuntimePropBindI pb : runtimePropBindListBuffer_input.values())
			wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
	}

	private boolean setBindingRow(DefaultTableModel tm, int row, String key, String express) {
		WfNodeRuntimePropBindI pb = runtimePropBindListBuffer_input.get(key);
		tm.setValueAt(express, row, 1);

		// Always builds a new binding for the argument, passing the node's identity, the
		// expression and the model row index, and replaces any earlier entry for the same key.
		pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode.getNodeId(), key, "", "", express, row, "d", "", "", "");
		runtimePropBindListBuffer_input.put(key, pb);
		// Always reports success; callers still branch on the result.
		return true;
	}

	@Override
	public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
		// Only the node is kept; the app and env arguments are not stored.
		this.wfNode = wfNode;
		assert wfNode != null;
	}

	@Override
	public void update(Observable o, Object arg) {
		@SuppressWarnings("unchecked")
		TransferableHashMap<String, Object> transfer = (TransferableHashMap<String, Object>) arg;
		// The selector sends a map whose "TemplTreeNodeType" entry says which kind of tree node
		// was picked.
		TemplateTreeModel.TemplTreeNodeType type = (TemplateTreeModel.TemplTreeNodeType)transfer.get("TemplTreeNodeType");
		
		switch (type)
		{
		// A Content node carries both the text and its owning template, so the text can be
		// previewed and later applied.
		case Content:
			this.browsedTextReg = (TlTemplateTextReg)transfer.get("TlTemplateTextReg");
			this.browsedTemplateReg = (TlTemplateReg)transfer.get("TlTemplateReg");
			templateTextPane.setText(browsedTextReg.getContentText());
			applyButton.setEnabled(true);
			break;
		// Any other node type disables apply; the last browsed text and template stay set but
		// cannot be applied.
		default:
			applyButton.setEnabled(false);
			break;
		}
	}

	private boolean validateDesignData(StringBuffer errInfo) {
		return true;
	}

	private void varArgMapRowFocus() {
		int row = this.varArgMapTable.getSelectedRow();
		// With no selection the editor is cleared, so it never shows a value for a row that is not
		// selected.
		if (row == -1) {
			this.inputExpressPane.setText("");
			return;
		}
		// Maps a sorted or filtered view row to its model row before reading the expression in
		// column 1.
		row = this.varArgMapTable.convertRowIndexToModel(row);

		inputExpressPane.setText((String) tableModel.getValueAt(row, 1));
	}

	private void varArgMapTableKeyReleased(KeyEvent evt)//GEN-FIRST:event_varArgMapTableKeyReleased
	{//GEN-HEADEREND:event_varArgMapTableKeyReleased
		varArgMapRowFocus();
	}// GEN-LAST:event_varArgMapTableKeyReleased

	private void varArgMapTableMouseClicked(MouseEvent evt)//GEN-FIRST:event_varArgMapTableMouseClicked
	{//GEN-HEADEREND:event_varArgMapTableMouseClicked
		varArgMapRowFocus();
	}// GEN-LAST:event_varArgMapTableMouseClicked

	class ArgsBindingTableModel extends DefaultTableModel {

		ArgsBindingTableModel() {
			// Starts with no rows; refillArgs supplies one row per template argument.
			super(new Object[][] {}, new String[] { "模板参数", "输入表达式" });
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			if (columnIndex == 0)
				return String.class;
			else
				return String.class;
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Both branches return false: neither the name nor the expression can be typed into
			// the table.
			if (columnIndex == 0)
				return false;
			else
				return false;
		}

		void refillArgs(final Collection<TlArgsReg> args) {
			// Setting the row count to zero removes all rows, so each call rebuilds the table
			// rather than appending to it.
			this.setRowCount(0);
			
			for (TlArgsReg arg : args) {
				// Arguments without a buffered binding show an empty expression; matching is by
				// exact argument name.
				final WfNodeRuntimePropBindI pb = runtimePropBindListBuffer_input.get(arg.getArgName());
				final String val = pb == null ? "" : pb.getInputBindingTargetExpress();

				this.addRow(new String[] { arg.getArgName(), val });
			}
		}

	}
}
