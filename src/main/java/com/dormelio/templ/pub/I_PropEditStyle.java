/*
 * Plug-in contract for editing one property in the property table: initEnv supplies the flow
 * build, owner and view, then getCellEditor gives the editor, and getPropValue turns edited cell
 * text into the stored value.
 */
package com.dormelio.templ.pub;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.util.WfPropertyView;

import javax.swing.table.TableCellEditor;

/**
 * 属性编辑插件: 属性表通过 editStyleCustomPlugin 装入, 为该属性提供单元格编辑器.
 */
public interface I_PropEditStyle {

	/** 在取编辑器之前调用, 传入当前流程构建、所属节点或主体以及属性视图. */
	public void initEnv(WfFlowBuildRt fvb, BcaSuperBean nodeOrSubj, WfPropertyView pv);

	public TableCellEditor getCellEditor();

	/** 把单元格文本转换为保存的属性值. */
	public String getPropValue(String propText);
}
