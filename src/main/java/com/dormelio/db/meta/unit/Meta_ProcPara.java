/*
 * Describes one procedure parameter: its name, its kind, its SQL type code and type name, its
 * length and its scale. It implements I_ProcPara so that it can be added to Meta_Procedure.
 */
package com.dormelio.db.meta.unit;

import java.io.Serializable;

import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_ProcPara;

/**
 * 存储过程的一个参数.
 */
public class Meta_ProcPara implements I_ProcPara, Serializable {
	private static final long serialVersionUID = 1L;

	private String name;
	/**
	 * Starts as Unknown rather than null.
	 */
	private DbConst.ProcParaType paraType = DbConst.ProcParaType.Unknown;
	private int dataType;
	private String dataTypeName;
	private int length;
	private int scale;

	public Meta_ProcPara() {
	}

	public Meta_ProcPara(String name, DbConst.ProcParaType paraType, int dataType, String dataTypeName, int length,
			int scale) {
		this.name = name;
		this.paraType = paraType;
		this.dataType = dataType;
		this.dataTypeName = dataTypeName;
		this.length = length;
		this.scale = scale;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public DbConst.ProcParaType getParaTypeName() {
		return paraType;
	}

	public void setParaTypeName(DbConst.ProcParaType paraType) {
		this.paraType = paraType;
	}

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public String getDataTypeName() {
		return dataTypeName;
	}

	public void setDataTypeName(String dataTypeName) {
		this.dataTypeName = dataTypeName;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	/**
	 * Space-separated name, kind and type name for display; a null name or type name appears as
	 * the text null.
	 */
	public String toString() {
		return name + " " + paraType + " " + dataTypeName;
	}
}
