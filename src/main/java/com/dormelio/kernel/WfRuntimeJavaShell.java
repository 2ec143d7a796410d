/*
 * Static helpers used when generating or running flow code: they map between single-character
 * variable types and Java type names, turn string values into typed objects, and escape text for
 * Java string literals.
 */
package com.dormelio.kernel;

import java.sql.Timestamp;

import com.dormelio.pub.util.WfPropUnit;

/**
 * 运行期变量类型工具: 类型字符(s,i,l,f,d,b,t)与Java类型名之间的转换.
 */
public class WfRuntimeJavaShell {

	private WfRuntimeJavaShell() {
	}

	/** 类型字符 -> 源码中的类型名(如 'i' -> "int", 't' -> "java.sql.Timestamp"); 未知字符按String处理 */
	public static String getVarTypeStringFromChar(char c) {
		// Only 't' or 'T' is handled here; every other character, unchanged, goes to
		// WfPropUnit.getVarTypeString.
		return Character.toLowerCase(c) == 't' ? "java.sql.Timestamp" : WfPropUnit.getVarTypeString(c, false);
	}

	/** Java类型名(简单名/全名/包装类)-> 类型字符; 无法识别的按字符串('s') */
	public static char getVarTypeCharFromString(String javaType) {
		// A null type name maps to the string type.
		if (javaType == null)
			return 's';
		String t = javaType.trim();
		// Strips the 10-character "java.lang." prefix, so "java.lang.Integer" becomes "Integer"
		// and maps to 'i'. Matching is case-sensitive, so "INT" falls through to 's'.
		if (t.startsWith("java.lang."))
			t = t.substring(10);
		switch (t) {
		case "int":
		case "Integer":
		case "short":
		case "Short":
		case "byte":
		case "Byte":
			return 'i';
		case "long":
		case "Long":
		case "java.math.BigInteger":
			return 'l';
		case "float":
		case "Float":
			return 'f';
		case "double":
		case "Double":
		case "java.math.BigDecimal":
			return 'd';
		case "boolean":
		case "Boolean":
			return 'b';
		case "Timestamp":
		case "java.sql.Timestamp":
		case "java.sql.Date":
		case "java.sql.Time":
		case "java.util.Date":
			return 't';
		default:
			return 's';
		}
	}

	/** 按类型字符把字符串值转为对象; 非字符串类型的空值返回null */
	public static Object getObjectFromStringVal(String val, char varType) {
		// String-typed values, and the blank type ' ', are returned as they are, null included.
		if (varType == 's' || varType == ' ')
			return val;
		// A null or all-blank value gives null for every non-string type, before any parsing is
		// tried.
		if (val == null || val.trim().isEmpty())
			return null;
		String v = val.trim();
		switch (varType) {
		case 'i':
			// A malformed number throws NumberFormatException here and in the numeric cases below.
			return Integer.valueOf(v);
		case 'l':
			return Long.valueOf(v);
		case 'f':
			return Float.valueOf(v);
		case 'd':
			return Double.valueOf(v);
		case 'b':
			// Never throws: anything other than "true", in any case, gives false.
			return Boolean.valueOf(v);
		case 't':
			// A 10-character date-only value gets " 00:00:00" appended so Timestamp.valueOf
			// accepts it. Any other value must already have the form yyyy-mm-dd hh:mm:ss[.f...],
			// or an IllegalArgumentException is thrown.
			return v.length() == 10 ? Timestamp.valueOf(v + " 00:00:00") : Timestamp.valueOf(v);
		default:
			// Upper-case or unknown type characters return the original, untrimmed value.
			return val;
		}
	}

	/** 把特殊字符转成Java源码字符串中的转义形式(如制表符 -> \t), 以便放入生成源码的字面量 */
	public static String replaceSpecialSymbol_2_Source(String s) {
		// Null becomes an empty literal body, not "null".
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			switch (c) {
			case '\\': sb.append("\\\\"); break;
			case '"': sb.append("\\\""); break;
			case '\'': sb.append("\\'"); break;
			case '\t': sb.append("\\t"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			case '\f': sb.append("\\f"); break;
			case '\b': sb.append("\\b"); break;
			default:
				if (c < 0x20)
					sb.append(String.format("\\u%04x", (int) c));
				else
					sb.append(c);
			}
		}
		return sb.toString();
	}
}
