/*
 * Ordered map from control name to binding, kept in insertion order.
 */
package com.dormelio.agent.shell.model;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * http.form 节点的表单绑定模型(JAXB, 压缩后存于节点的 jaxbText): 按控件名的控件绑定。
 */
public class HttpFormControlModel {

	public Map<String, HttpFormControlBean> controlBeans = new LinkedHashMap<String, HttpFormControlBean>();

	public HttpFormControlModel() {
	}

	/** 删除控件绑定(按控件名), 返回被删除的绑定, 没有时为 null */
	public HttpFormControlBean deleteBean(HttpFormControlBean e) {
		if (e == null)
			return null;
		// Removes by the current name first. If that key is absent, the first map value equal to e
		// is removed instead.
		HttpFormControlBean r = controlBeans.remove(e.getControlName());
		if (r == null && controlBeans.values().remove(e))
			r = e;
		return r;
	}
}
