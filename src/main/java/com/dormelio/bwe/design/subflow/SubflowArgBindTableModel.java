/*
 * Table model over a list of SubflowArgBindReg rows with four columns: sequence, argument name,
 * property name and bind value. Only the bind-value column accepts edits, and every write goes
 * through toBindValue, so stored values are trimmed and carry the "@bind:" prefix unless empty.
 */
package com.dormelio.bwe.design.subflow;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

/**
 * 子流程参数绑定表: 序号, 参数名, 属性名, 绑定值. 只有绑定值可编辑; 写入的非空值不带 "@bind:" 时自动加上.
 */
public class SubflowArgBindTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	static final String[] COLUMNS = { "序号", "参数名称", "属性名称", "绑定描述" };
	private final List<SubflowArgBindReg> rows = new ArrayList<SubflowArgBindReg>();

	public void addRow(SubflowArgBindReg reg) {
		rows.add(reg);
		// Notifies listeners of exactly the one appended row.
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
	}

	public void clear() {
		rows.clear();
		fireTableDataChanged();
	}

	public SubflowArgBindReg getRow(int row) {
		return rows.get(row);
	}

	public int getRowCount() {
		return rows.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		// Column 0 holds Integer so the table renders and aligns the sequence numbers as numbers.
		return columnIndex == 0 ? Integer.class : String.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 3;
	}

	public Object getValueAt(int rowIndex, int columnIndex) {
		SubflowArgBindReg r = rows.get(rowIndex);
		switch (columnIndex) {
			case 0:
				// The stored index is zero-based; idx 0 shows as 1.
				return r.getIdx() + 1;
			case 1:
				return r.getArgName();
			case 2:
				return r.getPropName();
			default:
				// Column 3 and any larger index both return the bind value.
				return r.getValue();
		}
	}

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// Writes to the other three columns are ignored even if a caller bypasses isCellEditable.
		if (columnIndex != 3)
			return;
		// A null value becomes "", which clears the binding.
		rows.get(rowIndex).setValue(toBindValue(aValue == null ? "" : aValue.toString()));
		fireTableCellUpdated(rowIndex, columnIndex);
	}

	/** "abc" -&gt; "@bind:abc"; 已带前缀或为空时原样返回 */
	static String toBindValue(String s) {
		// Trims first: " amount " gives "@bind:amount", "@bind:x" stays unchanged, and "   " gives
		// "".
		String v = s.trim();
		if (v.isEmpty() || v.startsWith(SubflowArgBindReg.BIND_LEADING))
			return v;
		return SubflowArgBindReg.BIND_LEADING + v;
	}
}
