/*
 * Binds UI components to a name-to-value map: reads return the stored entry, and writes store the
 * component value, converted to the stored value's class when one already exists.
 */
package com.dormelio.pub.gui.util;

import java.util.Map;

/**
 * 界面组件与属性表(名称 -> 值)的绑定器, 写回时按原有值的类型转换
 */
public class CompPropBinder extends CompObjBinder<Map<String, Object>> {

	public CompPropBinder(Map<String, Object> props) {
		super(props);
	}

	@Override
	protected Object readProperty(String prop) {
		return bindedObj.get(prop);
	}

	@Override
	protected void writeProperty(String prop, Object compValue) throws Exception {
		Object old = bindedObj.get(prop);
		bindedObj.put(prop, old == null ? compValue : convert(compValue, old.getClass()));
	}
}
