/*
 * Persistent record of one return value registered for an activity, kept with its domain,
 * template, activity, connection style id, priority and help text. WfActRegRt and WfActSerialUnit
 * key these by retVal.
 */
package com.dormelio.kernel.po;

/**
 * 活动的注册返回值（持久化对象）。
 */
public class WfActRetValuesReg implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private int domainId;
	private String subjectTemplateId;
	private String activityId;
	private String retVal;
	private String connectionStyleID;
	/**
	 * Defaults to 0; this class puts no range on it.
	 */
	private int popPriority;
	private String helpInfo;

	public WfActRetValuesReg() {
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getSubjectTemplateId() {
		return subjectTemplateId;
	}

	public void setSubjectTemplateId(String subjectTemplateId) {
		this.subjectTemplateId = subjectTemplateId;
	}

	public String getActivityId() {
		return activityId;
	}

	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getRetVal() {
		return retVal;
	}

	public void setRetVal(String retVal) {
		this.retVal = retVal;
	}

	public String getConnectionStyleID() {
		return connectionStyleID;
	}

	public void setConnectionStyleID(String connectionStyleID) {
		this.connectionStyleID = connectionStyleID;
	}

	public int getPopPriority() {
		return popPriority;
	}

	public void setPopPriority(int popPriority) {
		this.popPriority = popPriority;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	@Override
	public String toString() {
		// Returns the return value itself, which is null until set.
		return retVal;
	}

}
