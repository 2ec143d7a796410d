/*
 * Palette drag source whose payload is the command for creating a variable cell.
 */
package com.dormelio.agent.dagent.de.fb.etl.dnd;

/**
 * 拖出一个变量部件
 */
public class EtlDragSource_Var extends AbstractEtlPaletteDragSource {

	public EtlDragSource_Var() {
		super("create new EtlVarCell");
	}
}
