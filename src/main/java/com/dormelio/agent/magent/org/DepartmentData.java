/*
 * Serializable department record loaded by OrgManager_onClient, which keys departments by id and
 * compares xpath prefixes to decide whether one department lies under another. The parent id and
 * name getters turn null into an empty string, while id and xpath are returned as stored.
 */
package com.dormelio.agent.magent.org;

import java.io.Serializable;

/**
 * 部门. xpath 为按名称的路径, 如 "/总部/研发部"; level 为层级(顶层为1).
 */
public class DepartmentData implements Serializable {

	private static final long serialVersionUID = 1L;
	private String departmentId;
	private String parentId;
	private String departmentName;
	private String xpath;
	private int level;

	public DepartmentData() {
	}

	public DepartmentData(String departmentId, String parentId, String departmentName, String xpath, int level) {
		this.departmentId = departmentId;
		this.parentId = parentId;
		this.departmentName = departmentName;
		this.xpath = xpath;
		this.level = level;
	}

	/**
	 * Gives the name followed by the id in parentheses, e.g. Sales and D02 give "Sales(D02)". A
	 * null name prints as "null" because the raw field is used here, not getDepartmentName.
	 */
	public String getDispString() {
		return String.format("%s(%s)", departmentName, departmentId);
	}

	public String getDepartmentId() {
		return departmentId;
	}

	public void setDepartmentId(String departmentId) {
		this.departmentId = departmentId;
	}

	/** 上级部门编号, 顶层部门为空串(不为 null) */
	public String getParentId() {
		return parentId == null ? "" : parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getDepartmentName() {
		return departmentName == null ? "" : departmentName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	/**
	 * May be null, in which case OrgManager_onClient places this department under another only by
	 * a direct id match.
	 */
	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	@Override
	public String toString() {
		return getDispString();
	}
}
