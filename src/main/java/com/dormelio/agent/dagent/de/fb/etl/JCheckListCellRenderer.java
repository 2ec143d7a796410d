/*
 * Draws list items as check boxes. A single instance is reused for every cell: each call resets
 * text, tick, font, enabled state and colours from the list, then returns itself.
 */
package com.dormelio.agent.dagent.de.fb.etl;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * 以复选框显示列表项, 选中的项打勾
 */
public class JCheckListCellRenderer extends JCheckBox implements ListCellRenderer {

	public JCheckListCellRenderer() {
		super();
		// Opaque, so the selection background set per cell is actually painted.
		setOpaque(true);
	}

	@Override
	public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
			boolean cellHasFocus) {
		// A null item shows as empty text instead of "null".
		setText(value == null ? "" : value.toString());
		setSelected(isSelected);
		setFont(list.getFont());
		setEnabled(list.isEnabled());
		setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
		setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
		return this;
	}
}
