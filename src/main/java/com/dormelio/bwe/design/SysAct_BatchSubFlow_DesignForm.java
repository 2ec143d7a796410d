/*
 * Edits a batch-subflow node in a modal dialog that shows the node's subflow name, an argument
 * binding table, a sync/async choice and a combo of the flow's "squeue" subjects. designNode wraps
 * the panel in the dialog, loadProperties fills every control from the node, and the call blocks
 * until OK or Cancel hides the dialog. Choosing a subject lists its property keys that start with
 * its rtpropLeading value, and a selected key can be dragged out of that list as copied text. OK
 * writes the flag, the chosen subject and each "@bind:" table value back into the node. A separate
 * button rebuilds the node's inArg_/outArg_ scene variables from the subflow's argument nodes.
 */
package com.dormelio.bwe.design;

import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.bwe.design.subflow.SubflowArgBindReg;
import com.dormelio.bwe.design.subflow.SubflowArgBindTableForm;
import com.dormelio.bwe.design.subflow.SubflowArgBindTableModel;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ItemEvent;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;

/**
 * setEnv must supply wfNode, and onInit must create tableModel, before designNode runs, because
 * loadProperties and saveProperties use both.
 */
public class SysAct_BatchSubFlow_DesignForm extends javax.swing.JPanel implements
		I_NodeDesigner {
	public final static Log log = LogFactory.getLog();
	public static final Font defFont = new Font("宋体", Font.PLAIN, 12);
	StringBuffer errInfo = new StringBuffer();

	/**
	 * Taken from the static accessor when the panel is built; setEnv does not replace it with its
	 * own app argument.
	 */
	final AbstractStudioApp app = AbstractStudioApp.getApp();
	WfNodeRt wfNode;

	/**
	 * Null until onInit takes it from the argument table form; loadProperties adds rows to it and
	 * saveProperties reads them back.
	 */
	SubflowArgBindTableModel tableModel;

	/**
	 * Backing model of sqPropList, so clearing or adding here changes the visible list at once.
	 */
	final DefaultListModel listModel = new DefaultListModel();
	final DragSource dragSource = new DragSource();
	/**
	 * Created in onInit on sqPropList with the copy action, so a drag gesture there reaches
	 * dragImpl.
	 */
	DragGestureRecognizer dragGestureRecognizer = null;
	MyDragOnSqueueArg dragImpl = null;

	public SysAct_BatchSubFlow_DesignForm() {
		initComponents();
	}

	/**
	 * Serial handed to each new scene-variable view; the rebuild resets it to 100, so the first
	 * variable gets 100, the next 101, and so on.
	 */
	int sceneSerial = 100;

	/**
	 * Registers one scene variable twice: as a property view in custPropViewList and as an empty
	 * property in the node, both keyed by varName and both using the type char derived from p's
	 * full type string.
	 */
	private void createSceneVar(String varName, WfPropUnit p) {
		String mappedJavaType = p.getWholeVarTypeString();
		char varTypeChar = WfRuntimeJavaShell
				.getVarTypeCharFromString(mappedJavaType);
		// An empty name creates nothing and leaves sceneSerial unchanged, since the increment sits
		// inside this branch.
		if (!Stringtool.isStringEmpty(varName)) {
			WfPropertyView pv = new WfPropertyView(
					varName, sceneSerial++, varName, 's', varTypeChar,
					"", "",
					false, true,
					'c',
					"", "",
					"", "",
					false, false,
					"", false);
			wfNode.custPropViewList.put(varName,pv);
			// The stored value is always the empty string; p contributes only its type.
			wfNode.properties.setProp(varName, "", varTypeChar);

		}
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		buttonGroup1 = new javax.swing.ButtonGroup();
		jLabel1 = new javax.swing.JLabel();
		bindingSqBox = new javax.swing.JComboBox();
		jLabel2 = new javax.swing.JLabel();
		syncButton = new javax.swing.JRadioButton();
		asynButton = new javax.swing.JRadioButton();
		jLabel3 = new javax.swing.JLabel();
		subFlowNameField = new javax.swing.JTextField();
		createSceneVars_bySubFlowArgs = new javax.swing.JButton();
		jScrollPane2 = new javax.swing.JScrollPane();
		// Built on listModel so on_bindingSqBoxSelected updates it without touching the list
		// itself.
		sqPropList = new javax.swing.JList(listModel);
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		jtableContainer = new javax.swing.JPanel();

		jLabel1.setText("绑定的数据主体:");

		// Swing fires this for both the deselected and the newly selected item; the handler reacts
		// only to SELECTED.
		bindingSqBox.addItemListener(new java.awt.event.ItemListener() {
			public void itemStateChanged(java.awt.event.ItemEvent evt) {
				bindingSqBoxItemStateChanged(evt);
			}
		});

		jLabel2.setText("子流程控制:");

		buttonGroup1.add(syncButton);
		// Default before loadProperties applies the node's syncAsynFlag.
		syncButton.setSelected(true);
		syncButton.setText("同步");

		buttonGroup1.add(asynButton);
		asynButton.setText("异步");

		jLabel3.setText("子流程名称:");

		// Read-only: the name comes from the node's subFlowName and is not saved back.
		subFlowNameField.setEditable(false);

		createSceneVars_bySubFlowArgs
				.setText("从子流程输入输出参数创建情景变量");
		createSceneVars_bySubFlowArgs
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						createSceneVars_bySubFlowArgsActionPerformed(evt);
					}
				});

		jScrollPane2.setViewportView(sqPropList);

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

		// BorderLayout so onInit can put the argument table form in its CENTER.
		jtableContainer.setLayout(new java.awt.BorderLayout());

		// Horizontally the top band stacks the subject combo and the name field in one column,
		// followed by the sync controls and OK; Cancel sits at the right end of the scene-variable
		// button row, and the table sits beside the property list at the bottom.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addGroup(
																				layout
																						.createParallelGroup(
																								javax.swing.GroupLayout.Alignment.LEADING,
																								false)
																						.addGroup(
																								layout
																										.createSequentialGroup()
																										.addComponent(
																												jLabel1)
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												bindingSqBox,
																												javax.swing.GroupLayout.PREFERRED_SIZE,
																												182,
																												javax.swing.GroupLayout.PREFERRED_SIZE))
																						.addGroup(
																								layout
																										.createSequentialGroup()
																										.addComponent(
																												jLabel3)
																										.addPreferredGap(
																												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												subFlowNameField)))
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				jLabel2)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				syncButton)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				asynButton)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.addComponent(
																				okButton))
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addComponent(
																				createSceneVars_bySubFlowArgs)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.RELATED,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.addComponent(
																				cancelButton))
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addComponent(
																				jtableContainer,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				javax.swing.GroupLayout.DEFAULT_SIZE,
																				Short.MAX_VALUE)
																		.addPreferredGap(
																				javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
																		.addComponent(
																				jScrollPane2)))
										.addContainerGap()));
		// Vertically the name row comes first, then the scene-variable button row, then the
		// subject combo row, then the table and property list filling the rest.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel3)
														.addComponent(
																subFlowNameField,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE)
														.addComponent(jLabel2)
														.addComponent(syncButton)
														.addComponent(asynButton)
														.addComponent(okButton))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																createSceneVars_bySubFlowArgs)
														.addComponent(
																cancelButton))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(jLabel1)
														.addComponent(
																bindingSqBox,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING,
																false)
														.addComponent(
																jScrollPane2,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																286,
																Short.MAX_VALUE)
														.addComponent(
																jtableContainer,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE))
										.addContainerGap(
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)));
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Rebuilds the node's argument scene variables from the named subflow's build: the subflow is
	 * located by name, then its build by flow id, and any lookup failure shows a message and stops
	 * before anything changes.
	 */
	private void createSceneVars_bySubFlowArgsActionPerformed(
			java.awt.event.ActionEvent evt) {// GEN-FIRST:event_createSceneVars_bySubFlowArgsActionPerformed
		// Output-argument variables are handled only when the activity id is exactly
		// "SyncSubFlow"; otherwise only inArg_ variables are touched.
		boolean outArgsEnable = wfNode.getActivityId().equals("SyncSubFlow");
		
		String subFlowName = wfNode.getPropValAsString("subFlowName");
		if (subFlowName == null || subFlowName.length() == 0) {
			Wftool.messageDialog(false, "subFlowName空。无法定位子流程");
			return;
		}
		WfFlowRegRt subFlow = app.getLocalResContainer().getFlow(subFlowName,true);
		if (subFlow == null) {
			Wftool.messageDialogFmt(false, "子流程未找到：%s", subFlowName);
			return;
		}
		WfFlowBuildRt subFvb = app.getLocalResContainer().getFlowVerBuild(subFlow.getFlowId(),0,true);
		if (subFvb == null) {
			Wftool.messageDialogFmt(false, "子流程WfFlowBuildRt未找到：%s", subFlowName);
			return;
		}
		
		String inVarNameLeading = "inArg_";
		String outVarNameLeading = "outArg_";
		// The wildcard lists the variables that will be removed, so the confirmation can name
		// them.
		List<String> varsToRemove = wfNode.listSceneVars(inVarNameLeading+"*");
		if(outArgsEnable){
			varsToRemove.addAll(wfNode.listSceneVars(outVarNameLeading+"*"));
		}
		
		StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。\n");
		if(!varsToRemove.isEmpty()){
			info.append("原有情景变量<").append(Toolfunc.listArray(varsToRemove,",")).append(">将被删除。\n");
		}
		info.append("将按照本过程的参数名称创建一个情景变量。\n注意：批量子流程因涉及@bind描述符，在情景变量中将自动转换为String类型。\n\n确认吗？");
		boolean b = Wftool.confirmDialog("确认",info.toString());
		// Declining leaves the node untouched, because removal happens only after this point.
		if(!b)
			return;

		//先删除原有情景变量
		wfNode.removeSceneVars(inVarNameLeading+"*");
		if(outArgsEnable){
			wfNode.removeSceneVars(outVarNameLeading+"*");
		}
		
		Integer.toString(1);
		// Restarts the view serials at 100 for the new set.
		this.sceneSerial = 100;
		
		StringBuffer createdSceneVars = new StringBuffer("本次创建的情景变量:\n");
		// Each input argument k that is not a basic node property becomes a scene variable
		// "inArg_"+k; for example, an argument "count" yields "inArg_count".
		for (String k : subFvb.getInArgsNode().properties.keySet()) {
			if(WfNodeRt.basicPropNames.contains(k))
				continue;
			String custProp = inVarNameLeading + k;
			WfPropUnit argPu = subFvb.getInArgsNode().properties.getPropUnit(k);
			// The unit is rebuilt as type 's' with its value converted by toStringX, so the
			// variable can hold an "@bind:" text.
			WfPropUnit pu = new WfPropUnit(argPu.getKey(), Toolfunc.toStringX(argPu.getVal()) /*设为String类型*/, 's');
			this.createSceneVar(custProp, pu);
			createdSceneVars.append(custProp).append(',');
		}
		if(outArgsEnable){
			// Output arguments keep their own property units, and so their own types, unlike the
			// inputs above.
			for (String k : subFvb.getOutArgsNode().properties.keySet()) {
				if(WfNodeRt.basicPropNames.contains(k))
					continue;
				String custProp = outVarNameLeading + k;
				this.createSceneVar(custProp,subFvb.getOutArgsNode().properties.getPropUnit(k));
				createdSceneVars.append(custProp).append(',');
			}
		}
		// Called with 1 after loops that append a comma after every created name.
		Stringtool.reduceLength(createdSceneVars, 1);
		Wftool.messageDialog(true, createdSceneVars.toString());
	}// GEN-LAST:event_createSceneVars_bySubFlowArgsActionPerformed

	/**
	 * OK saves first, then records Ok and hides the dialog; hiding it lets designNode's blocking
	 * setVisible call return.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_okButtonActionPerformed

		this.saveProperties();

		this.exitButton = Const.DialogButton.Ok;
		this.dlg.setVisible(false);
	}// GEN-LAST:event_okButtonActionPerformed

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_cancelButtonActionPerformed
		// Only hides the dialog, so exitButton keeps whatever it held, Cancel at first.
		this.dlg.setVisible(false);
	}// GEN-LAST:event_cancelButtonActionPerformed

	private void bindingSqBoxItemStateChanged(java.awt.event.ItemEvent evt) {// GEN-FIRST:event_bindingSqBoxItemStateChanged
		// Filters out the DESELECTED event for the old item, so the list is refilled once per
		// change.
		if (evt.getStateChange() == ItemEvent.SELECTED) {
			this.on_bindingSqBoxSelected();
		}
	}// GEN-LAST:event_bindingSqBoxItemStateChanged

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JRadioButton asynButton;
	private javax.swing.JComboBox bindingSqBox;
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JButton cancelButton;
	private javax.swing.JButton createSceneVars_bySubFlowArgs;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JLabel jLabel3;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JPanel jtableContainer;
	private javax.swing.JButton okButton;
	private javax.swing.JList sqPropList;
	private javax.swing.JTextField subFlowNameField;
	private javax.swing.JRadioButton syncButton;

	// End of variables declaration//GEN-END:variables

	// <I_NodeDesigner>

	@Override
	public void setEnv(AbstractStudioApp app, WfNodeRt wfNode,
			Map<String, String> envProps) {
		// Only the node is kept; the app and envProps arguments are not stored.
		this.wfNode = wfNode;
	}

	@Override
	public boolean onInit(StringBuffer errInfo) {
		// The table form is built here, not in the constructor, so tableModel exists only after
		// this call; it always returns true and leaves errInfo untouched.
		SubflowArgBindTableForm argTableForm = new SubflowArgBindTableForm();
		this.tableModel = argTableForm.getTableModel();
		this.jtableContainer.add(argTableForm, BorderLayout.CENTER);

		this.dragImpl = new MyDragOnSqueueArg();
		// Links sqPropList to dragImpl with copy as the only action, so a gesture there calls
		// dragGestureRecognized.
		dragGestureRecognizer = dragSource
				.createDefaultDragGestureRecognizer(sqPropList,
						DnDConstants.ACTION_COPY, dragImpl);
		return true;
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * Starts as Cancel and is changed only by the OK handler.
	 */
	Const.DialogButton exitButton = Const.DialogButton.Cancel;
	JDialog dlg;

	/**
	 * The dialog is modal and owned by the main frame; setVisible(true) blocks until a button
	 * hides it, then the dialog is disposed and, on Ok, saveProperties runs once more before the
	 * choice is returned.
	 */
	@Override
	public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {

		// For subject "S1" and node "N2" the title ends with "<S1.N2>".
		String title = String.format("设计 批量子流程 节点：<%s.%s>", wfNode
				.getSubjectName(), wfNode.getNodeName());
		dlg = new JDialog(this.app.getMainFrame(), title,
				true); // modal

		dlg.setBounds(r);
		dlg.setContentPane(this);
		// Must run before setVisible, since that call does not return until the dialog is hidden.
		this.loadProperties();
		dlg.setVisible(true);
		dlg.dispose();

		if (this.exitButton == Const.DialogButton.Ok) {
			this.saveProperties();
		}
		return this.exitButton;
	}

	// </I_NodeDesigner>

	private void loadProperties() {
		// Fills each control from the node: name field, binding table, sync flag, subject combo,
		// and then the property list.
		String subFlowName = wfNode.getPropValAsString("subFlowName");
		subFlowNameField.setText(subFlowName);
		
		int idx = 0;
		// Every node property whose name starts with "inArg_" becomes a table row numbered from 0,
		// in keySet iteration order, with its current value.
		for(String s : wfNode.properties.keySet()){
			if(s.startsWith("inArg_")){
				this.tableModel.addRow(new SubflowArgBindReg(idx,s,wfNode.getPropValAsString(s)));
				idx++;
			}
		}
		
		// ----------------------------------------------------------------
		String syncAsynFlag = wfNode.getPropValAsString("syncAsynFlag");
		// "s" in either case selects sync; any other value selects async.
		if (syncAsynFlag.equalsIgnoreCase("s")) {
			syncButton.setSelected(true);
		} else {
			asynButton.setSelected(true);
		}
		// ----------------------------------------------------------------
		DefaultComboBoxModel cmodel = (DefaultComboBoxModel) bindingSqBox.getModel();
		cmodel.removeAllElements();
		// The blank first entry lets no subject be selected; on_bindingSqBoxSelected then finds no
		// subject and leaves the list empty.
		cmodel.addElement("");              // 追加空行
		List<WfSubjectRt> list = wfNode.flowBuild.getSubjects("squeue");
		if(list!=null){
			// TreeSet sorts the names and drops repeats, so subjects "b", "a", "b" appear as "a",
			// "b".
			Set<String> ss = new TreeSet<String>();
			for(WfSubjectRt subj : list){
				ss.add(subj.getSubjectName());
			}
			for(String s : ss){
				cmodel.addElement(s);
			}
		}
		String bindingSQueue = wfNode.getPropValAsString("bindingSQueue");
		bindingSqBox.setSelectedItem(bindingSQueue);
		// Called directly because setSelectedItem fires no event when the stored value is already
		// selected, for example the blank entry, which the empty model selects when it is first
		// added; a second refill is harmless since the list is cleared first.
		on_bindingSqBoxSelected();
	}

	private void saveProperties() {
		// Sync is stored as "s" and async as "a", matching what loadProperties reads.
		wfNode.properties.setProp("syncAsynFlag", this.syncButton.isSelected() ? "s" : "a");
		// A blank selection is stored as whatever toStringX makes of the blank entry.
		wfNode.properties.setProp("bindingSQueue", Toolfunc.toStringX(this.bindingSqBox.getSelectedItem()));

		for (int row = 0; row < tableModel.getRowCount(); row++) {
			// Column 3 holds the value and column 2 the property name; only values starting with
			// "@bind:" are written, so other rows leave the node's property as it was.
			String propValue = (String)this.tableModel.getValueAt(row, 3);
			if(propValue!=null && propValue.startsWith("@bind:")){
				String propName = (String)this.tableModel.getValueAt(row, 2);
				wfNode.properties.setProp(propName, propValue);
			}
		}
	}

	private void on_bindingSqBoxSelected() {
		// Cleared first so the list shows only the current subject's keys, or nothing when no
		// subject matches.
		listModel.clear();
		String sqName = (String) bindingSqBox.getSelectedItem();
		WfSubjectRt subj = wfNode.flowBuild.getSubject(sqName);
		if (subj == null) {
			return;
		}
		// Only keys starting with the subject's rtpropLeading value are listed; with prefix "rt_",
		// keys "rt_a" and "name" list only "rt_a".
		String preFix = subj.getPropValAsString("rtpropLeading");
		for (String key : subj.properties.keySet()) {
			if (key.startsWith(preFix)) {
				listModel.addElement(key);
			}
		}
	}

	/**
	 * As gesture listener it starts a copy drag of the selected list entry; as source listener it
	 * only records the pointer position on entry and ignores the other drag events.
	 */
	class MyDragOnSqueueArg implements DragSourceListener,
			DragGestureListener {
		int x = 0, y = 0;

		@Override
		public void dragEnter(DragSourceDragEvent dsde) {
			x = dsde.getX();
			y = dsde.getY();

		}

		@Override
		public void dragOver(DragSourceDragEvent dsde) {
		}

		@Override
		public void dropActionChanged(DragSourceDragEvent dsde) {
		}

		@Override
		public void dragExit(DragSourceEvent dse) {

		}

		@Override
		public void dragDropEnd(DragSourceDropEvent dsde) {
		}

		@Override
		public void dragGestureRecognized(DragGestureEvent dge) {
			String s = (String) sqPropList.getSelectedValue();
			// Without a selected, non-empty entry no drag starts.
			if(s!=null && !s.isEmpty()){
				StringSelection stringSelection = new StringSelection(s);
				try{
					// startDrag throws InvalidDnDOperationException when a drag is already
					// running; it is caught here, so the gesture then has no effect.
					dragSource.startDrag(dge, DragSource.DefaultCopyDrop, stringSelection, this);
				}
				catch(InvalidDnDOperationException e){
					
				}
			}
		}
		
	}
	
}
