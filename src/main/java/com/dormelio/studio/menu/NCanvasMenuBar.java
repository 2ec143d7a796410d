/*
 * Provides the studio's flow and run menus as a Swing menu bar, and hands both menus to its host
 * through getDynMenus. The export handlers take the active FlowModel and let the user pick a file
 * under exp/flow. They then write one of three things: a serialized FlowSerialUnit, a serialized
 * FlowSerialUnitX holding the flow plus its named subflows, or a GBK text report built by the
 * exportToTxt_ helpers. Import restores a serialized object and checks its type; a single flow
 * goes through performSaveAsAction under a checked name and is then uploaded, while a bundle goes
 * to updateFlows, which recreates and uploads each flow in turn. The run handlers use the engine
 * client to start an instance of the working flow, and the app field, logger and the saveSuccess
 * and messageOnSuccess flags are shared across these paths.
 */
package com.dormelio.studio.menu;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVer;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.util.FlowSerialUnit;
import com.dormelio.kernel.util.FlowSerialUnitX;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.ProgressbarWindow;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.studio.act.debug.InArgsValueOnDebugDialog;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.flow.FlowScriptReplaceToolDialog;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.top.NCanvasDockForm;
import com.dormelio.studio.top.flow.FlowModel;
import com.dormelio.studio.top.flow.I_FlowCanvasContainer;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Menu bar whose two menus are handed to the host through I_DynBcaMenuBar.getDynMenus rather than
 * being used only as a standalone bar.
 */
public class NCanvasMenuBar extends javax.swing.JMenuBar implements I_DynBcaMenuBar {

    /** Creates new form NCanvasMenuBar */
    public NCanvasMenuBar() {
        // Must run before getDynMenus is called, since that method returns the flowMenu and
        // runMenu fields that are created here and stay null until then.
        initComponents();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JSeparator jSeparator1;
    /**
     * A JPopupMenu.Separator, while jSeparator1 is a plain JSeparator; both are added to flowMenu
     * through JMenu.add(Component).
     */
    private javax.swing.JPopupMenu.Separator jSeparator2;
    private javax.swing.JMenuItem miCheckFlow;
    private javax.swing.JMenuItem miClearHistory;
    private javax.swing.JMenuItem miCompile;
    private javax.swing.JMenuItem miCompileAndSave;
    private javax.swing.JMenuItem miExpFlowAndSubs;
    private javax.swing.JMenuItem miExportFlow;
    private javax.swing.JMenuItem miExportFlowTxt;
    private javax.swing.JMenuItem miImpFlowAndSubs;
    private javax.swing.JMenuItem miImportFlow;
    private javax.swing.JMenuItem miInArgsDefine;
    private javax.swing.JMenuItem miNewFlow;
    private javax.swing.JMenuItem miOpenFlow;
    private javax.swing.JMenuItem miRenameFlow;
    private javax.swing.JMenuItem miRun;
    private javax.swing.JMenuItem miSaveFlow;
    private javax.swing.JMenuItem miSaveFlowAs;
    private javax.swing.JMenuItem miScriptReplace;
    private javax.swing.JMenuItem miUpload;
    /**
     * The only two top-level menus; every item below is reachable only through one of them, and
     * getDynMenus returns exactly these two.
     */
    private javax.swing.JMenu flowMenu;
    private javax.swing.JMenu runMenu;
    // End of variables declaration//GEN-END:variables
    private void initComponents() {
        // Builds every item, then for each one sets its label, optional accelerator and starting
        // enabled state, wires it to its handler and adds it to its menu; the order of the add
        // calls is the order the user sees.
        flowMenu = new javax.swing.JMenu();
        miNewFlow = new javax.swing.JMenuItem();
        miOpenFlow = new javax.swing.JMenuItem();
        miRenameFlow = new javax.swing.JMenuItem();
        miSaveFlow = new javax.swing.JMenuItem();
        miSaveFlowAs = new javax.swing.JMenuItem();
        miClearHistory = new javax.swing.JMenuItem();
        miCheckFlow = new javax.swing.JMenuItem();
        miCompileAndSave = new javax.swing.JMenuItem();
        miCompile = new javax.swing.JMenuItem();
        miUpload = new javax.swing.JMenuItem();
        jSeparator1 = new javax.swing.JSeparator();
        miExportFlow = new javax.swing.JMenuItem();
        miImportFlow = new javax.swing.JMenuItem();
        miExpFlowAndSubs = new javax.swing.JMenuItem();
        miImpFlowAndSubs = new javax.swing.JMenuItem();
        miExportFlowTxt = new javax.swing.JMenuItem();
        jSeparator2 = new javax.swing.JPopupMenu.Separator();
        miScriptReplace = new javax.swing.JMenuItem();
        runMenu = new javax.swing.JMenu();
        miInArgsDefine = new javax.swing.JMenuItem();
        miRun = new javax.swing.JMenuItem();

        flowMenu.setText("流程");

        // Ctrl+N shortcut; the other Ctrl accelerators follow the same pattern with O, R, S and U.
        miNewFlow.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_N, java.awt.event.InputEvent.CTRL_MASK));
        miNewFlow.setText("新建");
        // New, open, rename, save, clear history, check, compile-and-save, compile and upload all
        // start disabled, so their shortcuts do nothing until the items are enabled.
        miNewFlow.setEnabled(false);
        miNewFlow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miNewFlowActionPerformed(evt);
            }
        });
        flowMenu.add(miNewFlow);

        miOpenFlow.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_O, java.awt.event.InputEvent.CTRL_MASK));
        miOpenFlow.setText("打开");
        miOpenFlow.setEnabled(false);
        miOpenFlow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miOpenFlowActionPerformed(evt);
            }
        });
        flowMenu.add(miOpenFlow);

        miRenameFlow.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_R, java.awt.event.InputEvent.CTRL_MASK));
        miRenameFlow.setText("流程重命名");
        miRenameFlow.setEnabled(false);
        miRenameFlow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miRenameFlowActionPerformed(evt);
            }
        });
        flowMenu.add(miRenameFlow);

        miSaveFlow.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_S, java.awt.event.InputEvent.CTRL_MASK));
        miSaveFlow.setText("保存");
        miSaveFlow.setEnabled(false);
        miSaveFlow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miSaveFlowActionPerformed(evt);
            }
        });
        flowMenu.add(miSaveFlow);

        // Save As, the export and import items, script replace and both run items are left
        // enabled, so they respond from the start.
        miSaveFlowAs.setText("另存为");
        miSaveFlowAs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miSaveFlowAsActionPerformed(evt);
            }
        });
        flowMenu.add(miSaveFlowAs);

        miClearHistory.setText("清除历史存储");
        miClearHistory.setEnabled(false);
        miClearHistory.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miClearHistoryActionPerformed(evt);
            }
        });
        flowMenu.add(miClearHistory);

        miCheckFlow.setText("检查");
        miCheckFlow.setEnabled(false);
        miCheckFlow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miCheckFlowActionPerformed(evt);
            }
        });
        flowMenu.add(miCheckFlow);

        miCompileAndSave.setText("编译保存");
        miCompileAndSave.setEnabled(false);
        miCompileAndSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miCompileAndSaveActionPerformed(evt);
            }
        });
        flowMenu.add(miCompileAndSave);

        miCompile.setText("编译");
        miCompile.setEnabled(false);
        miCompile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miCompileActionPerformed(evt);
            }
        });
        flowMenu.add(miCompile);

        miUpload.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_U, java.awt.event.InputEvent.CTRL_MASK));
        miUpload.setText("上载到引擎");
        miUpload.setEnabled(false);
        miUpload.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miUploadActionPerformed(evt);
            }
        });
        flowMenu.add(miUpload);
        flowMenu.add(jSeparator1);

        miExportFlow.setText("导出流程");
        miExportFlow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miExportFlowActionPerformed(evt);
            }
        });
        flowMenu.add(miExportFlow);

        miImportFlow.setText("导入流程");
        miImportFlow.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miImportFlowActionPerformed(evt);
            }
        });
        flowMenu.add(miImportFlow);

        miExpFlowAndSubs.setText("导出流程集合");
        miExpFlowAndSubs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miExpFlowAndSubsActionPerformed(evt);
            }
        });
        flowMenu.add(miExpFlowAndSubs);

        miImpFlowAndSubs.setText("导入流程集合");
        miImpFlowAndSubs.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miImpFlowAndSubsActionPerformed(evt);
            }
        });
        flowMenu.add(miImpFlowAndSubs);

        miExportFlowTxt.setText("导出文本格式(不支持导入)");
        miExportFlowTxt.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miExportFlowTxtActionPerformed(evt);
            }
        });
        flowMenu.add(miExportFlowTxt);
        flowMenu.add(jSeparator2);

        miScriptReplace.setText("脚本查找替换");
        miScriptReplace.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miScriptReplaceActionPerformed(evt);
            }
        });
        flowMenu.add(miScriptReplace);

        // flowMenu is added to the bar before runMenu, which puts it on the left.
        this.add(flowMenu);

        runMenu.setText("运行");

        miInArgsDefine.setText("实例输入参数定义");
        miInArgsDefine.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miInArgsDefineActionPerformed(evt);
            }
        });
        runMenu.add(miInArgsDefine);

        // F5 with no modifier runs the flow, unlike the Ctrl-based shortcuts above.
        miRun.setAccelerator(javax.swing.KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_F5, 0));
        miRun.setText("运行");
        miRun.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miRunActionPerformed(evt);
            }
        });
        runMenu.add(miRun);

        this.add(runMenu);
    }//GEN-END:initComponents

    /**
     * Opens the modal argument dialog only when a working flow build exists; otherwise it shows an
     * error and returns. Because the dialog is modal, setVisible blocks until it closes, so wfInit
     * and setBounds must come first.
     */
    private void miInArgsDefineActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miInArgsDefineActionPerformed
        AbstractStudioApp app = AbstractStudioApp.getApp();
        if (app.getWorkingWfFlowBuild() == null) {
            Wftool.messageDialog("提示", JOptionPane.ERROR_MESSAGE, "尚未打开流程。");
            return;
        } else {
        	InArgsValueOnDebugDialog dlg = new InArgsValueOnDebugDialog(app.getMainFrame(), true);
        	dlg.setBounds(app.getCenterBounds(502, 394));
        	dlg.wfInit();
        	dlg.setVisible(true);
        }
    }//GEN-LAST:event_miInArgsDefineActionPerformed

    /**
     * Checks are made in a fixed order: engine connection first, then the optional argument
     * dialog, then whether a flow is open. When alwaysOpenArgInputDialog is set, the argument
     * dialog therefore opens before the open-flow check.
     */
    private void miRunActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miRunActionPerformed
        BStudioApp app = BStudioApp.getApp();
        if (!app.checkBweClientReady()) {
            JOptionPane.showMessageDialog(app.getMainFrame(), "连接工作流引擎失败。\n请确认引擎正常启动，并检查日志诊断故障。", "失败", JOptionPane.ERROR_MESSAGE);
            return;
        }
        
        if (app.getBStudioConfig().getDebugConfig().alwaysOpenArgInputDialog) {
        	InArgsValueOnDebugDialog inArgsValueOnDebugDialog = new InArgsValueOnDebugDialog(app.getMainFrame(), true);
        	inArgsValueOnDebugDialog.wfInit();
        	inArgsValueOnDebugDialog.setBounds(app.getCenterBounds(502, 394));
        	inArgsValueOnDebugDialog.setVisible(true);
        }
        
        WfFlowBuildRt fvb = app.getWorkingWfFlowBuild();
        if (fvb == null) {
            Wftool.messageDialog("操作错误", JOptionPane.ERROR_MESSAGE, "未打开任何流程。\n注：运行流程，需要先打开流程，然后点击运行。");
            return;
        }

        StringBuffer sb;

        //取入参数表 
        WfProperties inArgsBuffer = app.getBStudioConfig().getDebugConfig().loadArgInput(fvb.getFlowId(), fvb.getInArgsNode().properties);
        // Argument values are loaded per flow id, using the in-args node's properties as their
        // definition; the XML form is logged only when debug logging is on.
        if (SGlobal.debugLogEnable) log.debug("###### inArgsBuffer: %s", inArgsBuffer.asXML());
        sb = new StringBuffer();
        List<String> failedVarList = new ArrayList<String>();
        // A positive instance id means success. In either case sb carries the engine's message
        // text, which the dialog below appends, and failedVarList is filled by the call.
        int instId = app.getBweClientApi().createTopInstance(fvb.getFlowId(), 0, Numtool.parseInt(sb, 0), inArgsBuffer, failedVarList, sb);
        if (instId > 0) {
            String s = String.format("创建实例成功.实例id:<%d>\n%s", instId, sb.toString());
            Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, s);
        } else {
            String s = String.format("创建实例失败. 信息:\n%s", sb.toString());
            Wftool.messageDialog("信息", JOptionPane.ERROR_MESSAGE, s);
        }
        return;
    }//GEN-LAST:event_miRunActionPerformed

    private void miExportFlowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miExportFlowActionPerformed
        expFlow(false, false);
    }//GEN-LAST:event_miExportFlowActionPerformed

    /**
     * The three handlers each pass at most one true flag: (false,false) writes a .bca serialized
     * single flow, (true,false) writes a .bcax bundle with subflows, and (false,true) writes a
     * .bcatxt text report. toTextFmt picks the extension first, but expAllSubs picks the content
     * first.
     */
    private void expFlow(boolean expAllSubs, boolean toTextFmt) {
        FlowModel fm;

        fm = BstudioGlobal.getActiveFlowModel();
        if (fm == null) {
            Wftool.messageDialog("提示", JOptionPane.INFORMATION_MESSAGE, "没有打开的工作流程。");
            return;
        }
        String path = Filetool.getOsSepaPath("exp/flow");
        Filetool.isDirExist(path, true);
        File initDir = new File(path);
        try {
            JFileChooser fc = new JFileChooser(initDir);
            String ext;
            if (toTextFmt) {
                ext = "bcatxt";
            } else {
                ext = expAllSubs ? "bcax" : "bca";
            }
            FileNameExtensionFilter filter = new FileNameExtensionFilter("BCA flow file(*." + ext + ")", ext);
            fc.setFileFilter(filter);

            // Suggests a file name built from the flow name with dots turned into underscores,
            // e.g. "a.b.c" becomes "a_b_c.bca", so the only dot left is the one before the
            // extension.
            fc.setSelectedFile(new File(fm.getFlow().getFlowName().replace('.', '_') + "." + ext));

            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
            int n = fc.showDialog(BstudioGlobal.getApp().getMainFrame(), "导出");

            if (JFileChooser.APPROVE_OPTION == n) {
                File f = fc.getSelectedFile();
                if (f != null) {
                    String locatedFileName = f.getAbsolutePath();
                    /**
                     * 校正优先扩展名;
                     */
                    locatedFileName = Filetool.fixExtensions(locatedFileName, ext);
                    // Logged before writing; when expAllSubs is set, sb is filled by
                    // getFlowSerialUnitX and later added to the success message.
                    if (SGlobal.debugLogEnable) log.debug("导出流程：%s -> %s", fm.getFlowBuild(), locatedFileName);
                    Ret ret;
                    // Collects the text that getFlowSerialUnitX produces while it gathers
                    // subflows, so the user can see which flows went into the bundle.
                    StringBuffer sb = new StringBuffer();
                    if (expAllSubs) {
                        ret = Filetool.saveSerializeFile(locatedFileName, fm.getFlowSerialUnitX(sb));
                    } else {
                        if (toTextFmt) {
                            ret = expFlowToTxtFile(locatedFileName, fm.getFlowSerialUnit());
                        } else {
                            ret = Filetool.saveSerializeFile(locatedFileName, fm.getFlowSerialUnit());

                        }
                    }
                    if (ret.isRetSuccess()) {
                        String s = "导出成功:" + ret.getInfoString();
                        if (expAllSubs) {
                            s += "\n\n导出的流程，包含<" + fm.getFlow().getFlowName() + ">以及显式子流程(仅属性中指明的，不包含脚本中动态指定名称的子流程)." + "\n\n" + sb.toString();
                        }
                        Wftool.messageDialog(ret.isRetSuccess(), s);
                    } else {
                        Wftool.messageDialog(false, "导出失败:" + ret.getInfoString());
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception from the chooser, the file name fix or the writers is only logged, so
            // the user sees no dialog for it.
            log.error("%s : %s", ex.getClass().getName(), ex.getMessage());
        }
    }

    /**
     * Imports a single .bca flow; the bundle variant is miImpFlowAndSubsActionPerformed.
     */
    private void miImportFlowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miImportFlowActionPerformed
        impFlow(false);
    }//GEN-LAST:event_miImportFlowActionPerformed

    private void miNewFlowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miNewFlowActionPerformed
    }//GEN-LAST:event_miNewFlowActionPerformed

    private void miOpenFlowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miOpenFlowActionPerformed
    }//GEN-LAST:event_miOpenFlowActionPerformed

    private void miRenameFlowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miRenameFlowActionPerformed
    }//GEN-LAST:event_miRenameFlowActionPerformed

    private void miSaveFlowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miSaveFlowActionPerformed
    }//GEN-LAST:event_miSaveFlowActionPerformed

    /**
     * Needs an active flow model, else it shows a notice; it passes true so that GUI information
     * is updated during the save.
     */
    private void miSaveFlowAsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miSaveFlowAsActionPerformed
        FlowModel fm;

        fm = BstudioGlobal.getActiveFlowModel();
        if (fm == null) {
            Wftool.messageDialog("提示", JOptionPane.INFORMATION_MESSAGE, "没有打开的工作流程。");
            return;
        }

        performSaveAsAction(true, fm);
    }//GEN-LAST:event_miSaveFlowAsActionPerformed

    private void miClearHistoryActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miClearHistoryActionPerformed
    }//GEN-LAST:event_miClearHistoryActionPerformed

    private void miCheckFlowActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miCheckFlowActionPerformed
    }//GEN-LAST:event_miCheckFlowActionPerformed

    private void miCompileAndSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miCompileAndSaveActionPerformed
    }//GEN-LAST:event_miCompileAndSaveActionPerformed

    private void miCompileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miCompileActionPerformed
    }//GEN-LAST:event_miCompileActionPerformed

    private void miUploadActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miUploadActionPerformed
    }//GEN-LAST:event_miUploadActionPerformed

    private void miExpFlowAndSubsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miExpFlowAndSubsActionPerformed
        expFlow(true, false);
    }//GEN-LAST:event_miExpFlowAndSubsActionPerformed

    private void miImpFlowAndSubsActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miImpFlowAndSubsActionPerformed
        impFlow(true);
    }//GEN-LAST:event_miImpFlowAndSubsActionPerformed

    private void miExportFlowTxtActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miExportFlowTxtActionPerformed
        expFlow(false, true);
    }//GEN-LAST:event_miExportFlowTxtActionPerformed

    private void miScriptReplaceActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miScriptReplaceActionPerformed

        FlowScriptReplaceToolDialog dlg = new FlowScriptReplaceToolDialog();
        dlg.setBounds(Layouttool.getCenterBounds(dlg.getPreferredSize()));
        dlg.setVisible(true);
    }//GEN-LAST:event_miScriptReplaceActionPerformed
    /**
     * Returns a new array on each call, always holding flowMenu then runMenu.
     */
    public JMenu[] getDynMenus() {
        return new JMenu[]{flowMenu, runMenu};
    }
    /**
     * Taken from BstudioGlobal once per instance, when the field initializers run. It is used by
     * performSaveAsAction, impFlow, updateFlows and the text export lookups, while the two run
     * handlers fetch the app themselves.
     */
    final BStudioApp app = BstudioGlobal.getApp();

    /**
     * Asks for a new name, clones the model's workspace under it, marks the model as new and saves
     * it to the base. On success it refreshes the flow tree and retitles the dock form. The
     * outcome is stored in saveSuccess and returned; an empty or cancelled name returns false and
     * leaves saveSuccess as it was.
     */
    private boolean performSaveAsAction(boolean updateGuiInfo, FlowModel fm) {
        assert fm != null;

        StringBuffer info = new StringBuffer();
        // The validator captures info, so checkFlowExistInBase writes into the same buffer that
        // later carries save messages; info is cleared after this point, before the dialog opens.
        I_Validatable validate = new I_Validatable() {

            @Override
            public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
                // A null input is treated as invalid.
                if (obj == null) {
                    return false;
                }

                // A name already in the base is rejected with an error dialog, so Save As can
                // never overwrite an existing flow; the user must delete that flow first.
                if (app.getLocalResContainer().checkFlowExistInBase((String) obj, info)) {
                    javax.swing.JOptionPane.showMessageDialog(app.getMainFrame(), "目标流程已存在,不能另存.\n如需覆盖该流程,请先删除.", "注意", JOptionPane.ERROR_MESSAGE);
                    return false;
                }
                return true;
            }
        };

        //输入标识
        info.setLength(0);
        // Offers the current flow name as the default. Because the validator rejects existing
        // names, accepting it unchanged fails whenever that flow is already in the base.
        String newName = Wftool.inputDialog("另存", JOptionPane.INFORMATION_MESSAGE, fm.getFlow().getFlowName(), validate, 1, "请输入新流程名字：");

        // Null or empty means the user gave up; nothing is cloned or saved.
        if (newName == null || newName.length() == 0) {
            return false;
        }
        BstudioGlobal.getFlowWorkSheet();
        // The returned build is kept only for its flow name, which becomes the dock title after a
        // successful save.
        WfFlowBuildRt fvb = fm.cloneWorkSpace(newName);
        // Set before saving so that saveEditingFlowBuildToBase sees the model flagged as a new
        // flow.
        fm.setNewFlowFlag(true);
        // The result goes into the shared field saveSuccess, and that field is what the method
        // returns.
        saveSuccess = fm.saveEditingFlowBuildToBase(updateGuiInfo, info);
        if (saveSuccess) {
            // messageOnSuccess starts true, so a success dialog with the save messages is shown.
            if (messageOnSuccess) {
                Wftool.messageDialogFmt("信息", JOptionPane.INFORMATION_MESSAGE, "保存成功：%s", info.toString());
            }
            // Reloads the directory model, then expands every tree node so the newly saved flow is
            // visible.
            BstudioGlobal.getFlowDirModel().refreshDir(null, false);
            Uitool.expandAllJTreeNode(BstudioGlobal.getFlowDirPane().getJTree());
            ((NCanvasDockForm) (NCanvasDockForm.getInst())).setTitle(fvb.getFlowName());
        } else {
            // On failure the messages collected in info are shown to the user.
            Wftool.messageDialogFmt("错误", JOptionPane.INFORMATION_MESSAGE, "保存失败：%s", info.toString());
        }
        return saveSuccess;
    }
	/**
	 * One static logger shared by all instances; debug calls are also gated on
	 * SGlobal.debugLogEnable.
	 */
	static final Log log = LogFactory.getLog();
    /**
     * Controls whether performSaveAsAction shows a dialog after a successful save.
     */
    private boolean messageOnSuccess = true;
    /**
     * Holds the result of the last save-as that reached the save step.
     */
    private boolean saveSuccess = false;

    /**
     * Picks a file, restores the serialized object and checks that its type matches the mode. A
     * bundle is confirmed and then passed to updateFlows. A single flow is placed in a new model,
     * saved under a user-validated name, reopened as the active model and uploaded to the engine.
     */
    private void impFlow(boolean impAllSubs) {
        // Resolved against the working directory; the chooser just starts there, and any folder
        // can be chosen.
        File initDir = new File("./exp/flow");

        // Only the one that matches impAllSubs is set; the other stays null for the rest of the
        // method.
        FlowSerialUnit flowSerialUnit = null;
        FlowSerialUnitX flowSerialUnitX = null;

        try {
            JFileChooser fc = new JFileChooser(initDir);
            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

            String ext = impAllSubs ? "bcax" : "bca";
            FileNameExtensionFilter filter = new FileNameExtensionFilter("BCA flow file(*." + ext + ")", ext);
            fc.setFileFilter(filter);

            int n = fc.showDialog(BstudioGlobal.getApp().getMainFrame(), "导入");

            // Cancelling, or having no selected file, returns without any message.
            File f = fc.getSelectedFile();
            if (n != JFileChooser.APPROVE_OPTION || f == null) {
                return;
            }
            String locatedFileName;

            locatedFileName = f.getAbsolutePath();

            if (SGlobal.debugLogEnable) log.debug("导入流程：%s -> %s", locatedFileName, "");

            Object obj;
            // Passed as a status holder to the restore call; if the restore yields null, the
            // instanceof checks below fail and the user gets the wrong-type message.
            Ret sb = new Ret();
            obj = Filetool.restoreObjFromSerialzeFile(locatedFileName, sb);

            if (impAllSubs) {
                // The file must match the mode: opening a single-flow file through the bundle item
                // is rejected here, and the reverse is rejected in the else branch.
                if (!(obj instanceof FlowSerialUnitX)) {
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "文件<%s>返回的对象不是<%s>的实例，无法导入流程集合。", locatedFileName, FlowSerialUnitX.class.getName());
                    return;
                }

                flowSerialUnitX = (FlowSerialUnitX) obj;

            } else {
                if (!(obj instanceof FlowSerialUnit)) {
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "文件<%s>返回的对象不是<%s>的实例，无法导入流程。", locatedFileName, FlowSerialUnit.class.getName());
                    return;
                }

                flowSerialUnit = (FlowSerialUnit) obj;
            }

        } catch (Exception ex) {
            // Any exception ends the import before anything is created or saved.
            log.error("导入流程失败：%s : %s", ex.getClass().getName(), ex.getMessage());
            return;
        }

        if (impAllSubs) {
            // getExpTime is turned into a java.sql.Timestamp, so it is read as epoch milliseconds.
            // The subflow map keys are listed one per line as the flow names to be imported.
            String s = String.format("导入流程系列。主流程:%s,导出时间:%s\n流程集合：%s\n\n流程将覆盖原有名称。确认吗？",
                    flowSerialUnitX.getMainFlowName(), new java.sql.Timestamp(flowSerialUnitX.getExpTime()), Toolfunc.listArray(flowSerialUnitX.getSubflows().keySet(), "\n"));
            // Declining leaves every flow untouched.
            boolean b = Wftool.confirmDialog("导入确认", s);
            if (b) {
                updateFlows(flowSerialUnitX);
            }

        } else {
            // The worksheet creates the model that receives the imported flow.
            I_FlowCanvasContainer container = BstudioGlobal.getFlowWorkSheet();

            // The model is filled from the unit's flow, version and build, and the unit's pages
            // are attached to the build before setFlowBuild.
            FlowModel model = container.createFlowModel(flowSerialUnit.getFlow().getFlowName());
            model.setFlow(flowSerialUnit.getFlow());
            model.setFlowVer(flowSerialUnit.getFlowVer());
            WfFlowBuildRt fvb = flowSerialUnit.getFvb();
            fvb.flowPages = flowSerialUnit.getFlowPages();
            model.setFlowBuild(fvb);

            // Saved through the same name prompt as Save As but without GUI updates. If a flow
            // with the imported name exists, the user has to pick another name.
            boolean b = performSaveAsAction(false, model);
            if (b) {
                // Reopens the saved flow by name; the returned build supplies the flow id and save
                // serial for the upload.
                fvb = model.startWorkSpace(model.getFlow().getFlowName(), 1, false, false);
                BstudioGlobal.setActiveFlowModel(model);
                // The progress window stays on top while the upload call blocks, and it is closed
                // as soon as the call returns.
                ProgressbarWindow p = new ProgressbarWindow("上载流程....");
                p.setAlwaysOnTop(true);
                p.runFuzzyProgress(15, 2, true);
                // Uploads the saved build version to the engine; the result decides which dialog
                // appears.
                Ret ret = app.getBweClientApi().uploadFlowVerBuild(fvb.getFlowId(), fvb.getSaveSerial());
                p.close();
                if (ret.isRetSuccess()) {
                    JOptionPane.showMessageDialog(app.getMainFrame(), "上载成功.", "ok", JOptionPane.INFORMATION_MESSAGE);
                } else {
                    JOptionPane.showMessageDialog(app.getMainFrame(), "上载流程发生错误: " + ret.getInfoString(), "错误", JOptionPane.ERROR_MESSAGE);
                }
            }
        }
    }

    /**
     * For each flow in the bundle it optionally replaces an existing flow of the same name and
     * saves the flow under a fresh id, then attaches a version and the build with its pages, saves
     * the build and uploads it. After the loop it refreshes the tree, shows a summary, and reloads
     * the active canvas if its flow was among those imported.
     */
    private void updateFlows(FlowSerialUnitX flowSerialUnitX) {
        LocalResContainer rc = app.getLocalResContainer();

        WfFlowRegRt flow;
        WfFlowVerRt flowVer;
        int flowId;
        WfFlowBuildRt fvb;
        Map<String, WfFlowPageRt> flowPages;

        // Collects one line per imported flow plus upload results and error lines; this becomes
        // the final summary dialog.
        StringBuffer sb = new StringBuffer("本次导入的流程：");

        // Iterates the bundle's map values, so flows are processed in that map's iteration order.
        for (FlowSerialUnit u : flowSerialUnitX.getSubflows().values()) {

            //检查流程是否存在
            flow = rc.getFlow(u.getFlow().getFlowName(), true);
            // A flow with the same name already exists locally; the user chooses per flow whether
            // to replace it.
            if (flow != null) {
                // Declining skips only this flow, and the loop goes on with the rest.
                boolean b = Wftool.confirmDialog("提示", "流程<" + u.getFlow().getFlowName() + ">已存在。覆盖该流程吗？\n\n注意：覆盖后将不能恢复！");
                if (b == false)
                    continue;
                //刪除之
                rc.deleteFlow(flow.getFlowId());
            }
            //覆盖流程属性
            StringBuffer errInfo = new StringBuffer();
            // From here the unit's own objects are saved, with errInfo starting fresh for each
            // flow and each step appending a label before its call.
            flow = u.getFlow();
            flowVer = u.getFlowVer();
            fvb = u.getFvb();
            flowPages = u.getFlowPages();
            //新建流程id
            flowId = rc.wfBaseClientApi.getNextFlowId(errInfo);
            if (flow.getFlowName().equals("bca.demo.t02")) {
                log.debug(flow);
            }
            // Every imported flow gets a new id from the base, even when it replaces an existing
            // one, so the id stored in the file is never reused.
            flow.getPojo().setFlowId(flowId);
            errInfo.append("保存流程属性：");
            app.getWfBaseClientApi().updateFlowRegAttribute(flow, errInfo);

            errInfo.append("\n保存版本属性：");
            // When the unit has no version, a default one is built from the flow's data.
            if (flowVer == null) {
                //如果没有版本信息，则根据流程信息，创建一个缺省版本。
                WfFlowVer po = new WfFlowVer();
                // copyProperties copies the flow's same-named readable properties into the new
                // version; any exception is swallowed, so the version may be only partly filled.
                try {
                    PropertyUtils.copyProperties(po, flow.getPojo());
                } catch (Exception ex) {
                }
                // The default version is wrapped together with its flow, as the loaded versions
                // are.
                flowVer = new WfFlowVerRt(flow, po);
            }
            // The version is linked to the flow and given the flow's new id before its attributes
            // are saved.
            flow.addFlowVer(flowVer);
            flowVer.setFlowId(flow.getFlowId());
            app.getWfBaseClientApi().updateFlowVerAttribute(flowVer, errInfo);

            //保存诸子数据
            fvb.getPojo().setFlowId(flow.getFlowId());
            // Pages are attached before refreshAllChildrenOwnerFields so that the children point
            // at this build and the new flow id.
            fvb.setPages(flowPages);
            fvb.refreshAllChildrenOwnerFields();
            // Registers the build on the flow object that is later added to the local container.
            flow.addBuild(fvb);

            //进行必要的检查。
            errInfo.append("\n检查保存必要条件：");
            // prepareRunning appends its check results to errInfo; the save below runs after it.
            fvb.prepareRunning(errInfo);

            errInfo.append("\n保存流程各级子对象：");
            // A one-element array used as an output parameter: updateFlowBuild writes the new save
            // serial into newSaveSerialPtr[0], which is then stored on the build so the upload
            // names that serial.
            int[] newSaveSerialPtr = new int[1];
            //保存build
            Ret ret = app.getWfBaseClientApi().updateFlowBuild(fvb, fvb.flowPages, false, newSaveSerialPtr);

            // If the build save fails, an error line is recorded and the flow is neither added to
            // the local container nor uploaded. Its registration and version attributes have
            // already been written.
            if (ret.isRetSuccess() == false) {
                sb.append("!!! err:保存流程发生错误:").append(flow.getFlowName()).append("\n");
                continue;
            }

            // Must happen before the upload, since fvb.getSaveSerial is what the engine is asked
            // to load.
            fvb.getPojo().setSaveSerial(newSaveSerialPtr[0]);
            //加入本地容器
            rc.addFlow(u.getFlow());
            // Only flows whose build save succeeded get a name line in the summary.
            sb.append(u.getFlow().getFlowName()).append('\n');

            //上载引擎
            ProgressbarWindow p = new ProgressbarWindow("上载流程....");
            // Each flow gets its own progress window during its upload call, and each result is
            // recorded as a separate line.
            p.setAlwaysOnTop(true);
            p.runFuzzyProgress(15, 2, true);
            ret = app.getBweClientApi().uploadFlowVerBuild(fvb.getFlowId(), fvb.getSaveSerial());
            p.close();
            if (ret.isRetSuccess()) {
                sb.append("i:上载ok:").append(flow.getFlowName()).append("\n");
            } else {
                sb.append("!!! err:上载流程发生错误:").append(flow.getFlowName()).append("\n");
            }
        }

        //刷新界面
        BstudioGlobal.getFlowDirModel().refreshDir(null, false);
        // The tree is refreshed and expanded once, after all flows are processed.
        Uitool.expandAllJTreeNode(BstudioGlobal.getFlowDirPane().getJTree());

        // Trims one character from the end of the summary before it is shown.
        Stringtool.reduceLength(sb, 1);
        Wftool.messageDialog(true, sb.toString());

        // If the canvas is showing a flow whose name is a key in the bundle, it is reloaded so the
        // view matches the saved data.
        I_FlowCanvasContainer container = BstudioGlobal.getFlowWorkSheet();
        FlowModel model = container.getActiveFlowModel();
        if (model != null && flowSerialUnitX.getSubflows().containsKey(model.getFlowName())) {
            model.reloadCurrentFlow();
        }
    }

    //导出文本格式。
    private Ret expFlowToTxtFile(String filename, FlowSerialUnit flowSerialUnit) {
        // Writes a flow header, then the subject, node and connection lists separated by blank
        // lines. It returns a success Ret carrying the file name, or a failure Ret with the
        // exception text.
        File file = new File(filename);
        if (file == null) {
            String s = "saveStringToTextFile failed on " + filename + ": could not open file. ";
            log.error(s);
            return Ret.getFailureRet(s);
        }

        PrintWriter out = null;
        try {
            // The text is written in GBK rather than the platform default charset, so readers of
            // the report must decode it as GBK.
            out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(filename), "GBK"));

            WfFlowRegRt f = flowSerialUnit.getFlow();

            // Header line with the flow id and flow name.
            out.printf("【流程id:%d,流程名:%s】\n\n", f.getFlowId(), f.getFlowName());

            WfFlowBuildRt fvb = flowSerialUnit.getFvb();

            // Order in the report: subjects, then nodes, then connections.
            exportToTxt_subjects(fvb, out);
            out.print("\n\n");
            exportToTxt_nodes(fvb, out);
            out.print("\n\n");
            exportToTxt_connections(fvb, out);

            return Ret.getSuccessRet(filename);

        } catch (Exception ex) {
            String s = "saveStringToTextFile failed on " + filename + ": " + ex.getClass().getName() + " : " + ex.toString();
            log.error(s, ex);

            return Ret.getFailureRet(s);
        } finally {
            Toolfunc.closeX(out);
        }
    }

    /**
     * Copies the nodes into a TreeMap so they are listed in string key order, numbered from 1. For
     * each node it prints its properties, labelled with display names from its activity template
     * when one is found, then its method scripts and its in and out connections.
     */
    private void exportToTxt_nodes(WfFlowBuildRt fvb, PrintWriter out) {
        //先排序
        Map<String, WfNodeRt> nmap = new TreeMap<String, WfNodeRt>();
        // Sorting is by string key, so for example "n10" comes before "n2".
        nmap.putAll(fvb.nodes.getMapByK2());
        WfActRegRt actreg;

        // The count is the size of the sorted copy, which matches the number of entries printed.
        out.printf("【节点清单(合计%d个)】\n", nmap.size());

        int i = 0;
        for (WfNodeRt n : nmap.values()) {
            i++;
            // The template is looked up by the node's subject template id and activity id; it may
            // be null, and then property lines carry no display name.
            actreg = app.localResContainer.getActivityTemplateByID(n.getMySubjectTemplateId(), n.getActivityId());
            out.printf(" 【Node.%d, 节点名:%s,所属主体:%s,活动ID:%s】\n", i, n.getNodeName(), n.getMySubjectName(), n.getActivityId());
            out.printf("    属性:(属性名=缺省值)\n");
            WfPropertyView pv;
            for (WfPropUnit pu : n.properties.values()) {
                // A property takes the form key(display)=value only when the template has a view
                // for that key, e.g. key "timeout" with display "Timeout" and value 30 prints
                // "timeout(Timeout)=30"; otherwise it prints "timeout=30".
                pv = actreg == null ? null : (WfPropertyView) actreg.finalPropertyViews.getByK1(pu.getKey());

                if (pv == null) {
                    out.printf("        %s=%s\n", pu.key, pu.val);
                } else {
                    out.printf("        %s(%s)=%s\n", pu.key, pv.getDispName(), pu.val);
                }
            }
            out.printf("    方法:(方法名=<脚本>)\n");
            for (WfMethodUnit mu : n.methods.values()) {
                out.printf("        %s=<%s>\n", mu.methodName, mu.body);
            }
            out.printf("    到达连接:(%s)\n", n.getInConnectionsStr());
            out.printf("    出发连接:(%s)\n", n.getOutConnectionsStr());
        }
    }

    /**
     * Lists the subjects in string key order with the same property format as nodes, using the
     * subject template's property views for display names.
     */
    private void exportToTxt_subjects(WfFlowBuildRt fvb, PrintWriter out) {
        //先排序
        Map<String, WfSubjectRt> nmap = new TreeMap<String, WfSubjectRt>();
        // Sorted the same way as the nodes, so the numbering follows key order.
        nmap.putAll(fvb.subjects.getMapByK2());
        WfSubjectTemplateReg subjreg;

        out.printf("【主体清单(合计%d个)】\n", nmap.size());

        int i = 0;
        for (WfSubjectRt n : nmap.values()) {
            i++;
            // The template may be missing, and then the type id is printed as an empty string and
            // property lines carry no display name.
            subjreg = app.localResContainer.getSubjectTemplateByID(n.getSubjectTemplateId());

            out.printf(" 【Subj.%d, 主体名:%s,主体类型ID:%s】\n", i, n.getSubjectName(), subjreg == null ? "" : subjreg.getSubjectTemplateId());
            out.printf("    属性:(属性名=缺省值)\n");
            WfPropertyView pv;
            for (WfPropUnit pu : n.properties.values()) {
                pv = subjreg == null ? null : (WfPropertyView) subjreg.finalPropertyViews.getByK1(pu.getKey());

                if (pv == null) {
                    out.printf("        %s=%s\n", pu.key, pu.val);
                } else {
                    out.printf("        %s(%s)=%s\n", pu.key, pv.getDispName(), pu.val);
                }
            }

        }
    }

    /**
     * Lists the connections in string key order. Each one shows its source and target node names,
     * its snRet values and expression as two fixed properties, and its method scripts.
     */
    private void exportToTxt_connections(WfFlowBuildRt fvb, PrintWriter out) {
        //先排序
        Map<String, WfConnectionRt> nmap = new TreeMap<String, WfConnectionRt>();
        // Sorted copy keyed by the connection map's second key.
        nmap.putAll(fvb.connections.getMapByK2());

        out.printf("【连接清单(合计%d个)】\n", nmap.size());

        int i = 0;
        for (WfConnectionRt n : nmap.values()) {
            i++;

            String fromNode = n.getSourceNodeName();
            String toNode = n.getDestNodeName();

            // The source and target node names are printed as "(from)->(to)".
            out.printf(" 【Cn.%d, 连接名:%s, （%s)->(%s)】\n", i, n.getConnectionName(), n.getSourceNodeName(), n.getDestNodeName());
            out.printf("    属性:(属性名=缺省值)\n");

            // A connection has no template property list, so only these two values are printed,
            // under fixed labels.
            out.printf("        %s=%s\n", "snRet", n.getSnRetvalues());
            out.printf("        %s=%s\n", "expr", n.getExpression());

            out.printf("    方法:(方法名=<脚本>)\n");
            for (WfMethodUnit mu : n.methods.values()) {
                out.printf("        %s=<%s>\n", mu.methodName, mu.body);
            }
        }
    }
}
