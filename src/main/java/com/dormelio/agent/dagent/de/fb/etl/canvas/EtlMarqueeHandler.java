/*
 * Routes mouse presses on the ETL canvas. A right click opens the canvas popup menu for the cell
 * under the pointer. While the canvas container reports connect mode, two presses on ports build a
 * mapping: the first must land on an output-capable EtlMapPort and starts a temporary edge, and
 * the second connects it to the port then under the pointer and clears the edge state. A double
 * left click opens the design of the selection, and every other press goes to the base marquee
 * handling.
 */
package com.dormelio.agent.dagent.de.fb.etl.canvas;

import com.dormelio.agent.dagent.de.fb.etl.port.EtlMapPort;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.studio.act.draw.BcaDrawUtils;
import com.dormelio.studio.pub.graph.AbstractMarqueeHandler;
import com.dormelio.studio.pub.graph.I_BcaCanvas;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.graph.Port;

public class EtlMarqueeHandler extends AbstractMarqueeHandler {
	final EtlCanvas canvas;

	public EtlMarqueeHandler(EtlCanvas canvas) {
		this.canvas = canvas;
		// Registers with the shared draw utilities as an observer.
		BcaDrawUtils.getDrawUtils().addObserver(this);
	}

	@Override
	protected I_BcaCanvas getCanvas() {
		return canvas;
	}

	@Override
	protected JGraph getCanvasJ() {
		return canvas;
	}

	public void mousePressed(MouseEvent e) {
		if (SwingUtilities.isRightMouseButton(e)) {
			Object cell = canvas.getFirstCellForLocation(e.getX(), e.getY());
			JPopupMenu pop = canvas.createPopupMenu(e.getPoint(), cell);
			if (pop == null) {
				return;
			}
			pop.show(canvas, e.getX(), e.getY());
		} else if (canvas.getCanvasContainer().isConnectWorking()) {
			// In connect mode a press with no current port does nothing, so clicks off a port
			// neither start nor finish a link.
			if (port != null) {
				this.start = canvas.toScreen(this.port.getLocation());
				if (this.firstPort == null) {
					if ((this.port.getCell() instanceof EtlMapPort)) {
						EtlMapPort mport = (EtlMapPort) this.port.getCell();
						if (mport.canOutput()) {
							this.firstPort = this.port;
							canvas.createTempEdge(firstPort);
						}
					}

				} else {
					if (SGlobal.debugLogEnable) {
						log.debug(" %s -> %s", new Object[] { firstPort.getCell().getClass(), port.getCell().getClass() });
					}
					canvas.connect((Port) this.firstPort.getCell(), (Port) this.port.getCell(), true);
					canvas.removeTempEdge();
					clearCreatingEdgeBuffer();
				}

			}

		} else if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
			this.canvas.designSelectionCell();
		} else {
			super.mousePressed(e);
		}
	}
}
