/*
 * Edge handle in which adding and removing bend points both answer to Shift plus left click only,
 * so a right click on an edge is never taken as a point edit.
 */
package com.dormelio.studio.flow.cell;

import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import org.jgraph.graph.EdgeView;
import org.jgraph.graph.GraphContext;

/**
 * 连接线的编辑handle。
 * 右键留给画布的弹出菜单，拐点改为 Shift+左键 增加/删除。
 */
@SuppressWarnings("serial")
public class WfEdgeHandle extends EdgeView.EdgeHandle {

    public WfEdgeHandle(EdgeView edge, GraphContext ctx) {
        super(edge, ctx);
    }

    // Shift+左键点在线上增加拐点
    @Override
    public boolean isAddPointEvent(MouseEvent e) {
        return SwingUtilities.isLeftMouseButton(e) && e.isShiftDown();
    }

    // Shift+左键点在拐点上删除该拐点
    @Override
    public boolean isRemovePointEvent(MouseEvent e) {
        return SwingUtilities.isLeftMouseButton(e) && e.isShiftDown();
    }
}
