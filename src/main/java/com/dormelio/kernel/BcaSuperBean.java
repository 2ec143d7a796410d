/*
 * Shared base for nodes and subjects: it holds properties, methods and custom property views,
 * which also serve as scene variables. Property views are looked up in the custom map first and
 * then in the template view. Scene variables are found and removed by wildcard patterns that are
 * turned into regexes; each removal drops both the view and the property of that name.
 */
package com.dormelio.kernel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.util.WfPropertyView;

/**
 * 节点与主体的共同基类：属性、方法、自定义属性视图（情景变量）。
 */
public abstract class BcaSuperBean implements Serializable, I_WfObjInfo {
	private static final long serialVersionUID = 1L;

	/** 所属流程存储 */
	public WfFlowBuildRt flowBuild;
	public WfProperties properties = new WfProperties();
	/** key: WfMethodUnit.getIdentifier() */
	public Map<String, WfMethodUnit> methods = new LinkedHashMap<String, WfMethodUnit>();
	/** 自定义属性视图（情景变量），key: propKey */
	public LinkedHashMap<String, WfPropertyView> custPropViewList = new LinkedHashMap<String, WfPropertyView>();

	public abstract String getName();

	/** 属性视图所来自的模板（活动模板或主体模板），可能为 null */
	public abstract AbstractTemplateView getTemplateView();

	@Override
	public String getObjNameString() {
		return getName();
	}

	public String getPropValAsString(String key) {
		return properties.getPropValAsString(key);
	}

	public Object getPropVal(String key) {
		return properties.getPropVal(key);
	}

	/** 取属性视图：先自定义视图，后模板视图 */
	public WfPropertyView getPropertyView(String key) {
		WfPropertyView pv = custPropViewList.get(key);
		// A custom view hides any template view with the same key; with no custom view and no
		// template, the result is null.
		if (pv == null && getTemplateView() != null)
			pv = getTemplateView().getFinalPropertyView(key);
		return pv;
	}

	/** 通配符（* ?）转正则 */
	public static Pattern wildcard(String wildcard) {
		StringBuilder sb = new StringBuilder();
		for (char c : wildcard.toCharArray()) {
			if (c == '*')
				sb.append(".*");
			else if (c == '?')
				sb.append('.');
			else
				sb.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(sb.toString());
	}

	/** 列出名称符合通配符的情景变量 */
	public List<String> listSceneVars(String wildcard) {
		Pattern p = wildcard(wildcard);
		List<String> ret = new ArrayList<String>();
		for (String k : custPropViewList.keySet())
			if (p.matcher(k).matches())
				ret.add(k);
		return ret;
	}

	/** 删除名称符合通配符的情景变量（视图及属性值），返回删除个数 */
	public int removeSceneVars(String wildcard) {
		// Keys are collected before removal, so the view map is not changed while it is being
		// iterated.
		List<String> ks = listSceneVars(wildcard);
		for (String k : ks)
			removeSceneVar(k);
		return ks.size();
	}

	public void removeSceneVar(String varName) {
		custPropViewList.remove(varName);
		properties.remove(varName);
	}

	/** 删除名称符合通配符的属性（及同名情景变量视图） */
	public int removeVarByPattern(String wildcard) {
		Pattern p = wildcard(wildcard);
		List<String> ks = new ArrayList<String>();
		for (String k : properties.keySet())
			if (p.matcher(k).matches())
				ks.add(k);
		// Also picks up views that have no property value; each key is counted once.
		for (String k : custPropViewList.keySet())
			if (p.matcher(k).matches() && !ks.contains(k))
				ks.add(k);
		for (String k : ks)
			removeSceneVar(k);
		return ks.size();
	}

	/** 收集“任务通知绑定使能”的属性键，记入属性 notifyBindedProperties（以 ; 分隔） */
	public void setNotifyBindedProperties() {
		StringBuilder sb = new StringBuilder();
		for (String k : properties.keySet()) {
			WfPropertyView pv = getPropertyView(k);
			if (pv != null && pv.isNotifyBindEnable())
				sb.append(sb.length() == 0 ? "" : ";").append(k);
		}
		// Written after the loop; for example, enabled keys a and b give a;b, and no enabled keys
		// give an empty string.
		properties.setProp("notifyBindedProperties", sb.toString());
	}

	@Override
	public String toString() {
		return getName();
	}
}
