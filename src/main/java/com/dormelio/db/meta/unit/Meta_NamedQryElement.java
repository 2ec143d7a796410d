/*
 * A query used as a table: it keeps the SQL text and the fetched result columns, and reports its
 * bare name from both name methods.
 */
package com.dormelio.db.meta.unit;

import java.util.ArrayList;
import java.util.List;

import com.dormelio.pub.db.QueryColumn;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

/**
 * 命名查询: 以一条查询 SQL 充当的表. 名字为 "__dyn_query__" 时为动态查询.
 */
public class Meta_NamedQryElement extends Meta_DbObjElement implements I_TableLevelDbObj {
	private static final long serialVersionUID = 1L;

	/** 查询 SQL */
	private String tsql = "";
	/** 抓取到的结果列 */
	private List<QueryColumn> qryColumns = new ArrayList<QueryColumn>();

	public Meta_NamedQryElement(String alias, GeneralMetaTool metaTool) {
		// Passes empty strings rather than null for catalog, schema, name and comment.
		super(alias, metaTool, "", "", "", "");
	}

	/** 查询没有 schema, 全名即名字 */
	@Override
	public String getWholeSqlName() {
		return name;
	}

	@Override
	public String getSchemaPrefixedSqlName() {
		return name;
	}

	public String getTsql() {
		return tsql;
	}

	public void setTsql(String tsql) {
		// Null is stored as empty text, so getTsql never returns null.
		this.tsql = tsql == null ? "" : tsql;
	}

	/**
	 * Returns the live list, so changes made through it alter this element.
	 */
	public List<QueryColumn> getQryColumns() {
		return qryColumns;
	}

	public void setQryColumns(List<QueryColumn> qryColumns) {
		this.qryColumns = qryColumns == null ? new ArrayList<QueryColumn>() : qryColumns;
	}
}
