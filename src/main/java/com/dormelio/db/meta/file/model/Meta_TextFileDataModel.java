/*
 * Text-file format: a column separator, comma by default, and whether the first line holds column
 * names, which sets the name-row count to one or zero.
 */
package com.dormelio.db.meta.file.model;

/**
 * 文本文件的格式: 列之间的分隔符号, 首行是否列名.
 */
public class Meta_TextFileDataModel extends Meta_FileDataModel {
	private static final long serialVersionUID = 1L;

	/** 列分隔符号, 可含 \t 等转义写法 */
	private String fieldEdgeSymbol = ",";
	private boolean colNamesOnFirstLine;

	public Meta_TextFileDataModel() {
	}

	/**
	 * A text file has at most one name row.
	 */
	@Override
	protected int getNameRowCount() {
		return colNamesOnFirstLine ? 1 : 0;
	}

	public String getFieldEdgeSymbol() {
		return fieldEdgeSymbol;
	}

	public void setFieldEdgeSymbol(String fieldEdgeSymbol) {
		this.fieldEdgeSymbol = fieldEdgeSymbol;
	}

	public boolean isColNamesOnFirstLine() {
		return colNamesOnFirstLine;
	}

	public void setColNamesOnFirstLine(boolean colNamesOnFirstLine) {
		this.colNamesOnFirstLine = colNamesOnFirstLine;
	}
}
