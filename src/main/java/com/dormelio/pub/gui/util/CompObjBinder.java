/*
 * Copies bean properties into bound Swing components and back, reading and writing them through
 * commons-beanutils PropertyUtils. loadAll sets each component from its property according to the
 * component's kind. saveAll reads each component and converts the value to the property's declared
 * type. Both walk the bindings in the order they were added, carry on past a failing property and
 * call the I_DataBinderAux hook last.
 */
package com.dormelio.pub.gui.util;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.text.JTextComponent;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * 界面组件与对象属性的绑定器: loadAll 把对象属性装到组件, saveAll 把组件内容写回对象属性。
 * 支持文本组件、复选框、下拉框(含 WfComboModel)、JSpinner, 属性类型在 String 与
 * 数值/boolean/char/Timestamp/Date/枚举之间自动转换。
 */
public class CompObjBinder<T> {

	static final Log log = LogFactory.getLog();
	static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	T bindedObj;
	/** 属性名 -> 组件(JComponent 或 WfComboModel) */
	final Map<String, Object> bindings = new LinkedHashMap<String, Object>();
	I_DataBinderAux<T> dataBinderAux;
	/** 属性为 null 时界面显示的文本 */
	String valueAgentOnNull = "";

	public CompObjBinder(T obj) {
		this.bindedObj = obj;
	}

	/**
	 * Binding a property again replaces its component but keeps the property's original place in
	 * the order.
	 */
	public void bind(String property, JComponent comp) {
		bindings.put(property, comp);
	}

	public void bind(String property, WfComboModel<?, ?> model) {
		bindings.put(property, model);
	}

	public void unbind(String property) {
		bindings.remove(property);
	}

	public void setDataBinderAux(I_DataBinderAux<T> aux) {
		this.dataBinderAux = aux;
	}

	public void setValueAgentOnNull(String v) {
		this.valueAgentOnNull = v;
	}

	public T getBindedObj() {
		return bindedObj;
	}

	/** 换绑到另一个对象, loadNow 为 true 时立即装载界面 */
	public void rebind(T obj, boolean loadNow) {
		this.bindedObj = obj;
		if (loadNow) {
			loadAll();
		}
	}

	// //////////////////// 装载 ///////////////////////
	public void loadAll() {
		for (Map.Entry<String, Object> e : bindings.entrySet()) {
			try {
				// With no bound object, every component is loaded with null; a failing property is
				// logged and the rest still load.
				loadComp(e.getValue(), bindedObj == null ? null : readProperty(e.getKey()));
			} catch (Exception ex) {
				log.error("装载属性<" + e.getKey() + ">失败:" + ex.getMessage(), ex);
			}
		}
		if (dataBinderAux != null) {
			dataBinderAux.loaderAux(bindedObj);
		}
	}

	@SuppressWarnings("rawtypes")
	void loadComp(Object comp, Object v) throws ParseException {
		if (comp instanceof WfComboModel) {
			((WfComboModel) comp).setSelectedKey(v);
		} else if (comp instanceof JTextComponent) {
			JTextComponent t = (JTextComponent) comp;
			t.setText(toText(v));
			// The caret goes to the start so long text shows its beginning.
			t.setCaretPosition(0);
		} else if (comp instanceof AbstractButton) {
			((AbstractButton) comp).setSelected(toBoolean(v));
		} else if (comp instanceof JComboBox) {
			JComboBox box = (JComboBox) comp;
			if (box.getModel() instanceof WfComboModel) {
				((WfComboModel) box.getModel()).setSelectedKey(v);
			} else {
				box.setSelectedItem(findComboItem(box.getModel(), v, box.isEditable()));
			}
		} else if (comp instanceof JSpinner) {
			JSpinner sp = (JSpinner) comp;
			if (sp.getModel() instanceof SpinnerNumberModel) {
				Object cur = sp.getValue();
				// The spinner keeps its current number class, so a Double spinner given "12" gets
				// 12.0. Null or blank values load as zero.
				Class<?> c = cur == null ? Integer.class : cur.getClass();
				Object n = convert(v == null ? "0" : v, c);
				sp.setValue(n == null ? Integer.valueOf(0) : n);
			} else if (v != null) {
				sp.setValue(v);
			}
		}
	}

	/** 在下拉项中找与值的文本相同的项 */
	Object findComboItem(ComboBoxModel<?> m, Object v, boolean editable) {
		if (v == null) {
			return null;
		}
		String s = toText(v);
		for (int i = 0; i < m.getSize(); i++) {
			Object item = m.getElementAt(i);
			// An item matches by equals or by its text; for example, Integer 5 matches the item
			// "5".
			if (item != null && (item.equals(v) || item.toString().equals(s))) {
				return item;
			}
		}
		// When nothing matches, an editable box shows the text itself and a non-editable box is
		// given null.
		return editable ? s : null;
	}

	// //////////////////// 保存 ///////////////////////
	/**
	 * 把组件内容写回对象。对象为 null 或辅助对象不允许保存时不写; 某个属性转换失败时保留其原值。
	 * 
	 * @return 是否全部写回
	 */
	public boolean saveAll() {
		if (bindedObj == null) {
			return false;
		}
		if (dataBinderAux != null && !dataBinderAux.isSavable()) {
			return false;
		}
		boolean ok = true;
		for (Map.Entry<String, Object> e : bindings.entrySet()) {
			String prop = e.getKey();
			try {
				// A failing property keeps its old value and makes the result false, but the other
				// properties are still written and saverAux still runs.
				writeProperty(prop, fetchComp(e.getValue()));
			} catch (Exception ex) {
				ok = false;
				log.error("保存属性<" + prop + ">失败:" + ex.getMessage(), ex);
			}
		}
		if (dataBinderAux != null) {
			dataBinderAux.saverAux(bindedObj);
		}
		return ok;
	}

	protected Object readProperty(String prop) throws Exception {
		return PropertyUtils.getProperty(bindedObj, prop);
	}

	/** 按属性类型转换组件的值后写入; 只读属性和基本类型的空值不写 */
	protected void writeProperty(String prop, Object compValue) throws Exception {
		// Properties without a setter are skipped and do not count as failures.
		if (!PropertyUtils.isWriteable(bindedObj, prop)) {
			return;
		}
		Class<?> type = PropertyUtils.getPropertyType(bindedObj, prop);
		Object v = convert(compValue, type);
		// Blank input converts to null, which a primitive cannot hold, so an empty field bound to
		// an int keeps the old number.
		if (v == null && type.isPrimitive()) {
			return;
		}
		PropertyUtils.setProperty(bindedObj, prop, v);
	}

	@SuppressWarnings("rawtypes")
	Object fetchComp(Object comp) {
		if (comp instanceof WfComboModel) {
			return ((WfComboModel) comp).getSelectedKey();
		} else if (comp instanceof JTextComponent) {
			String s = ((JTextComponent) comp).getText();
			// 与空值占位文本相同时视为 null
			if (valueAgentOnNull != null && valueAgentOnNull.length() > 0 && valueAgentOnNull.equals(s)) {
				return null;
			}
			return s;
		} else if (comp instanceof AbstractButton) {
			return ((AbstractButton) comp).isSelected();
		} else if (comp instanceof JComboBox) {
			JComboBox box = (JComboBox) comp;
			if (box.getModel() instanceof WfComboModel) {
				return ((WfComboModel) box.getModel()).getSelectedKey();
			}
			// An editable box returns its editor's item, which includes text typed but not yet
			// chosen from the list.
			return box.isEditable() && box.getEditor() != null ? box.getEditor().getItem() : box.getSelectedItem();
		} else if (comp instanceof JSpinner) {
			JSpinner sp = (JSpinner) comp;
			try {
				// commitEdit pushes typed text into the model; on a parse error the last valid
				// value is returned instead.
				sp.commitEdit();
			} catch (ParseException ex) {
				// 输入无效时取上次的有效值
			}
			return sp.getValue();
		}
		return null;
	}

	// //////////////////// 类型转换 ///////////////////////
	String toText(Object v) {
		if (v == null) {
			return valueAgentOnNull == null ? "" : valueAgentOnNull;
		}
		if (v instanceof java.util.Date) {
			return new SimpleDateFormat(TIME_FORMAT).format((java.util.Date) v);
		}
		return v.toString();
	}

	static boolean toBoolean(Object v) {
		if (v instanceof Boolean) {
			return (Boolean) v;
		}
		if (v instanceof Number) {
			// Numbers are truncated to int first, so 2.5 is true but 0.5 is false.
			return ((Number) v).intValue() != 0;
		}
		if (v == null) {
			return false;
		}
		String s = v.toString().trim();
		// The text is trimmed and matched case-insensitively against true, y, yes and t, or
		// exactly against "1"; anything else is false.
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes")
				|| s.equalsIgnoreCase("t") || s.equals("1");
	}

	/** 把值转换为指定类型; 空文本转为 null(基本类型由调用者跳过) */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	static Object convert(Object v, Class<?> type) throws ParseException {
		if (type == null || v == null) {
			return v;
		}
		// Primitive targets are wrapped because isInstance on a primitive class never matches.
		Class<?> t = wrap(type);
		if (t.isInstance(v)) {
			return v;
		}
		if (t == Boolean.class) {
			return toBoolean(v);
		}
		// Booleans become 'y' or 'n' for char targets and "1" or "0" for numbers, so true written
		// to an Integer ends as Integer.valueOf("1"), which is 1.
		if (v instanceof Boolean && t == Character.class) {
			return (Boolean) v ? 'y' : 'n';
		}
		if (v instanceof Boolean && Number.class.isAssignableFrom(t)) {
			v = (Boolean) v ? "1" : "0";
		}
		if (t == String.class) {
			// This check comes before the blank check, so a String property receives "" unchanged
			// while other types turn blank text into null.
			return v instanceof java.util.Date ? new SimpleDateFormat(TIME_FORMAT).format((java.util.Date) v) : v.toString();
		}
		String s = v.toString().trim();
		if (s.length() == 0) {
			return null;
		}
		if (t == Integer.class) {
			// Other number classes are narrowed with the xxxValue methods, so Double 3.7 becomes
			// Integer 3; text is parsed, and malformed text throws NumberFormatException.
			return v instanceof Number ? ((Number) v).intValue() : Integer.valueOf(s);
		}
		if (t == Long.class) {
			return v instanceof Number ? ((Number) v).longValue() : Long.valueOf(s);
		}
		if (t == Short.class) {
			return v instanceof Number ? ((Number) v).shortValue() : Short.valueOf(s);
		}
		if (t == Byte.class) {
			return v instanceof Number ? ((Number) v).byteValue() : Byte.valueOf(s);
		}
		if (t == Double.class) {
			return v instanceof Number ? ((Number) v).doubleValue() : Double.valueOf(s);
		}
		if (t == Float.class) {
			return v instanceof Number ? ((Number) v).floatValue() : Float.valueOf(s);
		}
		if (t == BigDecimal.class) {
			return new BigDecimal(s);
		}
		if (t == Character.class) {
			return s.charAt(0);
		}
		if (t == Timestamp.class || t == java.util.Date.class || t == java.sql.Date.class) {
			long ms = v instanceof java.util.Date ? ((java.util.Date) v).getTime() : parseTime(s);
			if (t == Timestamp.class) {
				return new Timestamp(ms);
			}
			return t == java.sql.Date.class ? new java.sql.Date(ms) : new java.util.Date(ms);
		}
		if (t.isEnum()) {
			// 先按 toString(界面文本)找, 再按名称
			for (Object c : t.getEnumConstants()) {
				if (c.toString().equals(s)) {
					return c;
				}
			}
			return Enum.valueOf((Class) t, s);
		}
		// Any other target type fails here, and the calling load or save logs the property as
		// failed.
		throw new ParseException("不支持的属性类型:" + type.getName(), 0);
	}

	static long parseTime(String s) throws ParseException {
		try {
			// Three forms are tried in turn: the full date-time pattern, then Timestamp.valueOf's
			// form with optional fractional seconds, then date only. Only the last ParseException
			// reaches the caller.
			return new SimpleDateFormat(TIME_FORMAT).parse(s).getTime();
		} catch (ParseException ex) {
			try {
				return Timestamp.valueOf(s).getTime();
			} catch (IllegalArgumentException ex2) {
				return new SimpleDateFormat("yyyy-MM-dd").parse(s).getTime();
			}
		}
	}

	static Class<?> wrap(Class<?> c) {
		if (!c.isPrimitive()) {
			return c;
		}
		if (c == int.class) return Integer.class;
		if (c == long.class) return Long.class;
		if (c == boolean.class) return Boolean.class;
		if (c == char.class) return Character.class;
		if (c == double.class) return Double.class;
		if (c == float.class) return Float.class;
		if (c == short.class) return Short.class;
		if (c == byte.class) return Byte.class;
		return c;
	}
}
