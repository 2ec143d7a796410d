/*
 * Panel that combines a CliOpt table work panel, a toolbar and a row editor. The toolbar buttons
 * pass straight to the work panel to move the selected rows up or down, create a row or delete the
 * selected rows. wfinit sets the icons, puts the table in the centre, connects the editor to the
 * table model as its data handler and docks the editor on the east side. Callers reach the data
 * through getTableModel.
 */
package com.dormelio.agent.wfutil.design.sub;

import com.dormelio.agent.wfutil.model.beans.CliOpt;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.tools.Wftool;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * 命令行选项清单: 上方工具条(上移/下移/新建/删除), 中间表格, 东侧行编辑界面。
 */
public class CliOptJTableForm extends JPanel {
	final CliOptJTableModel tableModel = new CliOptJTableModel();
	final JTableWorkPanel<CliOpt> tableWorkPanel = new JTableWorkPanel<CliOpt>(tableModel, false, true);
	final CliOptRowEditorForm ep = new CliOptRowEditorForm();

	final JToolBar toolBar = new JToolBar();
	final JButton upButton = new JButton();
	final JButton downButton = new JButton();
	final JButton newButton = new JButton();
	final JButton deleteButton = new JButton();

	public CliOptJTableForm() {
		initComponents();
		// initComponents places the toolbar at the north first, and wfinit then sets the icons and
		// adds the table and editor.
		wfinit();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		toolBar.setFloatable(false);
		toolBar.setRollover(true);
		for (JButton b : new JButton[] { upButton, downButton, newButton, deleteButton }) {
			// Non-focusable buttons leave keyboard focus where it was when clicked.
			b.setFocusable(false);
			toolBar.add(b);
		}
		upButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				tableWorkPanel.selectedRowsUp();
			}
		});
		downButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				tableWorkPanel.selectedRowsDown();
			}
		});
		newButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				tableWorkPanel.createNewRow();
			}
		});
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				tableWorkPanel.deleteSelectedRows();
			}
		});
		add(toolBar, BorderLayout.NORTH);
	}

	private void wfinit() {
		Wftool.setToolButtonIcon(upButton, "up.gif", "上移", "");
		Wftool.setToolButtonIcon(downButton, "down.gif", "下移", "");
		Wftool.setToolButtonIcon(newButton, "new.gif", "新建选项", "");
		Wftool.setToolButtonIcon(deleteButton, "delete.gif", "删除选项", "");
		tableWorkPanel.setMainLayoutType(1, 0);
		add(tableWorkPanel, BorderLayout.CENTER);
		// The editor's OK button does nothing until a handler is set, so this link must exist
		// before any row is edited.
		ep.setTableDataHandler(tableModel);
		tableWorkPanel.addRowEditPanel("rowedit", ep, BorderLayout.EAST);
	}

	public CliOptJTableModel getTableModel() {
		return tableModel;
	}
}
