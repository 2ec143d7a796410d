/*
 * Structure of a table-level object: location parts, name, comment, object kind and an ordered
 * column list, with lookups by column name and for primary-key columns.
 */
package com.dormelio.db.meta.unit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_WfColumn;

/**
 * 表(视图、命名查询)的结构: 按顺序的字段、主键与注释.
 */
public class Meta_Table implements Serializable {
	private static final long serialVersionUID = 1L;

	private String catalog;
	private String schema;
	private String sqlName;
	private String tableComment = "";
	private DbConst.DbObjType dbObjType = DbConst.DbObjType.Table;
	/**
	 * The list is final and getColumns returns it live, so columns are added through the list or
	 * through addColumn and the list is never replaced.
	 */
	private final List<I_WfColumn> columns = new ArrayList<I_WfColumn>();

	public Meta_Table() {
	}

	public Meta_Table(String catalog, String schema, String sqlName, String tableComment, DbConst.DbObjType dbObjType) {
		this.catalog = catalog;
		this.schema = schema;
		this.sqlName = sqlName;
		this.tableComment = tableComment;
		this.dbObjType = dbObjType;
	}

	/** 命名查询的结构, 字段另行加入 */
	public Meta_Table(Meta_NamedQryElement qe) {
		// Takes catalog, schema and name from the query element and sets the kind to named query
		// with an empty comment.
		this(qe.getCatalog(), qe.getSchema(), qe.getName(), "", DbConst.DbObjType.NamedQry);
	}

	public List<I_WfColumn> getColumns() {
		return columns;
	}

	public void addColumn(I_WfColumn col) {
		columns.add(col);
	}

	/** 按名字取字段, 先区分大小写再不区分; 无则 null */
	public I_WfColumn getColumn(String name) {
		if (name == null)
			return null;
		for (I_WfColumn c : columns) {
			if (name.equals(c.getSqlName()))
				return c;
		}
		for (I_WfColumn c : columns) {
			if (name.equalsIgnoreCase(c.getSqlName()))
				return c;
		}
		return null;
	}

	/** 主键字段, 按字段顺序 */
	public List<I_WfColumn> getPrimaryKeyColumns() {
		// Builds a new list on each call; the list is empty when no column is a key.
		List<I_WfColumn> l = new ArrayList<I_WfColumn>();
		for (I_WfColumn c : columns) {
			if (c.isPrimaryKey())
				l.add(c);
		}
		return l;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getSqlName() {
		return sqlName;
	}

	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}

	public String getTableComment() {
		return tableComment;
	}

	public void setTableComment(String tableComment) {
		this.tableComment = tableComment;
	}

	public DbConst.DbObjType getDbObjType() {
		return dbObjType;
	}

	public void setDbObjType(DbConst.DbObjType dbObjType) {
		this.dbObjType = dbObjType;
	}

	public String toString() {
		// An empty or null schema gives the bare name; for example, schema hr and name emp give
		// hr.emp.
		return (schema == null || schema.length() == 0 ? "" : schema + ".") + sqlName;
	}
}
