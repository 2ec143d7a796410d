/*
 * Records, for one database type and field type name, the Java type to use along with the JDBC
 * type code, the java.sql.Types name as text, and the names of the ResultSet getter and
 * PreparedStatement setter. It holds data only, and the getter and setter are stored as method
 * names in strings, not as method references.
 */
package com.dormelio.service.meta.po;

import java.io.Serializable;

/**
 * 数据库字段类型到 Java 类型的登记: Java 类型、java.sql.Types 名以及 ResultSet/PreparedStatement 的存取函数名.
 */
public class DaJdbcFieldAttrReg implements Serializable {
	private static final long serialVersionUID = 1L;

	private String dbTypeString;
	private String fieldTypeName;
	private int jdbcType;
	private String javaVarType;
	/** 如 "java.sql.Types.VARCHAR" */
	private String paraSqlType;
	/** ResultSet 取值函数, 如 getString */
	private String funcGetName;
	/** PreparedStatement 置值函数, 如 setString */
	private String funcSetName;

	public DaJdbcFieldAttrReg() {
	}

	/**
	 * Arguments are stored as given, with no cross-check between jdbcType and paraSqlType.
	 */
	public DaJdbcFieldAttrReg(String dbTypeString, String fieldTypeName, int jdbcType, String javaVarType,
			String paraSqlType, String funcGetName, String funcSetName) {
		this.dbTypeString = dbTypeString;
		this.fieldTypeName = fieldTypeName;
		this.jdbcType = jdbcType;
		this.javaVarType = javaVarType;
		this.paraSqlType = paraSqlType;
		this.funcGetName = funcGetName;
		this.funcSetName = funcSetName;
	}

	public String getDbTypeString() {
		return dbTypeString;
	}

	public void setDbTypeString(String dbTypeString) {
		this.dbTypeString = dbTypeString;
	}

	public String getFieldTypeName() {
		return fieldTypeName;
	}

	public void setFieldTypeName(String fieldTypeName) {
		this.fieldTypeName = fieldTypeName;
	}

	public int getJdbcType() {
		return jdbcType;
	}

	public void setJdbcType(int jdbcType) {
		this.jdbcType = jdbcType;
	}

	public String getJavaVarType() {
		return javaVarType;
	}

	public void setJavaVarType(String javaVarType) {
		this.javaVarType = javaVarType;
	}

	public String getParaSqlType() {
		return paraSqlType;
	}

	public void setParaSqlType(String paraSqlType) {
		this.paraSqlType = paraSqlType;
	}

	public String getFuncGetName() {
		return funcGetName;
	}

	public void setFuncGetName(String funcGetName) {
		this.funcGetName = funcGetName;
	}

	public String getFuncSetName() {
		return funcSetName;
	}

	public void setFuncSetName(String funcSetName) {
		this.funcSetName = funcSetName;
	}

	public String toString() {
		// Field type "VARCHAR" with Java type "String" gives "VARCHAR->String".
		return fieldTypeName + "->" + javaVarType;
	}
}
