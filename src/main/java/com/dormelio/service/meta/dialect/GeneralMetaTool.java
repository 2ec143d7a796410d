/*
 * Builds dotted object names from catalog, schema and name and splits them back apart, treating
 * null or whitespace-only parts as absent.
 */
package com.dormelio.service.meta.dialect;

import java.io.Serializable;

/**
 * 通用(与数据库无关的)元数据 SQL 工具: 对象全名的拼接与拆分.
 */
public class GeneralMetaTool implements Serializable {
	private static final long serialVersionUID = 1L;

	public GeneralMetaTool() {
	}

	/** catalog.schema.name, 空的部分略去 */
	public String getWholeSqlName(String schema, String catalog, String name) {
		// Catalog is written before schema even though schema is the first parameter: ("dbo",
		// "sales", "t") gives "sales.dbo.t", and (null, " ", "t") gives "t".
		StringBuilder sb = new StringBuilder();
		if (!isEmpty(catalog))
			sb.append(catalog).append('.');
		if (!isEmpty(schema))
			sb.append(schema).append('.');
		return sb.append(name).toString();
	}

	/** schema.name, 无 schema 时为 name */
	public String getSchemaPrefixedSqlName(String schema, String name) {
		return isEmpty(schema) ? name : schema + "." + name;
	}

	/** 取全名中的对象名(最后一段) */
	public String getSimpleName(String wholeName) {
		if (wholeName == null)
			return null;
		int i = wholeName.lastIndexOf('.');
		// "a.b.t" gives "t"; a name with no dot is returned whole.
		return i < 0 ? wholeName : wholeName.substring(i + 1);
	}

	/** 取全名中的 schema(倒数第二段), 无则 null */
	public String getSchemaName(String wholeName) {
		if (wholeName == null)
			return null;
		String[] ss = wholeName.split("\\.");
		// "a.b.t" gives "b", and "t" alone gives null.
		return ss.length < 2 ? null : ss[ss.length - 2];
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
