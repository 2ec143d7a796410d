/*
 * JGraph vertex view for ETL transfer cells. All instances share one static EtlTransferRenderer,
 * which getRenderer returns for every cell.
 */
package com.dormelio.agent.dagent.de.fb.etl.view;

import com.dormelio.agent.dagent.de.fb.etl.renderer.EtlTransferRenderer;

import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.VertexView;

/**
 * EtlTransferCell 的视图, 由 EtlTransferRenderer 绘制.
 */
public class EtlTransferCellView extends VertexView {

	public static transient EtlTransferRenderer render_etl = new EtlTransferRenderer();

	public EtlTransferCellView() {
		super();
	}

	public EtlTransferCellView(Object cell) {
		super(cell);
	}

	@Override
	public CellViewRenderer getRenderer() {
		return render_etl;
	}
}
