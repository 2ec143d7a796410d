/*
 * Stored-procedure entry of a connection tree; it adds only a name accessor to the shared base and
 * uses the base's full-name building.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.service.meta.dialect.GeneralMetaTool;

/**
 * 数据连接中的一个存储过程.
 */
public class Meta_ProcElement extends Meta_DbObjElement {
	private static final long serialVersionUID = 1L;

	public Meta_ProcElement(String alias, GeneralMetaTool metaTool) {
		super(alias, metaTool);
	}

	public Meta_ProcElement(String alias, GeneralMetaTool metaTool, String catalog, String schema, String name,
			String comment) {
		super(alias, metaTool, catalog, schema, name, comment);
	}

	/** 过程名(不带 schema) */
	public String getProcedureName() {
		return name;
	}
}
