/*
 * Two-list chooser: wfinit fills the right model with the selected values and the left model with
 * the remaining available values, and move transfers entries between the two models from the
 * buttons or a double-click. wfinit removes duplicates and leaves the two models disjoint, and
 * move keeps them disjoint by removing each entry from its source before appending it to the
 * target. getSelectedValues copies the right model in display order.
 */
package com.dormelio.pub.gui.util;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * 双列表选择面板: 左边是可选值, 右边是已选值, 中间按钮移动(双击也可移动)
 */
public class JListSelectPane extends JPanel {

	private static final long serialVersionUID = 1L;

	final JLabel titleLabel = new JLabel();
	final DefaultListModel<String> availModel = new DefaultListModel<String>();
	final DefaultListModel<String> selectedModel = new DefaultListModel<String>();
	final JList<String> availList = new JList<String>(availModel);
	final JList<String> selectedList = new JList<String>(selectedModel);
	final JScrollPane availSP = new JScrollPane(availList);
	final JScrollPane selectedSP = new JScrollPane(selectedList);

	public JListSelectPane() {
		super(new BorderLayout(4, 4));
		add(titleLabel, BorderLayout.NORTH);

		// One grid row per button, four in all, stacked vertically.
		JPanel buttons = new JPanel(new GridLayout(4, 1, 2, 4));
		buttons.add(button(">", "选择", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(availList, availModel, selectedModel, false);
			}
		}));
		buttons.add(button(">>", "全部选择", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(availList, availModel, selectedModel, true);
			}
		}));
		buttons.add(button("<", "取消选择", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(selectedList, selectedModel, availModel, false);
			}
		}));
		buttons.add(button("<<", "全部取消", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				move(selectedList, selectedModel, availModel, true);
			}
		}));
		// GridBag with fill NONE keeps the button column at its preferred size and centered
		// vertically, rather than stretched to the height of the lists.
		JPanel center = new JPanel(new GridBagLayout());
		center.add(buttons, new GridBagConstraints(0, 0, 1, 1, 0, 0, GridBagConstraints.CENTER,
				GridBagConstraints.NONE, new Insets(0, 2, 0, 2), 0, 0));

		JPanel lists = new JPanel(new BorderLayout(2, 2));
		lists.add(availSP, BorderLayout.WEST);
		lists.add(center, BorderLayout.CENTER);
		lists.add(selectedSP, BorderLayout.EAST);
		add(lists, BorderLayout.CENTER);
		// The lists sit in the WEST and EAST regions, which take their preferred width, so this
		// fixes both list widths.
		availSP.setPreferredSize(new java.awt.Dimension(160, 120));
		selectedSP.setPreferredSize(new java.awt.Dimension(160, 120));

		availList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					move(availList, availModel, selectedModel, false);
				}
			}
		});
		selectedList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					move(selectedList, selectedModel, availModel, false);
				}
			}
		});
	}

	JButton button(String text, String tip, ActionListener l) {
		JButton b = new JButton(text);
		b.setToolTipText(tip);
		b.setMargin(new Insets(1, 6, 1, 6));
		b.addActionListener(l);
		return b;
	}

	/**
	 * @param availableValues 全部可选值
	 * @param selectedValues 已选值(不在可选值中的也保留)
	 */
	public void wfinit(List<String> availableValues, List<String> selectedValues, String title, String availTitle,
			String selectedTitle) {
		titleLabel.setText(title);
		availSP.setBorder(BorderFactory.createTitledBorder(availTitle));
		selectedSP.setBorder(BorderFactory.createTitledBorder(selectedTitle));
		availModel.clear();
		selectedModel.clear();
		// Selected values are added first so the available loop can exclude them; a selected value
		// missing from availableValues is still kept.
		if (selectedValues != null) {
			for (String s : selectedValues) {
				if (!selectedModel.contains(s)) {
					selectedModel.addElement(s);
				}
			}
		}
		if (availableValues != null) {
			for (String s : availableValues) {
				// Example: available [a, b, c, a] and selected [b, x] give selected [b, x] and
				// available [a, c].
				if (!selectedModel.contains(s) && !availModel.contains(s)) {
					availModel.addElement(s);
				}
			}
		}
	}

	void move(JList<String> from, DefaultListModel<String> fromModel, DefaultListModel<String> toModel, boolean all) {
		// Items are copied before any removal, because removing from fromModel while indexing into
		// it would shift later entries and skip some.
		List<String> items = new ArrayList<String>();
		if (all) {
			for (int i = 0; i < fromModel.size(); i++) {
				items.add(fromModel.get(i));
			}
		} else {
			items.addAll(from.getSelectedValuesList());
		}
		for (String s : items) {
			// removeElement drops the first equal entry; entries are unique within a model, so
			// that is the moved item.
			fromModel.removeElement(s);
			// Appended at the end, so moved items go to the bottom of the target list in their
			// source order.
			toModel.addElement(s);
		}
	}

	/** 已选值, 按右边列表的顺序 */
	public List<String> getSelectedValues() {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < selectedModel.size(); i++) {
			list.add(selectedModel.get(i));
		}
		return list;
	}
}
