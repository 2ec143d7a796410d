/*
 * Holds one current point in unscaled canvas coordinates and a scale factor, and notifies change
 * listeners, such as the rulers, on every update. track hooks mouse listeners onto a single
 * component at a time. Moves and drags there set the point and scale from the component, and
 * leaving the component clears the point. Switching to another component removes the listeners
 * from the old one.
 */
package com.dormelio.studio.pub.graph.ruler;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseAdapter;
import java.awt.geom.Point2D;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.jgraph.JGraph;

/**
 * 标尺的定位点模型：画布上的当前点（通常为鼠标位置）及缩放比例。
 * 点变化时通知挂在上面的标尺重画。
 */
public class RulerPointModel {

    /**
     * Null means there is no current point, and rulers then draw no marker.
     */
    private Point2D point = null;

    private double scale = 1.0;

    private final EventListenerList listeners = new EventListenerList();

    // 正在跟踪鼠标的画布
    private Component tracked = null;

    private MouseMotionAdapter trackedMotion = null;

    private MouseListener trackedExit = null;

    public Point2D getPoint() {
        return point;
    }

    public void setPoint(Point2D point) {
        this.point = point;
        // Fired even when the point has not changed, so every call repaints the listeners.
        fireStateChanged();
    }

    public void setPoint(double x, double y) {
        setPoint(new Point2D.Double(x, y));
    }

    // 清除定位点
    public void clear() {
        setPoint(null);
    }

    public double getScale() {
        return scale;
    }

    public void setScale(double scale) {
        // Zero or negative scales are stored as 1.0, so dividing or multiplying by the scale never
        // uses a non-positive factor.
        this.scale = (scale <= 0) ? 1.0 : scale;
        fireStateChanged();
    }

    /**
     * 跟踪画布c上的鼠标位置（画布坐标，已除去缩放）；同一画布只挂一次。
     */
    public synchronized void track(final Component c) {
        // Passing the component already tracked does nothing, so calling it repeatedly from
        // several rulers adds no duplicate listeners.
        if (c == null || c == tracked) {
            return;
        }
        if (tracked != null) {
            // The old component's listeners are removed, so it no longer moves the point.
            tracked.removeMouseMotionListener(trackedMotion);
            tracked.removeMouseListener(trackedExit);
        }
        tracked = c;
        trackedMotion = new MouseMotionAdapter() {
            @Override
            public void mouseMoved(MouseEvent e) {
                onMouse(c, e);
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                onMouse(c, e);
            }
        };
        c.addMouseMotionListener(trackedMotion);
        MouseListener exit = new MouseAdapter() {
            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving the component clears the point, so every ruler drops its red line.
                clear();
            }
        };
        trackedExit = exit;
        c.addMouseListener(exit);
    }

    private void onMouse(Component c, MouseEvent e) {
        // Only a JGraph supplies a scale; any other component counts as scale 1.
        double s = (c instanceof JGraph) ? ((JGraph) c).getScale() : 1.0;
        if (s <= 0) {
            s = 1.0;
        }
        // Stored without its own event, because the following setPoint fires one change for both.
        // Example: a mouse at pixel 200 with scale 2 gives point 100.
        this.scale = s;
        setPoint(e.getX() / s, e.getY() / s);
    }

    public void addChangeListener(ChangeListener l) {
        listeners.add(ChangeListener.class, l);
    }

    public void removeChangeListener(ChangeListener l) {
        listeners.remove(ChangeListener.class, l);
    }

    protected void fireStateChanged() {
        ChangeEvent e = new ChangeEvent(this);
        // Listeners are notified in the order returned by EventListenerList, with a single shared
        // event object.
        for (ChangeListener l : listeners.getListeners(ChangeListener.class)) {
            l.stateChanged(e);
        }
    }
}
