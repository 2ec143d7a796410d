/*
 * Table entry of a connection tree; it adds an object kind, table by default, and a display form
 * that appends the comment to the schema-prefixed name.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.db.DbConst;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

/**
 * 数据连接中的一个表.
 */
public class Meta_TableElement extends Meta_DbObjElement implements I_TableLevelDbObj {
	private static final long serialVersionUID = 1L;

	private DbConst.DbObjType dbObjType = DbConst.DbObjType.Table;

	public Meta_TableElement(String alias, GeneralMetaTool metaTool) {
		super(alias, metaTool);
	}

	public Meta_TableElement(String alias, GeneralMetaTool metaTool, String catalog, String schema, String name,
			String comment) {
		super(alias, metaTool, catalog, schema, name, comment);
	}

	/** schema.name(注释), 无注释时为 schema.name */
	public String getSchemaPrefixedSqlName_comment() {
		String s = getSchemaPrefixedSqlName();
		// A blank comment counts as none; otherwise it is trimmed, so hr.emp with comment " staff
		// " gives hr.emp(staff).
		return comment == null || comment.trim().length() == 0 ? s : s + "(" + comment.trim() + ")";
	}

	public DbConst.DbObjType getDbObjType() {
		return dbObjType;
	}

	public void setDbObjType(DbConst.DbObjType dbObjType) {
		this.dbObjType = dbObjType;
	}
}
