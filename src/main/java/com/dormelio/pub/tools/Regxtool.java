package com.dormelio.pub.tools;

import java.util.regex.Pattern;

/**
 * 通配符(* ?)与正则表达式之间的转换。
 */
public class Regxtool {

	/**
	 * 通配符转正则：* 为任意串，? 为单个字符，其余字符按原文匹配。
	 * prefixMatch 为 true 时末尾补 ".*"，即只要求开头匹配。
	 */
	public static String getRegularX(String wildcard, boolean prefixMatch) {
		StringBuilder sb = new StringBuilder();
		StringBuilder literal = new StringBuilder();
		String w = wildcard == null ? "" : wildcard;
		for (int i = 0; i < w.length(); i++) {
			char c = w.charAt(i);
			if (c == '*' || c == '?') {
				if (literal.length() > 0) {
					sb.append(Pattern.quote(literal.toString()));
					literal.setLength(0);
				}
				sb.append(c == '*' ? ".*" : ".");
			} else {
				literal.append(c);
			}
		}
		if (literal.length() > 0) sb.append(Pattern.quote(literal.toString()));
		if (prefixMatch && !w.endsWith("*")) sb.append(".*");
		return sb.toString();
	}

	/**
	 * 编译通配符模式，供 matcher(..).matches() 使用。
	 * containMatch 为 true 时名字中含有该模式即匹配。
	 */
	public static Pattern compileRegularX(String wildcard, boolean ignoreCase, boolean containMatch) {
		String regx = getRegularX(wildcard, containMatch);
		if (containMatch && !regx.startsWith(".*")) regx = ".*" + regx;
		int flags = ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0;
		return Pattern.compile(regx, flags | Pattern.DOTALL);
	}
}
