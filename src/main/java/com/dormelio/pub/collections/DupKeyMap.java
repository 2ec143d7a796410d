/*
 * Keeps one set of elements reachable by either of two keys that each element reports itself,
 * using two maps of a caller-chosen class. The put, remove, clear and lookup methods are
 * synchronized and update both maps together. This keeps each element stored under its K1 in one
 * map exactly when it is stored under its K2 in the other. The map views and values() return
 * read-only wrappers over the live maps rather than copies.
 */
package com.dormelio.pub.collections;

import com.dormelio.pub.pif.I_DupKeyMap;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

/**
 * 双键映射的实现：两张同类的 Map（如 HashMap、TreeMap、LinkedHashMap）分别按 K1、K2 索引同一组元素。
 */
public class DupKeyMap<K1, K2, V extends I_DupKeyMap.I_DupKeyItem<K1, K2>> implements I_DupKeyMap<K1, K2, V>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Used only in toString output.
     */
    private final String name;
    private final Map<K1, V> mapByK1;
    private final Map<K2, V> mapByK2;

    /**
     * @param name     名称（仅用于显示）
     * @param mapClass 内部两张 Map 的类，须有无参构造
     */
    @SuppressWarnings("unchecked")
    public DupKeyMap(String name, Class<? extends Map> mapClass) throws InstantiationException, IllegalAccessException {
        this.name = name;
        try {
            // Two separate instances of the same class. Iteration order follows that class; a
            // LinkedHashMap, for example, keeps insertion order.
            this.mapByK1 = mapClass.getDeclaredConstructor().newInstance();
            this.mapByK2 = mapClass.getDeclaredConstructor().newInstance();
        } catch (java.lang.reflect.InvocationTargetException ex) {
            // A failure thrown inside the map's constructor is rethrown as InstantiationException
            // with the cause's text. IllegalAccessException propagates as declared.
            throw new InstantiationException(ex.getCause().toString());
        } catch (NoSuchMethodException ex) {
            throw new InstantiationException(mapClass.getName() + " has no default constructor.");
        }
    }

    public String getName() {
        return name;
    }

    public synchronized V put(V v) {
        K1 k1 = v.getK1();
        K2 k2 = v.getK2();
        // Before storing, clears out any element sharing either key so the two maps stay paired.
        // Suppose the map holds A(1,x) and B(2,y) and C(1,y) is put. A is removed with its x
        // entry, and B is removed with its 2 entry. C is then stored under 1 and y, and the size
        // goes from 2 to 1.
        V old = mapByK1.remove(k1);
        if (old != null) {
            mapByK2.remove(old.getK2());
        }
        V old2 = mapByK2.remove(k2);
        if (old2 != null) {
            mapByK1.remove(old2.getK1());
        }
        mapByK1.put(k1, v);
        mapByK2.put(k2, v);
        // Returns only the element displaced under K1; one displaced solely through its K2 is not
        // returned.
        return old;
    }

    public synchronized V remove(V v) {
        // Removes whatever element is stored under v's K1, even if it is a different object from
        // v. A null argument returns null without changing anything.
        return v == null ? null : removeByK1(v.getK1());
    }

    public synchronized V removeByK1(K1 k1) {
        // The K2 entry is removed using the removed element's own K2, so both maps lose the same
        // element.
        V old = mapByK1.remove(k1);
        if (old != null) {
            mapByK2.remove(old.getK2());
        }
        return old;
    }

    public synchronized V getByK1(K1 k1) {
        return mapByK1.get(k1);
    }

    public synchronized V getByK2(K2 k2) {
        return mapByK2.get(k2);
    }

    public synchronized K1 getK1(K2 k2) {
        V v = mapByK2.get(k2);
        // Null both when k2 is absent and when the element reports a null K1.
        return v == null ? null : v.getK1();
    }

    public synchronized K2 getK2(K1 k1) {
        V v = mapByK1.get(k1);
        return v == null ? null : v.getK2();
    }

    public synchronized boolean containsK1(K1 k1) {
        return mapByK1.containsKey(k1);
    }

    public synchronized boolean containsK2(K2 k2) {
        return mapByK2.containsKey(k2);
    }

    /**
     * A read-only view of the live map that reflects later changes; reading it does not take this
     * object's lock.
     */
    public Map<K1, V> getMapByK1() {
        return Collections.unmodifiableMap(mapByK1);
    }

    public Map<K2, V> getMapByK2() {
        return Collections.unmodifiableMap(mapByK2);
    }

    public Collection<V> values() {
        // Values come in the K1 map's iteration order.
        return Collections.unmodifiableCollection(mapByK1.values());
    }

    public synchronized int size() {
        // Counts the K1 map; by the pairing rule the K2 map holds the same number.
        return mapByK1.size();
    }

    public synchronized void clear() {
        mapByK1.clear();
        mapByK2.clear();
    }

    @Override
    public String toString() {
        // Prints the name followed by the elements in K1 order, for example "users[a, b]".
        return name + mapByK1.values();
    }
}
