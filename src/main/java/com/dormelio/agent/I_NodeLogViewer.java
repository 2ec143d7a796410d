package com.dormelio.agent;

/**
 * 节点业务日志查看器: 由日志解析器登记的查看器类实现, 显示一条业务日志解出的对象。
 */
public interface I_NodeLogViewer {

	/** 显示日志对象(由日志的 objText 按解析器的 JAXB 包解出, 可为 null) */
	void viewLogBean(Object logBean);
}
