/*
 * Lets the user view, set and save the input-argument values that a workflow debug run starts
 * with. wfInit must run first. It takes the working flow build from the app, loads the saved
 * argument values for that flow into the shared static buffer, and adds a table row for each
 * non-built-in argument. Selecting a row copies its value into the editor. 赋值 writes the editor
 * text back into both the buffer and the table, and the popup menu resets every row to the in-args
 * node's own value. 确定 stores the buffer and the always-open flag in the debug config and writes
 * the config file, while the XML button hands the same buffer to InstCreaterXmlMakerForm.
 */
package com.dormelio.studio.act.debug;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.table.DefaultTableModel;

/**
 * 输入参数设置模式对话框
 */
public class InArgsValueOnDebugDialog extends javax.swing.JDialog {

    static Log log = LogFactory.getLog() ;
    static BStudioApp app = BStudioApp.getApp();
    /**
     * The flow build and argument buffer are static, so every dialog instance shares them. Both
     * stay null until wfInit sets them. The handlers for 确定, 赋值, the popup menu and the XML button
     * all read them.
     */
    static WfFlowBuildRt fvb;
    /**
     * Working copy of the input arguments edited in this dialog. Only 确定 writes it to the debug
     * config, so every other change stays in memory until then.
     */
    static WfProperties inArgsBuffer ;

    /** 创建新的输入参数设置对话框 */
    public InArgsValueOnDebugDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    /** 初始化ui **/
    private void initComponents() {
        //GEN-BEGIN:initComponents
        popOnTable = new javax.swing.JPopupMenu();
        miUseDefaultValue = new javax.swing.JMenuItem();
        jScrollPane1 = new javax.swing.JScrollPane();
        argsTable = new org.jdesktop.swingx.JXTable();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        argValue = new javax.swing.JEditorPane();
        setValButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        alwaysShowInRun = new javax.swing.JCheckBox();
        exitButton = new javax.swing.JButton();
        varInfoLabel = new javax.swing.JLabel();
        createCreateInstXmlButton = new javax.swing.JButton();

        // Only the popup menu item and the XML button take their text from this bundle; the other
        // labels are fixed strings.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/dormelio/studio/act/debug/Bundle"); // NOI18N
        miUseDefaultValue.setText(bundle.getString("InArgsValueOnDebugDialog.miUseDefaultValue.text")); // NOI18N
        miUseDefaultValue.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miUseDefaultValueActionPerformed(evt);
            }
        });

        popOnTable.add(miUseDefaultValue);
        // The popup menu appears on the platform's popup trigger over the table, and its single
        // item resets every argument to its default value.
        argsTable.setComponentPopupMenu(popOnTable);

        // Closing through the window frame disposes the dialog without saving; only 确定 persists
        // the buffer and the flag.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("输入参数");
        jScrollPane1.setPreferredSize(new java.awt.Dimension(200, 150));
        argsTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "参数名称", "输入值"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Object.class
            };
            // Neither column can be edited in place, so values change only through the editor with
            // 赋值 or through the popup menu.
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // The editor is refreshed only on a mouse click, so moving the selection with the keyboard
        // leaves the editor showing the previous row.
        argsTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                argsTableMouseClicked(evt);
            }
        });

        jScrollPane1.setViewportView(argsTable);

        getContentPane().add(jScrollPane1, java.awt.BorderLayout.NORTH);

        jLabel1.setText("参数值:");

        jScrollPane2.setViewportView(argValue);

        setValButton.setText("赋值");
        setValButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setValButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("取消");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        alwaysShowInRun.setText("运行前总是打开本窗口");
        alwaysShowInRun.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        alwaysShowInRun.setMargin(new java.awt.Insets(0, 0, 0, 0));
        exitButton.setText("确定");
        exitButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                exitButtonActionPerformed(evt);
            }
        });

        varInfoLabel.setText("输入变量:");

        createCreateInstXmlButton.setText(bundle.getString("InArgsValueOnDebugDialog.createCreateInstXmlButton.text")); // NOI18N
        createCreateInstXmlButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                createCreateInstXmlButtonActionPerformed(evt);
            }
        });

        // The upper part puts the label and the 赋值/取消 buttons in a left column beside the growing
        // value editor. The bottom row places the checkbox at the left and the XML and 确定 buttons
        // at the right.
        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(varInfoLabel, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 478, Short.MAX_VALUE)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                            .add(jLabel1)
                            .add(cancelButton)
                            .add(setValButton))
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 415, Short.MAX_VALUE))
                    .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                        .add(alwaysShowInRun)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 139, Short.MAX_VALUE)
                        .add(createCreateInstXmlButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.UNRELATED)
                        .add(exitButton)))
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(varInfoLabel)
                .add(4, 4, 4)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createSequentialGroup()
                        .add(jLabel1)
                        .add(27, 27, 27)
                        .add(setValButton)
                        .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                        .add(cancelButton))
                    .add(jScrollPane2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 104, Short.MAX_VALUE))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
                    .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                        .add(exitButton)
                        .add(createCreateInstXmlButton))
                    .add(alwaysShowInRun))
                .add(0, 0, 0))
        );
        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }//GEN-END:initComponents

    /**
     * 确定按钮（应用所有改变，并关闭窗口）
     * @param evt
     */
    private void exitButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_exitButtonActionPerformed
        // The flag and the buffer go into the debug config before writeFile, so the written file
        // holds both the new flag and this flow's arguments.
        app.getBStudioConfig().getDebugConfig().alwaysOpenArgInputDialog = alwaysShowInRun.isSelected();
        app.getBStudioConfig().getDebugConfig().saveFlowDebugSettings(fvb.getFlowId(), inArgsBuffer );
        app.getBStudioConfig().writeFile();
        // This hides the dialog instead of disposing it, unlike closing through the window frame.
        this.setVisible(false);
    }//GEN-LAST:event_exitButtonActionPerformed

    /**
     * 取消按钮（让编辑框显示表中选中项的原始值）
     * @param evt
     */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        // Reloads the editor from the selected cell, discarding any text not yet applied with 赋值.
        // The handler never reads its event, so passing null is harmless.
        argsTableMouseClicked(null);
    }//GEN-LAST:event_cancelButtonActionPerformed

    /**
     * 赋值按钮 (在缓冲区输入参数表中更改值)
     * @param evt
     */
    private void setValButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setValButtonActionPerformed
        int row = argsTable.getSelectedRow() ;
        // With no selection the editor is cleared and nothing is written to the buffer or the
        // table.
        if (row < 0) {
            argValue.setText("");
            return ;
        }

        // The argument name is read through the view row, which JTable converts to the model row
        // on its own.
        inArgsBuffer.setProp((String)argsTable.getValueAt(row, 0), argValue.getText());
        // The model is addressed directly, so the view row must be converted first: with the table
        // sorted, view row 0 may be model row 3.
        getTableModel().setValueAt(argValue.getText(), argsTable.convertRowIndexToModel(row) , 1);
        // For example, argument count set to 5 shows "输入变量：count, 当前值:5".
        varInfoLabel.setText(String.format("输入变量：%s, 当前值:%s", argsTable.getValueAt(row, 0), argValue.getText()));
    }//GEN-LAST:event_setValButtonActionPerformed

    /**
     * 输入参数表变更选中项(显示当前值到编辑框)
     * @param evt
     */
    private void argsTableMouseClicked(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_argsTableMouseClicked
        int row = argsTable.getSelectedRow() ;
        if (row < 0) {
            argValue.setText("");
            varInfoLabel.setText("");
            return ;
        }

        // Shows the value held in the table, which matches the buffer after every 赋值 or popup
        // reset.
        argValue.setText((String)argsTable.getValueAt(row, 1));
        varInfoLabel.setText(String.format("输入变量：%s, 当前值:%s", argsTable.getValueAt(row, 0), argValue.getText()));
    }//GEN-LAST:event_argsTableMouseClicked

    /**
     * 组装实例创建清单XML文件。
     * @param evt
     */
    private void createCreateInstXmlButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_createCreateInstXmlButtonActionPerformed
        // The form receives the live buffer, so it includes values changed here but not yet saved
        // with 确定.
        InstCreaterXmlMakerForm f =new InstCreaterXmlMakerForm(fvb, inArgsBuffer);
        f.work();
    }//GEN-LAST:event_createCreateInstXmlButtonActionPerformed

    /**
     * 使用默认值给参数进行赋值（修改无痕缓冲区）
     * @param evt
     */
    private void miUseDefaultValueActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miUseDefaultValueActionPerformed
        DefaultTableModel tm = getTableModel() ;
        // Iterates model rows, so every row is reset whatever the sort order; the rows are the
        // non-built-in arguments that wfInit added.
        for (int i = 0; i < tm.getRowCount(); i++) {
            String vn =(String) tm.getValueAt(i, 0) ;
            // The default is the value stored under this name on the flow's input-arguments node.
            // It goes into the buffer and the table, but reaches the config file only through 确定.
            Object val = fvb.getInArgsNode().getPropVal(vn) ;
            inArgsBuffer.setProp(vn, val);
            tm.setValueAt(val , i ,1);
        }
    }//GEN-LAST:event_miUseDefaultValueActionPerformed

    /**
     * The cast holds because initComponents installs a DefaultTableModel subclass as the model.
     */
    DefaultTableModel getTableModel() {
        return (DefaultTableModel) argsTable.getModel();
    }

    /*
     * 从当前工作流版本(app.getWorkingWfFlowBuild())取得输入参数,
     * 并从调试配置中加载已保存的输入值后显示在表中.
     * */
    public void wfInit() {
        fvb =app.getWorkingWfFlowBuild();
        // The assert runs only when assertions are enabled; otherwise a null build fails on the
        // next line.
        assert fvb != null ;
        // For example, flow id F1, version v2 and save serial 3 give the title
        // "流程(F1,v2,3)运行输入参数".
        setTitle(String.format("流程(%s,%s,%d)运行输入参数",fvb.getFlowId(), fvb.getVersionName(), fvb.getSaveSerial())) ;
        StringBuffer buf = new StringBuffer();
        // Replaces the static buffer with the arguments loaded from the debug config for this flow
        // id, given the input-arguments node's properties. Every later handler edits this object.
        inArgsBuffer = app.getBStudioConfig().getDebugConfig().loadArgInput(fvb.getFlowId(), fvb.getInArgsNode().properties);
        for (WfPropUnit p : inArgsBuffer.values()) {
           String[] s = {p.getKey(), p.getValAsString()} ;
           // Built-in node properties stay in the buffer but get no row, so they cannot be edited
           // here.
           if (WfNodeRt.basicPropNames.contains(s[0])) continue ;  //不显示内置属性
           getTableModel().addRow(s);
        }

        // The checkbox starts from the stored flag, so 确定 writes back the same value unless the
        // user changes it.
        alwaysShowInRun.setSelected(app.getBStudioConfig().getDebugConfig().alwaysOpenArgInputDialog);

    }


    // 变量申明 - 不进行修改
    javax.swing.JCheckBox alwaysShowInRun;
    javax.swing.JEditorPane argValue;
    /**
     * JXTable can sort its rows, so view and model row indexes may differ.
     */
    org.jdesktop.swingx.JXTable argsTable;
    javax.swing.JButton cancelButton;
    javax.swing.JButton createCreateInstXmlButton;
    javax.swing.JButton exitButton;
    javax.swing.JLabel jLabel1;
    javax.swing.JPanel jPanel1;
    javax.swing.JScrollPane jScrollPane1;
    javax.swing.JScrollPane jScrollPane2;
    javax.swing.JMenuItem miUseDefaultValue;
    javax.swing.JPopupMenu popOnTable;
    javax.swing.JButton setValButton;
    javax.swing.JLabel varInfoLabel;
    // 变量申明结束
}
