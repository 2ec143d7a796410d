/*
 * Paints a graph port marker whose look depends only on the direction given at construction.
 */
package com.dormelio.agent.dagent.de.fb.etl.renderer;

import com.dormelio.pub.wfconst.Const;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;

import org.jgraph.graph.PortRenderer;

public class EtlPortRender extends PortRenderer {

	protected static ImageIcon portIcon = null;
	final Const.Direction direction;

	public EtlPortRender(Const.Direction direction) {
		this.direction = direction;
	}

	@Override
	public void paint(Graphics g) {
		// Out draws a red 10x2 bar at y 5 and In draws a blue one. Any other direction, such as
		// BiDir, draws a 10x10 orange square.
		switch (direction) {
		case Out:
			g.setColor(Color.RED);
			g.fillRect(1, 5, 10, 2);
			break;
		case In:
			g.setColor(Color.BLUE);
			g.fillRect(1, 5, 10, 2);
			break;
		default:
			g.setColor(Color.ORANGE);
			g.fillRect(1, 1, 10, 10);
			break;
		}
	}

}
