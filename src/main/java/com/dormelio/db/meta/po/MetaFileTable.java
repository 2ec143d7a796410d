/*
 * Plain stored row for a file-table definition, carrying an id, a full name, a type code, zipped
 * JAXB bytes and a modification time; Meta_FileTableDataModel fills it in getPojo and reads it
 * back in fromPojo.
 */
package com.dormelio.db.meta.po;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * 元数据(文件表), 存于基础库. 格式与列定义是压缩的 JAXB 文本(Meta_FileTableDataModel).
 */
public class MetaFileTable implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 主键, 新建时取 max+1 */
	private int fileTableId;
	/** 全名(包名.类名), 唯一 */
	private String fileTableName;
	/** 1 文本, 2 二进制, 3 Excel */
	private int fileType;
	/**
	 * Compressed JAXB of the whole model; may be null or empty, in which case fromPojo builds a
	 * default model.
	 */
	private byte[] jaxbText;
	/**
	 * Set to the current time on each Meta_FileTableDataModel.getPojo call.
	 */
	private Timestamp modiTime;

	public MetaFileTable() {
	}

	public MetaFileTable(int fileTableId, String fileTableName, int fileType, byte[] jaxbText, Timestamp modiTime) {
		this.fileTableId = fileTableId;
		this.fileTableName = fileTableName;
		this.fileType = fileType;
		this.jaxbText = jaxbText;
		this.modiTime = modiTime;
	}

	public int getFileTableId() {
		return fileTableId;
	}

	public void setFileTableId(int fileTableId) {
		this.fileTableId = fileTableId;
	}

	public String getFileTableName() {
		return fileTableName;
	}

	public void setFileTableName(String fileTableName) {
		this.fileTableName = fileTableName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public byte[] getJaxbText() {
		return jaxbText;
	}

	public void setJaxbText(byte[] jaxbText) {
		this.jaxbText = jaxbText;
	}

	public Timestamp getModiTime() {
		return modiTime;
	}

	public void setModiTime(Timestamp modiTime) {
		this.modiTime = modiTime;
	}

	/**
	 * Returns the name as stored, which may be null.
	 */
	public String toString() {
		return fileTableName;
	}
}
