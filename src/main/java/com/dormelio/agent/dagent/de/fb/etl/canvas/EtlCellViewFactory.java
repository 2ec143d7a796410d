/*
 * Builds the view object JGraph draws for each cell on an ETL canvas. Edges get a WfEdgeView, map
 * ports get a direction-aware EtlPortView, and vertices that implement I_GRoot get a table,
 * transfer or variable view chosen by their item type. Any other cell falls back to the stock
 * JGraph views.
 */
package com.dormelio.agent.dagent.de.fb.etl.canvas;

import com.dormelio.agent.dagent.de.fb.etl.port.EtlMapPort;
import com.dormelio.agent.dagent.de.fb.etl.view.EtlPortView;
import com.dormelio.agent.dagent.de.fb.etl.view.EtlTableCellView;
import com.dormelio.agent.dagent.de.fb.etl.view.EtlTransferCellView;
import com.dormelio.agent.dagent.de.fb.etl.view.EtlVarCellView;
import com.dormelio.studio.flow.cell.WfEdgeHandle;
import com.dormelio.studio.flow.view.WfEdgeView;
import com.dormelio.studio.pub.graph.iface.I_GRoot;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import org.jgraph.JGraph;
import org.jgraph.graph.CellHandle;
import org.jgraph.graph.DefaultCellViewFactory;
import org.jgraph.graph.GraphContext;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;
import org.jgraph.graph.VertexView;

public class EtlCellViewFactory extends DefaultCellViewFactory  {
	
	static final Log log = LogFactory.getLog();
	final JGraph canvas;
	
	public EtlCellViewFactory(JGraph canvas) {
		super();
		this.canvas = canvas;
	}

	
	/**
	 * 构造EdgeView
	 */
	@Override
	protected WfEdgeView createEdgeView(Object cell) {
		// The anonymous subclass overrides getHandle, so selecting or dragging an edge is handled
		// by WfEdgeHandle instead of JGraph's default edge handle.
		WfEdgeView view = new WfEdgeView(cell) {
			public CellHandle getHandle(GraphContext ctx) {
				return new WfEdgeHandle(this, ctx);
			}
		};
		return view;
	}
	
	/**
	 * 构造PortView
	 */
	protected PortView createPortView(Object cell) {
		if (cell instanceof Port) {
			Port vp = (Port) cell;
			// Only EtlMapPort carries a direction, and the view copies it at creation time. A
			// later change to the port's direction does not reach this view.
			if (vp instanceof EtlMapPort) {
				EtlMapPort mapPort = (EtlMapPort) vp;
				EtlPortView pv = new EtlPortView(vp);
				pv.setDirection(mapPort.getDirection());
			
				return pv;
			}
		}
		
		return new PortView(cell);			
	}
	
	/**
	 * 构造VertexView
	 */
	@Override
	protected VertexView createVertexView(Object cell) {
		// Cells outside the I_GRoot model, such as plain JGraph cells, keep the superclass's
		// vertex view.
		if (!(cell instanceof I_GRoot))	return super.createVertexView(cell);
		
		assert (cell instanceof I_GRoot);
		I_GRoot c_g = (I_GRoot)cell;
		switch (c_g.getGItemType()) {
		case EtlTable:
			return new EtlTableCellView(cell);
		case EtlTransfer:
			return new EtlTransferCellView(cell);
		case EtlVar:
			return new EtlVarCellView(cell);
		default:
			// An item type without its own view is logged and still drawn as a plain VertexView,
			// so the graph loads rather than failing.
			log.error("createVertexView遭遇非法的GItemType:%s. 使用VertexView替代。", c_g.getGItemType());
			return new VertexView(cell);
		}
		
		
	}

	
	}
