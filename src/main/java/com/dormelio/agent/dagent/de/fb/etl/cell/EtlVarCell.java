/*
 * Graph cell for one ETL variable. It wraps the model bean and owns at most one port. rebuildPort
 * drops any old port, then adds a bidirectional VarPort keyed by the variable id at the centre of
 * the 32-pixel icon, and tells the graph model the cell changed.
 */
package com.dormelio.agent.dagent.de.fb.etl.cell;

import com.dormelio.agent.dagent.de.fb.etl.canvas.EtlGraphModel;
import com.dormelio.agent.dagent.de.fb.etl.port.EtlMapPort;
import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.model.EtlVarBean;
import com.dormelio.agent.dagent.etl.model.EtlVarPortID;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.flow.cell.AbstractBcaCell;
import com.dormelio.studio.pub.graph.GItemType;

import java.awt.Dimension;
import java.awt.Point;

import org.jgraph.graph.GraphConstants;

/**
 * 变量部件, 只有一个双向端口(可入可出), 位于图标中心.
 */
public class EtlVarCell extends AbstractBcaCell {
	/**
	 * Used both for the preferred size and for the port offset, so the port stays centred if this
	 * value changes.
	 */
	final static int SIZE = 32;

	final EtlGraphModel graphModel;
	final EtlVarBean etlVar;
	private EtlMapPort port = null;

	public EtlVarCell(EtlGraphModel graphModel, EtlVarBean etlVar) {
		this.graphModel = graphModel;
		this.etlVar = etlVar;
	}

	/**
	 * Can be called when there is no port. The field is nulled in both cases, so getPort returns
	 * null afterwards.
	 */
	public void clearPort() {
		if (this.port != null) {
			this.port.removeFromParent();
		}
		this.port = null;
	}

	public EtlVarBean getBean() {
		return etlVar;
	}

	public EtlVarBean getVarBean() {
		return etlVar;
	}

	/**
	 * The variable id comes from the model's shared id counter, so it does not clash with table,
	 * transfer or mapping ids.
	 */
	public int getCellId() {
		return etlVar.getVarId();
	}

	public GItemType getGItemType() {
		return GItemType.EtlVar;
	}

	public EtlMapPort getPort() {
		return port;
	}

	public Dimension getPreferredSize() {
		return new Dimension(SIZE, SIZE);
	}

	public void onClose() {
	}

	public void onRemove() {
	}

	public void rebuildPort() {
		// Clearing first means repeated calls never leave two ports on the cell.
		clearPort();
		this.port = new EtlMapPort(EtlConst.EtlPortType.VarPort, Const.Direction.BiDir);
		this.port.setPortID(new EtlVarPortID(etlVar.getVarId()));
		GraphConstants.setAbsolute(this.port.getAttributes(), true);
		// Absolute offset SIZE/2: with SIZE 32 the port sits at (16,16), the icon centre.
		GraphConstants.setOffset(this.port.getAttributes(), new Point(SIZE / 2, SIZE / 2));
		add(this.port);
		// Notifies the model only after the new port is attached, so views refresh with the port
		// already in place.
		graphModel.cellsChanged(new Object[] { this });
	}
}
