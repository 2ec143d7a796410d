/*
 * Procedure signature: its location parts and name, plus an ordered map of parameters keyed by
 * lower-cased name. The full name is built by a dialect helper, which is created on demand.
 */
package com.dormelio.db.meta.unit;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dormelio.db.meta.I_ProcPara;
import com.dormelio.service.meta.dialect.GeneralMetaTool;

/**
 * 存储过程的结构: 按声明顺序的参数.
 */
public class Meta_Procedure implements Serializable {
	private static final long serialVersionUID = 1L;

	private String catalog;
	private String schema;
	private String sqlName;
	private GeneralMetaTool metaTool;
	/** 小写参数名 -> 参数, 按声明顺序 */
	private final Map<String, I_ProcPara> parametersMap = new LinkedHashMap<String, I_ProcPara>();

	public Meta_Procedure() {
	}

	public Meta_Procedure(GeneralMetaTool metaTool, String catalog, String schema, String sqlName) {
		this.metaTool = metaTool;
		this.catalog = catalog;
		this.schema = schema;
		this.sqlName = sqlName;
	}

	/** 按声明顺序加入参数 */
	public void addParameter(I_ProcPara para) {
		// Names that differ only in case share one key, so a later parameter replaces the earlier
		// value but keeps the first position. A null name uses the empty key, and para itself must
		// not be null.
		parametersMap.put(para.getName() == null ? "" : para.getName().toLowerCase(), para);
	}

	public Map<String, I_ProcPara> getParametersMap() {
		return parametersMap;
	}

	public String getWholeSqlName() {
		// Creates a default helper when none was given, for example after the no-argument
		// constructor.
		if (metaTool == null)
			metaTool = new GeneralMetaTool();
		return metaTool.getWholeSqlName(schema, catalog, sqlName);
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	/** 过程名(不带 schema) */
	public String getSqlName() {
		return sqlName;
	}

	public void setSqlName(String sqlName) {
		this.sqlName = sqlName;
	}

	public String toString() {
		return getWholeSqlName();
	}
}
