/*
 * A table model whose rows each hold a bean in column 0, with the other cells produced by the
 * subclass's getRowData. Adding, filling, saving and removing rows go through the bean and call
 * overridable hooks. When isAutoUpdateRow is true, edits to the other cells can be written back
 * through updateCellToBean.
 */
package com.dormelio.pub.gui.jtablex;

import com.dormelio.api.pub.Ret;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.DefaultTableModel;

/**
 * 以对象为行的表格模型: 第0列(隐藏列)存放行对象本身, 其余列由 getRowData 生成。
 * 列定义放在 columnAliasMap 中, 由 JTableWorkPanel 据此设置列宽和隐藏列。
 */
public abstract class TableModelWithAliasCol<T> extends DefaultTableModel implements I_JTableDataHandler<T> {

	protected static final Log log = LogFactory.getLog();

	/** 列别名 -> 列定义, 按加入顺序 */
	protected Map<String, TableColumnAliasUtil> columnAliasMap = new LinkedHashMap<String, TableColumnAliasUtil>();

	// ///////////// 子类实现 ///////////////
	public abstract Object[] getRowData(T bean);

	public abstract T createDefaultBean();

	/** 是否一次加载全部数据(由 JTableWorkPanel 创建时调用) */
	public abstract boolean loadAllDatas();

	public abstract String getDeleteWarnMessage(Collection<T> deleteTargets);

	public abstract boolean isAppendEnable();

	public abstract boolean isSaveEnable();

	public abstract boolean isDeleteEnable();

	/** 单元格编辑后是否自动回写行对象(updateCellToBean) */
	public abstract boolean isAutoUpdateRow();

	// ///////////// 可覆盖的钩子 ///////////////
	protected void addBeanAux(T e) {
	}

	protected void saveBeanAux(int row, T e) {
	}

	protected T removeBeanEx(T e) {
		return e;
	}

	/** 把单元格的值写回行对象, 返回是否已写回 */
	public boolean updateCellToBean(int row, int col) {
		return false;
	}

	public Map<String, TableColumnAliasUtil> getColumnAliasMap() {
		return columnAliasMap;
	}

	/**
	 * getRowData must put the bean itself at index 0, because getBeanByRow reads it back from
	 * there.
	 */
	public void addRow(T e) {
		addBeanAux(e);
		super.addRow(getRowData(e));
	}

	public void addAll(Collection<? extends T> beans) {
		if (beans == null) {
			return;
		}
		for (T e : beans) {
			addRow(e);
		}
	}

	public void clear() {
		setRowCount(0);
	}

	@SuppressWarnings("unchecked")
	public T getBeanByRow(int row) {
		// Out-of-range rows, and a model with no columns, give null rather than an exception.
		if (row < 0 || row >= getRowCount() || getColumnCount() == 0) {
			return null;
		}
		return (T) getValueAt(row, 0);
	}

	/** 按行顺序返回全部行对象 */
	public List<T> getDatas() {
		List<T> list = new ArrayList<T>();
		for (int i = 0; i < getRowCount(); i++) {
			list.add(getBeanByRow(i));
		}
		return list;
	}

	public int indexOfBean(T e) {
		for (int i = 0; i < getRowCount(); i++) {
			// Beans are matched by identity, so an equal copy is not found.
			if (getBeanByRow(i) == e) {
				return i;
			}
		}
		return -1;
	}

	@SuppressWarnings("unchecked")
	public void fillRow(int row, Object[] rowData) {
		if (row < 0 || row >= getRowCount() || rowData == null) {
			return;
		}
		// 直接写入行数据, 不触发 updateCellToBean
		Vector<Object> v = (Vector<Object>) dataVector.get(row);
		// Only as many cells as both sides have are copied; five values written into a four-column
		// row fill four cells.
		for (int c = 0; c < rowData.length && c < v.size(); c++) {
			v.set(c, rowData[c]);
		}
		fireTableRowsUpdated(row, row);
	}

	public void fillRow(int row, T e) {
		fillRow(row, getRowData(e));
	}

	public Ret saveBean(int row, T e) {
		saveBeanAux(row, e);
		fillRow(row, e);
		return Ret.getSuccessRet();
	}

	/** 删除指定行及其对象, 返回被删除的对象 */
	public T removeBean(int row) {
		// The bean is read before removeRow so the hook still gets it, and the hook's result is
		// what gets returned.
		T e = getBeanByRow(row);
		T r = removeBeanEx(e);
		removeRow(row);
		return r;
	}

	@Override
	public void setValueAt(Object aValue, int row, int column) {
		super.setValueAt(aValue, row, column);
		// Column 0 holds the bean itself, so only edits to the other columns reach
		// updateCellToBean.
		if (column > 0 && isAutoUpdateRow()) {
			updateCellToBean(row, column);
		}
	}
}
