/*
 * Static Swing helpers for trees, tables, lists, containers and geometry. The tree part builds
 * WfTreeNode hierarchies from slash-separated paths: createWfTreeXPath walks the segments, asks
 * findXPathChild for an existing child (matched by the "xpath" client property after trimSlash, or
 * by display name when that property is absent), and creates and records only missing nodes, so
 * repeated calls reuse earlier nodes. Table helpers convert view rows to model rows where a
 * selection is read. The only state is the logger used by the file-drop handler.
 */
package com.dormelio.pub.tools;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.decorator.AlternateRowHighlighter;
import org.jdesktop.swingx.decorator.Highlighter;

import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.WfTreeNode.TreeNodeType;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * Uitool -- 界面(树, 表格, 容器)工具
 */
public class Uitool
{
	/**
	 * Used only by the drop handler to report failed transfers.
	 */
	static final Log log = LogFactory.getLog();
	/** 树节点上保存路径的客户属性 */
	public static final String XPATH = "xpath";

	// ------------------------------------------------------------------ 树

	/** 路径的末节点为 WfTreeNode 时返回它, 否则返回 null */
	public static WfTreeNode getWfTreeNode_onPossible(TreePath tp)
	{
		if (tp == null)
			return null;
		Object o = tp.getLastPathComponent();
		return (o instanceof WfTreeNode) ? (WfTreeNode) o : null;
	}

	public static TreePath getTreePath(DefaultMutableTreeNode tn)
	{
		return new TreePath(tn.getPath());
	}

	/** 展开全部节点(行数随展开增加, 所以逐行向下) */
	public static void expandAllJTreeNode(JTree tree)
	{
		// getRowCount is read again on each pass, so rows revealed by expanding row n are visited
		// later and nested nodes open in one call.
		for (int row = 0; row < tree.getRowCount(); row++)
			tree.expandRow(row);
	}

	/** 右键时: 鼠标下的节点若未选中, 则改为选中它 */
	public static void onRightClick(JTree tree, MouseEvent evt)
	{
		TreePath tp = tree.getPathForLocation(evt.getX(), evt.getY());
		if (tp == null) {
			// A click beside or below every node still picks the nearest row; the row is -1 only
			// when the tree shows no rows.
			int row = tree.getClosestRowForLocation(evt.getX(), evt.getY());
			tp = (row < 0) ? null : tree.getPathForRow(row);
		}
		// An already selected path is left alone, so right-clicking one member of a
		// multi-selection keeps the whole selection.
		if (tp != null && !tree.isPathSelected(tp))
			tree.setSelectionPath(tp);
	}

	/** 节点显示的名称 */
	static String getNodeName(DefaultMutableTreeNode tn)
	{
		if (tn instanceof WfTreeNode) {
			// A null display text falls back to the user object, and String.valueOf turns a null
			// user object into "null".
			String s = ((WfTreeNode) tn).getDisplayText();
			if (s != null)
				return s;
		}
		return String.valueOf(tn.getUserObject());
	}

	/** 名为 name 的直接子节点; 没有时返回 null */
	public static WfTreeNode getSubTreeNode(WfTreeNode tn, String name)
	{
		for (int i = 0; i < tn.getChildCount(); i++) {
			Object c = tn.getChildAt(i);
			// Only WfTreeNode children are compared; with repeated names the first match wins.
			if (c instanceof WfTreeNode && getNodeName((WfTreeNode) c).equals(name))
				return (WfTreeNode) c;
		}
		return null;
	}

	/**
	 * 按路径(如 "/a/b/c", 以 / 分隔)在 root 下找到或创建各级目录节点, 返回末级节点;
	 * 路径为空时返回 root。新建的节点为 Branch, 客户属性 "xpath" 为到该节点为止的路径,
	 * 依次加入 createdNodes。
	 */
	public static WfTreeNode createWfTreeXPath(String xpath, WfTreeNode root, List<? super WfTreeNode> createdNodes)
	{
		return createWfTreeXPath(xpath, root, TreeNodeType.Branch, null, createdNodes);
	}

	/**
	 * 同上, 但末级节点新建时用 lastNodeType 与 lastNodeIcon。
	 */
	public static WfTreeNode createWfTreeXPath(String xpath, WfTreeNode root, TreeNodeType lastNodeType,
			Icon lastNodeIcon, List<? super WfTreeNode> createdNodes)
	{
		if (root == null)
			return null;
		if (xpath == null)
			return root;
		// Example "/a/b/": split gives ["", "a", "b", ""], trimming sets last to 2, and nodes "a"
		// (xpath "/a") and "b" (xpath "/a/b") are found or created.
		String[] parts = xpath.split("/");
		int last = parts.length - 1;
		// Trailing blank segments are dropped so last points at the final real name, which alone
		// gets lastNodeType; if every segment is blank the loop never runs and root is returned.
		while (last >= 0 && parts[last].trim().isEmpty())
			last--;

		StringBuilder prefix = new StringBuilder();
		WfTreeNode node = root;
		for (int i = 0; i <= last; i++) {
			String name = parts[i].trim();
			// Blank inner segments, as in "a//b", are skipped and add nothing to the prefix.
			if (name.isEmpty())
				continue;
			// The prefix starts with a slash only when the input does, so "a/b" gives xpaths "a"
			// and "a/b".
			if (prefix.length() > 0 || xpath.startsWith("/"))
				prefix.append('/');
			prefix.append(name);
			String path = prefix.toString();

			// A node found here is reused as is; lastNodeType and the icon apply only to nodes
			// created by this call.
			WfTreeNode child = findXPathChild(node, name, path);
			if (child == null) {
				if (i == last && lastNodeIcon != null)
					child = new WfTreeNode(lastNodeType, name, lastNodeIcon);
				else
					child = new WfTreeNode(i == last ? lastNodeType : TreeNodeType.Branch, name);
				// Storing the cumulative path lets later calls match this node by path even if its
				// display name differs.
				child.setClientProperty(XPATH, path);
				node.add(child);
				if (createdNodes != null)
					createdNodes.add(child);
			}
			node = child;
		}
		return node;
	}

	/** 以 "xpath" 客户属性匹配子节点; 没有该属性的子节点按名称匹配 */
	static WfTreeNode findXPathChild(WfTreeNode node, String name, String path)
	{
		// Slashes are stripped on both sides so "/a/b" and "a/b" count as the same path.
		String np = trimSlash(path);
		for (int i = 0; i < node.getChildCount(); i++) {
			Object o = node.getChildAt(i);
			if (!(o instanceof WfTreeNode))
				continue;
			WfTreeNode c = (WfTreeNode) o;
			Object xp = c.getClientProperty(XPATH);
			// A child carrying the property is matched only by path, never by name.
			if (xp != null) {
				if (trimSlash(xp.toString()).equals(np))
					return c;
			} else if (getNodeName(c).equals(name)) {
				return c;
			}
		}
		return null;
	}

	static String trimSlash(String s)
	{
		// Example "//a/b/" gives "a/b"; a string of only slashes gives "".
		int b = 0, e = s.length();
		while (b < e && s.charAt(b) == '/')
			b++;
		while (e > b && s.charAt(e - 1) == '/')
			e--;
		return s.substring(b, e);
	}

	// ------------------------------------------------------------------ 表格

	/** 表格隔行变色 */
	public static void alternateRowHighlighter_onJXTable(JXTable table)
	{
		// Returning when an alternate-row highlighter is present keeps repeated calls from
		// stacking them.
		for (Highlighter h : table.getHighlighters()) {
			if (h instanceof AlternateRowHighlighter)
				return;
		}
		table.addHighlighter(AlternateRowHighlighter.genericGrey);
	}

	/** 依次设置各列的首选宽度 */
	public static void setTableColumnWidths(JTable table, int[] widths)
	{
		TableColumnModel cm = table.getColumnModel();
		// Widths follow the column model's view order; extra widths or extra columns are left out.
		int n = Math.min(widths.length, cm.getColumnCount());
		for (int i = 0; i < n; i++)
			cm.getColumn(i).setPreferredWidth(widths[i]);
	}

	/** 选中一行(视图行号)并滚动到可见 */
	public static void selectJTableRow(JTable table, int row)
	{
		// Out-of-range rows, including -1 from a failed lookup, are ignored.
		if (row < 0 || row >= table.getRowCount())
			return;
		table.setRowSelectionInterval(row, row);
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	public static DefaultTableModel getDefaultTableModel_onPossible(JTable table)
	{
		TableModel tm = table.getModel();
		return (tm instanceof DefaultTableModel) ? (DefaultTableModel) tm : null;
	}

	/** 选中行第 col 列(模型列)的文本; 无选中行或值为 null 时返回 null */
	public static String getStringValueOnSelectedRow(JTable table, int col)
	{
		int row = table.getSelectedRow();
		if (row < 0)
			return null;
		// The selected view row is converted because sorting can reorder rows; col indexes the
		// model directly.
		Object o = table.getModel().getValueAt(table.convertRowIndexToModel(row), col);
		return (o == null) ? null : o.toString();
	}

	/** 第 col 列的值等于 value (或文本相同) 的首行; 找不到返回 -1 */
	public static int locateRowByTableColumn(TableModel tm, Object value, int col)
	{
		for (int row = 0; row < tm.getRowCount(); row++) {
			// The result is a model row; a sorted JTable needs convertRowIndexToView before
			// selecting it.
			if (isSameValue(tm.getValueAt(row, col), value))
				return row;
		}
		return -1;
	}

	public static int findTableRowByValue(TableModel tm, int col, Object value)
	{
		return locateRowByTableColumn(tm, value, col);
	}

	static boolean isSameValue(Object a, Object b)
	{
		if (a == null || b == null)
			return a == b;
		// Falling back to text lets Integer 5 match "5"; two nulls match, a null and a value never
		// do.
		return a.equals(b) || a.toString().equals(b.toString());
	}

	/** 将一行数据写入表格; 行号等于行数时(DefaultTableModel)追加一行 */
	public static void fillTableRow(TableModel tm, int row, Object[] data)
	{
		// For a DefaultTableModel any row at or past the end appends data; other models need the
		// row to exist already.
		if (tm instanceof DefaultTableModel && row >= tm.getRowCount()) {
			((DefaultTableModel) tm).addRow(data);
			return;
		}
		// Values past the column count are dropped; a short array leaves the remaining cells
		// unchanged.
		int n = Math.min(data.length, tm.getColumnCount());
		for (int col = 0; col < n; col++)
			tm.setValueAt(data[col], row, col);
	}

	/** 结束单元格编辑(不能提交时放弃) */
	public static void stopEditingJTable(JTable table)
	{
		// stopCellEditing returns false when the value cannot be committed; cancelling then still
		// ends edit mode.
		if (table.isEditing() && !table.getCellEditor().stopCellEditing())
			table.getCellEditor().cancelCellEditing();
	}

	// ------------------------------------------------------------------ 列表与容器

	/** 删除列表中选中的各项 */
	@SuppressWarnings("rawtypes")
	public static void removeJListSelectionItems(JList list, DefaultListModel model)
	{
		int[] idx = list.getSelectedIndices();
		// getSelectedIndices is ascending, so removing from the highest index down keeps lower
		// indices valid.
		for (int i = idx.length - 1; i >= 0; i--)
			model.remove(idx[i]);
	}

	/** 容器中所有文本组件(含嵌套)设为 value */
	public static void setAllChildTextPaneValue(Container c, String value)
	{
		for (Component comp : c.getComponents()) {
			// Text components are set but not searched further; other containers are searched
			// recursively.
			if (comp instanceof JTextComponent)
				((JTextComponent) comp).setText(value);
			else if (comp instanceof Container)
				setAllChildTextPaneValue((Container) comp, value);
		}
	}

	/** 容器中所有下拉框(含嵌套)选中 value */
	@SuppressWarnings("rawtypes")
	public static void setAllChildrenComboBoxValue(Container c, Object value)
	{
		for (Component comp : c.getComponents()) {
			if (comp instanceof JComboBox)
				((JComboBox) comp).setSelectedItem(value);
			else if (comp instanceof Container)
				setAllChildrenComboBoxValue((Container) comp, value);
		}
	}

	/** 组件按首选大小置于屏幕中央 */
	public static void setComponentCenterPreferredSize(Component c)
	{
		c.setBounds(Layouttool.getCenterBounds(c.getPreferredSize()));
	}

	public static CardLayout getCardLayoutOnPossible(Container c)
	{
		return (c.getLayout() instanceof CardLayout) ? (CardLayout) c.getLayout() : null;
	}

	/** 标题为 title 的页; 没有时返回 null */
	public static Component getTabPaneComponent(JTabbedPane tabPane, String title)
	{
		int i = tabPane.indexOfTab(title);
		return (i < 0) ? null : tabPane.getComponentAt(i);
	}

	/** 文本框接受文件拖放, 放入第一个文件的绝对路径 */
	public static void setFileDropTarget(final JTextComponent field)
	{
		new DropTarget(field, DnDConstants.ACTION_COPY, new DropTargetAdapter() {
			@Override
			public void drop(DropTargetDropEvent dtde)
			{
				// Drops that offer no file list are refused before acceptDrop.
				if (!dtde.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {
					dtde.rejectDrop();
					return;
				}
				dtde.acceptDrop(DnDConstants.ACTION_COPY);
				try {
					// Only the first file is used; an empty list still completes the drop as
					// successful.
					List<?> files = (List<?>) dtde.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);
					if (!files.isEmpty())
						field.setText(((File) files.get(0)).getAbsolutePath());
					dtde.dropComplete(true);
				} catch (Exception ex) {
					log.error("file drop failure: %s", ex.toString());
					// Any failure reading the transfer is logged and reported to the drag source
					// as an unsuccessful drop.
					dtde.dropComplete(false);
				}
			}
		}, true);
	}

	// ------------------------------------------------------------------ 图形

	/** 区域的中心点; 区域为 null 时返回 null */
	public static Point getCenterPoint(Rectangle2D r)
	{
		// The int casts truncate, so a centre at 10.9 gives 10.
		return (r == null) ? null : new Point((int) r.getCenterX(), (int) r.getCenterY());
	}

	/** 按比例缩放并取整的矩形 */
	public static Rectangle getRectangle(Rectangle2D r, double scale)
	{
		// Each value is scaled and rounded on its own: x 10.4 at scale 2 becomes 20.8, then 21.
		return new Rectangle((int) Math.round(r.getX() * scale), (int) Math.round(r.getY() * scale),
				(int) Math.round(r.getWidth() * scale), (int) Math.round(r.getHeight() * scale));
	}
}
