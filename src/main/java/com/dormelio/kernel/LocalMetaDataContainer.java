/*
 * Caches database metadata fetched from a MetaClientApi: data connections split by their active
 * flag, per-connection table, view and procedure lists, table, view and procedure details, and
 * field-type registrations. Reads check the cache first and call the service only on a miss or
 * when reload is asked. Writes go to the service first and touch the cache only on success. Map
 * updates run under the instance lock. Most service calls run outside it, but the connection and
 * field-type loads hold it while they wait. Removing a connection also drops every metadata entry
 * stored for its alias, and field types come from the registrations or, failing that, from a guess
 * based on the type name.
 */
package com.dormelio.kernel;

import com.dormelio.api.local.MetaClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Types;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 客户端的数据库元数据缓存: 数据连接, 各连接的表、视图、过程及其明细, 字段类型登记.
 * 后端是元数据服务(MetaClientApi).
 */
public class LocalMetaDataContainer {
	static final Log log = LogFactory.getLog();
	/**
	 * Set by every constructor, so it points to the most recently built container.
	 */
	private static LocalMetaDataContainer inst;

	private final MetaClientApi metaClientApi;
	/** 活动的数据连接, key: 别名 */
	public final Map<String, HibDataConnect> activeHDCs = new LinkedHashMap<String, HibDataConnect>();
	/** 沉寂(不活动)的数据连接 */
	public final Map<String, HibDataConnect> silenceHDCs = new LinkedHashMap<String, HibDataConnect>();
	/**
	 * Set only by a successful reloadHDCs; until then each connection lookup triggers a load.
	 */
	private boolean hdcLoaded;

	/**
	 * Keyed by connection alias; each value is the sorted element map the service returned for
	 * that alias.
	 */
	private final Map<String, TreeMap<String, Meta_TableElement>> tables = new HashMap<String, TreeMap<String, Meta_TableElement>>();
	private final Map<String, TreeMap<String, Meta_ViewElement>> views = new HashMap<String, TreeMap<String, Meta_ViewElement>>();
	private final Map<String, TreeMap<String, Meta_ProcElement>> procs = new HashMap<String, TreeMap<String, Meta_ProcElement>>();
	/**
	 * Keys are built in getDetail as alias|v-or-t|catalog|schema|name, so clearMeta can drop them
	 * by the alias| prefix.
	 */
	private final Map<String, Meta_Table> tableDetails = new HashMap<String, Meta_Table>();
	/**
	 * Keys are alias|wholeName, so the same prefix rule applies.
	 */
	private final Map<String, Meta_Procedure> procDetails = new HashMap<String, Meta_Procedure>();
	/**
	 * Stays null until the first successful service read; after that it is not reloaded.
	 */
	private List<DaJdbcFieldAttrReg> fieldAttrRegs;

	public LocalMetaDataContainer(MetaClientApi metaClientApi) {
		this.metaClientApi = metaClientApi;
		inst = this;
	}

	/** 最近建立的容器; 没有登录建立过时(如 Projtool)按缺省的元数据服务建立 */
	public static LocalMetaDataContainer getLocalMetaDataContainer() {
		// The constructor stores itself in inst, so the new object is kept even though the
		// expression result is unused.
		if (inst == null)
			new LocalMetaDataContainer(new MetaClientApi());
		return inst;
	}

	public MetaClientApi getMetaClientApi() {
		return metaClientApi;
	}

	/** 检查数据连接已装入 */
	public boolean checkReady(StringBuffer errInfo) {
		if (hdcLoaded)
			return true;
		Ret ret = reloadHDCs();
		if (!ret.isRetSuccess())
			errInfo.append("装入数据连接失败:").append(ret.getInfoString());
		return ret.isRetSuccess();
	}

	private synchronized Ret reloadHDCs() {
		Ret ret = new Ret();
		Map<String, HibDataConnect> all = metaClientApi.getAllHDCs(ret);
		if (!ret.isRetSuccess())
			return ret;
		// The maps are cleared only after the service call succeeded, so a failed reload leaves
		// the previous connections in place.
		activeHDCs.clear();
		silenceHDCs.clear();
		for (HibDataConnect h : all.values())
			(h.isActiveFlag() ? activeHDCs : silenceHDCs).put(h.getAlias(), h);
		hdcLoaded = true;
		return ret;
	}

	/**
	 * Returns the live map; a failed load only adds to errInfo and leaves whatever was loaded
	 * before, which may be empty.
	 */
	public Map<String, HibDataConnect> getActiveHDCs(boolean reload, StringBuffer errInfo) {
		loadHDCs(reload, errInfo);
		return activeHDCs;
	}

	public Map<String, HibDataConnect> getSilenceHDCs(boolean reload, StringBuffer errInfo) {
		loadHDCs(reload, errInfo);
		return silenceHDCs;
	}

	private void loadHDCs(boolean reload, StringBuffer errInfo) {
		if (reload || !hdcLoaded) {
			Ret ret = reloadHDCs();
			if (!ret.isRetSuccess())
				errInfo.append(ret.getInfoString());
		}
	}

	/**
	 * 按别名取数据连接(活动或沉寂); reload 时先从服务端重读. 没有时返回 null, ret 中记失败.
	 */
	public HibDataConnect getHibDataConnect(String alias, boolean reload, Ret ret) {
		// Same reload rule as loadHDCs, but a failure is copied into ret and no lookup is
		// attempted.
		if (reload || !hdcLoaded) {
			Ret r = reloadHDCs();
			if (!r.isRetSuccess()) {
				ret.copyFrom(r);
				return null;
			}
		}
		// An alias present in both maps resolves to the active connection.
		HibDataConnect h = activeHDCs.get(alias);
		if (h == null)
			h = silenceHDCs.get(alias);
		// ret is set in both the found and the missing case, so callers can always read it.
		if (h == null)
			ret.setFailure(String.format("数据连接<%s>不存在.", alias));
		else
			ret.setSuccess("");
		return h;
	}

	/** 保存数据连接的属性(不含 argValues) */
	public Ret saveHdcProperties(HibDataConnect hdc) {
		Ret ret = metaClientApi.saveHibDataConnect(hdc);
		if (ret.isRetSuccess()) {
			synchronized (this) {
				// Removing from both maps first lets a flag change move the connection: an active
				// alias saved with the flag off ends up only in silenceHDCs.
				activeHDCs.remove(hdc.getAlias());
				silenceHDCs.remove(hdc.getAlias());
				(hdc.isActiveFlag() ? activeHDCs : silenceHDCs).put(hdc.getAlias(), hdc);
			}
		}
		return ret;
	}

	/** 保存数据连接的一个参数 */
	public Ret saveHdcArg(String alias, String key, String value) {
		Ret ret = metaClientApi.saveHdcArg(alias, key, value);
		if (ret.isRetSuccess()) {
			// Only the cached copy is patched, and only if it already has a properties object. A
			// null value is stored as an empty string because Properties, being a Hashtable,
			// rejects null values.
			HibDataConnect h = getHibDataConnect(alias, false, new Ret());
			if (h != null && h.getArgValues() != null)
				h.getArgValues().setProperty(key, value == null ? "" : value);
		}
		return ret;
	}

	public Ret removeHibDataConnect(String alias) {
		Ret ret = metaClientApi.removeHibDataConnect(alias);
		if (ret.isRetSuccess()) {
			synchronized (this) {
				activeHDCs.remove(alias);
				silenceHDCs.remove(alias);
				// clearMeta is itself synchronized; the lock is reentrant, so this nested call
				// does not block.
				clearMeta(alias);
			}
		}
		return ret;
	}

	/** 数据连接的参数值, 没有时取 def */
	public String getHdcArgValue(String alias, String key, String def) {
		HibDataConnect h = getHibDataConnect(alias, false, new Ret());
		if (h == null || h.getArgValues() == null)
			return def;
		return h.getArgValues().getProperty(key, def);
	}

	public Ret testRemoteDbConnection(String alias) {
		return metaClientApi.testDataConnect(alias);
	}

	private synchronized void clearMeta(String alias) {
		tables.remove(alias);
		views.remove(alias);
		procs.remove(alias);
		// The trailing bar keeps alias "db1" from matching detail keys of alias "db10".
		String prefix = alias + "|";
		tableDetails.keySet().removeIf(k -> k.startsWith(prefix));
		procDetails.keySet().removeIf(k -> k.startsWith(prefix));
	}

	/* ---------------- 数据库对象 ---------------- */

	public TreeMap<String, Meta_TableElement> reloadTablesFromDataConnect(String alias) {
		Ret ret = new Ret();
		TreeMap<String, Meta_TableElement> m = metaClientApi.getTableElements(alias, ret);
		// The error is logged and an empty, uncached map is returned, so the next get call asks
		// the service again.
		if (m == null) {
			log.error("reloadTablesFromDataConnect(%s): %s", alias, ret.getInfoString());
			return new TreeMap<String, Meta_TableElement>();
		}
		synchronized (this) {
			tables.put(alias, m);
		}
		return m;
	}

	public TreeMap<String, Meta_ViewElement> reloadViewsFromDataConnect(String alias) {
		Ret ret = new Ret();
		TreeMap<String, Meta_ViewElement> m = metaClientApi.getViewElements(alias, ret);
		if (m == null) {
			log.error("reloadViewsFromDataConnect(%s): %s", alias, ret.getInfoString());
			return new TreeMap<String, Meta_ViewElement>();
		}
		synchronized (this) {
			views.put(alias, m);
		}
		return m;
	}

	/**
	 * Unlike the table and view reloads, this one reports through the caller's ret and does not
	 * log.
	 */
	public TreeMap<String, Meta_ProcElement> reloadProceduresFromDataConnect(String alias, Ret ret) {
		TreeMap<String, Meta_ProcElement> m = metaClientApi.getProcElements(alias, ret);
		if (m == null)
			return new TreeMap<String, Meta_ProcElement>();
		synchronized (this) {
			procs.put(alias, m);
		}
		return m;
	}

	public TreeMap<String, Meta_TableElement> getTablesFromDataConnect(String alias, boolean reload) {
		TreeMap<String, Meta_TableElement> m;
		synchronized (this) {
			// Only the lookup holds the lock. On a miss or a reload, the service call runs
			// unlocked and its result replaces the entry for the alias.
			m = tables.get(alias);
		}
		return m == null || reload ? reloadTablesFromDataConnect(alias) : m;
	}

	public TreeMap<String, Meta_ViewElement> getViewsFromDataConnect(String alias, boolean reload) {
		TreeMap<String, Meta_ViewElement> m;
		synchronized (this) {
			m = views.get(alias);
		}
		return m == null || reload ? reloadViewsFromDataConnect(alias) : m;
	}

	/** 表的明细(列、主键、注释); reload 时不用缓存. 失败时 null */
	public Meta_Table getTableDetailInfoFromDataConnect(String alias, String schema, String catalog, String name,
			boolean reload) {
		return getDetail(alias, schema, catalog, name, reload, false);
	}

	public Meta_Table getViewDetailInfoFromDataConnect(String alias, String schema, String catalog, String name,
			boolean reload) {
		return getDetail(alias, schema, catalog, name, reload, true);
	}

	private Meta_Table getDetail(String alias, String schema, String catalog, String name, boolean reload, boolean view) {
		// A null catalog or schema becomes the text "null" in the key. The v/t part keeps a view
		// and a table with the same name apart: alias erp, view, catalog null, schema dbo and name
		// orders give erp|v|null|dbo|orders.
		String key = alias + "|" + (view ? "v" : "t") + "|" + catalog + "|" + schema + "|" + name;
		if (!reload) {
			synchronized (this) {
				Meta_Table t = tableDetails.get(key);
				if (t != null)
					return t;
			}
		}
		Ret ret = new Ret();
		Meta_Table t = metaClientApi.getTableDetail(alias, schema, catalog, name, view, ret);
		// Failures are not cached, so a later call retries the service.
		if (t == null) {
			log.error("getTableDetail(%s,%s.%s): %s", alias, schema, name, ret.getInfoString());
			return null;
		}
		synchronized (this) {
			tableDetails.put(key, t);
		}
		return t;
	}

	/** 过程的参数明细; 失败时 null */
	public Meta_Procedure getProcedureDetailInfoFromDataConnect(String alias, String wholeName, boolean reload, Ret ret) {
		String key = alias + "|" + wholeName;
		if (!reload) {
			synchronized (this) {
				Meta_Procedure p = procDetails.get(key);
				if (p != null) {
					// A cache hit sets ret to success itself, because the service call that would
					// set it is skipped.
					ret.setSuccess("");
					return p;
				}
			}
		}
		Meta_Procedure p = metaClientApi.getProcedureDetail(alias, wholeName, ret);
		if (p != null) {
			synchronized (this) {
				procDetails.put(key, p);
			}
		}
		return p;
	}

	/* ---------------- 字段类型 ---------------- */

	private synchronized List<DaJdbcFieldAttrReg> getFieldAttrRegs() {
		// On failure the list is logged and returned but not stored, so the next call asks the
		// service again.
		if (fieldAttrRegs == null) {
			Ret ret = new Ret();
			List<DaJdbcFieldAttrReg> l = metaClientApi.getJdbcFieldAttrRegs(ret);
			if (!ret.isRetSuccess()) {
				log.warn("getJdbcFieldAttrRegs: %s", ret.getInfoString());
				return l;
			}
			fieldAttrRegs = l;
		}
		return fieldAttrRegs;
	}

	/**
	 * 数据库字段类型对应的 Java 类型登记. 先查服务端的登记(数据库类别与类型名), 没有时按类型名推定; 不返回 null.
	 */
	public DaJdbcFieldAttrReg getJavaTypeByFieldType(String dbType, String typeName, int precision, int scale) {
		String tn = typeName == null ? "" : typeName.trim();
		// The first registration in list order wins, and one with a null or empty database type
		// matches any database. The match uses the whole trimmed name, so "NUMBER(10,2)" does not
		// match a registration for "NUMBER". Precision and scale matter only in the fallback.
		for (DaJdbcFieldAttrReg r : getFieldAttrRegs()) {
			if (tn.equalsIgnoreCase(r.getFieldTypeName())
					&& (r.getDbTypeString() == null || r.getDbTypeString().length() == 0 || r.getDbTypeString().equalsIgnoreCase(dbType)))
				return r;
		}
		return guessFieldAttr(dbType, tn, precision, scale);
	}

	public DaJdbcFieldAttrReg getJavaTypeByFieldTypeByAlias(String alias, String typeName, int precision, int scale) {
		HibDataConnect h = getHibDataConnect(alias, false, new Ret());
		// An unknown alias gives a null database type, which matches only registrations that have
		// no database type.
		return getJavaTypeByFieldType(h == null ? null : h.getDbTypeString(), typeName, precision, scale);
	}

	/** 按类型名推定 */
	static DaJdbcFieldAttrReg guessFieldAttr(String dbType, String typeName, int precision, int scale) {
		String t = typeName.toUpperCase();
		// Only a parenthesis after the first character cuts the name, so "VARCHAR2(50)" becomes
		// "VARCHAR2". That name appears in no list below and ends as String.
		int p = t.indexOf('(');
		if (p > 0)
			t = t.substring(0, p).trim();
		if (t.equals("NUMBER") || t.equals("NUMERIC") || t.equals("DECIMAL")) {
			// With scale 2 the result is BigDecimal. With scale 0, precision 9 gives Integer,
			// precision 12 gives Long, and precision 20 or an unknown precision of 0 gives
			// BigDecimal.
			if (scale > 0)
				return attr(dbType, typeName, Types.DECIMAL, "java.math.BigDecimal", "BigDecimal");
			if (precision > 0 && precision <= 9)
				return attr(dbType, typeName, Types.INTEGER, "java.lang.Integer", "Int");
			if (precision > 0 && precision <= 18)
				return attr(dbType, typeName, Types.BIGINT, "java.lang.Long", "Long");
			return attr(dbType, typeName, Types.DECIMAL, "java.math.BigDecimal", "BigDecimal");
		}
		if (t.equals("INTEGER") || t.equals("INT") || t.equals("SMALLINT") || t.equals("TINYINT") || t.equals("INT4"))
			return attr(dbType, typeName, Types.INTEGER, "java.lang.Integer", "Int");
		if (t.equals("BIGINT") || t.equals("INT8") || t.equals("LONG"))
			return attr(dbType, typeName, Types.BIGINT, "java.lang.Long", "Long");
		if (t.equals("FLOAT") || t.equals("DOUBLE") || t.equals("REAL") || t.startsWith("BINARY_DOUBLE")
				|| t.startsWith("BINARY_FLOAT") || t.equals("DOUBLE PRECISION"))
			return attr(dbType, typeName, Types.DOUBLE, "java.lang.Double", "Double");
		if (t.equals("DATE") || t.startsWith("TIMESTAMP") || t.equals("DATETIME") || t.equals("TIME"))
			return attr(dbType, typeName, Types.TIMESTAMP, "java.sql.Timestamp", "Timestamp");
		if (t.equals("BOOLEAN") || t.equals("BIT") || t.equals("BOOL"))
			return attr(dbType, typeName, Types.BOOLEAN, "java.lang.Boolean", "Boolean");
		if (t.equals("BLOB") || t.equals("RAW") || t.equals("LONG RAW") || t.equals("BINARY") || t.equals("VARBINARY")
				|| t.equals("BYTEA"))
			return attr(dbType, typeName, Types.BLOB, "byte[]", "Bytes");
		if (t.equals("CLOB") || t.equals("NCLOB"))
			return attr(dbType, typeName, Types.CLOB, "java.lang.String", "String");
		// Any name not listed above, character types included, maps to VARCHAR and String.
		return attr(dbType, typeName, Types.VARCHAR, "java.lang.String", "String");
	}

	private static DaJdbcFieldAttrReg attr(String dbType, String typeName, int jdbcType, String javaType, String func) {
		// Types.INTEGER with "Int" yields java.sql.Types.INTEGER and the accessor names getInt and
		// setInt. The caller's typeName, with any parentheses, is stored unchanged.
		return new DaJdbcFieldAttrReg(dbType, typeName, jdbcType, javaType, "java.sql.Types." + getSqlTypeName(jdbcType),
				"get" + func, "set" + func);
	}

	private static String getSqlTypeName(int jdbcType) {
		// Scans the public constants of java.sql.Types and returns the name of the first int field
		// equal to jdbcType; a code with no constant yields "OTHER".
		for (java.lang.reflect.Field f : Types.class.getFields()) {
			try {
				if (f.getType() == int.class && f.getInt(null) == jdbcType)
					return f.getName();
			} catch (IllegalAccessException ex) {
				// 不会发生
			}
		}
		return "OTHER";
	}

	/**
	 * JDBC 类型按 Hibernate 的缺省映射对应的 Java 类型名.
	 */
	public String getDefaultJavaTypeByJdbcType_OnHib(int jdbcType, String typeName, StringBuffer errInfo) {
		// Depends only on the JDBC code, not on the registrations; typeName appears only in the
		// message.
		switch (jdbcType) {
		case Types.CHAR:
		case Types.VARCHAR:
		case Types.LONGVARCHAR:
		case Types.NCHAR:
		case Types.NVARCHAR:
		case Types.LONGNVARCHAR:
		case Types.CLOB:
		case Types.NCLOB:
			return "java.lang.String";
		case Types.BIT:
		case Types.BOOLEAN:
			return "java.lang.Boolean";
		case Types.TINYINT:
			return "java.lang.Byte";
		case Types.SMALLINT:
			return "java.lang.Short";
		case Types.INTEGER:
			return "java.lang.Integer";
		case Types.BIGINT:
			return "java.lang.Long";
		case Types.REAL:
		case Types.FLOAT:
			return "java.lang.Float";
		case Types.DOUBLE:
			return "java.lang.Double";
		case Types.NUMERIC:
		case Types.DECIMAL:
			return "java.math.BigDecimal";
		case Types.DATE:
			return "java.sql.Date";
		case Types.TIME:
			return "java.sql.Time";
		case Types.TIMESTAMP:
			return "java.sql.Timestamp";
		case Types.BINARY:
		case Types.VARBINARY:
		case Types.LONGVARBINARY:
		case Types.BLOB:
			return "byte[]";
		// Unlisted codes such as Types.OTHER or Types.ARRAY map to Object. errInfo may be null,
		// and the note is then skipped.
		default:
			if (errInfo != null)
				errInfo.append(String.format("JDBC类型<%d:%s>没有缺省的Java类型, 按Object处理.", jdbcType, typeName));
			return "java.lang.Object";
		}
	}
}
