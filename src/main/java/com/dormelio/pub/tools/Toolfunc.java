/*
 * Static helpers that share only one Random instance: null-tolerant text conversion and equality,
 * array and collection checks, joining, splitting dotted class names, reading stack frames,
 * locating class files, sleeping and quiet closing. isObjectInList and listArray build on
 * isObjectEquals and toStringX, so they handle null the same way.
 */
package com.dormelio.pub.tools;

import java.awt.Window;
import java.io.Closeable;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Random;

/**
 * 通用小工具：对象比较、列表拼接、类名处理、调用位置等。
 */
public class Toolfunc {

	private static final Random random = new Random();

	/** null 得到 ""，其余取 toString()。 */
	public static String toStringX(Object o) {
		return o == null ? "" : o.toString();
	}

	/** null 得到 def。 */
	public static String toStringX(Object o, String def) {
		return o == null ? def : o.toString();
	}

	/**
	 * 比较两个对象。nullAsEmpty 为 true 时 null 与 "" 视为相同。
	 */
	public static boolean isObjectEquals(Object a, Object b, boolean nullAsEmpty) {
		// Mapping null to "" first makes (null, "") equal; with nullAsEmpty false, null equals
		// only null.
		if (nullAsEmpty) {
			if (a == null) a = "";
			if (b == null) b = "";
		}
		if (a == b) return true;
		if (a == null || b == null) return false;
		return a.equals(b);
	}

	/**
	 * Linear scan with nullAsEmpty off, so a null o matches only a null element; a null list gives
	 * false.
	 */
	public static boolean isObjectInList(Object o, Object[] list) {
		if (list == null) return false;
		for (Object e : list) {
			if (isObjectEquals(o, e, false)) return true;
		}
		return false;
	}

	public static <T> boolean isArrayContainsObj(T[] array, T o) {
		return array != null && isObjectInList(o, array);
	}

	public static boolean isArrayEmptyX(Object[] array) {
		return array == null || array.length == 0;
	}

	public static boolean isSetEmptyX(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	/** 把集合的元素用 sepa 连成一个串，如 "a; b; c"。 */
	public static String listArray(Collection<?> c, String sepa) {
		// A null collection gives "" and null elements become "", so [a, null, c] with "; " gives
		// "a; ; c".
		if (c == null) return "";
		StringBuilder sb = new StringBuilder();
		for (Iterator<?> it = c.iterator(); it.hasNext();) {
			sb.append(toStringX(it.next()));
			if (it.hasNext()) sb.append(sepa);
		}
		return sb.toString();
	}

	/** 取串的第一个字符，空串得到 def。 */
	public static char get1stCharFromString(String s, char def) {
		return (s == null || s.isEmpty()) ? def : s.charAt(0);
	}

	/** "a.b.C" 得到 "a.b"；没有包名时得到 ""。 */
	public static String getPackageNameFromWholeName(String wholeName) {
		if (wholeName == null) return "";
		int i = wholeName.lastIndexOf('.');
		return i < 0 ? "" : wholeName.substring(0, i);
	}

	/** "a.b.C" 得到 "C"；空名字得到 def。 */
	public static String getSimpleClassName(String wholeName, String def) {
		if (wholeName == null || wholeName.isEmpty()) return def;
		int i = wholeName.lastIndexOf('.');
		// With no dot, lastIndexOf is -1 and substring(0) returns the whole name, so "Main" stays
		// "Main".
		return wholeName.substring(i + 1);
	}

	/** 异常发生的位置：栈顶的 类.方法(文件:行)。 */
	public static String getCallLocation(StackTraceElement[] stack) {
		if (stack == null || stack.length == 0) return "<unknown>";
		return stack[0].toString();
	}

	/** 调用本方法的函数名，如 "Projtool.main"。 */
	public static String getCurrentFunctionName() {
		StackTraceElement[] stack = new Throwable().getStackTrace();
		if (stack.length < 2) return "<unknown>";
		// Frame 0 is this method itself and frame 1 its caller, so class "x.y.Projtool" with
		// method "main" gives "Projtool.main".
		StackTraceElement e = stack[1];
		return getSimpleClassName(e.getClassName(), "") + "." + e.getMethodName();
	}

	/** 类文件所在位置(URL)，找不到时为 null。 */
	public static String locateClassFile(String className) {
		if (className == null) return null;
		// "a.b.C" becomes "/a/b/C.class"; the leading slash makes Class.getResource search from
		// the root, not this class's package.
		String res = "/" + className.replace('.', '/') + ".class";
		URL url = Toolfunc.class.getResource(res);
		if (url == null) {
			ClassLoader cl = Thread.currentThread().getContextClassLoader();
			// ClassLoader.getResource takes names without a leading slash, so the fallback drops
			// it.
			if (cl != null) url = cl.getResource(res.substring(1));
		}
		return url == null ? null : url.toString();
	}

	public static Random random() {
		return random;
	}

	/** 休眠 ms 毫秒，中断时直接返回。 */
	public static void sleep(int ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException ex) {
			// Setting the interrupt flag again lets callers still see the interruption after the
			// early return.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 安静地关闭对象：流、窗口，或带有无参 close() 的对象(如进度窗)。null 与异常都忽略。
	 */
	public static void closeX(Object o) {
		if (o == null) return;
		try {
			if (o instanceof Closeable) {
				((Closeable) o).close();
				return;
			}
			// Closeable already extends AutoCloseable, so this branch only sees AutoCloseable
			// objects that are not Closeable.
			if (o instanceof AutoCloseable) {
				((AutoCloseable) o).close();
				return;
			}
			Method m = null;
			try {
				m = o.getClass().getMethod("close");
			} catch (NoSuchMethodException ex) {
			}
			// A Window is disposed only when it has no public no-argument close(); an exception
			// from either path is swallowed by the outer catch.
			if (m != null) {
				m.invoke(o);
			} else if (o instanceof Window) {
				((Window) o).dispose();
			}
		} catch (Exception ex) {
			// 关闭时的错误不再上报
		}
	}
}
