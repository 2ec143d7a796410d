/*
 * Runtime subject of a flow build. It wraps a WfSubject record and keys itself by subject id and
 * name. It generates the subject's share of the flow source: a nested class built from inherited
 * properties and methods, a getter placed in the flow class, and a line registering the object in
 * subjectMap. Identifiers, field text and method text come from static helpers in WfFlowBuildRt.
 * createClassScript first replaces null method bodies with "" so the emitted methods always have a
 * body.
 */
package com.dormelio.kernel.po;

import javax.swing.Icon;

import com.dormelio.kernel.AbstractTemplateView;
import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.util.WfMethodUnit;

/**
 * 主体运行时对象：持有主体 pojo 及其属性、方法，并生成主体在流程源码中的部分。
 */
public class WfSubjectRt extends BcaSuperBean implements I_DupKeyMap.I_DupKeyItem<Integer, String> {
	private static final long serialVersionUID = 1L;

	/** 最近使用的主体显示序号 */
	public static int dispSerialPtr = 0;

	private final WfSubject pojo;
	public transient WfSubjectTemplateReg subjectTemplate;

	public WfSubjectRt(WfSubject pojo) {
		this.pojo = pojo;
		// Example: with the pointer at 4, wrapping a record with dispSerial 9 sets it to 9; a
		// later record with 2 leaves it at 9.
		dispSerialPtr = Math.max(dispSerialPtr, pojo.getDispSerial());
	}

	public WfSubject getPojo() {
		return pojo;
	}

	@Override
	public Integer getK1() {
		return pojo.getSubjectId();
	}

	@Override
	public String getK2() {
		return pojo.getSubjectName();
	}

	@Override
	public String getName() {
		return pojo.getSubjectName();
	}

	@Override
	public AbstractTemplateView getTemplateView() {
		return subjectTemplate;
	}

	@Override
	public String getObjTypeString() {
		return "主体";
	}

	public int getSubjectId() {
		return pojo.getSubjectId();
	}

	public String getSubjectName() {
		return pojo.getSubjectName();
	}

	public String getSubjectTemplateId() {
		return pojo.getSubjectTemplateId();
	}

	public Icon getIcon() {
		return subjectTemplate == null ? null : subjectTemplate.getBestIcon();
	}

	public void setBasicProperties() {
		properties.setProp("subjectName", getSubjectName());
		properties.setProp("subjectTemplateId", getSubjectTemplateId());
	}

	void refreshOwnerFields() {
		// Needs flowBuild set, otherwise it throws. It copies the build's domain, flow and save
		// serial into the record.
		pojo.setDomainId(flowBuild.getDomainId());
		pojo.setFlowId(flowBuild.getFlowId());
		pojo.setSaveSerial(flowBuild.getSaveSerial());
	}

	/* ---------------- 源码生成 ---------------- */
	public String getScriptClassName() {
		// The class name is the identifier with an "S_" prefix; the object name below is the same
		// identifier without it.
		return "S_" + WfFlowBuildRt.toIdentifier(getSubjectName());
	}

	public String getScriptObjectName() {
		return WfFlowBuildRt.toIdentifier(getSubjectName());
	}

	public String getSuperClass() {
		String s = properties.getPropValAsString("superClass");
		// A missing or blank superClass property falls back to Object; any other value is trimmed.
		return s == null || s.trim().isEmpty() ? "Object" : s.trim();
	}

	/** 主体类实现的接口，逗号分隔；无则空串 */
	public String getObjBindedInterfaces() {
		String s = properties.getPropValAsString("bindedInterfaces");
		// A null property becomes "", which createClassScript treats as no implements clause.
		return s == null ? "" : s.trim();
	}

	/** 检查基础函数：方法体不可为 null */
	public void checkBasicFunctions() {
		for (WfMethodUnit mu : methods.values())
			if (mu.body == null)
				mu.setBody("");
	}

	public String createPropDefineScript(String indent) {
		StringBuffer sb = new StringBuffer();
		WfFlowBuildRt.appendPropFields(sb, this, indent);
		return sb.toString();
	}

	public String createInternalMethodScript(String indent) {
		StringBuffer sb = new StringBuffer();
		WfFlowBuildRt.appendMethods(sb, this, methods.values(), indent, null, null);
		return sb.toString();
	}

	/** 主体类定义 */
	public String createClassScript() {
		checkBasicFunctions();
		String impl = getObjBindedInterfaces();
		// Empty interfaces yield "extends Object {". "Runnable, Foo" yields "extends Object
		// implements Runnable, Foo {"; the trailing space keeps the brace apart.
		impl = impl.isEmpty() ? "" : "implements " + impl + " ";
		return String.format("  public class %s extends %s %s{\n", getScriptClassName(), getSuperClass(), impl)
				+ createPropDefineScript("    ") + createInternalMethodScript("    ") + "  }\n";
	}

	/** 流程类中访问本主体的方法 */
	public String createExternalMethodScriptAt(String indent, String atMethod) {
		// With indent "  " it emits "  public S_... get_...() {", then a return line indented two
		// more spaces, then "  }".
		return String.format("%spublic %s get_%s() {\n%s  return %s;\n%s}\n", indent, getScriptClassName(),
				getScriptObjectName(), indent, getScriptObjectName(), indent);
	}

	public void createGlobalMapsScript(String indent, StringBuffer sb) {
		// The raw subject name is written as the string key, and the object field as the value.
		sb.append(indent).append("subjectMap.put(\"").append(getSubjectName()).append("\", ")
				.append(getScriptObjectName()).append(");\n");
	}
}
