/*
 * Adds a single method, onRemove, to the I_GRoot contract.
 */
package com.dormelio.studio.pub.graph.iface;

public interface I_RootCell extends I_GRoot {
	public void onRemove();
}
