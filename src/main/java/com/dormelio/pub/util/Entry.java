/*
 * Serializable, mutable generic key/value pair whose equality and hash code depend on both parts,
 * null-safe.
 */
package com.dormelio.pub.util;

import java.io.Serializable;

/**
 * 键值对。
 */
public class Entry<K, V> implements Serializable {

    private static final long serialVersionUID = 1L;

    private K k;
    private V v;

    public Entry() {
    }

    public Entry(K k, V v) {
        this.k = k;
        this.v = v;
    }

    public K getK() {
        return k;
    }

    public void setK(K k) {
        this.k = k;
    }

    public V getV() {
        return v;
    }

    public void setV(V v) {
        this.v = v;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Any Entry compares by content, whatever its type parameters.
        if (!(o instanceof Entry)) {
            return false;
        }
        Entry<?, ?> e = (Entry<?, ?>) o;
        return (k == null ? e.k == null : k.equals(e.k)) && (v == null ? e.v == null : v.equals(e.v));
    }

    @Override
    public int hashCode() {
        // Mutating k or v while the entry sits in a hash-based collection changes this value and
        // breaks lookups there.
        return (k == null ? 0 : k.hashCode()) * 31 + (v == null ? 0 : v.hashCode());
    }

    @Override
    public String toString() {
        return k + "=" + v;
    }
}
