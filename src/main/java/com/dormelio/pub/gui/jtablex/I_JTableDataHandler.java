package com.dormelio.pub.gui.jtablex;

import com.dormelio.api.pub.Ret;

/**
 * 行编辑界面回写表格数据的接口, 由表格模型实现
 */
public interface I_JTableDataHandler<T> {

	/** 用对象生成一行的单元格数据 */
	Object[] getRowData(T bean);

	/** 用单元格数据刷新指定行 */
	void fillRow(int row, Object[] rowData);

	/** 用对象刷新指定行 */
	void fillRow(int row, T bean);

	/** 保存指定行的对象并刷新该行 */
	Ret saveBean(int row, T bean);
}
