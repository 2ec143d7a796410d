/*
 * Abstract JGraph canvas base that builds on either the default or a given graph model. Each
 * instance owns its own ruler point model, while a log and a draw utility are shared statically by
 * all canvases. Both constructors run initComponents after the superclass setup.
 */
package com.dormelio.studio.pub.graph;

import com.dormelio.studio.act.draw.BcaDrawUtils;
import com.dormelio.studio.pub.graph.ruler.RulerPointModel;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.dnd.DropTarget;

import org.jgraph.JGraph;
import org.jgraph.event.GraphSelectionListener;
import org.jgraph.graph.GraphModel;

public abstract class AbstractBcaCanvas extends JGraph implements
	GraphSelectionListener {
    protected static Log log = LogFactory.getLog();

    protected static final BcaDrawUtils drawUtils = BcaDrawUtils.getDrawUtils();

    /**
     * Final and created with the instance, so getRulerPointModel returns the same object for the
     * whole life of the canvas.
     */
    protected final RulerPointModel rulerPointModel = new RulerPointModel();

    public RulerPointModel getRulerPointModel() {
        return rulerPointModel;
    }

    protected DropTarget dropTarget;

    protected AbstractBcaCanvas() {
	initComponents();
    }

    public AbstractBcaCanvas(GraphModel model) {

	super(model);
	initComponents();
    }

    private void initComponents() {


    }

}
