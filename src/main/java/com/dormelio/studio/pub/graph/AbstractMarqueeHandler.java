/*
 * Marquee handler that draws a rubber-band line while an edge is being made between ports on a
 * JGraph canvas. isForceMarqueeEvent claims double clicks, right clicks and presses on a visible
 * port. While start is set, mouseMoved and mouseDragged follow the port or snapped point under the
 * pointer and redraw the line in XOR mode. The fields start, current, port and firstPort hold that
 * state, and clearCreatingEdgeBuffer resets them. As an Observer, update calls it when the
 * observed state is anything but NodeLink. Subclasses supply the canvas both as I_BcaCanvas and as
 * JGraph.
 */
package com.dormelio.studio.pub.graph;

import com.dormelio.studio.act.draw.BcaDrawUtils;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Observable;
import java.util.Observer;

import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.PortView;

public abstract class AbstractMarqueeHandler extends BasicMarqueeHandler
	implements Observer {

    public static final Log log = LogFactory.getLog();

    protected Point2D start, current;

    protected PortView port, firstPort;

    /**
     * Resets all four edge fields; with start null the mouse handlers stop drawing the line.
     */
    protected void clearCreatingEdgeBuffer() {
        firstPort = null;
        port = null;
        start = null;
        current = null;
    }

    /**
     * Returns the canvas.
     */
    protected abstract I_BcaCanvas getCanvas();

    /**
     * Returns the canvas as a JGraph.
     */
    protected abstract JGraph getCanvasJ();

    /**
     * Finds only a port hit directly at the point, because jumping to a cell's default port is
     * switched off for the lookup.
     */
    public PortView getSourcePortAt(Point2D point) {

        // Disable jump-to-hit behaviour
        getCanvasJ().setJumpToDefaultPort(false);
        PortView result;

        try {
            result = getCanvasJ().getPortViewAt(point.getX(),
                    point.getY());
        }

        finally {
            // Runs even if the lookup throws. It always sets the flag back to true, whatever it
            // was before.
            getCanvasJ().setJumpToDefaultPort(true);
        }
        return result;
    }

    protected PortView getTargetPortAt(Point2D point) {
        return getCanvasJ().getPortViewAt(point.getX(), point.getY());
    }

    /**
     * 业务逻辑：如果port可视的话，则可以连线
     */
    @Override
    public boolean isForceMarqueeEvent(MouseEvent e) {
        // With Shift held the base handler keeps the event.
        if (e.isShiftDown()) {
            return false;
        }
        if (e.getClickCount() > 1 || SwingUtilities.isRightMouseButton(e)) {
            return true;
        }
        // Side effect: the port found here is kept in the port field, even when the method then
        // defers to the base handler.
        port = getSourcePortAt(e.getPoint());
        if (port != null && getCanvasJ().isPortsVisible()) {
            return true;
        }
        return super.isForceMarqueeEvent(e);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        if (start != null) {
            Graphics g = getCanvasJ().getGraphics();
            PortView newPort = getTargetPortAt(e.getPoint());

	    // Only repaint when the port under the mouse changes
            if (newPort == null || newPort != port) {
                // Erase Old Port
                paintCreatingConnector(Color.black,
                        getCanvasJ().getBackground(), g);

		// Update Current Port
                port = newPort;

		// Use Port View Bounds if non-null
                if (port != null) {
                    // The end snaps to the port's location, turned into screen coordinates.
                    current = getCanvasJ().toScreen(port.getLocation());
                } else {
                    // With no port, the end is the mouse point snapped to the grid.
                    current = getCanvasJ().snap(e.getPoint());
                }

		// Realize Creating Edge
                paintCreatingConnector(getCanvasJ().getBackground(), Color.black,
                        g);
            }
            // The Graphics came from getGraphics, so it is released here on every pass.
            g.dispose();
        }
        super.mouseDragged(e);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        if (start != null) {
            Graphics g = getCanvasJ().getGraphics();
            PortView newPort = getTargetPortAt(e.getPoint());
	    // Only repaint when the port under the mouse changes
            if (newPort == null || newPort != port) {
                // Erase Old Port
                paintCreatingConnector(Color.black,
                        getCanvasJ().getBackground(), g);
		// Update Current Port
                port = newPort;
		// Use Port View Bounds if non-null
                if (port != null) {
                    current = getCanvasJ().toScreen(port.getLocation());
                } else {
                    current = getCanvasJ().snap(e.getPoint());
                }
		// Realize Creating Edge
                paintCreatingConnector(getCanvasJ().getBackground(), Color.black,
                        g);
            }
            g.dispose();
        } else {
            // No edge is being drawn. Over a port, while ports are shown, the cursor becomes a
            // hand and the event is consumed instead of going to the base handler.
            if (e != null && getSourcePortAt(e.getPoint()) != null
                    && getCanvasJ().isPortsVisible()) {
                getCanvasJ().setCursor(new Cursor(Cursor.HAND_CURSOR));
                e.consume();
            } else {
                super.mouseMoved(e);
            }
        }
    }

    /**
     * creating draw
     */
    protected void paintCreatingConnector(Color fg, Color bg, Graphics g) {
        // Set foreground
        g.setColor(fg);
        // XOR against the background means a second identical draw restores the pixels; the erase
        // and redraw calls in the mouse handlers rely on this.
        g.setXORMode(bg);
        // Highlight the current port
        Graphics portGraphics = getCanvasJ().getGraphics();
        // The port highlight uses a separate Graphics from the canvas, which does not take the XOR
        // mode set on g.
        if (portGraphics != null) {
            paintPort(portGraphics);
            portGraphics.dispose();
        }
        // If valid input (port is valid) and first port already selected
        if (firstPort != null && start != null && current != null) {
            // Then Draw A Line From Start to Current Point
            g.drawLine((int) start.getX(), (int) start.getY(),
                    (int) current.getX(), (int) current.getY());
        }
    }

    protected void paintPort(Graphics g) {
        if (port != null) {
            // A port with an offset attribute is drawn at its own bounds; otherwise the bounds of
            // its parent cell are used.
            boolean offset = (GraphConstants.getOffset(port.getAllAttributes()) != null);

            Rectangle2D r = (offset) ? port.getBounds() : port.getParentView().getBounds();

            // toScreen gets a clone, so the view's bounds object is not part of the conversion.
            r = getCanvasJ().toScreen((Rectangle2D) r.clone());

            // Grows the box by 3 pixels on each side: a 10x10 box at (20,20) becomes 16x16 at
            // (17,17).
            r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r.getHeight() + 6);

            getCanvasJ().getUI().paintCell(g, port, r, true);
        }
    }

    @Override
    public void update(Observable o, Object arg) {
        // Any state other than NodeLink drops a half-made edge.
        if (arg != BcaDrawUtils.DrawState.NodeLink) {

            clearCreatingEdgeBuffer();

        }
    }
}
