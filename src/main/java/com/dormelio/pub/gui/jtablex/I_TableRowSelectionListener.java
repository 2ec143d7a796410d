package com.dormelio.pub.gui.jtablex;

/**
 * 表格选中行变化的监听器, 未选中时 row 为 -1, bean 为 null
 */
public interface I_TableRowSelectionListener<T> {

	void onRowSelect(int row, T bean);
}
