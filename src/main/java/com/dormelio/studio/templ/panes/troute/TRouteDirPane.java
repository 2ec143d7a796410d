/*
 * A singleton Swing panel that shows a tree of folders and route diagrams for the template domain
 * currently held in TemplateGuiState, with a filter pane above the tree. A right click selects the
 * node under the cursor and opens the route popup for leaves or the folder popup for other nodes.
 * The menu actions either ask for a new name or collect the selected nodes, pass the work to
 * TRouteTreeModel, and then expand the tree again. refresh reloads the model only when the domain
 * id differs from the cached one, and the filter pane reaches update as an Observer, which stores
 * the filter text and clears that cache to force a reload. The constructor builds the components
 * before wfinit, which registers the observer and does the first load.
 */
package com.dormelio.studio.templ.panes.troute;

import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.DK_FilterPane_NT;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.templ.TemplateGuiState;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

public class TRouteDirPane  extends JPanel implements Observer {

    static final Log log = LogFactory.getLog();
    /**
     * Eagerly created, so the constructor runs when the class initialises, including the first
     * refresh that reads TemplateGuiState.
     */
    static final TRouteDirPane inst = new TRouteDirPane();

    public static TRouteDirPane getInstance() {
        return inst;
    }

    /**
     * The model is built over this root, and refresh empties it whenever no template domain is
     * set.
     */
    WfTreeNode root = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "模板组织路线图");

    TRouteTreeModel model = new TRouteTreeModel(root);
    
    private TRouteDirPane() {
        initComponents();
        wfinit();
    }

    //根据菜单目标树节点的情况，调整按需菜单项的可用性。
    private void filterMenuItem() {
        // Runs from the folder popup's setVisible(true), so the enabled state matches the
        // selection at the moment the menu shows; both creation items require a selected branch,
        // and the delete item is left alone.
        TreePath tp = jtree.getSelectionPath();
        boolean selected = tp != null;
        if (!selected) {
            miNewFolder.setEnabled(false);
            miNewRoute.setEnabled(false);
            return;
        }

        WfTreeNode tn = (WfTreeNode)tp.getLastPathComponent();

        miNewFolder.setEnabled(tn.isWfBranch());
        miNewRoute.setEnabled(tn.isWfBranch());
    }

    private String getNewTreeNodeName(TreePath tp, String label) {
        // Rejects a name already used by a child of tp; any exception from the model is logged and
        // counts as invalid, so the dialog asks again rather than failing.
        I_Validatable validate = new I_Validatable() {
            @Override
            public boolean validate(Object obj, int maxTryTimes, int times, Object ... args) {
                assert obj != null;
                try {
                    if (!model.isChildExist(tp, obj.toString()))
                    {
                        return true;
                    }
                    else {
                        // On the last allowed try (times equals maxTryTimes) the request to choose
                        // another name is left out of the message.
                        Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "名称<%s>已被占用。%s",
                                obj.toString(), maxTryTimes == times ? "" : "请换一个名称。");
                        return false;
                    }
                }
                catch(Exception ex)
                {
                    log.error(ex.toString());
                    return false;
                }
            }
        };
        // Callers treat an empty result as a cancel and create nothing.
        return Wftool.inputDialog("请输入", JOptionPane.QUESTION_MESSAGE, "", validate, JOptionPane.INFORMATION_MESSAGE, label);
    }

    protected JPopupMenu popMenuOnFolder;
    protected JMenuItem miDeleteFolder;
    protected JMenuItem miNewFolder;
    protected JMenuItem miNewRoute;
    protected JSeparator jSeparator1;
    protected JPopupMenu popMenuOnTRoute;
    protected JMenuItem miDeleteTRoute;

    private void initComponents() {//GEN-BEGIN:initComponents
        //popMenuOnFolder
        popMenuOnFolder = new JPopupMenu() {
            @Override
            public void setVisible(boolean b) {
                if (b) {
                    filterMenuItem();
                }

                super.setVisible(b);
            }
        };
        miNewFolder = new JMenuItem();
        miNewRoute = new JMenuItem();
        jSeparator1 = new JSeparator();
        miDeleteFolder = new JMenuItem();
        //popMenuOnTRoute
        popMenuOnTRoute = new JPopupMenu();
        miDeleteTRoute = new JMenuItem();
        //this
        jScrollPane1 = new JScrollPane();
        jtree = new JXTree();
        filterPane = new com.dormelio.pub.gui.util.DK_FilterPane_NT();

        //---- miNewFolder ----
        miNewFolder.setText("\u65b0\u5efa\u76ee\u5f55");
        miNewFolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                miNewFolderActionPerformed(e);
            }
        });
        popMenuOnFolder.add(miNewFolder);

        //---- miNewRoute ----
        miNewRoute.setText("\u65b0\u5efa\u8def\u7ebf\u56fe");
        miNewRoute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                miNewRouteActionPerformed(e);
            }
        });
        popMenuOnFolder.add(miNewRoute);
        popMenuOnFolder.add(jSeparator1);

        //---- miDeleteFolder ----
        miDeleteFolder.setText("\u5220\u9664\u6587\u4ef6\u5939");
        miDeleteFolder.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                miDeleteFolderActionPerformed(e);
            }
        });
        popMenuOnFolder.add(miDeleteFolder);

        //---- miDeleteTRoute ----
        miDeleteTRoute.setText("\u5220\u9664");
        miDeleteTRoute.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                miDeleteTRouteActionPerformed(e);
            }
        });
        popMenuOnTRoute.add(miDeleteTRoute);

        //======== this ========
        setLayout(new BorderLayout());

        //---- jtree ----
        jtree.setModel(model);
        jtree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                jtreeMouseClicked(e);
            }
        });
        jScrollPane1.setViewportView(jtree);
        add(jScrollPane1, BorderLayout.CENTER);
        add(filterPane, BorderLayout.NORTH);

    }//GEN-END:initComponents

    private void jtreeMouseClicked(MouseEvent evt) {//GEN-FIRST:event_jtreeMouseClicked
        // Uses the path under the cursor, not the current selection; a click on empty space gives
        // a null node and is ignored.
        TreePath tp = jtree.getPathForLocation(evt.getX(), evt.getY());
        WfTreeNode tn = Uitool.getWfTreeNode_onPossible(tp);

        if (tn == null) {
            return;
        }
        if (SwingUtilities.isRightMouseButton(evt)) {
            // Selecting first matters because filterMenuItem and the creation handlers read the
            // tree selection, not the click location.
            jtree.setSelectionPath(tp);

            // Only Leaf nodes get the route menu; every other node type gets the folder menu.
            if (tn.getTreeNodeType() == WfTreeNode.TreeNodeType.Leaf) {
                popMenuOnTRoute.show(jtree, evt.getX(), evt.getY());
            }
            else {
                popMenuOnFolder.show(jtree, evt.getX(), evt.getY());
            }
        }
        else if (SwingUtilities.isLeftMouseButton(evt)) {
            // The click count is passed on so the model can tell single clicks from double clicks.
            model.onTreeNodeClick(tn, evt.getClickCount());
        }
    }//GEN-LAST:event_jtreeMouseClicked

    private void miDeleteFolderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miDeleteFolderActionPerformed
        // With several nodes selected, non-branch nodes are silently skipped, and a message
        // appears only if no branch remains.
        TreePath[] tps = jtree.getSelectionPaths();

        if (Toolfunc.isArrayEmptyX(tps)) {
            Wftool.messageDialog("提示", JOptionPane.INFORMATION_MESSAGE, "没有选择文件夹");
            return;
        }

        List<WfTreeNode> foldersToDelete = new ArrayList<>();
        for(TreePath tp : tps) {
            WfTreeNode tn = Uitool.getWfTreeNode_onPossible(tp);
            assert tn != null;
            if (tn.getTreeNodeType() == WfTreeNode.TreeNodeType.Branch) {
                foldersToDelete.add(tn);
            }
        }

        if (foldersToDelete.isEmpty()) {
            Wftool.messageDialog("提示", JOptionPane.INFORMATION_MESSAGE, "没有选择文件夹节点");
            return;
        }

        // The tree is expanded again only when the model reports that the deletion succeeded.
        if (model.deleteFolderNodes(foldersToDelete)) {
            jtree.expandAll();
        }
    }//GEN-LAST:event_miDeleteFolderActionPerformed

    private void miDeleteTRouteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miDeleteTRouteActionPerformed
        TreePath[] tps = jtree.getSelectionPaths();

        if (Toolfunc.isArrayEmptyX(tps)) {
            Wftool.messageDialog("提示", JOptionPane.INFORMATION_MESSAGE, "没有选择TROUTE");
            return;
        }

        // Same filtering as folder deletion, but it keeps only Leaf nodes.
        List<WfTreeNode> nodesToDelete = new ArrayList<>();
        for(TreePath tp : tps) {
            WfTreeNode tn = Uitool.getWfTreeNode_onPossible(tp);
            assert tn != null;
            if (tn.getTreeNodeType() == WfTreeNode.TreeNodeType.Leaf) {
                nodesToDelete.add(tn);
            }
        }

        if (nodesToDelete.isEmpty()) {
            Wftool.messageDialog("提示", JOptionPane.INFORMATION_MESSAGE, "没有选择TROUTE节点");
            return;
        }

        if (model.deleteTRouteNodes(nodesToDelete)) {
            jtree.expandAll();
        }
    }//GEN-LAST:event_miDeleteTRouteActionPerformed

    private void miNewFolderActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miNewFolderActionPerformed
        TreePath tp = jtree.getSelectionPath();
        // Holds because miNewFolder is enabled only while a branch is selected.
        assert tp != null;
        String subFolder = getNewTreeNodeName(tp, "请输入子目录名称：");
        if (Stringtool.isStringEmpty(subFolder)) {
            return;
        }

        // Expanding the parent afterwards makes the new child visible.
        model.createSubFolder(tp, subFolder);
        jtree.expandPath(tp);
    }//GEN-LAST:event_miNewFolderActionPerformed

    private void miNewRouteActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miNewRouteActionPerformed
        TreePath tp = jtree.getSelectionPath();
        // Holds for the same reason as in miNewFolderActionPerformed, since both items share one
        // enable rule.
        assert tp != null;
        String rname = getNewTreeNodeName(tp, "请输入路线图名称：");

        if (Stringtool.isStringEmpty(rname)) {
            return;
        }

        model.createTRoute(tp, rname);
        jtree.expandPath(tp);
    }//GEN-LAST:event_miNewRouteActionPerformed
 

    protected DK_FilterPane_NT filterPane;
    protected JScrollPane jScrollPane1;
    protected JXTree jtree;

    /**
     * Filter text last received from the filter pane; refresh passes it to the model on each
     * reload.
     */
    String filterString = "";
    /**
     * Cached id of the loaded domain; 0 means nothing is loaded, which makes the next refresh
     * reload.
     */
    int lastTemplDomainId = 0;
    /**
     * Returns false and clears the tree when no domain is set, and true otherwise. For example,
     * with domain 7 loaded, another call with domain 7 returns at once without reloading, while a
     * switch to domain 9 reloads with the current filterString and expands every node.
     */
    public boolean refresh() {
        TlDomainReg templDomain = TemplateGuiState.getInstance().getTemplateDomain();

        if (templDomain == null) {
            root.removeAllChildren();
            model.nodeStructureChanged(root);
            lastTemplDomainId = 0;
            return false;
        }

        if (lastTemplDomainId == templDomain.getTemplDomainId()) {
            return true;
        }

        lastTemplDomainId = templDomain.getTemplDomainId();
        model.refresh(templDomain.getTemplDomainId(), filterString);
        jtree.expandAll();
        return true;
    }


    private void showSelectedRowInfo() {
    }

     @Override
    public void update(Observable o, Object arg) {
        // The Observable argument carries the filter text and is turned into a String by
        // Toolfunc.toStringX.
        filterString = Toolfunc.toStringX(arg);
        lastTemplDomainId = 0; // so that refresh loads the domain again with the filter
        refresh();
        showSelectedRowInfo();
    }

    void wfinit() {
        WfTreeCellRender render = new WfTreeCellRender();
        // Only the leaf icon is set here; branch icons come from the renderer as it stands.
        render.setLeafIcon(Wftool.getIcon("Route.gif", Const.WfIconType.Toolbar));
        jtree.setCellRenderer(render);

        // Registering before filterPane.wfinit means any notification raised during that call
        // already reaches update.
        filterPane.getObservable().addObserver(this);
        filterPane.wfinit("", false);
        refresh();
    }
}
