package com.dormelio.db.meta.unit;

/**
 * 表一级的数据库对象(表、视图、命名查询).
 */
public interface I_TableLevelDbObj {

	/** 在 SQL 中引用对象的全名 */
	public String getWholeSqlName();
}
