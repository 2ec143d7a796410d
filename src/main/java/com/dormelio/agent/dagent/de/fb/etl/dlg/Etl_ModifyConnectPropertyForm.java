/*
 * Modal panel that edits a table bean's connection alias, schema, catalog and table name. The
 * constructor builds the widgets, then wfinit fills the alias list from the application's active
 * data connections and copies the bean's current values in. It also disables fields that do not
 * apply to the bean's object type. work() creates the dialog and blocks until OK or Cancel hides
 * it. The bean is written only by the OK handler, and only when alias and table name are
 * non-empty. work() then returns whether OK succeeded.
 */
package com.dormelio.agent.dagent.de.fb.etl.dlg;

import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.db.DbConst;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 变更ETL表的连接属性: 数据连接别名, schema, catalog, 表名.
 * 元数据不自动刷新, 由"更新元数据"完成.
 */
public class Etl_ModifyConnectPropertyForm extends JPanel {

	/**
	 * The bean is edited in place; there is no copy to roll back to.
	 */
	final EtlTableBean tableBean;
	/**
	 * Set only in work(). The button handlers use it, so the panel must be shown through work().
	 */
	JDialog dlg;
	/**
	 * Becomes true only after validation passes in the OK handler. Cancel or closing the window
	 * leaves it false.
	 */
	boolean okFlag = false;

	final JComboBox aliasBox = new JComboBox();
	final JTextField schemaField = new JTextField();
	final JTextField catalogField = new JTextField();
	final JTextField tableNameField = new JTextField();

	public Etl_ModifyConnectPropertyForm(EtlTableBean tableBean) {
		this.tableBean = tableBean;
		// initComponents must run before wfinit, because wfinit fills the widgets laid out there.
		initComponents();
		wfinit();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		JPanel p = new JPanel(new GridBagLayout());
		String[] labels = { "数据连接:", "Schema:", "Catalog:", "表名:" };
		java.awt.Component[] comps = { aliasBox, schemaField, catalogField, tableNameField };
		// Row i holds label i and component i. The two arrays must stay the same length and in the
		// same order.
		for (int i = 0; i < labels.length; i++) {
			GridBagConstraints c = new GridBagConstraints();
			c.gridx = 0;
			c.gridy = i;
			c.anchor = GridBagConstraints.EAST;
			c.insets = new Insets(4, 6, 4, 4);
			p.add(new JLabel(labels[i]), c);
			c = new GridBagConstraints();
			c.gridx = 1;
			c.gridy = i;
			c.weightx = 1;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.insets = new Insets(4, 0, 4, 6);
			p.add(comps[i], c);
		}
		add(p, BorderLayout.CENTER);

		JPanel bp = new JPanel();
		JButton okButton = new JButton("确定");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Hiding the modal dialog returns control to work() with okFlag unchanged.
				dlg.setVisible(false);
			}
		});
		bp.add(okButton);
		bp.add(cancelButton);
		add(bp, BorderLayout.SOUTH);
	}

	private void wfinit() {
		// The alias box is editable, so an alias missing from the loaded connection list can still
		// be typed or kept.
		aliasBox.setEditable(true);
		BStudioApp app = BstudioGlobal.getApp();
		// Connections are listed only when an application is present and the bean's alias is not
		// the file-table alias. Otherwise the box holds just the current alias.
		if (app != null && !EtlTableBean.FILE_TABLE_ALIAS.equals(tableBean.getAlias())) {
			app.checkLocalMetaContainerReady();
			LocalMetaDataContainer meta = app.getLocalMetaDataContainer();
			if (meta != null) {
				// activeHDCs is read right after this call. The message buffer passed in is
				// discarded.
				meta.getActiveHDCs(false, new StringBuffer());
				for (HibDataConnect hdc : meta.activeHDCs.values()) {
					aliasBox.addItem(hdc.getAlias());
				}
			}
		}
		// Setting the item on an editable combo shows the alias even when it is not in the list.
		aliasBox.setSelectedItem(tableBean.getAlias());
		schemaField.setText(tableBean.getSchema());
		catalogField.setText(tableBean.getCatalog());
		tableNameField.setText(tableBean.getTableName());

		// 文件表与命名查询没有连接上的schema/catalog
		boolean dbObj = tableBean.getDbObjType() == DbConst.DbObjType.Table
				|| tableBean.getDbObjType() == DbConst.DbObjType.View;
		schemaField.setEnabled(dbObj);
		catalogField.setEnabled(dbObj);
		// Only file tables lock the alias. Named queries keep an editable alias even though schema
		// and catalog are disabled.
		aliasBox.setEnabled(tableBean.getDbObjType() != DbConst.DbObjType.FileTable);
	}

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		Object a = aliasBox.getSelectedItem();
		// A null selection becomes "", which fails the check below. Surrounding blanks are trimmed
		// before saving.
		String alias = a == null ? "" : a.toString().trim();
		String tableName = tableNameField.getText().trim();
		if (alias.isEmpty() || tableName.isEmpty()) {
			Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "数据连接和表名不能为空。");
			// Returning here keeps the dialog open so the user can correct the input.
			return;
		}
		tableBean.setAlias(alias);
		tableBean.setSchema(schemaField.getText().trim());
		tableBean.setCatalog(catalogField.getText().trim());
		tableBean.setTableName(tableName);
		tableBean.getSchemaPrefixedTableName();
		// Set before hiding so the blocked setVisible in work() resumes with true.
		okFlag = true;
		dlg.setVisible(false);
	}

	/** 模态显示; 确定后表属性已变更 */
	public boolean work() {
		BStudioApp app = BstudioGlobal.getApp();
		dlg = new JDialog(app == null ? null : app.getMainFrame(), "变更连接属性:" + tableBean.getTableName(), true);
		dlg.setContentPane(this);
		dlg.setBounds(app == null ? new java.awt.Rectangle(100, 100, 400, 220) : app.getCenterBounds(400, 220));
		// Blocks here because the dialog is modal, until one of the buttons hides it.
		dlg.setVisible(true);
		// Disposed after each use. A later work() call builds a fresh dialog around the same
		// panel.
		dlg.dispose();
		return okFlag;
	}

}
