/*
 * Orders Integer values largest first by comparing the second argument against the first.
 */
package com.dormelio.studio.top.mmc.dbg.form;

import java.util.Comparator;

public class IntegerComparatorDesc<V> implements Comparator<V>{
	public int compare(V o1, V o2){
		assert o1 instanceof Integer;
		assert o2 instanceof Integer;
		int i1 = ((Integer)o1);
		int i2 = ((Integer)o2);
		return Integer.compare(i2, i1);
	}
}
