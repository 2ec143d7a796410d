/*
 * Shows a TableModelWithAliasCol in a JXTable and keeps row editors, listeners and toolbar buttons
 * in step with the selected row. Every selection change goes through showSelectedBean. It first
 * writes each save-enabled editor back into the bean it showed, then rebinds all editors and
 * notifies listeners with the model row and bean. Editors that are components are placed by
 * relayout, which rebuilds the whole panel whenever an editor is added or the layout type changes.
 */
package com.dormelio.pub.gui.jtablex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

import org.jdesktop.swingx.JXTable;

/**
 * 表格工作面板: 一个以 TableModelWithAliasCol 为模型的表格, 可选的工具条(新建/删除/上移/下移),
 * 以及跟随选中行的行编辑界面(I_TableRowGuiBinder)和行选择监听器。
 */
public class JTableWorkPanel<T> extends JPanel {

	final TableModelWithAliasCol<T> model;
	final JXTable jtable;
	final JPanel mainView = new JPanel(new BorderLayout());
	final Component tableView;
	JToolBar toolBar;
	JButton newButton, deleteButton, upButton, downButton;

	/** 行编辑界面, 按名称 */
	final Map<String, I_TableRowGuiBinder<T>> rowEditors = new LinkedHashMap<String, I_TableRowGuiBinder<T>>();
	/** 作为组件加入的行编辑界面及其位置 */
	final Map<Component, String> editComps = new LinkedHashMap<Component, String>();
	final List<I_TableRowSelectionListener<T>> selectionListeners = new ArrayList<I_TableRowSelectionListener<T>>();

	/** 0: 编辑界面直接放在表格四周; 1: 东/西侧的编辑界面与表格放在可拖动的分割面板中 */
	int mainLayoutType = 0;
	/**
	 * These hold the view row and bean last handed out; the selection listener compares against
	 * them to skip repeats.
	 */
	int shownRow = -1;
	T shownBean;
	int gap = 4;

	/**
	 * @param toolBarVisible 是否显示新建/删除/上移/下移工具条
	 * @param scrollable 表格是否放在滚动面板中(否则表头和表格直接摆放, 显示全部行)
	 */
	public JTableWorkPanel(TableModelWithAliasCol<T> model, boolean toolBarVisible, boolean scrollable) {
		this.model = model;
		this.jtable = new JXTable(model);
		// 行顺序即模型顺序(上移/下移和行号都按模型)
		jtable.setSortable(false);
		jtable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		jtable.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		jtable.getTableHeader().setReorderingAllowed(false);
		setupColumns();

		if (scrollable) {
			tableView = new JScrollPane(jtable);
		} else {
			// Outside a scroll pane JTable does not add its header itself, so the header is placed
			// above the table by hand.
			JPanel p = new JPanel(new BorderLayout());
			p.add(jtable.getTableHeader(), BorderLayout.NORTH);
			p.add(jtable, BorderLayout.CENTER);
			tableView = p;
		}
		mainView.add(tableView, BorderLayout.CENTER);

		if (toolBarVisible) {
			createToolBar();
		}

		// Adjusting events during a drag are ignored, and a notification goes out only when the
		// view row or the identity of the selected bean has changed.
		jtable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// 选中行和对象都未变时不重复通知
				if (!e.getValueIsAdjusting() && (selectedRowOfView() != shownRow || getSelectedBean() != shownBean)) {
					showSelectedBean();
				}
			}
		});

		model.loadAllDatas();
		relayout();
	}

	/** 按列定义设置列宽, 宽度为0的列隐藏 */
	void setupColumns() {
		for (TableColumnAliasUtil c : model.columnAliasMap.values()) {
			// Definitions whose index lies beyond the model's columns are skipped instead of
			// failing.
			if (c.getColIndex() >= jtable.getColumnModel().getColumnCount()) {
				continue;
			}
			TableColumn tc = jtable.getColumnModel().getColumn(c.getColIndex());
			// A hidden column is pinned to zero width and made non-resizable, so it cannot be
			// dragged open.
			if (c.isHidden()) {
				tc.setMinWidth(0);
				tc.setMaxWidth(0);
				tc.setPreferredWidth(0);
				tc.setResizable(false);
			} else {
				tc.setPreferredWidth(c.getWidth());
			}
		}
	}

	void createToolBar() {
		toolBar = new JToolBar();
		toolBar.setFloatable(false);
		newButton = addToolButton("新建", "新建一行", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createNewRow();
			}
		});
		deleteButton = addToolButton("删除", "删除选中的行", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				deleteSelectedRows();
			}
		});
		upButton = addToolButton("上移", "选中的行上移", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedRowsUp();
			}
		});
		downButton = addToolButton("下移", "选中的行下移", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				selectedRowsDown();
			}
		});
		// Up and Down are enabled or disabled only by showSelectedBean.
		newButton.setEnabled(model.isAppendEnable());
		deleteButton.setEnabled(model.isDeleteEnable());
	}

	JButton addToolButton(String text, String tip, ActionListener l) {
		JButton b = new JButton(text);
		b.setToolTipText(tip);
		b.setFocusable(false);
		b.addActionListener(l);
		toolBar.add(b);
		return b;
	}

	/** 重新摆放工具条, 主视图和作为组件加入的行编辑界面 */
	void relayout() {
		// Everything is removed and re-added, so the toolbar, editors and split panes are rebuilt
		// from the maps on each call.
		removeAll();
		setLayout(new BorderLayout(gap, gap));
		if (toolBar != null) {
			add(toolBar, BorderLayout.NORTH);
		}
		Component center = mainView;
		for (Map.Entry<Component, String> e : editComps.entrySet()) {
			String pos = e.getValue();
			boolean side = BorderLayout.EAST.equals(pos) || BorderLayout.WEST.equals(pos);
			// In layout type 1, each east or west editor wraps the current centre in a new split
			// pane, so several side editors nest in insertion order.
			if (mainLayoutType == 1 && side) {
				boolean east = BorderLayout.EAST.equals(pos);
				JSplitPane sp = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, east ? center : e.getKey(), east ? e.getKey() : center);
				// Extra width goes to the table side. A weight of 1.0 gives it to the left
				// component, which is the centre when the editor is east; 0.0 gives it to the
				// right component, which is the centre when the editor is west.
				sp.setResizeWeight(east ? 1.0 : 0.0);
				sp.setOneTouchExpandable(true);
				center = sp;
			} else if (toolBar != null && BorderLayout.NORTH.equals(pos)) {
				// 北侧已有工具条, 编辑界面放在主视图上方
				JPanel p = new JPanel(new BorderLayout(gap, gap));
				p.add(e.getKey(), BorderLayout.NORTH);
				p.add(center, BorderLayout.CENTER);
				center = p;
			} else {
				add(e.getKey(), pos);
			}
		}
		add(center, BorderLayout.CENTER);
		revalidate();
		repaint();
	}

	public void setMainLayoutType(int layoutType, int gap) {
		this.mainLayoutType = layoutType;
		this.gap = gap;
		relayout();
	}

	/** 主视图切换为指定组件, null 时切换回表格 */
	public void switchMainViewToComp(Component c) {
		mainView.removeAll();
		mainView.add(c == null ? tableView : c, BorderLayout.CENTER);
		mainView.revalidate();
		mainView.repaint();
	}

	/**
	 * 加入行编辑界面(不作为组件显示, 例如本身已在别处显示的界面或只响应选中行的绑定器)。
	 */
	public void addRowEditPanel(String name, I_TableRowGuiBinder<T> editor) {
		addRowEditPanel(name, editor, null);
	}

	/**
	 * 加入行编辑界面, 若它是组件则按 BorderLayout 位置 layoutPos 显示在表格旁。
	 */
	public void addRowEditPanel(String name, I_TableRowGuiBinder<T> editor, String layoutPos) {
		rowEditors.put(name, editor);
		editor.setTableDataHandler(model);
		// Without a position, or when the editor is not a Component, the editor only follows the
		// selection and is not laid out.
		if (layoutPos != null && editor instanceof Component) {
			editComps.put((Component) editor, layoutPos);
			relayout();
		}
	}

	public I_TableRowGuiBinder<T> getRowEditPanel(String name) {
		return rowEditors.get(name);
	}

	public void addRowSelectionListener(I_TableRowSelectionListener<T> l) {
		selectionListeners.add(l);
	}

	public void removeRowSelectionListener(I_TableRowSelectionListener<T> l) {
		selectionListeners.remove(l);
	}

	public JXTable getJtable() {
		return jtable;
	}

	public TableModelWithAliasCol<T> getModel() {
		return model;
	}

	int selectedRowOfView() {
		return jtable.getSelectedRow();
	}

	T getBeanAtViewRow(int viewRow) {
		return model.getBeanByRow(jtable.convertRowIndexToModel(viewRow));
	}

	public T getSelectedBean() {
		int row = jtable.getSelectedRow();
		return row < 0 ? null : getBeanAtViewRow(row);
	}

	public List<T> getSelectedBeans() {
		List<T> list = new ArrayList<T>();
		for (int r : jtable.getSelectedRows()) {
			list.add(getBeanAtViewRow(r));
		}
		return list;
	}

	/** 把当前选中行(没有时为 -1,null)交给行编辑界面和监听器 */
	public void showSelectedBean() {
		int row = jtable.getSelectedRow();
		int modelRow = row < 0 ? -1 : jtable.convertRowIndexToModel(row);
		T bean = modelRow < 0 ? null : model.getBeanByRow(modelRow);
		shownRow = row;
		shownBean = bean;
		// An editor is written back only while its bean still sits at its bound row by identity,
		// so edits never land in a bean that was moved or deleted.
		for (I_TableRowGuiBinder<T> ed : rowEditors.values()) {
			// 先把界面写回它显示的对象(该对象仍在原行时)
			if (ed.isSaveEnable() && ed.getBindingBean() != null && model.getBeanByRow(ed.getBindingRow()) == ed.getBindingBean()) {
				ed.updateBean();
			}
			ed.rebind(modelRow, bean);
		}
		// The loop runs over a copy, so a listener may add or remove listeners during its
		// callback.
		for (I_TableRowSelectionListener<T> l : new ArrayList<I_TableRowSelectionListener<T>>(selectionListeners)) {
			l.onRowSelect(modelRow, bean);
		}
		if (toolBar != null) {
			upButton.setEnabled(row > 0);
			downButton.setEnabled(row >= 0 && row < jtable.getRowCount() - 1);
			deleteButton.setEnabled(model.isDeleteEnable() && row >= 0);
		}
	}

	public void selectRow(int modelRow) {
		if (modelRow < 0 || modelRow >= model.getRowCount()) {
			jtable.clearSelection();
			return;
		}
		int row = jtable.convertRowIndexToView(modelRow);
		jtable.setRowSelectionInterval(row, row);
		jtable.scrollRectToVisible(jtable.getCellRect(row, 0, true));
	}

	/** 新建一行(createDefaultBean 返回 null 或不允许添加时不做任何事), 并选中该行 */
	public T createNewRow() {
		if (!model.isAppendEnable()) {
			return null;
		}
		T b = model.createDefaultBean();
		if (b == null) {
			return null;
		}
		model.addRow(b);
		// The new row is appended last, so selecting getRowCount()-1 selects it and notifies the
		// editors.
		selectRow(model.getRowCount() - 1);
		return b;
	}

	/** 删除选中的行, 模型给出提示信息时先确认 */
	public boolean deleteSelectedRows() {
		int[] rows = jtable.getSelectedRows();
		if (rows.length == 0 || !model.isDeleteEnable()) {
			return false;
		}
		// A running cell edit is cancelled rather than committed, so it cannot write into a row
		// that is about to be removed.
		if (jtable.isEditing()) {
			jtable.getCellEditor().cancelCellEditing();
		}
		List<T> beans = getSelectedBeans();
		String msg = model.getDeleteWarnMessage(beans);
		if (msg != null && msg.length() > 0) {
			int r = JOptionPane.showConfirmDialog(this, msg, "删除确认", JOptionPane.YES_NO_OPTION);
			if (r != JOptionPane.YES_OPTION) {
				return false;
			}
		}
		int[] modelRows = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			modelRows[i] = jtable.convertRowIndexToModel(rows[i]);
		}
		// Rows are removed from the highest index down, so each removal leaves the lower indices
		// valid; for example, rows 1 and 4 go as 4, then 1.
		java.util.Arrays.sort(modelRows);
		for (int i = modelRows.length - 1; i >= 0; i--) {
			model.removeBean(modelRows[i]);
		}
		// This selects the row that took the first removed row's place, or the new last row. With
		// 5 rows and rows 3 and 4 deleted, min(3, 2) = 2. An emptied table gives -1, which clears
		// the selection.
		selectRow(Math.min(modelRows[0], model.getRowCount() - 1));
		// This refreshes editors, listeners and buttons even if the selection listener treated the
		// change as a repeat.
		showSelectedBean();
		return true;
	}

	public void selectedRowsUp() {
		moveSelectedRows(-1);
	}

	public void selectedRowsDown() {
		moveSelectedRows(1);
	}

	void moveSelectedRows(int step) {
		int[] rows = jtable.getSelectedRows();
		if (rows.length == 0) {
			return;
		}
		// Selected rows come sorted ascending, so a gap means the selection is not contiguous; for
		// example, rows 2, 3 and 5 give 5-2+1 = 4, not 3, and nothing moves. Moves past the top or
		// bottom are refused too.
		int first = rows[0], last = rows[rows.length - 1];
		// 只移动连续选中的行块
		if (last - first + 1 != rows.length || first + step < 0 || last + step >= model.getRowCount()) {
			return;
		}
		if (jtable.isEditing()) {
			// The edit is committed here so that the typed value moves with its row.
			jtable.getCellEditor().stopCellEditing();
		}
		// View rows serve as model rows here, which relies on sorting being off. Moving rows 2–3
		// up calls moveRow(2, 3, 1), and the selection becomes rows 1–2.
		model.moveRow(first, last, first + step);
		jtable.setRowSelectionInterval(first + step, last + step);
		jtable.scrollRectToVisible(jtable.getCellRect(step < 0 ? first + step : last + step, 0, true));
	}
}
