/*
 * Manages a Hibernate Configuration and a lazily built SessionFactory. getSession builds the
 * factory on first use and opens a session from it. loadPoClasses adds mappings for classes not
 * yet loaded; when anything new was added it closes the factory, so the next getSession rebuilds
 * it with the new mappings. Every method that touches the configuration or factory is synchronized
 * on the instance.
 */
package com.dormelio.pub.db;

import java.util.LinkedHashSet;
import java.util.Properties;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlArgsUsingBuffer;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.po.TlFolder;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.po.TlTemplateTextSave;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 客户端Hibernate会话管理(旧版模板管理直接连库时使用).
 * PO类的映射(Xxx.hbm.xml, 与类同路径)按需装入, 装入后重建SessionFactory.
 */
public class WfSessionManager {

	protected static final Log log = LogFactory.getLog();
	/** 旧版模板管理用到的PO */
	public static final Class<?>[] bstudioPoClasses = { TlDomainReg.class, TlFolder.class, TlTemplateReg.class,
			TlArgsReg.class, TlTemplateTextReg.class, TlTemplateTextSave.class, TlArgsUsingBuffer.class };

	private final Configuration cfg;
	/**
	 * Class names already added to cfg, so repeated loads skip them and do not map a class twice.
	 */
	private final Set<String> loadedClasses = new LinkedHashSet<String>();
	private SessionFactory sessionFactory;

	public WfSessionManager(Configuration cfg) {
		this.cfg = cfg;
	}

	public WfSessionManager(Properties hibernateProperties) {
		this(new Configuration().addProperties(hibernateProperties));
	}

	/** 打开新会话; 失败时返回null, 原因写入errInfo(可为null) */
	public synchronized Session getSession(StringBuffer errInfo) {
		try {
			// Building is deferred to the first request and repeated after loadPoClasses or close
			// has discarded the factory.
			if (sessionFactory == null)
				sessionFactory = cfg.buildSessionFactory();
			// Opens a new session on every call; the caller owns it and must close it.
			return sessionFactory.openSession();
		} catch (Exception ex) {
			log.error("open session failure: %s", ex.getMessage());
			// Any failure, whether building the factory or opening the session, lands here: it is
			// logged, appended to errInfo if given, and reported as null.
			if (errInfo != null)
				errInfo.append("打开会话失败: ").append(ex.getMessage()).append('\n');
			return null;
		}
	}

	public synchronized void loadBStudioPoClasses() {
		// Errors are only logged here, since no errInfo is passed and the result is ignored.
		loadPoClasses(bstudioPoClasses, null);
	}

	/** 装入尚未映射的PO类; 有新类时重建SessionFactory */
	public synchronized boolean loadPoClasses(Class<?>[] classes, StringBuffer errInfo) {
		boolean changed = false, ok = true;
		for (Class<?> c : classes) {
			if (loadedClasses.contains(c.getName()))
				continue;
			try {
				cfg.addClass(c);
				// The name is recorded only after addClass succeeds, so a class that failed is
				// tried again on the next call.
				loadedClasses.add(c.getName());
				changed = true;
			} catch (Exception ex) {
				// One failing class does not stop the loop; the others are still added, and the
				// method returns false.
				ok = false;
				log.error("load po class <%s> failure: %s", c.getName(), ex.getMessage());
				if (errInfo != null)
					errInfo.append("装入PO类失败: ").append(c.getName()).append('\n');
			}
		}
		// Closing the existing factory makes the next getSession build one that includes the new
		// mappings. If no factory exists yet, nothing needs closing.
		if (changed && sessionFactory != null) {
			sessionFactory.close();
			sessionFactory = null;
		}
		return ok;
	}

	public synchronized void close() {
		if (sessionFactory != null)
			sessionFactory.close();
		// Clearing the field lets a later getSession build a fresh factory.
		sessionFactory = null;
	}
}
