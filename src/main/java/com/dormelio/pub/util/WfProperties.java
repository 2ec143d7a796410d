/*
 * Keeps variables keyed by name in insertion order, with each entry a WfPropUnit, and adds setters
 * that create or update units plus typed readers that coerce stored values. The two-argument
 * setProp infers the type code only when it creates a unit. The three-argument form keeps an
 * existing unit's serial, and the four-argument form overwrites value, type and serial. The
 * readers return "", false or 0 rather than null when a key is missing or its value cannot be
 * parsed.
 */
package com.dormelio.pub.util;

import java.util.LinkedHashMap;

/**
 * 属性表：属性键 -> WfPropUnit，保持加入顺序。节点、主体、流程参数等都以此保存变量。
 */
public class WfProperties extends LinkedHashMap<String, WfPropUnit> {

    private static final long serialVersionUID = 1L;

    public WfProperties() {
    }

    /**
     * 设置值。已有的属性保留其类型与序号；新属性的类型由值推断。
     */
    public WfPropUnit setProp(String key, Object val) {
        WfPropUnit u = get(key);
        if (u == null) {
            // The serial is the count before put, so units added to an empty table get 0, 1, 2 in
            // order; an existing unit keeps its type even if the new value has another class.
            u = new WfPropUnit(key, val, WfPropUnit.getVarTypeOfValue(val), size());
            put(key, u);
        } else {
            u.val = val;
        }
        return u;
    }

    /** 设置值与类型；新属性的序号为当前个数。 */
    public WfPropUnit setProp(String key, Object val, char varType) {
        WfPropUnit u = get(key);
        // Reusing u.dispSerial keeps a re-typed variable at its display position, while a new key
        // goes to the end.
        return setProp(key, val, varType, u == null ? size() : u.dispSerial);
    }

    public WfPropUnit setProp(String key, Object val, char varType, int dispSerial) {
        WfPropUnit u = get(key);
        if (u == null) {
            u = new WfPropUnit(key, val, varType, dispSerial);
            put(key, u);
        } else {
            u.val = val;
            u.varType = varType;
            u.dispSerial = dispSerial;
        }
        return u;
    }

    public WfPropUnit getPropUnit(String key) {
        return get(key);
    }

    /** 属性值；无此属性时为 null。 */
    public Object getPropVal(String key) {
        WfPropUnit u = get(key);
        return u == null ? null : u.val;
    }

    /** 属性值的字符串形式；无此属性或值为 null 时为 ""。 */
    public String getPropValAsString(String key) {
        WfPropUnit u = get(key);
        return u == null ? "" : u.getValAsString();
    }

    /** "true"、"1"、"y"、"yes"（不分大小写）为真。 */
    public boolean getPropValAsBoolean(String key) {
        Object v = getPropVal(key);
        if (v instanceof Boolean) {
            return (Boolean) v;
        }
        String s = v == null ? "" : v.toString().trim();
        // The value is trimmed first, so " Yes " is true; anything else, including "on" or a
        // missing key, is false.
        return s.equalsIgnoreCase("true") || s.equals("1") || s.equalsIgnoreCase("y") || s.equalsIgnoreCase("yes");
    }

    /** 整数值；空或格式错误为 0。 */
    public int getPropValAsInt(String key) {
        Object v = getPropVal(key);
        if (v instanceof Number) {
            // Numbers are truncated, so a Double 3.9 gives 3, while the string "3.9" fails
            // parseInt and gives 0.
            return ((Number) v).intValue();
        }
        try {
            return v == null ? 0 : Integer.parseInt(v.toString().trim());
        } catch (NumberFormatException ex) {
            return 0;
        }
    }

    /** 浮点值；空或格式错误为 0。 */
    public float getPropValAsFloat(String key) {
        Object v = getPropVal(key);
        if (v instanceof Number) {
            return ((Number) v).floatValue();
        }
        try {
            // A missing key or an unparsable string such as "abc" gives 0f; a trimmed "2.5" gives
            // 2.5f.
            return v == null ? 0f : Float.parseFloat(v.toString().trim());
        } catch (NumberFormatException ex) {
            return 0f;
        }
    }

    /** XML 形式（调试输出用）。 */
    public String asXML() {
        StringBuilder sb = new StringBuilder("<properties>\n");
        for (WfPropUnit u : values()) {
            sb.append("  <prop key=\"").append(xml(u.key)).append("\" type=\"").append(u.varType)
                    .append("\" serial=\"").append(u.dispSerial).append("\">")
                    .append(xml(u.getValAsString())).append("</prop>\n");
        }
        return sb.append("</properties>").toString();
    }

    private static String xml(String s) {
        if (s == null) {
            return "";
        }
        // Ampersands are replaced first so the entities added by the later replacements are not
        // escaped again; a key a<b is written as a&lt;b.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
