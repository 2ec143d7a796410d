/*
 * Table cell editor for plugin-edited properties that wraps one PluginPropCellPanel, links itself
 * back to the panel, and reads the value from the panel's text field.
 */
package com.dormelio.bstudio.propsheet;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * PluginDialog 编辑方式的单元格编辑器, 编辑组件为 PluginPropCellPanel。
 */
public class PropCellEditor_Plugin extends AbstractCellEditor implements TableCellEditor {

	final PluginPropCellPanel panel;

	public PropCellEditor_Plugin(PluginPropCellPanel panel) {
		this.panel = panel;
		// Gives the panel a way to call stopCellEditing after Enter or a successful plugin run.
		panel.setCellEditor(this);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// The same panel is reused for every cell, so each edit first overwrites the previous
		// cell's text.
		panel.setValue(value);
		return panel;
	}

	public Object getCellEditorValue() {
		return panel.getValue();
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		// 鼠标双击才开始编辑, 与表格的其它编辑器一致
		if (e instanceof MouseEvent)
			return ((MouseEvent) e).getClickCount() >= 2;
		return true;
	}
}
