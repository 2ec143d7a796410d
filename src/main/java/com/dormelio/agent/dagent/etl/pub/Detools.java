/*
 * Static helpers for ETL design. They derive Java identifiers and class and package names from
 * flow, node and column names, normalise a column's Java type, and pre-fill the variable name and
 * type properties of variable and map beans from column metadata. The fill helpers write only
 * values that are still empty, except the insert type of a map whose target is a column, which is
 * always set from that column. The class also lists the properties that may be bound to flow
 * variables and classifies object and port types.
 */
package com.dormelio.agent.dagent.etl.pub;

import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.model.EtlVarBean;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.pub.tools.Dbtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.WfProperties;

import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * ETL设计工具函数
 */
public class Detools {

	/** 可以输入绑定到流程变量的属性 */
	private static final Set<String> bindableEtlProperties = Collections.unmodifiableSet(new LinkedHashSet<String>(
			Arrays.asList("batchSize", "exlogClass", "recordErrorPolicy",
					"sql", "criteria", "partition", "fileName", "clearCriteria", "expression")));

	/**
	 * Returns the shared unmodifiable set, so callers cannot change it; iteration follows the
	 * listed order.
	 */
	public static Set<String> getBindableEtlProperties() {
		return bindableEtlProperties;
	}

	/** ETL实现类名: Etl_<节点名> */
	public static String getEtlClassName(String nodeName) {
		// e.g. node name "load 1" gives Etl_load_1.
		return "Etl_" + toIdentifier(nodeName);
	}

	/** ETL实现类的包名: etl.<流程名>.<节点名>(小写) */
	public static String getEtlPackageName(String flowName, String nodeName) {
		// e.g. flow "Daily" and node "2nd step" give etl.daily._2nd_step.
		return "etl." + toIdentifier(flowName).toLowerCase() + "." + toIdentifier(nodeName).toLowerCase();
	}

	/** 由列名得到Java变量名 */
	public static String getVarNameOfCol(String colName) {
		// e.g. column ORDER-ID gives f_order_id.
		return "f_" + toIdentifier(colName).toLowerCase();
	}

	/** 非Java标识符字符改为'_', 数字开头时前置'_' */
	static String toIdentifier(String s) {
		// If the trimmed text is empty, sb stays empty and the check below still yields "_".
		if (Stringtool.isStringEmpty(s))
			return "_";
		StringBuilder sb = new StringBuilder(s.length() + 1);
		for (char c : s.trim().toCharArray()) {
			sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
		}
		// charAt is read only when sb is non-empty because of the short-circuit; e.g. "9col"
		// becomes "_9col" and "a b" becomes "a_b".
		if (sb.length() == 0 || !Character.isJavaIdentifierStart(sb.charAt(0)))
			sb.insert(0, '_');
		return sb.toString();
	}

	/** 列的Java类型, 规范为全名(如 String -> java.lang.String) */
	static String getJavaTypeOfCol(I_WfColumn col) {
		// An empty Java type falls back to java.lang.String; otherwise the name goes through the
		// JDBC type mapping of Dbtool, and the message buffer passed to it is not read here.
		String t = col.getJavaVarType();
		if (Stringtool.isStringEmpty(t))
			return "java.lang.String";
		return Dbtool.getJdbcFieldAttrByJavaType(t, new StringBuffer()).getJavaVarType();
	}

	private static void fillIfEmpty(WfProperties p, String key, String val) {
		// Values already set are kept, so a user's own entry is not overwritten.
		if (p.getPropValAsString(key).isEmpty())
			p.setProp(key, val);
	}

	/** 源列映射到变量部件: 变量名/类型未设定时取自列 */
	public static void initVarWithSourceColMeta(EtlVarBean varBean, I_WfColumn col) {
		if (varBean == null || col == null)
			return;
		// e.g. column AMOUNT with no Java type and empty properties gives varName f_amount and
		// varType java.lang.String.
		fillIfEmpty(varBean.getProperties(), "varName", getVarNameOfCol(col.getSqlName()));
		fillIfEmpty(varBean.getProperties(), "varType", getJavaTypeOfCol(col));
	}

	/** 源为列: 读出变量名与类型(已有设定的保留) */
	public static void initMapWithSourceColMeta(EtlMapBean mapBean, I_WfColumn col, EtlConst.EtlPortType targetType) {
		if (mapBean == null || col == null)
			return;
		fillIfEmpty(mapBean.getProperties(), "varName", getVarNameOfCol(col.getSqlName()));
		fillIfEmpty(mapBean.getProperties(), "varType", getJavaTypeOfCol(col));
		// When the target is not a column, the insert type follows the source column; a column
		// target sets it itself in initMapWithDestColMeta.
		if (targetType != EtlConst.EtlPortType.ColPort)
			fillIfEmpty(mapBean.getProperties(), "insertVarType", getJavaTypeOfCol(col));
	}

	/** 目标为列: 插入类型取自目标列; 源不是列时读出类型同插入类型 */
	public static void initMapWithDestColMeta(EtlMapBean mapBean, I_WfColumn col, EtlConst.EtlPortType sourceType) {
		if (mapBean == null || col == null)
			return;
		// Overwritten unconditionally: the target column decides the insert type even if a
		// source-side call filled it earlier.
		mapBean.getProperties().setProp("insertVarType", getJavaTypeOfCol(col));
		// When the source is a column, initMapWithSourceColMeta fills varType; otherwise the read
		// type falls back to the target column's type.
		if (sourceType != EtlConst.EtlPortType.ColPort)
			fillIfEmpty(mapBean.getProperties(), "varType", getJavaTypeOfCol(col));
	}

	/** 可作为ETL表的对象类型(存储过程除外) */
	public static boolean isLogicTable(DbConst.DbObjType type) {
		// Null, and every type not listed below such as a stored procedure, returns false.
		if (type == null)
			return false;
		switch (type) {
		case Table:
		case View:
		case NamedQry:
		case FileTable:
			return true;
		default:
			return false;
		}
	}

	public static boolean isColPort(EtlConst.EtlPortType portType) {
		return portType == EtlConst.EtlPortType.ColPort;
	}
}
