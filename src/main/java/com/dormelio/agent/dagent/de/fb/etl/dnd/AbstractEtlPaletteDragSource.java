/*
 * Base for palette buttons that can be dragged onto the ETL canvas. createGestureRecognizer
 * attaches copy-only drag recognition to a button. When a drag starts, the subclass's command
 * string is sent as plain-text transfer data.
 */
package com.dormelio.agent.dagent.de.fb.etl.dnd;

import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.JButton;

/**
 * 工具条按钮拖出到ETL画板: 传递一个创建指令字符串, 由EtlGraphModel.drop()识别.
 */
public abstract class AbstractEtlPaletteDragSource extends DragSourceAdapter implements DragGestureListener {

	/**
	 * Each instance has its own DragSource, shared by every button registered with it.
	 */
	final DragSource dragSource = new DragSource();
	final String command;

	protected AbstractEtlPaletteDragSource(String command) {
		this.command = command;
	}

	/** 在按钮上登记拖动识别 */
	public void createGestureRecognizer(JButton button) {
		// Only the copy action is offered, matching the DefaultCopyDrop cursor used when the drag
		// starts.
		dragSource.createDefaultDragGestureRecognizer(button, DnDConstants.ACTION_COPY, this);
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		try {
			dge.startDrag(DragSource.DefaultCopyDrop, new StringSelection(command), this);
		} catch (Exception ex) {
			// 上一次拖动未结束等情况, 忽略
		}
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
	}
}
