/*
 * Carries the extra settings of one file-table column: the read and write conversion scripts and,
 * for fixed-width files, the column's start and end positions. It is a plain serializable holder
 * with no checks of its own.
 */
package com.dormelio.db.meta.file.model;

import java.io.Serializable;

/**
 * 文件表列的附加属性: 读写转换脚本与列定位.
 */
public class MF_FileColumnAttr implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 读转换: 表达式, 或含 return 的函数体 */
	private String readTransferScript = "";
	/** 写转换 */
	private String writeTransferScript = "";
	/** 定长格式中列的起止位置 */
	private int colStartPosition;
	/**
	 * Both positions stay 0 until set, and no ordering between start and end is enforced here.
	 */
	private int colEndPosition;

	public MF_FileColumnAttr() {
	}

	public String getReadTransferScript() {
		return readTransferScript;
	}

	public void setReadTransferScript(String readTransferScript) {
		this.readTransferScript = readTransferScript;
	}

	public String getWriteTransferScript() {
		return writeTransferScript;
	}

	public void setWriteTransferScript(String writeTransferScript) {
		this.writeTransferScript = writeTransferScript;
	}

	public int getColStartPosition() {
		return colStartPosition;
	}

	public void setColStartPosition(int colStartPosition) {
		this.colStartPosition = colStartPosition;
	}

	public int getColEndPosition() {
		return colEndPosition;
	}

	public void setColEndPosition(int colEndPosition) {
		this.colEndPosition = colEndPosition;
	}
}
