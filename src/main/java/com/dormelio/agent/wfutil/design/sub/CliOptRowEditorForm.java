/*
 * Panel that edits one CliOpt bound to a table row. rebind loads the fields and the derived
 * variable name. Typing in the option name or toggling the argument box rebuilds the preview from
 * a temporary CliOpt, so it follows CliOpt's own rule. OK writes the fields back through
 * updateBean and has the data handler refill the row. Cancel reloads the same bean. There is no
 * initial rebind, and the buttons are never disabled, so the OK and Cancel handlers rely on their
 * own checks.
 */
package com.dormelio.agent.wfutil.design.sub;

import com.dormelio.agent.wfutil.model.beans.CliOpt;
import com.dormelio.pub.gui.jtablex.I_JTableDataHandler;
import com.dormelio.pub.gui.jtablex.I_TableRowGuiBinder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * 编辑一个 CliOpt 行. 变量名由选项名和是否带参数得出, 随输入即时显示。
 * 确定写回对象并刷新表格行, 取消重新装入对象。
 */
public class CliOptRowEditorForm extends JPanel implements I_TableRowGuiBinder<CliOpt> {

	final JTextField optNameField = new JTextField(10);
	final JTextField longOptField = new JTextField(10);
	final JCheckBox hasArgBox = new JCheckBox("带参数");
	final JTextField sceneVarField = new JTextField(10);
	final JTextField noteField = new JTextField(16);
	final JButton okButton = new JButton("确定");
	final JButton cancelButton = new JButton("取消");

	/**
	 * Starts at 0 rather than -1, and OK does not check the row, so it uses whatever row rebind
	 * last set.
	 */
	int bindingRow = 0;
	CliOpt bindingBean = null;
	I_JTableDataHandler h;

	public CliOptRowEditorForm() {
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		JPanel fields = new JPanel(new GridBagLayout());
		addRow(fields, 0, "选项名:", optNameField);
		addRow(fields, 1, "长选项名:", longOptField);
		// An empty label keeps the check box in the field column, aligned with the text fields.
		addRow(fields, 2, "", hasArgBox);
		addRow(fields, 3, "变量名:", sceneVarField);
		addRow(fields, 4, "备注:", noteField);
		// Read-only, because it only shows the derived name.
		sceneVarField.setEditable(false);
		add(fields, BorderLayout.NORTH);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		add(buttons, BorderLayout.SOUTH);

		optNameField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				// keyReleased fires after the key has changed the text, so the preview reads the
				// new name.
				showSceneVarName();
			}
		});
		hasArgBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showSceneVarName();
			}
		});
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Ignored until a handler is set and a bean is bound.
				if (h == null || bindingBean == null)
					return;
				updateBean();
				h.fillRow(bindingRow, h.getRowData(bindingBean));
			}
		});
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rebind(bindingRow, bindingBean);
			}
		});
	}

	private void addRow(JPanel p, int row, String label, java.awt.Component c) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = row;
		gc.insets = new Insets(2, 4, 2, 4);
		gc.anchor = GridBagConstraints.WEST;
		p.add(new JLabel(label), gc);
		gc.gridx = 1;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		p.add(c, gc);
	}

	private void showSceneVarName() {
		// Only the name and flag are passed. The preview comes from CliOpt's own getSceneVarName,
		// so it matches the table's column 4.
		CliOpt t = new CliOpt(optNameField.getText(), "", hasArgBox.isSelected(), "");
		sceneVarField.setText(t.getSceneVarName());
	}

	@Override
	public void rebind(int rowNo, CliOpt e) {
		bindingRow = rowNo;
		bindingBean = e;
		optNameField.setText(e == null || e.getOptName() == null ? "" : e.getOptName());
		longOptField.setText(e == null || e.getLongOpt() == null ? "" : e.getLongOpt());
		hasArgBox.setSelected(e != null && e.isHasArgFlag());
		noteField.setText(e == null || e.getNote() == null ? "" : e.getNote());
		// With no bean the derived field is emptied.
		sceneVarField.setText(e == null ? "" : e.getSceneVarName());
	}

	@Override
	public CliOpt getBindingBean() {
		return bindingBean;
	}

	@Override
	public int getBindingRow() {
		return bindingRow;
	}

	@Override
	public CliOpt updateBean() {
		if (bindingBean == null)
			return null;
		// The option name and long name are trimmed, but the note is kept as typed. The variable
		// name is not written back because it is derived.
		bindingBean.setOptName(optNameField.getText().trim());
		bindingBean.setLongOpt(longOptField.getText().trim());
		bindingBean.setHasArgFlag(hasArgBox.isSelected());
		bindingBean.setNote(noteField.getText());
		return bindingBean;
	}

	@Override
	public boolean isSaveEnable() {
		return true;
	}

	@Override
	public void setPkFieldsEditable(boolean b) {
		// The option name is the only field treated as a key.
		optNameField.setEditable(b);
	}

	@Override
	public void setTableDataHandler(I_JTableDataHandler h) {
		this.h = h;
	}
}
