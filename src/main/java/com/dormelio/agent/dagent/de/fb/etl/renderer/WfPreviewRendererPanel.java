/*
 * Transparent panel that draws only a grey dashed outline, shown in place of a cell during drag or
 * resize previews.
 */
package com.dormelio.agent.dagent.de.fb.etl.renderer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * 拖动/缩放预览时代替图元显示的虚线框
 */
public class WfPreviewRendererPanel extends JPanel {

	/**
	 * Dash pattern of 4 pixels drawn, 4 skipped, starting at phase 0.
	 */
	static final BasicStroke dash = new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
			new float[] { 4f, 4f }, 0f);

	public WfPreviewRendererPanel() {
		super();
		setOpaque(false);
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2 = (Graphics2D) g;
		g2.setColor(Color.GRAY);
		g2.setStroke(dash);
		// Width and height minus 1 keep the right and bottom edges inside the panel's bounds.
		g2.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
	}
}
