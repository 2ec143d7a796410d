/*
 * Table model for web menu items. The last column shows whether an item is valid and its key is
 * unique among all rows. Cell edits, fillRow, addRow and removeBean each recompute this flag for
 * every row, because one key change can create or remove a duplicate elsewhere. The inRefresh flag
 * stops the recursion that would follow, since refreshValidFlags itself calls fillRow. New rows
 * get the first free numeric key, and appending stops at ten rows.
 */
package com.dormelio.agent.weixin.design.webmenu;

import com.dormelio.agent.weixin.model.beans.WxWebMenuItem;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Stringtool;

import java.util.Collection;

/**
 * 网页菜单项表格: 0 隐藏的行对象, 1 菜单键, 2 菜单文字, 3 链接, 4 图片, 5 是否有效(最后一列, 渲染时无效行标红)。
 */
public class WxWebMenuJTableModle extends TableModelWithAliasCol<WxWebMenuItem> {

	public WxWebMenuJTableModle() {
		int col = 0;
		// Width 0 hides column 0, which holds the item itself so that rows can be mapped back to
		// their beans.
		columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(col++, "隐藏列", "hiddenColumn", 0));
		columnAliasMap.put("menuKey", new TableColumnAliasUtil(col++, "菜单键", "menuKey", 50));
		columnAliasMap.put("menuText", new TableColumnAliasUtil(col++, "菜单文字", "menuText", 120));
		columnAliasMap.put("linkUrl", new TableColumnAliasUtil(col++, "链接", "linkUrl", 150));
		columnAliasMap.put("imgUrl", new TableColumnAliasUtil(col++, "图片", "imgUrl", 100));
		columnAliasMap.put("valid", new TableColumnAliasUtil(col++, "有效", "valid", 40));
		TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(columnAliasMap);
		super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
	}

	@Override
	public Object[] getRowData(WxWebMenuItem o) {
		// For example, two rows both keyed "1" both show false, even when their texts are filled
		// in.
		return new Object[] { o, o.getMenuKey(), o.getMenuText(), o.getLinkUrl(), o.getImgUrl(),
				Boolean.valueOf(o.isValid() && !isKeyDuplicated(o)) };
	}

	/** 与其它行菜单键相同 */
	boolean isKeyDuplicated(WxWebMenuItem o) {
		// A null key counts as "" and keys are trimmed, so " 1" duplicates "1". The identity test
		// e != o keeps the item from matching itself.
		String k = o.getMenuKey() == null ? "" : o.getMenuKey().trim();
		for (int i = 0; i < getRowCount(); i++) {
			WxWebMenuItem e = getBeanByRow(i);
			if (e != null && e != o && k.equals(e.getMenuKey() == null ? "" : e.getMenuKey().trim()))
				return true;
		}
		return false;
	}

	/** 新行的菜单键取下一个未用的编号 */
	@Override
	public WxWebMenuItem createDefaultBean() {
		// The search starts at the row count plus one. With three rows keyed "1", "2" and "4", n
		// starts at 4, finds "4" taken and returns "5".
		int n = getRowCount() + 1;
		while (keyUsed(Integer.toString(n)))
			n++;
		return new WxWebMenuItem(Integer.toString(n), "", "", "");
	}

	boolean keyUsed(String k) {
		for (int i = 0; i < getRowCount(); i++) {
			WxWebMenuItem e = getBeanByRow(i);
			// Rows with a null key never count as using a key.
			if (e != null && e.getMenuKey() != null && k.equals(e.getMenuKey().trim()))
				return true;
		}
		return false;
	}

	public boolean loadAllDatas() {
		return true;
	}

	public String getDeleteWarnMessage(Collection<WxWebMenuItem> deleteTargets) {
		if (deleteTargets.isEmpty())
			return "";
		StringBuffer sb = new StringBuffer();
		for (WxWebMenuItem e : deleteTargets) {
			sb.append(e).append(", ");
		}
		// Drops the trailing ", " left by the loop.
		Stringtool.reduceLength(sb, 2);
		return String.format("删除如下菜单项:%s\n确认吗?", sb.toString());
	}

	public boolean isAppendEnable() {
		// Append is allowed while there are fewer than 10 rows.
		return getRowCount() < 10;
	}

	public boolean isSaveEnable() {
		return true;
	}

	public boolean isDeleteEnable() {
		return true;
	}

	public boolean isAutoUpdateRow() {
		return true;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		// Only columns 1 to 4 are editable. The hidden item column 0 and the computed flag column
		// 5 are not.
		return column >= 1 && column <= 4;
	}

	@Override
	public boolean updateCellToBean(int row, int col) {
		WxWebMenuItem e = getBeanByRow(row);
		if (e == null)
			return false;
		// A null cell is stored as "". Cell values are stored untrimmed, and keyUsed and
		// isKeyDuplicated trim them when comparing.
		String val = getValueAt(row, col) == null ? "" : getValueAt(row, col).toString();
		switch (col) {
		case 1:
			e.setMenuKey(val);
			break;
		case 2:
			e.setMenuText(val);
			break;
		case 3:
			e.setLinkUrl(val);
			break;
		case 4:
			e.setImgUrl(val);
			break;
		default:
			return false;
		}
		// All rows are rechecked, because an edited key can change the duplicate status of other
		// rows.
		refreshValidFlags();
		return true;
	}

	/** 菜单键的重复与否随任一行变化, 所以全部重算有效列 */
	public void refreshValidFlags() {
		// Assumes the valid flag is the last column, as the constructor arranges.
		int last = getColumnCount() - 1;
		for (int i = 0; i < getRowCount(); i++) {
			WxWebMenuItem e = getBeanByRow(i);
			if (e != null) {
				Boolean b = Boolean.valueOf(e.isValid() && !isKeyDuplicated(e));
				// Only rows whose flag actually changed are refilled, which keeps the number of
				// fillRow calls small.
				if (!b.equals(getValueAt(i, last))) {
					fillRow(i, getRowData(e));
				}
			}
		}
	}

	@Override
	public void fillRow(int row, Object[] rowData) {
		super.fillRow(row, rowData);
		// 重复菜单键可能随之出现或消失
		if (row >= 0 && row < getRowCount() && !inRefresh) {
			inRefresh = true;
			try {
				refreshValidFlags();
			} finally {
				inRefresh = false;
			}
		}
	}

	private boolean inRefresh = false;

	@Override
	public void addRow(WxWebMenuItem e) {
		super.addRow(e);
		// A new row may duplicate an existing key, so the flags are recomputed.
		refreshValidFlags();
	}

	@Override
	public WxWebMenuItem removeBean(int row) {
		WxWebMenuItem e = super.removeBean(row);
		// Removing a row may end a duplicate, so the remaining rows are rechecked.
		refreshValidFlags();
		return e;
	}

	@Override
	protected WxWebMenuItem removeBeanEx(WxWebMenuItem e) {
		return e;
	}
}
