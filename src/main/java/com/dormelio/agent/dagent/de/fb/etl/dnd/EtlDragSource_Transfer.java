/*
 * Palette drag source whose payload is the command for creating a transfer cell.
 */
package com.dormelio.agent.dagent.de.fb.etl.dnd;

/**
 * 拖出一个转换表达式部件
 */
public class EtlDragSource_Transfer extends AbstractEtlPaletteDragSource {

	public EtlDragSource_Transfer() {
		super("create new EtlTransferCell");
	}
}
