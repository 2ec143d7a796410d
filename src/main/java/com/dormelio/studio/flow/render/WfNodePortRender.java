package com.dormelio.studio.flow.render;

import java.awt.Graphics;

import org.jgraph.graph.PortRenderer;

public class WfNodePortRender extends PortRenderer{
    /**
     * Paints the ports (only in preview mode)
     */
    @Override
    public void paint(Graphics g) {
        // The port is drawn only during preview, for example while dragging. At other times it is
        // invisible.
        if (preview)
            super.paint(g);
    }
}
