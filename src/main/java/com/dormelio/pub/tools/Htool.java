/*
 * Provides one shared Hibernate session manager for the bca database, built lazily, plus helpers
 * that finish a unit of work. getBcaSessionManager loads the properties file from the config
 * folder under the start directory on the first call and caches the manager for every later call.
 * The close helpers first commit or roll back an active transaction and then close the session.
 * They report failure by returning false, log each error, and append it as a line to errInfo when
 * errInfo is non-null.
 */
package com.dormelio.pub.tools;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.Transaction;

import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * Htool -- 客户端直连数据库(Hibernate)的工具
 */
public class Htool
{
	static final Log log = LogFactory.getLog();
	/** bca 库的 Hibernate 连接设置, 位于启动目录的 config 下 */
	public static final String BCA_HIBERNATE_CFG = "bca-hibernate.properties";

	private static WfSessionManager bcaSessionManager;

	/**
	 * bca 库的会话管理(全局一个)。设置文件读不到时仍返回管理对象,
	 * 其 getSession 将失败并报告原因; 错误同时写入 errInfo(可为null)。
	 */
	public static synchronized WfSessionManager getBcaSessionManager(StringBuffer errInfo)
	{
		// The cached manager is returned even when it was built from an empty property set after a
		// failed read, so the file is read at most once per loaded class.
		if (bcaSessionManager != null)
			return bcaSessionManager;

		Properties props = new Properties();
		File f = new File(Systool.getStartDir() + File.separator + "config" + File.separator + BCA_HIBERNATE_CFG);
		try (InputStream in = new FileInputStream(f)) {
			props.load(in);
		} catch (Exception ex) {
			log.error("read hibernate config <%s> failure: %s", f.getPath(), ex.toString());
			if (errInfo != null)
				errInfo.append("读取数据库连接设置失败: ").append(f.getPath()).append('\n');
		}
		bcaSessionManager = new WfSessionManager(props);
		return bcaSessionManager;
	}

	/**
	 * 关闭会话。
	 */
	public static boolean closeSession(Session session, StringBuffer errInfo)
	{
		if (session == null)
			return true;
		try {
			if (session.isOpen())
				session.close();
			return true;
		} catch (Exception ex) {
			appendError(errInfo, "关闭会话失败", ex);
			return false;
		}
	}

	/**
	 * 提交事务并关闭会话; 提交失败时回滚。
	 */
	public static boolean closeSessionWithCommit(Transaction tx, Session session, StringBuffer errInfo)
	{
		boolean ok = true;
		try {
			if (tx != null && tx.isActive())
				tx.commit();
		} catch (Exception ex) {
			ok = false;
			appendError(errInfo, "提交事务失败", ex);
			rollback(tx, errInfo);
		}
		// The session is closed even when the commit failed. The result is true only if both the
		// commit step and the close succeeded.
		return closeSession(session, errInfo) && ok;
	}

	/**
	 * 回滚事务并关闭会话。
	 */
	public static boolean closeSessionWithRollback(Transaction tx, Session session, StringBuffer errInfo)
	{
		boolean ok = rollback(tx, errInfo);
		return closeSession(session, errInfo) && ok;
	}

	static boolean rollback(Transaction tx, StringBuffer errInfo)
	{
		try {
			// A null or inactive transaction has nothing to undo and counts as a successful
			// rollback.
			if (tx != null && tx.isActive())
				tx.rollback();
			return true;
		} catch (Exception ex) {
			appendError(errInfo, "回滚事务失败", ex);
			return false;
		}
	}

	static void appendError(StringBuffer errInfo, String what, Exception ex)
	{
		log.error("%s: %s", what, ex.toString());
		if (errInfo != null)
			errInfo.append(what).append(": ").append(ex.getMessage()).append('\n');
	}
}
