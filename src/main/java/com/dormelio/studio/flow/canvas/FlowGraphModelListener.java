/*
 * Responds to each change in the flow graph model by keeping labels next to their cells. When a
 * node cell changes, its bound label cell moves to bounds computed from the node's bounds and tip
 * text, and the ids of the node's incoming and outgoing connections are gathered. Changed edges,
 * and each gathered connection, then re-lay their own labels. Finally, copy and cut are enabled
 * only while the canvas has a selection.
 */
package com.dormelio.studio.flow.canvas;

import com.dormelio.studio.flow.cell.WfConnectionEdge;
import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.tools.Jgtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.geom.Rectangle2D;
import java.util.Set;
import java.util.TreeSet;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

/**
 * 监听流程canvas里Cell内容的修改，
 * 主要用于在Cell内容的修改后及时更新剪切板状态。
 */
public class FlowGraphModelListener implements GraphModelListener {

    static final Log log = LogFactory.getLog();

    final FlowCanvas canvas;

    public FlowGraphModelListener(FlowCanvas canvas) {
	this.canvas = canvas;
    }

    @Override
    public void graphChanged(GraphModelEvent ge) {
        //要重定位所有的边的标签，修改了节点后。
	Set<Integer> relatedConnections = new TreeSet<>();
        for (Object o : ge.getChange().getChanged()) {
            if (o instanceof WfNodeCell) {
                WfNodeCell cell = (WfNodeCell) o;
		DefaultGraphCell labelCell = cell.getBindLabelCell();
		Rectangle2D rect = Jgtool.relocateLabelBounds(GraphConstants.getBounds(cell.getAttributes()),
			cell.getWfNode().getTipString(true));
		// the label is not in this change: its old and new places are redrawn too
		canvas.addOffscreenDirty(GraphConstants.getBounds(labelCell.getAttributes()));
		canvas.addOffscreenDirty(rect);
		// The new bounds are written straight into the label's attribute map, not through a model
		// edit.
		GraphConstants.setBounds(labelCell.getAttributes(), rect);

		relatedConnections.addAll(cell.getBean().outgoingConnections);
		relatedConnections.addAll(cell.getBean().incommingConnections);
            }
	    else if(o instanceof WfConnectionEdge){
		WfConnectionEdge edge = (WfConnectionEdge) o;
		edge.relocateLabelCellRounds();
	    }
        }
	for(Integer cid:relatedConnections){
	    WfConnectionEdge edge = canvas.getModel().nodeEdges.get(cid);
	    // An id with no edge in the canvas model is skipped.
	    if(edge==null)continue;
	    edge.relocateLabelCellRounds();
	}
	// Copy and cut follow the current selection; a model change leaves the clipboard, and so paste, as it is.
	boolean enabled = !canvas.isSelectionEmpty();
	canvas.copy.setEnabled(enabled);
	canvas.cut.setEnabled(enabled);
    }
}
