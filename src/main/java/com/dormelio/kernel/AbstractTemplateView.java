/*
 * Base for template views that hold the merged property views under two keys; BcaSuperBean falls
 * back to it when an object has no custom view for a key.
 */
package com.dormelio.kernel;

import java.io.Serializable;
import java.util.LinkedHashMap;

import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.util.WfPropertyView;

/**
 * 主体模板与活动模板的共同基类: 合并继承后的最终属性视图, K1为属性键, K2为显示名.
 */
public abstract class AbstractTemplateView implements Serializable {

	private static final long serialVersionUID = 1L;
	public final I_DupKeyMap<String, String, WfPropertyView> finalPropertyViews;

	protected AbstractTemplateView() {
		// A failing map construction is rethrown unchecked, so a view is never left without its
		// map.
		try {
			finalPropertyViews = new DupKeyMap<String, String, WfPropertyView>("finalPropertyViews", LinkedHashMap.class);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public WfPropertyView getFinalPropertyView(String propKey) {
		return finalPropertyViews.getByK1(propKey);
	}
}
