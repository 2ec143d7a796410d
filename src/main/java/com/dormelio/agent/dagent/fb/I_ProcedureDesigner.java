package com.dormelio.agent.dagent.fb;

import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.service.meta.hibernate.HibDataConnect;

import javax.swing.JTextField;

/**
 * 定义可让子面板识别的接口，用于过程设计
 */
public interface I_ProcedureDesigner  {
	/**
	 * 设置数据连接工作区
	 * @param workingHdc
	 */
	public void setWorkingHdc(final HibDataConnect workingHdc);

	/**
	 * 设置选择过程
	 * @param selectedProcedure
	 */
	public void setSelectedProcedure(final Meta_Procedure selectedProcedure);

	/**
	 * 获取预览对话框标题显示控件
	 * @return 标题显示控件
	 */
	public JTextField getQuickViewTitle();

	/**
	 * 获取选择过程
	 * @return 选择过程
	 */
	public Meta_Procedure getSelectedProcedure();

	/**
	 * 获取目前连接的工作区
	 * @return 目前连接的工作区
	 */
	public HibDataConnect getWorkingHdc();

	/**
	 * 获取节点
	 * @return 节点
	 */
	public WfNodeRt getWfNode();
}
