/*
 * Runtime form of an activity template. It wraps the persistent registration, holds the activity's
 * own property and method views and its registered return values, and builds the final views by
 * merging the parent's. Before refreshFinalViews is called on an activity, its parent's final
 * views must be rebuilt, because only the parent's current result is copied.
 */
package com.dormelio.kernel.po;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import com.dormelio.kernel.AbstractTemplateView;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.pub.tools.Wftool;

/**
 * 活动模板运行时对象：活动注册、自身定义的属性/方法视图、注册返回值，
 * 以及合并父活动后的最终视图（refreshFinalViews）。
 */
public class WfActRegRt extends AbstractTemplateView implements I_DupKeyMap.I_DupKeyItem<String, String> {
	private static final long serialVersionUID = 1L;

	/**
	 * Always present; the key, id and name accessors all read through it and do not check it for
	 * null.
	 */
	private final WfActReg actReg;
	/**
	 * Views this activity defines itself; during a merge they override inherited ones.
	 */
	public List<WfPropertyView> propertyViewList = new ArrayList<WfPropertyView>();
	public List<WfMethodView> methodViewList = new ArrayList<WfMethodView>();
	/** key: retVal */
	public Map<String, WfActRetValuesReg> registeredRetValues = new LinkedHashMap<String, WfActRetValuesReg>();
	/** 合并继承后的方法视图，key: methodName */
	public Map<String, WfMethodView> finalMethodViews = new LinkedHashMap<String, WfMethodView>();

	public WfActRegRt(WfActReg actReg) {
		this.actReg = actReg;
	}

	public WfActReg getActReg() {
		return actReg;
	}

	@Override
	public String getK1() {
		// Both keys return the activity id, so an activity is indexed by the same value either
		// way.
		return actReg.getActivityId();
	}

	@Override
	public String getK2() {
		return actReg.getActivityId();
	}

	public int getDomainId() {
		return actReg.getDomainId();
	}

	public String getSubjectTemplateId() {
		return actReg.getSubjectTemplateId();
	}

	public String getActivityId() {
		return actReg.getActivityId();
	}

	/** 设计器插件的环境串 */
	public String getDesignerPluginEnv_String() {
		String s = actReg.getDesignerPluginEnv();
		// Never returns null, so callers can use the result directly as a string.
		return s == null ? "" : s;
	}

	public Icon getBestIcon() {
		return Wftool.getIcon(actReg.getTempIconPath(), Const.WfIconType.Activity);
	}

	/**
	 * 重建最终视图：先取父活动的最终视图，再以自身定义覆盖。parent 可为 null。
	 */
	public void refreshFinalViews(WfActRegRt parent) {
		// Both final maps are cleared first, so views removed from the lists or the parent do not
		// linger.
		finalPropertyViews.clear();
		finalMethodViews.clear();
		// Skipping parent == this avoids reading this activity's own maps just after they were
		// cleared.
		if (parent != null && parent != this) {
			for (WfPropertyView pv : parent.finalPropertyViews.values())
				finalPropertyViews.put(pv);
			// Inherited methods are copied first; an own method with the same name then replaces
			// one, for example a child's "run" replaces the parent's "run".
			finalMethodViews.putAll(parent.finalMethodViews);
		}
		// Own properties are put after the parent's, so an own view with the same key wins.
		for (WfPropertyView pv : propertyViewList)
			finalPropertyViews.put(pv);
		for (WfMethodView mv : methodViewList)
			finalMethodViews.put(mv.methodName, mv);
	}

	/** 属性视图是否是本活动的有效（未被取消的）组成部分 */
	public boolean isWfPropertyViewIntegrant(WfPropertyView pv) {
		// Compares by identity: a parent view overridden by this activity, or an equal but
		// different instance, gives false.
		return pv != null && finalPropertyViews.getByK1(pv.getPropKey()) == pv;
	}

	@Override
	public String toString() {
		// Falls back to the activity id when no name is set.
		return actReg.getActivityName() == null ? getActivityId() : actReg.getActivityName();
	}
}
