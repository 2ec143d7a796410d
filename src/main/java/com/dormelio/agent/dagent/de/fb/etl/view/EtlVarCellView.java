/*
 * JGraph vertex view for ETL variable cells. Every instance hands out the same static
 * EtlVarRenderer from getRenderer.
 */
package com.dormelio.agent.dagent.de.fb.etl.view;

import com.dormelio.agent.dagent.de.fb.etl.renderer.EtlVarRenderer;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

/**
 * EtlVarCell 的视图, 由 EtlVarRenderer 绘制.
 */
public class EtlVarCellView extends VertexView {

	public static transient EtlVarRenderer render_etl = new EtlVarRenderer();

	public EtlVarCellView() {
		super();
	}

	public EtlVarCellView(Object cell) {
		super(cell);
	}

	@Override
	public CellViewRenderer getRenderer() {
		return render_etl;
	}
}
