/*
 * Manages one template domain's folders and templates as a Swing tree backed by Hibernate tables.
 * wfinit builds the tree, and loadTemplateDir fills it by querying the domain's folders. For each
 * folder, loadTemplatesOnFolder adds one leaf per template and indexes each template in
 * templatesByID and templatesByName. Selecting a leaf binds the template to the edit fields and
 * hands it to the arguments, content and archetype panes; saving writes it back through
 * updateTemplateRegData. Creating and deleting folders and templates goes through popup actions or
 * the delete button, each in its own session, while errInfo collects the failure text shown in
 * dialogs.
 */
package com.dormelio.studio.templ.gui;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.gui.I_WfPaneContainer;
import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.WfTreeNode.TreeNodeType;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const.DataAction;
import com.dormelio.pub.wfconst.Const.WfIconType;
import com.dormelio.studio.templ.gui.old.TemplateContentEditorPane_old;
import com.dormelio.templ.po.TlFolder;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class TemplateManagerPane extends VisualCodeTemplateManagerPane {

    static final Log log = LogFactory.getLog();
    /**
     * Shared error text: loadTemplateDir clears it, the database methods append to it on failure,
     * and the error dialogs display its contents.
     */
    final StringBuffer errInfo = new StringBuffer();
    private WfSessionManager wfSessionManager; // 会话对象管理
    public final I_WfPaneContainer container;

    public final int templDomainId;             // 模板域编号

    /**
     * Root branch of the tree; each folder path hangs beneath it as nested branch nodes, with
     * templates as leaves.
     */
    WfTreeNode treeRoot = new WfTreeNode(TreeNodeType.Branch, "BCA模板");

    CompObjBinder<TlTemplateReg> componentsBinder = null; // 数据绑定器
    ArgsManagerPane argsManagerPane = new ArgsManagerPane();
    public TemplateContentEditorPane_old templateEditorPane = new TemplateContentEditorPane_old();
    TemplateArchetypesPane templateArchetypesPane = new TemplateArchetypesPane();

    /**
     * Indexes of the templates loaded or created in this pane. Leaves hold only the template name
     * as user object, so templatesByName is how a selected, deleted or saved leaf finds its
     * TlTemplateReg.
     */
    Map<Integer, TlTemplateReg> templatesByID = new HashMap<Integer, TlTemplateReg>();
    Map<String, TlTemplateReg> templatesByName = new HashMap<String, TlTemplateReg>();
    /**
     * Largest templId seen so far; folderAct_createTemplate increments it to number a new
     * template, so with loaded ids 3 and 7 the next template gets 8.
     */
    int maxTemplateID = 0;  // 最大的templId

    public TemplateManagerPane(I_WfPaneContainer container, int templDomainId) {
        this.container = container;
        assert (container != null);
        this.templDomainId = templDomainId;
        assert (templDomainId != 0);

        // The three editor panes go into their tabs before wfinit, so they exist when the first
        // tree load runs.
        tabPane.add(argsManagerPane, "参数");
        tabPane.add(templateEditorPane, "内容");
        tabPane.add(templateArchetypesPane, "原型");

        wfinit();
    }

    void wfinit() {
        // The JTree(TreeNode) constructor builds a DefaultTreeModel, which is what getTreeModel
        // casts the model to.
        jtree = new JTree(treeRoot);
        SwingUtilities.updateComponentTreeUI(jtree);

        WfTreeCellRender render = new WfTreeCellRender();
        render.setLeafIcon(Wftool.getIcon("template.gif", WfIconType.Util));
        jtree.setCellRenderer(render);

        jtree.addKeyListener(new KeyAdapter() {

            @Override
            public void keyReleased(KeyEvent e) {
                jtree_keyReleased(e);
            }
        });

        jtree.addMouseListener(new MouseAdapter() {

            @Override
            public void mouseClicked(MouseEvent e) {
                jtree_mouseClicked(e);
            }
        });
        jtreeSP.getViewport().add(jtree);

        // The session manager must be set before loadTemplateDir, which opens its sessions through
        // it.
        wfSessionManager = Htool.getBcaSessionManager(errInfo);

        loadTemplateDir();
    }

    /**
     * Rebuilds the whole tree from the database; returns false without touching the tree if no
     * session is available or if the folder query throws.
     */
    boolean loadTemplateDir() {
        errInfo.setLength(0);
        Session session = wfSessionManager.getSession(null);
        if (session == null) {
            return false;
        }

        try {
            wfSessionManager.loadBStudioPoClasses();
            // Sorting by parentPath, then path, fixes the order in which folder nodes are created
            // under the root.
            String hql = String.format("from %s t where t.templDomainId=? order by t.parentPath, t.path",
                    TlFolder.class.getName());
            Query qry = session.createQuery(hql);
            qry.setInteger(0, templDomainId);
            List<TlFolder> datas = qry.list();

            // The folder session is closed before the tree is built; loadTemplatesOnFolder then
            // opens a separate session, and runs one query, for each folder.
            Htool.closeSession(session, errInfo);

            // Cleared first so that a reload, such as the one after a folder delete, does not add
            // the folders a second time.
            treeRoot.removeAllChildren();
            for (TlFolder d : datas) {
                // Maps the folder path onto a branch node under treeRoot, then attaches that
                // folder's templates to it as leaves.
                WfTreeNode xnode = Uitool.createWfTreeXPath(d.getPath(), treeRoot, new ArrayList<>());
                assert (xnode != null);
                loadTemplatesOnFolder(d.getPath(), xnode);
            }

            // One structure event on the root refreshes the whole rebuilt tree before all nodes
            // are expanded.
            getTreeModel().nodeStructureChanged(treeRoot);
            Uitool.expandAllJTreeNode(jtree);

            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("loadTemplateDir  failed. %s : %s.",
                    ex.getClass().getName(), ex.toString()));
            Htool.closeSession(session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
    }

    /**
     * Adds a leaf for each template whose path equals xpath exactly, so templates in subfolders
     * are added by their own folder's call.
     */
    boolean loadTemplatesOnFolder(String xpath, WfTreeNode xnode) {
        Session session = wfSessionManager.getSession(null);
        if (session == null) {
            return false;
        }

        try {
            wfSessionManager.loadBStudioPoClasses();
            String hql = String.format("from %s t where t.templDomainId=? and t.path=?",
                    TlTemplateReg.class.getName());
            Query qry = session.createQuery(hql);
            qry.setInteger(0, templDomainId);
            qry.setString(1, xpath);

            List<TlTemplateReg> datas = qry.list();

            Htool.closeSession(session, errInfo);

            for (TlTemplateReg d : datas) {
                WfTreeNode tn = new WfTreeNode(TreeNodeType.Leaf, d.getTemplName());
                xnode.add(tn);
                templatesByID.put(d.getTemplId(), d);
                templatesByName.put(d.getTemplName(), d);
                // Keeps maxTemplateID at the largest id loaded, for numbering new templates.
                maxTemplateID = Math.max(maxTemplateID, d.getTemplId());
            }

            // Skipped when the folder has no templates, since no node was added.
            if (!datas.isEmpty()) {
                getTreeModel().nodeStructureChanged(xnode);
            }
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("queryTlTemplateReg  failed. %s : %s.",
                    ex.getClass().getName(), ex.toString()));
            Htool.closeSession(session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
    }

    public DefaultTreeModel getTreeModel() {
        return (DefaultTreeModel) jtree.getModel();
    }

    /**
     * Deletes the selected node after a yes/no confirmation. A branch removes its folder subtree
     * in the database and reloads the tree; a leaf removes one template and then only that leaf.
     */
    @Override
    public void deleteButton_actionPerformed(ActionEvent e) {
        WfTreeNode tn = getSelectionTreeNode();
        if (tn == null) {
            return;
        }
        if (tn.getTreeNodeType() == TreeNodeType.Branch) {
            String xpath = Wftool.getXPath(jtree.getSelectionPath());
            // An empty folder path is never sent to the delete.
            if (xpath.length() == 0) {
                return;
            }

            int i = JOptionPane.showConfirmDialog(this,
                    "文件夹<" + xpath + ">及其子文件将被删除。确认吗？",
                    "删除确认", JOptionPane.YES_NO_OPTION);
            if (i != JOptionPane.YES_OPTION) {
                return;
            }

            // The delete matches xpath and every path below it, so subfolders and their templates
            // go with it. The tree is then rebuilt from the database.
            updateFolderData(xpath, DataAction.Delete);
            loadTemplateDir();
        } else if (tn.getTreeNodeType() == TreeNodeType.Leaf) {
            String templName = (String) tn.getUserObject();
            if (templName.length() == 0) {
                return;
            }

            int i = JOptionPane.showConfirmDialog(this,
                    "模板<" + templName + ">将被删除。确认吗？",
                    "删除确认", JOptionPane.YES_NO_OPTION);
            if (i != JOptionPane.YES_OPTION) {
                return;
            }

            assert (templatesByName.containsKey(templName));
            TlTemplateReg t = templatesByName.get(templName);
            // The maps and the tree change only after the database delete succeeds; on failure
            // errInfo is shown and the leaf stays.
            if (!updateTemplateRegData(t, DataAction.Delete)) {
                JOptionPane.showMessageDialog(this,
                        "删除失败：\n" + errInfo.toString(),
                        "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }

            templatesByName.remove(templName);
            templatesByID.remove(t.getTemplId());
            // Only the parent's children change, so only the parent is refreshed.
            WfTreeNode parentNode = (WfTreeNode) tn.getParent();
            parentNode.remove(tn);
            getTreeModel().nodeStructureChanged(parentNode);

        }
    }

    @Override
    public void moveButton_actionPerformed(ActionEvent e) {

    }

    @Override
    public void newButton_actionPerformed(ActionEvent e) {

    }

    public void openButton_actionPerformed(ActionEvent e) {


    }

    /**
     * Handles selection of any node, not only leaves: a branch shows its path on the folder card,
     * and a leaf switches to the tab pane. Only a node whose name is found in templatesByName goes
     * on to be bound and loaded into the editor panes.
     */
    @Override
    public void onJTreeLeafSelected() {
        WfTreeNode tn = getSelectionTreeNode();
        if (tn == null) {
            return;
        }

        switch (tn.getTreeNodeType()) {
            case Branch: {
                String s = Wftool.getXPath(jtree.getSelectionPath());
                folderText.setText("文件夹:" + s);
                cardLayout1.show(cardPane, "folderInfoPane");
                break;
            }
            case Leaf:
                cardLayout1.show(cardPane, "tabPane");
                break;
        }

        TlTemplateReg templ = templatesByName.get(tn.getUserObject());
        if (templ == null) {
            return;
        }

        // A new binder is made for each selected template; it ties four properties to the edit
        // fields, and saveButton_actionPerformed later reads the edits through it.
        componentsBinder = new CompObjBinder(templ);
        componentsBinder.bind("templName", templNameField);
        componentsBinder.bind("templTxtName", templTxtName);
        componentsBinder.bind("path", templFolderField);
        componentsBinder.bind("helpInfo", helpInfoText);
        componentsBinder.loadAll();
        componentsBinder.saveAll();

        // All three panes receive the same templ object, and the editor's argument list is
        // refreshed after its wfinit.
        argsManagerPane.wfinit(templ, this);
        templateEditorPane.wfinit(this, templ);
        templateEditorPane.refreshArgsList();

        templateArchetypesPane.wfinit(this, templ);
    }

    /**
     * Returns the last node of the selection path, or null when nothing is selected.
     */
    WfTreeNode getSelectionTreeNode() {
        TreePath p = jtree.getSelectionPath();
        if (p == null) {
            return null;
        }

        return (WfTreeNode) (p.getLastPathComponent());
    }

    @Override
    public void onJTreeRightClick(final MouseEvent e) {
        // The node under the cursor is selected first because the delete actions, through
        // deleteButton_actionPerformed, act on the current selection rather than on p.
        final TreePath p = jtree.getPathForLocation((int) e.getPoint().getX(), (int) e.getPoint().getY());
        if (p == null) {
            return;
        }

        jtree.setSelectionPath(p);
        final WfTreeNode tn = (WfTreeNode) (p.getLastPathComponent());

        JPopupMenu pop = new JPopupMenu();
        Action act;

        switch (tn.getTreeNodeType()) {
            case Branch: {
                act = new AbstractAction("创建子目录") {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        folderAct_createSubFolder(p, tn);
                    }
                };
                pop.add(act);

                act = new AbstractAction("创建模板") {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        folderAct_createTemplate(p, tn);
                    }
                };
                pop.add(act);

                act = new AbstractAction("删除目录") {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        deleteButton_actionPerformed(ae);
                    }
                };
                pop.add(act);

                break;
            }

            case Leaf: {
                // A right-clicked leaf is also loaded into the editor panes, as a normal selection
                // would load it.
                onJTreeLeafSelected();

                act = new AbstractAction("删除模板") {

                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        deleteButton_actionPerformed(ae);
                    }
                };
                pop.add(act);
                break;
            }

            case General:
                // A General node gets no items, yet the empty menu is still shown below.
                log.error("treeNodeType error: %s. Please report bug.",
                        tn.getTreeNodeType());
                break;
        }

        pop.show(jtree, e.getX(), e.getY());
    }

    /**
     * Asks for a subfolder name and asks again while tn already has a child of that name; a
     * cancelled or empty entry ends the loop with nothing created. The node is added and shown
     * before the insert, and it is removed again if the insert fails.
     */
    void folderAct_createSubFolder(TreePath p, WfTreeNode tn) {
        String s = JOptionPane.showInputDialog(this, "请输入子目录名称",
                "输入", JOptionPane.QUESTION_MESSAGE);

        while (!Stringtool.isStringEmpty(s, false)) {
            if (Uitool.getSubTreeNode(tn, s) == null) {
                WfTreeNode sub = new WfTreeNode(TreeNodeType.Branch, s);
                tn.add(sub);

                String xpath = Wftool.getXPath(p);
                // Adds the separator only when it is missing: selection path "a" with name "b"
                // gives "a/b", while a path already ending in "/", such as "/", gives "/b".
                if (!xpath.endsWith("/")) {
                    xpath += "/";
                }
                xpath += s;
                getTreeModel().nodeStructureChanged(tn);
                Uitool.expandAllJTreeNode(jtree);
                // 保存
                if (!updateFolderData(xpath, DataAction.Insert)) {
                    tn.remove(sub);
                    getTreeModel().nodeStructureChanged(tn);
                    JOptionPane.showMessageDialog(this,
                            "保存失败：\n" + errInfo.toString(),
                            "错误", JOptionPane.ERROR_MESSAGE);
                }
                // Returns after one attempt, whether the insert succeeded or not.
                return;
            }

            s = JOptionPane.showInputDialog(this,
                    "子目录" + s + "已经存在。请重新输入子目录名称",
                    "输入", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Inserts one folder row, or deletes a folder subtree, within a single transaction, committing
     * on success and rolling back on any exception. Update is not handled, as the assert states.
     */
    private boolean updateFolderData(String xpath, DataAction dataAction) {
        assert (dataAction != DataAction.Update);
        Session session = wfSessionManager.getSession(null);
        if (session == null) {
            return false;
        }

        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            switch (dataAction) {
                case Insert: {
                    TlFolder tlFolder = new TlFolder(templDomainId,
                            xpath, Wftool.getParentXPath(xpath), "");
                    session.save(tlFolder);
                    break;
                }
                case Delete: {
                    // Builds the LIKE pattern for everything below xpath: both "a/b" and "a/b/"
                    // become the escaped "a/b/" followed by %, so the trailing slash is never
                    // doubled.
                    String prefix = Stringtool.escapeLike(xpath.endsWith("/") ? xpath : xpath + "/") + "%";
                    String hql = String.format("delete from %s t where t.templDomainId=? and (t.path=? or t.path like ? escape '!')",
                            TlFolder.class.getName());
                    Query qry = session.createQuery(hql);
                    qry.setInteger(0, templDomainId);
                    // Deleting "a/b" also deletes "a/b/c", but not "a/bc".
                    qry.setString(1, xpath);
                    qry.setString(2, prefix);
                    qry.executeUpdate();
                    // Templates stored at or below the same path are deleted with the same bound
                    // values, inside the same transaction tx as the folder rows.
                    hql = String.format("delete from %s t where t.templDomainId=? and (t.path=? or t.path like ? escape '!')",
                            TlTemplateReg.class.getName());
                    qry = session.createQuery(hql);
                    qry.setInteger(0, templDomainId);
                    qry.setString(1, xpath);
                    qry.setString(2, prefix);
                    qry.executeUpdate();
                    break;
                }

            }

            Htool.closeSessionWithCommit(tx, session, errInfo);
            if (SGlobal.debugLogEnable) {
                log.debug("%s TlFolder  ok: %s.", dataAction, xpath);
            }
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("%s TlFolder failed(%s). %s : %s.",
                    dataAction, xpath, ex.getClass().getName(), ex.toString()));
            Htool.closeSessionWithRollback(tx, session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
    }

    /**
     * Asks for a template name that is not in templatesByName, so it must be unique across the
     * whole domain rather than only within this folder, and asks again on a duplicate. The name
     * serves as the node label and as the first two string fields of the new TlTemplateReg, whose
     * path is the folder's xpath.
     */
    void folderAct_createTemplate(TreePath p, WfTreeNode tn) {
        String s = JOptionPane.showInputDialog(this, "请输入模板ID",
                "输入", JOptionPane.QUESTION_MESSAGE);

        while (!Stringtool.isStringEmpty(s, false)) {
            if (!templatesByName.containsKey(s)) {
                WfTreeNode sub = new WfTreeNode(TreeNodeType.Leaf, s);
                tn.add(sub);

                String xpath = Wftool.getXPath(p);
                getTreeModel().nodeStructureChanged(tn);
                Uitool.expandAllJTreeNode(jtree);

                // create template reg.
                maxTemplateID++;
                // The id comes from the incremented maxTemplateID, so 7 becomes 8.
                TlTemplateReg templateReg = new TlTemplateReg(templDomainId,
                        maxTemplateID, s, s, xpath, "");
                if (!updateTemplateRegData(templateReg, DataAction.Insert)) {
                    tn.remove(sub);
                    getTreeModel().nodeStructureChanged(tn);
                    JOptionPane.showMessageDialog(this,
                            "保存失败：\n" + errInfo.toString(),
                            "错误", JOptionPane.ERROR_MESSAGE);
                    return;
                }
                // The maps learn of the template only after the insert succeeds, which keeps them
                // in step with the tree.
                templatesByID.put(templateReg.getTemplId(), templateReg);
                templatesByName.put(templateReg.getTemplName(), templateReg);

                return;
            }

            s = JOptionPane.showInputDialog(this,
                    "模板ID " + s + " 已经存在。请重新输入模板ID",
                    "输入", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Saves, deletes or updates one template row in its own transaction; returns false if no
     * session can be had or the operation throws, leaving the reason in errInfo.
     */
    boolean updateTemplateRegData(TlTemplateReg templateReg, DataAction dataAction) {
        Session session = wfSessionManager.getSession(null);
        if (session == null) {
            return false;
        }

        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            switch (dataAction) {
                case Insert:
                    session.save(templateReg);
                    break;

                case Delete: {
                    // The delete matches the row by domain and id, both formatted into the HQL as
                    // integers, so the name plays no part.
                    String hql = String.format("delete from %s t where t.templDomainId =%d and t.templId = %d",
                            TlTemplateReg.class.getName(), templateReg.getTemplDomainId(),
                            templateReg.getTemplId());
                    session.createQuery(hql).executeUpdate();
                    break;
                }

                case Update:
                    session.update(templateReg);
                    break;
            }

            Htool.closeSessionWithCommit(tx, session, errInfo);
            if (SGlobal.debugLogEnable) {
                log.debug("%s TlFolder  ok: %s.", dataAction, templateReg.getTemplName());
            }
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("%s TlFolder failed(%s). %s : %s.",
                    dataAction, templateReg.getTemplName(), ex.getClass().getName(), ex.toString()));
            Htool.closeSessionWithRollback(tx, session, errInfo);
            log.error(errInfo.toString());
            return false;
        }
    }

    /**
     * Writes the edited fields into the bound template, updates it in the database, and then shows
     * a success or error dialog.
     */
    @Override
    public void saveButton_actionPerformed(ActionEvent e) {
        if (componentsBinder == null) {
            return;
        }
        // The old name is read before saveAll, since saveAll may rename the object, and the old
        // key must be removed from templatesByName.
        String oldName = componentsBinder.getBindedObj().getTemplName();
        componentsBinder.saveAll();
        TlTemplateReg templateReg = componentsBinder.getBindedObj();
        boolean success = updateTemplateRegData(templateReg, DataAction.Update);

        templatesByID.put(templateReg.getTemplId(), templateReg);
        // A renamed template is found, and shown in the tree, under its new name.
        templatesByName.remove(oldName);
        templatesByName.put(templateReg.getTemplName(), templateReg);
        WfTreeNode tn = getSelectionTreeNode();
        // The selected leaf is relabelled only if it still shows the old name.
        if (tn != null && oldName.equals(tn.getUserObject())) {
            tn.setUserObject(templateReg.getTemplName());
            getTreeModel().nodeChanged(tn);
        }

        if (success) {
            JOptionPane.showMessageDialog(this,
                    "保存完毕", "信息", JOptionPane.INFORMATION_MESSAGE);
        } else {
            JOptionPane.showMessageDialog(this,
                    "保存失败：\n" + errInfo.toString(),
                    "错误", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * When the args pane is the source of the change, it already reflects the new arguments, so
     * only the editor's list is refreshed; otherwise the args pane is first rebuilt from the
     * editor's template.
     */
    public void onArgsListRefreshed(Class originateClass) {
        if (!ArgsManagerPane.class.equals(originateClass)) {
            argsManagerPane.wfinit(templateEditorPane.templ, this);
        }
        templateEditorPane.refreshArgsList();

    }
}
