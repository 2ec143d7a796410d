// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.service.meta.hibernate.HibDataConnect;

import java.sql.Timestamp;
import java.util.Properties;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 初始数据: 建立样本库(data/sample), 在基础库中登记指向它的数据连接 "sample".
 */
public class SeedMeta {

	public static final String ALIAS = "sample";

	private SeedMeta() {
	}

	public static void seed(StandInServer server) throws Exception {
		String url = SampleDb.ensure(server.getDataDir());
		HibDataConnect h = new HibDataConnect(1, ALIAS, "样本库", "oracle", new Timestamp(System.currentTimeMillis()), 1,
				"org.hibernate.dialect.H2Dialect", "嵌入式 H2 库, Oracle 模式", false, true, true, false,
				"本地替身的样本库: 表 DEPT、EMP、SAL_HIS, 视图 V_EMP_DEPT, 过程 GET_DEPT_NAME、RAISE_SAL、EMPS_OF_DEPT");
		Properties p = new Properties();
		p.setProperty("url", url);
		p.setProperty("user", SampleDb.USER);
		p.setProperty("password", SampleDb.PASSWORD);
		p.setProperty("driver", "org.h2.Driver");
		p.setProperty("bca.connection.charsetOnGetString", "");
		h.setArgValues(p);
		Session s = server.getStore(StandInServer.STORE_BASE).openSession();
		Transaction tx = s.beginTransaction();
		try {
			s.merge(h);
			tx.commit();
		} catch (RuntimeException ex) {
			tx.rollback();
			throw ex;
		} finally {
			s.close();
		}
	}
}
