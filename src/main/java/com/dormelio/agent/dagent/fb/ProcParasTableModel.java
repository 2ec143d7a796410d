package com.dormelio.agent.dagent.fb;

import javax.swing.table.DefaultTableModel;

/**
 * 存储过程参数绑定表: 序号, 参数, 数据类型, 输入输出, 输入绑定, 输出绑定.
 * 绑定通过下方的编辑框与拖放修改, 表格本身只读.
 */
public class ProcParasTableModel extends DefaultTableModel {

	public ProcParasTableModel() {
		super(new Object[][] {}, new String[] { "序号", "参数", "数据类型", "输入输出", "输入绑定", "输出绑定" });
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}
}
