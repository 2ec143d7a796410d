/*
 * Swing panel for editing how the columns of a stored procedure's output cursor parameter are
 * bound. A header names the parameter, the procedure and the connection alias, and a three-column
 * table lists cursor column, Java type and bound variable. Two buttons add and remove rows. Rows
 * live only in colsModel; the node, connection and procedure are kept as fields, and getPara
 * returns the parameter.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.db.meta.I_ProcPara;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * 存储过程输出游标的绑定定制页: 游标各列绑定到的情景变量.
 * 作为SceneVarCreatingDialog的一页显示.
 */
public class BProcOutCursorCustForm extends JPanel {

	final WfNodeRt wfNode;
	final HibDataConnect hdc;
	final Meta_Procedure procedure;
	final I_ProcPara para;

	/**
	 * Column order matters: the add handler reads index 0 for the column name and index 2 for the
	 * bound variable.
	 */
	final DefaultTableModel colsModel = new DefaultTableModel(new Object[][] {},
			new String[] { "游标列", "Java类型", "绑定变量" });
	final JTable colsTable = new JTable(colsModel);

	public BProcOutCursorCustForm(WfNodeRt wfNode, HibDataConnect hdc, Meta_Procedure procedure, I_ProcPara para) {
		this.wfNode = wfNode;
		this.hdc = hdc;
		this.procedure = procedure;
		this.para = para;
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		add(new JLabel(String.format("游标参数<%s> 过程<%s> 数据连接<%s>", para.getName(),
				procedure.getWholeSqlName(), hdc == null ? "" : hdc.getAlias())), BorderLayout.NORTH);
		add(new JScrollPane(colsTable), BorderLayout.CENTER);

		JPanel bp = new JPanel();
		JButton addButton = new JButton("增加列");
		addButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Starts from row count + 1 and rescans every row whenever that number clashes
				// with an existing column name or variable; e.g. rows col1 and col3 start at n =
				// 3, clash, and end as col4. For a parameter named @cur the variable prefix is
				// me.cursor_cur_col.
				int n = colsModel.getRowCount() + 1;
				String prefix = "me.cursor_" + para.getName().replace("@", "") + "_col";
				for (int r = 0; r < colsModel.getRowCount(); r++) {
					if (("col" + n).equals(colsModel.getValueAt(r, 0))
							|| (prefix + n).equals(colsModel.getValueAt(r, 2))) {
						n++;
						// Set to -1 so the loop's r++ restarts the scan at row 0, checking the new
						// number against every row.
						r = -1;
					}
				}
				colsModel.addRow(new Object[] { "col" + n, "java.lang.String",
						prefix + n });
			}
		});
		JButton removeButton = new JButton("删除列");
		removeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Removes only the first selected row; with no selection nothing happens.
				int row = colsTable.getSelectedRow();
				if (row != -1)
					colsModel.removeRow(row);
			}
		});
		bp.add(addButton);
		bp.add(removeButton);
		add(bp, BorderLayout.SOUTH);
	}

	public I_ProcPara getPara() {
		return para;
	}
}
