/*
 * Provides the modal designer for a workflow node that creates a table from a stored SQL template.
 * setEnv must run first, because designNode reads wfNode right away. designNode wraps this panel
 * in a dialog and loads the model from the node's stored JAXB bytes, or uses a fresh model. It
 * then fills the fields from the model and the node properties, and blocks while the dialog is
 * shown. The OK handler writes the edited template back into the node's bytes. After the dialog
 * closes, designNode writes the table name and drop flag into the node properties, but only if OK
 * was pressed.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.agent.dagent.jdbc.model.JdbcAct_CreateTable_Model;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.LayoutStyle;

public class CreateTableDesignForm extends javax.swing.JPanel implements I_NodeDesigner {
	public static final Log log = LogFactory.getLog();
	public final static Font defFont = new java.awt.Font("宋体", java.awt.Font.PLAIN, 12);
	StringBuffer errInfo = new StringBuffer();
	final BStudioApp app = BStudioApp.getApp();
	WfNodeRt wfNode;
	/**
	 * Starts as Cancel. The button handlers set it, and designNode reads it once the modal dialog
	 * returns.
	 */
	Const.DialogButton exitDialogButton = Const.DialogButton.Cancel;
	JDialog dlg;
	/**
	 * Kept between calls: when the node has no stored bytes and a model is already present, that
	 * model is reused instead of a new one.
	 */
	JdbcAct_CreateTable_Model model;

	public CreateTableDesignForm() {
		initComponents();
	}
	/**
	 * Hiding the dialog ends the blocking setVisible(true) in designNode, which then returns
	 * Cancel without touching the node.
	 */
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		exitDialogButton = Const.DialogButton.Cancel;
		dlg.setVisible(false);
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * Returns Ok or Cancel. The SQL template travels in the node pojo's JAXB bytes, while the
	 * table name and drop flag live in the node properties.
	 */
	@Override
	public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {
		String title = String.format("设计动态建表节点：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
		// The dialog is modal, so setVisible(true) below blocks until a button handler hides it.
		dlg = new JDialog(app.getMainFrame(), title, true);
		dlg.setBounds(r);
		dlg.setContentPane(this);
		byte[] bytes = wfNode.getPojo().getJaxbText();
		// A null or zero-length byte array means nothing is stored yet, so unmarshalling is
		// skipped.
		if (bytes != null && bytes.length != 0) {
			// The JAXB tool is looked up by the model's package name, and the unmarshalled object
			// is cast to the model class.
			Jaxbtool t = Jaxbtool.getJaxbtool(JdbcAct_CreateTable_Model.class.getPackage().getName());
			model = (JdbcAct_CreateTable_Model) t.unzipUnmarshal(bytes);
		}
		if (model == null)
			model = new JdbcAct_CreateTable_Model();
		
		// The table name and drop flag come from node properties, not from the model; only the SQL
		// template is restored from the model.
		targetTableNameField.setText(wfNode.getPropValAsString("tableName"));
		sqlTemplatePane.setText(model.getSqlTemplate());
		dropExistTableCheck.setSelected(wfNode.properties.getPropValAsBoolean("dropOnExist"));
		dlg.setVisible(true);
		// Disposal frees the window only; the field values read below are still held by the
		// panel's components.
		dlg.dispose();

		// The properties are written only on Ok; surrounding whitespace is trimmed, so "  T1 " is
		// stored as "T1".
		if (exitDialogButton == Const.DialogButton.Ok) {
			wfNode.properties.setProp("tableName",targetTableNameField.getText().trim());
			wfNode.properties.setProp("dropOnExist", dropExistTableCheck.isSelected());
		}
		return exitDialogButton;
	}


	private void initComponents() {
		jLabel1 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		sqlTemplatePane = new javax.swing.JEditorPane();
		jLabel2 = new javax.swing.JLabel();
		targetTableNameField = new javax.swing.JTextField();
		dropExistTableCheck = new javax.swing.JCheckBox();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		
		jLabel1.setText("创建脚本(表名变量为${tableName})：");
		jScrollPane1.setViewportView(sqlTemplatePane);
		
		jLabel2.setText("目标表名(建模中通常由脚本指定):");
		
		dropExistTableCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		dropExistTableCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));
		dropExistTableCheck.setText("创建前删除已存在的表");
		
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
		
		// Horizontally the script pane and table-name field stretch with the width (preferred 376
		// and 186, no maximum), and the OK/Cancel pair sits at the trailing edge with a fixed
		// 151-pixel gap after it.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
							.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
							.addComponent(jLabel1)
							.addGroup(layout.createSequentialGroup()
								.addComponent(jLabel2)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(targetTableNameField, GroupLayout.DEFAULT_SIZE, 186, Short.MAX_VALUE))
							.addComponent(dropExistTableCheck))
						.addContainerGap())
					.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
						.addComponent(okButton)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(cancelButton)
						.addGap(151, 151, 151)))
				)
		);
		// Vertically only the script pane grows (preferred 143); the labels, field, check box and
		// buttons keep their preferred heights.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addContainerGap()
				.addComponent(jLabel1)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(jLabel2)
					.addComponent(targetTableNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addComponent(dropExistTableCheck)
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(okButton)
					.addComponent(cancelButton))
				.addContainerGap())
		);
	}

	/**
	 * The rest of this handler still runs before designNode resumes, because the modal loop ends
	 * only after the current event has been dispatched.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		exitDialogButton = Const.DialogButton.Ok;
		dlg.setVisible(false);
		Jaxbtool t = Jaxbtool.getJaxbtool(model.getClass().getPackage().getName());
		// The template text is taken as typed; no variable substitution happens here.
		model.setSqlTemplate(sqlTemplatePane.getText());
		byte[] bytes = t.zipMarshal(model);
		dlg.setVisible(false);
		// The marshalled model replaces the node pojo's bytes; the node properties are written
		// later, in designNode.
		wfNode.getPojo().setJaxbText(bytes);
	}

	javax.swing.JButton cancelButton;
	javax.swing.JCheckBox dropExistTableCheck;
	javax.swing.JLabel jLabel1;
	javax.swing.JLabel jLabel2;
	javax.swing.JScrollPane jScrollPane1;
	javax.swing.JButton okButton;
	javax.swing.JEditorPane sqlTemplatePane;
	javax.swing.JTextField targetTableNameField;

	@Override
	public boolean onInit(StringBuffer errInfo) {
		// Always reports success; there is nothing to prepare before designNode.
		return true;
	}

	@Override
	public void setEnv(AbstractStudioApp app, WfNodeRt wfNode,Map<String, String> env) {
		this.wfNode = wfNode;
		assert this.wfNode!=null;
	}

}
