/*
 * Identifies one column port by table id, column name and direction; the fields are stored as XML
 * attributes. Equality compares all three fields with a null-tolerant name check. The hash uses
 * only table id and name, so the Out and In ports of one column share a hash but are not equal.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.pub.wfconst.Const;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * 表列端口标识: 表id + 列名 + 流向
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EtlColPortID {
	@XmlAttribute
	private int tableId;
	@XmlAttribute
	private String colName;
	@XmlAttribute
	private Const.Direction direction;

	public EtlColPortID() {
	}

	public EtlColPortID(int tableId, String colName, Const.Direction direction) {
		this.tableId = tableId;
		this.colName = colName;
		this.direction = direction;
	}

	public int getTableId() {
		return tableId;
	}

	public String getColName() {
		return colName;
	}

	public Const.Direction getDirection() {
		return direction;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EtlColPortID))
			return false;
		EtlColPortID p = (EtlColPortID) o;
		// Including direction means a column's source port (Out) and target port (In) are
		// different keys.
		return tableId == p.tableId && direction == p.direction
				&& (colName == null ? p.colName == null : colName.equals(p.colName));
	}

	@Override
	public int hashCode() {
		// Leaving out direction keeps the hash consistent with equals. Example: table 3, column
		// "id" hashes to 93 + "id".hashCode() for both directions.
		return tableId * 31 + (colName == null ? 0 : colName.hashCode());
	}

	@Override
	public String toString() {
		return String.format("Col<%d:%s:%s>", tableId, colName, direction);
	}
}
