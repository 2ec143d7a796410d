package com.dormelio.bstudio.action;

import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.wfconst.Const;

/**
 * 角色(subject)设计器插件. 由角色模板的设计插件类名实例化, 调用顺序:
 * load -> work -> (Ok 时)save -> close (见 SubjectCollapsiblePane).
 */
public interface I_SubjectDesigner {

	/** 装入要设计的角色, 返回 false 时不再继续 */
	boolean load(WfSubjectRt subject);

	/** 显示设计界面(模态), 返回关闭时的按钮 */
	Const.DialogButton work();

	/** 把设计结果写回角色 */
	void save();

	void close();
}
