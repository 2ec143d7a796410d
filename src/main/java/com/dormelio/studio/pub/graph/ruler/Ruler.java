/*
 * Ruler strip for a scroll pane's row or column header, painted only inside the clip rectangle.
 * Tick positions are canvas units multiplied by the point model's scale, so labels stay in canvas
 * units while zooming. The ruler listens to an optional point model and repaints on each change,
 * drawing the model's current point as a red line. When the ruler is added to a scroll pane, it
 * makes the model track the mouse over that pane's view.
 */
package com.dormelio.studio.pub.graph.ruler;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.geom.Point2D;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 画布标尺，放在JScrollPane的行头/列头。
 * orientation: 0 水平, 1 垂直。length 为标尺长度（像素）。
 * 每10像素一小刻度，50一中刻度，100一大刻度并标数字；定位点模型中的当前点画成红线。
 */
@SuppressWarnings("serial")
public class Ruler extends JComponent implements ChangeListener {

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Thickness in pixels across the ruler; tick lengths and the red marker are measured from it.
     */
    static final int SIZE = 20;

    private final int length;

    private final int orientation;

    private RulerPointModel pointModel;

    public Ruler(int length, int orientation) {
        this.length = length;
        this.orientation = orientation;
        // A small font, so that the labels fit into the 20-pixel strip.
        setFont(new Font("Dialog", Font.PLAIN, 9));
        if (orientation == HORIZONTAL) {
            setPreferredSize(new Dimension(length, SIZE));
        } else {
            setPreferredSize(new Dimension(SIZE, length));
        }
    }

    public RulerPointModel getPointModel() {
        return pointModel;
    }

    public void setPointModel(RulerPointModel pointModel) {
        // The old model is detached first, so that it no longer repaints this ruler.
        if (this.pointModel != null) {
            this.pointModel.removeChangeListener(this);
        }
        this.pointModel = pointModel;
        if (pointModel != null) {
            pointModel.addChangeListener(this);
        }
        repaint();
    }

    public int getLength() {
        return length;
    }

    public int getOrientation() {
        return orientation;
    }

    // 放进JScrollPane的行头/列头后，让定位点模型跟踪该滚动窗格里的画布
    @Override
    public void addNotify() {
        super.addNotify();
        // Tracking only starts if a point model is already set when the ruler is added. A model
        // set later is listened to, but it is not tied to the canvas here.
        JScrollPane sp = (JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, this);
        if (sp != null && pointModel != null && sp.getViewport() != null) {
            pointModel.track(sp.getViewport().getView());
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        Rectangle clip = g.getClipBounds();
        // Without a clip, the whole component is painted.
        if (clip == null) {
            clip = new Rectangle(0, 0, getWidth(), getHeight());
        }
        g.setColor(new Color(236, 236, 236));
        g.fillRect(clip.x, clip.y, clip.width, clip.height);

        double scale = (pointModel == null) ? 1.0 : pointModel.getScale();
        boolean h = (orientation == HORIZONTAL);
        int from = h ? clip.x : clip.y;
        int to = h ? clip.x + clip.width : clip.y + clip.height;
        int step = 10;
        g.setColor(Color.DARK_GRAY);
        // Starts at the last multiple of 10 units at or before the clip start. With from = 125 and
        // scale 2, floor(125 / 2 / 10) * 10 = 60, drawn at pixel 120. The loop stops once unit *
        // scale passes the clip end.
        for (int unit = (int) Math.floor(from / scale / step) * step; unit * scale <= to; unit += step) {
            int pos = (int) Math.round(unit * scale);
            // With SIZE 20, the ticks are 10 pixels every 100 units, 6 pixels every 50 units and 4
            // pixels otherwise. The 100 test comes first, so 100 gets the long tick.
            int tick = (unit % 100 == 0) ? SIZE / 2 : (unit % 50 == 0) ? SIZE / 3 : SIZE / 5;
            if (h) {
                g.drawLine(pos, SIZE - 1, pos, SIZE - 1 - tick);
                if (unit % 100 == 0) {
                    // The labels show canvas units, so at scale 2 the label 100 sits at pixel 200.
                    g.drawString(Integer.toString(unit), pos + 2, 9);
                }
            } else {
                g.drawLine(SIZE - 1, pos, SIZE - 1 - tick, pos);
                if (unit % 100 == 0) {
                    g.drawString(Integer.toString(unit), 1, pos + 10);
                }
            }
        }
        // 边线
        if (h) {
            // The edge line runs along the side next to the canvas, where the ticks start.
            g.drawLine(clip.x, SIZE - 1, clip.x + clip.width, SIZE - 1);
        } else {
            g.drawLine(SIZE - 1, clip.y, SIZE - 1, clip.y + clip.height);
        }
        // 当前定位点
        Point2D p = (pointModel == null) ? null : pointModel.getPoint();
        if (p != null) {
            g.setColor(Color.RED);
            if (h) {
                // The point is held in unscaled canvas units and is scaled back to pixels here;
                // only the axis of this ruler is used.
                int x = (int) Math.round(p.getX() * scale);
                g.drawLine(x, 0, x, SIZE);
            } else {
                int y = (int) Math.round(p.getY() * scale);
                g.drawLine(0, y, SIZE, y);
            }
        }
    }
}
