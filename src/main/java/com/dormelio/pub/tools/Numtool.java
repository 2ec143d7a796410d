/*
 * Parses numbers and booleans leniently. Number arguments are converted directly, anything else
 * goes through its trimmed toString, and blank or unparsable text yields the caller's default.
 */
package com.dormelio.pub.tools;

/**
 * 数值解析：失败时返回缺省值，不抛异常。
 */
public class Numtool {

	private static String text(Object o) {
		return o == null ? null : o.toString().trim();
	}

	/** 解析失败时为 0。 */
	public static int parseInt(String s) {
		return parseInt(s, 0);
	}

	/** 参数可以是串、StringBuffer、数字或下拉框中的条目。 */
	public static int parseInt(Object o, int def) {
		// A Number is narrowed without range checks: a Long of 2^32+5 gives 5, and a Double of 3.9
		// gives 3.
		if (o instanceof Number) return ((Number) o).intValue();
		String s = text(o);
		if (s == null || s.isEmpty()) return def;
		try {
			// Decimal text such as "3.5" is rejected and returns def.
			return Integer.parseInt(s);
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	public static long parseLong(Object o, long def) {
		if (o instanceof Number) return ((Number) o).longValue();
		String s = text(o);
		if (s == null || s.isEmpty()) return def;
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	public static float parseFloat(Object o, float def) {
		if (o instanceof Number) return ((Number) o).floatValue();
		String s = text(o);
		if (s == null || s.isEmpty()) return def;
		try {
			return Float.parseFloat(s);
		} catch (NumberFormatException ex) {
			return def;
		}
	}

	/** "true"、"yes"、"y"、"1"(不分大小写)为真，其余(包括 null)为假。 */
	public static boolean parseBoolean(String s) {
		if (s == null) return false;
		s = s.trim();
		// "0", "no" and blank text all give false.
		return s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("y") || s.equals("1");
	}
}
