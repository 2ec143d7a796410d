/*
 * Swing panel that edits one WxNewsItem shown in a table row. rebind records the row and item and
 * copies the title, description, picture link, target link and order number into the fields. OK
 * copies the fields back through updateBean and has the table data handler refill that row from
 * the updated item. Cancel calls rebind again with the same row and item, which throws away
 * unsaved edits. OK does nothing until setTableDataHandler has been called and a non-null item is
 * bound to a row of zero or more.
 */
package com.dormelio.agent.weixin.design.sub;

import com.dormelio.agent.weixin.bo.WxNewsItem;
import com.dormelio.pub.gui.jtablex.I_JTableDataHandler;
import com.dormelio.pub.gui.jtablex.I_TableRowGuiBinder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

/**
 * 编辑一条图文. rebind 把对象填入界面, 确定写回对象并刷新表格行, 取消重新装入对象。
 */
public class WxNewsItemRowEditorForm extends JPanel implements I_TableRowGuiBinder<WxNewsItem> {

	final JTextField titleField = new JTextField(20);
	final JTextArea descriptionArea = new JTextArea(4, 20);
	final JTextField picUrlField = new JTextField(20);
	final JTextField urlField = new JTextField(20);
	/**
	 * The order-number spinner starts at 1 and steps by 1 within 0 to 999. Its model holds Integer
	 * values, so the cast in updateBean holds.
	 */
	final JSpinner idxSpinner = new JSpinner(new SpinnerNumberModel(1, 0, 999, 1));
	final JButton okButton = new JButton("确定");
	final JButton cancelButton = new JButton("取消");

	/**
	 * -1 means no row is bound, and the OK handler ignores clicks while the row is below zero.
	 */
	int bindingRow = -1;
	WxNewsItem bindingBean;
	I_JTableDataHandler h;

	public WxNewsItemRowEditorForm() {
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		JPanel fields = new JPanel(new GridBagLayout());
		descriptionArea.setLineWrap(true);
		addRow(fields, 0, "图文消息标题:", titleField);
		// The four-line description area wraps lines (set just above) and sits in a scroll pane,
		// so longer text scrolls instead of stretching the form.
		addRow(fields, 1, "图文消息描述:", new JScrollPane(descriptionArea));
		addRow(fields, 2, "图片链接:", picUrlField);
		addRow(fields, 3, "跳转链接:", urlField);
		addRow(fields, 4, "输出顺序号:", idxSpinner);
		add(fields, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rebind(bindingRow, bindingBean);
			}
		});
		// Starting unbound empties every field and disables both buttons, so nothing can be
		// written back before a real row is bound.
		rebind(-1, null);
	}

	private void addRow(JPanel p, int row, String label, java.awt.Component c) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = row;
		gc.insets = new Insets(2, 4, 2, 4);
		// NORTHWEST keeps each label at the top of its row, which matters for the taller
		// description row.
		gc.anchor = GridBagConstraints.NORTHWEST;
		p.add(new JLabel(label), gc);
		// The label takes column 0 and the field column 1. weightx 1 gives all extra width to the
		// field column.
		gc.gridx = 1;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		p.add(c, gc);
	}

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (h == null || bindingBean == null || bindingRow < 0)
			return;
		updateBean();
		// getRowData builds a fresh row array from the just-updated item, and fillRow pushes it
		// into the table, so the table shows the edited values.
		h.fillRow(bindingRow, h.getRowData(bindingBean));
	}

	@Override
	public void rebind(int rowNo, WxNewsItem e) {
		bindingRow = rowNo;
		bindingBean = e;
		titleField.setText(e == null || e.getTitle() == null ? "" : e.getTitle());
		descriptionArea.setText(e == null || e.getDescription() == null ? "" : e.getDescription());
		picUrlField.setText(e == null || e.getPicUrl() == null ? "" : e.getPicUrl());
		urlField.setText(e == null || e.getUrl() == null ? "" : e.getUrl());
		// With no item the spinner shows 0, which lies inside its 0 to 999 range.
		idxSpinner.setValue(Integer.valueOf(e == null ? 0 : e.getIdx()));
		boolean b = e != null;
		okButton.setEnabled(b);
		cancelButton.setEnabled(b);
	}

	@Override
	public WxNewsItem getBindingBean() {
		return bindingBean;
	}

	@Override
	public int getBindingRow() {
		return bindingRow;
	}

	@Override
	public WxNewsItem updateBean() {
		if (bindingBean == null)
			return null;
		bindingBean.setTitle(titleField.getText());
		bindingBean.setDescription(descriptionArea.getText());
		bindingBean.setPicUrl(picUrlField.getText());
		bindingBean.setUrl(urlField.getText());
		// The spinner value is stored as it stands, so an out-of-range order number cannot be
		// saved.
		bindingBean.setIdx((Integer) idxSpinner.getValue());
		return bindingBean;
	}

	@Override
	public boolean isSaveEnable() {
		return true;
	}

	@Override
	public void setPkFieldsEditable(boolean b) {
	}

	@Override
	public void setTableDataHandler(I_JTableDataHandler h) {
		this.h = h;
	}
}
