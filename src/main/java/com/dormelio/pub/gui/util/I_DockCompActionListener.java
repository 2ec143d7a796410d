package com.dormelio.pub.gui.util;

/**
 * 停靠组件(如过滤面板)动作的监听器
 * 
 * @param originater 发起动作的组件名称
 * @param value 动作携带的值(如过滤文本)
 */
public interface I_DockCompActionListener {

	void onDockCompAction(String originater, String value);
}
