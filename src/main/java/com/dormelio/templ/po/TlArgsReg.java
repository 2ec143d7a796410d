/*
 * Serializable definition of one template argument: display name, type string, default value,
 * archetype text, replacement priority, bean-property flag and help. It is identified by domain
 * id, template id and argName. Every field except the key triple is plain data with no validation.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 模板参数
 */
public class TlArgsReg implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int templId;
	private String argName;
	private String argTxtName;
	/**
	 * varType is a free string; no check ties it to defaultValue.
	 */
	private String varType;
	private String defaultValue;
	private String txtInArchetype;
	/**
	 * Defaults to 0 with the no-arg constructor, and any int is accepted.
	 */
	private int archetypeRepPriority;
	/**
	 * Defaults to false with the no-arg constructor.
	 */
	private boolean isBeanProperty;
	private String helpInfo;

	public TlArgsReg() {
	}

	public TlArgsReg(int templDomainId, int templId, String argName, String argTxtName, String varType, String defaultValue, String txtInArchetype, int archetypeRepPriority, boolean isBeanProperty, String helpInfo) {
		this.templDomainId = templDomainId;
		this.templId = templId;
		this.argName = argName;
		this.argTxtName = argTxtName;
		this.varType = varType;
		this.defaultValue = defaultValue;
		this.txtInArchetype = txtInArchetype;
		this.archetypeRepPriority = archetypeRepPriority;
		this.isBeanProperty = isBeanProperty;
		this.helpInfo = helpInfo;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public int getTemplId() {
		return templId;
	}

	public void setTemplId(int templId) {
		this.templId = templId;
	}

	public String getArgName() {
		return argName;
	}

	public void setArgName(String argName) {
		this.argName = argName;
	}

	public String getArgTxtName() {
		return argTxtName;
	}

	public void setArgTxtName(String argTxtName) {
		this.argTxtName = argTxtName;
	}

	public String getVarType() {
		return varType;
	}

	public void setVarType(String varType) {
		this.varType = varType;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getTxtInArchetype() {
		return txtInArchetype;
	}

	public void setTxtInArchetype(String txtInArchetype) {
		this.txtInArchetype = txtInArchetype;
	}

	public int getArchetypeRepPriority() {
		return archetypeRepPriority;
	}

	public void setArchetypeRepPriority(int archetypeRepPriority) {
		this.archetypeRepPriority = archetypeRepPriority;
	}

	/**
	 * Under JavaBeans naming this getter and its setter form a property called "isBeanProperty",
	 * not "beanProperty". Tools relying on introspection see that name.
	 */
	public boolean isIsBeanProperty() {
		return isBeanProperty;
	}

	public void setIsBeanProperty(boolean isBeanProperty) {
		this.isBeanProperty = isBeanProperty;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TlArgsReg))
			return false;
		TlArgsReg x = (TlArgsReg) o;
		// Descriptive fields are ignored, so editing a definition keeps it equal to the stored
		// one.
		return templDomainId == x.templDomainId
				&& templId == x.templId
				&& Objects.equals(argName, x.argName);
	}

	@Override
	public int hashCode() {
		// Objects.hash accepts a null argName, matching equals, which also treats null names as
		// equal.
		return Objects.hash(templDomainId, templId, argName);
	}

	@Override
	public String toString() {
		// Returns argName, null if unset.
		return argName;
	}
}
