package com.dormelio.pub.pif;

import java.util.Collection;
import java.util.Map;

/**
 * 双键映射：每个元素同时以 K1 与 K2 两个键索引，键由元素自身给出。
 */
public interface I_DupKeyMap<K1, K2, V extends I_DupKeyMap.I_DupKeyItem<K1, K2>> {

    /** 可放入双键映射的元素：给出自己的两个键。 */
    interface I_DupKeyItem<K1, K2> {
        K1 getK1();

        K2 getK2();
    }

    /** 放入元素；同 K1 或同 K2 的旧元素被替换。返回被替换的旧元素（按 K1）。 */
    V put(V v);

    /** 移除元素（按它的 K1）。 */
    V remove(V v);

    V removeByK1(K1 k1);

    V getByK1(K1 k1);

    V getByK2(K2 k2);

    /** 由 K2 查 K1，无则 null。 */
    K1 getK1(K2 k2);

    /** 由 K1 查 K2，无则 null。 */
    K2 getK2(K1 k1);

    boolean containsK1(K1 k1);

    boolean containsK2(K2 k2);

    Map<K1, V> getMapByK1();

    Map<K2, V> getMapByK2();

    Collection<V> values();

    int size();

    void clear();
}
