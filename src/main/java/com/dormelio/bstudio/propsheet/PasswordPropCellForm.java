/*
 * Panel wrapping a password field that masks one property value and holds bindBean and propKey.
 * Pressing Enter asks the attached editor to stop editing.
 */
package com.dormelio.bstudio.propsheet;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Password 编辑方式的单元格面板: 以掩码显示和输入属性值。回车结束编辑。
 */
public class PasswordPropCellForm extends JPanel {

	final Object bindBean;
	final String propKey;
	final JPasswordField passwordField = new JPasswordField();
	/**
	 * Set after construction through setCellEditor; until then Enter does nothing.
	 */
	PropCellEditor_Password cellEditor;

	public PasswordPropCellForm(String value, Object bindBean, String propKey) {
		super(new BorderLayout());
		this.bindBean = bindBean;
		this.propKey = propKey;
		passwordField.setText(value);
		passwordField.setBorder(BorderFactory.createEmptyBorder(0, 2, 0, 2));
		passwordField.setToolTipText("输入属性 " + propKey + " 的值");
		passwordField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (cellEditor != null)
					cellEditor.stopCellEditing();
			}
		});
		add(passwordField, BorderLayout.CENTER);
	}

	void setCellEditor(PropCellEditor_Password cellEditor) {
		this.cellEditor = cellEditor;
	}

	public void setValue(Object value) {
		// A null value clears the field.
		passwordField.setText(value == null ? "" : value.toString());
	}

	public String getValue() {
		// getPassword returns a char array, which is turned into a String here, and an empty field
		// gives the empty string.
		return new String(passwordField.getPassword());
	}

	public JPasswordField getPasswordField() {
		return passwordField;
	}
}
