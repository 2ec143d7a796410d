/*
 * Edits a table cell with a combo box offering seven fixed Java type names, from java.lang.String
 * to java.sql.Timestamp, and returns the chosen name.
 */
package com.dormelio.agent.dagent.fb;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;

public class TableCellEditor_4_VarType extends DefaultCellEditor {
	/**
	 * Field initializers run after the super constructor returns, so getComponent() already gives
	 * the combo box passed in the constructor.
	 */
	final JComboBox editorComponent = (JComboBox) getComponent();
	final DefaultComboBoxModel editModel = (DefaultComboBoxModel) editorComponent
			.getModel();

	public TableCellEditor_4_VarType() {
		super(new JComboBox(new DefaultComboBoxModel()));
		editModel.removeAllElements();
		editModel.addElement("java.lang.String");
		editModel.addElement("int");
		editModel.addElement("long");
		editModel.addElement("float");
		editModel.addElement("double");
		editModel.addElement("boolean");
		editModel.addElement("java.sql.Timestamp");
	}

	@Override
	public Object getCellEditorValue() {
		return (String) editModel.getSelectedItem();
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value,
			boolean isSelected, int row, int column) {
		// The cell's current value becomes the selection before the editor is shown.
		editModel.setSelectedItem(value);
		return editorComponent;
	}
}
