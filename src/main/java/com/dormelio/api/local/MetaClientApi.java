/*
 * Client for the metadata service. It lists and maintains data connections, browses tables, views
 * and procedures on a connection alias, fetches DDL and sample query data, and reads JDBC field
 * attribute registrations. Each method calls remote() through AbstractClientApi and reports status
 * in a Ret or a StringBuffer. getAllHDCs, getActiveHDCs, getSqlSampleData and getJdbcFieldAttrRegs
 * fall back to empty collections, while the element, detail and DDL lookups return null on
 * failure.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_MetaRemote;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.pub.db.QueryColumn;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.service.meta.po.DaJdbcFieldAttrReg;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 元数据服务的客户端接口.
 */
public class MetaClientApi extends AbstractClientApi<I_MetaRemote> {

	public MetaClientApi() {
		super(ClientApiConfig.Meta, I_MetaRemote.class);
	}

	public MetaClientApi(String host, int port, String rmiName) {
		super(host, port, rmiName, I_MetaRemote.class);
	}

	/** 全部数据连接(别名 -> 连接) */
	public Map<String, HibDataConnect> getAllHDCs(Ret ret) {
		try {
			Map<String, HibDataConnect> m = take(remote().getHibDataConnects(), ret);
			return m == null ? new LinkedHashMap<String, HibDataConnect>() : m;
		} catch (Exception ex) {
			// The function name logged is the remote method's name, not this method's.
			onFailure(ret, "getHibDataConnects", ex);
			return new LinkedHashMap<String, HibDataConnect>();
		}
	}

	/** 活动的数据连接 */
	public Map<String, HibDataConnect> getActiveHDCs(Ret ret) {
		Map<String, HibDataConnect> m = new LinkedHashMap<String, HibDataConnect>();
		// Builds on getAllHDCs, so a failed fetch gives an empty map with the failure left in ret.
		// Only connections whose isActiveFlag is true are kept, keyed by alias, so a repeated
		// alias keeps the last one.
		for (HibDataConnect h : getAllHDCs(ret).values()) {
			if (h.isActiveFlag())
				m.put(h.getAlias(), h);
		}
		return m;
	}

	public Ret saveHibDataConnect(HibDataConnect hdc) {
		try {
			// The save, remove and test calls return the remote Ret as it is, or a failure Ret
			// from failureRet.
			return remote().saveHibDataConnect(hdc);
		} catch (Exception ex) {
			return failureRet("saveHibDataConnect", ex);
		}
	}

	public Ret saveHdcArg(String alias, String key, String value) {
		try {
			return remote().saveHdcArg(alias, key, value);
		} catch (Exception ex) {
			return failureRet("saveHdcArg", ex);
		}
	}

	public Ret removeHibDataConnect(String alias) {
		try {
			return remote().removeHibDataConnect(alias);
		} catch (Exception ex) {
			return failureRet("removeHibDataConnect", ex);
		}
	}

	public Ret testDataConnect(String alias) {
		try {
			return remote().testDataConnect(alias);
		} catch (Exception ex) {
			return failureRet("testDataConnect", ex);
		}
	}

	public TreeMap<String, Meta_TableElement> getTableElements(String alias, Ret ret) {
		try {
			// A failed lookup returns null, with the reason in ret when a ret is given.
			return take(remote().getTableElements(alias), ret);
		} catch (Exception ex) {
			onFailure(ret, "getTableElements", ex);
			return null;
		}
	}

	public TreeMap<String, Meta_ViewElement> getViewElements(String alias, Ret ret) {
		try {
			return take(remote().getViewElements(alias), ret);
		} catch (Exception ex) {
			onFailure(ret, "getViewElements", ex);
			return null;
		}
	}

	public TreeMap<String, Meta_ProcElement> getProcElements(String alias, Ret ret) {
		try {
			return take(remote().getProcElements(alias), ret);
		} catch (Exception ex) {
			onFailure(ret, "getProcElements", ex);
			return null;
		}
	}

	public Meta_Table getTableDetail(String alias, String schema, String catalog, String name, boolean view, Ret ret) {
		try {
			return take(remote().getTableDetail(alias, schema, catalog, name, view), ret);
		} catch (Exception ex) {
			onFailure(ret, "getTableDetail", ex);
			return null;
		}
	}

	public Meta_Procedure getProcedureDetail(String alias, String wholeName, Ret ret) {
		try {
			return take(remote().getProcedureDetail(alias, wholeName), ret);
		} catch (Exception ex) {
			onFailure(ret, "getProcedureDetail", ex);
			return null;
		}
	}

	/** 数据库对象的 DDL, 出错时 null */
	public String getDDL(String alias, DbConst.DbObjType type, String wholeName, String option, StringBuffer errInfo) {
		try {
			// Uses the StringBuffer form of take, so errInfo gets text only when the remote call
			// fails.
			return take(remote().getDDL(alias, type, wholeName, option), errInfo);
		} catch (Exception ex) {
			onFailure(errInfo, "getDDL", ex);
			return null;
		}
	}

	/**
	 * 执行查询: 结果集的列信息加入 cols, 返回最多 maxRows 行(maxRows 为 0 时只取列信息).
	 */
	@SuppressWarnings("unchecked")
	public List<Object[]> getSqlSampleData(String alias, String sql, int maxRows, List<QueryColumn> cols, Ret ret) {
		try {
			// The payload is an Object array: the column list at index 0 and the rows at index 1.
			Object[] r = take(remote().getSqlSampleData(alias, sql, maxRows), ret);
			if (r == null)
				return new ArrayList<Object[]>();
			// Columns are appended to cols rather than replacing its contents, and a null cols
			// skips them.
			if (cols != null && r[0] != null)
				cols.addAll((List<QueryColumn>) r[0]);
			// Missing rows give an empty list, so callers asking for 0 rows still get a non-null
			// result.
			return r[1] == null ? new ArrayList<Object[]>() : (List<Object[]>) r[1];
		} catch (Exception ex) {
			onFailure(ret, "getSqlSampleData", ex);
			return new ArrayList<Object[]>();
		}
	}

	public List<DaJdbcFieldAttrReg> getJdbcFieldAttrRegs(Ret ret) {
		try {
			List<DaJdbcFieldAttrReg> l = take(remote().getJdbcFieldAttrRegs(), ret);
			return l == null ? new ArrayList<DaJdbcFieldAttrReg>() : l;
		} catch (Exception ex) {
			onFailure(ret, "getJdbcFieldAttrRegs", ex);
			return new ArrayList<DaJdbcFieldAttrReg>();
		}
	}
}
