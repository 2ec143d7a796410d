/*
 * Draws WfTreeNode cells in a JTree. The text comes from the node's toString and the node's own
 * icon is used first. Branch nodes without an icon get the folder icon even when they have no
 * children.
 */
package com.dormelio.pub.gui;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * WfTreeNode 的绘制: 显示文本, 节点自带图标优先; 目录节点即使无子节点也画成目录.
 */
public class WfTreeCellRender extends DefaultTreeCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The super call first sets the default colours, text and leaf or folder icon, and the
        // lines below only override them.
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        if (value instanceof WfTreeNode) {
            WfTreeNode tn = (WfTreeNode) value;
            setText(tn.toString());
            if (tn.getIcon() != null) {
                setIcon(tn.getIcon());
            } else if (tn.isWfBranch()) {
                setIcon(expanded ? getOpenIcon() : getClosedIcon());
            }
        }
        return this;
    }
}
