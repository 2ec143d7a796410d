/*
 * Parses separator-delimited "key=value" items into an insertion-ordered map and writes them back
 * with toString. Every accessor passes the key through k(), so with ignoreCase set, keys are
 * stored and looked up in lower case; parse may be called repeatedly to merge more text.
 */
package com.dormelio.pub.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 简单的 "k=v;k=v" 串与键值表之间的组合/解析。分隔符默认为 ";"，键值之间为 "="。
 * 值可含 "="（只按第一个 "=" 拆分），但不可含分隔符。
 */
public class SimpleStringMapComposer {

    private final String sep;
    private final boolean ignoreCase;
    /**
     * Re-putting an existing key replaces its value but keeps its original position.
     */
    private final Map<String, String> map = new LinkedHashMap<String, String>();

    public SimpleStringMapComposer() {
        this(";");
    }

    public SimpleStringMapComposer(String sep) {
        this(null, sep, false);
    }

    /**
     * @param text       要解析的串，可为 null
     * @param sep        项之间的分隔符
     * @param ignoreCase 键是否不区分大小写
     */
    public SimpleStringMapComposer(String text, String sep, boolean ignoreCase) {
        // A null or empty separator falls back to ";".
        this.sep = sep == null || sep.length() == 0 ? ";" : sep;
        this.ignoreCase = ignoreCase;
        parse(text);
    }

    private String k(String key) {
        // Uses the default locale's lowercasing.
        return ignoreCase && key != null ? key.toLowerCase() : key;
    }

    /** 解析串并加入（同键覆盖）。每项在第一个 "=" 处分为键与值，无 "=" 的项值为空串。 */
    public void parse(String text) {
        if (text == null || text.length() == 0) {
            return;
        }
        int from = 0;
        // The <= bound lets a trailing separator produce a final empty item, which is skipped
        // below.
        while (from <= text.length()) {
            int p = text.indexOf(sep, from);
            String item = p < 0 ? text.substring(from) : text.substring(from, p);
            if (item.trim().length() > 0) {
                int q = item.indexOf('=');
                String key = q < 0 ? item : item.substring(0, q);
                // The key is trimmed, the value is not: "a=1; b = 2=3" gives a to "1" and b to "
                // 2=3".
                map.put(k(key.trim()), q < 0 ? "" : item.substring(q + 1));
            }
            if (p < 0) {
                break;
            }
            from = p + sep.length();
        }
    }

    public void putVal(String key, String val) {
        // A null value is stored as "".
        map.put(k(key), val == null ? "" : val);
    }

    public void putVal(String key, boolean val) {
        putVal(key, Boolean.toString(val));
    }

    public String getVal(String key) {
        return map.get(k(key));
    }

    /** 取值，无此键时返回 defVal。 */
    public String getVal(String key, String defVal) {
        String v = map.get(k(key));
        return v == null ? defVal : v;
    }

    public String removeKey(String key) {
        return map.remove(k(key));
    }

    public Map<String, String> getMap() {
        // The returned map is the live internal one; changes to it show in getVal and toString.
        return map;
    }

    /** 组合为 "k=v;k=v"。 */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : map.entrySet()) {
            if (sb.length() > 0) {
                sb.append(sep);
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
