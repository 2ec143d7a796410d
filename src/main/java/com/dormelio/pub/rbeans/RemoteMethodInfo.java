/*
 * Records one method as strings only: its name, its parameter type names and its return type name.
 * Since no Class objects are kept, it can be serialized without the described classes. The
 * reflection constructor fills it with canonical names, and toString renders a signature such as
 * "int size()".
 */
package com.dormelio.pub.rbeans;

import java.io.Serializable;
import java.lang.reflect.Method;

/**
 * 远端类的一个公共方法: 方法名, 参数类型名与返回类型名(如 "java.lang.String", "int").
 */
public class RemoteMethodInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String methodName;
	private final String[] argsTypes;
	private final String returnType;

	public RemoteMethodInfo(String methodName, String[] argsTypes, String returnType) {
		this.methodName = methodName;
		this.argsTypes = argsTypes;
		this.returnType = returnType;
	}

	public RemoteMethodInfo(Method m) {
		this(m.getName(), typeNames(m.getParameterTypes()), m.getReturnType().getCanonicalName());
	}

	/**
	 * Canonical names make an array parameter read as "java.lang.String[]" rather than the binary
	 * form "[Ljava.lang.String;".
	 */
	private static String[] typeNames(Class<?>[] cs) {
		String[] ss = new String[cs.length];
		for (int i = 0; i < cs.length; i++)
			ss[i] = cs[i].getCanonicalName();
		return ss;
	}

	public String getMethodName() {
		return methodName;
	}

	public String[] getArgsTypes() {
		return argsTypes;
	}

	public String getReturnType() {
		return returnType;
	}

	@Override
	public String toString() {
		return returnType + " " + methodName + "(" + String.join(", ", argsTypes) + ")";
	}
}
