// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_MetaRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_ProcPara;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.pub.db.QueryColumn;
import com.dormelio.service.meta.dialect.GeneralMetaTool;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 元数据服务: 数据连接的登记(基础库中的 HibDataConnect), 连接所指数据库的 JDBC 元数据、样本数据与 DDL, 字段类型登记.
 */
public class MetaService extends StandInRemote implements I_MetaRemote {

	private final GeneralMetaTool metaTool = new GeneralMetaTool();

	public MetaService(StandInServer server) {
		super(server);
	}

	private Session openSession() {
		return server.getStore(StandInServer.STORE_BASE).openSession();
	}

	/* ---------------- 数据连接 ---------------- */

	@SuppressWarnings("unchecked")
	public SRDU getHibDataConnects() {
		Session s = openSession();
		try {
			Map<String, HibDataConnect> m = new LinkedHashMap<String, HibDataConnect>();
			for (HibDataConnect h : (List<HibDataConnect>) s
					.createQuery("from HibDataConnect t order by t.dispSerial, t.alias").list())
				m.put(h.getAlias(), h);
			return SRDU.success(m);
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "getHibDataConnects", ex.toString());
		} finally {
			s.close();
		}
	}

	/** 保存连接的属性; 已有连接的参数保留(参数由 saveHdcArg 逐个保存) */
	public Ret saveHibDataConnect(HibDataConnect hdc) {
		if (hdc == null || hdc.getAlias() == null || hdc.getAlias().trim().length() == 0)
			return Ret.getFailureRet("数据连接没有别名");
		Session s = openSession();
		Transaction tx = s.beginTransaction();
		try {
			HibDataConnect old = (HibDataConnect) s.get(HibDataConnect.class, hdc.getAlias());
			Properties args = old != null ? old.getArgValues() : hdc.getArgValues();
			if (old != null)
				s.evict(old);
			hdc.setArgValues(args == null ? new Properties() : args);
			if (hdc.getModiTime() == null)
				hdc.setModiTime(new Timestamp(System.currentTimeMillis()));
			s.merge(hdc);
			tx.commit();
			return Ret.getSuccessRet("数据连接<%s>已保存", hdc.getAlias());
		} catch (Exception ex) {
			tx.rollback();
			return SRDU.failure("%s: %s", "saveHibDataConnect(" + hdc.getAlias() + ")", ex.toString());
		} finally {
			s.close();
		}
	}

	/** 保存一个参数; value 为 null 时删除该参数 */
	public Ret saveHdcArg(String alias, String key, String value) {
		Session s = openSession();
		Transaction tx = s.beginTransaction();
		try {
			HibDataConnect h = (HibDataConnect) s.get(HibDataConnect.class, alias);
			if (h == null) {
				tx.rollback();
				return Ret.getFailureRet("数据连接<%s>不存在", alias);
			}
			Properties p = new Properties();
			if (h.getArgValues() != null)
				p.putAll(h.getArgValues());
			if (value == null)
				p.remove(key);
			else
				p.setProperty(key, value);
			h.setArgValues(p);
			h.setModiTime(new Timestamp(System.currentTimeMillis()));
			tx.commit();
			return Ret.getSuccessRet("%s.%s 已保存", alias, key);
		} catch (Exception ex) {
			tx.rollback();
			return SRDU.failure("%s: %s", "saveHdcArg(" + alias + "," + key + ")", ex.toString());
		} finally {
			s.close();
		}
	}

	public Ret removeHibDataConnect(String alias) {
		Session s = openSession();
		Transaction tx = s.beginTransaction();
		try {
			HibDataConnect h = (HibDataConnect) s.get(HibDataConnect.class, alias);
			if (h == null) {
				tx.rollback();
				return Ret.getFailureRet("数据连接<%s>不存在", alias);
			}
			if (h.isSysFlag()) {
				tx.rollback();
				return Ret.getFailureRet("数据连接<%s>是系统连接, 不能删除", alias);
			}
			s.delete(h);
			tx.commit();
			return Ret.getSuccessRet("数据连接<%s>已删除", alias);
		} catch (Exception ex) {
			tx.rollback();
			return SRDU.failure("%s: %s", "removeHibDataConnect(" + alias + ")", ex.toString());
		} finally {
			s.close();
		}
	}

	public Ret testDataConnect(String alias) {
		try (Connection c = DataConnectJdbc.open(server, alias)) {
			DatabaseMetaData md = c.getMetaData();
			if (!c.isValid(10))
				return Ret.getFailureRet("数据连接<%s>无效", alias);
			return Ret.getSuccessRet("连接<%s>成功: %s %s", alias, md.getDatabaseProductName(), md.getDatabaseProductVersion());
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "testDataConnect(" + alias + ")", ex.toString());
		}
	}

	/* ---------------- 数据库对象 ---------------- */

	public SRDU getTableElements(String alias) {
		try (Connection c = DataConnectJdbc.open(server, alias);
				ResultSet rs = c.getMetaData().getTables(null, null, "%", new String[] { "TABLE" })) {
			TreeMap<String, Meta_TableElement> m = new TreeMap<String, Meta_TableElement>();
			while (rs.next()) {
				if (DataConnectJdbc.isSystemSchema(rs.getString("TABLE_SCHEM")))
					continue;
				Meta_TableElement e = new Meta_TableElement(alias, metaTool, rs.getString("TABLE_CAT"),
						rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("REMARKS"));
				m.put(e.getWholeSqlName(), e);
			}
			return SRDU.success(m);
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "getTableElements(" + alias + ")", ex.toString());
		}
	}

	public SRDU getViewElements(String alias) {
		try (Connection c = DataConnectJdbc.open(server, alias);
				ResultSet rs = c.getMetaData().getTables(null, null, "%", new String[] { "VIEW" })) {
			TreeMap<String, Meta_ViewElement> m = new TreeMap<String, Meta_ViewElement>();
			while (rs.next()) {
				if (DataConnectJdbc.isSystemSchema(rs.getString("TABLE_SCHEM")))
					continue;
				Meta_ViewElement e = new Meta_ViewElement(alias, metaTool, rs.getString("TABLE_CAT"),
						rs.getString("TABLE_SCHEM"), rs.getString("TABLE_NAME"), rs.getString("REMARKS"));
				m.put(e.getWholeSqlName(), e);
			}
			return SRDU.success(m);
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "getViewElements(" + alias + ")", ex.toString());
		}
	}

	public SRDU getProcElements(String alias) {
		try (Connection c = DataConnectJdbc.open(server, alias);
				ResultSet rs = c.getMetaData().getProcedures(null, null, "%")) {
			TreeMap<String, Meta_ProcElement> m = new TreeMap<String, Meta_ProcElement>();
			while (rs.next()) {
				if (DataConnectJdbc.isSystemSchema(rs.getString("PROCEDURE_SCHEM")))
					continue;
				Meta_ProcElement e = new Meta_ProcElement(alias, metaTool, rs.getString("PROCEDURE_CAT"),
						rs.getString("PROCEDURE_SCHEM"), rs.getString("PROCEDURE_NAME"), rs.getString("REMARKS"));
				m.put(e.getWholeSqlName(), e);
			}
			return SRDU.success(m);
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "getProcElements(" + alias + ")", ex.toString());
		}
	}

	public SRDU getTableDetail(String alias, String schema, String catalog, String name, boolean view) {
		try (Connection c = DataConnectJdbc.open(server, alias)) {
			return SRDU.success(DataConnectJdbc.readTable(c, schema, catalog, name, view));
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "getTableDetail(" + alias + "," + schema + "." + name + ")", ex.toString());
		}
	}

	public SRDU getProcedureDetail(String alias, String wholeName) {
		try (Connection c = DataConnectJdbc.open(server, alias)) {
			return SRDU.success(DataConnectJdbc.readProcedure(c, metaTool.getSchemaName(wholeName),
					metaTool.getSimpleName(wholeName)));
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "getProcedureDetail(" + alias + "," + wholeName + ")", ex.toString());
		}
	}

	/** DDL 文本: 表由元数据拼成, 视图与 H2 过程取自 INFORMATION_SCHEMA */
	public SRDU getDDL(String alias, DbConst.DbObjType type, String wholeName, String option) {
		String schema = metaTool.getSchemaName(wholeName), name = metaTool.getSimpleName(wholeName);
		try (Connection c = DataConnectJdbc.open(server, alias)) {
			switch (type) {
			case Table:
				return SRDU.success(tableDDL(DataConnectJdbc.readTable(c, schema, null, name, false)));
			case View:
				return SRDU.success(viewDDL(c, schema, name));
			case Procedure:
				return SRDU.success(procDDL(c, schema, name));
			default:
				return SRDU.failure("不能取<%s>类对象的DDL", type);
			}
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "getDDL(" + alias + "," + wholeName + ")", ex.toString());
		}
	}

	private String tableDDL(Meta_Table t) {
		StringBuilder sb = new StringBuilder();
		sb.append("CREATE TABLE ").append(metaTool.getSchemaPrefixedSqlName(t.getSchema(), t.getSqlName())).append(" (\n");
		for (I_WfColumn col : t.getColumns()) {
			Meta_DbColumn mc = (Meta_DbColumn) col;
			sb.append("\t").append(mc.getSqlName()).append(' ').append(mc.getSqlTypeNameWithLenInfo());
			if (mc.getDefaultValue() != null && mc.getDefaultValue().length() > 0)
				sb.append(" DEFAULT ").append(mc.getDefaultValue());
			if (!mc.isNullable())
				sb.append(" NOT NULL");
			sb.append(",\n");
		}
		List<I_WfColumn> pks = t.getPrimaryKeyColumns();
		if (pks.isEmpty()) {
			sb.setLength(sb.length() - 2);
			sb.append('\n');
		} else {
			sb.append("\tPRIMARY KEY (");
			for (int i = 0; i < pks.size(); i++)
				sb.append(i == 0 ? "" : ", ").append(pks.get(i).getSqlName());
			sb.append(")\n");
		}
		sb.append(");\n");
		String tn = metaTool.getSchemaPrefixedSqlName(t.getSchema(), t.getSqlName());
		if (t.getTableComment() != null && t.getTableComment().length() > 0)
			sb.append("COMMENT ON TABLE ").append(tn).append(" IS '").append(t.getTableComment().replace("'", "''")).append("';\n");
		for (I_WfColumn col : t.getColumns()) {
			if (col.getColComment() != null && col.getColComment().length() > 0)
				sb.append("COMMENT ON COLUMN ").append(tn).append('.').append(col.getSqlName()).append(" IS '")
						.append(col.getColComment().replace("'", "''")).append("';\n");
		}
		return sb.toString();
	}

	private String viewDDL(Connection c, String schema, String name) throws Exception {
		if (isH2(c)) {
			try (PreparedStatement ps = c.prepareStatement(
					"select VIEW_DEFINITION from INFORMATION_SCHEMA.VIEWS where TABLE_SCHEMA=? and TABLE_NAME=?")) {
				ps.setString(1, schema == null ? "PUBLIC" : schema);
				ps.setString(2, name);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next())
						return rs.getString(1) + ";\n";
				}
			}
		}
		Meta_Table t = DataConnectJdbc.readTable(c, schema, null, name, true);
		StringBuilder sb = new StringBuilder("-- 视图的定义取不到, 以下为其列\n");
		for (I_WfColumn col : t.getColumns())
			sb.append("-- ").append(col.getSqlName()).append(' ').append(col.getSqlTypeNameWithLenInfo()).append('\n');
		return sb.toString();
	}

	private String procDDL(Connection c, String schema, String name) throws Exception {
		if (isH2(c)) {
			try (PreparedStatement ps = c.prepareStatement("select JAVA_CLASS, JAVA_METHOD, SOURCE from "
					+ "INFORMATION_SCHEMA.FUNCTION_ALIASES where ALIAS_SCHEMA=? and ALIAS_NAME=?")) {
				ps.setString(1, schema == null ? "PUBLIC" : schema);
				ps.setString(2, name);
				try (ResultSet rs = ps.executeQuery()) {
					if (rs.next()) {
						String src = rs.getString(3);
						if (src != null && src.length() > 0)
							return String.format("CREATE ALIAS %s AS $$%s$$;\n", name, src);
						return String.format("CREATE ALIAS %s FOR \"%s.%s\";\n", name, rs.getString(1), rs.getString(2));
					}
				}
			}
		}
		Meta_Procedure p = DataConnectJdbc.readProcedure(c, schema, name);
		StringBuilder sb = new StringBuilder("-- 过程的源码取不到, 以下为其参数\n-- ").append(p.getWholeSqlName()).append('\n');
		for (I_ProcPara pp : p.getParametersMap().values())
			sb.append("--   ").append(pp).append('\n');
		return sb.toString();
	}

	private static boolean isH2(Connection c) throws Exception {
		return c.getMetaData().getURL().startsWith("jdbc:h2:");
	}

	/** 执行查询: 列信息与最多 maxRows 行; maxRows 为 0 时只取列信息 */
	public SRDU getSqlSampleData(String alias, String sql, int maxRows) {
		try (Connection c = DataConnectJdbc.open(server, alias); Statement st = c.createStatement()) {
			st.setMaxRows(maxRows <= 0 ? 1 : maxRows);
			st.setQueryTimeout(60);
			List<QueryColumn> cols = new ArrayList<QueryColumn>();
			List<Object[]> rows = new ArrayList<Object[]>();
			try (ResultSet rs = st.executeQuery(sql)) {
				ResultSetMetaData md = rs.getMetaData();
				int n = md.getColumnCount();
				for (int i = 1; i <= n; i++) {
					QueryColumn qc = new QueryColumn(md.getColumnName(i), md.getColumnLabel(i), md.getColumnType(i),
							md.getColumnTypeName(i), md.getPrecision(i), md.getScale(i));
					qc.checkScale();
					cols.add(qc);
				}
				while (maxRows > 0 && rs.next() && rows.size() < maxRows) {
					Object[] r = new Object[n];
					for (int i = 1; i <= n; i++)
						r[i - 1] = DataConnectJdbc.toSerializable(rs.getObject(i));
					rows.add(r);
				}
			}
			return SRDU.success(new Object[] { cols, rows });
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "getSqlSampleData(" + alias + ")", ex.toString());
		}
	}

	/* ---------------- 字段类型 ---------------- */

	/** 明确的类型名登记; NUMBER 等随精度而变的类型不登记, 由客户端按精度推定 */
	public SRDU getJdbcFieldAttrRegs() {
		List<DaJdbcFieldAttrReg> l = new ArrayList<DaJdbcFieldAttrReg>();
		l.add(reg("VARCHAR2", Types.VARCHAR, "java.lang.String", "String"));
		l.add(reg("NVARCHAR2", Types.NVARCHAR, "java.lang.String", "String"));
		l.add(reg("VARCHAR", Types.VARCHAR, "java.lang.String", "String"));
		l.add(reg("CHAR", Types.CHAR, "java.lang.String", "String"));
		l.add(reg("CLOB", Types.CLOB, "java.lang.String", "String"));
		l.add(reg("DATE", Types.TIMESTAMP, "java.sql.Timestamp", "Timestamp"));
		l.add(reg("TIMESTAMP", Types.TIMESTAMP, "java.sql.Timestamp", "Timestamp"));
		l.add(reg("INTEGER", Types.INTEGER, "java.lang.Integer", "Int"));
		l.add(reg("INT", Types.INTEGER, "java.lang.Integer", "Int"));
		l.add(reg("BIGINT", Types.BIGINT, "java.lang.Long", "Long"));
		l.add(reg("DOUBLE", Types.DOUBLE, "java.lang.Double", "Double"));
		l.add(reg("BOOLEAN", Types.BOOLEAN, "java.lang.Boolean", "Boolean"));
		l.add(reg("BLOB", Types.BLOB, "byte[]", "Bytes"));
		return SRDU.success(l);
	}

	private static DaJdbcFieldAttrReg reg(String typeName, int jdbcType, String javaType, String func) {
		String tn = "OTHER";
		for (java.lang.reflect.Field f : Types.class.getFields()) {
			try {
				if (f.getType() == int.class && f.getInt(null) == jdbcType)
					tn = f.getName();
			} catch (IllegalAccessException ex) {
				// 不会发生
			}
		}
		return new DaJdbcFieldAttrReg(null, typeName, jdbcType, javaType, "java.sql.Types." + tn, "get" + func, "set" + func);
	}
}
