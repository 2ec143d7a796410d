/*
 * Combo box model that keeps parallel key and label lists: the combo shows labels, the selection
 * is stored as a label object, and getSelectedKey maps it back to the key at that label's first
 * index. Keys are matched by toString, so a lookup with a different type but the same text
 * succeeds.
 */
package com.dormelio.pub.gui.util;

import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * 键值对下拉框模型: 下拉框显示标签(V), 绑定和取值用键(K)
 */
public class WfComboModel<K, V> extends AbstractListModel<V> implements ComboBoxModel<V> {

	private static final long serialVersionUID = 1L;

	final List<K> keys = new ArrayList<K>();
	final List<V> labels = new ArrayList<V>();
	Object selectedItem;

	public void addElement(K key, V label) {
		keys.add(key);
		labels.add(label);
		int i = labels.size() - 1;
		fireIntervalAdded(this, i, i);
		// The first element added becomes the selection.
		if (selectedItem == null) {
			setSelectedItem(label);
		}
	}

	public void removeAllElements() {
		int n = labels.size();
		keys.clear();
		labels.clear();
		selectedItem = null;
		if (n > 0) {
			fireIntervalRemoved(this, 0, n - 1);
		}
	}

	public int getSize() {
		return labels.size();
	}

	public V getElementAt(int index) {
		return labels.get(index);
	}

	public K getKeyAt(int index) {
		return keys.get(index);
	}

	public Object getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(Object item) {
		// Fires only when the selection actually changes, and handles null on either side.
		if ((selectedItem != null && !selectedItem.equals(item)) || (selectedItem == null && item != null)) {
			selectedItem = item;
			// Index -1 on both ends is how a selection change is reported to the combo box rather
			// than a list edit.
			fireContentsChanged(this, -1, -1);
		}
	}

	public int getSelectedIndex() {
		// With duplicate labels indexOf finds the first one, so getSelectedKey returns that
		// label's first key.
		return selectedItem == null ? -1 : labels.indexOf(selectedItem);
	}

	/** 选中项的键, 没有选中时为 null */
	public K getSelectedKey() {
		int i = getSelectedIndex();
		return i < 0 ? null : keys.get(i);
	}

	/** 按键选中(按字符串比较, 因此 'c' 与 "c" 相同); 找不到时清除选择 */
	public boolean setSelectedKey(Object key) {
		int i = indexOfKey(key);
		// An unknown or null key clears the selection and returns false.
		setSelectedItem(i < 0 ? null : labels.get(i));
		return i >= 0;
	}

	public int indexOfKey(Object key) {
		if (key == null) {
			return -1;
		}
		String s = key.toString();
		for (int i = 0; i < keys.size(); i++) {
			// Null keys are skipped and never match.
			if (keys.get(i) != null && keys.get(i).toString().equals(s)) {
				return i;
			}
		}
		return -1;
	}

	public V getLabel(Object key) {
		int i = indexOfKey(key);
		return i < 0 ? null : labels.get(i);
	}
}
