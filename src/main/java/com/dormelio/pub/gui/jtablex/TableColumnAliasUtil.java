/*
 * An immutable definition of one table column: model index, header title, alias and starting
 * width. JTableWorkPanel reads the width to size or hide the column.
 */
package com.dormelio.pub.gui.jtablex;

/**
 * 表格列定义: 列序号, 列标题, 列别名和初始宽度(宽度0为隐藏列)
 */
public class TableColumnAliasUtil {

	final int colIndex;
	final String title;
	final String alias;
	final int width;

	public TableColumnAliasUtil(int colIndex, String title, String alias, int width) {
		this.colIndex = colIndex;
		this.title = title;
		this.alias = alias;
		this.width = width;
	}

	public int getColIndex() {
		return colIndex;
	}

	public String getTitle() {
		return title;
	}

	public String getAlias() {
		return alias;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * A zero or negative width counts as hidden.
	 */
	public boolean isHidden() {
		return width <= 0;
	}

	@Override
	public String toString() {
		return title;
	}
}
