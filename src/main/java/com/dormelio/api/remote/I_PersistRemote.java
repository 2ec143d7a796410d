package com.dormelio.api.remote;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.db.HqlFieldValuePairList;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.service.ps.PoUpdateQueue;

import java.rmi.RemoteException;
import java.util.List;

/**
 * 持久化服务的远程接口: 按库别名取会话句柄, 在其上执行 HQL 与 PO 更新.
 */
public interface I_PersistRemote extends I_WfRemote {

	/** 打开库(如 "bca", "bcalog")上的会话, retObject: 句柄(Integer, &gt;0) */
	public SRDU getHandle(String alias) throws RemoteException;

	public Ret freeHandle(int handle) throws RemoteException;

	/** 带位置参数(?)的查询, maxResults&lt;=0 时不限; retObject: List */
	public SRDU hqlQuery(int handle, String hql, HqlParameters params, int maxResults) throws RemoteException;

	/** retObject: 唯一结果(可为 null) */
	public SRDU hqlQueryUnique(int handle, String hql, HqlParameters params) throws RemoteException;

	/** 在一个事务内执行一组更新/删除语句, retObject: 影响的总行数(Integer) */
	public SRDU hqlsUpdate(int handle, List<ParaBindedHql> hqls) throws RemoteException;

	/** 在一个事务内按顺序执行 PO 的保存/更新/删除 */
	public Ret updatePojos(int handle, PoUpdateQueue queue) throws RemoteException;

	/** 建立序号发生器: 取值为过滤条件内 field 的最大值+1(不小于 start); retObject: 发生器句柄(String) */
	public SRDU requestSerialGenerator(int handle, String poClassName, String field, HqlFieldValuePairList filter,
			int start) throws RemoteException;

	/** retObject: 下一个序号(Integer) */
	public SRDU getNextSerial(int handle, String serialGenHandle) throws RemoteException;

	/** 确认这些 PO 类已在该库的会话工厂中映射 */
	public Ret checkPoClassLoaded(int handle, String[] poClassNames) throws RemoteException;
}
