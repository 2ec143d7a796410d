/*
 * Provides the content of a modal dialog that edits one connection between two workflow nodes. The
 * user picks which return values of the source node's activity let the connection pass and writes
 * a supplementary script expression. work() stores the flow build and connection, builds the
 * dialog, fills the widgets through initResources, then blocks until ok or cancel hides it, and
 * returns the button pressed. Ok writes the edits back and marks the flow build modified only when
 * something changed. Preview applies the edits temporarily, shows the resulting pass condition,
 * then restores the old values. The selected return values are kept on the connection as one
 * semicolon-separated string.
 */
package com.dormelio.studio.top.prop;

import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfActRetValuesReg;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.gui.FlowVarsTreePane;
import com.dormelio.pub.gui.util.JListSelectPane;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

public class WfConnectionCustomPane extends javax.swing.JPanel {

    
    /**
     * Creates new form WfConnectionCustomPane
     */
    public WfConnectionCustomPane() {
        // Must run before wfinit, because wfinit adds panes into containers that initComponents
        // creates.
        initComponents();
        wfinit();
    }

    private void wfinit() {
        flowVarsTreePane_container.add(flowVarsTreePane, BorderLayout.CENTER);
        retValSelectPane_container.add(retValSelectPane, BorderLayout.CENTER);
    }
    
    /**
     * Field initializers run before the constructor body, so both panes exist by the time wfinit
     * places them.
     */
    FlowVarsTreePane flowVarsTreePane = new FlowVarsTreePane();
    JListSelectPane retValSelectPane = new JListSelectPane();
    JDialog dlg;
    /**
     * Set only by the ok and cancel handlers. If the dialog is closed through its window frame
     * instead, the field keeps its earlier value, which is null on first use.
     */
    Const.DialogButton exitButton;
    
    /**
     * These four fields are set by work before initResources and the button handlers read them.
     */
    WfFlowBuildRt fvb;
    WfConnectionRt wfConnection;
    WfNodeRt sWfNode;
    WfNodeRt dWfNode;
    
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Only hides the dialog, which unblocks setVisible(true) in work. Nothing is written to
        // the connection.
        exitButton = Const.DialogButton.Cancel;
        dlg.setVisible(false);    
    }

    
    private void initComponents() {

        jSplitPane1 = new javax.swing.JSplitPane();
        jPanel1 = new javax.swing.JPanel();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        criteriaEditPane = new javax.swing.JEditorPane();
        jLabel1 = new javax.swing.JLabel();
        retValSelectPane_container = new javax.swing.JPanel();
        flowVarsTreePane_container = new javax.swing.JPanel();
        toolbar = new javax.swing.JToolBar();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        previewButton = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        jSplitPane1.setDividerLocation(150);
        jSplitPane1.setDividerSize(3);
        jSplitPane1.setName("jSplitPane1"); // NOI18N

        jPanel1.setName("jPanel1"); // NOI18N
        jPanel1.setLayout(new java.awt.BorderLayout());

        jPanel2.setName("jPanel2"); // NOI18N

        jScrollPane3.setName("jScrollPane3"); // NOI18N

        criteriaEditPane.setName("criteriaEditPane"); // NOI18N
        jScrollPane3.setViewportView(criteriaEditPane);

        jLabel1.setName("jLabel1"); // NOI18N
        jLabel1.setText("连接补充条件（脚本）：");

        retValSelectPane_container.setLayout(new java.awt.BorderLayout());

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jLabel1)
            .addComponent(jScrollPane3, 0, 0, Short.MAX_VALUE)
            .addComponent(retValSelectPane_container, GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE)
        );
        // Vertically, the return-value picker gets a fixed 206-pixel height at the top, then the
        // label, then the script editor, which takes the remaining height.
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addComponent(retValSelectPane_container, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel1)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane3, GroupLayout.DEFAULT_SIZE, 42, Short.MAX_VALUE))
        );

        jPanel1.add(jPanel2, java.awt.BorderLayout.CENTER);

        jSplitPane1.setRightComponent(jPanel1);

        flowVarsTreePane_container.setLayout(new java.awt.BorderLayout());
        jSplitPane1.setLeftComponent(flowVarsTreePane_container);

        add(jSplitPane1, java.awt.BorderLayout.CENTER);

        toolbar.setName("toolbar"); // NOI18N

        okButton.setName("okButton"); // NOI18N
        okButton.setText("ok");
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        toolbar.add(okButton);

        cancelButton.setName("cancelButton"); // NOI18N
        cancelButton.setText("cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        toolbar.add(cancelButton);

        previewButton.setName("previewButton"); // NOI18N
        previewButton.setText("preview");
        previewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previewButtonActionPerformed(evt);
            }
        });
        toolbar.add(previewButton);

        add(toolbar, java.awt.BorderLayout.NORTH);
    }

    private void initResources() {
        // Depends on the fields set in work. It also reads the source node's subject and activity
        // template to learn which return values exist.
        AbstractStudioApp app = AbstractStudioApp.getApp();
        
        flowVarsTreePane.wfinit(app.getWorkingWfFlowBuild(), wfConnection);
        
        WfSubjectRt subj = fvb.getSubject(sWfNode.getSubjectId());
        // The asserts run only when assertions are enabled. Otherwise a null subject or template
        // fails on the next dereference.
        assert(subj != null);
        WfActRegRt actTempl = app.getLocalResContainer().getActivityTemplateByID(subj.getSubjectTemplateId(), sWfNode.getActivityId());
        assert(actTempl != null);        

        List<String> avaliableValues = new ArrayList<>();
        for (WfActRetValuesReg retVal : actTempl.registeredRetValues.values()) {
            avaliableValues.add(retVal.getRetVal());
        }
        // Spaces are removed before splitting on ';', so "A; B" becomes ["A", "B"].
        String []ss = wfConnection.getSnRetvalues().replace(" ", "").split(";");
        // Splitting an empty string yields [""], which would show up as one blank selected value.
        // It is replaced with an empty array, an empty selection meaning no return-value
        // restriction.
        if (ss.length == 1 && "".equals(ss[0])) {
            ss = new String[0];
        }
        List<String> selectedValues = new ArrayList<>();
        for (String s : ss) {
            selectedValues.add(s);
        }
        retValSelectPane.wfinit(avaliableValues, selectedValues, "请选择本连接选取的返回值(空表示不限定返回值)", "有效的返回值", "本连接限制的返回值");
        
        // The script editor starts with the connection's current expression.
        criteriaEditPane.setText(wfConnection.getExpression());
    }
    
    
    private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The steps run in order (record the button, write back, hide), so by the time work
        // returns, the connection already holds the edits.
        exitButton = Const.DialogButton.Ok;
        updateConnectionProperties();
        dlg.setVisible(false);
    }

    private void previewButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // The old values are saved first so the connection can be put back after the preview. The
        // message dialog is modal, so the restore runs only after the user closes it.
        String oldRetValues = wfConnection.getSnRetvalues();
        String oldExpression = wfConnection.getExpression();
        StringBuilder sb = new StringBuilder();
        for (Object s : retValSelectPane.getSelectedValues()) {
            // Each value is followed by ';', so the builder ends with a trailing separator, which
            // reduceLength(sb, 1) is called to cut off.
            sb.append(s).append(';');
        }
        Stringtool.reduceLength(sb, 1);
        // The edits are applied to the connection itself, because getFinalPassCondition builds its
        // text from the connection's current values.
        wfConnection.getPojo().setSnRetvalues(sb.toString());
        wfConnection.setExpression(criteriaEditPane.getText());
        JOptionPane.showMessageDialog(null, wfConnection.getFinalPassCondition("    "), 
                "连接条件预览", JOptionPane.INFORMATION_MESSAGE);
        wfConnection.getPojo().setSnRetvalues(oldRetValues);
        wfConnection.setExpression(oldExpression);
    }

    //更新连接属性
    private void updateConnectionProperties() {
        // Builds the return-value string the same way preview does. For each field it compares the
        // new value with the current one before overwriting, so the modify flag reflects a real
        // change.
        StringBuilder sb = new StringBuilder();
        for (Object s : retValSelectPane.getSelectedValues()) {
            sb.append(s).append(';');
        }
        Stringtool.reduceLength(sb, 1);
        
        boolean modiFlag = false;
        // The comparison must come before the set. Comparing afterwards would always find equal
        // values and never raise the flag.
        modiFlag |= !Toolfunc.isObjectEquals(wfConnection.getPojo().getSnRetvalues(), sb.toString(), true);
        wfConnection.getPojo().setSnRetvalues(sb.toString());
        
        modiFlag |= !Toolfunc.isObjectEquals(wfConnection.getExpression(), criteriaEditPane.getText(), true);
        wfConnection.setExpression(criteriaEditPane.getText());
        
        // The flag is only ever raised here, never cleared, so closing with no changes leaves an
        // earlier true flag in place.
        if (modiFlag) {
            wfConnection.getFlowBuild().setModifyFlag(true);
        }
    }
    
    public Const.DialogButton work(WfFlowBuildRt fvb, WfConnectionRt wfConnection) {
        // Each call builds a new modal JDialog with this panel as its content. setVisible(true)
        // blocks until a button handler hides it, then dispose releases the window and exitButton
        // is returned.
        AbstractStudioApp app = AbstractStudioApp.getApp();
        this.fvb = fvb;
        this.wfConnection = wfConnection;
        this.sWfNode = wfConnection.getSourceNode();
        this.dWfNode = wfConnection.getDestNode();
        // The title combines the connection name with the source and destination node names, in
        // the form name(source -> dest).
        String title = String.format("定制连接:%s(%s -> %s)", wfConnection.getConnectionName(), sWfNode.getNodeName(), dWfNode.getNodeName());
        dlg = new JDialog(app.getMainFrame(), title, true);
        dlg.setContentPane(this);
        
        // Must come after the fields are assigned, since initResources reads wfConnection, fvb and
        // sWfNode.
        initResources();
        
        // The dialog is sized 600 by 600, with bounds supplied by the application for that size.
        dlg.setBounds(app.getCenterBounds(600, 600));
        dlg.setVisible(true);
        dlg.dispose();
        return exitButton;
    }
    
    javax.swing.JButton cancelButton;
    javax.swing.JEditorPane criteriaEditPane;
    javax.swing.JPanel flowVarsTreePane_container;
    javax.swing.JLabel jLabel1;
    javax.swing.JPanel jPanel1;
    javax.swing.JPanel jPanel2;
    javax.swing.JScrollPane jScrollPane3;
    javax.swing.JSplitPane jSplitPane1;
    javax.swing.JButton okButton;
    javax.swing.JButton previewButton;
    javax.swing.JPanel retValSelectPane_container;
    javax.swing.JToolBar toolbar;
    // End of variables declaration//GEN-END:variables
}
