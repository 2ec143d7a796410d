/*
 * Handles mouse presses on the flow canvas. A right press opens the canvas's popup for the cell
 * under the pointer. While ports are shown, a press on a port either starts a temporary edge or,
 * if one was already started, connects the two ports' cells, drops the temporary edge and resets
 * the edge buffer. Otherwise a double left click designs the selected cell, and other presses go
 * to the superclass.
 */
package com.dormelio.studio.flow.canvas;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.studio.act.draw.BcaDrawUtils;
import com.dormelio.studio.pub.graph.AbstractMarqueeHandler;
import com.dormelio.studio.pub.graph.I_BcaCanvas;

import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.jgraph.JGraph;
import org.jgraph.graph.Port;

/**
 * 流程的marquee handler
 */
public class FlowMarqueeHandler extends AbstractMarqueeHandler {

    final FlowCanvas canvas;

    public FlowMarqueeHandler(FlowCanvas canvas) {
	this.canvas = canvas;
	// The handler registers with the shared draw utilities' observers as soon as it is built.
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

    @Override
    public void mousePressed(MouseEvent e) {
	if (SwingUtilities.isRightMouseButton(e)) {
	    // Show Popup Menu
	    Object cell = canvas.getFirstCellForLocation(e.getX(), e.getY());
	    JPopupMenu menu = canvas.createPopupMenu(e.getPoint(), cell);
	    // The canvas may offer no menu for this cell and point, and then nothing is shown.
	    if (menu == null) {
		return;
	    }
	    menu.show(canvas, e.getX(), e.getY());
	} else {
	    if (canvas.isPortsVisible()) {
		// While ports are shown, a press that is not on a port does nothing.
		if (port != null) {
		    start = canvas.toScreen(port.getLocation());
		    if (firstPort == null) {
			// firstCell
			firstPort = this.port;
			// 如果是节点Cell的，实现节点Cell的端口。
			canvas.createTempEdge(firstPort);
		    } else {
			// hit 2
			// 实现connect...
			if (SGlobal.debugLogEnable) {
			    log.debug(" %s -> %s", firstPort.getCell().getClass(), port.getCell().getClass());
			}
			// Both ports' cells must be Port instances, or the casts throw.
			canvas.connect((Port) firstPort.getCell(), (Port) port.getCell(), true);
			// remove last temp drawn edge.
			canvas.removeTempEdge();
			// reset.
			clearCreatingEdgeBuffer();
		    }
		}
	    } else {
		// defaultProcessing by super...
		if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() > 1) {
		    // 直接双击时
		    switch (e.getClickCount()) {
			// Each press carries its click count, so a triple click also runs the design action on
			// its second press; counts of 3 and above do nothing more.
			case 2:
			    canvas.designSelectionCell();
			    break;
			case 3:
			    break;
			case 4:
			    break;
			default:
			    break;
		    }
		} else {
		    super.mousePressed(e);
		}
	    }
	}
    }
}
