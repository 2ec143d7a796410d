/*
 * Port view that gives every node port a fixed square area centered on its location and draws it
 * with a shared renderer that paints only in preview mode.
 */
package com.dormelio.studio.flow.view;

import com.dormelio.studio.flow.render.WfNodePortRender;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.PortRenderer;
import org.jgraph.graph.PortView;

/**
 * WfNode Port view。
 *
 */

@SuppressWarnings("serial")
public class WfNodePortView extends PortView {

    // Size of the UNIT port
    //统一端口大小编号，不受变换影响。
    public static transient int SIZE_N = 40;

    // Renderer for the UNIT ports
    public static transient PortRenderer render_wf = new WfNodePortRender();


    public WfNodePortView() {
        super();
    }

    public WfNodePortView(Object cell) {
        super(cell);
    }

    /**
     * Return the port bounds.
     */
    @Override
    public Rectangle2D getBounds() {
        // A port with no location is placed at the origin.
        Point2D loc = getLocation();
        double x = 0;
        double y = 0;
        if (loc != null) {
            x = loc.getX();
            y = loc.getY();
        }

        Rectangle2D bounds = new Rectangle2D.Double(x, y, 0, 0);
            // Centers a SIZE_N square on the location; with SIZE_N 40, a port at (100, 50) gets
            // bounds (80, 30, 40, 40).
            bounds.setFrame(bounds.getX() - SIZE_N / 2,
                            bounds.getY() - SIZE_N / 2, SIZE_N, SIZE_N);
        return bounds;
    }


    /**
     * All instances share the same static renderer.
     */
    public CellViewRenderer getRenderer() {
            return render_wf;
    }

}
