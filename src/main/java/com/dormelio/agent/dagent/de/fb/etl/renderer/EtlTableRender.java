/*
 * Supplies the Swing component that draws a table vertex in the graph, building a fresh panel from
 * the cell's table alias and bean on each call.
 */
package com.dormelio.agent.dagent.de.fb.etl.renderer;

import com.dormelio.agent.dagent.de.fb.etl.cell.EtlTableCell;
import com.dormelio.agent.dagent.de.fb.etl.view.EtlTableCellView;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Component;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.VertexRenderer;

public class EtlTableRender extends VertexRenderer {
	
	static final Log log=LogFactory.getLog();

	
	public Component getRendererComponent(JGraph graph, CellView view,
			boolean sel, boolean focus, boolean preview) {
		// Preview requests get a placeholder panel instead of the full column table.
		if (preview) {
			WfPreviewRendererPanel p=new WfPreviewRendererPanel();
			return p;
		}else{
			// The asserts run only with assertions enabled; without them a view or cell of another
			// type fails at the cast with ClassCastException.
			assert (view instanceof EtlTableCellView);
			EtlTableCellView v=(EtlTableCellView)view;
			assert (v.getCell() instanceof EtlTableCell);

			EtlTableCell c=(EtlTableCell)v.getCell();
			EtlTableRendererPanel p=new EtlTableRendererPanel(c.getEtlTable().getAlias(), c.getBean());
			
			return p;
		}
	}

}
