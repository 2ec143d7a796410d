/*
 * Describes one column: its type code and name, size and scale, key, null, unique and
 * auto-increment flags, plus optional file-column settings. getSqlTypeNameWithLenInfo and getFlags
 * turn these fields into short display text, and toString joins the column name with the sized
 * type.
 */
package com.dormelio.db.meta.unit;

import java.io.Serializable;
import java.sql.Types;

import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.file.model.MF_FileColumnAttr;

/**
 * 表字段的元数据, 也用作文件表的列. 随 ETL 模型一起以 JAXB 保存, 所以是 bean.
 */
public class Meta_DbColumn implements I_WfColumn, Serializable {
	private static final long serialVersionUID = 1L;

	/** java.sql.Types 类型码 */
	private int dataType;
	private String sqlTypeName;
	private String sqlName;
	private int size;
	private int decimalDigits;
	private boolean primaryKey;
	/**
	 * Columns count as nullable unless told otherwise, so getFlags adds no NN for a fresh bean.
	 */
	private boolean nullable = true;
	private boolean autoIncrement;
	private boolean uniqueFlag;
	private String defaultValue;
	private String javaVarType;
	private String colComment;
	/** 文件表列的读写转换与定位 */
	private MF_FileColumnAttr fileColumnAttr;

	public Meta_DbColumn() {
	}

	public Meta_DbColumn(int dataType, String sqlTypeName, String sqlName, int size, int decimalDigits,
			boolean primaryKey, boolean nullable, boolean autoIncrement, boolean uniqueFlag, String defaultValue,
			String javaVarType) {
		this.dataType = dataType;
		this.sqlTypeName = sqlTypeName;
		this.sqlName = sqlName;
		this.size = size;
		this.decimalDigits = decimalDigits;
		this.primaryKey = primaryKey;
		this.nullable = nullable;
		this.autoIncrement = autoIncrement;
		this.uniqueFlag = uniqueFlag;
		this.defaultValue = defaultValue;
		this.javaVarType = javaVarType;
	}

	/**
	 * Builds a type name that carries its size. For example, varchar with size 20 gives
	 * varchar(20); NUMBER with size 10 and 2 digits gives NUMBER(10,2), and with 0 digits gives
	 * NUMBER(10).
	 */
	public String getSqlTypeNameWithLenInfo() {
		if (sqlTypeName == null)
			return "";
		// A size of 0 or less, or a name that already has brackets such as char(10), is returned
		// untouched, so the size is never added twice.
		if (size <= 0 || sqlTypeName.indexOf('(') >= 0)
			return sqlTypeName;
		String t = sqlTypeName.toUpperCase();
		// 先按类型名判断, 类型名看不出时再按类型码
		boolean lenType = t.equals("STRING") || t.contains("CHAR") || t.contains("BINARY") || t.equals("RAW");
		boolean decType = t.startsWith("NUMBER") || t.startsWith("NUMERIC") || t.startsWith("DECIMAL");
		// The type code is used only when the name fits neither group; for example, TEXT with code
		// VARCHAR and size 50 gives TEXT(50).
		if (!lenType && !decType) {
			lenType = dataType == Types.CHAR || dataType == Types.VARCHAR || dataType == Types.NCHAR
					|| dataType == Types.NVARCHAR || dataType == Types.BINARY || dataType == Types.VARBINARY;
			decType = dataType == Types.NUMERIC || dataType == Types.DECIMAL;
		}
		if (decType)
			return decimalDigits > 0 ? String.format("%s(%d,%d)", sqlTypeName, size, decimalDigits)
					: String.format("%s(%d)", sqlTypeName, size);
		if (lenType)
			return String.format("%s(%d)", sqlTypeName, size);
		// Other types, such as INT with code INTEGER and size 10, keep their bare name.
		return sqlTypeName;
	}

	/**
	 * Joins short flags in a fixed order; for example, a primary key that is not nullable gives
	 * PK,NN, and a column with no flags gives an empty string.
	 */
	public String getFlags() {
		StringBuilder sb = new StringBuilder();
		if (primaryKey)
			sb.append("PK,");
		if (!nullable)
			sb.append("NN,");
		if (uniqueFlag)
			sb.append("UQ,");
		if (autoIncrement)
			sb.append("AI,");
		// Drops the trailing comma left by the last appended flag.
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	/** 没有文件列属性时建一个 */
	public MF_FileColumnAttr checkFileColumnAttr() {
		if (fileColumnAttr == null)
			fileColumnAttr = new MF_FileColumnAttr();
		return fileColumnAttr;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getSqlTypeName() {
		return sqlTypeName;
	}

	public void setSqlTypeName(String sqlTypeName) {
		this.sqlTypeName = sqlTypeName;
	}

	public String getSqlName() {
		return sqlName;
	}

	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getDecimalDigits() {
		return decimalDigits;
	}

	public void setDecimalDigits(int decimalDigits) {
		this.decimalDigits = decimalDigits;
	}

	public boolean isPrimaryKey() {
		return primaryKey;
	}

	public void setPrimaryKey(boolean primaryKey) {
		this.primaryKey = primaryKey;
	}

	public boolean isNullable() {
		return nullable;
	}

	public void setNullable(boolean nullable) {
		this.nullable = nullable;
	}

	public boolean isAutoIncrement() {
		return autoIncrement;
	}

	public void setAutoIncrement(boolean autoIncrement) {
		this.autoIncrement = autoIncrement;
	}

	public boolean isUniqueFlag() {
		return uniqueFlag;
	}

	public void setUniqueFlag(boolean uniqueFlag) {
		this.uniqueFlag = uniqueFlag;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getJavaVarType() {
		return javaVarType;
	}

	public void setJavaVarType(String javaVarType) {
		this.javaVarType = javaVarType;
	}

	public String getColComment() {
		return colComment;
	}

	public void setColComment(String colComment) {
		this.colComment = colComment;
	}

	public MF_FileColumnAttr getFileColumnAttr() {
		return fileColumnAttr;
	}

	public void setFileColumnAttr(MF_FileColumnAttr fileColumnAttr) {
		this.fileColumnAttr = fileColumnAttr;
	}

	/**
	 * For example, a column id of type varchar with size 20 prints as id varchar(20).
	 */
	public String toString() {
		return sqlName + " " + getSqlTypeNameWithLenInfo();
	}
}
