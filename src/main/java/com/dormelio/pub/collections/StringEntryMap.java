/*
 * Wraps a LinkedHashMap of strings so entries come back in the order they were first added. A
 * later put with an existing key replaces the value but keeps the key's position.
 */
package com.dormelio.pub.collections;

import com.dormelio.pub.util.StringEntry;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 有序的字符串键值表（如下拉框的 键=显示值 选项）。
 */
public class StringEntryMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();

    public void put(String key, String val) {
        map.put(key, val);
    }

    public String getVal(String key) {
        return map.get(key);
    }

    /** 按加入顺序的条目。 */
    public List<StringEntry> getEntryList() {
        // Builds a new list of fresh StringEntry pairs on each call, so editing the list leaves
        // the table unchanged.
        List<StringEntry> list = new ArrayList<StringEntry>(map.size());
        for (Map.Entry<String, String> e : map.entrySet()) {
            list.add(new StringEntry(e.getKey(), e.getValue()));
        }
        return list;
    }

    @Override
    public String toString() {
        // Uses LinkedHashMap's form, for example "{1=Yes, 0=No}".
        return map.toString();
    }
}
