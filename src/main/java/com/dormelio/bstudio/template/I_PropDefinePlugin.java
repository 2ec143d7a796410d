package com.dormelio.bstudio.template;

import com.dormelio.templ.pub.AbstractStudioApp;

import java.util.Map;

/**
 * 属性/方法值的对话框编辑插件. 调用顺序:
 * setEnv -> setPropVal -> onInit -> runWizard(模态) -> onClose -> getPropValAsString.
 */
public interface I_PropDefinePlugin {

	/**
	 * @param bindObject 属性所属对象(节点, 角色, 连接...)
	 * @param propName 属性或方法名
	 * @param editType 'p' 属性, 'm' 方法
	 * @param envProps 插件环境参数, 可为 null
	 */
	void setEnv(AbstractStudioApp app, Object bindObject, String propName, char editType, Map<String, String> envProps);

	void setPropVal(Object val);

	String getPropValAsString();

	Object getPropVal();

	/** 显示编辑界面(模态). x,y 为 -1 时居中 */
	boolean runWizard(int x, int y, int w, int h, StringBuffer errInfo);

	void onInit();

	void onClose();
}
