/*
 * Builds and maintains a Swing tree of workflow definitions, grouping flows fetched from the
 * server by name pattern into directory nodes derived from their package names. Every node carries
 * a "FlowDirTreeNodeType" client property, and focus handling switches on it. refreshDir rebuilds
 * the whole tree and can count running instances per flow through getInstCount, keeping a running
 * total that updateFlowNodeInstCount later adjusts. Focusing a node posts status text and notifies
 * observers with the selected flow unless the view is Nothing. removeFlow deletes flows on the
 * server after two confirmations and then rebuilds the tree.
 */
package com.dormelio.studio.top.flow;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.mmc.bwe.BweConShareBean;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.I_HasObservable;
import com.dormelio.pub.gui.util.WfObservable;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BcaStudioViewState;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.tools.InitTool_bstudio;
import com.dormelio.studio.tools.Nbtool_bstudio;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Queue;
import java.util.TreeSet;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;

public class FlowDirTreeModel extends DefaultTreeModel implements I_HasObservable {
    static final Log log = LogFactory.getLog();
    BStudioApp app = BstudioGlobal.getApp();
    WfTreeNode dirRoot;
    /**
     * Passed to getFlowNameIdMaps so the server call can append error text to it.
     */
    final StringBuffer errInfo = new StringBuffer();
    /**
     * Notified with the focused flow, which is null when a Dir node is focused; switchToView drops
     * all its observers when leaving Monitor.
     */
    final WfObservable observable = new WfObservable();
    final BweConShareBean bweConShareBean = BweConShareBean.getBean();
    /**
     * While this is Nothing, onTreeNodeFocus neither writes the status bar nor notifies observers.
     */
    BcaStudioViewState view = BcaStudioViewState.Nothing;

    /**
     * The root is tagged Root, so focusing it hits the default branch of onTreeNodeFocus and
     * returns null.
     */
    public FlowDirTreeModel(WfTreeNode root) {
        super(root);
        dirRoot = root;
        root.setClientProperty("FlowDirTreeNodeType", FlowDirTreeNodeType.Root);
    }

    /**
     * Set by each refreshDir; updateFlowNodeInstCount does nothing while it is false.
     */
    boolean showInstCount = false;
    /**
     * Sum of the per-flow counts shown on the root node, reset to zero at the start of every
     * refresh.
     */
    int totalInstCount = 0;

    /**
     * Returns 0 when the flow is not in the local container or the server returns no catalog set;
     * otherwise returns the size of the instance catalog set for the flow id.
     */
    private int getInstCount(String flowName) {
        Ret ret = new Ret();

        WfFlowRegRt flow = app.localResContainer.getFlow(flowName, true);
        if (flow == null) return 0;
        TreeSet ss = bweConShareBean.bweClientApi.getInstCatalogOnFlow(flow.getFlowId(), ret);
        return (int) (ss == null ? 0 : ss.size());
    }

    public Observable getObservable() {
        return observable;
    }

    /**
     * A Flow node whose name is unknown locally shows an error dialog, then still posts the
     * not-found text and notifies with a null flow.
     */
    public WfFlowRegRt onTreeNodeFocus(WfTreeNode tn) {
        if (tn == null) return null;

        WfFlowRegRt flow = null;
        String text = "";
        switch ((FlowDirTreeNodeType) tn.getClientProperty("FlowDirTreeNodeType")) {
            case Dir:
                text = "流程目录:" + tn.getClientProperty("package");
                break;
            case Flow:
                String flowName = (String) tn.getUserObject();
                BStudioApp app = BstudioGlobal.getApp();
                flow = app.localResContainer.getFlow(flowName, true);
                if (flow == null) {
                    text = "流程未找到:" + flowName;
                    Wftool.messageDialog("失败", JOptionPane.ERROR_MESSAGE, text);
                    break;
                }
                text = flow.getSummaryText(", ");
                break;
            default:
                return null;
        }

        if (view == BcaStudioViewState.Nothing) {
            return flow;
        }

        Nbtool_bstudio.writeStatusBar(text);
        // setChanged is required first, because Observable.notifyObservers does nothing unless the
        // changed flag is set.
        observable.setChanged();
        observable.notifyObservers(flow);

        return flow;
    }

    public void miExpMyFlows(WfTreeNode tn, String dir) {
        if (tn == null) return;

        String pkg = "";
        switch ((FlowDirTreeNodeType) tn.getClientProperty("FlowDirTreeNodeType")) {
            case Dir:
                pkg = "流程目录:" + tn.getClientProperty("package");
                break;
            default:
                return;
        }
    }

    /**
     * Kept so that refreshDir(null, ...), and the refresh after a removal, can reuse the last
     * filter.
     */
    String recentFilterString = "";

    /**
     * Clears the tree first, so if initialization fails the view is refreshed to show only an
     * empty root and false is returned.
     */
    public boolean refreshDir(String filterString, boolean showInstCount) {
        if (filterString != null) this.recentFilterString = filterString;

        this.showInstCount = showInstCount;
        totalInstCount = 0;

        this.dirRoot.removeAllChildren();

        boolean b = InitTool_bstudio.validateInitialized();
        if (!b) {
            this.nodeStructureChanged(dirRoot);
            return false;
        }

        LocalResContainer localTemplateContainer = app.localResContainer;
        assert localTemplateContainer != null;

        // An empty filter becomes "*". Several patterns are separated by ";", so "order;pay"
        // becomes "*order*" and "*pay*", and "abc*" becomes "*abc*".
        String regx = this.recentFilterString.length() == 0 ? "*" : this.recentFilterString;
        String[] regxs = regx.split(";");

        // 确保每个regx都以星号开始和结束.
        for (int i = 0; i < regxs.length; i++) {
            String s = regxs[i];
            if (!s.endsWith("*")) s = s + "*";
            if (!s.startsWith("*")) s = "*" + s;

            regxs[i] = s;
        }

        // Only the keys, the full flow names, are used below.
        Map<String, Integer> m = app.getWfBaseClientApi().getFlowNameIdMaps(app.getLoginUserId(), regxs, errInfo);

        // 为了流程计数, 连接到服务器.
        this.bweConShareBean.checkWorkConnectionsReady(true);
        assert this.bweConShareBean.isWorkConnectionsReady();

        for (String flowName : m.keySet()) {
            // The full name is split into its package, which becomes the directory path, and the
            // simple name, which is shown on the leaf.
            String pkg = Toolfunc.getPackageNameFromWholeName(flowName);
            String sname = Toolfunc.getSimpleClassName(flowName, "");

            // 将包名转换到目录树
            String flexXPath = Wftool.getFlexXPath(pkg);

            List<WfTreeNode> dirNodes = new ArrayList<>();
            // Each directory node reported in dirNodes is tagged Dir with the flow's package. A
            // flow whose path node comes back null is skipped.
            WfTreeNode xnode = Uitool.createWfTreeXPath(flexXPath, dirRoot, dirNodes);

            for (WfTreeNode n : dirNodes) {
                n.setClientProperty("FlowDirTreeNodeType", FlowDirTreeNodeType.Dir);
                n.setClientProperty("package", pkg);
            }

            if (xnode != null) {
                WfTreeNode n = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, flowName);
                n.setClientProperty("FlowDirTreeNodeType", FlowDirTreeNodeType.Flow);

                if (showInstCount) {
                    int instCount = getInstCount(flowName);
                    // The "name (count)" format written here is the one updateFlowNodeInstCount
                    // parses. Only a non-zero count gets the active icon.
                    n.setDisplayText(String.format("%s (%d)", sname, instCount));
                    n.setIcon(instCount == 0 ? null : Wftool.getIcon("flow-active.gif", Const.WfIconType.Toolbar));

                    totalInstCount += instCount;
                } else {
                    n.setDisplayText(sname);
                }

                xnode.add(n);
            }
        }

        if (showInstCount) dirRoot.setDisplayText(String.format("流程目录 (%d)", totalInstCount));
        else dirRoot.setDisplayText("流程目录");

        // The root's children were replaced wholesale, so the whole structure is reported changed
        // rather than single nodes.
        this.nodeStructureChanged(dirRoot);
        return true;
    }

    /**
     * Flows are removed from the local container only after the server reports success, with one
     * result dialog per flow. The tree is rebuilt with instance counts off, and only if at least
     * one flow was deleted.
     */
    public void removeFlow(Queue<String> flowNames, String recentFilterString) {
        boolean b = Wftool.confirmDialogFmt("危险!", "删除流程[%s]. 确认吗？\n请注意：删除流程是危险动作，一旦删除，无法恢复。", Stringtool.getAllStringsInList(flowNames, ","));
        if (!b) return;
        
        b = Wftool.confirmDialogFmt("危险!", 
        "再次提示：删除流程[%s]. 确认吗？\n请注意：删除流程是危险动作，一旦删除，无法恢复。", Stringtool.getAllStringsInList(flowNames, ","));
        if (!b) return;

        if (!b) return;

        int deletedFlows = 0;

        for (String flowName : flowNames) {
            WfFlowRegRt flow = app.localResContainer.getFlow(flowName, true);
            assert flow != null;

            Ret ret = app.localResContainer.wfBaseClientApi.removeFlowReg(flow.getFlowId());

            if (ret.isRetSuccess()) {
                app.localResContainer.removeFlow(flow.getFlowId());

                Wftool.messageDialogFmt("信息", JOptionPane.INFORMATION_MESSAGE, "流程<%s>被删除。服务器信息：\n%s", flowName, ret.getInfoString());
                deletedFlows++;
            } else {
                Wftool.messageDialogFmt("信息", JOptionPane.ERROR_MESSAGE, "删除流程<%s>失败。服务器信息：\n%s", flowName, ret.getInfoString());
            }
        }

        if (deletedFlows > 0) refreshDir(recentFilterString, false);
    }

    /**
     * Any view other than Monitor removes every observer, so later focus notifications reach no
     * one until observers are added again.
     */
    public void switchToView(BcaStudioViewState view) {
        this.view = view;

        if (view != BcaStudioViewState.Monitor) {
            observable.deleteObservers();
        }
    }

    /**
     * For example, with text "Flow1 (3)" and instCount 5, begin is 6, oldCount is 3, and
     * subSequence(0, 5) drops the space to give "Flow1 (5)". The total then grows by 2.
     */
    public void updateFlowNodeInstCount(WfTreeNode tn, int instCount) {
        if (showInstCount) {
            String oldText = tn.getDisplayText();
            if (oldText == null) return;
            int begin = oldText.indexOf("(");
            int end = oldText.indexOf(")");
            if (begin == -1 || end == -1) return;
            String oldInstCountText = oldText.substring(begin + 1, end);

            // Text between the parentheses that cannot be parsed counts as 0, so the total is
            // adjusted by the full new count.
            int oldCount = Numtool.parseInt(oldInstCountText, 0);

            tn.setDisplayText(String.format("%s (%d)", oldText.subSequence(0, begin - 1), instCount));
            tn.setIcon(instCount == 0 ? null : Wftool.getIcon("flow-active.gif", Const.WfIconType.Toolbar));
            nodeChanged(tn);

            totalInstCount += (instCount - oldCount);
            dirRoot.setDisplayText(String.format("流程目录 (%d)", totalInstCount));
            nodeChanged(dirRoot);
        }
    }
}
