/*
 * Runtime form of a connection. It wraps the persistent pojo, looks up its source and destination
 * nodes lazily through the owning build, and keeps them in step with the nodes' incoming and
 * outgoing lists. It also holds the connection's methods, with onPass() created on demand, and
 * builds the Java pass-condition text from the accepted return values and the extra expression.
 */
package com.dormelio.kernel.po;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.pub.util.WfMethodUnit;

/**
 * 连接运行时对象：持有连接 pojo、两端节点和 onPass 方法。
 * 通过条件 = 源节点返回值属于 snRetvalues（; 分隔）且 expression 成立。
 */
public class WfConnectionRt implements Serializable, I_WfObjInfo, I_DupKeyMap.I_DupKeyItem<Integer, String> {
	private static final long serialVersionUID = 1L;
	/**
	 * Key used to find the onPass method in methods.
	 */
	public static final String ON_PASS = "onPass()";

	private final WfConnection2 pojo;
	/**
	 * Set from elsewhere in the package; refreshOwnerFields needs it to be non-null, while lookups
	 * and onMethodChanging simply skip when it is null.
	 */
	WfFlowBuildRt flowBuild;
	private WfNodeRt sourceNode;
	private WfNodeRt destNode;
	/** key: WfMethodUnit.getIdentifier() */
	public Map<String, WfMethodUnit> methods = new LinkedHashMap<String, WfMethodUnit>();

	public WfConnectionRt(WfConnection2 pojo) {
		this.pojo = pojo;
	}

	public WfConnection2 getPojo() {
		return pojo;
	}

	@Override
	public Integer getK1() {
		return pojo.getConnectionId();
	}

	@Override
	public String getK2() {
		return pojo.getConnectionName();
	}

	@Override
	public String getObjTypeString() {
		return "连接";
	}

	@Override
	public String getObjNameString() {
		return getConnectionName();
	}

	public WfFlowBuildRt getFlowBuild() {
		return flowBuild;
	}

	public int getConnectionId() {
		return pojo.getConnectionId();
	}

	public String getConnectionName() {
		return pojo.getConnectionName();
	}

	public WfNodeRt getSourceNode() {
		if (sourceNode == null && flowBuild != null)
			sourceNode = flowBuild.getNode(pojo.getSourceNodeId());
		return sourceNode;
	}

	public WfNodeRt getDestNode() {
		if (destNode == null && flowBuild != null)
			destNode = flowBuild.getNode(pojo.getDestNodeId());
		return destNode;
	}

	public void setSourceNode(WfNodeRt n) {
		// getSourceNode runs first so that a node not yet looked up is still detached from the old
		// node's outgoing list.
		if (getSourceNode() != null && sourceNode != n)
			sourceNode.removeOutgoingConnection(getConnectionId());
		// A null n detaches the old node and leaves the stored id as it was.
		sourceNode = n;
		if (n != null) {
			pojo.setSourceNodeId(n.getNodeId());
			// The id is written before this connection registers with the new node, so the node
			// and the pojo agree.
			n.addOutgoingConnection(getConnectionId());
		}
	}

	public void setDestNode(WfNodeRt n) {
		if (getDestNode() != null && destNode != n)
			destNode.removeIncommingConnection(getConnectionId());
		destNode = n;
		if (n != null) {
			pojo.setDestNodeId(n.getNodeId());
			n.addIncommingConnection(getConnectionId());
		}
	}

	public int getSourceNodeId() {
		return pojo.getSourceNodeId();
	}

	public int getDestNodeId() {
		return pojo.getDestNodeId();
	}

	public String getSourceNodeName() {
		return getSourceNode() == null ? "" : getSourceNode().getNodeName();
	}

	public String getDestNodeName() {
		return getDestNode() == null ? "" : getDestNode().getNodeName();
	}

	public String getSnRetvalues() {
		return pojo.getSnRetvalues() == null ? "" : pojo.getSnRetvalues();
	}

	/** 附加通过条件（解压后的文本） */
	public String getExpression() {
		byte[] b = pojo.getExpression();
		if (b == null || b.length == 0)
			return "";
		// A failed unzip gives null, which is returned as ""; the StringBuffer passed in is not
		// read here.
		String s = Ziptool.unzipByteArrayToString(b, new StringBuffer());
		return s == null ? "" : s;
	}

	public void setExpression(String text) {
		// Null or empty text stores null, so getExpression then returns "".
		pojo.setExpression(text == null || text.isEmpty() ? null : Ziptool.zipStringToByteArray(text, new StringBuffer()));
	}

	/** onPass() 方法；不存在时创建 */
	public WfMethodUnit getOnPassMethod() {
		// The lookup uses ON_PASS while the put uses getIdentifier(), so the two must match or a
		// new empty method is created on every call.
		WfMethodUnit mu = methods.get(ON_PASS);
		if (mu == null) {
			mu = new WfMethodUnit("onPass", "void");
			mu.setBody("");
			methods.put(mu.getIdentifier(), mu);
		}
		return mu;
	}

	public String getMethodScript() {
		return getOnPassMethod().body;
	}

	public void setMethodScript(String script) {
		getOnPassMethod().setBody(script == null ? "" : script);
	}

	/** 方法被修改时调用：方法体不可为 null，流程置修改标志 */
	public void onMethodChanging(String methodId) {
		WfMethodUnit mu = methods.get(methodId);
		// Keeps the body non-null; an unknown methodId only sets the modify flag.
		if (mu != null && mu.body == null)
			mu.setBody("");
		if (flowBuild != null)
			flowBuild.setModifyFlag(true);
	}

	/** 连接线上显示的文本 */
	public String getTipString(boolean full) {
		String label = pojo.getConnectionLabel();
		// The label wins. With no label, full mode shows the connection name and short mode shows
		// nothing; for example, with no label, name "c1" and return values "ok;yes", full gives
		// "c1[ok;yes]".
		String s = label == null || label.isEmpty() ? (full ? getConnectionName() : "") : label;
		if (full && !getSnRetvalues().isEmpty())
			s += "[" + getSnRetvalues() + "]";
		return s;
	}

	/** 最终通过条件的 java 表达式，snRet 为源节点返回值 */
	public String getFinalPassCondition(String indent) {
		StringBuilder sb = new StringBuilder();
		// Each non-blank return value becomes "v".equals(snRet) with backslashes and quotes
		// escaped, and the tests are joined with ||. The generated code must declare a variable
		// named snRet.
		for (String v : getSnRetvalues().split(";")) {
			v = v.trim();
			if (v.isEmpty())
				continue;
			sb.append(sb.length() == 0 ? "(" : " || ").append('"').append(v.replace("\\", "\\\\").replace("\"", "\\\""))
					.append("\".equals(snRet)");
		}
		if (sb.length() > 0)
			sb.append(')');
		String expr = getExpression().trim();
		if (!expr.isEmpty()) {
			// The expression is put on a new indented line and ANDed after the return-value test.
			if (sb.length() > 0)
				sb.append('\n').append(indent).append("&& ");
			sb.append('(').append(expr).append(')');
		}
		// For example, "ok; yes;" with expression "x>1" gives ("ok".equals(snRet) ||
		// "yes".equals(snRet)), then a newline, the indent and && (x>1). With neither part
		// present, the result is "true".
		return sb.length() == 0 ? "true" : sb.toString();
	}

	void refreshOwnerFields() {
		// Throws NullPointerException if flowBuild has not been set.
		pojo.setDomainId(flowBuild.getDomainId());
		pojo.setFlowId(flowBuild.getFlowId());
		pojo.setSaveSerial(flowBuild.getSaveSerial());
	}

	@Override
	public String toString() {
		return getConnectionName();
	}
}
