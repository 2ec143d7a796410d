package com.dormelio.kernel.po;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import java.util.regex.Pattern;

import javax.lang.model.SourceVersion;

import com.dormelio.api.pub.Ret;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.SrcPositionInfo;
import com.dormelio.kernel.sum.WfNodeSummary;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfPropUnit;

/**
 * 流程存储运行时对象：一次存储的节点、连接、主体、画板页，
 * 负责编号、命名检查、增删改名、运行前检查以及生成流程 java 源码。
 */
public class WfFlowBuildRt implements Serializable {
	private static final long serialVersionUID = 1L;

	public static final String FLOW_NODE = "flow";
	public static final String IN_ARGS_NODE = "inArgs";
	public static final String OUT_ARGS_NODE = "outArgs";
	/** 生成源码时标记被编辑方法体的位置 */
	private static final String MARK_BEGIN = "\u0001@@BEGIN@@\u0001", MARK_END = "\u0001@@END@@\u0001";

	private final WfFlowBuild pojo;
	public transient WfFlowRegRt flow;
	public transient WfFlowVerRt flowVer;
	/** K1: nodeId, K2: nodeName（不含虚节点） */
	public final I_DupKeyMap<Integer, String, WfNodeRt> nodes = newMap("nodes");
	/** K1: connectionId, K2: connectionName */
	public final I_DupKeyMap<Integer, String, WfConnectionRt> connections = newMap("connections");
	/** K1: subjectId, K2: subjectName */
	public final I_DupKeyMap<Integer, String, WfSubjectRt> subjects = newMap("subjects");
	/** key: pageName */
	public Map<String, WfFlowPageRt> flowPages = new LinkedHashMap<String, WfFlowPageRt>();
	private WfNodeRt flowNode, inArgsNode, outArgsNode;
	/** 命名建议的计数：前缀 -> 已用的最大序号 */
	private final Map<String, Integer> namePointers = new HashMap<String, Integer>();
	private transient boolean modifyFlag;
	private transient String script;

	public WfFlowBuildRt(WfFlowBuild pojo) {
		this.pojo = pojo;
	}

	private static <K1, K2, V extends I_DupKeyMap.I_DupKeyItem<K1, K2>> I_DupKeyMap<K1, K2, V> newMap(String name) {
		try {
			return new DupKeyMap<K1, K2, V>(name, LinkedHashMap.class);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public WfFlowBuild getPojo() {
		return pojo;
	}

	/**
	 * 绑定流程注册与版本，并确保三个虚节点（flow、inArgs、outArgs）存在。
	 */
	public void initEnv(WfFlowRegRt flow) {
		this.flow = flow;
		if (flow != null) {
			pojo.setFlowId(flow.getFlowId());
			pojo.setDomainId(flow.getDomainId());
			WfFlowVerRt v = flow.getFlowVer(pojo.getVersionId());
			if (v != null)
				flowVer = v;
		}
		if (flowNode == null)
			flowNode = createVirtualNode(0, FLOW_NODE);
		if (inArgsNode == null)
			inArgsNode = createVirtualNode(-1, IN_ARGS_NODE);
		if (outArgsNode == null)
			outArgsNode = createVirtualNode(-2, OUT_ARGS_NODE);
		if (flow != null)
			flowNode.properties.setProp("flowName", flow.getFlowName());
	}

	private WfNodeRt createVirtualNode(int id, String name) {
		WfNode p = new WfNode(getDomainId(), getFlowId(), getSaveSerial(), id, name, 0, name, "", null, true, "", "", 0, "");
		WfNodeRt n = new WfNodeRt(this, p);
		n.setBasicProperties();
		return n;
	}

	/* ---------------- 基本属性 ---------------- */
	public int getDomainId() {
		return pojo.getDomainId();
	}

	public int getFlowId() {
		return pojo.getFlowId();
	}

	public int getVersionId() {
		return pojo.getVersionId();
	}

	public int getSaveSerial() {
		return pojo.getSaveSerial();
	}

	public String getFlowName() {
		if (flow != null && flow.getFlowName() != null)
			return flow.getFlowName();
		return flowNode == null ? "" : flowNode.getPropValAsString("flowName");
	}

	public String getVersionName() {
		return flowVer != null ? flowVer.getVersionName() : String.valueOf(getVersionId());
	}

	/** 同一流程同一版本的存储相等：剪贴板交回的是序列化的副本 */
	@Override
	public boolean equals(Object o) {
		return o instanceof WfFlowBuildRt && ((WfFlowBuildRt) o).getDomainId() == getDomainId()
				&& ((WfFlowBuildRt) o).getFlowId() == getFlowId() && ((WfFlowBuildRt) o).getVersionId() == getVersionId();
	}

	@Override
	public int hashCode() {
		return (getDomainId() * 31 + getFlowId()) * 31 + getVersionId();
	}

	public boolean isModifyFlag() {
		return modifyFlag;
	}

	public void setModifyFlag(boolean modifyFlag) {
		this.modifyFlag = modifyFlag;
	}

	public void setTestClassFlag(boolean b) {
		pojo.setTestClassFlag(b);
	}

	public String getScript() {
		return script;
	}

	public WfNodeRt getFlowNode() {
		return flowNode;
	}

	public WfNodeRt getInArgsNode() {
		return inArgsNode;
	}

	public WfNodeRt getOutArgsNode() {
		return outArgsNode;
	}

	/* ---------------- 查找 ---------------- */
	public WfNodeRt getNode(int nodeId) {
		WfNodeRt n = nodes.getByK1(nodeId);
		if (n == null)
			for (WfNodeRt v : getVirtualNodes())
				if (v.getNodeId() == nodeId)
					return v;
		return n;
	}

	/** 按名称找节点，也可找到虚节点 flow、inArgs、outArgs */
	public WfNodeRt getNode(String nodeName) {
		WfNodeRt n = nodes.getByK2(nodeName);
		if (n == null)
			for (WfNodeRt v : getVirtualNodes())
				if (v.getNodeName().equals(nodeName))
					return v;
		return n;
	}

	public List<WfNodeRt> getVirtualNodes() {
		List<WfNodeRt> l = new ArrayList<WfNodeRt>();
		for (WfNodeRt n : new WfNodeRt[] { flowNode, inArgsNode, outArgsNode })
			if (n != null)
				l.add(n);
		return l;
	}

	public WfConnectionRt getConnection(int connectionId) {
		return connections.getByK1(connectionId);
	}

	public WfConnectionRt getConnection(String name) {
		return connections.getByK2(name);
	}

	public WfSubjectRt getSubject(int subjectId) {
		WfSubjectRt s = subjects.getByK1(subjectId);
		// 虚节点的主体为 sys
		return s == null && subjectId == 0 ? subjects.getByK2("sys") : s;
	}

	public WfSubjectRt getSubject(String subjectName) {
		return subjects.getByK2(subjectName);
	}

	/** 某主体模板下的全部主体 */
	public List<WfSubjectRt> getSubjects(String subjectTemplateId) {
		List<WfSubjectRt> l = new ArrayList<WfSubjectRt>();
		for (WfSubjectRt s : subjects.values())
			if (subjectTemplateId.equals(s.getSubjectTemplateId()))
				l.add(s);
		return l;
	}

	public int getSubjectCount(String subjectTemplateId) {
		return getSubjects(subjectTemplateId).size();
	}

	/** 属于某主体的节点 */
	public List<WfNodeRt> getSubjectChildren(WfSubjectRt subject) {
		List<WfNodeRt> l = new ArrayList<WfNodeRt>();
		for (WfNodeRt n : nodes.values())
			if (n.getSubjectId() == subject.getSubjectId())
				l.add(n);
		return l;
	}

	public WfFlowPageRt getFlowPage(String pageName) {
		return flowPages.get(pageName);
	}

	/* ---------------- 编号 ---------------- */
	public int getNextNodeId() {
		int m = 0;
		for (Integer k : nodes.getMapByK1().keySet())
			m = Math.max(m, k);
		return m + 1;
	}

	public int getNextConnectionId() {
		int m = 0;
		for (Integer k : connections.getMapByK1().keySet())
			m = Math.max(m, k);
		return m + 1;
	}

	public int getNextSubjectId() {
		int m = 0;
		for (Integer k : subjects.getMapByK1().keySet())
			m = Math.max(m, k);
		return m + 1;
	}

	public int getNextPageId() {
		int m = 0;
		for (WfFlowPageRt p : flowPages.values())
			m = Math.max(m, p.getPageId());
		return m + 1;
	}

	/* ---------------- 命名 ---------------- */
	/** 名称是否已被节点、连接、主体或虚节点占用 */
	public boolean isNameOccupied(String name) {
		return getNode(name) != null || connections.containsK2(name) || subjects.containsK2(name);
	}

	/**
	 * 建议一个未被占用的名称。numbered 为 true 时总带序号（如 nDbQuery1），否则先试前缀本身。
	 */
	public String recommendObjName(String prefix, boolean numbered) {
		String base = toIdentifier(prefix);
		if (!numbered && !isNameOccupied(base))
			return base;
		Integer p = namePointers.get(base);
		int i = p == null ? 1 : p + 1;
		while (isNameOccupied(base + i))
			i++;
		return base + i;
	}

	/** 记下前缀已用到的名称，供下次建议时接着编号 */
	public void saveNamePointer(String prefix, String usedName) {
		String base = toIdentifier(prefix);
		if (usedName == null || !usedName.startsWith(base))
			return;
		try {
			int i = Integer.parseInt(usedName.substring(base.length()));
			Integer p = namePointers.get(base);
			if (p == null || p < i)
				namePointers.put(base, i);
		} catch (NumberFormatException ex) {
			// 无序号
		}
	}

	private boolean checkNewName(String name, StringBuffer errInfo) {
		if (name == null || name.trim().isEmpty()) {
			errInfo.append("名称为空。");
			return false;
		}
		if (isNameOccupied(name)) {
			errInfo.append(String.format("名称<%s>已被占用。", name));
			return false;
		}
		return true;
	}

	public boolean renameNode(WfNodeRt n, String newName, StringBuffer errInfo) {
		if (n.isVirtualNode() || !checkNewName(newName, errInfo))
			return false;
		nodes.remove(n);
		n.getPojo().setNodeName(newName);
		n.properties.setProp("nodeName", newName);
		nodes.put(n);
		modifyFlag = true;
		return true;
	}

	public boolean renameConnection(WfConnectionRt c, String newName, StringBuffer errInfo) {
		if (!checkNewName(newName, errInfo))
			return false;
		connections.remove(c);
		c.getPojo().setConnectionName(newName);
		connections.put(c);
		modifyFlag = true;
		return true;
	}

	public boolean renameSubject(WfSubjectRt s, String newName, StringBuffer errInfo) {
		if ("sys".equals(s.getSubjectName())) {
			errInfo.append("sys主体不可改名。");
			return false;
		}
		if (!checkNewName(newName, errInfo))
			return false;
		subjects.remove(s);
		s.getPojo().setSubjectName(newName);
		s.setBasicProperties();
		subjects.put(s);
		for (WfNodeRt n : getSubjectChildren(s))
			n.properties.setProp("subjectName", newName);
		modifyFlag = true;
		return true;
	}

	public void onRenameFlow(String newName) {
		if (flow != null)
			flow.getPojo().setFlowName(newName);
		flowNode.properties.setProp("flowName", newName);
	}

	/* ---------------- 增删 ---------------- */
	public void addWfNode(WfNodeRt n) {
		n.flowBuild = this;
		nodes.put(n);
		modifyFlag = true;
	}

	public void addWfConnection(WfConnectionRt c) {
		c.flowBuild = this;
		connections.put(c);
		WfNodeRt s = c.getSourceNode(), d = c.getDestNode();
		if (s != null)
			s.addOutgoingConnection(c.getConnectionId());
		if (d != null)
			d.addIncommingConnection(c.getConnectionId());
		modifyFlag = true;
	}

	public void addWfSubject(WfSubjectRt s) {
		s.flowBuild = this;
		subjects.put(s);
		modifyFlag = true;
	}

	public void addWfFlowPage(WfFlowPageRt p) {
		p.flowBuild = this;
		flowPages.put(p.getPageName(), p);
	}

	public void setPages(Map<String, WfFlowPageRt> pages) {
		flowPages = pages == null ? new LinkedHashMap<String, WfFlowPageRt>() : pages;
		for (WfFlowPageRt p : flowPages.values())
			p.flowBuild = this;
	}

	/** 删除节点及其全部连接，并从各页的绘制信息中去掉 */
	public void removeNode(int nodeId) {
		WfNodeRt n = nodes.removeByK1(nodeId);
		if (n == null)
			return;
		List<Integer> cids = new ArrayList<Integer>(n.incommingConnections);
		cids.addAll(n.outgoingConnections);
		for (Integer cid : cids)
			removeConnection(cid);
		for (WfFlowPageRt p : flowPages.values())
			p.getNodeDrawInfoList().remove(nodeId);
		modifyFlag = true;
	}

	public void removeConnection(int connectionId) {
		WfConnectionRt c = connections.removeByK1(connectionId);
		if (c == null)
			return;
		if (c.getSourceNode() != null)
			c.getSourceNode().removeOutgoingConnection(connectionId);
		if (c.getDestNode() != null)
			c.getDestNode().removeIncommingConnection(connectionId);
		for (WfFlowPageRt p : flowPages.values())
			p.getConnectDrawInfoList().remove(connectionId);
		modifyFlag = true;
	}

	/** 删除主体及其下的全部节点 */
	public void removeWfSubject(WfSubjectRt s) {
		for (WfNodeRt n : getSubjectChildren(s))
			removeNode(n.getNodeId());
		subjects.remove(s);
		modifyFlag = true;
	}

	public void removeWfSubject(String subjectName) {
		WfSubjectRt s = getSubject(subjectName);
		if (s != null)
			removeWfSubject(s);
	}

	/**
	 * 节点的后续节点：经出发连接可到达的节点。retValPattern 匹配连接的源节点返回值（任一），
	 * namePattern 匹配后续节点名；均可用通配符 * ?。
	 */
	public List<WfNodeSummary> getFollowedNodes(int nodeId, String retValPattern, String namePattern, Ret ret) {
		WfNodeRt n = getNode(nodeId);
		if (n == null) {
			ret.setFailure("节点不存在:" + nodeId);
			return null;
		}
		Pattern rp = BcaSuperBean.wildcard(retValPattern), np = BcaSuperBean.wildcard(namePattern);
		List<WfNodeSummary> l = new ArrayList<WfNodeSummary>();
		List<Integer> added = new ArrayList<Integer>();
		for (Integer cid : n.outgoingConnections) {
			WfConnectionRt c = getConnection(cid);
			if (c == null || c.getDestNode() == null || added.contains(c.getDestNodeId()))
				continue;
			boolean retOk = "*".equals(retValPattern) || c.getSnRetvalues().isEmpty();
			for (String v : c.getSnRetvalues().split(";"))
				retOk |= rp.matcher(v.trim()).matches();
			WfNodeRt d = c.getDestNode();
			if (retOk && np.matcher(d.getNodeName()).matches()) {
				String label = d.getPropValAsString("nodeLabel");
				l.add(new WfNodeSummary(d.getNodeId(), d.getNodeName(), label == null ? "" : label));
				added.add(d.getNodeId());
			}
		}
		ret.setSuccess("");
		return l;
	}

	/* ---------------- 环境与检查 ---------------- */
	/** 把流程、版本、存储号等键值刷新到所有子对象 */
	public void refreshAllChildrenOwnerFields() {
		if (flow != null)
			pojo.setFlowId(flow.getFlowId());
		if (flowVer != null)
			pojo.setVersionId(flowVer.getVersionId());
		for (WfNodeRt n : getVirtualNodes()) {
			n.flowBuild = this;
			n.refreshOwnerFields();
		}
		for (WfNodeRt n : nodes.values()) {
			n.flowBuild = this;
			n.refreshOwnerFields();
		}
		for (WfSubjectRt s : subjects.values()) {
			s.flowBuild = this;
			s.refreshOwnerFields();
		}
		for (WfConnectionRt c : connections.values()) {
			c.flowBuild = this;
			c.refreshOwnerFields();
		}
		for (WfFlowPageRt p : flowPages.values())
			p.refreshOwnerFields(this);
	}

	/**
	 * 运行（保存、编译）前的准备与检查：刷新子对象键值、补基本属性、检查连接两端与主体。
	 * 问题写入 errInfo，有错误时返回 false。
	 */
	public boolean prepareRunning(StringBuffer errInfo) {
		initEnv(flow);
		refreshAllChildrenOwnerFields();
		boolean ok = true;
		for (WfSubjectRt s : subjects.values())
			s.setBasicProperties();
		for (WfNodeRt n : nodes.values()) {
			n.setBasicProperties();
			if (getSubject(n.getSubjectId()) == null) {
				errInfo.append(String.format("节点<%s>的主体(%d)不存在。\n", n.getNodeName(), n.getSubjectId()));
				ok = false;
			}
		}
		for (WfConnectionRt c : connections.values()) {
			if (c.getSourceNode() == null || c.getDestNode() == null) {
				errInfo.append(String.format("连接<%s>的端点节点不存在。\n", c.getConnectionName()));
				ok = false;
			}
		}
		return ok;
	}

	/** 按本地容器重设全部主体、节点的模板 */
	public void setAllTemplatesFromLocalContainer(LocalResContainer rc) {
		for (WfSubjectRt s : subjects.values())
			s.subjectTemplate = rc.getSubjectTemplateByID(s.getSubjectTemplateId());
		for (WfNodeRt n : nodes.values())
			n.activityTemplate = rc.getActivityTemplateByID(n.getMySubjectTemplateId(), n.getActivityId());
		for (WfNodeRt n : getVirtualNodes())
			n.activityTemplate = rc.getActivityTemplateByID("sys", n.getActivityId());
	}

	/* ---------------- 源码生成 ---------------- */
	/** 流程所在的包：flow 节点的 wfPackage 属性，否则取流程全名的包部分 */
	public String getWfPackage() {
		String pkg = flowNode == null ? null : flowNode.getPropValAsString("wfPackage");
		if (pkg == null || pkg.trim().isEmpty()) {
			String name = getFlowName() == null ? "" : getFlowName();
			int p = name.lastIndexOf('.');
			pkg = p > 0 ? name.substring(0, p) : "bca.flows";
		}
		StringBuilder sb = new StringBuilder();
		for (String s : pkg.trim().split("\\."))
			sb.append(sb.length() == 0 ? "" : ".").append(toIdentifier(s));
		return sb.toString();
	}

	/** 流程类名：流程名的末段 + 存储号（测试编译时加 _test） */
	public String getFlowClassName() {
		String name = getFlowName() == null ? "flow" : getFlowName();
		name = name.substring(name.lastIndexOf('.') + 1);
		String s = "F_" + toIdentifier(name) + "_" + getSaveSerial();
		return pojo.isTestClassFlag() ? s + "_test" : s;
	}

	/** 源文件相对路径，如 bca/demo/F_t02_3.java */
	public String getFlowScriptFileName() {
		return getWfPackage().replace('.', '/') + "/" + getFlowClassName() + ".java";
	}

	/**
	 * 生成流程源码，结果由 getScript() 取得。成功返回 null，否则返回错误信息。
	 */
	public String createFlowScript() {
		StringBuffer errInfo = new StringBuffer();
		if (!prepareRunning(errInfo))
			return errInfo.toString();
		script = buildScript(null, null);
		return null;
	}

	/**
	 * 生成流程源码，并以 obj（节点或连接）的 methodName 方法体为界分成前、中、后三段。
	 * 找不到该方法时返回 null。
	 */
	public SrcPositionInfo createFlowScriptAt(Object obj, String methodName) {
		String s = buildScript(obj, methodName);
		int p = s.indexOf(MARK_BEGIN), q = s.indexOf(MARK_END);
		if (p < 0 || q < p)
			return null;
		return new SrcPositionInfo(s.substring(0, p), s.substring(p + MARK_BEGIN.length(), q),
				s.substring(q + MARK_END.length()));
	}

	private String buildScript(Object atObj, String atMethod) {
		StringBuffer nodeClass = new StringBuffer(), nodeDeclare = new StringBuffer(), nodeMaps = new StringBuffer();
		StringBuffer connClass = new StringBuffer(), connDeclare = new StringBuffer(), connMaps = new StringBuffer();
		StringBuffer external = new StringBuffer(), subjClass = new StringBuffer(), subjDeclare = new StringBuffer();
		nodeMaps.append("  public void appenNode2Maps() {\n");
		connMaps.append("  public void appenConnection2Maps() {\n");
		for (WfSubjectRt s : subjects.values()) {
			subjClass.append(s.createClassScript());
			external.append(s.createExternalMethodScriptAt("  ", atObj == s ? atMethod : null));
			subjDeclare.append("  public final " + s.getScriptClassName() + " " + s.getScriptObjectName() + " = new "
					+ s.getScriptClassName() + "();\n");
			s.createGlobalMapsScript("    ", nodeMaps);
		}
		createAllNodesScriptAt(nodeClass, nodeDeclare, nodeMaps, external, atObj, atMethod);
		createAllConnectionScriptAt(connClass, connDeclare, connMaps, external, atObj, atMethod);
		nodeMaps.append("  }\n");
		connMaps.append("  }\n");

		String cls = getFlowClassName();
		StringBuffer sb = new StringBuffer();
		sb.append("package ").append(getWfPackage()).append(";\n\n");
		String imports = flowNode.getPropValAsString("imports");
		if (imports != null && !imports.trim().isEmpty())
			sb.append(imports.trim()).append("\n\n");
		sb.append(String.format("/**\n * 流程 %s, 版本 %s, 存储号 %d。由 BCA-Studio 生成，请勿手工修改。\n */\n", getFlowName(),
				getVersionName(), getSaveSerial()));
		sb.append("public class ").append(cls).append(" {\n");
		sb.append("  public static final int FLOW_ID = ").append(getFlowId()).append(";\n");
		sb.append("  public static final int SAVE_SERIAL = ").append(getSaveSerial()).append(";\n");
		sb.append("  public static final String FLOW_NAME = ").append(quote(getFlowName())).append(";\n");
		sb.append("  public static final String FLOW_VERSION = ").append(quote(getVersionName())).append(";\n");
		sb.append("  public final java.util.Map<String, Object> subjectMap = new java.util.LinkedHashMap<String, Object>();\n");
		sb.append("  public final java.util.Map<String, Object> nodeMap = new java.util.LinkedHashMap<String, Object>();\n");
		sb.append("  public final java.util.Map<String, Object> connectionMap = new java.util.LinkedHashMap<String, Object>();\n\n");
		sb.append("  // ---- 主体 ----\n").append(subjClass).append(subjDeclare).append('\n');
		sb.append("  // ---- 节点 ----\n").append(nodeClass).append(nodeDeclare).append('\n');
		sb.append("  // ---- 连接 ----\n").append(connClass).append(connDeclare).append('\n');
		sb.append(external).append('\n').append(nodeMaps).append('\n').append(connMaps).append('\n');
		sb.append("  public ").append(cls).append("() {\n    appenNode2Maps();\n    appenConnection2Maps();\n  }\n");
		String aux = flowNode.getPropValAsString("auxiScript");
		if (aux != null && !aux.trim().isEmpty())
			sb.append("\n  // ---- 辅助脚本 ----\n").append(aux).append('\n');
		sb.append("}\n");
		return sb.toString();
	}

	/** 各节点（含虚节点）的类定义、实例声明和注册语句 */
	public void createAllNodesScriptAt(StringBuffer classScript, StringBuffer declareScript, StringBuffer mapsScript,
			StringBuffer externalMethodScript, Object atObj, String atMethod) {
		List<WfNodeRt> all = getVirtualNodes();
		all.addAll(nodes.values());
		for (WfNodeRt n : all) {
			String obj = toIdentifier(n.getNodeName()), cls = "N_" + obj;
			WfSubjectRt s = n.getSubject();
			classScript.append("  public class ").append(cls).append(" {\n");
			classScript.append("    public final ").append(cls).append(" me = this;\n");
			if (s != null)
				classScript.append("    public final ").append(s.getScriptClassName()).append(" subject = ")
						.append(s.getScriptObjectName()).append(";\n");
			appendPropFields(classScript, n, "    ");
			if (!n.isVirtualNode()) {
				// onEnter/onLeft 总是生成
				for (String m : new String[] { "onEnter", "onLeft" })
					if (!n.methods.containsKey(m + "()"))
						appendMethod(classScript, "void", m + "()", "", "    ", atObj == n && (m + "()").equals(atMethod));
			}
			appendMethods(classScript, n, n.methods.values(), "    ", atObj, atMethod);
			classScript.append("  }\n");
			declareScript.append("  public final ").append(cls).append(' ').append(obj).append(" = new ").append(cls).append("();\n");
			mapsScript.append("    nodeMap.put(").append(quote(n.getNodeName())).append(", ").append(obj).append(");\n");
		}
	}

	/** 各连接的类定义（isPassable 通过条件与 onPass 方法）、实例声明和注册语句 */
	public void createAllConnectionScriptAt(StringBuffer classScript, StringBuffer declareScript, StringBuffer mapsScript,
			StringBuffer externalMethodScript, Object atObj, String atMethod) {
		for (WfConnectionRt c : connections.values()) {
			String obj = toIdentifier(c.getConnectionName()), cls = "C_" + obj;
			classScript.append("  public class ").append(cls).append(" {\n");
			if (c.getSourceNode() != null)
				classScript.append("    public final N_").append(toIdentifier(c.getSourceNodeName())).append(" me = ")
						.append(toIdentifier(c.getSourceNodeName())).append(";\n");
			classScript.append("    public final int priority = ").append(c.getPojo().getPriority()).append(";\n");
			classScript.append("    /** 源节点返回值为 snRet 时是否通过 */\n    public boolean isPassable(String snRet) {\n      return ")
					.append(c.getFinalPassCondition("        ")).append(";\n    }\n");
			c.getOnPassMethod();
			for (WfMethodUnit mu : c.methods.values())
				appendMethod(classScript, "void", mu.getIdentifier(), mu.body, "    ",
						atObj == c && (mu.getIdentifier().equals(atMethod) || mu.methodName.equals(atMethod)));
			classScript.append("  }\n");
			declareScript.append("  public final ").append(cls).append(' ').append(obj).append(" = new ").append(cls).append("();\n");
			mapsScript.append("    connectionMap.put(").append(quote(c.getConnectionName())).append(", ").append(obj).append(");\n");
		}
	}

	/* 源码生成的公共部分 */
	static void appendMethods(StringBuffer sb, Object owner, Collection<WfMethodUnit> ms, String indent, Object atObj,
			String atMethod) {
		for (WfMethodUnit mu : ms) {
			String ret = mu.retType == null || mu.retType.trim().isEmpty() ? "void" : mu.retType.trim();
			appendMethod(sb, ret, mu.getIdentifier(), mu.body, indent,
					atObj == owner && (mu.getIdentifier().equals(atMethod) || mu.methodName.equals(atMethod)));
		}
	}

	static void appendMethod(StringBuffer sb, String retType, String identifier, String body, String indent, boolean at) {
		sb.append(indent).append("public ").append(retType).append(' ').append(identifier).append(" {\n");
		String b = body == null ? "" : body;
		if (at)
			b = MARK_BEGIN + b + MARK_END;
		sb.append(b);
		if (!b.isEmpty() && !b.endsWith("\n"))
			sb.append('\n');
		sb.append(indent).append("}\n");
	}

	/** 属性定义为字段：类型取 WfPropUnit 的完整类型名，初值取属性值 */
	static void appendPropFields(StringBuffer sb, BcaSuperBean bean, String indent) {
		for (WfPropUnit pu : bean.properties.values()) {
			String k = pu.getKey();
			if (!SourceVersion.isName(k) || "me".equals(k) || "subject".equals(k))
				continue;
			String type = pu.getWholeVarTypeString();
			if (type == null || type.isEmpty())
				type = "String";
			sb.append(indent).append("public ").append(type).append(' ').append(k).append(" = ")
					.append(literal(type, pu.getValAsString())).append(";\n");
		}
	}

	/** 按类型把属性值写成 java 字面量，不能转换时用缺省值 */
	static String literal(String type, String val) {
		String t = type.startsWith("java.lang.") ? type.substring(10) : type;
		String v = val == null ? "" : val.trim();
		try {
			switch (t) {
			case "String":
				return quote(val == null ? "" : val);
			case "int": case "Integer": case "short": case "Short": case "byte": case "Byte":
				return v.isEmpty() ? (t.length() > 5 ? "null" : "0") : String.valueOf(Integer.parseInt(v));
			case "long": case "Long":
				return v.isEmpty() ? (t.equals("Long") ? "null" : "0L") : Long.parseLong(v) + "L";
			case "double": case "Double":
				return v.isEmpty() ? (t.equals("Double") ? "null" : "0.0") : Double.parseDouble(v) + "d";
			case "float": case "Float":
				return v.isEmpty() ? (t.equals("Float") ? "null" : "0f") : Float.parseFloat(v) + "f";
			case "boolean": case "Boolean":
				return v.isEmpty() ? (t.equals("Boolean") ? "null" : "false") : String.valueOf(Boolean.parseBoolean(v));
			case "char": case "Character":
				return v.length() == 1 ? "'" + (v.equals("'") || v.equals("\\") ? "\\" + v : v) + "'" : (t.equals("char") ? "' '" : "null");
			default:
				return "null";
			}
		} catch (NumberFormatException ex) {
			return literal(type, "");
		}
	}

	static String quote(String s) {
		if (s == null)
			return "null";
		StringBuilder sb = new StringBuilder("\"");
		for (char c : s.toCharArray()) {
			switch (c) {
			case '"': sb.append("\\\""); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\t': sb.append("\\t"); break;
			default: sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/** 名称转 java 标识符：非法字符改为 _，关键字或数字开头前加 _ */
	static String toIdentifier(String name) {
		if (name == null || name.isEmpty())
			return "_";
		StringBuilder sb = new StringBuilder();
		for (char c : name.toCharArray())
			sb.append(Character.isJavaIdentifierPart(c) ? c : '_');
		String s = sb.toString();
		if (!Character.isJavaIdentifierStart(s.charAt(0)) || SourceVersion.isKeyword(s))
			s = "_" + s;
		return s;
	}

	@Override
	public String toString() {
		return getFlowName() + "." + getSaveSerial();
	}
}
