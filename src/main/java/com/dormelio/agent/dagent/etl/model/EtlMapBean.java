/*
 * Represents one connection on the ETL canvas, linking a source port to a target port. Each end
 * has a port type, which starts as Unknown, and a port id object that JAXB writes as a column,
 * transfer or variable port element, chosen by the object's class. The package-private constructor
 * assigns the connection id and then seeds the map's properties through checkProperties. The
 * public no-arg constructor serves JAXB, which fills the fields directly. getPropEditMode tells
 * the property panel how each of those properties is edited.
 */
package com.dormelio.agent.dagent.etl.model;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * 一条映射(连接线): 源端口 -> 目标端口
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EtlMapBean extends AbstractEtlPropBean {

	private int connectionId;
	private EtlConst.EtlPortType sourcePortType = EtlConst.EtlPortType.Unknown;
	/**
	 * The element name is chosen from the value's runtime class among the three listed port id
	 * types, so a value of any other class has no element mapping here.
	 */
	@XmlElements({ @XmlElement(name = "sourceColPort", type = EtlColPortID.class),
			@XmlElement(name = "sourceTransferPort", type = EtlTransferPortID.class),
			@XmlElement(name = "sourceVarPort", type = EtlVarPortID.class) })
	private Object sourcePortID;
	private EtlConst.EtlPortType targetPortType = EtlConst.EtlPortType.Unknown;
	@XmlElements({ @XmlElement(name = "targetColPort", type = EtlColPortID.class),
			@XmlElement(name = "targetTransferPort", type = EtlTransferPortID.class),
			@XmlElement(name = "targetVarPort", type = EtlVarPortID.class) })
	private Object targetPortID;
	/** 转换表达式为手工设定(否则为自动生成) */
	private boolean manualSetExprFlag;

	public EtlMapBean() {
	}

	/**
	 * Package-private, so beans with an id are created inside the model package; properties are
	 * seeded only after the id is set.
	 */
	EtlMapBean(int connectionId) {
		this.connectionId = connectionId;
		checkProperties();
	}

	/**
	 * Each of the four properties gets an empty string default; Detools fills varType as the type
	 * read from the source and insertVarType as the type inserted into the target.
	 */
	void checkProperties() {
		checkProp("varName", "");
		checkProp("varType", "");
		checkProp("insertVarType", "");
		checkProp("convertExpress", "");
	}

	@Override
	public EtlConst.EtlPropEditMode getPropEditMode(String propName) {
		if (propName == null)
			return null;
		switch (propName) {
		case "varName":
			return EtlConst.EtlPropEditMode.General;
		case "varType":
		case "insertVarType":
			return EtlConst.EtlPropEditMode.VarTypeBox;
		case "convertExpress":
			return EtlConst.EtlPropEditMode.EditDialog;
		default:
			return null;
		}
	}

	public int getConnectionId() {
		return connectionId;
	}

	public EtlConst.EtlPortType getSourcePortType() {
		return sourcePortType;
	}

	public void setSourcePortType(EtlConst.EtlPortType sourcePortType) {
		this.sourcePortType = sourcePortType;
	}

	public Object getSourcePortID() {
		return sourcePortID;
	}

	public void setSourcePortID(Object sourcePortID) {
		this.sourcePortID = sourcePortID;
	}

	public EtlConst.EtlPortType getTargetPortType() {
		return targetPortType;
	}

	public void setTargetPortType(EtlConst.EtlPortType targetPortType) {
		this.targetPortType = targetPortType;
	}

	public Object getTargetPortID() {
		return targetPortID;
	}

	public void setTargetPortID(Object targetPortID) {
		this.targetPortID = targetPortID;
	}

	public boolean isManualSetExprFlag() {
		return manualSetExprFlag;
	}

	public void setManualSetExprFlag(boolean manualSetExprFlag) {
		this.manualSetExprFlag = manualSetExprFlag;
	}

	@Override
	public String toString() {
		// Each port prints through its own toString, e.g. connection 3 from variable 2 to variable
		// 5 prints Map<3>Var<2>->Var<5>.
		return String.format("Map<%d>%s->%s", connectionId, sourcePortID, targetPortID);
	}
}
