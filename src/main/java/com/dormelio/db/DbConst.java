/*
 * Groups database object kinds and stored-procedure parameter direction constants, with helpers
 * that map a name or a JDBC procedure-column code to a direction and tell whether a direction
 * takes input, output, or both.
 */
package com.dormelio.db;

import java.sql.DatabaseMetaData;

/**
 * 数据库元数据常量.
 */
public class DbConst {

	/** 数据库对象类别 */
	public enum DbObjType {
		Table, View, Procedure, NamedQry, FileTable, Unknown
	}

	/** 存储过程参数的输入输出类别 */
	public enum ProcParaType {
		Unknown, In, InOut, Out, Return
	}

	/** 按名字取参数类别, 不认识时为 Unknown */
	public static ProcParaType getProcParaType(String name) {
		if (name != null) {
			for (ProcParaType t : ProcParaType.values()) {
				// Case-insensitive after trimming, so " inout " gives InOut; null or an unknown
				// name gives Unknown.
				if (t.name().equalsIgnoreCase(name.trim()))
					return t;
			}
		}
		return ProcParaType.Unknown;
	}

	/** 按 JDBC 的 procedureColumnXxx 取参数类别 */
	public static ProcParaType getProcParaType(int jdbcColumnType) {
		switch (jdbcColumnType) {
		case DatabaseMetaData.procedureColumnIn:
			return ProcParaType.In;
		case DatabaseMetaData.procedureColumnInOut:
			return ProcParaType.InOut;
		case DatabaseMetaData.procedureColumnOut:
			return ProcParaType.Out;
		case DatabaseMetaData.procedureColumnReturn:
			return ProcParaType.Return;
		// procedureColumnUnknown, procedureColumnResult and any other code all fall back to
		// Unknown.
		default:
			return ProcParaType.Unknown;
		}
	}

	/** 参数可以输入(绑定输入值) */
	public static boolean isProcParaInputEnable(ProcParaType t) {
		// Return is output only; null or Unknown is neither input nor output.
		return t == ProcParaType.In || t == ProcParaType.InOut;
	}

	/** 参数可以输出(绑定输出变量) */
	public static boolean isProcParaOutputEnable(ProcParaType t) {
		return t == ProcParaType.InOut || t == ProcParaType.Out || t == ProcParaType.Return;
	}
}
