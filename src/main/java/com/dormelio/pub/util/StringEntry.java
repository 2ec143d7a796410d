/*
 * Immutable string key/value pair whose toString returns the display value, so a Swing list or
 * combo box shows val while code reads key.
 */
package com.dormelio.pub.util;

import java.io.Serializable;

/**
 * 字符串键值对（如下拉框的 键=显示值）。
 */
public class StringEntry implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String key;
    private final String val;

    public StringEntry(String key, String val) {
        this.key = key;
        this.val = val;
    }

    public String getKey() {
        return key;
    }

    public String getVal() {
        return val;
    }

    @Override
    public String toString() {
        return val;
    }
}
