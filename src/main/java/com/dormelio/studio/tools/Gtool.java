/*
 * Static drawing and placement helpers for selectable canvas items, plus a fixed list of property
 * keys that are kept out of copying.
 */
package com.dormelio.studio.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

public class Gtool
{
    final static int SELECT_BLOCK_WIDTH = 6;
    final static List<String> propKeysRefuseCopy = new ArrayList<String>();
    static
    {
        propKeysRefuseCopy.add("nodeName");
        propKeysRefuseCopy.add("nodeLabel");
        propKeysRefuseCopy.add("subjectName");
        propKeysRefuseCopy.add("activityId");
    }

    public static boolean isPropKeyCopyRefused(String key)
    {
        // Exact, case-sensitive match against the four keys added in the static block; a null key
        // matches nothing.
        return propKeysRefuseCopy.contains(key);
    }

    public static void paintSelectBlock(Graphics g, JComponent gitem, Color fillColor, Color roundColor)
    {
        Dimension r = gitem.getSize();
        // 设置中心焦点区域的颜色
        g.setColor(fillColor);
        g.fillRect(0, 0, SELECT_BLOCK_WIDTH, SELECT_BLOCK_WIDTH);
        // The -1 offsets let the drawRect outlines below, which span SELECT_BLOCK_WIDTH+1 pixels,
        // end on the item's last pixel. For a 100x40 item the right blocks start at x 93, and
        // their outline reaches x 99.
        g.fillRect(0, r.height - SELECT_BLOCK_WIDTH - 1, SELECT_BLOCK_WIDTH, SELECT_BLOCK_WIDTH);
        g.fillRect(r.width - SELECT_BLOCK_WIDTH - 1, 0, SELECT_BLOCK_WIDTH, SELECT_BLOCK_WIDTH);
        g.fillRect(r.width - SELECT_BLOCK_WIDTH - 1, r.height - SELECT_BLOCK_WIDTH - 1, SELECT_BLOCK_WIDTH,
                SELECT_BLOCK_WIDTH);
        // 设置周边焦点区域的颜色
        if (roundColor != null) {
            g.setColor(roundColor);
            g.drawRect(0, 0, SELECT_BLOCK_WIDTH, SELECT_BLOCK_WIDTH);
            g.drawRect(0, r.height - SELECT_BLOCK_WIDTH - 1, SELECT_BLOCK_WIDTH, SELECT_BLOCK_WIDTH);
            g.drawRect(r.width - SELECT_BLOCK_WIDTH - 1, 0, SELECT_BLOCK_WIDTH, SELECT_BLOCK_WIDTH);
            g.drawRect(r.width - SELECT_BLOCK_WIDTH - 1, r.height - SELECT_BLOCK_WIDTH - 1,
                    SELECT_BLOCK_WIDTH, SELECT_BLOCK_WIDTH);
        }
    }

    public static Rectangle getBoundsByCenter(Point center, Dimension size)
    {
        int x;
        int y;
        int halfw = size.width / 2;
        int halfh = size.height / 2;
        x = center.x - halfw;
        // The top-left corner is clamped to 1, not 0, whenever it would be zero or negative, so
        // near the edge the rectangle is no longer centred. For example, center (3,50) with size
        // 10x20 gives x -2, clamped to 1, and y 40.
        if (x <= 0) {
            x = 1;
        }
        y = center.y - halfh;
        if (y <= 0) {
            y = 1;
        }
        return new Rectangle(x, y, size.width, size.height);
    }

}
