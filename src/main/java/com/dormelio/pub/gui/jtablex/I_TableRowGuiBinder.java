/*
 * A row editor driven by JTableWorkPanel. rebind receives the model row and bean, or -1 and null
 * when nothing is selected.
 */
package com.dormelio.pub.gui.jtablex;

/**
 * 表格选中行的编辑界面: 选中行变化时由 JTableWorkPanel 调用 rebind
 */
public interface I_TableRowGuiBinder<T> {

	void rebind(int rowNo, T bean);

	T getBindingBean();

	int getBindingRow();

	/** 把界面内容写回绑定对象并返回该对象 */
	T updateBean();

	boolean isSaveEnable();

	void setPkFieldsEditable(boolean b);

	void setTableDataHandler(I_JTableDataHandler h);
}
