/*
 * Keeps each workflow node's bound label positioned with its node and resets the canvas edit
 * actions whenever the graph model changes. For every changed node cell it reads the node's
 * current bounds, lets Jgtool recompute them for the node's tip text, and writes the result onto
 * the label cell's attributes. After any change event, whatever it contains, the canvas copy, cut
 * and paste actions are disabled.
 */
package com.dormelio.agent.dagent.de.fb.etl.canvas;

import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.tools.Jgtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.geom.Rectangle2D;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

public class EtlGraphModelListener implements GraphModelListener {
	static final Log log = LogFactory.getLog();

	final EtlCanvas canvas;

	public EtlGraphModelListener(EtlCanvas canvas) {
		this.canvas = canvas;
	}

	@Override
	public void graphChanged(GraphModelEvent e) {
		Object[] changed = e.getChange().getChanged();

		for (Object changedObject : changed) {
			if (changedObject instanceof WfNodeCell) {
				WfNodeCell nodeCell = (WfNodeCell) changedObject;
				DefaultGraphCell labelCell = nodeCell.getBindLabelCell();

				Rectangle2D currBoundsRect = GraphConstants.getBounds(nodeCell.getAttributes());
				String strNodeLabel = nodeCell.getWfNode().getTipString(true);
				currBoundsRect = Jgtool.relocateLabelBounds(currBoundsRect, strNodeLabel);

				GraphConstants.setBounds(labelCell.getAttributes(), currBoundsRect);
			}
		}

		boolean bEnable = false;
		canvas.copy.setEnabled(bEnable);
		canvas.cut.setEnabled(bEnable);
		canvas.paste.setEnabled(bEnable);
	}
}
