/*
 * Holds the metadata of one query result column: name, label, numeric type code with type name,
 * precision and scale. It offers a checkScale step that replaces out-of-range precision or scale
 * values with 0.
 */
package com.dormelio.pub.db;

import java.io.Serializable;

/**
 * 查询结果列的元数据(取自JDBC ResultSetMetaData).
 */
public class QueryColumn implements Serializable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String label;
	private int type;
	private String typeName;
	private int precision;
	private int scale;

	public QueryColumn() {
	}

	public QueryColumn(String name, String label, int type, String typeName, int precision, int scale) {
		this.name = name;
		this.label = label;
		this.type = type;
		this.typeName = typeName;
		this.precision = precision;
		this.scale = scale;
	}

	/** 驱动给出的无效精度/小数位(如Oracle NUMBER的-127)修正为0 */
	public void checkScale() {
		// A negative precision becomes 0.
		if (precision < 0)
			precision = 0;
		// A negative scale becomes 0, and so does a scale larger than a positive precision.
		// Precision 5 with scale 7 becomes scale 0, and scale -127 becomes 0. Precision 0 with
		// scale 3 keeps 3, because the comparison only applies when precision is above 0.
		if (scale < 0 || (precision > 0 && scale > precision))
			scale = 0;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	public int getPrecision() {
		return precision;
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	@Override
	public String toString() {
		// Prints for example "AMOUNT:NUMBER(10,2)".
		return name + ":" + typeName + "(" + precision + "," + scale + ")";
	}
}
