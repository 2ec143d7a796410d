/*
 * Shows a debugging panel with a flow directory tree above a tree of running instances, split
 * vertically with the divider 500 pixels from the top. Selecting a flow node by left-click or key
 * release goes through onFlowTreeFocus: the directory model turns the node into a WfFlowRegRt, the
 * instance model reloads that flow's instances, and the count of returned instances is written
 * back onto the flow node. Popup listeners enable or disable menu items just before each menu
 * shows, based on the current selection. Kill and safe shutdown collect the selected instance
 * nodes and pass them to the instance model, expanding the instance tree when it reports at least
 * one handled instance. The most recent filter string is kept so that later refreshes from the
 * menu reuse the filter last passed to refreshDir.
 */
package com.dormelio.studio.top.mmc.dbg.form;

import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.top.flow.FlowDirTreeModel;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.tree.TreePath;

public class BcaDbg_InstTreePanel extends javax.swing.JPanel {

    /**
     * Model behind the upper tree; its root is a branch node with the flow icon, and refreshDir,
     * onTreeNodeFocus and updateFlowNodeInstCount are all called on it from this panel.
     */
    private final FlowDirTreeModel flowDirTreeModel = new FlowDirTreeModel(new WfTreeNode(WfTreeNode.TreeNodeType.Branch,
            "流程目录",
            Wftool.getIcon("flow.gif", Const.WfIconType.Toolbar)));

    /**
     * Model behind the lower tree; it is reloaded for one flow at a time by onFlowTreeFocus and
     * also carries out the kill and shutdown requests.
     */
    private final InstMonTreeModel instMonTreeModel = new InstMonTreeModel(new WfTreeNode(WfTreeNode.TreeNodeType.Branch,
            "实例目录"));
    final StringBuffer errInfo = new StringBuffer();


    /**
     * Creates new form BcaDbg_InstTreePanel
     */
    public BcaDbg_InstTreePanel() {
        // initComponents must run first, because wfinit sets renderers on the trees it creates and
        // expands the flow tree.
        initComponents();
        wfinit();
    }


    private void flowdirPopMenuPopupMenuWillBecomeVisible(PopupMenuEvent evt) {//GEN-FIRST:event_flowdirPopMenuPopupMenuWillBecomeVisible
        // Only the single lead selection path is checked here, even if several rows are selected.
        TreePath tp = flowDirTree.getSelectionPath();
        if (tp == null) {
            miRefreshFlowDir.setEnabled(false);//节点没有选择，禁用所有菜单
            return;
        }

        //如果是顶级目录（path count为1），则允许刷新流程目录树暂时只允许刷新整个目录，所以有上述限制。而中间的目录则不允许


        miRefreshFlowDir.setEnabled(tp.getPathCount() == 1);
    }//GEN-LAST:event_flowdirPopMenuPopupMenuWillBecomeVisible

    private void flowDirTreeKeyReleased(KeyEvent evt) {//GEN-FIRST:event_flowDirTreeKeyReleased
        // Any key release, including arrow navigation, reloads the instance tree for whatever flow
        // node is now selected.
        onFlowTreeFocus();
    }//GEN-LAST:event_flowDirTreeKeyReleased

    private void flowDirTreeMouseClicked(MouseEvent evt) {//GEN-FIRST:event_flowDirTreeMouseClicked
        // Right clicks are ignored here so that opening the popup menu does not also reload the
        // instances.
        if (SwingUtilities.isLeftMouseButton(evt)) {
            onFlowTreeFocus();
        }
    }//GEN-LAST:event_flowDirTreeMouseClicked

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        instPopMenu = new javax.swing.JPopupMenu();
        miSafelyShutdownInst = new javax.swing.JMenuItem();
        miSafelyShutdownAll = new javax.swing.JMenuItem();
        miKillInst = new javax.swing.JMenuItem();
        flowdirPopMenu = new javax.swing.JPopupMenu();
        miRefreshFlowDir = new javax.swing.JMenuItem();
        miShowInstCounts = new javax.swing.JCheckBoxMenuItem();
        jSplitPane1 = new javax.swing.JSplitPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        instTree = new org.jdesktop.swingx.JXTree();
        jScrollPane1 = new javax.swing.JScrollPane();
        flowDirTree = new org.jdesktop.swingx.JXTree();

        instPopMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }
            // Enabled states are recomputed right before the menu appears, so they always match
            // the selection at that moment.
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                instPopMenuPopupMenuWillBecomeVisible(evt);
            }
        });

        // Two menu captions come from this resource bundle; the remaining captions are fixed
        // strings set inline.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/dormelio/studio/top/mmc/dbg/form/Bundle");
        miSafelyShutdownInst.setText(bundle.getString("BcaDbg_InstTreePanel.miSafelyShutdownInst.text")); // NOI18N
        miSafelyShutdownInst.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miSafelyShutdownInstActionPerformed(evt);
            }
        });
        instPopMenu.add(miSafelyShutdownInst);

        miSafelyShutdownAll.setText(bundle.getString("BcaDbg_InstTreePanel.miSafelyShutdownAll.text")); // NOI18N
        miSafelyShutdownAll.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miSafelyShutdownAllActionPerformed(evt);
            }
        });
        instPopMenu.add(miSafelyShutdownAll);

        miKillInst.setText("kill实例");
        miKillInst.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miKillInstActionPerformed(evt);
            }
        });
        instPopMenu.add(miKillInst);

        flowdirPopMenu.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
            public void popupMenuCanceled(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeInvisible(javax.swing.event.PopupMenuEvent evt) {
            }
            public void popupMenuWillBecomeVisible(javax.swing.event.PopupMenuEvent evt) {
                flowdirPopMenuPopupMenuWillBecomeVisible(evt);
            }
        });

        miRefreshFlowDir.setText("刷新");
        miRefreshFlowDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miRefreshFlowDirActionPerformed(evt);
            }
        });
        flowdirPopMenu.add(miRefreshFlowDir);

        miShowInstCounts.setText("显示实例数");
        miShowInstCounts.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miShowInstCountsActionPerformed(evt);
            }
        });
        flowdirPopMenu.add(miShowInstCounts);

        setLayout(new java.awt.BorderLayout());

        jSplitPane1.setDividerLocation(500);
        jSplitPane1.setDividerSize(3);
        // In a vertical split the left component is placed on top and the right component below,
        // so the flow tree sits above the instance tree.
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

        // The instance tree gets the popup through setComponentPopupMenu, so Swing shows it on the
        // platform's popup trigger without a custom mouse handler.
        instTree.setModel(instMonTreeModel);
        instTree.setComponentPopupMenu(instPopMenu);
        instTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                instTreeMouseClicked(evt);
            }
        });
        instTree.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                instTreeKeyReleased(evt);
            }
        });
        jScrollPane2.setViewportView(instTree);

        jSplitPane1.setRightComponent(jScrollPane2);

        // The flow tree is bound to its model here, but its content is loaded later by wfinit
        // through refreshDir.
        flowDirTree.setModel(flowDirTreeModel);
        flowDirTree.setComponentPopupMenu(flowdirPopMenu);
        flowDirTree.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                flowDirTreeKeyReleased(evt);
            }
        });
        flowDirTree.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                flowDirTreeMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(flowDirTree);

        jSplitPane1.setLeftComponent(jScrollPane1);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    private void instPopMenuPopupMenuWillBecomeVisible(PopupMenuEvent evt) {//GEN-FIRST:event_instPopMenuPopupMenuWillBecomeVisible


        // getSelectionPaths returns null, not an empty array, when nothing is selected, which is
        // why null is tested.
        TreePath[] tps = instTree.getSelectionPaths();
        if (tps == null) {
            miKillInst.setEnabled(false);
            return;
        }
        // The type of every resolvable selected node is gathered; nodes that cannot be resolved to
        // a WfTreeNode are skipped.
        List<InstMonTreeModel.InstMonTreeNodeType> nodeTypes = new UniqueArrayList<>();
        for (TreePath tp : tps) {
            WfTreeNode tn = Uitool.getWfTreeNode_onPossible(tp);
            if (tn == null) {
                continue;
            }
            nodeTypes.add(

                    (InstMonTreeModel.InstMonTreeNodeType) tn.getClientProperty("InstMonTreeNodeType")
            );
        }

        //对选中的这些多个节点做点特别处理
        //先看看kill菜单是否需要
        //只有复数个节点类型一致，并且节点类型为实例，才会有对应菜单
        if (nodeTypes.size() != 1) {
            miKillInst.setEnabled(false);
            return;
        }
        //此时只有一个对象
        switch (nodeTypes.get(0)) {
            case Dir:
                miKillInst.setEnabled(false);
                break;
            case Inst:
                miKillInst.setEnabled(true);
                break;
            case Path:
                miKillInst.setEnabled(false);
                break;
        }
    }//GEN-LAST:event_instPopMenuPopupMenuWillBecomeVisible

    private void instTreeKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_instTreeKeyReleased
        // A key release is passed to the model as a single click, so keyboard navigation acts like
        // one mouse click and never like a double click.
        WfTreeNode tn = Uitool.getWfTreeNode_onPossible(instTree.getSelectionPath());

        if (tn == null) {
            return;
        }
        instMonTreeModel.onTreeNodeClick(tn, 1);
        // The whole tree is expanded after each handled event so that nodes the model may have
        // added stay visible.
        instTree.expandAll();
    }//GEN-LAST:event_instTreeKeyReleased

    private void instTreeMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_instTreeMouseClicked


        if (!SwingUtilities.isLeftMouseButton(evt)) {
            return;
        }

        WfTreeNode tn = Uitool.getWfTreeNode_onPossible(instTree.getSelectionPath());

        if (tn == null) {
            return;//没有选择
        }
        // The real click count is forwarded, so a double click reaches the model as 2 and a single
        // click as 1.
        instMonTreeModel.onTreeNodeClick(tn, evt.getClickCount());
        instTree.expandAll();

    }//GEN-LAST:event_instTreeMouseClicked

    private void miKillInstActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miKillInstActionPerformed
        // The user must confirm before anything is killed; cancelling leaves the selection and the
        // tree unchanged.
        boolean confirmed = Wftool.confirmDialog("小心", "终止流程实例一般建议在流程中合适位置设置锚点，并用\"安全终止\"方法。" + '\n' +
                "kill是强行杀掉执行路由，可能引起流程事务的不一致性，不建议采用。" + '\n' + '\n' +
                "还继续kill实例吗？");
        if (!confirmed) {
            return;
        }
        List<WfTreeNode> killRequest = new UniqueArrayList<>();
        for (TreePath tp : instTree.getSelectionPaths()) {
            WfTreeNode tn = Uitool.getWfTreeNode_onPossible(tp);
            if (tn == null) {
                continue;
            }
            // Only nodes tagged Inst are collected, so Dir and Path nodes in a mixed selection are
            // ignored.
            if (tn.getClientProperty("InstMonTreeNodeType") == InstMonTreeModel.InstMonTreeNodeType.Inst) {
                killRequest.add(tn);
            }
        }
        // Passing false requests a forced kill rather than a safe shutdown; the returned count
        // decides whether the tree is expanded again.
        int count = instMonTreeModel.killInstances(killRequest, false);
        if (count > 0) {
            instTree.expandAll();
        }
    }//GEN-LAST:event_miKillInstActionPerformed

    private void miRefreshFlowDirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miRefreshFlowDirActionPerformed
        // The refresh reuses the last filter given to refreshDir, or "*" if refreshDir has never
        // been called, together with the current count checkbox.
        flowDirTreeModel.refreshDir(recentFilterString, miShowInstCounts.isSelected());
        flowDirTree.expandAll();
    }//GEN-LAST:event_miRefreshFlowDirActionPerformed

    private void miShowInstCountsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miShowInstCountsActionPerformed
        // Toggling the checkbox reloads the whole directory so every flow node picks up or drops
        // its instance count.
        flowDirTreeModel.refreshDir(recentFilterString, miShowInstCounts.isSelected());
        flowDirTree.expandAll();
    }//GEN-LAST:event_miShowInstCountsActionPerformed

    private void miSafelyShutdownInstActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miSafelyShutdownInstActionPerformed
        // Unlike kill, this action shows no confirmation dialog and returns quietly when nothing
        // is selected.
        TreePath[] tps = instTree.getSelectionPaths();
        if (tps == null) {
            return;
        }
        List<WfTreeNode> safelyShutdownRequest = new UniqueArrayList<>();
        for (TreePath tp : tps) {
            WfTreeNode tn = Uitool.getWfTreeNode_onPossible(tp);
            if (tn == null) {
                continue;
            }
            if (tn.getClientProperty("InstMonTreeNodeType") == InstMonTreeModel.InstMonTreeNodeType.Inst) {
                safelyShutdownRequest.add(tn);
            }
        }
        // The same model method as kill is used, with true selecting the safe shutdown path.
        int count = instMonTreeModel.killInstances(safelyShutdownRequest, true);
        if (count > 0) {
            instTree.expandAll();
        }

    }//GEN-LAST:event_miSafelyShutdownInstActionPerformed

    private void miSafelyShutdownAllActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miSafelyShutdownAllActionPerformed
        // This acts on all instances through the model, without reading the tree selection.
        instMonTreeModel.safelyShutdownAllInst();
    }//GEN-LAST:event_miSafelyShutdownAllActionPerformed

    /**
     * 对流程树有焦点
     */
    private void onFlowTreeFocus() {
        // Both the mouse and key handlers, and locateToFlow, arrive here, so the instance tree
        // always follows the flow tree's selection.
        WfTreeNode tn = Uitool.getWfTreeNode_onPossible(flowDirTree.getSelectionPath());
        if (tn == null) {
            return;
        }
        // A null result means the focused node is not a flow, for example a folder, and the
        // instance tree is left as it was.
        WfFlowRegRt flow = flowDirTreeModel.onTreeNodeFocus(tn);
        if (flow == null) {
            return;
        }
        List<InstanceSummary> insts = instMonTreeModel.refresh(flow);
        // A null instance list is recorded as a count of 0, so the flow node is still updated.
        flowDirTreeModel.updateFlowNodeInstCount(tn, insts == null ? 0 : insts.size());
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    org.jdesktop.swingx.JXTree flowDirTree;
    /**
     * The fields below are package-private, so other classes in this package can reach the trees
     * and menus directly.
     */
    org.jdesktop.swingx.JXTree instTree;
    javax.swing.JPopupMenu flowdirPopMenu;
    javax.swing.JPopupMenu instPopMenu;
    javax.swing.JScrollPane jScrollPane1;
    javax.swing.JScrollPane jScrollPane2;
    javax.swing.JSplitPane jSplitPane1;
    javax.swing.JMenuItem miKillInst;
    javax.swing.JMenuItem miRefreshFlowDir;
    javax.swing.JMenuItem miSafelyShutdownAll;
    javax.swing.JMenuItem miSafelyShutdownInst;
    javax.swing.JCheckBoxMenuItem miShowInstCounts;
    // End of variables declaration//GEN-END:variables


    private void wfinit() {
        //初始化流程目录树
        flowDirTreeModel.refreshDir(recentFilterString, false);
        // Flow leaves and instance leaves get separate renderers so the two trees show different
        // leaf icons.
        WfTreeCellRender flowDirRenderer = new WfTreeCellRender();
        flowDirRenderer.setLeafIcon(Wftool.getIcon("flow.gif", Const.WfIconType.Toolbar));
        flowDirTree.setCellRenderer(flowDirRenderer);

        WfTreeCellRender instRenderer = new WfTreeCellRender();
        instRenderer.setLeafIcon(Wftool.getIcon("Inst.gif", Const.WfIconType.Toolbar));
        instTree.setCellRenderer(instRenderer);


        // The flow tree is expanded after loading so that locateToFlow, which scans only visible
        // rows, can find flows inside folders.
        flowDirTree.expandAll();
    }

    /**
     * Field initializers run before the constructor body, so this already holds "*" when wfinit
     * performs the first refresh.
     */
    private String recentFilterString = "*";

    /**
     * The filter is stored for later menu refreshes, and the count flag is read from the checkbox
     * menu item.
     */
    public void refreshDir(String filter, boolean showCounts) {
        recentFilterString = filter;
        flowDirTreeModel.refreshDir(filter, miShowInstCounts.isSelected());
        flowDirTree.expandAll();
    }

    public void locateToFlow(WfFlowRegRt flow) {
        if (flow == null) {
            return;
        }
        // getRowCount covers only visible rows, so the search below can reach a flow only if its
        // folder is expanded.
        int cnt = flowDirTree.getRowCount();
        int focusRow = -1;
        // The first row whose node user object matches the flow name wins; later rows with the
        // same name are never selected.
        for (int row = 0; row < cnt; row++) {
            TreePath tp = flowDirTree.getPathForRow(row);
            if (tp == null) {
                continue;
            }
            Object o = tp.getLastPathComponent();
            if (o instanceof WfTreeNode) {
                WfTreeNode tn = (WfTreeNode) o;
                if (Toolfunc.isObjectEquals(
                        tn.getUserObject(), flow.getFlowName(), false
                )) {
                    //找到了定位
                    focusRow = row;
                    break;
                }
            }
        }
        // A focusRow of -1 means no match, and the selection is then left unchanged; with a match
        // at, say, row 3, that row is selected and scrolled into view.
        if (focusRow != -1) {
            flowDirTree.setSelectionRow(focusRow);
            flowDirTree.scrollRowToVisible(focusRow);
            onFlowTreeFocus();//模拟一次在流程树上的点击
        }
    }
}
