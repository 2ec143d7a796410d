/*
 * Stacks titled pages with a title button above each page. At most one page is expanded and fills
 * the height left after all the titles; clicking a title expands its page. When animation is on, a
 * timer moves the progress from 0 to 1 in 8 steps. The layout splits the spare height between the
 * new page and the one collapsing, and the old page is hidden when the steps end. The expanded and
 * collapsing indices plus the progress value are the state shared between expandPane, the timer
 * and the layout manager.
 */
package com.dormelio.studio.pub.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * 帘幕面板: 多个带标题的页叠放, 同一时刻展开一页(点击标题切换), 展开页占据剩余高度.
 * 动画打开时, 切换过程以若干帧逐步拉开.
 */
public class CurtainPane extends JPanel {

	/**
	 * 8 steps at 20 milliseconds each make a switch take about 160 milliseconds.
	 */
	static final int ANIMATION_STEPS = 8;
	static final int ANIMATION_DELAY = 20;

	private final List<JButton> titles = new ArrayList<JButton>();
	private final List<Component> panes = new ArrayList<Component>();
	private boolean animated = false;
	/**
	 * -1 while there are no pages; the first added page takes index 0.
	 */
	private int expanded = -1;
	/**
	 * -1 whenever no page is shrinking, which also makes the layout give all the spare height to
	 * the expanded page.
	 */
	private int collapsing = -1;
	/** 展开进度 0..1 */
	private float fraction = 1f;
	private Timer timer;

	public CurtainPane() {
		super();
		setLayout(new CurtainLayout());
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	/** 加入一页; 第一页自动展开 */
	public void addPane(String title, Component comp) {
		final JButton b = new JButton(title);
		b.setHorizontalAlignment(SwingConstants.LEFT);
		b.setFocusPainted(false);
		// Each title button keeps the index its page had when it was added.
		final int idx = titles.size();
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				expandPane(idx);
			}
		});
		titles.add(b);
		panes.add(comp);
		add(b);
		add(comp);
		// Only the first page stays visible; later pages start hidden until they are expanded.
		if (expanded == -1) {
			expanded = idx;
		} else {
			comp.setVisible(false);
		}
		revalidate();
		repaint();
	}

	/** 展开第idx页 */
	public void expandPane(int idx) {
		// Out-of-range indices and the page already expanded are ignored.
		if (idx < 0 || idx >= panes.size() || idx == expanded)
			return;
		if (timer != null)
			timer.stop();
		// A switch during a running animation hides the page that was still collapsing, unless it
		// is the new target.
		if (collapsing >= 0 && collapsing != idx)
			panes.get(collapsing).setVisible(false);
		collapsing = expanded;
		expanded = idx;
		panes.get(idx).setVisible(true);
		// With animation off, or with no page previously expanded, the switch completes at once.
		if (!animated || collapsing < 0) {
			finishAnimation();
			return;
		}
		fraction = 0f;
		timer = new Timer(ANIMATION_DELAY, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The progress grows by 0.125 per tick, so the 8th tick reaches 1 and finishes.
				fraction += 1f / ANIMATION_STEPS;
				if (fraction >= 1f) {
					finishAnimation();
				} else {
					revalidate();
					repaint();
				}
			}
		});
		timer.start();
	}

	private void finishAnimation() {
		if (timer != null)
			timer.stop();
		timer = null;
		fraction = 1f;
		// The old page is hidden only now, so it stays visible while it shrinks.
		if (collapsing >= 0 && collapsing != expanded)
			panes.get(collapsing).setVisible(false);
		collapsing = -1;
		revalidate();
		repaint();
	}

	/** 标题按首选高度自上而下排列; 剩余高度按动画进度分给展开页与正在收起的页 */
	private class CurtainLayout implements LayoutManager {

		public void addLayoutComponent(String name, Component comp) {
		}

		public void removeLayoutComponent(Component comp) {
		}

		public Dimension preferredLayoutSize(Container parent) {
			Insets in = parent.getInsets();
			int w = 0, h = 0;
			for (int i = 0; i < titles.size(); i++) {
				Dimension d = titles.get(i).getPreferredSize();
				w = Math.max(w, d.width);
				h += d.height;
				// Only the expanded page adds to the preferred height; collapsed pages add just
				// their titles.
				if (i == expanded) {
					Dimension pd = panes.get(i).getPreferredSize();
					w = Math.max(w, pd.width);
					h += pd.height;
				}
			}
			return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
		}

		public Dimension minimumLayoutSize(Container parent) {
			Insets in = parent.getInsets();
			int h = 0;
			for (JButton b : titles)
				h += b.getMinimumSize().height;
			// The minimum width is only the insets, and the height is just enough for the title
			// buttons.
			return new Dimension(in.left + in.right, h + in.top + in.bottom);
		}

		public void layoutContainer(Container parent) {
			Insets in = parent.getInsets();
			int w = parent.getWidth() - in.left - in.right;
			int rest = parent.getHeight() - in.top - in.bottom;
			for (JButton b : titles)
				rest -= b.getPreferredSize().height;
			rest = Math.max(rest, 0);
			// Example: 400 pixels to spare at progress 0.25 gives the new page 100 pixels and the
			// old page 300.
			int openH = collapsing >= 0 ? Math.round(rest * fraction) : rest;
			int closeH = rest - openH;
			int y = in.top;
			for (int i = 0; i < titles.size(); i++) {
				JButton b = titles.get(i);
				int th = b.getPreferredSize().height;
				b.setBounds(in.left, y, w, th);
				y += th;
				Component c = panes.get(i);
				// Every other page gets zero height, so the titles below stack directly.
				int ch = i == expanded ? openH : i == collapsing ? closeH : 0;
				c.setBounds(in.left, y, w, ch);
				y += ch;
			}
		}
	}
}
