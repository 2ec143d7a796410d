/*
 * View entry of a connection tree; it adds nothing to the shared base and marks the object as
 * table-level for SQL references.
 */
package com.dormelio.db.meta.unit;

import com.dormelio.service.meta.dialect.GeneralMetaTool;

/**
 * 数据连接中的一个视图.
 */
public class Meta_ViewElement extends Meta_DbObjElement implements I_TableLevelDbObj {
	private static final long serialVersionUID = 1L;

	public Meta_ViewElement(String alias, GeneralMetaTool metaTool) {
		super(alias, metaTool);
	}

	public Meta_ViewElement(String alias, GeneralMetaTool metaTool, String catalog, String schema, String name,
			String comment) {
		super(alias, metaTool, catalog, schema, name, comment);
	}
}
