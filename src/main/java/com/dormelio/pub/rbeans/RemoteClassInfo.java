/*
 * Describes a class as plain serializable data, namely its name and an array of RemoteMethodInfo,
 * so the description can be passed to another process. It is filled either from values given
 * directly or by reflecting on a Class and wrapping each public method it declares.
 */
package com.dormelio.pub.rbeans;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 远端类的描述: 类名及其公共方法(由远端进程反射得到).
 */
public class RemoteClassInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private final String className;
	private final RemoteMethodInfo[] methodInfos;

	public RemoteClassInfo(String className, RemoteMethodInfo[] methodInfos) {
		this.className = className;
		this.methodInfos = methodInfos;
	}

	/** 由类反射: 本类声明的公共方法 */
	public RemoteClassInfo(Class<?> c) {
		this.className = c.getName();
		List<RemoteMethodInfo> l = new ArrayList<RemoteMethodInfo>();
		// getDeclaredMethods covers only methods this class declares itself, so inherited public
		// methods are left out, and the order is whatever reflection returns.
		for (Method m : c.getDeclaredMethods())
			if (Modifier.isPublic(m.getModifiers()))
				l.add(new RemoteMethodInfo(m));
		this.methodInfos = l.toArray(new RemoteMethodInfo[l.size()]);
	}

	public String getClassName() {
		return className;
	}

	public RemoteMethodInfo[] getMethodInfos() {
		return methodInfos;
	}

	@Override
	public String toString() {
		return className + "(" + methodInfos.length + " methods)";
	}
}
