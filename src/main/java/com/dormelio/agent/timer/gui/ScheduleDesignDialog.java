/*
 * Serves as the node designer that edits a workflow node's schedule data in a modal dialog. setEnv
 * stores the node. designNode then makes sure the node's complex data is a ShSchedule, replacing
 * it with a fresh Recur-mode schedule if not. It loads that schedule into the recurring or
 * absolute-time sub-panel and blocks while the dialog is shown. Radio buttons choose the frequency
 * mode and switch the card shown in mainPanel, and the preview toggle shows a card built from the
 * current choices. On OK, a new ShSchedule is built from the selected radio's key and the matching
 * sub-panel and stored on the node. designNode then copies its business description to the node's
 * pojo and returns which button closed the dialog.
 */
package com.dormelio.agent.timer.gui;

import com.dormelio.agent.timer.SchConst;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.util.CompPropBinder;
import com.dormelio.pub.pif.I_ComplexNodeProp;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.tools.Ooptool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

import org.jdesktop.layout.GroupLayout;

public class ScheduleDesignDialog extends javax.swing.JPanel implements I_NodeDesigner {
    public static final Log log = LogFactory.getLog();
    public static final Font defFont = new Font("宋体", Font.PLAIN, 12);
    StringBuffer errInfo = new StringBuffer();
    /**
     * Set by setEnv. designNode, onInit and createScheduleObj assert it is non-null, so setEnv
     * must be called first.
     */
    WfNodeRt wfNode;
    CompPropBinder binder;
    /**
     * Starts as Cancel. Only the OK handler changes it, so closing by any other path reports
     * Cancel.
     */
    Const.DialogButton exitDialogButton = Const.DialogButton.Cancel;

    /**
     * Creates new form ScheduleDesignDialog
     */
    public ScheduleDesignDialog() {
        // Field initializers have already created the three sub-panels and the dialog before this
        // body runs. initComponents must create mainPanel before wfinit adds those sub-panels to
        // it as cards.
        initComponents();
        wfinit();
    }

    private void initComponents() {

        radioGrp = new ButtonGroup();
        jPanel1 = new JPanel();
        jLabel1 = new JLabel();
        freqGrp = new JPanel();
        recurRadio = new BcaRadio();
        absoluteRadio = new BcaRadio();
        relativeRadio = new BcaRadio();
        jToolBar1 = new JToolBar();
        okButton = new JButton();
        cancelButton = new JButton();
        previewButton = new JToggleButton();
        mainPanel = new JPanel();
        relativePane = new JPanel();

        setLayout(new BorderLayout());

        jPanel1.setLayout(new FlowLayout(FlowLayout.LEFT));

        jLabel1.setText("\u4efb\u52a1\u6267\u884c\u65b9\u5f0f:");
        jPanel1.add(jLabel1);

        freqGrp.setBorder(BorderFactory.createEtchedBorder());
        recurRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // All three radios share one ButtonGroup, so at most one is selected. getSelectedRadio
        // depends on this.
        radioGrp.add(recurRadio);
        recurRadio.setText("\u91cd\u590d\u6267\u884c");
        recurRadio.setMargin(new Insets(0, 0, 0, 0));
        recurRadio.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                recurRadioActionPerformed(evt);
            }
        });

        freqGrp.add(recurRadio);

        absoluteRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioGrp.add(absoluteRadio);
        absoluteRadio.setText("\u7edd\u5bf9\u65f6\u95f4\u6267\u884c");
        absoluteRadio.setMargin(new Insets(0, 0, 0, 0));
        absoluteRadio.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                absoluteRadioActionPerformed(evt);
            }
        });

        freqGrp.add(absoluteRadio);

        relativeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        radioGrp.add(relativeRadio);
        relativeRadio.setText("\u76f8\u5bf9\u65f6\u95f4\u6267\u884c");
        // The relative radio is disabled and has no listener, so only load can select it.
        relativeRadio.setEnabled(false);
        relativeRadio.setMargin(new Insets(0, 0, 0, 0));
        freqGrp.add(relativeRadio);

        jPanel1.add(freqGrp);

        okButton.setText("\u786e\u5b9a");
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(okButton);

        cancelButton.setText("\u53d6\u6d88");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(cancelButton);

        previewButton.setText("\u9884\u89c8");
        previewButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                previewButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(previewButton);

        jPanel1.add(jToolBar1);

        add(jPanel1, BorderLayout.NORTH);

        // Card names passed to show() must match the names used here and in wfinit. relativePane
        // is the first card added, so it is the card shown until another is chosen.
        mainPanel.setLayout(new CardLayout());

        GroupLayout relativePaneLayout = new GroupLayout(relativePane);
        relativePane.setLayout(relativePaneLayout);
        relativePaneLayout.setHorizontalGroup(
                relativePaneLayout.createParallelGroup(GroupLayout.LEADING).add(0, 655, Short.MAX_VALUE));
        relativePaneLayout.setVerticalGroup(
                relativePaneLayout.createParallelGroup(GroupLayout.LEADING).add(0, 260, Short.MAX_VALUE));

        mainPanel.add(relativePane, "relativePane");

        add(mainPanel, BorderLayout.CENTER);

    }


    /**
     * When toggled on, the preview is refreshed from a schedule built from the current GUI state,
     * not from the node's stored data. When toggled off, the card for the selected radio is
     * restored. The radio handlers receive null because they ignore the event.
     */
    private void previewButtonActionPerformed(ActionEvent evt) {
        if (previewButton.isSelected()) {
            getMainCardLayout().show(mainPanel, "previewPane");
            previewPane.refresh(getScheduleItem());
        } else if (recurRadio.isSelected()) {
            recurRadioActionPerformed(null);
        } else if (absoluteRadio.isSelected()) {
            absoluteRadioActionPerformed(null);
        } else if (relativeRadio.isSelected()) {
            getMainCardLayout().show(mainPanel, "relativePane");
        }
    }


    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Hiding the modal dialog returns control to designNode from setVisible(true), with
        // exitDialogButton left as Cancel.
        dlg.setVisible(false);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        // The built schedule is written to the node before Ok is recorded. Hiding the dialog then
        // unblocks designNode, which reads it back.
        wfNode.setComplexData(getScheduleItem());
        exitDialogButton = Const.DialogButton.Ok;
        dlg.setVisible(false);
    }

    private void absoluteRadioActionPerformed(ActionEvent evt) {
        getMainCardLayout().show(mainPanel, "absolutePane");
    }

    private void recurRadioActionPerformed(ActionEvent evt) {
        getMainCardLayout().show(mainPanel, "recurTaskPanel");
    }


    /******************* Begin 接口开发部分 *********************************************/
    /**
     * I_NodeDesigner implementation
     */
    public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map envProps) {
        // These asserts run only with assertions enabled. app and envProps are not kept.
        assert app != null;
        assert wfNode != null;
        this.wfNode = wfNode;
        //read/write env if needed
        assert wfNode != null;
    }

    /**
     * I_NodeDesigner implementation
     */
    public boolean onInit(StringBuffer errInfo) {
        // Requires setEnv to have stored the node first.
        assert wfNode != null;
        //init if needed
        return true;
    }

    /**
     * I_NodeDesigner implementation
     */
    public void onDestroy() {
        //release resource if needed
    }
    /******************* End 接口开发部分 ***********************************************/
    final AbstractStudioApp app = AbstractStudioApp.getApp();
    /**
     * Field initializers run in declaration order, so app is already set when the modal dialog is
     * created with its main frame as owner.
     */
    JDialog dlg = new JDialog(app.getMainFrame(), true);
    // Variables declaration - do not modify
    BcaRadio absoluteRadio;
    JButton cancelButton;
    JPanel freqGrp;
    JLabel jLabel1;
    JPanel jPanel1;
    JToolBar jToolBar1;
    JPanel mainPanel;
    JButton okButton;
    JToggleButton previewButton;
    ButtonGroup radioGrp;
    BcaRadio recurRadio;
    JPanel relativePane;
    BcaRadio relativeRadio;
    // End of variables declaration

    

    /**
     * 设计接口
     */
    public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {
        assert wfNode != null;

        I_ComplexNodeProp complex = wfNode.getComplexData();
        // instanceof is also false for null, so missing data is replaced silently. Data of the
        // wrong type gets an error message first.
        if (!(complex instanceof ShSchedule)) {
            if (complex != null) {
                Wftool.messageDialogFmt(
                        "错误", JOptionPane.ERROR_MESSAGE,
                        "数据错误：节点<%s>的结构数据<%s>不是<%s>的实例。\n计划任务向导初始化失败。\n" +
                        "结构化数据被重新建立。警告：可能丢失信息！", new Object[]{wfNode.getNodeId(), Ooptool.getClassNameX(wfNode.getComplexData(), false), ShSchedule.class.getName()});
            }

            // The default is a Recur-mode schedule with empty strings and a Timestamp of 0. It is
            // stored on the node at once, so the replacement stays even if the user then cancels.
            complex = new ShSchedule(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(),
                    wfNode.getNodeId(), SchConst.FreqMode.Recur.toString(),
                    "", "", "", "", false, new Timestamp(0), "");
            wfNode.setComplexData(complex);
        }

        // load's boolean result is not used here.
        load((ShSchedule) complex);

        dlg.setTitle(String.format("计划任务设计器：流程<%s> 节点<%s>", wfNode.flowBuild.getFlowName(), wfNode.getNodeName()));
        // The window's close control does nothing, so only the OK and Cancel buttons hide the
        // dialog.
        dlg.setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
        dlg.setContentPane(this);
        dlg.setBounds(r);
        // The dialog is modal, so this call blocks until a button handler hides it. dispose then
        // releases the window.
        dlg.setVisible(true);
        dlg.dispose();
        // Only after OK does the node hold the schedule built by okButtonActionPerformed, whose
        // business description is copied here.
        if (exitDialogButton == Const.DialogButton.Ok) {
            ShSchedule sch = (ShSchedule) wfNode.getComplexData();
            assert sch != null;
            wfNode.getPojo().setBusinessDesc(sch.getBusinessDesc());
        }
        return exitDialogButton;
    }

    /**
     * 将sch设置为当前GUI状态
     */
    private boolean load(ShSchedule sch) {
        // Each known mode selects its radio and shows its card. Relative mode shows no card, so a
        // fresh dialog keeps showing its first card, relativePane.
        switch (SchConst.getFreqMode(sch.getExecModeId())) {
            case Recur:
                recurRadio.setSelected(true);
                recurTaskPanel.rebind(sch);
                recurRadioActionPerformed(null);
                break;
            case AbsoluteTime:
                absoluteRadio.setSelected(true);
                absolutePane.rebind(sch);
                absoluteRadioActionPerformed(null);
                break;
            case RelativeTime:
                relativeRadio.setSelected(true);
                break;
        }
        // This null check runs only after the switch has already used the mode id.
        if (sch.getExecModeId() == null) {
            return false;
        }

        return true;
    }

    CardLayout getMainCardLayout() {
        return (CardLayout) mainPanel.getLayout();
    }

    final ScheduleRecurPane recurTaskPanel = new ScheduleRecurPane();
    final ScheduleAbsolutePane absolutePane = new ScheduleAbsolutePane();
    final SchedulePreviewPane previewPane = new SchedulePreviewPane();

    private void wfinit() {
        mainPanel.add(recurTaskPanel, "recurTaskPanel");
        mainPanel.add(absolutePane, "absolutePane");
        mainPanel.add(previewPane, "previewPane");

        // The keys let createScheduleObj derive the exec mode id from whichever radio is selected.
        recurRadio.setKey(SchConst.FreqMode.Recur);
        absoluteRadio.setKey(SchConst.FreqMode.AbsoluteTime);
        relativeRadio.setKey(SchConst.FreqMode.RelativeTime);
    }

    public ShSchedule getScheduleItem() {
        return createScheduleObj();
    }

    private ShSchedule createScheduleObj() {
        assert wfNode != null;
        // The assert expects one radio to be selected, which load ensures for the three known
        // modes.
        BcaRadio<SchConst.FreqMode> r = (BcaRadio<SchConst.FreqMode>) getSelectedRadio(freqGrp);
        assert r != null;
        // The exec mode id is the key's toString, the same form designNode uses for its default
        // Recur schedule.
        ShSchedule scheduleItem = new ShSchedule(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(),
                wfNode.getNodeId(), r.getKey().toString(),
                "", "", "", "", false, new Timestamp(0), "");

        // Only the sub-panel for the selected mode writes into the new schedule. In relative mode
        // nothing is added beyond the constructor values.
        if (r.getKey() == SchConst.FreqMode.Recur) {
            recurTaskPanel.update(scheduleItem);
        } else if (r.getKey() == SchConst.FreqMode.AbsoluteTime) {
            absolutePane.update(scheduleItem);
        } else if (!scheduleItem.getExecModeId().equals(SchConst.FreqMode.RelativeTime.toString())) {
            log.error("unknown ExecModeId: %s", new Object[]{scheduleItem.getExecModeId()});
        }
        return scheduleItem;

    }

    /**
     * 返回ButtonGroup的选中radio
     */
    private JRadioButton getSelectedRadio(Container freqGrp) {
        // Scans the panel's children in order and returns the first selected radio, or null if
        // none is selected. The shared ButtonGroup keeps this to at most one match.
        for (Component c : freqGrp.getComponents()) {
            if (c instanceof JRadioButton) {
                JRadioButton r = (JRadioButton) c;
                if (r.isSelected()) {
                    return r;
                }
            }
        }

        return null;
    }
}
