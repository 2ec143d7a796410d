/*
 * Builds jgraph attribute maps and label rectangles for the flow canvas, sizing text boxes at 6
 * pixels per character unit and 12 pixels high.
 */
package com.dormelio.studio.tools;

import com.dormelio.pub.tools.Stringtool;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.awt.geom.Rectangle2D;
import java.util.Map;

import org.jgraph.graph.AttributeMap;
import org.jgraph.graph.GraphConstants;

public class Jgtool
{
    // 字体颜色区
    public static final Color Color_4_NodeLabel = Color.black;
    public static final Color Color_4_ConnectionLabel = new Color(46, 171, 78); // 绿

    public static Map createBounds(int x, int y, int w, int h, Color foreground)
    {
        AttributeMap map = new AttributeMap();
        GraphConstants.setForeground(map, foreground);
        // The bold 12-point font is set only when jgraph's default font exists; otherwise the map
        // carries no font.
        if (GraphConstants.DEFAULTFONT != null) {
            GraphConstants.setFont(map, GraphConstants.DEFAULTFONT.deriveFont(Font.BOLD, 12));
        }
        GraphConstants.setBounds(map, new Rectangle2D.Double(x, y, w, h));
        GraphConstants.setResize(map, false);
        GraphConstants.setOpaque(map, true);
        GraphConstants.setEditable(map, false);
        return map;
    }

    /**
     * 按给出的点的中心位置构造 label 的范围
     * 
     * @param centerPoint
     * @param label
     */
    public static Rectangle2D relocateLabelBounds(Point centerPoint, String label)
    {
        // Wide characters count twice: if getWideCharCount returns 1 for a three-character label,
        // l is 4 and w is 24. A null label throws NullPointerException.
        int l = label.length() + Stringtool.getWideCharCount(label);
        int w = l * 6;
        // The box is centred on the point: centre (100,50) with w 24 gives x 88 and y 44, and a
        // height of 12 puts the point at mid-height.
        return new Rectangle2D.Double(
                (int) (centerPoint.getX() - w / 2),
                (int) (centerPoint.getY() - 6),
                w,
                12);
    }

    public static Rectangle2D relocateLabelBounds(final Rectangle2D nodeRect, String label)
    {
        int l = label.length() + Stringtool.getWideCharCount(label);
        int w = l * 6;
        // This box is not centred: the label starts at the node's left edge, 40 pixels below its
        // top.
        return new Rectangle2D.Double(
                nodeRect.getX(),
                nodeRect.getY() + 40,
                w,
                12);
    }

    /**
     * 重新计算尾巴描述框的位置
     */
    public static Rectangle2D relocateTrailTipBounds(final Rectangle2D nodeRect, String textDescription)
    {
        int l = textDescription.length() + Stringtool.getWideCharCount(textDescription);
        int w = l * 6;
        return new Rectangle2D.Double(
                nodeRect.getX() + 60,
                nodeRect.getY() + 100,
                w,
                12);
    }
}
