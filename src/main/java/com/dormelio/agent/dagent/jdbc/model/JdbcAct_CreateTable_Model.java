/*
 * JAXB root bean for a dynamic create-table node, holding one SQL template that starts as an empty
 * string rather than null; it is also Serializable.
 */
package com.dormelio.agent.dagent.jdbc.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 动态建表节点的设计: 建表 SQL 模板. 以压缩的 JAXB 文本存于节点.
 */
@XmlRootElement(name = "jdbcAct_CreateTable_Model")
public class JdbcAct_CreateTable_Model implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sqlTemplate = "";

	public JdbcAct_CreateTable_Model() {
	}

	public String getSqlTemplate() {
		return sqlTemplate;
	}

	public void setSqlTemplate(String sqlTemplate) {
		this.sqlTemplate = sqlTemplate;
	}
}
