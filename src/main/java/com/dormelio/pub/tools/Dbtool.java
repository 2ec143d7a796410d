/*
 * Maps Java type names to JDBC access data, and converts between java.sql.Types constant names and
 * their int values. The first table is filled once at class load. It links each spelling of a Java
 * type to a canonical type, a Types name and the ResultSet and PreparedStatement method names. The
 * second table is built by reflecting over java.sql.Types and keeps the constant names in sorted
 * order. getJdbcFieldAttrByJavaType joins the two tables by turning the Types name into its value
 * through getSqlTypeInt.
 */
package com.dormelio.pub.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;

/**
 * Dbtool -- 数据库相关的工具: java.sql.Types 的名称与取值, Java 类型的 JDBC 存取函数
 */
public class Dbtool
{
	/** Java 类型 -> {标准类型名, java.sql.Types 名, ResultSet 取值函数, PreparedStatement 置值函数} */
	private static final Map<String, String[]> jdbcAttrs = new LinkedHashMap<String, String[]>();

	/**
	 * Each spelling gets its own array holding the canonical type, the Types name, "get"+func and
	 * "set"+func. A repeated spelling would overwrite the earlier array but keep its place in the
	 * map.
	 */
	static void regJdbcAttr(String[] javaTypes, String javaVarType, String sqlType, String func)
	{
		for (String t : javaTypes)
			jdbcAttrs.put(t, new String[] { javaVarType, sqlType, "get" + func, "set" + func });
	}

	static {
		regJdbcAttr(new String[] { "String", "java.lang.String" }, "java.lang.String", "VARCHAR", "String");
		regJdbcAttr(new String[] { "int" }, "int", "INTEGER", "Int");
		regJdbcAttr(new String[] { "Integer", "java.lang.Integer" }, "java.lang.Integer", "INTEGER", "Int");
		regJdbcAttr(new String[] { "long" }, "long", "BIGINT", "Long");
		regJdbcAttr(new String[] { "Long", "java.lang.Long" }, "java.lang.Long", "BIGINT", "Long");
		regJdbcAttr(new String[] { "short" }, "short", "SMALLINT", "Short");
		regJdbcAttr(new String[] { "Short", "java.lang.Short" }, "java.lang.Short", "SMALLINT", "Short");
		regJdbcAttr(new String[] { "byte" }, "byte", "TINYINT", "Byte");
		regJdbcAttr(new String[] { "Byte", "java.lang.Byte" }, "java.lang.Byte", "TINYINT", "Byte");
		regJdbcAttr(new String[] { "float" }, "float", "REAL", "Float");
		regJdbcAttr(new String[] { "Float", "java.lang.Float" }, "java.lang.Float", "REAL", "Float");
		regJdbcAttr(new String[] { "double" }, "double", "DOUBLE", "Double");
		regJdbcAttr(new String[] { "Double", "java.lang.Double" }, "java.lang.Double", "DOUBLE", "Double");
		regJdbcAttr(new String[] { "boolean" }, "boolean", "BOOLEAN", "Boolean");
		regJdbcAttr(new String[] { "Boolean", "java.lang.Boolean" }, "java.lang.Boolean", "BOOLEAN", "Boolean");
		regJdbcAttr(new String[] { "BigDecimal", "java.math.BigDecimal" }, "java.math.BigDecimal", "DECIMAL", "BigDecimal");
		regJdbcAttr(new String[] { "Timestamp", "java.sql.Timestamp" }, "java.sql.Timestamp", "TIMESTAMP", "Timestamp");
		// Only the qualified name is registered for DATE, so a bare "Date" counts as unregistered.
		regJdbcAttr(new String[] { "java.sql.Date" }, "java.sql.Date", "DATE", "Date");
		regJdbcAttr(new String[] { "Time", "java.sql.Time" }, "java.sql.Time", "TIME", "Time");
		regJdbcAttr(new String[] { "byte[]" }, "byte[]", "VARBINARY", "Bytes");
		regJdbcAttr(new String[] { "Blob", "java.sql.Blob" }, "java.sql.Blob", "BLOB", "Blob");
		regJdbcAttr(new String[] { "Clob", "java.sql.Clob" }, "java.sql.Clob", "CLOB", "Clob");
		regJdbcAttr(new String[] { "Object", "java.lang.Object" }, "java.lang.Object", "OTHER", "Object");
	}

	/**
	 * 由 Java 类型(如 int, java.lang.String, java.sql.Timestamp)得到 JDBC 存取属性。
	 * 未登记的类型按 java.lang.Object (getObject/setObject) 处理, 并在 errInfo 中说明; 不返回 null。
	 */
	public static DaJdbcFieldAttrReg getJdbcFieldAttrByJavaType(String javaType, StringBuffer errInfo)
	{
		// The spelling must match exactly after trimming, and a null type becomes empty and falls
		// back to Object. errInfo is written to only on that fallback, so it must be non-null
		// whenever the type may be unregistered.
		String t = (javaType == null) ? "" : javaType.trim();
		String[] a = jdbcAttrs.get(t);
		if (a == null) {
			errInfo.append("不支持的Java类型<").append(t).append(">, 按java.lang.Object处理。\n");
			a = jdbcAttrs.get("java.lang.Object");
		}
		// For "int" this passes an empty first argument, "INTEGER", the Types.INTEGER value,
		// "int", "java.sql.Types.INTEGER", "getInt" and "setInt".
		return new DaJdbcFieldAttrReg("", a[1], getSqlTypeInt(a[1]), a[0], TYPES_PREFIX + a[1], a[2], a[3]);
	}

	static final String TYPES_PREFIX = "java.sql.Types.";
	/** 名称 -> java.sql.Types 值, 按名称排序; 不含 NULL(0 作为"未定义") */
	private static final Map<String, Integer> sqlTypes = new LinkedHashMap<String, Integer>();

	static {
		List<String> names = new ArrayList<String>();
		// Collects name and value in a scratch map first, then copies the entries into sqlTypes in
		// sorted name order, so listing and reverse lookup both follow that order.
		Map<String, Integer> m = new LinkedHashMap<String, Integer>();
		for (Field f : Types.class.getFields()) {
			int mod = f.getModifiers();
			// Only static int fields are taken; NULL is skipped so that 0 can stand for an unknown
			// name in getSqlTypeInt.
			if (Modifier.isStatic(mod) && f.getType() == int.class) {
				try {
					int v = f.getInt(null);
					if (v == Types.NULL)
						continue;
					m.put(f.getName(), v);
					names.add(f.getName());
				} catch (IllegalAccessException ex) {
					// 不会发生: 公共常量
				}
			}
		}
		Collections.sort(names);
		for (String n : names)
			sqlTypes.put(n, m.get(n));
	}

	/**
	 * 全部 SQL 类型名(如 VARCHAR), 按名称排序。
	 */
	public static List<String> listSqlTypeNames()
	{
		// Returns a new list, so callers can change it without touching the table.
		return new ArrayList<String>(sqlTypes.keySet());
	}

	/**
	 * 由类型名得到 java.sql.Types 的值。名称可带 "java.sql.Types." 前缀, 不分大小写;
	 * 未知名称返回 Types.NULL(0)。
	 */
	public static int getSqlTypeInt(String sqlTypeName)
	{
		if (sqlTypeName == null)
			return Types.NULL;
		String s = sqlTypeName.trim();
		// The prefix is removed only when it matches exactly, and the rest is upper-cased. As a
		// result, "varchar" and "java.sql.Types.varchar" both give Types.VARCHAR.
		if (s.startsWith(TYPES_PREFIX))
			s = s.substring(TYPES_PREFIX.length());
		Integer v = sqlTypes.get(s.toUpperCase());
		return (v == null) ? Types.NULL : v;
	}

	/**
	 * 由 java.sql.Types 的值得到类型名; 0(NULL) 或未知值返回 null。
	 */
	public static String getSqlTypeName(int sqlType)
	{
		// A linear scan in name order; if two names shared a value, the alphabetically first would
		// be returned. 0 is never found, because NULL was left out.
		for (Map.Entry<String, Integer> e : sqlTypes.entrySet()) {
			if (e.getValue() == sqlType)
				return e.getKey();
		}
		return null;
	}
}
