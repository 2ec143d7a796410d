/*
 * Models a variable component on the canvas with an id, a drawing position and two editable
 * properties, varName and varType. Detools.initVarWithSourceColMeta fills those from a source
 * column when they are still empty.
 */
package com.dormelio.agent.dagent.etl.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 变量部件: 保存一个源列的值, 可再映射到目标
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EtlVarBean extends AbstractEtlPropBean {

	private int varId;
	private JgCellPaintInfo paintInfo = new JgCellPaintInfo();

	public EtlVarBean() {
	}

	EtlVarBean(int varId) {
		this.varId = varId;
		checkProperties();
	}

	void checkProperties() {
		checkProp("varName", "");
		checkProp("varType", "");
	}

	@Override
	public EtlConst.EtlPropEditMode getPropEditMode(String propName) {
		// varName is free text and varType uses the type selector; any other name, including null,
		// is not editable.
		if ("varName".equals(propName))
			return EtlConst.EtlPropEditMode.General;
		if ("varType".equals(propName))
			return EtlConst.EtlPropEditMode.VarTypeBox;
		return null;
	}

	public int getVarId() {
		return varId;
	}

	public JgCellPaintInfo getPaintInfo() {
		if (paintInfo == null)
			paintInfo = new JgCellPaintInfo();
		return paintInfo;
	}

	public void setPaintInfo(JgCellPaintInfo paintInfo) {
		this.paintInfo = paintInfo;
	}
}
