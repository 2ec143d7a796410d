/*
 * Builds a Swing tree of subject directories, subject templates and their activities from the
 * local resource container, and creates or imports subjects and activities through it. refresh
 * empties the root and the container's subject collections, reloads them from the base store, and
 * then adds nodes in three layers: directories from each xpath, a leaf for each subject under its
 * path, and a leaf for each of that subject's activities. Every node it creates gets a "NodeType"
 * client property, which getNodeType reads back. createActivity and importAct first save the
 * activity through the container. They then write return-value and property rows through the
 * persistence API, opening and freeing a "bca" handle for each write. Finally they add the
 * activity node to the subject node and fire nodeStructureChanged.
 */
package com.dormelio.studio.top.mmc;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.SubjectTreeLeaf;
import com.dormelio.kernel.po.WfActReg;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfActRetValuesReg;
import com.dormelio.kernel.po.WfActSerialUnit;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.templ.WfActPropReg;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultTreeModel;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Hibernate;

/**
 * 改进的主体目录树.
 * 
 * 语法糖作用. 比如, 主体也看做是一种特殊的目录. 主体下面的节点, 看做是主体目录下面的节点. <br>
 * 
 */
public class BcaResTreeModel_onSubjAct extends DefaultTreeModel {
    static final Log log = LogFactory.getLog();
    final WfTreeNode rootNode;
    /**
     * app and api are read once when the model is built; checkApi fills them again if either is
     * null before any persistence call.
     */
    BStudioApp app = BstudioGlobal.getApp();
    PersistClientApi api = app.getPersistClientApi();
    /**
     * One Ret instance is shared by every getHandle, updatePo, hqlUpdate and freeHandle call in
     * this model.
     */
    final Ret ret = new Ret();

    /**
     * 创建新的活动. 创建之后, 顺便登记2个返回值: success 和 failure.
     */
    public WfActRegRt createActivity(WfSubjectTemplateReg subjectTemplateReg,
            String activityId, WfTreeNode subjNode) {
        WfActReg act = new WfActReg();
        WfActRegRt actRt = new WfActRegRt(act);
        try {
            // copyProperties moves every template property that the activity can also write, so
            // shared fields come from the subject template; the setters below then override the
            // activity-specific ones.
            PropertyUtils.copyProperties(act, subjectTemplateReg);
            act.setActivityId(activityId);
            act.setActivityName(activityId);
            act.setParentAct("auto");
            act.setTempIconPath(activityId + ".gif");
            // The new display serial is one above the highest existing one and never below 2:
            // serials 3 and 7 give 8, and a subject with no activities gives 2.
            int maxSerial = 1;
            for (WfActRegRt a : subjectTemplateReg.activities.values()) {
                maxSerial = Math.max(maxSerial, a.getActReg().getDispSerial());
            }
            act.setDispSerial(maxSerial + 1);
            // Deletes any return-value rows already stored for this subject and activity id before
            // the two defaults are saved, so a reused id starts with only success and failure.
            this.clearRetValues(actRt);
            this.accRetValue(actRt, "success", "SUCCESS", 100);
            this.accRetValue(actRt, "failure", "ERROR", 90);
            // The node is added to the tree only when the container save succeeds; a failed save
            // returns null and leaves the tree unchanged.
            if (this.app.localResContainer.saveWfActReg(actRt).isRetSuccess()) {
                WfTreeNode actNode = new WfTreeNode(
                        WfTreeNode.TreeNodeType.Leaf, actRt, actRt.getBestIcon());
                actNode.setDisplayText(act.getActivityId());
                actNode.setClientProperty("NodeType", NodeType_onSubjAct.Act);
                subjNode.add(actNode);
                this.nodeStructureChanged(subjNode);
                return actRt;
            }
            return null;
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
                    + ex.getMessage(), ex);
            Wftool.messageDialog(false, ex.toString());
            return null;
        }
    }

    /**
     * 基于目录, 创建主体.
     */
    public WfSubjectTemplateReg createSubjectTemplate(String subjTempId,
            WfTreeNode tn) {
        WfSubjectTemplateReg r = new WfSubjectTemplateReg();
        r.setSubjectTemplateId(subjTempId);
        r.setSubjectTemplateName(subjTempId);
        r.setXpath((String) tn.getClientProperty("xpath")); // 就是当前目录的xpath
        r.setParent("auto");
        r.setDispSerial(50);
        r.setEditable(true);
        LocalResContainer localResContainer = this.app.localResContainer;
        if (localResContainer.saveWfSubjectTemplateReg(r).isRetSuccess()) {
            // Rebuilds the whole tree rather than inserting one node, so the new subject appears
            // under the directory given by its xpath.
            this.refresh();
            return r;
        }
        return null;
    }

    public void deleteAct(WfActRegRt act) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void deleteSubject(WfSubjectTemplateReg subj) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    public void deleteSubjectDir(String subjectDir) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * A node without a "NodeType" property counts as a subject directory, so path nodes that never
     * got tagged still behave as directories.
     */
    NodeType_onSubjAct getNodeType(WfTreeNode tn) {
        Object nt = tn.getClientProperty("NodeType");
        if (nt == null)
            return NodeType_onSubjAct.SubjDir;
        return (NodeType_onSubjAct) nt;
    }

    WfSubjectTemplateReg getSubjectTemplate(String subjectTemplateId) {
        LocalResContainer localResContainer = this.app.localResContainer;
        return localResContainer.getSubjectTemplateByID(subjectTemplateId);
    }

    /**
     * 从BASE库中, 把相关记录, 刷新到树中. <br>
     * 
     */
    public void refresh() {
        // The root and the container's directory and subject collections are cleared before
        // loading, so the two loops below read only freshly loaded records, with no duplicates
        // from an earlier refresh.
        this.rootNode.removeAllChildren();
        LocalResContainer localResContainer = this.app.localResContainer;
        localResContainer.subjectDirs.clear();
        localResContainer.subjectTemplates.clear();
        localResContainer.loadSubjectTemplatesFromWfBase();

        // 目录
        for (SubjectTreeLeaf dir : localResContainer.subjectDirs) {
            List<WfTreeNode> dirNodes = new ArrayList<WfTreeNode>();
            // dirNodes starts empty for each path, and whatever the call leaves in it is tagged as
            // a directory, together with the node returned for the path.
            WfTreeNode xnode = Uitool.createWfTreeXPath(dir.xPath, this.rootNode, dirNodes);
            xnode.setClientProperty("NodeType", NodeType_onSubjAct.SubjDir);
            for (WfTreeNode n : dirNodes) {
                n.setClientProperty("NodeType", NodeType_onSubjAct.SubjDir);
            }
        }
        // 主体
        for (WfSubjectTemplateReg subjTempl : localResContainer.subjectTemplates.values()) {
            List<WfTreeNode> dirNodes = new ArrayList<WfTreeNode>();
            WfTreeNode xnode = Uitool.createWfTreeXPath(subjTempl.getXpath(), this.rootNode,
                    dirNodes);
            // A subject whose xpath yields no node is left out of the tree together with its
            // activities, but any path nodes gathered for it are still tagged as directories.
            if (xnode != null) {
                WfTreeNode subjNode = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, subjTempl,
                        subjTempl.getBestIcon());
                subjNode.setClientProperty("NodeType", NodeType_onSubjAct.Subj);
                subjNode.setDisplayText(subjTempl.subjectTemplateName);
                xnode.add(subjNode);
                // 增加, 其下面的活动.
                for (WfActRegRt act : subjTempl.activities.values()) {
                    WfTreeNode actNode = new WfTreeNode(
                            WfTreeNode.TreeNodeType.Leaf, act, act.getBestIcon());
                    actNode.setDisplayText(act.getActivityId());
                    actNode.setClientProperty("NodeType", NodeType_onSubjAct.Act);
                    subjNode.add(actNode);
                }
            }
            for (WfTreeNode n : dirNodes) {
                n.setClientProperty("NodeType", NodeType_onSubjAct.SubjDir);
            }
        }
        // Changes are announced with a single structure-change event on the root after the tree
        // has been rebuilt.
        this.nodeStructureChanged(this.rootNode);
    }

    /**
     * 导入活动.
     */
    WfActRegRt importAct(WfSubjectTemplateReg subjectTemplateReg, WfActSerialUnit u, WfTreeNode subjNode) {
        WfActReg act = new WfActReg();
        WfActRegRt actRt = new WfActRegRt(act);
        try {
            // The imported activity takes its fields from the serialized unit and is then moved to
            // the target subject, with a fresh display serial computed the same way as in
            // createActivity.
            PropertyUtils.copyProperties(act, u.getActReg());
            act.setSubjectTemplateId(subjectTemplateReg.getSubjectTemplateId());
            int maxSerial = 1;
            for (WfActRegRt a : subjectTemplateReg.activities.values()) {
                maxSerial = Math.max(maxSerial, a.getActReg().getDispSerial());
            }
            act.setDispSerial(maxSerial + 1);
            // Views and return values are copied onto the runtime object before the container
            // save, so that save sees them.
            actRt.propertyViewList.addAll(u.getPropertyViewList());
            actRt.methodViewList.addAll(u.getMethodViewList());
            actRt.registeredRetValues.putAll(u.getRegisteredRetValues());
            if (this.app.localResContainer.saveWfActReg(actRt).isRetSuccess()) {
                // 这里才是真实的存档入库!!.
                for (WfPropertyView v : u.getPropertyViewList()) {
                    this.accPropertyView(actRt, v);
                }
                for (WfActRetValuesReg v : u.getRegisteredRetValues().values()) {
                    this.accRetValue(actRt, v.getRetVal(), v.getConnectionStyleID(),
                            v.getPopPriority());
                }
                WfTreeNode actNode = new WfTreeNode(
                        WfTreeNode.TreeNodeType.Leaf, actRt, actRt.getBestIcon());
                actNode.setDisplayText(act.getActivityId());
                actNode.setClientProperty("NodeType", NodeType_onSubjAct.Act);
                subjNode.add(actNode);
                this.nodeStructureChanged(subjNode);
                return actRt;
            }
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
                    + ex.getMessage(), ex);
            Wftool.messageDialog(false, ex.toString());
        }
        // Reached when the container save fails or an exception was caught; in either case nothing
        // is added to the tree.
        return null;
    }

    /**
     * 创建一个新的.
     */
    public BcaResTreeModel_onSubjAct() {
        // The root is a branch node with a fixed label, tagged Root so that getNodeType tells it
        // apart from directories.
        super(new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "BCA系统-主体目录"));
        this.rootNode = (WfTreeNode) this.getRoot();
        rootNode.setClientProperty("NodeType", NodeType_onSubjAct.Root);
    }

    /**
     * Builds a property record by first copying matching fields from the activity's runtime
     * object, then mapping the view onto it. dispName becomes propName and propKey becomes
     * varName. The char fields become one-character strings, and the edit style becomes its
     * toString text.
     */
    private void accPropertyView(WfActRegRt act, WfPropertyView v) {
        try {
            this.checkApi();
            WfActPropReg p = new WfActPropReg();
            PropertyUtils.copyProperties(p, act);
            p.setDefVal(v.getDefVal());
            p.setDispSerial(v.getDispSerial());
            p.setEditPluginInfo(v.getEditPluginInfo());
            p.setEditStyleCustomPlugin(v.getEditStyleCustomPlugin());
            p.setEditStyleId(v.getEditStyle().toString());
            p.setLivePeriod(Character.toString(v.getLivePeriod()));
            p.setNote(v.getNote());
            p.setNotifyBindEnable(v.isNotifyBindEnable());
            p.setPropName(v.getDispName());
            p.setRuntimeCheckEnable(v.isRuntimeCheckEnable());
            p.setSetable(v.isSetable());
            p.setValidCondition(v.getValidCondition());
            p.setVarName(v.getPropKey());
            p.setVarType(Character.toString(v.getVarType()));
            // Each save opens its own "bca" handle and frees it afterwards. An exception thrown
            // between the two calls is logged and nothing further is done.
            int handle = this.api.getHandle("bca", this.ret);
            this.api.updatePo(handle, PoUpdateAction.Save, p, this.ret);
            this.api.freeHandle(handle, this.ret);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
                    + ex.getMessage(), ex);
        }
    }

    /**
     * Stores the record in the activity's registeredRetValues under retVal before saving it, so a
     * second call with the same retVal replaces the earlier entry in memory.
     */
    private void accRetValue(WfActRegRt act, String retVal, String styleId, int popPriority) {
        try {
            this.checkApi();
            WfActRetValuesReg p = new WfActRetValuesReg();
            PropertyUtils.copyProperties(p, act);
            p.setRetVal(retVal);
            p.setConnectionStyleID(styleId);
            p.setPopPriority(popPriority);
            act.registeredRetValues.put(retVal, p);
            int handle = this.api.getHandle("bca", this.ret);
            this.api.updatePo(handle, PoUpdateAction.Save, p, this.ret);
            this.api.freeHandle(handle, this.ret);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
                    + ex.getMessage(), ex);
        }
    }

    /**
     * Lazily restores app and api when they are null; every method that calls the persistence API
     * calls this first.
     */
    private void checkApi() {
        if (this.app == null)
            this.app = BstudioGlobal.getApp();
        if (this.api == null)
            this.api = this.app.getPersistClientApi();
    }

    /**
     * 清除掉, 原来的RetValue定义.
     */
    private void clearRetValues(WfActRegRt act) {
        // Deletes every return-value row whose subjectTemplateId and activityId match the
        // activity's. The two positional parameters are bound in the same order as the
        // placeholders.
        this.checkApi();
        int handle = this.api.getHandle("bca", this.ret);
        String hql = String.format("delete from %s t where t.subjectTemplateId=? and t.activityId=?",
                WfActRetValuesReg.class.getName());
        HqlParameters p = new HqlParameters();
        p.addParameter(Hibernate.STRING, act.getSubjectTemplateId());
        p.addParameter(Hibernate.STRING, act.getActivityId());
        this.api.hqlUpdate(handle, hql, p, this.ret);
        this.api.freeHandle(handle, this.ret);
    }

    /**
     * These values are stored in each node's "NodeType" client property.
     */
    enum NodeType_onSubjAct {
        Root, SubjDir, Subj, Act, Unknown;
    }
}
