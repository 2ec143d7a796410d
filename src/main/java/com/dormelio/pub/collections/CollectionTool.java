/*
 * Reorders a LinkedHashMap by rebuilding it from a reordered entry list, since the map itself
 * offers no positional moves.
 */
package com.dormelio.pub.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 集合工具。
 */
public class CollectionTool {

    private CollectionTool() {
    }

    /**
     * 把 LinkedHashMap 中第 from 个条目移到第 to 个位置，其余条目顺序不变。
     * 序号越界时不做任何改动，返回 false。
     */
    public static <K, V> boolean moveLinkedHashMapRow(LinkedHashMap<K, V> m, int from, int to) {
        int n = m.size();
        if (from < 0 || from >= n || to < 0 || to >= n) {
            return false;
        }
        if (from == to) {
            return true;
        }
        // Copies each key and value into a detached entry, so the list stays independent of the
        // map while the map is cleared and refilled.
        List<Map.Entry<K, V>> list = new ArrayList<Map.Entry<K, V>>();
        for (Map.Entry<K, V> e : m.entrySet()) {
            list.add(new java.util.AbstractMap.SimpleEntry<K, V>(e.getKey(), e.getValue()));
        }
        // With keys a,b,c,d, moving from 0 to 2 removes a to leave b,c,d, then inserts a at index
        // 2, giving b,c,a,d.
        list.add(to, list.remove(from));
        m.clear();
        for (Map.Entry<K, V> e : list) {
            m.put(e.getKey(), e.getValue());
        }
        return true;
    }
}
