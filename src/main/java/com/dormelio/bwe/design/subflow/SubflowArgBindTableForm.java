/*
 * Shows the argument-binding model in a table and accepts plain-text drops onto a row. A dropped
 * string is written to that row's bind-value column through the model, which trims it and adds the
 * "@bind:" prefix. Sorting is off, so view rows and model rows match.
 */
package com.dormelio.bwe.design.subflow;

import java.awt.BorderLayout;
import java.awt.datatransfer.DataFlavor;

import javax.swing.DropMode;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import org.jdesktop.swingx.JXTable;

/**
 * 子流程参数绑定表的面板. 把数据主体的属性名(纯文本)拖到某一行上, 该行的绑定值即为 "@bind:属性名".
 */
public class SubflowArgBindTableForm extends JPanel {

	private static final long serialVersionUID = 1L;
	private final SubflowArgBindTableModel tableModel = new SubflowArgBindTableModel();
	private final JXTable argTable = new JXTable(tableModel);

	public SubflowArgBindTableForm() {
		setLayout(new BorderLayout());
		// With sorting disabled the row index from a drop needs no reordering, though importData
		// still converts it.
		argTable.setSortable(false);
		argTable.getColumnModel().getColumn(0).setPreferredWidth(40);
		// ON mode drops onto an existing row and never inserts between rows, which canImport
		// relies on.
		argTable.setDropMode(DropMode.ON);
		// Replaces the table's default transfer handler, so only string drops onto rows are
		// accepted.
		argTable.setTransferHandler(new ArgDropHandler());
		add(new JScrollPane(argTable), BorderLayout.CENTER);
	}

	public SubflowArgBindTableModel getTableModel() {
		return tableModel;
	}

	public JXTable getTable() {
		return argTable;
	}

	class ArgDropHandler extends TransferHandler {

		private static final long serialVersionUID = 1L;

		@Override
		public boolean canImport(TransferSupport support) {
			if (!support.isDrop() || !support.isDataFlavorSupported(DataFlavor.stringFlavor))
				return false;
			JTable.DropLocation dl = (JTable.DropLocation) support.getDropLocation();
			// Rejects drops outside the rows, for example below the last row, where the row index
			// is -1.
			return dl.getRow() >= 0 && dl.getRow() < argTable.getRowCount();
		}

		@Override
		public boolean importData(TransferSupport support) {
			// Checked again because importData can be reached without a prior canImport call.
			if (!canImport(support))
				return false;
			try {
				String s = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
				int row = ((JTable.DropLocation) support.getDropLocation()).getRow();
				// Blank text is refused rather than clearing the row's binding.
				if (s == null || s.trim().isEmpty())
					return false;
				// Column 3 is the only editable column; the model trims the text and adds the
				// prefix, so dropping "amount" stores "@bind:amount".
				tableModel.setValueAt(s, argTable.convertRowIndexToModel(row), 3);
				return true;
			} catch (Exception ex) {
				return false;
			}
		}
	}
}
