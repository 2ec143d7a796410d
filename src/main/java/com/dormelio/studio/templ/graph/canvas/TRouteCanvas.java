package com.dormelio.studio.templ.graph.canvas;

import com.dormelio.studio.pub.graph.I_BcaCanvas;

import java.awt.Point;

import javax.swing.JPopupMenu;

import org.jgraph.JGraph;
import org.jgraph.event.GraphSelectionEvent;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

/**
 * 图论建模的画布。
 * 
 */
public class TRouteCanvas extends JGraph implements GraphSelectionListener, I_BcaCanvas {

	public TRouteCanvas() {
		// JGraph's constructor already reads getModel(), so the canvas starts on its own model type
		super(new TRouteGraphModel());
		initComponents();
	}

	/**
	 * @param sp
	 * @param tp
	 * @param arrowEnable
	 * @see com.dormelio.studio.pub.graph.I_BcaCanvas#connect(org.jgraph.graph.Port, org.jgraph.graph.Port, boolean)
	 */
	public void connect(Port sp, Port tp, boolean arrowEnable) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @param point
	 * @param cell
	 * @return
	 * @see com.dormelio.studio.pub.graph.I_BcaCanvas#createPopupMenu(java.awt.Point, java.lang.Object)
	 */
	public JPopupMenu createPopupMenu(Point point, Object cell) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * @param firstPort
	 * @see com.dormelio.studio.pub.graph.I_BcaCanvas#createTempEdge(org.jgraph.graph.PortView)
	 */
	public void createTempEdge(PortView firstPort) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	/**
	 * A model set later must be a TRouteGraphModel too.
	 */
	@Override
	public TRouteGraphModel getModel() {
		return (TRouteGraphModel) super.getModel();
	}

	/**
	 * Only sets the component name. No selection listener is registered here, so valueChanged runs
	 * only if this canvas is added as one.
	 */
	private void initComponents() {

		setName("Form");
	}

	/**
	 * @see com.dormelio.studio.pub.graph.I_BcaCanvas#removeTempEdge()
	 */
	public void removeTempEdge() {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void valueChanged(GraphSelectionEvent event) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

}
