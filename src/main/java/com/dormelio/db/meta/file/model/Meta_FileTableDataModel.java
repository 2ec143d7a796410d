/*
 * Holds one file-table definition: its name, its type code, and a text or Excel format that
 * matches that type. fromPojo rebuilds a model from a stored row by unzipping and unmarshalling
 * the row's JAXB bytes. getPojo marshals and zips the model back into that same row, which is kept
 * in a transient field. checkFileDataModel makes sure the format for the current type exists.
 */
package com.dormelio.db.meta.file.model;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.xml.bind.annotation.XmlRootElement;

import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.pub.tools.Jaxbtool;

/**
 * 元数据(文件表): 名字(即解析类的全名)、文件类别及其格式. 以压缩的 JAXB 文本存于 MetaFileTable.
 */
@XmlRootElement(name = "meta_FileTableDataModel")
public class Meta_FileTableDataModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String fileTableMetaName = "";
	/** 1 文本, 2 二进制, 3 Excel, 0 未知 */
	private int fileType = Meta_FileTableConst.FileType_Text;
	private Meta_TextFileDataModel textDataModel;
	private Meta_ExcelFileDataModel excelDataModel;
	/** 对应的持久化对象, 保存后带回主键 */
	private transient MetaFileTable pojo;

	public Meta_FileTableDataModel() {
		checkFileDataModel();
	}

	/** 由持久化对象还原; pojo 为 null 时为 null */
	public static Meta_FileTableDataModel fromPojo(MetaFileTable pojo) {
		if (pojo == null)
			return null;
		// Stays null when the bytes are missing or empty, or when they unmarshal to another type;
		// the fallback below then builds a fresh model.
		Meta_FileTableDataModel m = null;
		byte[] bytes = pojo.getJaxbText();
		if (bytes != null && bytes.length > 0) {
			Object o = getJaxbtool().unzipUnmarshal(bytes);
			if (o instanceof Meta_FileTableDataModel)
				m = (Meta_FileTableDataModel) o;
		}
		if (m == null) {
			m = new Meta_FileTableDataModel();
			// A stored code of 0 is read as text.
			m.fileType = pojo.getFileType() == 0 ? Meta_FileTableConst.FileType_Text : pojo.getFileType();
		}
		// The row's name overrides any name held in the XML.
		m.fileTableMetaName = pojo.getFileTableName();
		m.pojo = pojo;
		m.checkFileDataModel();
		return m;
	}

	/** 把当前内容写入持久化对象并返回它(新建的模型得到一个主键为 0 的新对象) */
	public MetaFileTable getPojo() {
		if (pojo == null)
			pojo = new MetaFileTable();
		// The name is written trimmed, so surrounding spaces never reach the row.
		pojo.setFileTableName(getWholeClassName());
		pojo.setFileType(fileType);
		pojo.setJaxbText(getJaxbtool().zipMarshal(this));
		// Stamped with the current time on every call.
		pojo.setModiTime(new Timestamp(System.currentTimeMillis()));
		return pojo;
	}

	private static Jaxbtool getJaxbtool() {
		return Jaxbtool.getJaxbtool(Meta_FileTableDataModel.class.getPackage().getName());
	}

	/** 当前文件类别的格式不存在时建立它 */
	public void checkFileDataModel() {
		if (fileType == Meta_FileTableConst.FileType_Excel) {
			if (excelDataModel == null)
				excelDataModel = new Meta_ExcelFileDataModel();
			// Runs on every check, not only when the Excel format is first created.
			excelDataModel.checkFields();
		} else if (textDataModel == null) {
			textDataModel = new Meta_TextFileDataModel();
		}
	}

	/** 当前文件类别的格式: Excel 或文本(其他类别按文本) */
	public Meta_FileDataModel getFileDataModel() {
		checkFileDataModel();
		return fileType == Meta_FileTableConst.FileType_Excel ? excelDataModel : textDataModel;
	}

	/** 解析类的全名, 即文件表名 */
	public String getWholeClassName() {
		return fileTableMetaName == null ? "" : fileTableMetaName.trim();
	}

	public String getFileTableMetaName() {
		return fileTableMetaName;
	}

	public void setFileTableMetaName(String fileTableMetaName) {
		this.fileTableMetaName = fileTableMetaName;
	}

	public int getFileType() {
		return fileType;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public Meta_TextFileDataModel getTextDataModel() {
		return textDataModel;
	}

	public void setTextDataModel(Meta_TextFileDataModel textDataModel) {
		this.textDataModel = textDataModel;
	}

	public Meta_ExcelFileDataModel getExcelDataModel() {
		return excelDataModel;
	}

	public void setExcelDataModel(Meta_ExcelFileDataModel excelDataModel) {
		this.excelDataModel = excelDataModel;
	}

	public String toString() {
		return getWholeClassName();
	}
}
