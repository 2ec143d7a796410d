/*
 * Picks the view for each cell that the flow canvas draws. Every edge gets a WfEdgeView whose
 * handle is a WfEdgeHandle. A port gets a WfNodePortView when its "CellObject" attribute is an
 * AbstractBcaCellRoot of type NodeCell. A vertex gets a WfNodeCellView when it is an I_GRoot of
 * type NodeCell. All other cells get the stock views.
 */
package com.dormelio.studio.flow.canvas;

import com.dormelio.studio.flow.cell.AbstractBcaCellRoot;
import com.dormelio.studio.flow.cell.WfEdgeHandle;
import com.dormelio.studio.flow.view.WfEdgeView;
import com.dormelio.studio.flow.view.WfNodeCellView;
import com.dormelio.studio.flow.view.WfNodePortView;
import com.dormelio.studio.pub.graph.iface.I_GRoot;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import org.jgraph.JGraph;
import org.jgraph.graph.CellHandle;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

/**
 * 流程canvas专用的CellViewFactory。
 * 为edge创建其专属handle，为节点cell及其port创建专用的view。
 */
public class WfCellViewFactory extends DefaultCellViewFactory {

    static final Log log = LogFactory.getLog();

    final JGraph canvas;

    // 构造
    public WfCellViewFactory(JGraph canvas) {
	this.canvas = canvas;
    }

    /**
     * Constructs an WfEdgeView object for <code>cell</code> and returns that
     * view.
     */
    @Override
    protected WfEdgeView createEdgeView(Object cell) {
	WfEdgeView view = new WfEdgeView(cell) {
	    @Override
	    public CellHandle getHandle(GraphContext context) {
		// A new handle is built on each call, bound to that call's graph context.
		return new WfEdgeHandle(this, context);
	    }
	};
	return view;
    }

    /**
     * Constructs an Port View object for <code>cell</code> and returns that
     * view.
     */
    @Override
    protected PortView createPortView(Object cell) {
	if (cell instanceof Port) {
	    Port port = (Port) cell;
	    Object cellObject = port.getAttributes().get("CellObject");
	    // A port with no such attribute, or with one of another type, falls through to a plain
	    // PortView.
	    if (cellObject instanceof AbstractBcaCellRoot) {
		AbstractBcaCellRoot cellRoot = (AbstractBcaCellRoot) cellObject;
		switch (cellRoot.getGItemType()) {
		    case NodeCell:
			return new WfNodePortView(cell);
		    default:
			break;
		}
	    }
	}
	return new PortView(cell);
    }

    /**
     * Constructs an VertexView object for <code>cell</code> and returns that
     * view.
     */
    @Override
    protected VertexView createVertexView(Object cell) {
	if (!(cell instanceof I_GRoot)) {
	    // Cells that are not I_GRoot go to the default factory without any log entry.
	    return super.createVertexView(cell);
	}
	assert cell instanceof I_GRoot;
	I_GRoot root = (I_GRoot) cell;
	// A null item type makes this switch throw NullPointerException.
	switch (root.getGItemType()) {
	    case NodeCell:
		return new WfNodeCellView(cell);
	    default:
// default GraphCell
		log.error("createVertexView遭遇非法的GItemType:%s. 使用VertexView替代。", root.getGItemType());
		// Any other I_GRoot type is logged as an error and drawn as a plain vertex.
		return new VertexView(cell);
	}
    }
}
