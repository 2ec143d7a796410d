/*
 * Represents a transfer step on the ETL canvas as an 80×20 graph cell with at most one input and
 * one output EtlMapPort, both tied to the transfer bean's id. rebuildOutPort always creates the
 * output port on the right edge. rebuildInPort creates the input port on the left edge only when
 * the bean has input enabled, and setInputEnable flips that bean flag and rebuilds or removes the
 * input port. Each rebuild, and each flag change that alters ports, notifies the graph model
 * through cellsChanged.
 */
package com.dormelio.agent.dagent.de.fb.etl.cell;

import com.dormelio.agent.dagent.de.fb.etl.canvas.EtlGraphModel;
import com.dormelio.agent.dagent.de.fb.etl.port.EtlMapPort;
import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.model.EtlTransferBean;
import com.dormelio.agent.dagent.etl.model.EtlTransferPortID;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.flow.cell.AbstractBcaCell;
import com.dormelio.studio.pub.graph.GItemType;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.Dimension;
import java.awt.Point;

import org.jgraph.graph.GraphConstants;

public class EtlTransferCell extends AbstractBcaCell {
	final EtlGraphModel graphModel;
	final EtlTransferBean etlTransfer;
	private EtlMapPort outPort = null;
	private EtlMapPort inPort = null;

	public EtlTransferCell(EtlGraphModel graphModel, EtlTransferBean etlTable) {
		this.graphModel = graphModel;
		this.etlTransfer = etlTable;
		BStudioApp app = BstudioGlobal.getApp();
		// Only makes sure the local metadata container is ready; both ports stay null until the
		// rebuild methods are called.
		app.checkLocalMetaContainerReady();
	}

	public void clearInPort() {
		if (this.inPort != null) {
			this.inPort.removeFromParent();
		}
		// The field is reset even when no port existed, so getInPort returns null after any clear.
		this.inPort = null;
	}

	public void clearOutPort() {
		if (this.outPort != null) {
			this.outPort.removeFromParent();
		}
		this.outPort = null;
	}

	public EtlTransferBean getBean() {
		return etlTransfer;
	}

	public int getCellId() {
		return etlTransfer.getTransferId();
	}

	public GItemType getGItemType() {
		return GItemType.EtlTransfer;
	}

	public EtlMapPort getInPort() {
		return inPort;
	}

	public EtlMapPort getOutPort() {
		return outPort;
	}

	public EtlMapPort getPort(EtlTransferPortID tpid) {
		switch (tpid.getDirection()) {
		case In:
			return inPort;
		case Out:
			return outPort;
		}
		// Null for a direction that is neither In nor Out.
		return null;
	}

	public Dimension getPreferredSize() {
		return new Dimension(80, 20);
	}

	public EtlTransferBean getTransferBean() {
		return this.etlTransfer;
	}

	public void onClose() {
	}

	public void onRemove() {
	}

	public void rebuildInPort() {
		clearInPort();
		if (etlTransfer.isInputEnable()) {
			this.inPort = new EtlMapPort(
					EtlConst.EtlPortType.TransferPort,
					Const.Direction.In);
			this.inPort.setPortID(new EtlTransferPortID(etlTransfer
					.getTransferId(), Const.Direction.In));

			GraphConstants.setAbsolute(this.inPort.getAttributes(), true);
			// (0,10) puts the input on the left edge halfway down the 20 px height; the output at
			// (80,10) matches the preferred width.
			Point p = new Point(0, 10);
			GraphConstants.setOffset(this.inPort.getAttributes(), p);
			add(this.inPort);
		}

		graphModel.cellsChanged(new Object[] { this });
	}

	public void rebuildOutPort() {
		clearOutPort();

		// Created without checking any bean flag, so every rebuilt transfer has an output port.
		this.outPort = new EtlMapPort(EtlConst.EtlPortType.TransferPort,
				Const.Direction.Out);
		this.outPort.setPortID(new EtlTransferPortID(etlTransfer
				.getTransferId(), Const.Direction.Out));
		GraphConstants.setAbsolute(this.outPort.getAttributes(), true);
		Point p = new Point(80, 10);
		GraphConstants.setOffset(this.outPort.getAttributes(), p);

		add(this.outPort);
		graphModel.cellsChanged(new Object[] { this });
	}

	public void setInputEnable(boolean inputEnable) {
		if (etlTransfer.isInputEnable() == inputEnable) {
			return;
		}
		etlTransfer.changeInputEnable(inputEnable);
		if (inputEnable) {
			rebuildInPort();
		} else {
			clearInPort();
			// Clearing does not notify the model by itself, so the change is announced here.
			graphModel.cellsChanged(new Object[] { this });
		}
	}
}
