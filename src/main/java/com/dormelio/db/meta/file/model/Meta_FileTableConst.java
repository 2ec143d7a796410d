/*
 * Groups the integer file-type codes used by both the file-table model and its stored row, and the
 * enums that describe how an Excel sheet is read: which sheets, where data starts, and how a data
 * row is recognised.
 */
package com.dormelio.db.meta.file.model;

/**
 * 文件表元数据的常量.
 */
public class Meta_FileTableConst {

	/** 文件类别(Meta_FileTableDataModel.fileType) */
	public static final int FileType_Unknown = 0;
	public static final int FileType_Text = 1;
	public static final int FileType_Binary = 2;
	public static final int FileType_Excel = 3;

	/** Excel: 读哪些 Sheet */
	public enum Excel_SheetSelectMode {
		BySheetIdx, BySheetName, AllSheet
	}

	/** Excel: 数据起始位置的定法, 绝对坐标或关键单元相对坐标 */
	public enum Excel_DataStartMode {
		ByCoordinate("绝对坐标"), ByKeyUnit("关键单元相对坐标");

		/**
		 * Label returned by toString; name() still returns the constant name.
		 */
		final String text;

		Excel_DataStartMode(String text) {
			this.text = text;
		}

		/** 即界面下拉框的文本 */
		public String toString() {
			return text;
		}
	}

	/** Excel: 以哪种方式检验一行是否数据行 */
	public enum Excel_DataChkMode {
		NotCheck, ByNotNull, ByNumber
	}
}
