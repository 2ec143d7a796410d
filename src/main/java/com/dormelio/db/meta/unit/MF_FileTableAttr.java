/*
 * Refers from a file table in an ETL model to a stored file-table definition, keeping both the
 * definition's id and its full name as plain fields.
 */
package com.dormelio.db.meta.unit;

import java.io.Serializable;

/**
 * ETL 中文件表的附加属性: 引用的文件表元数据.
 */
public class MF_FileTableAttr implements Serializable {
	private static final long serialVersionUID = 1L;

	/** MetaFileTable.fileTableId */
	private int fileTableMetaId;
	/** MetaFileTable.fileTableName */
	private String tableName;

	public MF_FileTableAttr() {
	}

	public int getFileTableMetaId() {
		return fileTableMetaId;
	}

	public void setFileTableMetaId(int fileTableMetaId) {
		this.fileTableMetaId = fileTableMetaId;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
}
