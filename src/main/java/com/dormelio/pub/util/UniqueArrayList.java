/*
 * ArrayList that refuses elements already present by equals, keeping insertion order. The add and
 * addAll overrides silently drop duplicates, while set throws when the value exists at another
 * index.
 */
package com.dormelio.pub.util;

import java.util.ArrayList;
import java.util.Collection;

/**
 * 不含重复元素的 ArrayList：已有的元素（按 equals）不再加入，保持加入顺序。
 */
public class UniqueArrayList<E> extends ArrayList<E> {

    private static final long serialVersionUID = 1L;

    public UniqueArrayList() {
    }

    public UniqueArrayList(Collection<? extends E> c) {
        // Goes through the overridden addAll, so duplicates in c are dropped too.
        addAll(c);
    }

    @Override
    public boolean add(E e) {
        // contains is a linear scan, so each add costs time proportional to the list size.
        if (contains(e)) {
            return false;
        }
        return super.add(e);
    }

    @Override
    public void add(int index, E e) {
        if (!contains(e)) {
            super.add(index, e);
        }
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        boolean changed = false;
        for (E e : c) {
            changed |= add(e);
        }
        return changed;
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        int i = index;
        for (E e : c) {
            // Elements already inserted from c are seen by contains, so duplicates within c are
            // dropped as well.
            if (!contains(e)) {
                super.add(i++, e);
            }
        }
        // True when at least one element was inserted.
        return i > index;
    }

    @Override
    public E set(int index, E e) {
        int p = indexOf(e);
        // Setting an element back at its own index is allowed.
        if (p >= 0 && p != index) {
            throw new IllegalArgumentException("duplicate element: " + e);
        }
        return super.set(index, e);
    }
}
