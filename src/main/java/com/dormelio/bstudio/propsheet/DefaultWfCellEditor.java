/*
 * Table cell editor over a text field. For formatted fields it works with the parsed value rather
 * than the raw text, and it keeps editing open while the text cannot be parsed. Editing starts on
 * a double click.
 */
package com.dormelio.bstudio.propsheet;

import java.awt.Component;
import java.text.ParseException;

import javax.swing.DefaultCellEditor;
import javax.swing.JFormattedTextField;
import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * 以文本框(含格式化输入框, 如 TimeSelectPane)为编辑组件的表格单元编辑器。
 * 格式化输入框取其提交后的值; 输入无效时不结束编辑。
 */
public class DefaultWfCellEditor extends DefaultCellEditor {

	final JTextField field;

	public DefaultWfCellEditor(JTextField field) {
		super(field);
		this.field = field;
		setClickCountToStart(2);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		Component c = super.getTableCellEditorComponent(table, value, isSelected, row, column);
		String s = value == null ? "" : value.toString();
		if (field instanceof JFormattedTextField) {
			JFormattedTextField f = (JFormattedTextField) field;
			f.setText(s);
			try {
				// Parses the text into the field's value so that getCellEditorValue returns the
				// cell's content even if the user changes nothing.
				f.commitEdit();
			} catch (ParseException ex) {
				// 原值不合格式时保留输入框当前值
			}
		} else {
			field.setText(s);
		}
		return c;
	}

	@Override
	public Object getCellEditorValue() {
		if (field instanceof JFormattedTextField) {
			Object v = ((JFormattedTextField) field).getValue();
			return v == null ? "" : v.toString();
		}
		return field.getText();
	}

	@Override
	public boolean stopCellEditing() {
		if (field instanceof JFormattedTextField) {
			JFormattedTextField f = (JFormattedTextField) field;
			try {
				f.commitEdit();
			} catch (ParseException ex) {
				// Returning false keeps the editor open on text that does not parse, instead of
				// committing a stale value.
				return false;
			}
		}
		return super.stopCellEditing();
	}
}
