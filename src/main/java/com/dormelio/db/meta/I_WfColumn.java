package com.dormelio.db.meta;

/**
 * 表(视图、查询、文件表)字段的元数据.
 */
public interface I_WfColumn {

	public String getSqlName();

	/** 数据库中的类型名 */
	public String getSqlTypeName();

	/** 带长度的类型名, 如 VARCHAR(20), NUMBER(10,2) */
	public String getSqlTypeNameWithLenInfo();

	/** 显示用的标志, 如 PK,NN */
	public String getFlags();

	public boolean isPrimaryKey();

	/** 映射的 java 类型 */
	public String getJavaVarType();

	public int getSize();

	public int getDecimalDigits();

	public String getColComment();

	public void setColComment(String colComment);
}
