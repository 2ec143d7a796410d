/*
 * Minimal JSON reader and writer for the authorization texts. parse walks the text s with the
 * cursor p, one object deep, where each value is a string or an array of strings. Any failure
 * keeps the keys read so far. quote and array produce the matching output used by the toJsonStr
 * methods.
 */
package com.dormelio.agent.magent.org;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 授权数据所用的简单 JSON: 一个对象, 其值为字符串或字符串数组. 无效或空的文本解析为空对象.
 */
class OrgJson {

	private final String s;
	private int p;

	private OrgJson(String s) {
		this.s = s;
	}

	/** 解析为 键 -&gt; String 或 List&lt;String&gt; */
	static Map<String, Object> parse(String text) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		if (text == null || text.trim().isEmpty())
			return m;
		// Running off the end makes charAt throw StringIndexOutOfBoundsException, and a bad
		// separator throws IllegalArgumentException. Both are caught here, so a truncated {"a":
		// "x", "b yields just a. Text after the closing brace is never read.
		try {
			new OrgJson(text.trim()).readObject(m);
		} catch (RuntimeException ex) {
			// 无效的文本: 保留已读出的部分
		}
		return m;
	}

	@SuppressWarnings("unchecked")
	static List<String> getList(Map<String, Object> m, String key) {
		Object o = m.get(key);
		List<String> l = new ArrayList<String>();
		if (o instanceof List)
			l.addAll((List<String>) o);
		else if (o != null)
			l.add(o.toString());
		return l;
	}

	private void readObject(Map<String, Object> m) {
		expect('{');
		if (peek() == '}') {
			p++;
			return;
		}
		while (true) {
			String key = readString();
			expect(':');
			if (peek() == '[') {
				p++;
				List<String> l = new ArrayList<String>();
				if (peek() == ']') {
					p++;
				} else {
					while (true) {
						l.add(readValue());
						char c = next();
						if (c == ']')
							break;
						if (c != ',')
							throw new IllegalArgumentException("',' expected at " + p);
					}
				}
				// A repeated key overwrites its earlier value, in this branch and the plain one.
				m.put(key, l);
			} else {
				m.put(key, readValue());
			}
			char c = next();
			if (c == '}')
				return;
			if (c != ',')
				throw new IllegalArgumentException("',' expected at " + p);
		}
	}

	/**
	 * Unquoted values such as true or 12 are read up to the next comma, ] or }, then trimmed, so
	 * they come back as the strings "true" and "12".
	 */
	private String readValue() {
		if (peek() == '"')
			return readString();
		int b = p;
		while (p < s.length() && ",]}".indexOf(s.charAt(p)) < 0)
			p++;
		return s.substring(b, p).trim();
	}

	private String readString() {
		expect('"');
		StringBuilder sb = new StringBuilder();
		while (true) {
			char c = s.charAt(p++);
			if (c == '"')
				return sb.toString();
			if (c == '\\') {
				char e = s.charAt(p++);
				switch (e) {
					case 'n':
						sb.append('\n');
						break;
					case 't':
						sb.append('\t');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 'u':
						sb.append((char) Integer.parseInt(s.substring(p, p + 4), 16));
						p += 4;
						break;
					default:
						sb.append(e);
				}
			} else {
				sb.append(c);
			}
		}
	}

	/**
	 * Skips whitespace and leaves p on the next character. At the end of the text charAt throws,
	 * and parse catches it.
	 */
	private char peek() {
		while (Character.isWhitespace(s.charAt(p)))
			p++;
		return s.charAt(p);
	}

	private char next() {
		char c = peek();
		p++;
		return c;
	}

	private void expect(char c) {
		if (next() != c)
			throw new IllegalArgumentException("'" + c + "' expected at " + (p - 1));
	}

	/**
	 * Escapes the quote, backslash, newline, carriage return and tab. Null is written as an empty
	 * quoted string.
	 */
	static String quote(String v) {
		StringBuilder sb = new StringBuilder("\"");
		for (char c : (v == null ? "" : v).toCharArray()) {
			switch (c) {
				case '"':
				case '\\':
					sb.append('\\').append(c);
					break;
				case '\n':
					sb.append("\\n");
					break;
				case '\r':
					sb.append("\\r");
					break;
				case '\t':
					sb.append("\\t");
					break;
				default:
					sb.append(c);
			}
		}
		return sb.append('"').toString();
	}

	/**
	 * For example, [a, b] becomes ["a", "b"] and an empty list becomes [].
	 */
	static String array(List<String> l) {
		StringBuilder sb = new StringBuilder("[");
		for (int i = 0; i < l.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(quote(l.get(i)));
		}
		return sb.append(']').toString();
	}
}
