/*
 * Confirmation dialog for a batch of text replacements. addReplaceItem appends to items and to the
 * table model in the same order, so table row i always matches items.get(i). Selecting a row shows
 * its old and new text side by side; the compare button passes the selected pair to the
 * implementer's compare tool; the replace button calls replaceText for each ticked row and writes
 * the outcome to the status column. Compare and replace do nothing until wfinit has supplied an
 * implementer.
 */
package com.dormelio.pub.gui.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * 文本替换确认对话框: 列出待替换的内容(标题, 原文本, 新文本), 可对照查看或用比较工具比较,
 * 勾选的内容经 I_TextReplaceImplementer.replaceText 替换。
 */
public class TextReplaceDialog extends JDialog {

	private static final long serialVersionUID = 1L;

	/**
	 * One pending replacement; addReplaceItem turns null texts into "", so both texts are
	 * non-null.
	 */
	static class ReplaceItem {
		String title, oldText, newText;
	}

	/**
	 * Parallel to the rows of itemModel; the table has no sorter, so view row indices index this
	 * list directly.
	 */
	final List<ReplaceItem> items = new ArrayList<ReplaceItem>();
	I_TextReplaceImplementer implementer;

	/**
	 * Columns are tick, title and status; column 0 reports Boolean, which JTable renders and edits
	 * as a check box, and it is the only editable column.
	 */
	final DefaultTableModel itemModel = new DefaultTableModel(new Object[] { "替换", "内容", "状态" }, 0) {
		private static final long serialVersionUID = 1L;

		@Override
		public Class<?> getColumnClass(int c) {
			return c == 0 ? Boolean.class : String.class;
		}

		@Override
		public boolean isCellEditable(int row, int column) {
			return column == 0;
		}
	};
	final JTable itemTable = new JTable(itemModel);
	final JTextArea oldTextArea = new JTextArea();
	final JTextArea newTextArea = new JTextArea();

	public TextReplaceDialog(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		initComponents();
	}

	void initComponents() {
		itemTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		itemTable.getColumnModel().getColumn(0).setMaxWidth(50);
		itemTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Only the final event of a selection change refreshes the text areas.
				if (!e.getValueIsAdjusting()) {
					showSelectedItem();
				}
			}
		});
		JScrollPane itemSP = new JScrollPane(itemTable);
		itemSP.setPreferredSize(new java.awt.Dimension(400, 90));

		Font f = new Font(Font.MONOSPACED, Font.PLAIN, 12);
		JPanel texts = new JPanel(new GridLayout(1, 2, 4, 0));
		for (JTextArea t : new JTextArea[] { oldTextArea, newTextArea }) {
			t.setEditable(false);
			t.setFont(f);
		}
		JScrollPane oldSP = new JScrollPane(oldTextArea);
		oldSP.setBorder(BorderFactory.createTitledBorder("原文本"));
		JScrollPane newSP = new JScrollPane(newTextArea);
		newSP.setBorder(BorderFactory.createTitledBorder("新文本"));
		texts.add(oldSP);
		texts.add(newSP);

		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, itemSP, texts);
		// The table gets 20% of any extra height and the text comparison gets the rest.
		split.setResizeWeight(0.2);
		getContentPane().add(split, BorderLayout.CENTER);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton compareButton = new JButton("比较...");
		compareButton.setToolTipText("用比较工具比较当前内容的原文本和新文本");
		compareButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				compareSelectedItem();
			}
		});
		JButton replaceButton = new JButton("替换");
		replaceButton.setToolTipText("替换勾选的内容");
		replaceButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				replaceCheckedItems();
			}
		});
		JButton closeButton = new JButton("关闭");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		buttons.add(compareButton);
		buttons.add(replaceButton);
		buttons.add(closeButton);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void wfinit(I_TextReplaceImplementer implementer) {
		this.implementer = implementer;
	}

	/** 加入一项待替换的内容, 默认勾选 */
	public void addReplaceItem(String title, String oldText, String newText) {
		ReplaceItem it = new ReplaceItem();
		it.title = title;
		it.oldText = oldText == null ? "" : oldText;
		it.newText = newText == null ? "" : newText;
		items.add(it);
		// Identical texts are marked "no change" in the status column but are still ticked.
		itemModel.addRow(new Object[] { Boolean.TRUE, title, it.oldText.equals(it.newText) ? "无变化" : "" });
		// Selects the first row when nothing is selected yet; the selection listener then shows
		// that item's texts.
		if (itemTable.getSelectedRow() < 0) {
			itemTable.setRowSelectionInterval(0, 0);
		}
	}

	void showSelectedItem() {
		int row = itemTable.getSelectedRow();
		// With no selection both text areas are cleared.
		ReplaceItem it = row < 0 ? null : items.get(row);
		oldTextArea.setText(it == null ? "" : it.oldText);
		newTextArea.setText(it == null ? "" : it.newText);
		oldTextArea.setCaretPosition(0);
		newTextArea.setCaretPosition(0);
	}

	void compareSelectedItem() {
		int row = itemTable.getSelectedRow();
		if (row < 0 || implementer == null) {
			return;
		}
		ReplaceItem it = items.get(row);
		// The title with ".old" and ".new" appended gives the compare tool a name for each side.
		implementer.compareTool(it.oldText, it.title + ".old", it.newText, it.title + ".new");
	}

	void replaceCheckedItems() {
		if (implementer == null) {
			return;
		}
		// Commits a check box edit still in progress so the tick the user just changed is read
		// below.
		if (itemTable.isEditing()) {
			itemTable.getCellEditor().stopCellEditing();
		}
		StringBuffer allErr = new StringBuffer();
		int n = 0;
		for (int i = 0; i < items.size(); i++) {
			// Boolean.TRUE.equals also treats a null cell as unticked.
			if (!Boolean.TRUE.equals(itemModel.getValueAt(i, 0))) {
				continue;
			}
			ReplaceItem it = items.get(i);
			StringBuffer err = new StringBuffer();
			boolean b = implementer.replaceText(it.title, it.oldText, it.newText, err);
			if (b) {
				n++;
				itemModel.setValueAt("已替换", i, 2);
				// A replaced row is unticked, so pressing replace again does not repeat it.
				itemModel.setValueAt(Boolean.FALSE, i, 0);
			} else {
				itemModel.setValueAt("失败", i, 2);
				allErr.append(it.title).append(": ").append(err).append('\n');
			}
		}
		// Any failure shows all error texts and keeps the dialog open; it closes only when at
		// least one row succeeded and none failed, and nothing happens when no row is ticked.
		// Example: three ticked rows with one failure leave two rows "replaced" and unticked, and
		// one "failed" and still ticked.
		if (allErr.length() > 0) {
			JOptionPane.showMessageDialog(this, allErr.toString(), "替换失败", JOptionPane.ERROR_MESSAGE);
		} else if (n > 0) {
			dispose();
		}
	}
}
