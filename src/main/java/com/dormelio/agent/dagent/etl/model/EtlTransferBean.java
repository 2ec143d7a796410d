/*
 * Models a transfer component on the ETL canvas: an id, an input-enabled flag, its drawing
 * position and one editable property, expression. The package-private constructor seeds that
 * property; the no-arg constructor serves JAXB.
 */
package com.dormelio.agent.dagent.etl.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * 转换表达式部件
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EtlTransferBean extends AbstractEtlPropBean {

	private int transferId;
	private boolean inputEnable;
	private JgCellPaintInfo paintInfo = new JgCellPaintInfo();

	public EtlTransferBean() {
	}

	EtlTransferBean(int transferId) {
		this.transferId = transferId;
		checkProperties();
	}

	/**
	 * Seeds expression with an empty default; expression is also in the set Detools lists as
	 * bindable to flow variables.
	 */
	void checkProperties() {
		checkProp("expression", "");
	}

	@Override
	public EtlConst.EtlPropEditMode getPropEditMode(String propName) {
		// Only expression is editable, through the edit dialog; every other name, null included,
		// gives null.
		return "expression".equals(propName) ? EtlConst.EtlPropEditMode.EditDialog : null;
	}

	public int getTransferId() {
		return transferId;
	}

	public boolean isInputEnable() {
		return inputEnable;
	}

	public void changeInputEnable(boolean inputEnable) {
		this.inputEnable = inputEnable;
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
