// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import java.io.File;
import java.io.Serializable;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.hibernate.EntityMode;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.metadata.ClassMetadata;

/**
 * 一个库(如 "bca", "bcalog"): 嵌入式 H2 文件库上的 Hibernate 会话工厂.
 * 映射文件取自类路径 /standin/hbm/&lt;库名&gt;/*.hbm.xml, 表结构由 hbm2ddl 自动更新.
 */
public class StandInStore {

	public static final String HBM_ROOT = "standin/hbm/";

	private final String name;
	private final File dbFile;
	private final boolean created;
	private final SessionFactory sessionFactory;
	private final Configuration cfg;

	public StandInStore(String name, File dataDir) {
		this.name = name;
		dataDir.mkdirs();
		this.dbFile = new File(dataDir, name);
		this.created = !new File(dataDir, name + ".mv.db").exists();
		cfg = new Configuration();
		cfg.setProperty("hibernate.connection.driver_class", "org.h2.Driver");
		cfg.setProperty("hibernate.connection.url", "jdbc:h2:" + dbFile.getAbsolutePath().replace('\\', '/'));
		cfg.setProperty("hibernate.connection.username", "sa");
		cfg.setProperty("hibernate.connection.password", "");
		cfg.setProperty("hibernate.connection.pool_size", "8");
		cfg.setProperty("hibernate.dialect", "org.hibernate.dialect.H2Dialect");
		cfg.setProperty("hibernate.hbm2ddl.auto", "update");
		cfg.setProperty("hibernate.show_sql", "false");
		cfg.setProperty("hibernate.current_session_context_class", "thread");
		for (String res : listMappings(name))
			cfg.addResource(res);
		sessionFactory = cfg.buildSessionFactory();
	}

	/** 类路径上该库的映射文件(资源名) */
	static List<String> listMappings(String store) {
		TreeSet<String> names = new TreeSet<String>();
		String dir = HBM_ROOT + store + "/";
		try {
			Enumeration<URL> urls = StandInStore.class.getClassLoader().getResources(dir);
			while (urls.hasMoreElements()) {
				URL u = urls.nextElement();
				if ("file".equals(u.getProtocol())) {
					File[] fs = new File(URLDecoder.decode(u.getPath(), "UTF-8")).listFiles();
					if (fs != null) {
						for (File f : fs) {
							if (f.getName().endsWith(".hbm.xml"))
								names.add(dir + f.getName());
						}
					}
				} else if ("jar".equals(u.getProtocol())) {
					JarFile jf = ((JarURLConnection) u.openConnection()).getJarFile();
					for (Enumeration<JarEntry> en = jf.entries(); en.hasMoreElements();) {
						String n = en.nextElement().getName();
						if (n.startsWith(dir) && n.endsWith(".hbm.xml") && n.indexOf('/', dir.length()) < 0)
							names.add(n);
					}
				}
			}
		} catch (Exception ex) {
			throw new IllegalStateException("list mappings of " + store + ": " + ex, ex);
		}
		return new ArrayList<String>(names);
	}

	public String getName() {
		return name;
	}

	/** 启动时库文件尚不存在(需要初始数据) */
	public boolean isCreated() {
		return created;
	}

	public SessionFactory getSessionFactory() {
		return sessionFactory;
	}

	public Session openSession() {
		return sessionFactory.openSession();
	}

	/** 该类是否已映射 */
	public boolean isMapped(String className) {
		return cfg.getClassMapping(className) != null || sessionFactory.getClassMetadata(className) != null;
	}

	/** 在一个会话与事务内执行, 出错时回滚 */
	public <T> T inTx(Work<T> work) throws Exception {
		Session s = sessionFactory.openSession();
		Transaction tx = s.beginTransaction();
		try {
			T r = work.run(s);
			tx.commit();
			return r;
		} catch (Exception ex) {
			try {
				tx.rollback();
			} catch (Exception ex2) {
			}
			throw ex;
		} finally {
			s.close();
		}
	}

	/**
	 * 按主键插入或更新(主键为指定值, 可为嵌入的复合主键): 库中已有时把 o 的属性值复制到已有对象上.
	 * 返回会话中的对象.
	 */
	public static Object upsert(Session s, Object o) {
		ClassMetadata md = s.getSessionFactory().getClassMetadata(o.getClass());
		if (md == null)
			throw new IllegalArgumentException("未映射的类 " + o.getClass().getName());
		Serializable id = md.getIdentifier(o, EntityMode.POJO);
		// taken first: with an embedded composite id, get() loads the stored row into o itself
		Object[] values = md.getPropertyValues(o, EntityMode.POJO);
		Object cur = s.get(o.getClass(), id);
		if (cur == null) {
			s.save(o);
			return o;
		}
		md.setPropertyValues(cur, values, EntityMode.POJO);
		return cur;
	}

	/** 会话内的一段工作 */
	public interface Work<T> {
		T run(Session s) throws Exception;
	}

	public void close() {
		sessionFactory.close();
	}

	public String toString() {
		return name + "@" + dbFile;
	}
}
