/*
 * Serializable role record. OrgManager_onClient keys roles by the public posID field and loads
 * them in xpath order. getDispString and toString give the name, then the id in parentheses, e.g.
 * "Approver(P01)". A null name prints as "null".
 */
package com.dormelio.agent.magent.org;

import java.io.Serializable;

/**
 * 角色(岗位). xpath 为角色在角色树中的路径, 如 "/管理/审批人".
 */
public class PositionData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String posID;
	public String posName;
	public String xpath;

	public PositionData() {
	}

	public PositionData(String posID, String posName, String xpath) {
		this.posID = posID;
		this.posName = posName;
		this.xpath = xpath;
	}

	public String getDispString() {
		return String.format("%s(%s)", posName, posID);
	}

	public String getPosID() {
		return posID;
	}

	public void setPosID(String posID) {
		this.posID = posID;
	}

	public String getPosName() {
		return posName;
	}

	public void setPosName(String posName) {
		this.posName = posName;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	@Override
	public String toString() {
		return getDispString();
	}
}
