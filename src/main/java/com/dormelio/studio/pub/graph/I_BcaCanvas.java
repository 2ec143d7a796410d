/*
 * Canvas operations used by edge-drawing code: make or remove a temporary edge from a first port,
 * connect two ports, hit-test a point, and build a popup menu for a cell.
 */
package com.dormelio.studio.pub.graph;

import java.awt.Point;

import javax.swing.JPopupMenu;

import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

public interface I_BcaCanvas {

    public void createTempEdge(PortView firstPort);

    public void removeTempEdge();

    public Object getFirstCellForLocation(double x, double y);

    public void connect(Port source, Port target, boolean temp);

    JPopupMenu createPopupMenu(Point pt, Object cell);
}
