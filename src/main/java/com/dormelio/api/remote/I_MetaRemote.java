package com.dormelio.api.remote;

import com.dormelio.api.pub.Ret;
import com.dormelio.db.DbConst;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.rmi.RemoteException;

/**
 * 元数据服务的远程接口: 数据连接的登记、连接所指数据库的 JDBC 元数据、样本数据与类型登记.
 */
public interface I_MetaRemote extends I_WfRemote {

	/** retObject: Map&lt;String,HibDataConnect&gt;(别名 -> 连接, 含 argValues) */
	public SRDU getHibDataConnects() throws RemoteException;

	public Ret saveHibDataConnect(HibDataConnect hdc) throws RemoteException;

	public Ret saveHdcArg(String alias, String key, String value) throws RemoteException;

	public Ret removeHibDataConnect(String alias) throws RemoteException;

	/** 试连接 */
	public Ret testDataConnect(String alias) throws RemoteException;

	/** retObject: TreeMap&lt;String,Meta_TableElement&gt; */
	public SRDU getTableElements(String alias) throws RemoteException;

	/** retObject: TreeMap&lt;String,Meta_ViewElement&gt; */
	public SRDU getViewElements(String alias) throws RemoteException;

	/** retObject: TreeMap&lt;String,Meta_ProcElement&gt; */
	public SRDU getProcElements(String alias) throws RemoteException;

	/** 表或视图的列、主键与注释, retObject: Meta_Table */
	public SRDU getTableDetail(String alias, String schema, String catalog, String name, boolean view)
			throws RemoteException;

	/** 过程的参数, retObject: Meta_Procedure */
	public SRDU getProcedureDetail(String alias, String wholeName) throws RemoteException;

	/** retObject: DDL 文本 */
	public SRDU getDDL(String alias, DbConst.DbObjType type, String wholeName, String option) throws RemoteException;

	/**
	 * 执行查询, 取结果集的列信息与最多 maxRows 行(maxRows 为 0 时只取列信息).
	 * @return retObject: Object[]{List&lt;QueryColumn&gt;, List&lt;Object[]&gt;}
	 */
	public SRDU getSqlSampleData(String alias, String sql, int maxRows) throws RemoteException;

	/** 字段类型登记, retObject: List&lt;DaJdbcFieldAttrReg&gt; */
	public SRDU getJdbcFieldAttrRegs() throws RemoteException;
}
