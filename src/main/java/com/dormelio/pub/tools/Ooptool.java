/*
 * Offers class names that tolerate null and deep copies made by serializing through Serialtool and
 * reading the bytes back.
 */
package com.dormelio.pub.tools;

import com.dormelio.api.pub.Ret;

/**
 * 对象工具。
 */
public class Ooptool {

	/** 对象的类名，simple 为 true 时不带包名；null 为 "null"。 */
	public static String getClassNameX(Object o, boolean simple) {
		if (o == null) return "null";
		return simple ? o.getClass().getSimpleName() : o.getClass().getName();
	}

	/** 经串行化做深拷贝；失败时为 null，原因记在 ret 中。 */
	public static Object cloneObject(Object o, Ret ret) {
		if (o == null) {
			if (ret != null) ret.setFailure("cloneObject: null object.");
			return null;
		}
		byte[] bytes = Serialtool.pushObject(o);
		// A null from either step fails the copy, so ret records the failure and the method
		// returns null.
		Object c = bytes == null ? null : Serialtool.popObject(bytes);
		if (ret != null) {
			if (c == null) ret.setFailure(String.format("cloneObject <%s> failed: not serializable.", getClassNameX(o, false)));
			else ret.setSuccess("");
		}
		return c;
	}
}
