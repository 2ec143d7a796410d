/*
 * Swing panel that edits the key, text, link and image of one WxWebMenuItem shown in a table row.
 * rebind loads the item into the fields and enables the buttons only for a non-null item. OK
 * writes the fields back through updateBean and has the table data handler refill the row. Cancel
 * rebinds the same item, which discards edits. The image "..." button gets its behaviour from the
 * main form's imgLink, which is given the button and the image field. OK does nothing until a
 * handler is set and a row of zero or more is bound.
 */
package com.dormelio.agent.weixin.design.webmenu;

import com.dormelio.agent.weixin.model.beans.WxWebMenuItem;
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
import javax.swing.JTextField;

/**
 * 编辑一个网页菜单项. 图片可用 "..." 从本地选取(主界面的 imgLink)。
 * 确定写回菜单项并刷新表格行, 取消重新装入。
 */
public class WxWebMenuItemEditorForm extends JPanel implements I_TableRowGuiBinder<WxWebMenuItem> {

	/**
	 * Must be non-null, because the constructor passes it to initComponents, which calls imgLink
	 * on it.
	 */
	final WxWebMenuMainForm mainForm;
	final JTextField menuKeyField = new JTextField(6);
	final JTextField menuTextField = new JTextField(16);
	final JTextField linkUrlField = new JTextField(16);
	final JTextField imgUrlField = new JTextField(16);
	final JButton imgButton = new JButton("...");
	final JButton okButton = new JButton("确定");
	final JButton cancelButton = new JButton("取消");

	int bindingRow = -1;
	WxWebMenuItem bindingBean;
	I_JTableDataHandler h;

	public WxWebMenuItemEditorForm(WxWebMenuMainForm mainForm) {
		this.mainForm = mainForm;
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		JPanel fields = new JPanel(new GridBagLayout());
		addRow(fields, 0, "菜单键:", menuKeyField, null);
		addRow(fields, 1, "菜单文字:", menuTextField, null);
		addRow(fields, 2, "链接:", linkUrlField, null);
		// Only the image row passes a tail component: the "..." button, placed in a third column.
		addRow(fields, 3, "图片:", imgUrlField, imgButton);
		add(fields, BorderLayout.NORTH);
		imgButton.setToolTipText("选择图片文件");
		// Called after the button and field are created and laid out, so the main form receives
		// the same instances the user sees.
		mainForm.imgLink(imgButton, imgUrlField);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		add(buttons, BorderLayout.SOUTH);
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Clicks before a handler is set, or while no item or no valid row is bound, are
				// ignored.
				if (h == null || bindingBean == null || bindingRow < 0)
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
		// Starting unbound empties the fields and disables OK, Cancel and the image button.
		rebind(-1, null);
	}

	private void addRow(JPanel p, int row, String label, java.awt.Component c, java.awt.Component tail) {
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridy = row;
		gc.insets = new Insets(2, 4, 2, 4);
		gc.anchor = GridBagConstraints.WEST;
		p.add(new JLabel(label), gc);
		gc.gridx = 1;
		gc.weightx = 1;
		gc.fill = GridBagConstraints.HORIZONTAL;
		p.add(c, gc);
		// The tail column gets weight 0 and no fill, so the button keeps its own size while the
		// text field takes the extra width.
		if (tail != null) {
			gc.gridx = 2;
			gc.weightx = 0;
			gc.fill = GridBagConstraints.NONE;
			p.add(tail, gc);
		}
	}

	@Override
	public void rebind(int rowNo, WxWebMenuItem e) {
		bindingRow = rowNo;
		bindingBean = e;
		menuKeyField.setText(e == null || e.getMenuKey() == null ? "" : e.getMenuKey());
		menuTextField.setText(e == null || e.getMenuText() == null ? "" : e.getMenuText());
		linkUrlField.setText(e == null || e.getLinkUrl() == null ? "" : e.getLinkUrl());
		imgUrlField.setText(e == null || e.getImgUrl() == null ? "" : e.getImgUrl());
		boolean b = e != null;
		okButton.setEnabled(b);
		cancelButton.setEnabled(b);
		// The image button is disabled along with OK and Cancel, so no image is picked while
		// nothing is bound.
		imgButton.setEnabled(b);
	}

	@Override
	public WxWebMenuItem getBindingBean() {
		return bindingBean;
	}

	@Override
	public int getBindingRow() {
		return bindingRow;
	}

	@Override
	public WxWebMenuItem updateBean() {
		if (bindingBean == null)
			return null;
		// The key, link and image are trimmed, but the menu text is kept as typed. The table model
		// and WxAct_WebMenu_Model also compare trimmed keys, so the trimming keeps the duplicate
		// checks consistent.
		bindingBean.setMenuKey(menuKeyField.getText().trim());
		bindingBean.setMenuText(menuTextField.getText());
		bindingBean.setLinkUrl(linkUrlField.getText().trim());
		bindingBean.setImgUrl(imgUrlField.getText().trim());
		return bindingBean;
	}

	@Override
	public boolean isSaveEnable() {
		return true;
	}

	@Override
	public void setPkFieldsEditable(boolean b) {
		// The menu key is the only field treated as a key, so only it is locked or unlocked.
		menuKeyField.setEditable(b);
	}

	@Override
	public void setTableDataHandler(I_JTableDataHandler h) {
		this.h = h;
	}
}
