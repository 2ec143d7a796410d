/*
 * Runtime node of a flow build. It wraps a WfNode record and keys itself by node id (K1) and node
 * name (K2). It holds the activity template, input and output runtime property bindings, and
 * incoming and outgoing connection ids. Subject, connection names and priorities are looked up
 * through the inherited flowBuild, and each lookup falls back to null, "", "sys", raw ids or
 * priority 1 when flowBuild is unset. setBasicProperties copies name, label, subject name and
 * activity id into the inherited properties store. refreshOwnerFields pushes the build's keys into
 * the record and every binding, and it needs flowBuild set.
 */
package com.dormelio.kernel.po;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Icon;

import com.dormelio.kernel.AbstractTemplateView;
import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.pub.pif.I_ComplexNodeProp;
import com.dormelio.pub.pif.I_DupKeyMap;

/**
 * 节点运行时对象：持有节点 pojo，以及属性、方法、运行时属性绑定和出入连接。
 * nodeId<=0 的是流程的虚节点（flow、inArgs、outArgs）。
 */
public class WfNodeRt extends BcaSuperBean implements I_DupKeyMap.I_DupKeyItem<Integer, String> {
	private static final long serialVersionUID = 1L;

	/** 节点的基本属性，由 setBasicProperties 维护 */
	public static final Set<String> basicPropNames = new HashSet<String>(Arrays.asList(
			"nodeName", "nodeLabel", "subjectName", "activityId", "flowName"));
	/** 属性页中不可编辑的属性 */
	public static final Set<String> unEditableProperties = new HashSet<String>(Arrays.asList(
			"nodeName", "subjectName", "activityId", "flowName"));
	/**
	 * isSubFlowNode matches these ids by exact, case-sensitive string equality.
	 */
	public static final List<String> subFlowActivities = Arrays.asList("SyncSubFlow", "AsynSubFlow", "SysAct_BatchSubFlow");

	private final WfNode pojo;
	public transient WfActRegRt activityTemplate;
	/** key: runtimePropKey */
	public Map<String, WfNodeRuntimePropBindI> runtimePropBindList_Input = new LinkedHashMap<String, WfNodeRuntimePropBindI>();
	public Map<String, WfNodeRuntimePropBindO> runtimePropBindList_Output = new LinkedHashMap<String, WfNodeRuntimePropBindO>();
	/**
	 * These lists hold connection ids, not objects; names and priorities are resolved through
	 * flowBuild on each call.
	 */
	public List<Integer> incommingConnections = new ArrayList<Integer>();
	public List<Integer> outgoingConnections = new ArrayList<Integer>();
	private I_ComplexNodeProp complexData;

	/**
	 * flowBuild is the inherited field. If it is null, subject and connection lookups return their
	 * fallbacks and refreshOwnerFields cannot run.
	 */
	public WfNodeRt(WfFlowBuildRt flowBuild, WfNode pojo) {
		this.flowBuild = flowBuild;
		this.pojo = pojo;
	}

	public WfNode getPojo() {
		return pojo;
	}

	@Override
	public Integer getK1() {
		return pojo.getNodeId();
	}

	@Override
	public String getK2() {
		return pojo.getNodeName();
	}

	@Override
	public String getName() {
		return pojo.getNodeName();
	}

	@Override
	public AbstractTemplateView getTemplateView() {
		return activityTemplate;
	}

	@Override
	public String getObjTypeString() {
		// Virtual nodes report the flow type label, all others the node label.
		return isVirtualNode() ? "流程" : "节点";
	}

	public int getDomainId() {
		return pojo.getDomainId();
	}

	public int getFlowId() {
		return pojo.getFlowId();
	}

	public int getSaveSerial() {
		return pojo.getSaveSerial();
	}

	public int getNodeId() {
		return pojo.getNodeId();
	}

	public String getNodeName() {
		return pojo.getNodeName();
	}

	public int getSubjectId() {
		return pojo.getSubjectId();
	}

	public String getActivityId() {
		return pojo.getActivityId();
	}

	public byte[] getJaxbText() {
		return pojo.getJaxbText();
	}

	public void setJaxbText(byte[] bytes) {
		pojo.setJaxbText(bytes);
	}

	public I_ComplexNodeProp getComplexData() {
		return complexData;
	}

	public void setComplexData(I_ComplexNodeProp complexData) {
		this.complexData = complexData;
	}

	public boolean isVirtualNode() {
		// Example: ids 0 and -1 are virtual; id 1 is a real node.
		return pojo.getNodeId() <= 0;
	}

	public boolean isSubFlowNode() {
		return subFlowActivities.contains(getActivityId());
	}

	public WfSubjectRt getSubject() {
		return flowBuild == null ? null : flowBuild.getSubject(pojo.getSubjectId());
	}

	public WfSubjectRt getMySubject() {
		return getSubject();
	}

	public String getSubjectName() {
		WfSubjectRt s = getSubject();
		return s == null ? "" : s.getSubjectName();
	}

	public String getMySubjectName() {
		return getSubjectName();
	}

	public String getMySubjectTemplateId() {
		WfSubjectRt s = getSubject();
		// When no subject resolves, "sys" is used as the template id.
		return s == null ? "sys" : s.getSubjectTemplateId();
	}

	/** 设计器插件类名；活动未定义时为 null */
	public String getDesingPluginName() {
		if (activityTemplate == null)
			return null;
		String s = activityTemplate.getActReg().getDesignPlugin();
		// A blank or whitespace-only plugin name becomes null; any other name is returned trimmed.
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	/** 设计窗口的位置尺寸串，取自活动模板 */
	public String getDesignDrawInfo() {
		return activityTemplate == null ? null : activityTemplate.getActReg().getDesignDrawInfo();
	}

	public Icon getIcon() {
		return activityTemplate == null ? null : activityTemplate.getBestIcon();
	}

	/** 写入基本属性（节点名、标签、主体名、活动ID） */
	public void setBasicProperties() {
		properties.setProp("nodeName", getNodeName());
		// An existing nodeLabel property is kept, so an edited label survives repeated calls; the
		// other three properties are overwritten each time.
		if (!properties.containsKey("nodeLabel"))
			properties.setProp("nodeLabel", pojo.getNodeLabel() == null ? "" : pojo.getNodeLabel());
		properties.setProp("subjectName", getSubjectName());
		properties.setProp("activityId", getActivityId());
	}

	/** 图上显示的文本：有标签时显示标签（full 时附节点名），否则显示节点名 */
	public String getTipString(boolean full) {
		// Reads the label from properties, not from the record, so it must already have been set.
		// Example: label "Approve" and name "n3" give "Approve(n3)" when full, otherwise
		// "Approve".
		String label = properties.getPropValAsString("nodeLabel");
		if (label == null || label.isEmpty())
			return getNodeName();
		return full ? label + "(" + getNodeName() + ")" : label;
	}

	/** 新出发连接的建议优先级：现有出发连接的最大优先级+1 */
	public int getRecommendOutgoingConnectPriority() {
		// Starting at 0 gives priority 1 to a node with no outgoing connections or none that
		// resolve; existing priorities 2 and 5 give 6.
		int p = 0;
		for (Integer cid : outgoingConnections) {
			WfConnectionRt c = flowBuild == null ? null : flowBuild.getConnection(cid);
			if (c != null)
				p = Math.max(p, c.getPojo().getPriority());
		}
		return p + 1;
	}

	public void addIncommingConnection(int cid) {
		// The contains check keeps each id at most once; it is a linear scan of the list.
		if (!incommingConnections.contains(cid))
			incommingConnections.add(cid);
	}

	public void addOutgoingConnection(int cid) {
		if (!outgoingConnections.contains(cid))
			outgoingConnections.add(cid);
	}

	public void removeIncommingConnection(int cid) {
		// Integer.valueOf selects List.remove(Object), so the id is removed rather than the
		// element at index cid.
		incommingConnections.remove(Integer.valueOf(cid));
	}

	public void removeOutgoingConnection(int cid) {
		outgoingConnections.remove(Integer.valueOf(cid));
	}

	private String connectionNames(List<Integer> ids) {
		StringBuilder sb = new StringBuilder();
		for (Integer cid : ids) {
			WfConnectionRt c = flowBuild == null ? null : flowBuild.getConnection(cid);
			// Comma-joined names; an unresolved id appears as its number, e.g. "toB,17".
			sb.append(sb.length() == 0 ? "" : ",").append(c == null ? String.valueOf(cid) : c.getConnectionName());
		}
		return sb.toString();
	}

	public String getInConnectionsStr() {
		return connectionNames(incommingConnections);
	}

	public String getOutConnectionsStr() {
		return connectionNames(outgoingConnections);
	}

	/** 把所属流程存储的键值写入自身及绑定 */
	void refreshOwnerFields() {
		// Throws if flowBuild is null. The record is updated first so the bindings below copy the
		// new keys through this node's getters.
		pojo.setDomainId(flowBuild.getDomainId());
		pojo.setFlowId(flowBuild.getFlowId());
		pojo.setSaveSerial(flowBuild.getSaveSerial());
		for (WfNodeRuntimePropBindI b : runtimePropBindList_Input.values()) {
			b.setDomainId(getDomainId());
			b.setFlowId(getFlowId());
			b.setSaveSerial(getSaveSerial());
			b.setNodeId(getNodeId());
		}
		for (WfNodeRuntimePropBindO b : runtimePropBindList_Output.values()) {
			b.setDomainId(getDomainId());
			b.setFlowId(getFlowId());
			b.setSaveSerial(getSaveSerial());
			b.setNodeId(getNodeId());
		}
	}
}
