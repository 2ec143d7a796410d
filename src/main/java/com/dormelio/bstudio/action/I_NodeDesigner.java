package com.dormelio.bstudio.action;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.Map;

/**
 * 节点设计器插件. 由活动登记的设计器类名实例化, 调用顺序:
 * setEnv -> onInit -> designNode -> onDestroy (见 FlowCanvas.design).
 */
public interface I_NodeDesigner {

	/** 设置环境: 应用, 被设计的节点, 活动登记的设计器环境参数 */
	void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps);

	/**
	 * 环境参数为 "k=v;k=v" 形式的串时, 拆成映射后交给 setEnv(app, wfNode, Map).
	 */
	default void setEnv(AbstractStudioApp app, WfNodeRt wfNode, String envString) {
		setEnv(app, wfNode, new SimpleStringMapComposer(envString, ";", false).getMap());
	}

	boolean onInit(StringBuffer errInfo);

	/** 在 r 给出的位置和大小显示设计界面(模态), 返回关闭时的按钮 */
	Const.DialogButton designNode(Rectangle r, StringBuffer errInfo);

	void onDestroy();

	/** 设计界面的首选大小, 节点未保存设计区域时使用 */
	Dimension getPreferredSize();
}
