/*
 * Serializable user record whose public fields OrgManager_onClient reads directly. It uses loginID
 * as the map key, departmentId for the department filter, and positionIds through getPositionList
 * for role matching.
 */
package com.dormelio.agent.magent.org;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 用户. departmentId 为所在部门, positionIds 为担任的角色编号(以','分隔).
 */
public class LoginData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String loginID;
	public String loginName;
	public String departmentId;
	public String positionIds;

	public LoginData() {
	}

	public LoginData(String loginID, String loginName, String departmentId, String positionIds) {
		this.loginID = loginID;
		this.loginName = loginName;
		this.departmentId = departmentId;
		this.positionIds = positionIds;
	}

	public String getDispString() {
		return String.format("%s(%s)", loginName, loginID);
	}

	/** 担任的角色编号 */
	public List<String> getPositionList() {
		List<String> l = new ArrayList<String>();
		if (positionIds != null) {
			for (String s : positionIds.split("[,;]")) {
				if (!s.trim().isEmpty())
					l.add(s.trim());
			}
		}
		return l;
	}

	public String getLoginID() {
		return loginID;
	}

	public void setLoginID(String loginID) {
		this.loginID = loginID;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	public String getPositionIds() {
		return positionIds;
	}

	public void setPositionIds(String positionIds) {
		this.positionIds = positionIds;
	}

	@Override
	public String toString() {
		return getDispString();
	}
}
