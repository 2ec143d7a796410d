/*
 * Client for the persistence service, where each call works on a numeric session handle opened by
 * getHandle and released by freeHandle. The query overloads funnel into the five-argument
 * hqlQuery, the update overloads into hqlsUpdate, and object updates into updatePojos with a
 * PoUpdateQueue. The remote Ret status lands in the caller's ret through take or copyFrom.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_PersistRemote;
import com.dormelio.pub.db.HqlFieldValuePairList;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateBean;
import com.dormelio.service.ps.PoUpdateQueue;

import org.apache.commons.beanutils.PropertyUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * 持久化服务(PO 存取)的客户端接口. 用法: getHandle -> 调用 -> freeHandle, 结果状态写入 Ret.
 */
public class PersistClientApi extends AbstractClientApi<I_PersistRemote> {

	public PersistClientApi() {
		super(ClientApiConfig.Persist, I_PersistRemote.class);
	}

	public PersistClientApi(String host, int port, String rmiName) {
		super(host, port, rmiName, I_PersistRemote.class);
	}

	/** 打开库 alias 上的会话, 返回句柄(&gt;0), 失败时 -1 */
	public int getHandle(String alias, Ret ret) {
		try {
			Integer h = take(remote().getHandle(alias), ret);
			// A missing payload or an exception gives -1, a value that freeHandle ignores.
			return h == null ? -1 : h;
		} catch (Exception ex) {
			onFailure(ret, "getHandle", ex);
			return -1;
		}
	}

	public void freeHandle(int handle, Ret ret) {
		// Handles of 0 or less are skipped without a remote call, so a -1 from a failed getHandle
		// can be passed back as it is.
		if (handle <= 0)
			return;
		try {
			ret.copyFrom(remote().freeHandle(handle));
		} catch (Exception ex) {
			onFailure(ret, "freeHandle", ex);
		}
	}

	public <T> List<T> hqlQuery(int handle, String hql, Ret ret) {
		// The overloads pass null parameters and maxResults 0.
		return hqlQuery(handle, hql, null, 0, ret);
	}

	public <T> List<T> hqlQuery(int handle, String hql, HqlParameters params, Ret ret) {
		return hqlQuery(handle, hql, params, 0, ret);
	}

	/** 查询, 最多 maxResults 条(&lt;=0 不限); 失败时返回空表 */
	public <T> List<T> hqlQuery(int handle, String hql, HqlParameters params, int maxResults, Ret ret) {
		try {
			List<T> l = take(remote().hqlQuery(handle, hql, params, maxResults), ret);
			// Never returns null: failures leave an empty list and the reason in ret.
			return l == null ? new ArrayList<T>() : l;
		} catch (Exception ex) {
			onFailure(ret, "hqlQuery", ex);
			return new ArrayList<T>();
		}
	}

	/**
	 * 查询, 结果按 keyProperty 的值放入 mapClass 的一个实例(保持查询顺序时用 LinkedHashMap).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <K, V> Map<K, V> hqlQuery(int handle, String hql, HqlParameters params, String keyProperty,
			Class<? extends Map> mapClass, Ret ret) {
		// Runs with no row limit; ret must be non-null because its status is checked right after.
		List<V> l = hqlQuery(handle, hql, params, 0, ret);
		if (!ret.isRetSuccess())
			return null;
		try {
			// mapClass needs an accessible no-argument constructor. For example, with
			// LinkedHashMap and keyProperty "id", rows with ids 3, 1, 3 give the keys 3 and 1,
			// with the later row 3 replacing the earlier one.
			Map<K, V> m = mapClass.getDeclaredConstructor().newInstance();
			for (V o : l)
				m.put((K) PropertyUtils.getProperty(o, keyProperty), o);
			return m;
		} catch (Exception ex) {
			// Reflection errors, including an unknown keyProperty, are reported under a name that
			// shows the key property.
			onFailure(ret, "hqlQuery(map by " + keyProperty + ")", ex);
			return null;
		}
	}

	public Object hqlQuery_uniqueResult(int handle, String hql, Ret ret) {
		return hqlQuery_uniqueResult(handle, hql, null, ret);
	}

	public Object hqlQuery_uniqueResult(int handle, String hql, HqlParameters params, Ret ret) {
		try {
			return take(remote().hqlQueryUnique(handle, hql, params), ret);
		} catch (Exception ex) {
			onFailure(ret, "hqlQuery_uniqueResult", ex);
			return null;
		}
	}

	/** 执行一条更新/删除语句, 返回影响的行数 */
	public int hqlUpdate(int handle, String hql, Ret ret) {
		return hqlUpdate(handle, hql, new HqlParameters(), ret);
	}

	public int hqlUpdate(int handle, String hql, HqlParameters params, Ret ret) {
		List<ParaBindedHql> l = new ArrayList<ParaBindedHql>();
		// A single statement is wrapped as a one-element list, with a null params replaced by an
		// empty HqlParameters, so it takes the same path as a batch.
		l.add(new ParaBindedHql(hql, params == null ? new HqlParameters() : params));
		return hqlsUpdate(handle, l, ret);
	}

	/** 在一个事务内执行一组语句, 返回影响的总行数 */
	public int hqlsUpdate(int handle, Collection<ParaBindedHql> hqls, Ret ret) {
		try {
			// hqls is copied into a new ArrayList before sending, and a missing count reads as 0.
			Integer n = take(remote().hqlsUpdate(handle, new ArrayList<ParaBindedHql>(hqls)), ret);
			return n == null ? 0 : n;
		} catch (Exception ex) {
			onFailure(ret, "hqlsUpdate", ex);
			return 0;
		}
	}

	public void updatePo(int handle, PoUpdateAction action, Object pojo, Ret ret) {
		// One object becomes a queue holding a single-element list with the given action.
		updatePojos(handle, new PoUpdateQueue(action, java.util.Collections.singletonList(pojo)), ret);
	}

	public void updatePo(int handle, PoUpdateBean bean, Ret ret) {
		PoUpdateQueue q = new PoUpdateQueue();
		q.add(bean);
		updatePojos(handle, q, ret);
	}

	public void updatePoCollection(int handle, PoUpdateAction action, Collection<?> pojos, Ret ret) {
		updatePojos(handle, new PoUpdateQueue(action, pojos), ret);
	}

	public void updatePojos(int handle, PoUpdateQueue queue, Ret ret) {
		try {
			ret.copyFrom(remote().updatePojos(handle, queue));
		} catch (Exception ex) {
			onFailure(ret, "updatePojos", ex);
		}
	}

	/** 建立序号发生器, 返回其句柄; 失败时 null */
	public String requestSerialGenerator(int handle, String poClassName, String field, HqlFieldValuePairList filter,
			int start, Ret ret) {
		try {
			return take(remote().requestSerialGenerator(handle, poClassName, field, filter, start), ret);
		} catch (Exception ex) {
			onFailure(ret, "requestSerialGenerator", ex);
			return null;
		}
	}

	/** 下一个序号; 失败时 -1 */
	public int getNextSerial(int handle, String serialGenHandle, Ret ret) {
		try {
			Integer n = take(remote().getNextSerial(handle, serialGenHandle), ret);
			// A missing payload gives -1, as does an exception below.
			return n == null ? -1 : n;
		} catch (Exception ex) {
			onFailure(ret, "getNextSerial", ex);
			return -1;
		}
	}

	public void checkPoClassLoaded(int handle, String poClassName, Ret ret) {
		// A single class name is sent as a one-element array.
		checkPoClassLoaded(handle, new String[] { poClassName }, ret);
	}

	public void checkPoClassLoaded(int handle, String[] poClassNames, Ret ret) {
		try {
			ret.copyFrom(remote().checkPoClassLoaded(handle, poClassNames));
		} catch (Exception ex) {
			onFailure(ret, "checkPoClassLoaded", ex);
		}
	}
}
