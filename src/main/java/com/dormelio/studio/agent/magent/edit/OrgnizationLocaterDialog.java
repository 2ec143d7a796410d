/*
 * Lets the user choose a set of departments and an and/or relation for a property of a studio
 * object, and keeps that choice as the JSON text of an AuthedOrgData. The caller stores the
 * current value with setPropVal and calls onInit, which loads the organization and parses that
 * value. runWizard then shows the modal dialog and blocks until OK or Cancel hides it. The left
 * tree lists departments from OrgManager_onClient, filtered by the pattern field, and the right
 * tree mirrors selectedOrg's department list. Every change rewrites the read-only JSON pane; OK
 * copies that text into the property value, while Cancel leaves the value as it was.
 */
package com.dormelio.studio.agent.magent.edit;

import com.dormelio.agent.magent.org.AuthedOrgData;
import com.dormelio.agent.magent.org.DepartmentData;
import com.dormelio.agent.magent.org.OrgManager_onClient;
import com.dormelio.bstudio.template.I_PropDefinePlugin;
import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Font;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

/**
 * 组织结构定位器
 */
public class OrgnizationLocaterDialog extends javax.swing.JDialog implements I_PropDefinePlugin {
     
    public static Log log = LogFactory.getLog();
    
    public final static Font defFont = new java.awt.Font("宋体", 0, 12); // NOI18N
    
    
    /**
     * Uses the studio's main frame as the owner and makes the dialog modal.
     */
    public OrgnizationLocaterDialog() {
        this(AbstractStudioApp.getApp().getMainFrame(), true);
    }
    
    /**
     * The widgets are built first so that wfinit can attach renderers to the two trees this
     * creates.
     */
    public OrgnizationLocaterDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        wfinit();
    }
    
    
    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">
    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        dispPatternField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        relationRadio_And = new javax.swing.JRadioButton();
        relationRadio_Or = new javax.swing.JRadioButton();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        availableTree = new org.jdesktop.swingx.JXTree();
        jScrollPane3 = new javax.swing.JScrollPane();
        selectedTree = new org.jdesktop.swingx.JXTree();
        selectButton = new javax.swing.JButton();
        unselectButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jsonPane = new javax.swing.JEditorPane();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

        jPanel1.setPreferredSize(new java.awt.Dimension(100, 40));
        jLabel1.setText("显示模型:");

        dispPatternField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                dispPatternFieldKeyReleased(evt);
            }
        });

        jLabel2.setText(org.openide.util.NbBundle.getMessage(OrgnizationLocaterDialog.class, "OrgnizationLocaterDialog.jLabel2.text"));

        buttonGroup1.add(relationRadio_And);
        relationRadio_And.setSelected(true);
        relationRadio_And.setText("与");
        relationRadio_And.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        relationRadio_And.setMargin(new java.awt.Insets(0, 0, 0, 0));
        relationRadio_And.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                relationRadio_AndActionPerformed(evt);
            }
        });

        buttonGroup1.add(relationRadio_Or);
        relationRadio_Or.setText("或");
        relationRadio_Or.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        relationRadio_Or.setMargin(new java.awt.Insets(0, 0, 0, 0));
        relationRadio_Or.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                relationRadio_OrActionPerformed(evt);
            }
        });

        okButton.setText("确定");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("取消");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(dispPatternField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 106, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(relationRadio_And)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(relationRadio_Or)
                .add(81, 81, 81)
                .add(okButton)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(cancelButton)
                .addContainerGap(22, Short.MAX_VALUE))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jLabel2)
                    .add(relationRadio_And)
                    .add(relationRadio_Or)
                    .add(cancelButton)
                    .add(dispPatternField, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(okButton))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // The top strip holds the pattern field, the relation radios and OK/Cancel. The split pane
        // below it has both trees in its upper half and the JSON preview in its lower half.
        getContentPane().add(jPanel1, java.awt.BorderLayout.NORTH);

        jSplitPane1.setDividerLocation(250);
        jSplitPane1.setDividerSize(3);
        jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        // Field initializers run before the constructor body, so availableTreeModel and
        // selectedTreeModel already exist when the trees receive them here.
        availableTree.setModel(availableTreeModel);
        jScrollPane2.setViewportView(availableTree);

        selectedTree.setModel(selectedTreeModel);
        jScrollPane3.setViewportView(selectedTree);

        selectButton.setText(">");
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        unselectButton.setText("<");
        unselectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                unselectButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 257, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(selectButton)
                    .add(unselectButton))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane3, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 279, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel2Layout.createSequentialGroup()
                .add(60, 60, 60)
                .add(selectButton)
                .add(19, 19, 19)
                .add(unselectButton)
                .addContainerGap(124, Short.MAX_VALUE))
            .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
            .add(jScrollPane3, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 249, Short.MAX_VALUE)
        );
        jSplitPane1.setTopComponent(jPanel2);

        // The preview is read-only; its text is only ever produced from selectedOrg, never typed
        // in.
        jsonPane.setEditable(false);
        jScrollPane1.setViewportView(jsonPane);

        jSplitPane1.setRightComponent(jScrollPane1);

        getContentPane().add(jSplitPane1, java.awt.BorderLayout.CENTER);

        pack();
    }// </editor-fold>

    /**
     * Requires onInit to have created selectedOrg. Switching the relation changes only the
     * relation and refreshes the preview; the department list is untouched.
     */
    private void relationRadio_OrActionPerformed(java.awt.event.ActionEvent evt) {
        selectedOrg.setRelation(Const.AndOrRelation.or);
        jsonPane.setText(selectedOrg.toJsonStr());

    }

    /**
     * Same as the Or handler, but sets the and relation.
     */
    private void relationRadio_AndActionPerformed(java.awt.event.ActionEvent evt) {
        selectedOrg.setRelation(Const.AndOrRelation.and);
        jsonPane.setText(selectedOrg.toJsonStr());

    }

    /**
     * Refilters on every key release so the list follows the field as it is typed, then expands
     * the rebuilt branch so the matching departments are visible.
     */
    private void dispPatternFieldKeyReleased(java.awt.event.KeyEvent evt) {
        availableTreeModel.filterTree();
        availableTree.expandAll();

    }

    /**
     * Removes each selected department leaf from both the tree and selectedOrg. Selected branch
     * nodes are skipped because their user object is not a DepartmentData.
     */
    private void unselectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        TreePath[] tps = selectedTree.getSelectionPaths();
        // 未选中任何节点时不做处理
        if (tps == null) {
            return;
        }
        for (TreePath tp : tps) {
            WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
            Object obj = tn.getUserObject();
            if (obj instanceof DepartmentData) {
                DepartmentData org = (DepartmentData) obj;
                selectedTreeModel.removeOrg(org);
                selectedOrg.getDepList().remove(org.getDepartmentId());
            }
        }
        // One structure change from the root after the loop redraws all the removals at once; then
        // the tree is reopened and the preview rewritten.
        selectedTreeModel.nodeStructureChanged();
        selectedTree.expandAll();
        jsonPane.setText(selectedOrg.toJsonStr());

    }
    /**
     * Parsed from the property value in onInit and null before that. It is the record that both
     * trees and the JSON preview are kept in step with.
     */
    AuthedOrgData selectedOrg = null;
    JXTree availableTree;
    ButtonGroup buttonGroup1;
    JButton cancelButton;
    JTextField dispPatternField;
    JLabel jLabel1;
    JLabel jLabel2;
    JPanel jPanel1;
    JPanel jPanel2;
    JScrollPane jScrollPane1;
    JScrollPane jScrollPane2;
    JScrollPane jScrollPane3;
    JSplitPane jSplitPane1;
    JEditorPane jsonPane;
    JButton okButton;
    JRadioButton relationRadio_And;
    JRadioButton relationRadio_Or;
    JButton selectButton;
    JXTree selectedTree;
    JButton unselectButton;

    /**
     * Copies the selected departments from the available tree. An id already in selectedOrg is
     * skipped, so pressing > twice on the same department adds it once.
     */
    private void selectButtonActionPerformed(java.awt.event.ActionEvent evt) {
        TreePath[] tps = availableTree.getSelectionPaths();
        // 未选中任何节点时不做处理
        if (tps == null) {
            return;
        }
        for (TreePath tp : tps) {
            WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
            Object obj = tn.getUserObject();
            if (obj instanceof DepartmentData) {
                DepartmentData pd = (DepartmentData) obj;
                if (!selectedOrg.getDepList().contains(pd.getDepartmentId())) {
                    selectedTreeModel.addPosition(pd);
                    selectedOrg.getDepList().add(pd.getDepartmentId());
                }
            }
        }
        selectedTreeModel.nodeStructureChanged();
        selectedTree.expandAll();
        jsonPane.setText(selectedOrg.toJsonStr());

    }

    /**
     * Only hides the dialog, which returns control to runWizard; val keeps whatever setPropVal
     * stored.
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        setVisible(false);



    }

    /**
     * saveCheck may drop departments that no longer exist and rewrite the preview, so the JSON is
     * read only after it runs. That text, as a String, becomes the new property value.
     */
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        selectedTreeModel.saveCheck();
        selectedTree.expandAll();
        val = jsonPane.getText();
        setVisible(false);



    }
//实现设置器接口
    protected Map<String, String> envProps;
    protected Object bindObject;
    protected String key;
    /**
     * Holds the value given to setPropVal until OK replaces it with the preview text;
     * getPropValAsString converts it through Toolfunc.toStringX for onInit to parse.
     */
    protected Object val;

//实现的特别接口
    public void setEnv(
            AbstractStudioApp app,
            Object bindObject,
            String propName, char editType,
            Map<String, String> envProps) {
        // Stores the binding, then titles the dialog with the object's type and name plus a label
        // for the edited member. 'm' marks a method and 'p' a property; any other char is shown as
        // an unknown type followed by the char itself. These asserts run only when assertions are
        // enabled.
        assert (app != null);
        assert (bindObject != null);
        this.bindObject = bindObject;
        this.key = propName;
        this.envProps = envProps;

        String p_or_m;
        switch (editType) {
            case 'm':
                p_or_m = String.format("方法%s", propName);
                break;
            case 'p':
                p_or_m = String.format("属性%s", propName);
                break;
            default:
                p_or_m = String.format("未知类型(%c)%s", editType, propName);
                break;
        }

//需要判断传入的对象类型
        assert (bindObject instanceof I_WfObjInfo);
        // With assertions off, a bindObject that is not an I_WfObjInfo fails at this cast with a
        // ClassCastException.
        I_WfObjInfo info = (I_WfObjInfo) bindObject;

        setTitle(String.format("%s %s %s", info.getObjTypeString(), info.getObjNameString(), p_or_m));
    }

    public void setPropVal(Object val) {
        this.val = val;
    }

    public String getPropValAsString() {
        return Toolfunc.toStringX(val);
    }

    public Object getPropVal() {
        return val;
    }

    /**
     * Always returns true and leaves errInfo untouched; the result is read afterwards through
     * getPropVal. An x or y of -1 centers a w by h window on the app; otherwise the exact bounds
     * are used. setVisible(true) on the modal dialog blocks until OK or Cancel hides it or the
     * window is closed, and the dialog is disposed before returning.
     */
    public boolean runWizard(int x, int y, int w, int h, StringBuffer errInfo) {
        final AbstractStudioApp app = AbstractStudioApp.getApp();

        setModal(true);
        if (x == -1 || y == -1) {
            setBounds(app.getCenterBounds(w, h));
        } else {
            setBounds(x, y, w, h);
        }
        setVisible(true);


        dispose();
        return true;
    }
    /**
     * These are the roots of the two trees. They are declared before the models below, because
     * each model is constructed on its root during field initialization.
     */
    WfTreeNode sysOrgRootNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "有效组织");
    WfTreeNode selectedOrgRootNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "选择组织");
    private final AvailableTreeModel availableTreeModel = new AvailableTreeModel(sysOrgRootNode);
    private final SelectedTreeModel selectedTreeModel = new SelectedTreeModel(selectedOrgRootNode);
    /**
     * Set in onInit. Both tree models read departments through it, so neither may be built before
     * it is loaded.
     */
    private OrgManager_onClient orgManager = null;

    /**
     * The order here matters. The org data must load before buildTree reads it, and the selected
     * tree must create its branch before loadSelectedAuth adds leaves. The property value must
     * already be set, because it is parsed into selectedOrg here. A relation of or checks the Or
     * radio; every other value falls back to And.
     */
    public void onInit() {
        orgManager = OrgManager_onClient.checkOrgLoad();
        availableTreeModel.buildTree();
        selectedTreeModel.buildTree();
        selectedOrg = new AuthedOrgData(getPropValAsString());
        selectedTreeModel.loadSelectedAuth();
        selectedTree.expandAll();
        switch (selectedOrg.getRelation()) {
            case or:
                relationRadio_Or.setSelected(true);
                break;
            default:
                relationRadio_And.setSelected(true);
                break;
        }
        jsonPane.setText(selectedOrg.toJsonStr());
    }

    public void onClose() {
    }

    /**
     * Each tree gets its own renderer instance, and both show the department icon on leaves.
     */
    private void wfinit() {
        WfTreeCellRender r1 = new WfTreeCellRender();
        r1.setLeafIcon(Wftool.getIcon("department.gif", Const.WfIconType.Util));
        availableTree.setCellRenderer(r1);
        WfTreeCellRender r2 = new WfTreeCellRender();
        r2.setLeafIcon(Wftool.getIcon("department.gif", Const.WfIconType.Util));
        selectedTree.setCellRenderer(r2);
    }

    /**
     * Holds the departments that can be chosen, under one branch labelled with the department
     * count. filterTree empties and refills that branch on each call.
     */
    class AvailableTreeModel extends DefaultTreeModel {

        /**
         * This is the same node the model was built on, typed as WfTreeNode.
         */
        WfTreeNode root;
        WfTreeNode sysOrgNode;

        public AvailableTreeModel(WfTreeNode root) {
            super(root);
            this.root = root;
        }

        /**
         * With 42 departments the branch label is 组织(42). The count covers all departments, not
         * only the ones the filter shows; filterTree then fills the branch.
         */
        private void buildTree() {
// 创建组织树
            String s;
            s = String.format("组织(%d)", orgManager.getDepartments().size());
            sysOrgNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, s);
            root.add(sysOrgNode);
            filterTree();
        }

        /**
         * A pattern of * matches everything. Any other trimmed text matches when it occurs in the
         * department's parent id or in its name. An empty field also matches everything, because
         * every String contains the empty string.
         */
        private void filterTree() {
            String newPattern = dispPatternField.getText().trim();
            WfTreeNode xnode;
            sysOrgNode.removeAllChildren();
            boolean matchAlways = "*".equals(newPattern);
            // Keyed by xpath, so departments are added in sorted xpath order. Two departments with
            // the same xpath keep only the one seen later.
            Map<String, DepartmentData> depByXPath = new TreeMap<String, DepartmentData>();
            for (DepartmentData dep : orgManager.getDepartments().values()) {
                // A nonzero shrink level hides deeper departments: with level 2, a department at
                // level 3 is skipped. Level 0 shows every depth.
                if (dep.getLevel() > orgManager.getOrgShrinkLevel() && orgManager.getOrgShrinkLevel() != 0) {
                    continue;
                }
                depByXPath.put(dep.getXpath(), dep);
            }
            for (DepartmentData dep : depByXPath.values()) {
                if (dep.getParentId().contains(newPattern) || dep.getDepartmentName().contains(newPattern) || matchAlways) {
                    // 设置显示描述符
                    List<Object> objLst = new ArrayList<Object>();
                    // Uitool returns the node for the department's xpath beneath sysOrgNode. Its
                    // display text and user object are then set, and selectButton reads that user
                    // object.
                    xnode = Uitool.createWfTreeXPath(
                            dep.getXpath(),
                            sysOrgNode,
                            WfTreeNode.TreeNodeType.Leaf,
                            Wftool.getIcon("department.gif", Const.WfIconType.Util),
                            objLst);
                    assert (xnode != null);
                    xnode.setDisplayText(dep.getDispString());
                    xnode.setUserObject(dep);
                }
            }
            // Tells the tree that the whole branch was replaced, so it rereads it.
            nodeStructureChanged(sysOrgNode);
        }
    }

    /**
     * Mirrors selectedOrg's department list as leaves under one branch. Callers change the list
     * and this tree together, then call nodeStructureChanged once.
     */
    class SelectedTreeModel extends DefaultTreeModel {

        WfTreeNode root;
        WfTreeNode selectedPosNode;

        public SelectedTreeModel(WfTreeNode root) {
            super(root);
            this.root = root;
        }

        private void buildTree() {
            String s = String.format("组织");
            selectedPosNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, s);
            root.add(selectedPosNode);
        }

        /**
         * Adds the leaf without checking for duplicates; selectButton checks selectedOrg before
         * calling this.
         */
        private void addPosition(DepartmentData ld) {
            WfTreeNode tn = new WfTreeNode(WfTreeNode.TreeNodeType.Leaf, ld,
                    Wftool.getIcon("department.gif", Const.WfIconType.Util));
            tn.setDisplayText(ld.getDispString());
            selectedPosNode.add(tn);
        }

        private void nodeStructureChanged() {
            nodeStructureChanged(root);
        }

        /**
         * Compares by department id and removes only the first matching leaf. The cast holds
         * because addPosition creates every child with a DepartmentData.
         */
        private void removeOrg(DepartmentData pd) {
            Enumeration<?> e = selectedPosNode.children();
            while (e.hasMoreElements()) {
                WfTreeNode tn = (WfTreeNode) e.nextElement();
                DepartmentData o = (DepartmentData) tn.getUserObject();
                if (o.getDepartmentId().equals(pd.getDepartmentId())) {
                    tn.removeFromParent();
                    return;
                }
            }
        }

        /**
         * Shows a leaf for each stored id that still names a department. Ids with no department
         * are listed in one warning: missing X and Y give 部门<X>,部门<Y> once the trailing comma is
         * cut. Yes removes them from selectedOrg; No keeps them in the value, even though they
         * never get a leaf.
         */
        private void loadSelectedAuth() {
            StringBuffer sb1 = new StringBuffer();
            // Removal waits until the loop ends, so the department list is not changed while it is
            // being iterated.
            Set<String> depToRemove = new HashSet<String>();
            for (String depID : selectedOrg.getDepList()) {
                DepartmentData pos = orgManager.getDepartment(depID);
                if (pos != null) {
                    addPosition(pos);
                } else {
                    sb1.append("部门<").append(depID).append(">,");
                    depToRemove.add(depID);
                }
            }
            // When nothing is missing, no dialog is shown.
            if (sb1.length() == 0) {
                return;
            }
            // 去掉末尾的逗号
            Stringtool.reduceLength(sb1, 1);
            String warnMsg = String.format("警告：属性中定义的下述内容在现在的组织机构中缺少，系统将不能授权执行：%s\n"
                    + "请检查组织机构，重新定义执行岗位。\n\n"
                    + "删除不存在的岗位/人员吗?\n"
                    + "删除缺少的岗位/人员，请选择<是>，保留请选择<否>。", sb1.toString());
            boolean b = Wftool.confirmDialog("警告", warnMsg);
            if (b) {
                for (String s : depToRemove) {
                    selectedOrg.removeAuthedDep(s);
                }
            }
            nodeChanged(root);
        }

        /**
         * Returns true when every stored id still names a department. Otherwise the user is asked:
         * yes drops the missing ids and refreshes the preview. The return value is the user's
         * answer.
         */
        private boolean saveCheck() {
            List<String> missedDep = new ArrayList<String>();
            for (String depID : selectedOrg.getDepList()) {
                DepartmentData pos = orgManager.getDepartment(depID);
                if (pos == null) {
                    missedDep.add(depID);
                }
            }
            if (missedDep.isEmpty()) {
                return true;
            }
            // The ids are joined with commas after a single 部门 prefix, for example 部门X,Y.
            String warnMsg = String.format("警告：属性中定义的下述内容在现在的组织机构中缺少，系统将不能授权执行：%s\n"
                    + "如果存盘,需要删除这些岗位才能流转.删除吗?",
                    missedDep.isEmpty() ? "" : "部门" + Toolfunc.listArray(missedDep, ","));
            boolean b = Wftool.confirmDialog("警告", warnMsg);
            if (b) {
                for (String posId : missedDep) {
                    selectedOrg.removeAuthedDep(posId);
                }
                nodeChanged(root);
                jsonPane.setText(selectedOrg.toJsonStr());
            }
            return b;
        }
    }
}
