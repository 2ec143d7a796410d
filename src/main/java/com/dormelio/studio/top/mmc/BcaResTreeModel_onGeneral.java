/*
 * Builds a general-administration tree with one leaf, which carries an agent-distribution form
 * under the client property "Form" so that the tree's user can open it.
 */
package com.dormelio.studio.top.mmc;

import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.studio.top.mmc.gen.BcaMmc_AgentDistForm;

import javax.swing.tree.DefaultTreeModel;

public class BcaResTreeModel_onGeneral extends DefaultTreeModel {

    final WfTreeNode rootNode;
    final WfTreeNode agentRegEditorNode = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, "代理部署");

    public BcaResTreeModel_onGeneral() {
        super(new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "BCA系统管理"));
        rootNode = (WfTreeNode) this.getRoot();
        rootNode.add(this.agentRegEditorNode);
        agentRegEditorNode.setClientProperty("Form", new BcaMmc_AgentDistForm());
    }
}
