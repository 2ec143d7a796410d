/*
 * Keeps a Swing tree of route folders and route leaves for one template domain in step with rows
 * held on a persistence server. refresh rebuilds the tree from the server. With a name filter it
 * shows only matching routes, under folders built from their paths; without one it loads every
 * directory row and the routes stored in each. Folder nodes keep their slash-separated path under
 * the XPATH client property, and route leaves keep their TRouteDiaglamReg record. The create
 * methods attach a node and detach it again if the server save fails, while the delete methods
 * detach nodes only after the server accepts the batch. Server work runs under a handle taken with
 * getHandle and released with freeHandle.
 */
package com.dormelio.studio.templ.panes.troute;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.service.ps.PoUpdateBean;
import com.dormelio.studio.templ.TemplateGuiState;
import com.dormelio.studio.templ.Trtool;
import com.dormelio.studio.templ.top.TemplateWorkTopComponent;
import com.dormelio.studio.top.FixPalatteTopComponent;
import com.dormelio.templ.po.TRouteDiaglamReg;
import com.dormelio.templ.po.TRouteDir;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Pattern;

import javax.swing.Icon;
import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.hibernate.Hibernate;

public class TRouteTreeModel extends DefaultTreeModel {

    static final Log log = LogFactory.getLog();
    /**
     * Client-property key for a folder's path: the root holds "", a first-level folder "/name", a
     * deeper one "/name/sub".
     */
    final static String KEY_XPATH = "XPATH";
    final WfTreeNode root;
    int templDomainId = 0;
    PersistClientApi psApi = null;
    /**
     * Server handle shared by refresh, createTRoute and the delete methods. loadRoutes and
     * loadRoutesOnFolder query through it, so they rely on the value refresh has just taken;
     * refresh sets it back to -1 after freeing it.
     */
    int handle = -1;
    /**
     * Compiled name filter; null lets every route name pass isNameMatched.
     */
    Pattern pattern = null;
    /**
     * Every route record read by the load methods, whether or not its name passes the filter;
     * exposed through getTemplates.
     */
    private I_DupKeyMap<Integer, String, TRouteDiaglamReg> troutes;
    final Icon textLeafIcon = Wftool.getIcon("Text.gif", Const.WfIconType.Util);
    final Icon argLeafIcon = Wftool.getIcon("InArgs.gif", Const.WfIconType.Toolbar);
    private I_DupKeyMap<Integer, String, TlTemplateTextReg> textRegs;
    private final Map<String, TlArgsReg> args = new TreeMap<String, TlArgsReg>();
    /**
     * Result shared with the callers of updateOnePojo: after a false return, createSubFolder and
     * createTRoute log psRet's info string.
     */
    final Ret psRet = new Ret();

    /**
     * The map constructor declares the two checked exceptions caught below; if one is thrown,
     * troutes stays null.
     */
    public TRouteTreeModel(WfTreeNode _root) {
        super(_root);
        this.root = _root;

        try {
            //noinspection unchecked
            troutes = new DupKeyMap<Integer, String, TRouteDiaglamReg>("", HashMap.class);

            // The root's path is empty, so parent + "/" + name in createSubFolder gives "/name"
            // for a first-level folder.
            root.setClientProperty(KEY_XPATH, "");

        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Creates the client only when none is set, then asks it to connect on every call. A false
     * return, after a fatal log, stops updateOnePojo.
     */
    private boolean checkPersistApi() {
        if (psApi == null) {
            psApi = new PersistClientApi();
        }

        if (!psApi.connectServer().isRetSuccess()) {
            log.fatal("psApi.connectServer() error.");
            return false;
        }

        return true;
    }

    /**
     * Adds a branch under the node at tp and saves a matching TRouteDir row; tp must not be null.
     * The node is attached before the save, so its path can be taken from the parent. If the save
     * fails it is detached again and no change event is fired.
     */
    void createSubFolder(TreePath tp, String subFolder) {
        assert tp != null;
        WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();

        WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, subFolder);
        tn.add(n);

        String parentXPath = (String) tn.getClientProperty(KEY_XPATH);
        // Example: parent "/a" and subFolder "b" give "/a/b"; under the root, "" and "b" give
        // "/b".
        String xpath = parentXPath + "/" + subFolder;
        n.setClientProperty(KEY_XPATH, xpath);

        //add to database
        TRouteDir dir = new TRouteDir(templDomainId, xpath, parentXPath,         "");
        if (!updateOnePojo(dir, PoUpdateAction.Save, TRouteDir.class)) {
            log.error(psRet.getInfoString());
            n.removeFromParent();
            return;
        }

        nodeStructureChanged(tn);
    }

    /**
     * Adds a route leaf under the node at tp, draws a new id from the server serial generator and
     * saves a TRouteDiaglamReg. The record's path is the parent folder's own path, so routes share
     * their folder's XPATH instead of extending it. psApi is used without a null check, so refresh
     * or updateOnePojo must have set it first.
     */
    void createTRoute(TreePath tp, String rname) {
        assert tp != null;
        WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();

        WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, rname);
        tn.add(n);

        String xpath = (String) tn.getClientProperty(KEY_XPATH);
        n.setClientProperty(KEY_XPATH, xpath);

        //add to database
        Ret ret = new Ret();
        // The handle goes into the field. A non-positive value means none was granted, and the new
        // leaf is detached.
        handle = psApi.getHandle("bca", ret);
        if (handle > 0) {
            if (SGlobal.debugLogEnable) {
                log.debug("handle: %d", handle);
            }
        } else {
            log.error(ret.getInfoString());
            n.removeFromParent();
            return;
        }

        String shandle = TemplateGuiState.getInstance().getSerialGenSHandle(handle, ret, psApi);
        // The new route id is the next server serial, taken from the route serial generator.
        int trouteId = psApi.getNextSerial(handle, shandle, ret);

        TRouteDiaglamReg trouteDiaglamReg = new TRouteDiaglamReg(templDomainId,
                trouteId, rname, xpath, "");
        // updateOnePojo takes and frees its own handle, so the one held here stays open until it
        // is freed below, on both paths.
        if (!updateOnePojo(trouteDiaglamReg, PoUpdateAction.Save, TRouteDiaglamReg.class)) {
            log.error(psRet.getInfoString());
            n.removeFromParent();
            psApi.freeHandle(handle, ret);
            return;
        }

        // deleteTRouteNodes and onTreeNodeClick read this record back from the leaf.
        n.setClientProperty(TRouteDiaglamReg.class.getSimpleName(), trouteDiaglamReg);

        nodeStructureChanged(tn);

        psApi.freeHandle(handle, ret);
    }

    /**
     * Deletes every route and directory row at or below each given folder's path in one server
     * call, and detaches the folder nodes only if that call succeeds. Each node must be a branch
     * with a String XPATH. Returns false after an error dialog when the server rejects the batch,
     * or after a log line when no handle is granted.
     */
    boolean deleteFolderNodes(java.util.List<WfTreeNode> foldersToDelete) {
        // The domain id comes from the global GUI state here, not from the field set by refresh.
        int templDomainId = TemplateGuiState.getInstance().getTemplateDomain().getTemplDomainId();
        List<ParaBindedHql> hqls = new ArrayList<ParaBindedHql>();
        for (WfTreeNode tn : foldersToDelete) {
            assert tn.getTreeNodeType() == WfTreeNode.TreeNodeType.Branch;
            Object tr = tn.getClientProperty(KEY_XPATH);
            assert tr != null && tr instanceof String;

            // The path goes through escapeLike because the query names '!' as its LIKE escape
            // character; the appended "/%" stays a wildcard.
            HqlParameters routeParams = new HqlParameters();
            routeParams.addParameter(Hibernate.STRING, tr);
            routeParams.addParameter(Hibernate.STRING, Stringtool.escapeLike((String) tr) + "/%");
            // The folder's own path and every path below it: "/a" matches "/a" and "/a/b", not
            // "/ab". Routes and directory rows go into the same list and are sent in one
            // hqlsUpdate call.
            hqls.add(new ParaBindedHql(String.format("delete from %s t where t.templDomainId=%d and (t.path=? or t.path like ? escape '!')",
                    TRouteDiaglamReg.class.getName(), templDomainId), routeParams));

            HqlParameters dirParams = new HqlParameters();
            dirParams.addParameter(Hibernate.STRING, tr);
            dirParams.addParameter(Hibernate.STRING, Stringtool.escapeLike((String) tr) + "/%");
            hqls.add(new ParaBindedHql(String.format("delete from %s t where t.templDomainId=%d and (t.troutePath=? or t.troutePath like ? escape '!')",
                    TRouteDir.class.getName(), templDomainId), dirParams));
        }

        //send to server
        Ret ret = new Ret();
        handle = psApi.getHandle("bca", ret);
        if (handle > 0) {
            try {
                psApi.hqlsUpdate(handle, hqls, ret);
                if (ret.isRetSuccess()) {
                    // Nodes are removed only after the whole batch succeeded, so a failure leaves
                    // the tree unchanged.
                    for (WfTreeNode tn : foldersToDelete) {
                        tn.removeFromParent();
                    }
                    nodeStructureChanged(root);
                    return true;
                }

                Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "删除TRoute错误：%s", ret.toString());
                return false;
            } finally {
                // Runs on every path once a handle was granted, including both returns above.
                psApi.freeHandle(handle, ret);
            }
        }

        log.error(ret.getInfoString());
        return false;
    }

    /**
     * For each route leaf, deletes its own row and the rows of every class from
     * Trtool.getTroutebChildrenClasses that have the same domain and route id, all in one server
     * call. Each node must be a leaf carrying a TRouteDiaglamReg.
     */
    boolean deleteTRouteNodes(java.util.List<WfTreeNode> nodesToDelete) {
        List<ParaBindedHql> hqls = new ArrayList<ParaBindedHql>();
        for (WfTreeNode tn : nodesToDelete) {
            assert tn.getTreeNodeType() == WfTreeNode.TreeNodeType.Leaf;
            Object tr = tn.getClientProperty(TRouteDiaglamReg.class.getSimpleName());
            assert tr != null && tr instanceof TRouteDiaglamReg;

            TRouteDiaglamReg reg = (TRouteDiaglamReg) tr;
            // The ids are formatted straight into the HQL: domain 3 and route 42 give "where
            // t.templDomainId=3 and t.trouteId=42". The same criteria is reused for every child
            // class.
            String criteria = String.format("where t.templDomainId=%d and t.trouteId=%d", reg.getTemplDomainId(), reg.getTrouteId());

            hqls.add(new ParaBindedHql(String.format("delete from %s t %s", TRouteDiaglamReg.class.getName(), criteria), null));

            for (String c : Trtool.getTroutebChildrenClasses()) {
                hqls.add(new ParaBindedHql(String.format("delete from %s t %s", c, criteria), null));
            }
        }

        //send to server
        Ret ret = new Ret();
        handle = psApi.getHandle("bca", ret);
        if (handle > 0) {
            try {
                // The child classes must be reported loaded before any delete naming them is sent;
                // on failure nothing is deleted.
                psApi.checkPoClassLoaded(handle, Trtool.getTroutebChildrenClasses(), ret);
                if (!ret.isRetSuccess()) {
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "checkPoClassLoaded错误：%s", ret.toString());
                    return false;
                }

                psApi.hqlsUpdate(handle, hqls, ret);
                if (ret.isRetSuccess()) {
                    for (WfTreeNode tn : nodesToDelete) {
                        tn.removeFromParent();
                    }
                    nodeStructureChanged(root);
                    return true;
                }

                Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "删除TRoute错误：%s", ret.toString());
                return false;
            } finally {
                psApi.freeHandle(handle, ret);
            }
        }

        log.error(ret.getInfoString());
        return false;
    }

    public I_DupKeyMap<Integer, String, TRouteDiaglamReg> getTemplates() {
        return troutes;
    }

    /**
     * Looks for a direct child whose user object equals childName; a null path means the root.
     */
    boolean isChildExist(TreePath tp, String childName) {
        WfTreeNode tn;
        if (tp == null) {
            tn = root;
        } else {
            tn = (WfTreeNode) tp.getLastPathComponent();
        }

        Enumeration e = tn.children();
        while (e.hasMoreElements()) {
            WfTreeNode n = (WfTreeNode) e.nextElement();
            if (Toolfunc.isObjectEquals(childName, n.getUserObject(), true)) {
                return true;
            }
        }

        return false;
    }

    /**
     * matches() needs the whole name to fit the pattern, not just a part of it.
     */
    private boolean isNameMatched(String name) {
        if (pattern == null) {
            return true;
        }

        return pattern.matcher(name).matches();
    }

    /**
     * Used when a filter is set. Reads all routes of the domain ordered by path and, for each
     * matching name, gets the folder node for the route's path from Uitool.createWfTreeXPath and
     * hangs a leaf on it. Only folders leading to a matching route appear.
     */
    private void loadRoutes() {
        String hql = String.format("from %s t where t.templDomainId=? order by t.path", TRouteDiaglamReg.class.getName());
        HqlParameters p = new HqlParameters();
        p.addParameter(Hibernate.INTEGER, templDomainId);

        Ret ret = new Ret();
        List<TRouteDiaglamReg> datas = psApi.hqlQuery(handle, hql, p, ret);

        for (TRouteDiaglamReg d : datas) {
            troutes.put(d);

            if (isNameMatched(d.getTrouteName())) {
                WfTreeNode xnode = Uitool.createWfTreeXPath(d.getPath(), root, new ArrayList<WfTreeNode>());
                assert xnode != null;
                String xp = d.getPath();
                // No TRouteDir rows are read in this mode, so the walk up sets each folder's XPATH
                // from the route path. Example: "/a/b" puts "/a/b" on b and "/a" on a; the next
                // cut gives "" and the walk stops at the root.
                for (WfTreeNode folder = xnode; folder != null && folder != root; folder = (WfTreeNode) folder.getParent()) {
                    folder.setClientProperty(KEY_XPATH, xp);
                    // Math.max keeps the end index at 0 when no slash is found, giving "" instead
                    // of a negative index.
                    xp = xp.substring(0, Math.max(xp.lastIndexOf('/'), 0));
                }

                WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, d.getTrouteName());
                tn.setClientProperty(TRouteDiaglamReg.class.getSimpleName(), d);
                xnode.add(tn);
            }
        }
    }

    /**
     * Adds leaves for the routes stored exactly at xpath, ordered by name; routes in subfolders
     * are not included. On a failed query it logs and adds nothing.
     */
    private void loadRoutesOnFolder(String xpath) {
        String hql = String.format("from %s t where t.templDomainId=? and t.path=? order by t.trouteName", TRouteDiaglamReg.class.getName());
        HqlParameters p = new HqlParameters();
        p.addParameter(Hibernate.INTEGER, templDomainId);
        p.addParameter(Hibernate.STRING, xpath);

        Ret ret = new Ret();
        List<TRouteDiaglamReg> datas = psApi.hqlQuery(handle, hql, p, ret);
        if (!ret.isRetSuccess()) {
            log.error("loadRoutesOnFolder error: hql=<%s>, ret = <%s>", hql, ret.toString());
            return;
        }

        for (TRouteDiaglamReg d : datas) {
            if (isNameMatched(d.getTrouteName())) {
                WfTreeNode xnode = Uitool.createWfTreeXPath(d.getPath(), root, new ArrayList<WfTreeNode>());
                assert xnode != null;

                WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, d.getTrouteName());
                tn.setClientProperty(TRouteDiaglamReg.class.getSimpleName(), d);
                xnode.add(tn);
            }

            // The record goes into troutes even when its name fails the filter.
            troutes.put(d);
        }
    }

    private void loadTextBySyntaxTags(TlTemplateTextReg d, WfTreeNode n) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * A click count above 1 on a route leaf opens the route panel, gives it a new canvas and loads
     * the latest build of the leaf's route into it. Any other click does nothing.
     */
    void onTreeNodeClick(WfTreeNode tn, int clickCount) {
        if (tn.getTreeNodeType() == WfTreeNode.TreeNodeType.Leaf && clickCount > 1) {
            Object obj = tn.getClientProperty(TRouteDiaglamReg.class.getSimpleName());
            assert obj != null && obj instanceof TRouteDiaglamReg;
            TRouteDiaglamReg tr = (TRouteDiaglamReg) obj;

            TemplateWorkTopComponent.getDefault();
            TemplateWorkTopComponent win = TemplateWorkTopComponent.getDefault();
            win.showTRoutePanel();

            win.getTrouteDiagramPanel().createNewCanvas();
            win.getTrouteDiagramPanel().getCanvas().getModel().loadLatestTRouteBuild(tr);

            FixPalatteTopComponent.getDefault();
        }
    }

    /**
     * Rebuilds the whole tree for the given domain. An empty filter shows folders and routes; any
     * other filter is compiled into a regular expression and only matching routes are shown. The
     * new handle stays in the field while the load helpers run and is reset to -1 at the end.
     */
    void refresh(int templDomainId, String filterString) {
        this.templDomainId = templDomainId;
        pattern = Stringtool.isStringEmpty(filterString) ? null : Regxtool.compileRegularX(filterString, true, true);

        AbstractStudioApp app = AbstractStudioApp.getApp();
        // Replaces any client made by checkPersistApi with the application's own.
        psApi = app.getPersistClientApi();
        assert psApi != null && psApi.isReady();

        Ret ret = new Ret();
        this.handle = psApi.getHandle("bca", ret);
        // A failure here is only logged; the loading below still runs with this handle.
        if (handle <= 0) {
            log.error(ret.getInfoString());
        }
        if (!ret.isRetSuccess()) {
            log.error(ret.getInfoString());
        }

        if (pattern != null) {
            root.removeAllChildren();

            loadRoutes();
        } else { //folders and routes both needed

            // Ordering by parent path puts a folder's row before the rows of its subfolders,
            // because a parent's parentPath is a shorter prefix of theirs.
            String hql = String.format("from %s t where t.templDomainId=? order by t.parentPath, t.troutePath", TRouteDir.class.getName());
            HqlParameters p = new HqlParameters();
            p.addParameter(Hibernate.INTEGER, templDomainId);

            List<TRouteDir> datas = psApi.hqlQuery(handle, hql, p, ret);

            if (ret.isRetSuccess()) {
                root.removeAllChildren();
                // Routes at the root carry the empty path and have no TRouteDir row, so they are
                // loaded first, on their own.
                loadRoutesOnFolder("");
                for (TRouteDir d : datas) {
                    WfTreeNode xnode = Uitool.createWfTreeXPath(d.getTroutePath(), root, new ArrayList<WfTreeNode>());
                    assert xnode != null;

                    loadRoutesOnFolder(d.getTroutePath());

                    // Every folder with a row gets its path here, even an empty one, so
                    // createSubFolder can extend it later.
                    xnode.setClientProperty(KEY_XPATH, d.getTroutePath());
                }
            } else {
                log.error("hqlQuery: %s", ret.getInfoString());
            }
        }

        // A single structure event covers the whole rebuilt tree.
        nodeStructureChanged(root);

        psApi.freeHandle(handle, ret);
        handle = -1;
    }

    void refresh(TRouteDiaglamReg t, WfTreeNode tn) {
    }

    /**
     * Saves, updates or deletes one object on the server, as act says, after checking that its
     * class is loaded there. Returns true only when every step succeeds. On failure the reason is
     * left in psRet, including any caught exception. It uses its own local handle and leaves the
     * field untouched.
     */
    boolean updateOnePojo(Object pojo, PoUpdateAction act, java.lang.Class pojoClass) {
            if (!checkPersistApi()) {
                return false;
            }

            PoUpdateBean ub;
            int handle = -1;
            try {
                handle = psApi.getHandle("bca", psRet);
                if (handle <= 0) {
                    log.error(psRet.getInfoString());
                    return false;
                }

                psApi.checkPoClassLoaded(handle, pojoClass.getName(), psRet);
                if (psRet.isRetSuccess()) {
                    ub = new PoUpdateBean(act, pojo);
                    psApi.updatePo(handle, ub, psRet);
                    return psRet.isRetSuccess();
                } else {
                    return false;
                }

            } catch (Exception ex) {
                psRet.setInfo(String.format("updateOnePojo  failed. %s.", ex.toString()));
                return false;
            } finally {
                // Frees the handle only if one was granted, on every return path.
                if (handle > 0) {
                    psApi.freeHandle(handle, psRet);
                }
            }   
        }
}
