/*
 * JGraph vertex view for ETL table cells. Every instance returns the same static EtlTableRender
 * from getRenderer.
 */
package com.dormelio.agent.dagent.de.fb.etl.view;

import com.dormelio.agent.dagent.de.fb.etl.renderer.EtlTableRender;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

/**
 * EtlTableCell 的视图, 由 EtlTableRender 绘制.
 */
public class EtlTableCellView extends VertexView {

	public static transient EtlTableRender render_etl = new EtlTableRender();

	public EtlTableCellView() {
		super();
	}

	public EtlTableCellView(Object cell) {
		super(cell);
	}

	@Override
	public CellViewRenderer getRenderer() {
		return render_etl;
	}
}
