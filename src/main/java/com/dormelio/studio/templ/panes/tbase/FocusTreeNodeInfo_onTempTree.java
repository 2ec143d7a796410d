/*
 * Holds a tree path, its WfTreeNode and the template node type in final fields, set once by the
 * constructor and passed together as one value.
 */
package com.dormelio.studio.templ.panes.tbase;

import com.dormelio.pub.gui.WfTreeNode;

import javax.swing.tree.TreePath;

class FocusTreeNodeInfo_onTempTree {
    FocusTreeNodeInfo_onTempTree(
            TreePath tp, WfTreeNode tn, TemplateTreeModel.TemplTreeNodeType type) {
        this.tp = tp;
        this.tn = tn;
        this.type = type;
    }

    final TreePath tp;

    final WfTreeNode tn;

    final TemplateTreeModel.TemplTreeNodeType type;

}
