/*
 * Table cell editor for password values that wraps a PasswordPropCellForm, loads the cell value
 * into it and returns the form's value when editing stops.
 */
package com.dormelio.bstudio.propsheet;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * Password 编辑方式的单元格编辑器, 编辑组件为 PasswordPropCellForm。
 */
public class PropCellEditor_Password extends AbstractCellEditor implements TableCellEditor {

	final PasswordPropCellForm form;

	public PropCellEditor_Password(PasswordPropCellForm form) {
		this.form = form;
		form.setCellEditor(this);
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		form.setValue(value);
		// Deferred so that focus and selection apply after the table has placed the form; with
		// selectAll, typing replaces the whole old password.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				form.getPasswordField().requestFocusInWindow();
				form.getPasswordField().selectAll();
			}
		});
		return form;
	}

	public Object getCellEditorValue() {
		return form.getValue();
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		// A mouse click starts editing only on a double click; key and programmatic starts are
		// always accepted.
		if (e instanceof MouseEvent)
			return ((MouseEvent) e).getClickCount() >= 2;
		return true;
	}
}
