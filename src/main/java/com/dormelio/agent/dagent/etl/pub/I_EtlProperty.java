package com.dormelio.agent.dagent.etl.pub;

import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.pub.util.WfProperties;

/**
 * 可在ETL属性面板中编辑属性的对象
 */
public interface I_EtlProperty {

	/** 属性表(属性名 -> 属性单元), 按显示顺序 */
	public WfProperties getProperties();

	/** 属性的编辑方式; 未定义的属性返回null(按不可编辑处理) */
	public EtlConst.EtlPropEditMode getPropEditMode(String propName);
}
