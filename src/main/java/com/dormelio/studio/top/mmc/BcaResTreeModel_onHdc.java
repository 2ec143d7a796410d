/*
 * Tree model that files data connections under two fixed branches by their active flag, one for
 * active connections and one for dormant ones. refresh reloads the whole list from the persistence
 * client, ordered by alias, and rebuilds both branches. addHdcNode adds a single connection and
 * onHdcRemoved drops one.
 */
package com.dormelio.studio.top.mmc;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.tree.DefaultTreeModel;

public class BcaResTreeModel_onHdc extends DefaultTreeModel {

    static final Log log = LogFactory.getLog();
    final WfTreeNode rootNode;
    final WfTreeNode activeDirNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "活动连接");
    final WfTreeNode silenceDirNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "沉寂连接");
    /**
     * Result holder that is passed to each persistence call in refresh; the success check after
     * the query reads it.
     */
    final Ret ret = new Ret();

    public BcaResTreeModel_onHdc() {
        super(new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "BCA系统-数据连接"));
        rootNode = (WfTreeNode) this.getRoot();
        rootNode.add(activeDirNode);
        rootNode.add(silenceDirNode);
    }

    /**
     * Both the icon and the branch follow isActiveFlag at the time of the call. This method fires
     * no model event, which is why refresh sends a single notification at its end.
     */
    public WfTreeNode addHdcNode(HibDataConnect hdc) {
        WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, hdc);
        tn.setDisplayText(hdc.getAlias());
        tn.setIcon(Wftool.getIcon(hdc.isActiveFlag()? "OnlineDb.gif": "OfflineDb.gif",
                Const.WfIconType.Util));
        if (hdc.isActiveFlag()){
            activeDirNode.add(tn);
        }
        else{
            this.silenceDirNode.add(tn);
        }
        return tn;
    }

    /**
     * Searches only the branch that matches the connection's current active flag, scanning
     * children from last to first. It removes the first node whose connection has the same alias
     * and notifies that branch; if no node matches, nothing changes.
     */
    public void onHdcRemoved(HibDataConnect hdc){
        WfTreeNode ptn = hdc.isActiveFlag() ? 
            this.activeDirNode : this.silenceDirNode;
        for (int i = ptn.getChildCount() - 1; i >= 0;i--){
            WfTreeNode tn = (WfTreeNode)ptn.getChildAt(i);
            HibDataConnect c = (HibDataConnect)tn.getUserObject();
            if (c.getAlias().equals(hdc.getAlias())){
                tn.removeFromParent();
                this.nodeStructureChanged(ptn);
                return;
            }
        }
    }
    
    void refresh() {
        // 清除所有子节点，然后重新添加
        this.activeDirNode.removeAllChildren();
        this.silenceDirNode.removeAllChildren();
        BstudioGlobal.getApp().checkPersistClientReady();
        PersistClientApi baseApi = BstudioGlobal.getApp().getPersistClientApi();
        int handle = baseApi.getHandle("bca", ret);
        try {
            // For example, connections aliased b, a and c come back as a, b, c, and each branch
            // lists its share in that order because addHdcNode appends.
            String hql  = String.format("from %s t order by t.alias",
                    HibDataConnect.class.getName()) ;
            List<HibDataConnect> hdcs = baseApi.hqlQuery(handle,hql , ret);
            if (!ret.isRetSuccess()){
                Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, 
                    "查询数据连接错误：%s" , ret.toString());
                // After a failed query both branches are already empty, so the tree is still told
                // to redraw before returning, and the finally block frees the handle on this path
                // too.
                this.nodeStructureChanged(rootNode);
                return;
            }
            for (HibDataConnect hdc:hdcs){
                this.addHdcNode(hdc);
            }
        } finally {
            baseApi.freeHandle(handle, ret);
        }
        this.nodeStructureChanged(rootNode);
    }
}
