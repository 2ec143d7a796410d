// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;

/**
 * 样本库: data/sample 下的嵌入式 H2 库(Oracle 模式), 由 /standin/sample/sample.sql 建立.
 * 库中的过程是本类静态方法的 H2 别名.
 */
public class SampleDb {

	public static final String NAME = "sample";
	public static final String USER = "sa";
	public static final String PASSWORD = "";

	private SampleDb() {
	}

	public static String getUrl(File dataDir) {
		return "jdbc:h2:" + new File(dataDir, NAME).getAbsolutePath().replace('\\', '/') + ";MODE=Oracle";
	}

	/** 库文件不存在时建库并执行脚本; 返回连接 url */
	public static String ensure(File dataDir) throws SQLException {
		dataDir.mkdirs();
		String url = getUrl(dataDir);
		if (new File(dataDir, NAME + ".mv.db").exists())
			return url;
		try (Connection c = DriverManager.getConnection(url, USER, PASSWORD); Statement st = c.createStatement()) {
			st.execute("RUNSCRIPT FROM 'classpath:/standin/sample/sample.sql' CHARSET 'UTF-8'");
		}
		return url;
	}

	/* ---------------- 过程(H2 别名) ---------------- */

	/** GET_DEPT_NAME(部门编号): 部门名称, 没有时 null */
	public static String getDeptName(Connection conn, int deptno) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement("select DNAME from DEPT where DEPTNO=?")) {
			ps.setInt(1, deptno);
			try (ResultSet rs = ps.executeQuery()) {
				return rs.next() ? rs.getString(1) : null;
			}
		}
	}

	/** RAISE_SAL(工号, 百分比): 按百分比调薪并记入 SAL_HIS, 返回新月薪; 工号不存在时 null */
	public static BigDecimal raiseSal(Connection conn, int empno, BigDecimal pct) throws SQLException {
		BigDecimal old;
		try (PreparedStatement ps = conn.prepareStatement("select SAL from EMP where EMPNO=?")) {
			ps.setInt(1, empno);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next())
					return null;
				old = rs.getBigDecimal(1);
			}
		}
		if (old == null)
			old = BigDecimal.ZERO;
		BigDecimal sal = old.add(old.multiply(pct == null ? BigDecimal.ZERO : pct).movePointLeft(2)).setScale(2,
				BigDecimal.ROUND_HALF_UP);
		try (PreparedStatement ps = conn.prepareStatement("update EMP set SAL=? where EMPNO=?")) {
			ps.setBigDecimal(1, sal);
			ps.setInt(2, empno);
			ps.executeUpdate();
		}
		try (PreparedStatement ps = conn.prepareStatement("insert into SAL_HIS values (?,?,?,?,?)")) {
			ps.setInt(1, empno);
			ps.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			ps.setBigDecimal(3, old);
			ps.setBigDecimal(4, sal);
			ps.setString(5, "RAISE_SAL " + pct + "%");
			ps.executeUpdate();
		}
		return sal;
	}

	/** EMPS_OF_DEPT(部门编号): 该部门员工的游标(工号, 姓名, 月薪) */
	public static ResultSet empsOfDept(Connection conn, int deptno) throws SQLException {
		PreparedStatement ps = conn.prepareStatement("select EMPNO, ENAME, SAL from EMP where DEPTNO=? order by EMPNO");
		ps.setInt(1, deptno);
		return ps.executeQuery();
	}
}
