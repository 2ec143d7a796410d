/*
 * Carries one stored data connection: its alias, display name, database type, dialect, flags and a
 * Properties bag of connection arguments such as url. The constructor sets every field except
 * argValues, which stays the empty Properties created with the object until setArgValues replaces
 * it. checkMetaGrabberBuild_b reads activeFlag, dbTypeString and the url argument together to
 * decide whether metadata can be read.
 */
package com.dormelio.service.meta.hibernate;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Properties;

/**
 * 数据连接(持久化对象, 存于基础库). 连接参数(url、用户等)在 argValues 中, 另行按键保存.
 */
public class HibDataConnect implements Serializable {
	private static final long serialVersionUID = 1L;

	private int domainId;
	/** 连接别名, 主键 */
	public String alias;
	private String txtName;
	/** 数据库类别, 如 oracle, h2, mysql */
	private String dbTypeString;
	private Timestamp modiTime;
	private int dispSerial;
	private String dialect;
	private String note;
	private boolean readOnlyFlag;
	private boolean activeFlag;
	private boolean editable;
	private boolean sysFlag;
	private String helpInfo;
	/**
	 * Starts as an empty Properties; setArgValues may replace it with null, which
	 * checkMetaGrabberBuild_b handles.
	 */
	private Properties argValues = new Properties();

	public HibDataConnect() {
	}

	public HibDataConnect(int domainId, String alias, String txtName, String dbTypeString, Timestamp modiTime,
			int dispSerial, String dialect, String note, boolean readOnlyFlag, boolean activeFlag, boolean editable,
			boolean sysFlag, String helpInfo) {
		this.domainId = domainId;
		this.alias = alias;
		this.txtName = txtName;
		this.dbTypeString = dbTypeString;
		this.modiTime = modiTime;
		this.dispSerial = dispSerial;
		this.dialect = dialect;
		this.note = note;
		this.readOnlyFlag = readOnlyFlag;
		this.activeFlag = activeFlag;
		this.editable = editable;
		this.sysFlag = sysFlag;
		this.helpInfo = helpInfo;
	}

	/**
	 * 能否建立元数据读取器: 连接活动且有数据库类别与连接 url 时为 true.
	 */
	public boolean checkMetaGrabberBuild_b() {
		// Every condition must hold: an active connection of type "h2" with no url entry, or a url
		// of "", gives false, because getProperty falls back to "" and its length is 0.
		return activeFlag && dbTypeString != null && dbTypeString.length() > 0
				&& argValues != null && argValues.getProperty("url", "").length() > 0;
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public String getTxtName() {
		return txtName;
	}

	public void setTxtName(String txtName) {
		this.txtName = txtName;
	}

	public String getDbTypeString() {
		return dbTypeString;
	}

	public void setDbTypeString(String dbTypeString) {
		this.dbTypeString = dbTypeString;
	}

	public Timestamp getModiTime() {
		return modiTime;
	}

	public void setModiTime(Timestamp modiTime) {
		this.modiTime = modiTime;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public String getDialect() {
		return dialect;
	}

	public void setDialect(String dialect) {
		this.dialect = dialect;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public boolean isReadOnlyFlag() {
		return readOnlyFlag;
	}

	public void setReadOnlyFlag(boolean readOnlyFlag) {
		this.readOnlyFlag = readOnlyFlag;
	}

	public boolean isActiveFlag() {
		return activeFlag;
	}

	public void setActiveFlag(boolean activeFlag) {
		this.activeFlag = activeFlag;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isSysFlag() {
		return sysFlag;
	}

	public void setSysFlag(boolean sysFlag) {
		this.sysFlag = sysFlag;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	public Properties getArgValues() {
		return argValues;
	}

	public void setArgValues(Properties argValues) {
		this.argValues = argValues;
	}

	public String toString() {
		// With txtName null or equal to alias only the alias is shown; alias "dw" with txtName
		// "Warehouse" gives "dw(Warehouse)".
		return txtName == null || txtName.equals(alias) ? alias : alias + "(" + txtName + ")";
	}
}
