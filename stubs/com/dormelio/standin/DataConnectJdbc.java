// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.db.DbConst;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.db.meta.unit.Meta_ProcPara;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.service.meta.dialect.GeneralMetaTool;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.io.Serializable;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;

/**
 * 数据连接(HibDataConnect, 存于基础库)所指数据库的 JDBC 访问: 打开连接, 读表、视图与过程的元数据.
 * 连接参数: url, user, password, 可选 driver.
 */
public class DataConnectJdbc {

	private DataConnectJdbc() {
	}

	/** 从基础库读数据连接; 没有时 null */
	public static HibDataConnect getHdc(StandInServer server, String alias) {
		Session s = server.getStore(StandInServer.STORE_BASE).openSession();
		try {
			return (HibDataConnect) s.get(HibDataConnect.class, alias);
		} finally {
			s.close();
		}
	}

	public static String arg(HibDataConnect h, String key) {
		return h.getArgValues() == null ? "" : h.getArgValues().getProperty(key, "").trim();
	}

	/** 打开数据连接; 连接不存在、不活动或参数不全时抛出 SQLException */
	public static Connection open(StandInServer server, String alias) throws SQLException {
		HibDataConnect h = getHdc(server, alias);
		if (h == null)
			throw new SQLException("数据连接<" + alias + ">不存在");
		if (!h.isActiveFlag())
			throw new SQLException("数据连接<" + alias + ">不活动");
		String url = arg(h, "url");
		if (url.length() == 0)
			throw new SQLException("数据连接<" + alias + ">没有参数 url");
		String driver = arg(h, "driver");
		if (driver.length() > 0) {
			try {
				Class.forName(driver);
			} catch (ClassNotFoundException ex) {
				throw new SQLException("驱动<" + driver + ">不存在", ex);
			}
		}
		Connection c = DriverManager.getConnection(url, arg(h, "user"), arg(h, "password"));
		if (h.isReadOnlyFlag())
			c.setReadOnly(true);
		return c;
	}

	/** 系统 schema(不列出) */
	static boolean isSystemSchema(String schema) {
		return schema != null && (schema.equalsIgnoreCase("INFORMATION_SCHEMA") || schema.equalsIgnoreCase("SYS")
				|| schema.equalsIgnoreCase("SYSTEM") || schema.equalsIgnoreCase("PG_CATALOG"));
	}

	/** 表或视图的结构 */
	public static Meta_Table readTable(Connection c, String schema, String catalog, String name, boolean view)
			throws SQLException {
		DatabaseMetaData md = c.getMetaData();
		String comment = "";
		boolean found = false;
		try (ResultSet rs = md.getTables(empty(catalog), empty(schema), name, null)) {
			if (rs.next()) {
				found = true;
				comment = nvl(rs.getString("REMARKS"));
				catalog = rs.getString("TABLE_CAT");
				schema = rs.getString("TABLE_SCHEM");
			}
		}
		if (!found)
			throw new SQLException(String.format("%s<%s>不存在", view ? "视图" : "表",
					new GeneralMetaTool().getWholeSqlName(schema, catalog, name)));
		Set<String> pks = new HashSet<String>();
		if (!view) {
			try (ResultSet rs = md.getPrimaryKeys(catalog, schema, name)) {
				while (rs.next())
					pks.add(rs.getString("COLUMN_NAME"));
			}
		}
		Meta_Table t = new Meta_Table(catalog, schema, name, comment, view ? DbConst.DbObjType.View : DbConst.DbObjType.Table);
		try (ResultSet rs = md.getColumns(catalog, schema, name, "%")) {
			while (rs.next()) {
				String col = rs.getString("COLUMN_NAME");
				int type = rs.getInt("DATA_TYPE");
				int size = rs.getInt("COLUMN_SIZE");
				int dec = rs.getInt("DECIMAL_DIGITS");
				String auto = "";
				try {
					auto = nvl(rs.getString("IS_AUTOINCREMENT"));
				} catch (SQLException ex) {
					// 老驱动没有此列
				}
				Meta_DbColumn mc = new Meta_DbColumn(type, rs.getString("TYPE_NAME"), col, size, dec, pks.contains(col),
						rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, "YES".equalsIgnoreCase(auto), false,
						rs.getString("COLUMN_DEF"), javaTypeOf(type, size, dec));
				mc.setColComment(nvl(rs.getString("REMARKS")));
				t.addColumn(mc);
			}
		}
		return t;
	}

	/** 过程 schema.name 的参数(按声明顺序); 不存在时抛出 SQLException */
	public static Meta_Procedure readProcedure(Connection c, String schema, String name) throws SQLException {
		DatabaseMetaData md = c.getMetaData();
		String cat = null;
		boolean found = false;
		try (ResultSet rs = md.getProcedures(null, empty(schema), name)) {
			if (rs.next()) {
				found = true;
				cat = rs.getString("PROCEDURE_CAT");
				schema = rs.getString("PROCEDURE_SCHEM");
				name = rs.getString("PROCEDURE_NAME");
			}
		}
		if (!found)
			throw new SQLException("过程<" + (schema == null ? "" : schema + ".") + name + ">不存在");
		Meta_Procedure p = new Meta_Procedure(new GeneralMetaTool(), cat, schema, name);
		List<Object[]> paras = new ArrayList<Object[]>();
		try (ResultSet rs = md.getProcedureColumns(cat, schema, name, "%")) {
			int row = 0;
			while (rs.next()) {
				int pos = row++;
				try {
					pos = rs.getInt("ORDINAL_POSITION");
				} catch (SQLException ex) {
					// 老驱动没有此列, 按返回顺序
				}
				int len = rs.getInt("LENGTH");
				if (len <= 0)
					len = rs.getInt("PRECISION");
				paras.add(new Object[] { pos, new Meta_ProcPara(rs.getString("COLUMN_NAME"),
						DbConst.getProcParaType(rs.getInt("COLUMN_TYPE")), rs.getInt("DATA_TYPE"), cursorName(rs.getString("TYPE_NAME")),
						len, rs.getShort("SCALE")) });
			}
		}
		paras.sort((a, b) -> Integer.compare((Integer) a[0], (Integer) b[0]));
		for (Object[] o : paras)
			p.addParameter((Meta_ProcPara) o[1]);
		return p;
	}

	/** H2 的结果集(类型码 -10, 同 Oracle 的游标)按 Oracle 的叫法报为 REF CURSOR */
	static String cursorName(String typeName) {
		return "RESULT_SET".equals(typeName) ? "REF CURSOR" : typeName;
	}

	/** 按 Hibernate 的习惯由 JDBC 类型推定 Java 类型(NUMBER 按精度分 Integer/Long/BigDecimal) */
	public static String javaTypeOf(int type, int size, int scale) {
		switch (type) {
		case Types.NUMERIC:
		case Types.DECIMAL:
			if (scale > 0 || size <= 0)
				return "java.math.BigDecimal";
			return size <= 9 ? "java.lang.Integer" : size <= 18 ? "java.lang.Long" : "java.math.BigDecimal";
		case Types.TINYINT:
		case Types.SMALLINT:
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
		case Types.FLOAT:
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.DATE:
		case Types.TIME:
		case Types.TIMESTAMP:
		case Types.TIMESTAMP_WITH_TIMEZONE:
			return "java.sql.Timestamp";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "byte[]";
		default:
			return "java.lang.String";
		}
	}

	/** 结果值转为可经 RMI 传送的对象; 游标转为各行(列名 -> 值)的列表 */
	public static Object toSerializable(Object o) throws SQLException {
		if (o == null || o instanceof Serializable && !(o instanceof Clob) && !(o instanceof Blob))
			return o;
		if (o instanceof Clob) {
			Clob c = (Clob) o;
			return c.getSubString(1, (int) c.length());
		}
		if (o instanceof Blob) {
			Blob b = (Blob) o;
			return b.getBytes(1, (int) b.length());
		}
		if (o instanceof ResultSet) {
			ResultSet rs = (ResultSet) o;
			ResultSetMetaData md = rs.getMetaData();
			ArrayList<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			while (rs.next()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 1; i <= md.getColumnCount(); i++)
					row.put(md.getColumnLabel(i), toSerializable(rs.getObject(i)));
				rows.add(row);
			}
			return rows;
		}
		return o.toString();
	}

	static String empty(String s) {
		return s == null || s.trim().length() == 0 ? null : s;
	}

	static String nvl(String s) {
		return s == null ? "" : s;
	}
}
