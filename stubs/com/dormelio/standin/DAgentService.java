// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_DAgentRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_ProcPara;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据代理: 编译并装入生成的数据处理类(ETL、文件表解析类), 在数据连接上执行存储过程.
 */
public class DAgentService extends StandInRemote implements I_DAgentRemote {

	/** 已装入的类, 按全名 */
	private final Map<String, Class<?>> deClasses = new LinkedHashMap<String, Class<?>>();

	public DAgentService(StandInServer server) {
		super(server);
	}

	/** 编译到 data/dagent/classes 并装入(每次新的装载器, 同名类可重新发布) */
	public Ret makeDeClass(String pkg, String className, String src) {
		String fqn = pkg == null || pkg.length() == 0 ? className : pkg + "." + className;
		File classes = new File(server.getDataDir(), "dagent/classes");
		try {
			StringBuilder out = new StringBuilder();
			if (!compile(src, fqn, classes, out))
				return Ret.getFailureRet("类<%s>编译失败:\n%s", fqn, out);
			URLClassLoader cl = new URLClassLoader(new URL[] { classes.toURI().toURL() }, getClass().getClassLoader());
			Class<?> c = Class.forName(fqn, true, cl);
			synchronized (deClasses) {
				deClasses.put(fqn, c);
			}
			return Ret.getSuccessRet("类<%s>已编译并装入数据代理(%s)", fqn, classes.getAbsolutePath());
		} catch (Throwable ex) {
			return Ret.getFailureRet("类<%s>编译或装入失败: %s", fqn, ex.toString());
		}
	}

	/**
	 * 执行过程: 参数序号即过程参数的顺序(有返回值时返回值为 1), 与 JDBC 调用的参数位置一致.
	 */
	public SRDU execProcedure(String alias, String procName, Map<Integer, RuntimeBindedPropValue_Input> inputs,
			Map<Integer, RuntimeBindedPropValue_Output> outputs, int timeoutSeconds) {
		GeneralMetaTool mt = new GeneralMetaTool();
		try (Connection c = DataConnectJdbc.open(server, alias)) {
			Meta_Procedure p = DataConnectJdbc.readProcedure(c, mt.getSchemaName(procName), mt.getSimpleName(procName));
			List<I_ProcPara> paras = new ArrayList<I_ProcPara>(p.getParametersMap().values());
			boolean hasReturn = !paras.isEmpty() && paras.get(0).getParaTypeName() == DbConst.ProcParaType.Return;
			StringBuilder sql = new StringBuilder(hasReturn ? "{? = call " : "{call ");
			sql.append(mt.getSchemaPrefixedSqlName(p.getSchema(), p.getSqlName())).append('(');
			for (int i = hasReturn ? 1 : 0; i < paras.size(); i++)
				sql.append(i > (hasReturn ? 1 : 0) ? "," : "").append('?');
			sql.append(")}");
			try (CallableStatement cs = c.prepareCall(sql.toString())) {
				if (timeoutSeconds > 0)
					cs.setQueryTimeout(timeoutSeconds);
				for (int i = 1; i <= paras.size(); i++) {
					I_ProcPara pp = paras.get(i - 1);
					RuntimeBindedPropValue_Input in = inputs == null ? null : inputs.get(i);
					if (DbConst.isProcParaInputEnable(pp.getParaTypeName())) {
						if (in == null || in.getCurrentValue() == null)
							cs.setNull(i, pp.getDataType());
						else
							cs.setObject(i, in.getCurrentValue());
					}
					if (DbConst.isProcParaOutputEnable(pp.getParaTypeName()) && outputs != null && outputs.containsKey(i))
						cs.registerOutParameter(i, pp.getDataType());
				}
				cs.execute();
				Map<Integer, RuntimeBindedPropValue_Output> m = new LinkedHashMap<Integer, RuntimeBindedPropValue_Output>();
				if (outputs != null) {
					for (Map.Entry<Integer, RuntimeBindedPropValue_Output> e : outputs.entrySet()) {
						int i = e.getKey();
						if (i >= 1 && i <= paras.size() && DbConst.isProcParaOutputEnable(paras.get(i - 1).getParaTypeName())) {
							// H2 hands a cursor's rows as the call's result set, other drivers as the parameter's object
							ResultSet rows = "REF CURSOR".equals(paras.get(i - 1).getDataTypeName()) ? cs.getResultSet() : null;
							e.getValue().setCurrentValue(DataConnectJdbc.toSerializable(rows != null ? rows : cs.getObject(i)));
						}
						m.put(i, e.getValue());
					}
				}
				SRDU r = SRDU.success(m);
				r.setInfo(String.format("%s 执行完成", sql));
				return r;
			}
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "execProcedure(" + alias + "," + procName + ")", ex.toString());
		}
	}
}
