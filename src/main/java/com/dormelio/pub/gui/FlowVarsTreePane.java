/*
 * Builds a tree of a flow build's nodes and their variables, and lets the user select or drag
 * variable references. Each wfinit overload may record a working object for the title label, then
 * calls load. load clears the root, orders the nodes, builds one branch per node and expands the
 * branches that matter. Every leaf carries its reference name in the VAR_NAME client property.
 * getSelectedVarNames reads those names from the selection, and getDragText expands them through
 * the drag model for both the drag handler and outside callers.
 */
package com.dormelio.pub.gui;

import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;

import java.awt.BorderLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 流程变量树: 一个流程构造的各节点(流程, 输入参数, 输出参数, 各活动节点)及其变量.
 * 变量以 "节点名.变量名" 引用, 正在编辑的节点记作 "me".
 * 可拖出选中的变量: 拖出文本为各变量按拖出格式(默认 "${varName}")展开后以 ", " 相连.
 */
public class FlowVarsTreePane extends JPanel {

    private static final long serialVersionUID = 1L;

    /** 叶子节点上存变量引用名的客户属性 */
    public static final String VAR_NAME = "varName";
    /**
     * Placeholder that getDragText replaces with each reference name. As the default drag model it
     * yields the bare name.
     */
    public static final String DRAG_MODEL_VAR = "${varName}";

    private final JLabel titleLabel = new JLabel(" ");
    private final WfTreeNode root = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "流程变量");
    private final DefaultTreeModel treeModel = new DefaultTreeModel(root);
    private final JTree tree = new JTree(treeModel);
    private final JScrollPane treeSP = new JScrollPane(tree);

    private String dragModel = DRAG_MODEL_VAR;
    /**
     * Last flow build passed to load; may be null.
     */
    private WfFlowBuildRt flowBuild;
    private I_WfObjInfo workingObject;

    public FlowVarsTreePane() {
        tree.setCellRenderer(new WfTreeCellRender());
        tree.setRootVisible(true);
        tree.setShowsRootHandles(true);
        tree.setDragEnabled(true);
        tree.setTransferHandler(new TransferHandler() {
            private static final long serialVersionUID = 1L;

            @Override
            public int getSourceActions(JComponent c) {
                return COPY;
            }

            @Override
            protected Transferable createTransferable(JComponent c) {
                String s = getDragText();
                // Returns null when no variable leaf is selected, so no drag starts.
                return s.length() == 0 ? null : new StringSelection(s);
            }
        });
        layoutPane();
    }

    /** 设计器可能给本面板换过布局, 这里恢复 */
    private void layoutPane() {
        // Skips the rebuild when the layout is already in place, so repeated load calls do not
        // remove and re-add the children.
        if (getLayout() instanceof BorderLayout && treeSP.getParent() == this) return;
        removeAll();
        setLayout(new BorderLayout());
        add(titleLabel, BorderLayout.NORTH);
        add(treeSP, BorderLayout.CENTER);
        revalidate();
    }

    /** 拖出格式, 其中 ${varName} 换成变量引用名, 如 "${${varName}}" */
    public void setDragModel(String dragModel) {
        // A null model restores the default.
        this.dragModel = dragModel == null ? DRAG_MODEL_VAR : dragModel;
    }

    public String getDragModel() {
        return dragModel;
    }

    public void setWorkingObject(I_WfObjInfo obj, String label) {
        this.workingObject = obj;
        // A blank label becomes a single space rather than empty text.
        titleLabel.setText(label == null || label.length() == 0 ? " " : label);
    }

    public I_WfObjInfo getWorkingObject() {
        return workingObject;
    }

    public JTree getTree() {
        return tree;
    }

    /** 显示整个流程的变量, 不区分当前对象 */
    public void wfinit(WfFlowBuildRt fvb) {
        load(fvb, null, null);
    }

    /** 显示流程的变量, wfNode 的变量记作 me.xxx */
    public void wfinit(WfFlowBuildRt fvb, WfNodeRt wfNode) {
        // The label changes only for a different non-null node. With a null node the previous
        // working object and label stay, and since meNode is null no branch is shown as me.
        if (wfNode != null && workingObject != wfNode) {
            setWorkingObject(wfNode, String.format("%s %s", wfNode.getObjTypeString(), wfNode.getNodeName()));
        }
        load(fvb, wfNode, null);
    }

    /** 显示流程的变量, 连接的源节点与目标节点排在前面 */
    public void wfinit(WfFlowBuildRt fvb, WfConnectionRt wfConnection) {
        if (wfConnection != null && workingObject != wfConnection) {
            setWorkingObject(wfConnection, String.format("%s %s", wfConnection.getObjTypeString(),
                    wfConnection.getObjNameString()));
        }
        load(fvb, null, wfConnection);
    }

    private void load(WfFlowBuildRt fvb, WfNodeRt meNode, WfConnectionRt conn) {
        layoutPane();
        this.flowBuild = fvb;
        root.removeAllChildren();
        if (fvb == null) {
            root.setDisplayText("流程变量: (无流程)");
            // The children are already cleared, so the tree shows only the root with the no-flow
            // text.
            treeModel.nodeStructureChanged(root);
            return;
        }
        root.setUserObject(fvb);
        root.setDisplayText("流程变量: " + fvb.getFlowName());

        // 排序: 当前节点, 连接两端, 流程, 输入参数, 输出参数, 其余节点按名称
        Set<WfNodeRt> order = new LinkedHashSet<WfNodeRt>();
        addNode(order, meNode);
        if (conn != null) {
            addNode(order, conn.getSourceNode());
            addNode(order, conn.getDestNode());
        }
        addNode(order, fvb.getFlowNode());
        addNode(order, fvb.getInArgsNode());
        addNode(order, fvb.getOutArgsNode());
        // The TreeMap sorts the remaining nodes by name. Nodes with a null name are skipped here,
        // and each name keeps only the last node put under it.
        TreeMap<String, WfNodeRt> others = new TreeMap<String, WfNodeRt>();
        for (WfNodeRt n : fvb.nodes.values()) {
            if (n != null && n.getNodeName() != null) others.put(n.getNodeName(), n);
        }
        order.addAll(others.values());

        List<WfTreeNode> expand = new ArrayList<WfTreeNode>();
        for (WfNodeRt n : order) {
            WfTreeNode tn = createNodeBranch(fvb, n, n == meNode);
            root.add(tn);
            // Branches to open are the me node and both ends of the connection.
            if (n == meNode || conn != null && (n == conn.getSourceNode() || n == conn.getDestNode())) {
                expand.add(tn);
            }
        }
        // Tells the tree about the new children before expandPath runs on their paths.
        treeModel.nodeStructureChanged(root);
        for (WfTreeNode tn : expand) {
            tree.expandPath(new TreePath(tn.getPath()));
        }
        if (expand.isEmpty()) {
            // When there is no branch to open, row 0 (the root) is expanded so the node branches
            // show.
            tree.expandRow(0);
        }
    }

    private static void addNode(Set<WfNodeRt> order, WfNodeRt n) {
        if (n != null) order.add(n);
    }

    private WfTreeNode createNodeBranch(WfFlowBuildRt fvb, WfNodeRt n, boolean me) {
        String nodeName = n.getNodeName();
        // The working node's prefix is me, so its variables read me.key whatever the node's real
        // name.
        String prefix = me ? "me" : nodeName;
        WfTreeNode branch = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, n);
        String text;
        if (n == fvb.getFlowNode()) {
            text = String.format("流程变量 (%s)", nodeName);
        } else if (n == fvb.getInArgsNode()) {
            text = String.format("输入参数 (%s)", nodeName);
        } else if (n == fvb.getOutArgsNode()) {
            text = String.format("输出参数 (%s)", nodeName);
        } else {
            text = nodeName;
        }
        branch.setDisplayText(me ? String.format("me: %s", text) : text);
        // Branches get the prefix too, but getSelectedVarNames reads only leaves.
        branch.setClientProperty(VAR_NAME, prefix);

        // Adds one leaf per property key. A key with no custom view has a null display name and
        // gets the plain form.
        for (String key : n.properties.keySet()) {
            WfPropUnit pu = n.properties.getPropUnit(key);
            WfPropertyView pv = n.custPropViewList.get(key);
            WfTreeNode leaf = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, pu);
            String dispName = pv == null ? null : pv.getDispName();
            String type = pu == null ? "" : pu.getVarTypeAsString();
            // Example: key amt with display name Amount shows "amt (Amount) : type". A display
            // name that is missing, empty or equal to the key shows "amt : type".
            if (dispName != null && dispName.length() > 0 && !dispName.equals(key)) {
                leaf.setDisplayText(String.format("%s (%s) : %s", key, dispName, type));
            } else {
                leaf.setDisplayText(String.format("%s : %s", key, type));
            }
            // Reference names look like me.amt or Approve.amt, and these are what selection and
            // drag return.
            leaf.setClientProperty(VAR_NAME, prefix + "." + key);
            branch.add(leaf);
        }
        return branch;
    }

    /** 选中的变量引用名(只取变量叶子) */
    public List<String> getSelectedVarNames() {
        List<String> names = new ArrayList<String>();
        TreePath[] paths = tree.getSelectionPaths();
        // JTree returns null rather than an empty array when nothing is selected.
        if (paths == null) return names;
        for (TreePath p : paths) {
            Object o = p.getLastPathComponent();
            if (o instanceof WfTreeNode) {
                WfTreeNode tn = (WfTreeNode) o;
                Object v = tn.getClientProperty(VAR_NAME);
                // Counts only leaves that carry a reference name; a selected branch or the root is
                // ignored.
                if (tn.getTreeNodeType() == WfTreeNode.TreeNodeType.Leaf && v != null) {
                    names.add(v.toString());
                }
            }
        }
        return names;
    }

    /** 选中变量按拖出格式展开, 以 ", " 相连 */
    public String getDragText() {
        StringBuilder sb = new StringBuilder();
        for (String name : getSelectedVarNames()) {
            if (sb.length() > 0) sb.append(", ");
            // Example: model ${${varName}} with me.x and Approve.y selected gives "${me.x},
            // ${Approve.y}".
            sb.append(dragModel.replace(DRAG_MODEL_VAR, name));
        }
        return sb.toString();
    }

    public WfFlowBuildRt getFlowBuild() {
        return flowBuild;
    }
}
