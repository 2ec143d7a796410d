/*
 * Holds a cell attribute map and a colour, and when run writes that colour as the map's background
 * and magenta as its border, so the update can be queued and applied later.
 */
package com.dormelio.studio.top.flow.dbg;

import java.awt.Color;
import java.util.Map;

import org.jgraph.graph.GraphConstants;

class BackgroundRunnable implements Runnable {
	final Map attrs;
	final Color background;
	final InstTrailStepForm owner;

	BackgroundRunnable(InstTrailStepForm owner, final Map attrs, final Color background) {
		this.owner = owner;
		this.attrs = attrs;
		this.background = background;
	}

	@Override
	public void run() {
		GraphConstants.setBackground(attrs, background);
		GraphConstants.setBorderColor(attrs, Color.MAGENTA);
	}
}
