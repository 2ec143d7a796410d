/*
 * Persistent registration of one activity template: identity fields, display and design settings,
 * and several class-name, formula and text strings. It is a plain bean with a no-arg constructor
 * and unchecked getters and setters, so it can be loaded, exported or edited field by field.
 * WfActRegRt wraps one of these and reads its id, name, icon path and plugin environment.
 */
package com.dormelio.kernel.po;

/**
 * 活动模板注册（持久化对象）。
 */
public class WfActReg implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Together with subjectTemplateId and activityId, this places the activity. WfActRegRt uses
	 * only activityId as both of its map keys.
	 */
	private int domainId;
	private String subjectTemplateId;
	private String activityId;
	/**
	 * WfActRegRt.toString shows this name, or falls back to activityId when it is null.
	 */
	private String activityName;
	private String parentAct;
	/**
	 * Passed to Wftool.getIcon with the activity icon type by WfActRegRt.getBestIcon.
	 */
	private String tempIconPath;
	private int dispSerial;
	/**
	 * Defaults to false, as does editable.
	 */
	private boolean abstractFlag;
	/**
	 * This and the other class-name fields below are kept as plain strings; nothing here checks
	 * that they name real classes.
	 */
	private String actImplementClass;
	private String monitorClass;
	private String complexDataPersister;
	/** 新建活动时为设计界面的缺省尺寸, 活动编辑器的下拉框要求有值 */
	private String designDrawInfo = "_preferred_size_";
	private String designPlugin;
	/**
	 * Can be null; WfActRegRt.getDesignerPluginEnv_String hands callers "" in that case.
	 */
	private String designerPluginEnv;
	private boolean editable;
	private String helpInfo;
	/**
	 * Set only through the setter; this class never stamps it.
	 */
	private java.sql.Timestamp modiTime;
	private String namePrefix;
	private String runtimeLogClass;
	private String propAuditClass;
	private String funcGrp;
	private String formula;
	private String metaStr;
	private String msgOnRename;

	public WfActReg() {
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

	public String getActivityName() {
		return activityName;
	}

	public void setActivityName(String activityName) {
		this.activityName = activityName;
	}

	public String getParentAct() {
		return parentAct;
	}

	public void setParentAct(String parentAct) {
		this.parentAct = parentAct;
	}

	public String getTempIconPath() {
		return tempIconPath;
	}

	public void setTempIconPath(String tempIconPath) {
		this.tempIconPath = tempIconPath;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public boolean isAbstractFlag() {
		return abstractFlag;
	}

	public void setAbstractFlag(boolean abstractFlag) {
		this.abstractFlag = abstractFlag;
	}

	public String getActImplementClass() {
		return actImplementClass;
	}

	public void setActImplementClass(String actImplementClass) {
		this.actImplementClass = actImplementClass;
	}

	public String getMonitorClass() {
		return monitorClass;
	}

	public void setMonitorClass(String monitorClass) {
		this.monitorClass = monitorClass;
	}

	public String getComplexDataPersister() {
		return complexDataPersister;
	}

	public void setComplexDataPersister(String complexDataPersister) {
		this.complexDataPersister = complexDataPersister;
	}

	public String getDesignDrawInfo() {
		return designDrawInfo;
	}

	public void setDesignDrawInfo(String designDrawInfo) {
		// Accepts null, which replaces the preferred-size default.
		this.designDrawInfo = designDrawInfo;
	}

	public String getDesignPlugin() {
		return designPlugin;
	}

	public void setDesignPlugin(String designPlugin) {
		this.designPlugin = designPlugin;
	}

	public String getDesignerPluginEnv() {
		return designerPluginEnv;
	}

	public void setDesignerPluginEnv(String designerPluginEnv) {
		this.designerPluginEnv = designerPluginEnv;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	public java.sql.Timestamp getModiTime() {
		return modiTime;
	}

	public void setModiTime(java.sql.Timestamp modiTime) {
		this.modiTime = modiTime;
	}

	public String getNamePrefix() {
		return namePrefix;
	}

	public void setNamePrefix(String namePrefix) {
		this.namePrefix = namePrefix;
	}

	public String getRuntimeLogClass() {
		return runtimeLogClass;
	}

	public void setRuntimeLogClass(String runtimeLogClass) {
		this.runtimeLogClass = runtimeLogClass;
	}

	public String getPropAuditClass() {
		return propAuditClass;
	}

	public void setPropAuditClass(String propAuditClass) {
		this.propAuditClass = propAuditClass;
	}

	public String getFuncGrp() {
		return funcGrp;
	}

	public void setFuncGrp(String funcGrp) {
		this.funcGrp = funcGrp;
	}

	public String getFormula() {
		return formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	public String getMetaStr() {
		return metaStr;
	}

	public void setMetaStr(String metaStr) {
		this.metaStr = metaStr;
	}

	public String getMsgOnRename() {
		return msgOnRename;
	}

	public void setMsgOnRename(String msgOnRename) {
		this.msgOnRename = msgOnRename;
	}

}
