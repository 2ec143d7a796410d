package com.dormelio.db.meta;

import com.dormelio.db.DbConst;

/**
 * 存储过程参数的元数据.
 */
public interface I_ProcPara {

	/** 参数名 */
	public String getName();

	/** 输入输出类别 */
	public DbConst.ProcParaType getParaTypeName();

	/** java.sql.Types 类型码 */
	public int getDataType();

	/** 数据库中的类型名, 如 VARCHAR2, REF CURSOR */
	public String getDataTypeName();

	public int getLength();

	public int getScale();
}
