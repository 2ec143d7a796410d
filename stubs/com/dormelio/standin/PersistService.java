// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_PersistRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.db.HqlFieldValuePairList;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateBean;
import com.dormelio.service.ps.PoUpdateQueue;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.hibernate.EntityMode;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.metadata.ClassMetadata;

/**
 * 持久化服务替身: 句柄对应一个库(别名即库名), 每次调用在该库上开一个会话与事务执行 HQL 或 PO 更新,
 * 返回的 PO 已脱离会话.
 */
public class PersistService extends StandInRemote implements I_PersistRemote {

	private final AtomicInteger handles = new AtomicInteger();
	private final Map<Integer, String> handleStores = new ConcurrentHashMap<Integer, String>();
	private final AtomicInteger serialGens = new AtomicInteger();
	private final Map<String, SerialGen> gens = new ConcurrentHashMap<String, SerialGen>();

	public PersistService(StandInServer server) {
		super(server);
	}

	/** 序号发生器 */
	static class SerialGen {
		String store, poClassName, field;
		HqlFieldValuePairList filter;
		int start;
		int last = Integer.MIN_VALUE;
	}

	private StandInStore store(int handle) throws Exception {
		String name = handleStores.get(handle);
		if (name == null)
			throw new Exception("无效的句柄 " + handle);
		StandInStore st = server.getStore(name);
		if (st == null)
			throw new Exception("库<" + name + ">已关闭");
		return st;
	}

	public SRDU getHandle(String alias) {
		if (alias == null || server.getStore(alias) == null)
			return SRDU.failure("没有库<%s>", alias);
		int h = handles.incrementAndGet();
		handleStores.put(h, alias);
		return SRDU.success(h);
	}

	public Ret freeHandle(int handle) {
		return handleStores.remove(handle) == null ? Ret.getFailureRet("无效的句柄 %d", handle) : Ret.getSuccessRet();
	}

	private static Query query(Session s, String hql, HqlParameters params) {
		Query q = s.createQuery(hql);
		if (params != null)
			params.bind(q);
		return q;
	}

	public SRDU hqlQuery(int handle, final String hql, final HqlParameters params, final int maxResults) {
		try {
			List<?> l = store(handle).inTx(new StandInStore.Work<List<?>>() {
				public List<?> run(Session s) {
					Query q = query(s, hql, params);
					if (maxResults > 0)
						q.setMaxResults(maxResults);
					return new ArrayList<Object>(q.list());
				}
			});
			return SRDU.success(l);
		} catch (Exception ex) {
			return SRDU.failure("hqlQuery<%s>: %s", hql, ex.toString());
		}
	}

	public SRDU hqlQueryUnique(int handle, final String hql, final HqlParameters params) {
		try {
			Object o = store(handle).inTx(new StandInStore.Work<Object>() {
				public Object run(Session s) {
					return query(s, hql, params).uniqueResult();
				}
			});
			// count(*) 在 Hibernate 3.6 中为 Long, 调用方按 Integer 取
			if (o instanceof Long && hql.trim().toLowerCase().matches("select\\s+count\\s*\\(.*")
					&& (Long) o <= Integer.MAX_VALUE)
				o = ((Long) o).intValue();
			return SRDU.success(o);
		} catch (Exception ex) {
			return SRDU.failure("hqlQueryUnique<%s>: %s", hql, ex.toString());
		}
	}

	public SRDU hqlsUpdate(int handle, final List<ParaBindedHql> hqls) {
		try {
			int n = store(handle).inTx(new StandInStore.Work<Integer>() {
				public Integer run(Session s) {
					int n = 0;
					for (ParaBindedHql h : hqls)
						n += query(s, h.getHql(), h.getParameters()).executeUpdate();
					return n;
				}
			});
			return SRDU.success(n);
		} catch (Exception ex) {
			return SRDU.failure("hqlsUpdate%s: %s", hqls, ex.toString());
		}
	}

	public Ret updatePojos(int handle, final PoUpdateQueue queue) {
		try {
			store(handle).inTx(new StandInStore.Work<Object>() {
				public Object run(Session s) throws Exception {
					for (PoUpdateBean b : queue) {
						Object o = b.getPojo();
						if (b.getAction() == PoUpdateAction.Delete) {
							ClassMetadata md = s.getSessionFactory().getClassMetadata(o.getClass());
							if (md == null)
								throw new Exception("未映射的类 " + o.getClass().getName());
							Serializable id = md.getIdentifier(o, EntityMode.POJO);
							Object cur = s.get(o.getClass(), id);
							if (cur != null)
								s.delete(cur);
						} else {
							// Save/Update/SaveOrUpdate: 主键为指定值, 按主键插入或更新
							StandInStore.upsert(s, o);
						}
						s.flush();
					}
					return null;
				}
			});
			return Ret.getSuccessRet("更新 %d 个对象", queue.size());
		} catch (Exception ex) {
			return Ret.getFailureRet("updatePojos: %s", ex.toString());
		}
	}

	public SRDU requestSerialGenerator(int handle, String poClassName, String field, HqlFieldValuePairList filter, int start) {
		try {
			SerialGen g = new SerialGen();
			g.store = handleStores.get(handle);
			store(handle);
			g.poClassName = poClassName;
			g.field = field;
			g.filter = filter == null ? new HqlFieldValuePairList() : filter;
			g.start = start;
			String key = "sg" + serialGens.incrementAndGet();
			gens.put(key, g);
			return SRDU.success(key);
		} catch (Exception ex) {
			return SRDU.failure("requestSerialGenerator: %s", ex.toString());
		}
	}

	/** 过滤条件内 field 的最大值+1, 不小于 start, 也不小于上次给出的值+1 */
	public SRDU getNextSerial(int handle, String serialGenHandle) {
		final SerialGen g = gens.get(serialGenHandle);
		if (g == null)
			return SRDU.failure("无效的序号发生器 %s", serialGenHandle);
		try {
			synchronized (g) {
				StandInStore st = server.getStore(g.store);
				Number max = st.inTx(new StandInStore.Work<Number>() {
					public Number run(Session s) {
						String where = g.filter.toWhereClause("t");
						String hql = "select max(t." + g.field + ") from " + g.poClassName + " t"
								+ (where.length() > 0 ? " where " + where : "");
						return (Number) query(s, hql, g.filter.getParameters()).uniqueResult();
					}
				});
				int next = Math.max(g.start, max == null ? g.start : max.intValue() + 1);
				if (g.last != Integer.MIN_VALUE)
					next = Math.max(next, g.last + 1);
				g.last = next;
				return SRDU.success(next);
			}
		} catch (Exception ex) {
			return SRDU.failure("getNextSerial: %s", ex.toString());
		}
	}

	public Ret checkPoClassLoaded(int handle, String[] poClassNames) {
		try {
			StandInStore st = store(handle);
			List<String> missing = new ArrayList<String>();
			for (String c : poClassNames) {
				if (!st.isMapped(c))
					missing.add(c);
			}
			return missing.isEmpty() ? Ret.getSuccessRet() : Ret.getFailureRet("库<%s>中未映射: %s", st.getName(), missing);
		} catch (Exception ex) {
			return Ret.getFailureRet("checkPoClassLoaded: %s", ex.toString());
		}
	}
}
