/*
 * Swing tree model that monitors the instances of one workflow and acts on them through the engine
 * client. refresh rebuilds the root's children as one leaf per instance, sorted by instance id,
 * and tags each leaf with a node type and its InstanceSummary through client properties. A click
 * on an instance node goes through showSelectedRowInfo, which fetches the live instance and flow
 * build, notifies observers with the summary, records it in GlobalDebugData and opens the work
 * panel. The kill and delete methods confirm with the user, call the engine once per node, detach
 * the nodes that succeeded and rebuild the tree once. recentSelectedInstNode is the selection
 * state these paths share.
 */
package com.dormelio.studio.top.mmc.dbg.form;

import com.dormelio.api.pub.Ret;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.mmc.bwe.BweConShareBean;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.I_HasObservable;
import com.dormelio.pub.gui.util.WfObservable;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.tools.BcaStudioViewState;
import com.dormelio.studio.top.mmc.dbg.BcaDebugWorkTopComponent;
import com.dormelio.studio.top.mmc.dbg.GlobalDebugData;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;

public class InstMonTreeModel extends DefaultTreeModel implements I_HasObservable {

    /**
     * Kind of tree node, stored under the InstMonTreeNodeType client property; showSelectedRowInfo
     * acts on Inst and ignores the other kinds.
     */
    static enum InstMonTreeNodeType{
        Dir,
        Inst,
        Path,
        ;
    }

    static final Log log = LogFactory.getLog();

    private final StringBuffer errInfo = new StringBuffer();

    /**
     * Kept as WfTreeNode so callers can use its display-text and client-property methods without
     * casting getRoot.
     */
    public final WfTreeNode root;

    /**
     * Taken once when the model is built; every engine call goes through its bweClientApi after
     * checkWorkConnectionsReady succeeds.
     */
    BweConShareBean bweConShareBean = BweConShareBean.getBean();
    /**
     * Observers receive the InstanceSummary of each newly selected instance; switchToView removes
     * them all.
     */
    final WfObservable observable = new WfObservable();
    /**
     * Last instance node selected through showSelectedRowInfo; onTreeNodeClick skips repeat clicks
     * on it.
     */
    WfTreeNode recentSelectedInstNode = null;

    public InstMonTreeModel(WfTreeNode root) {
        super(root);
        this.root = root;
        root.setClientProperty("InstMonTreeNodeType", InstMonTreeNodeType.Dir);
    }

    void clearSelectState() {
        // A node no longer in the tree (its flow refreshed or it was killed) is only forgotten:
        // a structure change on a detached node would reset the whole tree and its selection.
        if(recentSelectedInstNode != null && recentSelectedInstNode.getParent() != null){
            recentSelectedInstNode.removeAllChildren();
            nodeStructureChanged(recentSelectedInstNode);
        }
        recentSelectedInstNode = null;
    }

    /**
     * Returns -1 when connections are not ready, 0 when the user declines, and otherwise the count
     * the engine reports for instances asked to exit; the tree is left unchanged.
     */
    public int safelyShutdownAllInst(){
        if(!bweConShareBean.checkWorkConnectionsReady(true)) {
            Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "checkWorkConnectionsReady failure, deleteInst ignored.");
            return -1;
        }
        boolean b = Wftool.confirmDialog("确认", "安全退出所有实例。确认吗？");
        if(!b) return 0;
        Ret ret = new Ret();
        int killed = bweConShareBean.bweClientApi.safelyShutdownAllInstances(ret);
        Wftool.messageDialog(true, "预约退出的实例总数:" + killed);
        return killed;
    }

    /**
     * Returns -1 when connections are not ready, 0 for an empty request or a declined prompt, and
     * otherwise the number of instances the engine accepted; failures are only logged. Each node
     * must carry an InstanceSummary under sum.
     */
    public int killInstances(List<WfTreeNode> deleteRequest, boolean safelyMode){
        if(Toolfunc.isSetEmptyX(deleteRequest)) return 0;
        if(!bweConShareBean.checkWorkConnectionsReady(true)) {
            Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "checkWorkConnectionsReady failure, deleteInst ignored.");
            return -1;
        }
        boolean b = Wftool.confirmDialogFmt("确认", "删除所选实例(模式:%s)。确认吗？", safelyMode?"安全":"野蛮");
        if(!b) return 0;
        Ret ret = new Ret();
        int killed = 0;
        StringBuffer killedInst = new StringBuffer();
        for(WfTreeNode tn : deleteRequest){
            InstanceSummary sum = (InstanceSummary)tn.getClientProperty("sum");
            assert sum != null;
            // Safe mode asks the instance to shut down by id; otherwise it is killed by id and
            // flow id.
            if(safelyMode){
                bweConShareBean.bweClientApi.safelyShutdownInstance(sum.instID, ret);
            }else{
                bweConShareBean.bweClientApi.killInstance(sum.instID, sum.flowId, ret);
            }
            if(ret.isRetSuccess()){
                ++killed;
                if(SGlobal.debugLogEnable) log.debug("kill inst <%d> ok.", sum.instID);
                // Only successful nodes leave the tree, so failed ones stay visible for another
                // try.
                tn.removeFromParent();
                killedInst.append(sum.instID).append("; ");
            }else{
                log.error("kill inst <%d> failure: %s", sum.instID, ret.getInfoString());
            }
        }//for
        if(killed > 0){
            // One structure change on the root after the loop covers all removals.
            this.nodeStructureChanged(root);
            // The 2 matches the trailing "; " separator; for example, ids 7 and 9 build "7; 9; "
            // and are shown as "7; 9".
            Stringtool.reduceLength(killedInst, 2);
            Wftool.messageDialogFmt("信息", JOptionPane.INFORMATION_MESSAGE, "成功删除的实例：%s", killedInst.toString());
        }
        return killed;
    }

    /**
     * Same return rules as killInstances, for nodes that carry a WfRuntimePath under that property
     * name; each path is killed by its instance id and path id.
     */
    public int deleteRuntimePath(List<WfTreeNode> deleteRequest){
        if(Toolfunc.isSetEmptyX(deleteRequest)) return 0;
        if(!bweConShareBean.checkWorkConnectionsReady(true)) {
            Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "checkWorkConnectionsReady failure, deleteRuntimePath ignored.");
            return -1;
        }
        boolean b = Wftool.confirmDialog("确认", "删除所选路径。确认吗？");
        if(!b) return 0;
        Ret ret = new Ret();
        int killed = 0;
        StringBuffer killedPath = new StringBuffer();
        for(WfTreeNode tn : deleteRequest){
            WfRuntimePath p = (WfRuntimePath)tn.getClientProperty("WfRuntimePath");
            assert p != null;
            bweConShareBean.bweClientApi.killRuntimePath(p.getInstance().instanceId, p.getPathID(), ret);
            if(ret.isRetSuccess()){
                ++killed;
                if(SGlobal.debugLogEnable) log.debug("kill runtime path <%d, %d> ok.", p.getInstance().instanceId, p.getPathID());
                tn.removeFromParent();
                // Successful paths are listed by getPathDesc in the final message.
                killedPath.append(p.getPathDesc()).append("; ");
            }else{
                log.error("kill inst <%d, %d> failure: %s", p.getInstance().instanceId, p.getPathID(), ret.getInfoString());
            }
        }//for
        if(killed > 0){
            this.nodeStructureChanged(root);
            Stringtool.reduceLength(killedPath, 2);
            Wftool.messageDialogFmt("信息", JOptionPane.INFORMATION_MESSAGE, "成功删除的路径：%s", killedPath.toString());
        }
        return killed;
    }

    /**
     * Always returns the same observable, so observers added here are the ones switchToView
     * removes.
     */
    @Override
    public Observable getObservable() {
        return observable;
    }

    /**
     * Clicks on the instance node already selected do nothing, so the engine is not queried again.
     */
    void onTreeNodeClick(WfTreeNode tn,int clickCount) {
        if(tn != recentSelectedInstNode){
            showSelectedRowInfo(tn);
            // showSelectedRowInfo may have detached tn when the instance no longer exists, so a
            // structure change is sent only for the root or a node still in the tree.
            if(tn == root || tn.getParent() != null){
                this.nodeStructureChanged(tn);
            }
        }
    }

    /**
     * 常规刷新：按实例号顺序列出流程的全部实例。
     */
    public List<InstanceSummary> refresh(WfFlowRegRt flow){
        // Old children are removed first in both branches, so a failed or null refresh leaves an
        // empty directory; a previously selected node is detached too, which clearSelectState then
        // notices.
        root.removeAllChildren();
        if( flow != null 
                && bweConShareBean.checkWorkConnectionsReady(true)){
            root.setDisplayText(String.format("实例目录(%s)", flow.getFlowName()));
            Ret ret = new Ret();
            List<InstanceSummary> instances = bweConShareBean.bweClientApi.getAllInstanceSummaryOnFlow(flow.getFlowId(), ret);
            if(instances != null){
                //注意：排个序。
                Map<Integer, InstanceSummary> m = new TreeMap<Integer, InstanceSummary>();
                // The TreeMap keyed by instID orders the nodes ascending, so ids 12, 3 and 7
                // appear as 3, 7, 12; a repeated id keeps the last summary.
                for(InstanceSummary summary : instances){
                    m.put(summary.instID, summary);
                }
                for(InstanceSummary summary : m.values()){
                	WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf,
                            summary.toString(), 
                            Wftool.getIcon("Inst.gif", Const.WfIconType.Toolbar) );
                    tn.setClientProperty("InstMonTreeNodeType", InstMonTreeNodeType.Inst);
                    tn.setClientProperty("sum", summary);
                    // The label is the instance id followed by its start time in parentheses.
                    tn.setDisplayText(String.format("%d(%s)",summary.instID, Timetool.getTimeString(summary.startTime)));
                    root.add(tn);
                }
            }
            this.nodeStructureChanged(root);
            // Returns the engine's list in its own order, not the sorted order shown; it is null
            // when the engine gave none, in which case the root stays empty.
            return instances;
        }else{
            // Without a flow or a ready connection, the root gets the plain title and null is
            // returned.
            root.setDisplayText("实例目录");
            this.nodeStructureChanged(root);
            return null;
        }
    }

    //=================================================================
    void showSelectedRowInfo(WfTreeNode tn) {
        // Nodes without a type property are ignored.
        InstMonTreeNodeType type = (InstMonTreeNodeType)tn.getClientProperty("InstMonTreeNodeType");
        if(type == null) return ;
        switch(type){
            case Inst:{
                // The previous selection's children are dropped before tn becomes the selection;
                // tn is recorded even if the connection check below fails.
                this.clearSelectState();
                recentSelectedInstNode = tn;
                //--------------------
                InstanceSummary sum = (InstanceSummary)tn.getClientProperty("sum");
                assert sum != null;
                if(!bweConShareBean.checkWorkConnectionsReady(true)) return;
                Ret ret = new Ret();
                WfInstance inst = bweConShareBean.bweClientApi.getInstance(sum.instID, ret);
                // An instance the engine no longer has is reported and its node removed, which
                // leaves recentSelectedInstNode on a detached node that clearSelectState later
                // just forgets.
                if(inst == null){
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "inst <%d> not found in bwe. Perhaps destroyed for the moment.", sum.instID);
                    tn.removeFromParent();
                    this.nodeStructureChanged(root);
                    return;
                }
                // Loads the flow build for the instance's flow id and save serial from the local
                // resource container.
                WfFlowBuildRt fvb = bweConShareBean.localResContainer.getFlowVerBuild(sum.flowId, sum.saveSerial, true);
                //other obs.
                observable.setChanged();
                observable.notifyObservers(sum);
                //------------------------------
                GlobalDebugData.getInstance().setTopInstance(inst);
                GlobalDebugData.getInstance().setTopInstanceSummary(sum);
                BcaDebugWorkTopComponent top = BcaDebugWorkTopComponent.getDefault();
                assert top != null;
                top.showInstWorkPanel(inst, fvb);
            }break;
        }//
    }

    /**
     * Leaving the Monitor view unregisters every observer; they have to be added again on return.
     */
    public void switchToView(BcaStudioViewState view){
        if(view != BcaStudioViewState.Monitor){
            observable.deleteObservers();
        }
    }
    //=======================================================================
}
