/*
 * Modal dialog that lets a debugger user move a running workflow path to another node. The caller
 * passes the flow build, instance, runtime path and current node to work, which stores them in
 * shared fields, queues a fill of the list with the nodes that follow the current node, and then
 * blocks in setVisible until the dialog is hidden. Confirming turns the chosen list entry back
 * into a node name, checks that the flow build has that node, and asks the engine client to cancel
 * the path and jump there; a message dialog shows the outcome.
 */
package com.dormelio.studio.top.mmc.dbg.form;

import com.dormelio.api.pub.Ret;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.sum.WfNodeSummary;
import com.dormelio.mmc.bwe.BweConShareBean;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.app.BStudioApp;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.LayoutStyle;

public class BcaDbg_JumpToForm extends JDialog {

    /** Creates new form */
    public BcaDbg_JumpToForm() {
        // The second argument makes the dialog modal, so setVisible(true) in work does not return
        // until the OK or cancel handler hides it.
        super(BStudioApp.getMainFrameOnPossible(), true);
        // Runs after the field initializers, so listModel already exists when it is attached to
        // nodesList.
        initComponents();
    }

    //=================================================================
    final Ret r = new Ret();
    /**
     * Backing model of nodesList; it holds display strings of the form name or name(label), not
     * node objects.
     */
    final DefaultListModel listModel = new DefaultListModel();

    /**
     * Context set by work before the dialog is shown; the handlers read these fields without null
     * checks, so work must be the entry point.
     */
    WfFlowBuildRt fvb;
    WfInstance inst;
    WfRuntimePath runtimePath;
    WfNodeRt currentNode;

    private void initComponents() {//GEN-BEGIN:initComponents
        buttonGroup1 = new ButtonGroup();
        jLabel1 = new JLabel();
        followRadio = new JRadioButton();
        prefixRadio = new JRadioButton();
        allByLabelRadio = new JRadioButton();
        allByNameRadio = new JRadioButton();
        jScrollPane1 = new JScrollPane();
        nodesList = new JList();
        okButton = new JButton();
        cancelButton = new JButton();

        // Closing through the window frame disposes the dialog, while the two buttons only hide
        // it; either way the modal setVisible in work returns.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setName("Form");

        jLabel1.setText("要跳转的目标节点排列方式:");
        jLabel1.setName("jLabel1");

        // All four radios share one group, so selecting one clears the others; followRadio starts
        // selected to match the list that work fills on open.
        buttonGroup1.add(followRadio);
        followRadio.setSelected(true);
        followRadio.setText("后续节点");
        followRadio.setName("followRadio");
        followRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                followRadioActionPerformed(evt);
            }
        });

        buttonGroup1.add(prefixRadio);
        prefixRadio.setText("前导节点");
        prefixRadio.setName("prefixRadio");
        prefixRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prefixRadioActionPerformed(evt);
            }
        });

        buttonGroup1.add(allByLabelRadio);
        allByLabelRadio.setText("全部节点(按标签排列)");
        allByLabelRadio.setName("allByLabelRadio");

        buttonGroup1.add(allByNameRadio);
        allByNameRadio.setText("全部节点(按名排列)");
        allByNameRadio.setName("allByNameRadio");

        jScrollPane1.setName("jScrollPane1");

        nodesList.setModel(listModel);
        nodesList.setName("nodesList");
        jScrollPane1.setViewportView(nodesList);

        okButton.setText("确认跳转");
        okButton.setName("okButton");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("取    消");
        cancelButton.setName("cancelButton");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        // Horizontally the list is fixed at 480 pixels with the buttons right-aligned beside it,
        // and the label and radios sit in one row above; vertically the radio row shares a
        // baseline, the list stretches from 255 pixels, OK sits 55 pixels down and cancel 18 below
        // it.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 480, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 15, Short.MAX_VALUE)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(okButton)
                            .addComponent(cancelButton)))
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(followRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(prefixRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(allByLabelRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(allByNameRadio)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(followRadio)
                    .addComponent(allByLabelRadio)
                    .addComponent(prefixRadio)
                    .addComponent(allByNameRadio))
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 255, Short.MAX_VALUE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(55, 55, 55)
                        .addComponent(okButton)
                        .addGap(18, 18, 18)
                        .addComponent(cancelButton)))
                .addContainerGap())
        );

        // Sizes the dialog from the layout's preferred sizes; work later centres it using
        // getPreferredSize.
        pack();
    }//GEN-END:initComponents
    
    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Hides first so the dialog is gone before any result message appears.
        this.setVisible(false);
        String destNodeName = (String)nodesList.getSelectedValue();
        // An empty or missing selection ends here without contacting the engine.
        if( Stringtool.isStringEmpty(destNodeName)) return;
        // The list shows "name(label)"; the node is looked up by its name.
        if(destNodeName.indexOf('(') > 0) destNodeName = destNodeName.substring(0, destNodeName.indexOf('('));
        // Example: the entry approve(Check) was cut to approve above; a name with no '(' or one
        // starting with '(' is looked up unchanged.
        WfNodeRt n = fvb.getNode(destNodeName);
        // A name the flow build does not know is reported, and no jump is requested.
        if(n == null){
            Wftool.messageDialogFmt(false,"节点不存在：%s", destNodeName);
            return;
        }
        BweConShareBean bweConShareBean = BweConShareBean.getBean();
        // The engine call identifies the path by flow id, instance id and path id and names the
        // target node; the returned Ret alone decides which message is shown.
        Ret r2 = bweConShareBean.bweClientApi.cancelAndJumptoNode(fvb.getFlowId(), inst.instanceId, runtimePath.getPathID(), destNodeName);
        Wftool.messageRet(r2, "跳转结果", "跳转成功", "跳转失败");
    }//GEN-LAST:event_okButtonActionPerformed

    private void prefixRadioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_prefixRadioActionPerformed
    }//GEN-LAST:event_prefixRadioActionPerformed

    private void followRadioActionPerformed(ActionEvent evt) {//GEN-FIRST:event_followRadioActionPerformed
        // Asks the flow build for the nodes following the current node; a null list means failure,
        // with the reason left in the shared r.
        List<WfNodeSummary> list = fvb.getFollowedNodes(currentNode.getNodeId(), "*", "*", r);
        if(list != null){
            // Clearing only on success keeps the previous entries when the lookup fails.
            listModel.clear();
            for(WfNodeSummary nsum : list){
                StringBuilder sb = new StringBuilder(nsum.nodeName);
                // Example: nodeName approve with label Check gives approve(Check), and an empty
                // label gives just approve; the OK handler relies on this format to strip the
                // label.
                if(!nsum.nodeLabel.isEmpty()) sb.append('(').append(nsum.nodeLabel).append(')');
                listModel.addElement(sb.toString());
            }
        }else{
            // Shows the outcome held in r; this runs only when the list came back null.
            Wftool.messageRet(r, "后续节点", "获取后续节点成功", "获取后续节点失败");
        }
    }//GEN-LAST:event_followRadioActionPerformed

    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Only hides the dialog, ending the modal wait in work without any engine call.
        this.setVisible(false);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * Entry point: stores the context, titles and centres the dialog, then shows it modally and
     * blocks until a button hides it.
     */
    void work(WfFlowBuildRt fvb, WfInstance inst, WfRuntimePath p, WfNodeRt n){
        // These fields must be assigned before the queued refill below runs, since
        // followRadioActionPerformed reads fvb and currentNode.
        this.fvb = fvb;
        this.inst = inst;
        this.runtimePath = p;
        currentNode = n;
        // The title shows the flow name, the path id and the current node's name.
        this.setTitle(String.format("节点跳转: 流程%s, 路径%d(当前节点%s)", fvb.getFlowName(),p.getPathID(), n.getNodeName()));
        this.setBounds(Layouttool.getCenterBounds(this.getPreferredSize()));
        // The refill is queued on the event thread so it runs once the modal dialog is up; calling
        // it after setVisible(true) would wait until the dialog closed.
        EventQueue.invokeLater(new Runnable(){
            public void run(){
                BcaDbg_JumpToForm.this.followRadioActionPerformed(null);
            }
        });
        // Blocks here because the dialog is modal.
        this.setVisible(true);
    }
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JRadioButton allByLabelRadio;
    private javax.swing.JRadioButton allByNameRadio;
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.JButton cancelButton;
    private javax.swing.JRadioButton followRadio;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JList nodesList;
    private javax.swing.JButton okButton;
    private javax.swing.JRadioButton prefixRadio;
    // End of variables declaration//GEN-END:variables
    
}
