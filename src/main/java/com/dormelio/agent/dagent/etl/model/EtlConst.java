/*
 * Enums for the ETL design model: port kinds, how each property is edited, and what to do when a
 * record fails.
 */
package com.dormelio.agent.dagent.etl.model;

/**
 * ETL设计模型常量
 */
public class EtlConst {

	/** 端口类型 */
	public enum EtlPortType {
		ColPort, TransferPort, VarPort, Unknown
	}

	/** 属性编辑方式 */
	public enum EtlPropEditMode {
		Uneditable, General, BooleanBox, VarTypeBox, RecErrPolicyBox, TruncDeleteBox, EditDialog
	}

	/** 记录级错误处理策略 */
	public enum EtlRecordErrorPolicy {
		AbortAll, Continue
	}
}
