/*
 * Edge view that adds nothing to JGraph's EdgeView and only passes the cell on to it.
 */
package com.dormelio.studio.flow.view;

import org.jgraph.graph.EdgeView;

/**
 * WfEdge view。
 *
 */

@SuppressWarnings("serial")
public class WfEdgeView extends EdgeView {

    public WfEdgeView() {
        super();
    }

    public WfEdgeView(Object cell) {
        super(cell);
    }

}
