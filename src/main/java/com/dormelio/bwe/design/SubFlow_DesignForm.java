/*
 * A Swing panel that designs a subflow node by creating scene variables from the arguments of the
 * subflow it names. The host calls setEnv first to hand over the node, then designNode, which
 * shows the panel in a modal dialog. Pressing its only button locates the subflow's build, lists
 * the existing inArg_/outArg_ scene variables and asks for confirmation. On confirmation it
 * deletes those variables and creates one per subflow argument. Out-arguments are included only
 * when the node's activity id is "SyncSubFlow".
 */
package com.dormelio.bwe.design;

import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.util.List;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * 子流程节点，只负责从子流程的参数自动创建情景变量。
 */
public class SubFlow_DesignForm extends JPanel implements I_NodeDesigner {

    public static final Log log = LogFactory.getLog();


    public static final Font defFont = new Font("宋体", Font.PLAIN, 12);


    /**
     * Node being designed. It is set only by setEnv, so the button handler and designNode need
     * setEnv to have run first.
     */
    WfNodeRt wfNode;

    /**
     * Creates new form SubFlow_DesignForm
     */
    public SubFlow_DesignForm() {
        initComponents();
    }

    /**
     * Serial given to each created property view. It is reset to 100 before each batch, so one
     * click numbers its variables 100, 101, 102 and so on.
     */
    int sceneSerial = 100;

    /**
     * Turns the argument's full type string into a type char via WfRuntimeJavaShell. It then
     * registers both a property view and an empty-valued property of that type under the same
     * name. An empty name creates nothing and uses up no serial.
     */
    private void createSceneVar(String varName, WfPropUnit p) {
        String mappedJavaType = p.getWholeVarTypeString();
        char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(mappedJavaType);
        if (!Stringtool.isStringEmpty(varName)) {
            WfPropertyView pv = new WfPropertyView(
                    varName,
                    sceneSerial++, varName, 's',
                    varTypeChar, "",
                    "", false, true, 'c', "", "", "", "",
                    false, false, "", false);

            wfNode.custPropViewList.put(varName, pv);
            wfNode.properties.setProp(varName, "", varTypeChar);
        }
    }

    private javax.swing.JButton createSceneVars_bySubFlowArgs;

    /**
     * Builds the single button and wires it to the handler. The GroupLayout keeps the button at
     * the top left, and the trailing gaps of 165 and 267 may stretch up to Short.MAX_VALUE.
     */
    private void initComponents() {
        createSceneVars_bySubFlowArgs = new javax.swing.JButton();

        createSceneVars_bySubFlowArgs.setText("从子流程输入输出参数创建情景变量");
        createSceneVars_bySubFlowArgs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createSceneVars_bySubFlowArgsActionPerformed(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(createSceneVars_bySubFlowArgs)
                                .addContainerGap(165, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(createSceneVars_bySubFlowArgs)
                                .addContainerGap(267, Short.MAX_VALUE))
        );

    }


    private void createSceneVars_bySubFlowArgsActionPerformed(ActionEvent evt) {
        // For any other activity id, only the inArg_ variables are listed, removed and created.
        final boolean outArgsEnable = wfNode.getActivityId().equals("SyncSubFlow");

        String subFlowName = wfNode.getPropValAsString("subFlowName");
        // Without a subflow name nothing can be looked up, so the handler reports the problem and
        // stops before changing anything.
        if (null == subFlowName || subFlowName.length() == 0) {
            Wftool.messageDialog(false, "subFlowName空。无法定位子流程");
            return;
        }

        WfFlowRegRt subFlow = app.getLocalResContainer().getFlow(subFlowName, true);
        if (null == subFlow) {
            Wftool.messageDialogFmt(false, "子流程未找到：%s", subFlowName);
            return;
        }

        WfFlowBuildRt subFvb = app.getLocalResContainer().getFlowVerBuild(subFlow.getFlowId(), 0, true);
        if (null == subFvb) {
            Wftool.messageDialogFmt(false, "子流程WfFlowBuildRt未找到：%s", subFlowName);
            return;
        }

        final String inVarNameLeading = "inArg_";
        final String outVarNameLeading = "outArg_";

        // The variables are listed before the confirm dialog so that the message can name them.
        // Nothing is deleted if the user declines.
        List<String> varsToRemove = wfNode.listSceneVars(inVarNameLeading + '*');
        if (outArgsEnable) {
            varsToRemove.addAll(wfNode.listSceneVars(outVarNameLeading + '*'));
        }

        StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。\n");
        if (!varsToRemove.isEmpty()) {
            info.append("原有情景变量<").append(Toolfunc.listArray(varsToRemove, ",")).
                    append(">将被删除。\n");
        }
        info.append("将按照本过程的参数名称创建一个情景变量。\n确认吗？");

        boolean b = Wftool.confirmDialog("确认", info.toString());
        if (!b) {
            return;
        }

        // build vars

        wfNode.removeSceneVars(inVarNameLeading + '*');
        // Out-arg variables are removed under the same condition they were listed under, so the
        // removed set matches what the dialog announced.
        if (outArgsEnable) {
            wfNode.removeSceneVars(outVarNameLeading + '*');
        }

        // Restarts numbering so that repeated clicks do not keep raising serials.
        sceneSerial = 100;

        StringBuffer createdSceneVars = new StringBuffer("本次创建的情景变量:\n");

        // Each in-argument whose name is not a basic node property gets the prefix. For example,
        // an argument "amount" becomes the scene variable "inArg_amount".
        for (String k : subFvb.getInArgsNode().properties.keySet()) {
            if (WfNodeRt.basicPropNames.contains(k)) {
                continue;
            }

            String custProp = inVarNameLeading + k;
            this.createSceneVar(custProp, subFvb.getInArgsNode().properties.getPropUnit(k));
            createdSceneVars.append(custProp).append(',');
        }

        if (outArgsEnable) {
            // Same as the in-argument loop, but uses the out-args node and the outArg_ prefix.
            for (String k : subFvb.getOutArgsNode().properties.keySet()) {
                if (WfNodeRt.basicPropNames.contains(k)) {
                    continue;
                }

                String custProp = outVarNameLeading + k;
                this.createSceneVar(custProp, subFvb.getOutArgsNode().properties.getPropUnit(k));
                createdSceneVars.append(custProp).append(',');
            }
        }

        Stringtool.reduceLength(createdSceneVars, 1);

        Wftool.messageDialog(true, createdSceneVars.toString());
    }


    //////////////////////////////////////////////////////////////////////
    // interface I_NodeDesigner
    //////////////////////////////////////////////////////////////////////

    final AbstractStudioApp app = AbstractStudioApp.getApp();

    /**
     * Keeps only the node. The app comes from AbstractStudioApp.getApp() when the panel is
     * constructed, and s and envProps are not used.
     */
    public void setEnv(AbstractStudioApp s, WfNodeRt wfNode, Map<String, String> envProps) {
        this.wfNode = wfNode;
    }

    /**
     * Always reports success and leaves errInfo untouched.
     */
    public boolean onInit(StringBuffer errInfo) {
        return true;
    }

    public void onDestroy() {
        ;
    }

    StringBuffer errInfo = new StringBuffer();
    /**
     * Result returned by designNode. It starts as Cancel, and properties are saved only when it is
     * Ok.
     */
    Const.DialogButton exitButton = Const.DialogButton.Cancel;

    JDialog dlg;

    /**
     * The dialog is modal, so setVisible blocks until the user closes it. After that the dialog is
     * disposed, and exitButton decides whether saveProperties runs.
     */
    public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {
        String title = String.format("设计 同步子流程 节点：<%s.%s>",
                wfNode.getSubjectName(), wfNode.getNodeName());
        dlg = new JDialog(app.getMainFrame(), title, true);
        dlg.setBounds(r);

        // Making this panel the content pane is what puts the button inside the dialog.
        dlg.setContentPane(this);

        loadProperties();

        dlg.setVisible(true);
        dlg.dispose();

        if (exitButton == Const.DialogButton.Ok) {
            saveProperties();
        }

        return exitButton;
    }

    private void loadProperties() {

    }

    private void saveProperties() {

    }
}
