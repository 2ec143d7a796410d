/*
 * Shows and controls one running remote process through RMI. `edit` stores the `WfProcessBean` and
 * its URL, and every remote action resolves a fresh `I_WfRemote` stub from that URL with
 * `Naming.lookup`; none is cached. The tabs cover memory and thread figures, thread dumps and JMX
 * details, a config reload, a command console with a recall history, runtime properties, key
 * metrics, and a code tab. That code tab wraps the user's method body in a fixed class and either
 * compiles it locally or sends it to the remote process to compile and run. Shared state is
 * `processBean`, the one-time `debugAuthOK` flag, and the command history with its cursor.
 */
package com.dormelio.studio.top.mmc;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bstudio.Maketool;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.auth.SimplePassCheckDlg;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.ProgressbarWindow;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.ThreadBean;
import com.dormelio.studio.top.rtprop.RuntimePropForm;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;
import java.io.File;
import java.rmi.Naming;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Holds a reference to its owning top component and builds its whole UI in the constructor; the
 * remote process is attached later through `edit`, not at construction.
 */
public class BcaMmc_RuntimeProcessPanel extends javax.swing.JPanel {
    protected final static Log log = LogFactory.getLog();
    final BcaMmcEditorTopComponent top;
    /**
     * Created once per panel and placed in the runtime-property tab; `edit` reloads it with each
     * newly selected process instead of replacing it.
     */
    final RuntimePropForm runtimePropForm;
    /**
     * Text styles used by `insertCmdResp` to color the console transcript: commands black, replies
     * blue, reply headers and errors magenta.
     */
    final SimpleAttributeSet cmdAttr = new SimpleAttributeSet();
    final SimpleAttributeSet respAttr = new SimpleAttributeSet();
    final SimpleAttributeSet cmdNoteAttr = new SimpleAttributeSet();
    
    /**
     * `initComponents` must run first, because it creates `runtimePropPanel` and the console pane
     * that the following lines and later styling rely on.
     */
    BcaMmc_RuntimeProcessPanel(BcaMmcEditorTopComponent top) {
        this.top = top;
        initComponents();
        runtimePropForm = new RuntimePropForm();
        runtimePropPanel.add(runtimePropForm,BorderLayout.CENTER);
        // All three styles get the same font family and a 12-point size, so console lines differ
        // only in color.
        StyleConstants.setFontFamily(cmdAttr, "宋体");
        StyleConstants.setFontSize(cmdAttr, 12);
        StyleConstants.setForeground(cmdAttr, Color.black);

        StyleConstants.setFontFamily(respAttr, "宋体");
        StyleConstants.setFontSize(respAttr, 12);
        StyleConstants.setForeground(respAttr, Color.BLUE);
        
        StyleConstants.setFontFamily(cmdNoteAttr, "宋体");
        StyleConstants.setFontSize(cmdNoteAttr, 12);
        StyleConstants.setForeground(cmdNoteAttr, Color.magenta);

    }    
    
    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTabbedPane1 = new javax.swing.JTabbedPane();
        processRuntimeInfoPanel = new javax.swing.JPanel();
        memoryPanel = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        maxMemoryField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        totalMemoryField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        freeMemoryField = new javax.swing.JTextField();
        refreshMemButton = new javax.swing.JButton();
        threadPanel = new javax.swing.JPanel();
        jLabel6 = new javax.swing.JLabel();
        activeThreadsField = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        appRegisterdThreadsField = new javax.swing.JTextField();
        gcButton = new javax.swing.JButton();
        jScrollPane6 = new javax.swing.JScrollPane();
        detailProcessInfoPane = new javax.swing.JTextPane();
        detailRuntimeButton = new javax.swing.JButton();
        reloadCfgButton = new javax.swing.JButton();
        threadInfoButton = new javax.swing.JButton();
        onlyRunningCheck = new javax.swing.JCheckBox();
        jPanel3 = new javax.swing.JPanel();
        cmdField = new javax.swing.JTextField();
        jLabel5 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jScrollPane9 = new javax.swing.JScrollPane();
        cmdRespField = new javax.swing.JTextPane();
        clearCmdRespButton = new javax.swing.JButton();
        runtimePropPanel = new javax.swing.JPanel();
        jPanel1 = new javax.swing.JPanel();
        jScrollPane3 = new javax.swing.JScrollPane();
        keyDescPane = new javax.swing.JTextPane();
        jToolBar1 = new javax.swing.JToolBar();
        refreshKeyDescButton = new javax.swing.JButton();
        jPanel2 = new javax.swing.JPanel();
        localMakeButton = new javax.swing.JButton();
        remoteExecButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        runCodePane = new javax.swing.JEditorPane();
        jLabel4 = new javax.swing.JLabel();
        jScrollPane2 = new javax.swing.JScrollPane();
        importsPane = new javax.swing.JEditorPane();
        jScrollPane4 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        jScrollPane5 = new javax.swing.JScrollPane();
        jTextPane2 = new javax.swing.JTextPane();
        jScrollPane7 = new javax.swing.JScrollPane();
        jTextPane3 = new javax.swing.JTextPane();
        jScrollPane8 = new javax.swing.JScrollPane();
        auxCodePanel = new javax.swing.JEditorPane();
        titlePane = new javax.swing.JTextField();

        // The tabbed pane fills the center and a read-only title field sits at the top; `edit`
        // writes the process URL and main class into that title.
        setLayout(new java.awt.BorderLayout());

        memoryPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("内存信息"));

        jLabel1.setText("maxMemory:");

        maxMemoryField.setEditable(false);

        jLabel2.setText("totalMemory:");

        totalMemoryField.setEditable(false);

        jLabel3.setText("freeMemory:");

        freeMemoryField.setEditable(false);

        javax.swing.GroupLayout memoryPanelLayout = new javax.swing.GroupLayout(memoryPanel);
        memoryPanel.setLayout(memoryPanelLayout);
        memoryPanelLayout.setHorizontalGroup(
            memoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(memoryPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(memoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(memoryPanelLayout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(maxMemoryField))
                    .addGroup(memoryPanelLayout.createSequentialGroup()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(totalMemoryField, javax.swing.GroupLayout.PREFERRED_SIZE, 105, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(memoryPanelLayout.createSequentialGroup()
                        .addComponent(jLabel3)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(freeMemoryField)))
                .addContainerGap())
        );
        memoryPanelLayout.setVerticalGroup(
            memoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(memoryPanelLayout.createSequentialGroup()
                .addGroup(memoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(maxMemoryField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(memoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(totalMemoryField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(memoryPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(freeMemoryField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The refresh handler is also called directly by `edit` and by the GC handler, so it must
        // accept a null event.
        refreshMemButton.setText("刷新");
        refreshMemButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshMemButtonActionPerformed(evt);
            }
        });

        threadPanel.setBorder(javax.swing.BorderFactory.createTitledBorder("线程信息"));

        jLabel6.setText("进程活动线程数:");

        activeThreadsField.setEditable(false);

        jLabel7.setText("APP注册线程数:");

        appRegisterdThreadsField.setEditable(false);

        javax.swing.GroupLayout threadPanelLayout = new javax.swing.GroupLayout(threadPanel);
        threadPanel.setLayout(threadPanelLayout);
        threadPanelLayout.setHorizontalGroup(
            threadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, threadPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(threadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addComponent(jLabel7))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(threadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(appRegisterdThreadsField, javax.swing.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE)
                    .addComponent(activeThreadsField, javax.swing.GroupLayout.DEFAULT_SIZE, 75, Short.MAX_VALUE))
                .addContainerGap())
        );
        threadPanelLayout.setVerticalGroup(
            threadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(threadPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(threadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(activeThreadsField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(threadPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(appRegisterdThreadsField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(24, Short.MAX_VALUE))
        );

        gcButton.setText("Runtime.gc");
        gcButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                gcButtonActionPerformed(evt);
            }
        });

        detailProcessInfoPane.setEditable(false);
        jScrollPane6.setViewportView(detailProcessInfoPane);

        detailRuntimeButton.setText("进程详细信息");
        detailRuntimeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                detailRuntimeButtonActionPerformed(evt);
            }
        });

        reloadCfgButton.setText("重读配置");
        reloadCfgButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                reloadCfgButtonActionPerformed(evt);
            }
        });

        threadInfoButton.setText("线程详细信息");
        threadInfoButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                threadInfoButtonActionPerformed(evt);
            }
        });

        // Read only when the thread-detail button is pressed; toggling it does not refresh an
        // already shown dump.
        onlyRunningCheck.setText("只看执行中线程");

        javax.swing.GroupLayout processRuntimeInfoPanelLayout = new javax.swing.GroupLayout(processRuntimeInfoPanel);
        processRuntimeInfoPanel.setLayout(processRuntimeInfoPanelLayout);
        processRuntimeInfoPanelLayout.setHorizontalGroup(
            processRuntimeInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(processRuntimeInfoPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(processRuntimeInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(processRuntimeInfoPanelLayout.createSequentialGroup()
                        .addComponent(memoryPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(threadPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(processRuntimeInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(processRuntimeInfoPanelLayout.createSequentialGroup()
                                .addGroup(processRuntimeInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                                    .addComponent(refreshMemButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .addComponent(gcButton, javax.swing.GroupLayout.DEFAULT_SIZE, 105, Short.MAX_VALUE))
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(processRuntimeInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                                    .addComponent(reloadCfgButton)
                                    .addComponent(detailRuntimeButton)))
                            .addGroup(processRuntimeInfoPanelLayout.createSequentialGroup()
                                .addComponent(threadInfoButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                                .addComponent(onlyRunningCheck)))
                        .addGap(49, 49, 49))
                    .addGroup(processRuntimeInfoPanelLayout.createSequentialGroup()
                        .addComponent(jScrollPane6)
                        .addContainerGap())))
        );
        processRuntimeInfoPanelLayout.setVerticalGroup(
            processRuntimeInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(processRuntimeInfoPanelLayout.createSequentialGroup()
                .addGroup(processRuntimeInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(processRuntimeInfoPanelLayout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(processRuntimeInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(refreshMemButton)
                            .addComponent(reloadCfgButton))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(processRuntimeInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(gcButton)
                            .addComponent(detailRuntimeButton))
                        .addGap(18, 18, 18)
                        .addGroup(processRuntimeInfoPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(threadInfoButton)
                            .addComponent(onlyRunningCheck)))
                    .addComponent(threadPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(memoryPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane6, javax.swing.GroupLayout.DEFAULT_SIZE, 395, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Tab order: process info, command console, runtime properties, key metrics, dynamic code.
        jTabbedPane1.addTab("进程运行期信息", processRuntimeInfoPanel);

        // Keystrokes in the command line drive both execution (Enter) and history recall (arrow
        // keys) through `cmdFieldKeyPressed`.
        cmdField.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyPressed(java.awt.event.KeyEvent evt) {
                cmdFieldKeyPressed(evt);
            }
            public void keyReleased(java.awt.event.KeyEvent evt) {
                cmdFieldKeyReleased(evt);
            }
        });

        jLabel5.setText("命令行:");

        jLabel8.setText("进程响应:");

        // The response pane is read-only for the user; text reaches it only through
        // `insertCmdResp` or the clear button.
        cmdRespField.setBackground(new java.awt.Color(204, 204, 204));
        cmdRespField.setEditable(false);
        jScrollPane9.setViewportView(cmdRespField);

        clearCmdRespButton.setText("清除");
        clearCmdRespButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                clearCmdRespButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                            .addComponent(clearCmdRespButton)
                            .addComponent(jLabel8))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jScrollPane9, javax.swing.GroupLayout.DEFAULT_SIZE, 622, Short.MAX_VALUE))
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cmdField, javax.swing.GroupLayout.DEFAULT_SIZE, 639, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cmdField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel5))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel3Layout.createSequentialGroup()
                        .addComponent(jLabel8)
                        .addGap(26, 26, 26)
                        .addComponent(clearCmdRespButton)
                        .addContainerGap(422, Short.MAX_VALUE))
                    .addComponent(jScrollPane9, javax.swing.GroupLayout.DEFAULT_SIZE, 486, Short.MAX_VALUE)))
        );

        jTabbedPane1.addTab("命令行交互", jPanel3);

        runtimePropPanel.setLayout(new java.awt.BorderLayout());
        jTabbedPane1.addTab("运行期属性控制", runtimePropPanel);

        jPanel1.setLayout(new java.awt.BorderLayout());

        keyDescPane.setEditable(false);
        jScrollPane3.setViewportView(keyDescPane);

        jPanel1.add(jScrollPane3, java.awt.BorderLayout.CENTER);

        jToolBar1.setRollover(true);

        refreshKeyDescButton.setText("刷新");
        refreshKeyDescButton.setFocusable(false);
        refreshKeyDescButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        refreshKeyDescButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
        refreshKeyDescButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshKeyDescButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(refreshKeyDescButton);

        jPanel1.add(jToolBar1, java.awt.BorderLayout.PAGE_START);

        jTabbedPane1.addTab("重要指标描述", jPanel1);

        localMakeButton.setText("bstudio编译");
        localMakeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                localMakeButtonActionPerformed(evt);
            }
        });

        remoteExecButton.setText("远程进程编译执行");
        remoteExecButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                remoteExecButtonActionPerformed(evt);
            }
        });

        // Default body for `exec()`; `return 0;` boxes to an `Integer`, which satisfies the
        // `Object` return type and gives a trivial result to try the round trip.
        runCodePane.setText("        return 0;");
        jScrollPane1.setViewportView(runCodePane);

        jLabel4.setText("package org.bca.test.temp;");

        // Editable import block pasted verbatim after the package line by
        // `createRuntimeCodeClass`; code in the body pane can only use classes reachable through
        // these imports or fully qualified names.
        importsPane.setText("import java.util.*;\nimport java.sql.Timestamp;\nimport com.dormelio.pub.*;\nimport com.dormelio.pub.pif.*;\nimport com.dormelio.pub.tools.*;\nimport com.dormelio.pub.templates.*;\nimport com.dormelio.pub.util.*;\nimport com.dormelio.pub.exceptions.*;\nimport java.lang.reflect.*;\nimport com.dormelio.agent.ivr.tools.*;\nimport com.dormelio.api.pub.*;");
        jScrollPane2.setViewportView(importsPane);

        jTextPane1.setBackground(new java.awt.Color(204, 204, 204));
        jTextPane1.setEditable(false);
        jTextPane1.setText("}");
        jScrollPane4.setViewportView(jTextPane1);

        jTextPane2.setBackground(new java.awt.Color(204, 204, 204));
        jTextPane2.setEditable(false);
        // Read-only preview of the class header that `createRuntimeCodeClass` emits. It is display
        // only; changing this text does not change the generated source, so the two must be kept
        // in step by hand.
        jTextPane2.setText("public class TempRuntimeExec implements I_RuntimeExecuter {\n    final static com.dormelio.tools.log.Log log = com.dormelio.tools.log.LogFactory.getLog();\n\n    @Override\n    public Object exec() {");
        jScrollPane5.setViewportView(jTextPane2);

        jTextPane3.setBackground(new java.awt.Color(204, 204, 204));
        jTextPane3.setEditable(false);
        // Closes `exec()` in the preview, matching the `"    }\n"` appended after the body in
        // `createRuntimeCodeClass`.
        jTextPane3.setText("    }");
        jScrollPane7.setViewportView(jTextPane3);

        // Free-form extra class members (fields, helper methods) that `createRuntimeCodeClass`
        // inserts after `exec()` and before the class's closing brace.
        jScrollPane8.setViewportView(auxCodePanel);

        javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane4, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane7, javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jScrollPane8)
                    .addComponent(jScrollPane5, javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jScrollPane2)
                            .addComponent(jLabel4))
                        .addGap(112, 112, 112)
                        .addComponent(localMakeButton)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(remoteExecButton)
                        .addGap(90, 90, 90)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING, false)
                    .addComponent(jLabel4, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(localMakeButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(remoteExecButton, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 53, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane5, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 201, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane7, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane8, javax.swing.GroupLayout.PREFERRED_SIZE, 75, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        jTabbedPane1.addTab("动态编译执行代码", jPanel2);

        add(jTabbedPane1, java.awt.BorderLayout.CENTER);

        titlePane.setEditable(false);
        add(titlePane, java.awt.BorderLayout.NORTH);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Resolves the RMI stub from the current process URL. On any lookup failure it shows a
     * "process not ready" dialog and returns null, so callers must test for null and stop. It
     * assumes `processBean` is set.
     */
    private I_WfRemote getRemoteAPI() {
        String url = processBean.getUrl();
        if(SGlobal.debugLogEnable)log.debug("Naming.lookup(%s)....",url);
        try {
            return (I_WfRemote) Naming.lookup(url);
        }catch(Exception ex) {
            Wftool.messageDialog(false, "进程未就绪: "+ ex.toString());
            return null;
        }
    }
    /**
     * Clears all text fields in both info panels first, so a failed or skipped refresh never
     * leaves figures from an earlier process on screen. A heartbeat is sent before the queries.
     * Failures are only logged, with no dialog, because `edit` calls this automatically.
     */
    private void refreshMemButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshMemButtonActionPerformed
        try {
            Uitool.setAllChildTextPaneValue(memoryPanel, "");
            Uitool.setAllChildTextPaneValue(threadPanel, "");
            if(processBean == null) return;
            
            String url = processBean.getUrl();
            if(SGlobal.debugLogEnable)log.debug("Naming.lookup(%s)....",url);
            I_WfRemote rapi = (I_WfRemote) Naming.lookup(url);
            assert rapi!=null;
            rapi.heartBeat();
            log.info("WfProcessBean connection ready:<%s>.",url);
            
            // The memory reply is expected as a `long` array ordered max, total, free. `%,d` adds
            // locale grouping, e.g. 1073741824 becomes "1,073,741,824" with a comma separator.
            SRDU r = rapi.getMemoryInfo();
            long[] memorys = (long[])r.getRetObject();
            assert memorys != null;
            maxMemoryField.setText(String.format("%,d", memorys[0]));
            totalMemoryField.setText(String.format("%,d", memorys[1]));
            freeMemoryField.setText(String.format("%,d", memorys[2]));
            
            // The thread reply is an `int` array: index 0 is the process's active thread count,
            // index 1 the number of threads registered by the application.
            r = rapi.getThreadInfo();
            int[] threadInfos = (int[])r.getRetObject();
            activeThreadsField.setText(Integer.toString(threadInfos[0]));
            appRegisterdThreadsField.setText(Integer.toString(threadInfos[1]));
            
        }catch(Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
        }
    }//GEN-LAST:event_refreshMemButtonActionPerformed

    /**
     * Builds the wrapped class from the editor panes, saves it under the working directory, and
     * compiles it with this studio's own classpath, only to check that it compiles; nothing is
     * run. The progress window is closed before the result dialog so the dialog is not covered by
     * it.
     */
    private void localMakeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_localMakeButtonActionPerformed
        ProgressbarWindow p = new ProgressbarWindow("编译: 于 bstudio....");
        p.setAlwaysOnTop(true);
        p.runFuzzyProgress(10, 2, true);
        
        String src = createRuntimeCodeClass();
        // Relative path, so it resolves against the process's current working directory; the file
        // name must match the public class name `TempRuntimeExec` emitted by
        // `createRuntimeCodeClass`.
        String fileName = "./flowclasses/flow/src"+File.separator+"TempRuntimeExec.java";
        Filetool.saveStringToTextFile(fileName, src);
        
        String classDir  = "./flowclasses/flow/classes";
        // Compiles against whatever is on this JVM's classpath, so imports in the generated source
        // must resolve locally even though the remote process may have a different classpath.
        String cp = System.getProperty("java.class.path");
        SRDU rdu = new SRDU();
       
        // A thrown exception is folded into the same result object as a compile failure, so both
        // cases reach the single `messageRet` dialog below.
        try {
            Maketool.compile(fileName, cp, classDir, rdu);
        } catch (Exception ex) {
           rdu.setFailure(ex.toString());
        }
        Toolfunc.closeX(p);
        
        Wftool.messageRet(rdu, "本地编译结果", "编译OK", "编译失败");
    }//GEN-LAST:event_localMakeButtonActionPerformed
    
    /**
     * Once the debug password check passes, this stays true for the life of the panel, and later
     * remote executions skip the prompt, even after `edit` switches to another process.
     */
    boolean debugAuthOK = false;
    /**
     * Null until `edit` is called. The button handlers that query the process test it and return
     * quietly; remote execution and the command console read it without that test.
     */
    WfProcessBean processBean;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTextField activeThreadsField;
    private javax.swing.JTextField appRegisterdThreadsField;
    private javax.swing.JEditorPane auxCodePanel;
    private javax.swing.JButton clearCmdRespButton;
    private javax.swing.JTextField cmdField;
    private javax.swing.JTextPane cmdRespField;
    private javax.swing.JTextPane detailProcessInfoPane;
    private javax.swing.JButton detailRuntimeButton;
    private javax.swing.JTextField freeMemoryField;
    private javax.swing.JButton gcButton;
    private javax.swing.JEditorPane importsPane;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel2;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JScrollPane jScrollPane8;
    private javax.swing.JScrollPane jScrollPane9;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.JTextPane jTextPane2;
    private javax.swing.JTextPane jTextPane3;
    private javax.swing.JToolBar jToolBar1;
    private javax.swing.JTextPane keyDescPane;
    private javax.swing.JButton localMakeButton;
    private javax.swing.JTextField maxMemoryField;
    private javax.swing.JPanel memoryPanel;
    private javax.swing.JCheckBox onlyRunningCheck;
    private javax.swing.JPanel processRuntimeInfoPanel;
    private javax.swing.JButton refreshKeyDescButton;
    private javax.swing.JButton refreshMemButton;
    private javax.swing.JButton reloadCfgButton;
    private javax.swing.JButton remoteExecButton;
    private javax.swing.JEditorPane runCodePane;
    private javax.swing.JPanel runtimePropPanel;
    private javax.swing.JButton threadInfoButton;
    private javax.swing.JPanel threadPanel;
    private javax.swing.JTextField titlePane;
    private javax.swing.JTextField totalMemoryField;
    // End of variables declaration//GEN-END:variables

    private void remoteExecButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_remoteExecButtonActionPerformed
        // Remote compile-and-execute is gated by a password dialog. Cancelling returns silently,
        // while a wrong entry shows a refusal; only a correct entry sets the flag and continues.
        if(!debugAuthOK) {
            SimplePassCheckDlg dlg = new SimplePassCheckDlg("BCA-stuodio","在远端编译代码并执行，是高度危险的动作，只有专业人员才可以做。\n\n确认继续吗? 继续的话，请输入调试密码。", "", "<DEBUG_PASSWORD>"); 
            Uitool.setComponentCenterPreferredSize(dlg);
            dlg.setVisible(true);
            if(dlg.isCancelFlag())return;
            if(!dlg.isCheckOK()) { 
                Wftool.messageDialog(false, "用户名或密码错误。拒绝执行");
                return;
            }
            debugAuthOK = true;
        }

        // Declared outside the `try` so the `catch` and `finally` blocks can close the progress
        // window however the block exits, including the early return when no stub is obtained.
        ProgressbarWindow p = null;
        try {
            p = new ProgressbarWindow("编译并执行: 于("+processBean.getUrl()+")....");
            p.setAlwaysOnTop(true);
            p.runFuzzyProgress(10, 2, true);
            
            // `getRemoteAPI` has already shown its own dialog on failure, so a null here just
            // returns; `finally` still closes the progress window.
            I_WfRemote rapi = getRemoteAPI();
            if(rapi==null) return;
            rapi.heartBeat();
            
            String src = createRuntimeCodeClass();
            // The package and class names passed here must match what `createRuntimeCodeClass`
            // writes, or the remote side cannot find the class it just compiled.
            SRDU r = rapi.makeAndExecTempJava(src, "org.bca.test.temp", "TempRuntimeExec");
            String retObj = "";
            p.close();
            // The returned object is turned into text only on success; on failure `messageRet`
            // shows the reply's failure text instead.
            if(r.isRetSuccess())retObj = Toolfunc.toStringX(r.getRetObject());
            Wftool.messageRet(r,"远程编译执行","执行成功:"+retObj,"执行失败");
        }catch(Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            Toolfunc.closeX(p);
            Wftool.messageDialog(false, "远程编译执行失败:"+ ex.toString());
        }finally {
             Toolfunc.closeX(p);
        }
    }//GEN-LAST:event_remoteExecButtonActionPerformed

    /**
     * Asks the remote JVM to run `Runtime.gc` and shows the outcome. It then calls the memory
     * refresh with a null event so the fields show the figures after collection.
     */
    private void gcButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_gcButtonActionPerformed
        try {
            if(processBean == null) return;
            
            String url = processBean.getUrl();
            if(SGlobal.debugLogEnable)log.debug("Naming.lookup(%s)....",url);
            I_WfRemote rapi = (I_WfRemote) Naming.lookup(url);
            assert rapi!=null;
            
            Ret r = rapi.runtimeGC();
            Wftool.messageRet(r, "垃圾收集", "Runtime.gc OK", "Runtime.gc 失败");
            refreshMemButtonActionPerformed(null);
        }catch(Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            Wftool.messageDialog(false, "Runtime.gc 失败:"+ ex.toString());
        }
    }//GEN-LAST:event_gcButtonActionPerformed

    /**
     * Fetches the process's key-metric description text and replaces the metrics pane with it.
     */
    private void refreshKeyDescButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_refreshKeyDescButtonActionPerformed
        try {
            if(processBean == null) return;

            String url = processBean.getUrl();
            if(SGlobal.debugLogEnable)log.debug("Naming.lookup(%s)....",url);
            I_WfRemote rapi = (I_WfRemote) Naming.lookup(url);
            assert rapi!=null;

            Ret r = rapi.getProcessKeyDesc();
            keyDescPane.setText(r.getInfoString());
        }catch(Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            Wftool.messageDialog(false, "Runtime.gc 失败:"+ ex.toString());
        }
    }//GEN-LAST:event_refreshKeyDescButtonActionPerformed

    /**
     * Fetches the JMX MXBean summary from the remote process and replaces the detail pane with it.
     */
    private void detailRuntimeButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_detailRuntimeButtonActionPerformed
        try {
            if(processBean == null) return;

            String url = processBean.getUrl();
            if(SGlobal.debugLogEnable)log.debug("Naming.lookup(%s)....",url);
            I_WfRemote rapi = (I_WfRemote) Naming.lookup(url);
            assert rapi!=null;

            Ret r = rapi.getMXBeanInfo();
            detailProcessInfoPane.setText(r.getInfoString());
        }catch(Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            Wftool.messageDialog(false, "Runtime.gc 失败:"+ ex.toString());
        }
    }//GEN-LAST:event_detailRuntimeButtonActionPerformed

    /**
     * Clears only the visible transcript; the command history used for arrow-key recall is kept.
     */
    private void clearCmdRespButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_clearCmdRespButtonActionPerformed
        cmdRespField.setText("");
    }//GEN-LAST:event_clearCmdRespButtonActionPerformed

    private void cmdFieldKeyReleased(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_cmdFieldKeyReleased
    }//GEN-LAST:event_cmdFieldKeyReleased

    /**
     * Only the low byte of the key character is examined, so the cases below compare small values.
     */
    private void cmdFieldKeyPressed(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_cmdFieldKeyPressed
        // 255 is the low byte of KeyEvent.CHAR_UNDEFINED, i.e. a non-character key
        switch(evt.getKeyChar() & 0xFF) {
        // `VK_ENTER` is 10, the same value as `'\n'`; carriage return is also accepted so either
        // line-end character runs the command.
        case KeyEvent.VK_ENTER:
        case '\r':
            execRemoteCommand();
            break;

        // Arrow keys report an undefined key character, 0xFFFF, which masks to 255 and is routed
        // here. Other non-character keys such as F1 arrive too; `processFnKey` then only re-shows
        // the current history entry.
        case 255:
            processFnKey(evt);
            break;

        default:
            break;
        }
        
    }//GEN-LAST:event_cmdFieldKeyPressed

    /**
     * Tells the remote process to reload its configuration. The reply text goes both into the
     * detail pane and into a dialog whose style follows the success flag.
     */
    private void reloadCfgButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_reloadCfgButtonActionPerformed
        try {
            if(processBean == null) return;

            String url = processBean.getUrl();
            if(SGlobal.debugLogEnable)log.debug("Naming.lookup(%s)....",url);
            I_WfRemote rapi = (I_WfRemote) Naming.lookup(url);
            assert rapi!=null;

            Ret r = rapi.reloadConfig();
            detailProcessInfoPane.setText(r.getInfoString());
            Wftool.messageDialog(r.isRetSuccess(),"重新装载配置信息:"+r.getInfoString());

        }catch(Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            Wftool.messageDialog(false, "Runtime.gc 失败:"+ ex.toString());
        }
    }//GEN-LAST:event_reloadCfgButtonActionPerformed

    /**
     * Fetches a thread snapshot, sorts it by thread name, and writes a text dump into the detail
     * pane; a failed reply shows its info text there instead.
     */
    private void threadInfoButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_threadInfoButtonActionPerformed
        try {
            if(processBean == null) return;

            String url = processBean.getUrl();
            if(SGlobal.debugLogEnable)log.debug("Naming.lookup(%s)....",url);
            I_WfRemote rapi = (I_WfRemote) Naming.lookup(url);
            assert rapi!=null;

            SRDU r = rapi.getThreadDescBeans();
            if(r.isRetSuccess()) {
                ThreadBean[] tt =(ThreadBean[])r.getRetObject();
                // The `TreeMap` orders threads by name, but threads sharing a name collapse to the
                // last one seen. The header still counts the full array, so for threads "A", "B",
                // "A" it says 3 while only 2 are listed.
                Map<String,ThreadBean> ttmap = new TreeMap<>();
                for (ThreadBean t : tt) {
                    ttmap.put(t.getName(), t);
                }
                StringBuilder sb = new StringBuilder();
                sb.append(String.format("总线程数:%d\n\n",tt.length));
                for(ThreadBean t : ttmap.values()) {
                    // With the checkbox ticked, any thread whose stack mentions `Thread.sleep`,
                    // `Object.wait` or `Unsafe.park` is left out, so only threads doing work are
                    // shown. Unticked, every named entry is listed.
                    if(!onlyRunningCheck.isSelected() || (
                           !(t.getStack().contains("java.lang.Thread.sleep")
                            ||t.getStack().contains("java.lang.Object.wait") 
                            ||t.getStack().contains("sun.misc.Unsafe.park")))
                            )
                        sb.append(String.format("t:%s: state=%s stack=\n%s", t.getName(),t.getState(),t.getStack()));
                }
                detailProcessInfoPane.setText(sb.toString());
            }else     
            detailProcessInfoPane.setText(r.getInfoString());

        }catch(Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            Wftool.messageDialog(false, "Runtime.gc 失败:"+ ex.toString());
        }
    }//GEN-LAST:event_threadInfoButtonActionPerformed

    /**
     * `processBean` must be assigned before the refresh call, which reads it to find the URL. The
     * detail pane is cleared so output from the previous process does not linger, and the property
     * form is reloaded for the new process.
     */
    void edit(WfProcessBean p) {
        this.processBean = p;
        titlePane.setText(String.format("运行期进程:%s (%s)",p.getUrl(),p.getMainClass()));
        refreshMemButtonActionPerformed(null);
        detailProcessInfoPane.setText("");
        
        runtimePropForm.load(p);
    }
    

    /**
     * Assembles a complete source file in a fixed order: package, user imports, class header with
     * a static logger, `exec()` wrapping the body pane, the extra-members pane, then the closing
     * brace. The body must therefore return a value on every path, e.g. the default `return 0;`,
     * or the compile fails.
     */
    private String createRuntimeCodeClass() {
        StringBuffer sb = new StringBuffer();
        sb.append("package org.bca.test.temp;\n");
        sb.append("\n");
        sb.append(importsPane.getText()).append("\n");
        sb.append("public class TempRuntimeExec implements I_RuntimeExecuter {\n");
        sb.append("    final static com.dormelio.tools.log.Log log = com.dormelio.tools.log.LogFactory.getLog();\n");
        sb.append("\n");
        sb.append("    @Override\n");
        sb.append("    public Object exec() {\n");
        sb.append(this.runCodePane.getText()).append('\n');
        sb.append("    }\n");
        sb.append(this.auxCodePanel.getText()).append('\n');
        sb.append("}\n");
        return sb.toString();
    }

    /**
     * The field is cleared immediately, so the text is gone even if the remote call fails. Each
     * run appends an echo, a timestamped reply header, and either the result string or the failure
     * text. Exceptions become a magenta reply line instead of a dialog.
     */
    private void execRemoteCommand() {
        String cmd = cmdField.getText();
        cmdField.setText("");
        ProgressbarWindow p = null;
        try {
            p = new ProgressbarWindow("执行命令: 于("+processBean.getUrl()+")....");
            p.setAlwaysOnTop(true);
            p.runFuzzyProgress(10, 2, true);

            I_WfRemote rapi = getRemoteAPI();
            if(rapi==null) return;

            // The echo and history entry are written only after a stub is obtained, so a failed
            // lookup leaves the transcript and history unchanged.
            insertCmdResp(">"+cmd,cmdAttr);
            addToCmdHistory(cmd);
            // Arguments are split on single spaces, so "ls  a" becomes `["ls", "", "a"]` with an
            // empty middle element, and quoting is not understood.
            String[] ss = cmd.split(" ");
            SRDU rdu = rapi.runCommand(ss);
            insertCmdResp("reply("+Timetool.getSysTimestamp()+"):",cmdNoteAttr);
            // On success the reply object is cast to `String`, so the remote command must return
            // text.
            if(rdu.isRetSuccess())insertCmdResp((String)rdu.getRetObject(),respAttr);
            else insertCmdResp(rdu.getInfoString(),respAttr);

        }catch(Exception ex) {
            // errors are logged and shown in the response pane
            log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
            insertCmdResp("reply("+Timetool.getSysTimestamp()+"): "+ex.toString(),cmdNoteAttr);
        }finally {
             Toolfunc.closeX(p);
        }
    }

    /**
     * Appends the text plus a newline at the end of the document and puts the caret at the new
     * end, which makes the scroll pane follow the latest output.
     */
    private void insertCmdResp(String text,SimpleAttributeSet attr) {
        try {
            Document doc = cmdRespField.getDocument();
            doc.insertString(doc.getLength(), text+"\n", attr);
            cmdRespField.setSelectionStart(doc.getLength());
            cmdRespField.setSelectionEnd(doc.getLength());
        } catch (BadLocationException ex) {
             log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(), ex);
        }
    }
    
    /**
     * Past commands, oldest first, with no duplicates and at most 50 entries; `addToCmdHistory`
     * keeps these rules.
     */
    final List<String> cmdHistory = new ArrayList<>();
    /**
     * Recall cursor. After each command it equals the list size, one past the newest entry.
     * Example with [a, b, c]: index 3; Up gives 2 ("c"), Up gives 1 ("b"), Down gives 2 ("c"). A
     * further Down stays at 2, because Down stops at the last entry.
     */
    int cmdHisIdx = 0;
    /**
     * Moves the cursor for Up and Down and shows the entry it lands on; any other key leaves the
     * cursor where it is.
     */
    private void processFnKey(KeyEvent evt) {
        switch(evt.getKeyCode()) {
            case KeyEvent.VK_UP:
                if(cmdHisIdx > 0)cmdHisIdx--;
                break;
            case KeyEvent.VK_DOWN:
                if(cmdHisIdx < cmdHistory.size()-1)cmdHisIdx++;
                break;
        }
        // Guards the empty history (size 0, index 0 fails `0 <= -1`) and the one-past-end
        // position, where the text field is left untouched.
        if(cmdHisIdx>=0 && cmdHisIdx<=cmdHistory.size()-1) {
            cmdField.setText(cmdHistory.get(cmdHisIdx));
        }
    }

    /**
     * Empty commands are ignored. A repeated command is removed and re-added so it moves to the
     * newest position rather than appearing twice. When a 51st entry arrives, the oldest is
     * dropped, and the cursor is reset to one past the end.
     */
    private void addToCmdHistory(String cmd) {
        if(cmd.isEmpty())return;
        cmdHistory.remove(cmd);
        cmdHistory.add(cmd);
        if(cmdHistory.size()>50)cmdHistory.remove(0);
        cmdHisIdx = cmdHistory.size();
    }
}
