package com.dormelio.pub.gui.util;

/**
 * CompObjBinder 的辅助: 处理绑定字段以外的界面内容
 */
public interface I_DataBinderAux<T> {

	/** 保存前检查, 返回 false 时不保存 */
	boolean isSavable();

	/** 绑定字段装载到界面之后调用(对象可能为 null) */
	void loaderAux(T v);

	/** 绑定字段写回对象之后调用 */
	void saverAux(T v);
}
