/*
 * Renders a variable vertex as a label carrying only the toolbar-sized Var.gif icon, or as a
 * placeholder panel in preview.
 */
package com.dormelio.agent.dagent.de.fb.etl.renderer;

import com.dormelio.agent.dagent.de.fb.etl.cell.EtlVarCell;
import com.dormelio.agent.dagent.de.fb.etl.view.EtlVarCellView;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Component;

import javax.swing.JLabel;

import org.jgraph.JGraph;
import org.jgraph.graph.CellView;
import org.jgraph.graph.VertexRenderer;

public class EtlVarRenderer  extends VertexRenderer {
	
	static final Log log=LogFactory.getLog();
	
	public Component getRendererComponent(JGraph graph, CellView view,
			boolean sel, boolean focus, boolean preview) {
		if (preview) {
			WfPreviewRendererPanel p=new WfPreviewRendererPanel();
			return p;
		}else{
			// The asserts run only with assertions enabled; otherwise a wrong type surfaces as
			// ClassCastException at the cast.
			assert( view instanceof EtlVarCellView );
			EtlVarCellView v=(EtlVarCellView)view;
			assert( v.getCell() instanceof EtlVarCell );


			// The label has no text, so every variable vertex is drawn identically, whatever its
			// cell holds.
			EtlVarCell c=(EtlVarCell)v.getCell();
			JLabel label=new JLabel();
			label.setIcon(Wftool.getIcon("Var.gif", Const.WfIconType.Toolbar));
			return label;
		}
	}

}
