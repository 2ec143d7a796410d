/*
 * Renders a transfer vertex as a light green text field showing the cell bean's expression
 * property, or as a placeholder panel in preview.
 */
package com.dormelio.agent.dagent.de.fb.etl.renderer;

import com.dormelio.agent.dagent.de.fb.etl.cell.EtlTransferCell;
import com.dormelio.agent.dagent.de.fb.etl.view.EtlTransferCellView;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTextField;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.VertexRenderer;

public class EtlTransferRenderer extends VertexRenderer{
	static final Log log=LogFactory.getLog();
	
	public Component getRendererComponent(JGraph graph, CellView view,
			boolean sel, boolean focus, boolean preview) {
		if (preview) {
			WfPreviewRendererPanel p=new WfPreviewRendererPanel();
			return p;
		}else{
			// Without assertions enabled, a wrong view or cell type fails at the cast instead.
			assert( view instanceof EtlTransferCellView );
			EtlTransferCellView v=(EtlTransferCellView)view;
			assert( v.getCell() instanceof EtlTransferCell );


			// A new text field is built on every call, and its text is the "expression" property
			// read as a string.
			EtlTransferCell c=(EtlTransferCell)v.getCell();
			
			JTextField p= new JTextField();
			p.setBackground(new Color(204, 255, 204));
			p.setText(c.getBean().getProperties().getPropValAsString("expression") );
			
			
			return p;
		}
		
	}
	
}
