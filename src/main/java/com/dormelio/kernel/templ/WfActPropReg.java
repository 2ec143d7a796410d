/*
 * Mutable bean for one property registered on an activity template. Its identity is the four-part
 * key of domainId, subjectTemplateId, activityId and varName, which equals, hashCode and toString
 * are built on. The other fields are payload that setters may change freely. varType and
 * livePeriod are kept as whole strings, and two helpers read only their first character, with a
 * fallback character when the string is null or empty.
 */
package com.dormelio.kernel.templ;

import java.io.Serializable;
import java.util.Objects;

/**
 * 活动模板的属性登记. varType与livePeriod存为单字符串
 */
public class WfActPropReg implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * Along with subjectTemplateId, activityId and varName, this forms the key that equals and
	 * hashCode compare. No other field takes part.
	 */
	private int domainId;
	private String subjectTemplateId;
	private String activityId;
	private String varName;
	private String editStyleId;
	private String propName;
	private int dispSerial;
	private String varType;
	private int length;
	private int fraction;
	private String defVal;
	private String validCondition;
	private boolean notifyBindEnable;
	private String livePeriod;
	private boolean setable;
	private String renderInfo;
	private String editStyleCustomPlugin;
	private String editPluginInfo;
	private boolean runtimeCheckEnable;
	private boolean optionalFlag4Children;
	private String note;

	/**
	 * Leaves every field at its Java default: ints 0, booleans false, strings null.
	 */
	public WfActPropReg() {
	}

	/**
	 * Copies all 21 arguments into the fields of the same name, without checks, so null strings
	 * are kept as null.
	 */
	public WfActPropReg(int domainId, String subjectTemplateId, String activityId, String varName, String editStyleId, String propName, int dispSerial, String varType, int length, int fraction, String defVal, String validCondition, boolean notifyBindEnable, String livePeriod, boolean setable, String renderInfo, String editStyleCustomPlugin, String editPluginInfo, boolean runtimeCheckEnable, boolean optionalFlag4Children, String note) {
		this.domainId = domainId;
		this.subjectTemplateId = subjectTemplateId;
		this.activityId = activityId;
		this.varName = varName;
		this.editStyleId = editStyleId;
		this.propName = propName;
		this.dispSerial = dispSerial;
		this.varType = varType;
		this.length = length;
		this.fraction = fraction;
		this.defVal = defVal;
		this.validCondition = validCondition;
		this.notifyBindEnable = notifyBindEnable;
		this.livePeriod = livePeriod;
		this.setable = setable;
		this.renderInfo = renderInfo;
		this.editStyleCustomPlugin = editStyleCustomPlugin;
		this.editPluginInfo = editPluginInfo;
		this.runtimeCheckEnable = runtimeCheckEnable;
		this.optionalFlag4Children = optionalFlag4Children;
		this.note = note;
	}

	public int getDomainId() {
		return domainId;
	}

	/**
	 * domainId is a key field. Changing it on an instance already held in a HashSet or HashMap key
	 * changes its hash, and that collection can no longer find it.
	 */
	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getSubjectTemplateId() {
		return subjectTemplateId;
	}

	/**
	 * Key field, with the same hashing caution as setDomainId.
	 */
	public void setSubjectTemplateId(String subjectTemplateId) {
		this.subjectTemplateId = subjectTemplateId;
	}

	public String getActivityId() {
		return activityId;
	}

	/**
	 * Key field, with the same hashing caution as setDomainId.
	 */
	public void setActivityId(String activityId) {
		this.activityId = activityId;
	}

	public String getVarName() {
		return varName;
	}

	/**
	 * Key field, with the same hashing caution as setDomainId.
	 */
	public void setVarName(String varName) {
		this.varName = varName;
	}

	public String getEditStyleId() {
		return editStyleId;
	}

	public void setEditStyleId(String editStyleId) {
		this.editStyleId = editStyleId;
	}

	public String getPropName() {
		return propName;
	}

	public void setPropName(String propName) {
		this.propName = propName;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getVarType() {
		return varType;
	}

	/**
	 * The whole string is kept, but getVarTypeAsChar looks only at its first character.
	 */
	public void setVarType(String varType) {
		this.varType = varType;
	}

	public int getLength() {
		return length;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public int getFraction() {
		return fraction;
	}

	public void setFraction(int fraction) {
		this.fraction = fraction;
	}

	public String getDefVal() {
		return defVal;
	}

	public void setDefVal(String defVal) {
		this.defVal = defVal;
	}

	public String getValidCondition() {
		return validCondition;
	}

	public void setValidCondition(String validCondition) {
		this.validCondition = validCondition;
	}

	public boolean isNotifyBindEnable() {
		return notifyBindEnable;
	}

	public void setNotifyBindEnable(boolean notifyBindEnable) {
		this.notifyBindEnable = notifyBindEnable;
	}

	public String getLivePeriod() {
		return livePeriod;
	}

	/**
	 * The whole string is kept, but getLivePeriodAsChar looks only at its first character.
	 */
	public void setLivePeriod(String livePeriod) {
		this.livePeriod = livePeriod;
	}

	public boolean isSetable() {
		return setable;
	}

	public void setSetable(boolean setable) {
		this.setable = setable;
	}

	public String getRenderInfo() {
		return renderInfo;
	}

	public void setRenderInfo(String renderInfo) {
		this.renderInfo = renderInfo;
	}

	public String getEditStyleCustomPlugin() {
		return editStyleCustomPlugin;
	}

	public void setEditStyleCustomPlugin(String editStyleCustomPlugin) {
		this.editStyleCustomPlugin = editStyleCustomPlugin;
	}

	public String getEditPluginInfo() {
		return editPluginInfo;
	}

	public void setEditPluginInfo(String editPluginInfo) {
		this.editPluginInfo = editPluginInfo;
	}

	public boolean isRuntimeCheckEnable() {
		return runtimeCheckEnable;
	}

	public void setRuntimeCheckEnable(boolean runtimeCheckEnable) {
		this.runtimeCheckEnable = runtimeCheckEnable;
	}

	public boolean isOptionalFlag4Children() {
		return optionalFlag4Children;
	}

	public void setOptionalFlag4Children(boolean optionalFlag4Children) {
		this.optionalFlag4Children = optionalFlag4Children;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof WfActPropReg))
			return false;
		WfActPropReg x = (WfActPropReg) o;
		// Only the four key fields are compared. Two registrations that differ only in propName,
		// defVal or any other payload field count as equal. Null key strings compare equal to each
		// other through Objects.equals.
		return domainId == x.domainId
				&& Objects.equals(subjectTemplateId, x.subjectTemplateId)
				&& Objects.equals(activityId, x.activityId)
				&& Objects.equals(varName, x.varName);
	}

	@Override
	public int hashCode() {
		// Hashes the same four fields that equals compares, which keeps the equals/hashCode
		// contract.
		return Objects.hash(domainId, subjectTemplateId, activityId, varName);
	}

	public char getVarTypeAsChar() {
		// Returns the first character, so "int" gives 'i'. A null or empty varType gives 's'.
		return varType == null || varType.isEmpty() ? 's' : varType.charAt(0);
	}

	public char getLivePeriodAsChar() {
		// Returns the first character of livePeriod. A null or empty value gives 'c'.
		return livePeriod == null || livePeriod.isEmpty() ? 'c' : livePeriod.charAt(0);
	}

	@Override
	public String toString() {
		// Joins the text key fields with dots, for example "T1.A2.x". A null part prints as
		// "null", and domainId is left out.
		return subjectTemplateId + "." + activityId + "." + varName;
	}
}
