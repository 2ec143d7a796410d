/*
 * Computes window rectangles that are centered on the screen's usable area or on an owner
 * component, or described by a short settings string. Screen bounds come from the local graphics
 * environment, with a fixed 1024 by 768 rectangle when headless. Every centering path goes through
 * center, which limits the requested size to the screen before computing the offset.
 */
package com.dormelio.pub.tools;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Rectangle;

/**
 * Layouttool -- 窗口位置与大小的计算工具
 */
public class Layouttool
{
	/** 设计区信息：按设计器的首选大小 */
	public static final String DrawInfo_PreferredSize = "_preferred_size_";
	/** 设计区信息：全屏 */
	public static final String DrawInfo_FullScreen = "_full_screen_";

	/** 首选大小无效时的缺省设计区 */
	static final int DEFAULT_W = 900, DEFAULT_H = 680;

	/**
	 * 屏幕的可用区域(去掉任务栏)。
	 */
	public static Rectangle getScreenBounds()
	{
		try {
			return GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
		} catch (HeadlessException ex) {
			return new Rectangle(0, 0, 1024, 768);
		}
	}

	/**
	 * 屏幕居中的区域；超出屏幕时缩到屏幕大小。
	 */
	public static Rectangle getCenterBounds(int w, int h)
	{
		return center(getScreenBounds(), w, h);
	}

	public static Rectangle getCenterBounds(Dimension d)
	{
		return getCenterBounds(d.width, d.height);
	}

	/**
	 * 在组件(通常是主窗口)上居中的区域；组件为空或未显示时按屏幕居中。
	 */
	public static Rectangle getCenterBounds(Component owner, int w, int h)
	{
		if (owner == null || !owner.isShowing())
			return getCenterBounds(w, h);
		Rectangle r = new Rectangle(owner.getLocationOnScreen(), owner.getSize());
		Rectangle c = center(r, w, h);
		// 保持在屏幕内
		Rectangle s = getScreenBounds();
		// Pulls the rectangle back so its right and bottom edges stay on screen, while the left
		// and top never pass the screen origin.
		c.x = Math.max(s.x, Math.min(c.x, s.x + s.width - c.width));
		c.y = Math.max(s.y, Math.min(c.y, s.y + s.height - c.height));
		return c;
	}

	static Rectangle center(Rectangle area, int w, int h)
	{
		Rectangle s = getScreenBounds();
		// Example: on a 1280x1000 screen with an area of the same size at 0,0, a request of
		// 1400x600 becomes 1280x600 at x=0, y=200.
		w = Math.min(w, s.width);
		h = Math.min(h, s.height);
		return new Rectangle(area.x + (area.width - w) / 2, area.y + (area.height - h) / 2, w, h);
	}

	/**
	 * 由设计区信息串得到区域。信息串可为：
	 *   "_preferred_size_" (或空)  按 preferredSize；
	 *   "_full_screen_"            全屏可用区；
	 *   "x=-1;y=-1;w=900;h=680"    给定位置与大小, x或y为-1 (或 centerOnNegative 时小于0) 表示居中。
	 * 未给出的 w/h 取 preferredSize。
	 */
	public static Rectangle getRectangleFromString(String drawInfo, boolean centerOnNegative, Dimension preferredSize)
	{
		// The preferred size is used only when both of its dimensions are positive; otherwise
		// 900x680 is used.
		int pw = DEFAULT_W, ph = DEFAULT_H;
		if (preferredSize != null && preferredSize.width > 0 && preferredSize.height > 0) {
			pw = preferredSize.width;
			ph = preferredSize.height;
		}
		String s = (drawInfo == null) ? "" : drawInfo.trim();
		if (s.length() == 0 || DrawInfo_PreferredSize.equals(s))
			return getCenterBounds(pw, ph);
		if (DrawInfo_FullScreen.equals(s))
			return getScreenBounds();

		int x = -1, y = -1, w = pw, h = ph;
		// Items are split on semicolons or commas. Items with no key before "=" or with a
		// non-integer value are skipped, and a later key overrides an earlier one.
		for (String item : s.split("[;,]")) {
			int i = item.indexOf('=');
			if (i <= 0)
				continue;
			String k = item.substring(0, i).trim().toLowerCase();
			int v;
			try {
				v = Integer.parseInt(item.substring(i + 1).trim());
			} catch (NumberFormatException ex) {
				continue;
			}
			if (k.equals("x"))
				x = v;
			else if (k.equals("y"))
				y = v;
			else if (k.equals("w") || k.equals("width"))
				w = v;
			else if (k.equals("h") || k.equals("height"))
				h = v;
		}
		// A non-positive size falls back to the preferred one, so "w=0" acts like an omitted
		// width.
		if (w <= 0)
			w = pw;
		if (h <= 0)
			h = ph;
		Rectangle r = getCenterBounds(w, h);
		// A coordinate keeps the centered value only when centerOnNegative is true and the
		// coordinate is negative; any other value is clamped to at least 0. Example: "x=-1;y=50"
		// with centerOnNegative keeps the centered x and sets y to 50.
		if (!(centerOnNegative && x < 0))
			r.x = Math.max(x, 0);
		if (!(centerOnNegative && y < 0))
			r.y = Math.max(y, 0);
		return r;
	}
}
