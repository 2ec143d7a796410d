/*
 * Identifies one port of a transfer component by component id and direction, both written as XML
 * attributes. Value equality and a matching hash let port ids be compared and used as keys.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.pub.wfconst.Const;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;

/**
 * 转换部件端口标识: 部件id + 流向
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EtlTransferPortID {
	@XmlAttribute
	private int transferId;
	@XmlAttribute
	private Const.Direction direction;

	public EtlTransferPortID() {
	}

	public EtlTransferPortID(int transferId, Const.Direction direction) {
		this.transferId = transferId;
		this.direction = direction;
	}

	public int getTransferId() {
		return transferId;
	}

	public Const.Direction getDirection() {
		return direction;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof EtlTransferPortID))
			return false;
		EtlTransferPortID p = (EtlTransferPortID) o;
		// Enum constants compare by identity, so == is exact here, and two null directions count
		// as equal.
		return transferId == p.transferId && direction == p.direction;
	}

	@Override
	public int hashCode() {
		// A null direction hashes like ordinal 0, e.g. id 4 gives 4*31 = 124 whether direction is
		// null or the first constant; equal objects still hash alike.
		return transferId * 31 + (direction == null ? 0 : direction.ordinal());
	}

	@Override
	public String toString() {
		return String.format("Transfer<%d:%s>", transferId, direction);
	}
}
