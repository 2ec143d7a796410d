/*
 * Builds the header array from column definitions, placing each title at its column index.
 */
package com.dormelio.pub.gui.jtablex;

import java.util.Map;

/**
 * 按列序号把列定义集合整理成表格的列标题数组
 */
public class TableColumnNameCollectionUtil {

	final Map<String, TableColumnAliasUtil> columnAliasMap;

	public TableColumnNameCollectionUtil(Map<String, TableColumnAliasUtil> columnAliasMap) {
		this.columnAliasMap = columnAliasMap;
	}

	public Object[] getColumnNameArray() {
		int n = 0;
		for (TableColumnAliasUtil c : columnAliasMap.values()) {
			// The length is the highest index plus one. Indices 0 and 3 give four slots, with 1
			// and 2 filled by empty titles, and an empty map gives an empty array.
			n = Math.max(n, c.getColIndex() + 1);
		}
		Object[] names = new Object[n];
		for (TableColumnAliasUtil c : columnAliasMap.values()) {
			names[c.getColIndex()] = c.getTitle();
		}
		// 未定义的列序号用空标题占位
		for (int i = 0; i < n; i++) {
			if (names[i] == null) {
				names[i] = "";
			}
		}
		return names;
	}
}
