/*
 * Base for named objects of a data connection, holding alias, catalog, schema, name and comment.
 * Full-name building is delegated to a dialect helper, which is created on first use when none was
 * given. Subclasses may override the name methods.
 */
package com.dormelio.db.meta.unit;

import java.io.Serializable;

import com.dormelio.service.meta.dialect.GeneralMetaTool;

/**
 * 数据连接中的一个数据库对象(表、视图、过程)的名字信息, 对象树的叶子, 可拖放和复制到剪贴板.
 */
public abstract class Meta_DbObjElement implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 数据连接别名 */
	protected String alias;
	protected String catalog;
	protected String schema;
	protected String name;
	/** 数据库中的注释 */
	protected String comment;
	/** 按方言拼接全名 */
	protected GeneralMetaTool metaTool;

	/**
	 * This short form leaves catalog, schema, name and comment null until they are set.
	 */
	protected Meta_DbObjElement(String alias, GeneralMetaTool metaTool) {
		this.alias = alias;
		this.metaTool = metaTool;
	}

	protected Meta_DbObjElement(String alias, GeneralMetaTool metaTool, String catalog, String schema, String name,
			String comment) {
		// Chains to the short form so that alias and tool are set in one place.
		this(alias, metaTool);
		this.catalog = catalog;
		this.schema = schema;
		this.name = name;
		this.comment = comment;
	}

	/**
	 * Fills in a default helper on first use, so an element built with a null tool still answers
	 * name requests.
	 */
	protected GeneralMetaTool metaTool() {
		if (metaTool == null)
			metaTool = new GeneralMetaTool();
		return metaTool;
	}

	/** catalog.schema.name, 空的部分略去 */
	public String getWholeSqlName() {
		return metaTool().getWholeSqlName(schema, catalog, name);
	}

	/** schema.name */
	public String getSchemaPrefixedSqlName() {
		return metaTool().getSchemaPrefixedSqlName(schema, name);
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String toString() {
		return getWholeSqlName();
	}
}
