/*
 * Read-only property panel that shows one schedule log record (WfLogSchedule) as labelled text
 * fields and two text panes. The constructor builds and lays out every component through
 * initComponents. After that, rebindWfLogSchedule fills the fields: on its first call it creates
 * the field-to-property bindings, and on later calls it only swaps the bound record. After each
 * load, the state and period fields are overwritten with display names looked up through blogTool,
 * so that step must stay after the binder load. The panel must be constructed before
 * rebindWfLogSchedule is called, because the bindings refer to the field objects created in
 * initComponents.
 */
package com.dormelio.studio.top.mmc.dbg.sch;

import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.pub.blog.impl.BLogTool;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

public class BcaDbg_HistorySchPropertyPanel extends JPanel {

    /**
     * Public static logger created once for the class by LogFactory.getLog().
     */
    public static Log log = LogFactory.getLog();
    /**
     * Field initializers run before the constructor body, so app and then blogTool are set before
     * initComponents runs. blogTool is built from the app's persistence client, which must
     * therefore be obtainable when the panel is constructed.
     */
    final AbstractStudioApp app = AbstractStudioApp.getApp();
    final BLogTool blogTool = BLogTool.getInstance(app.getPersistClientApi(), null);
    /**
     * Stays null until the first rebindWfLogSchedule call. Its being non-null is what switches
     * later calls from building bindings to rebinding.
     */
    CompObjBinder<WfLogSchedule> binderWfLogSchedule;

    /**
     * Components exist only after initComponents has run, so construction must finish before any
     * binding is made.
     */
    public BcaDbg_HistorySchPropertyPanel() {
        initComponents();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every component is created before any property is set or the layout is built, because
        // the GroupLayout below refers to all of them.
        jLabel16 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        jLabel8 = new javax.swing.JLabel();
        jLabel9 = new javax.swing.JLabel();
        jLabel3 = new javax.swing.JLabel();
        // Text fields and editor panes are created in the same pass as their labels. Their order
        // of creation has no effect on placement, which the layout groups alone decide.
        origPathSerialField = new javax.swing.JTextField();
        nodeCodeField = new javax.swing.JTextField();
        expectExecTimeField = new javax.swing.JTextField();
        factExecTimeField = new javax.swing.JTextField();
        jLabel4 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        jLabel11 = new javax.swing.JLabel();
        jLabel10 = new javax.swing.JLabel();
        nodeNameField = new javax.swing.JTextField();
        instanceIdField = new javax.swing.JTextField();
        expectExecLenField = new javax.swing.JTextField();
        jScrollPane5 = new javax.swing.JScrollPane();
        businessDescField = new javax.swing.JEditorPane();
        jLabel17 = new javax.swing.JLabel();
        jLabel7 = new javax.swing.JLabel();
        jLabel12 = new javax.swing.JLabel();
        jLabel5 = new javax.swing.JLabel();
        jLabel14 = new javax.swing.JLabel();
        createTimeField = new javax.swing.JTextField();
        limitLowExecLenField = new javax.swing.JTextField();
        stateField = new javax.swing.JTextField();
        jLabel13 = new javax.swing.JLabel();
        jLabel47 = new javax.swing.JLabel();
        periodField = new javax.swing.JTextField();
        limitHighExecLenField = new javax.swing.JTextField();
        jScrollPane6 = new javax.swing.JScrollPane();
        noteField = new javax.swing.JEditorPane();
        jLabel15 = new javax.swing.JLabel();
        endModeField = new javax.swing.JTextField();
        finishTimeField = new javax.swing.JTextField();
        factExecLenField = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();

        // Label captions are set one by one. Which label belongs to which field is fixed only by
        // the layout groups below, not by naming; for example, jLabel3 (路由序号) sits before
        // origPathSerialField.
        jLabel16.setText("业务描述");

        jLabel2.setText("节点标签");

        jLabel8.setText("预期执行时间");

        jLabel9.setText("实际执行时间");

        jLabel3.setText("路由序号");

        // Fields are made read-only one at a time, so a field added later needs its own
        // setEditable(false) call to behave like the others.
        origPathSerialField.setEditable(false);

        nodeCodeField.setEditable(false);

        expectExecTimeField.setEditable(false);

        factExecTimeField.setEditable(false);

        jLabel4.setText("实例ID");

        jLabel6.setText("节点名称");

        jLabel11.setText("预期执行时长");

        jLabel10.setText("执行完成时间");

        nodeNameField.setEditable(false);

        instanceIdField.setEditable(false);

        expectExecLenField.setEditable(false);

        // The two multi-line values use JEditorPane inside scroll panes, and setViewportView makes
        // each pane the single child of its scroll pane's viewport.
        businessDescField.setEditable(false);
        jScrollPane5.setViewportView(businessDescField);

        jLabel17.setText("备注");

        jLabel7.setText("状态");

        jLabel12.setText("执行时长低限");

        jLabel5.setText("序号产生时间");

        jLabel14.setText("实际执行时长");

        createTimeField.setEditable(false);

        limitLowExecLenField.setEditable(false);

        stateField.setEditable(false);

        jLabel13.setText("执行时长高限");

        jLabel47.setText("计划周期");

        periodField.setEditable(false);

        limitHighExecLenField.setEditable(false);

        // noteField is first placed in jScrollPane6 here and then placed again further down.
        noteField.setEditable(false);
        jScrollPane6.setViewportView(noteField);

        jLabel15.setText("结束方式");

        endModeField.setEditable(false);

        finishTimeField.setEditable(false);

        // A Swing component can have only one parent, so placing noteField in jScrollPane1 takes
        // it out of jScrollPane6. The note text then appears in jScrollPane1 beside the business
        // description, while jScrollPane6 keeps an empty viewport and is laid out at zero width.
        jScrollPane1.setViewportView(noteField);

        // The layout is built on the panel itself and assigned at once. GroupLayout requires each
        // component to appear in both the horizontal and the vertical group, which is why
        // jScrollPane6 is placed in both.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, the rows are parallel alternatives that share column positions. The left
        // block holds the end-mode row and the serial/instance/create-time row, with fields 105,
        // 88 and 195 wide. It also holds a block where the node name/code row (146 each) and the
        // time columns fix the width that jScrollPane5 stretches to, since jScrollPane5 asks for 0
        // preferred width inside a non-resizable group. The right block holds state (108) with
        // period (118), the length limits, and jScrollPane1. A 539 gap then precedes the
        // zero-width jScrollPane6, and a growable trailing gap of 1357 closes the row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel15)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(endModeField, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel3)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(origPathSerialField, GroupLayout.PREFERRED_SIZE, 105, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel4)
                                .addGap(16, 16, 16)
                                .addComponent(instanceIdField, GroupLayout.PREFERRED_SIZE, 88, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabel5)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(createTimeField, GroupLayout.PREFERRED_SIZE, 195, GroupLayout.PREFERRED_SIZE))
                            .addGroup(layout.createSequentialGroup()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                    .addComponent(jScrollPane5, GroupLayout.Alignment.LEADING, 0, 0, Short.MAX_VALUE)
                                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(jLabel6)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(nodeNameField, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel2)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(nodeCodeField, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                            .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel8)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(expectExecTimeField, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE))
                                            .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel9)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .addComponent(factExecTimeField, GroupLayout.PREFERRED_SIZE, 146, GroupLayout.PREFERRED_SIZE)))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                            .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel11)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(expectExecLenField))
                                            .addGroup(layout.createSequentialGroup()
                                                .addComponent(jLabel10)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(finishTimeField, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)))))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                    .addComponent(jScrollPane1)
                                    .addGroup(layout.createSequentialGroup()
                                        .addComponent(jLabel7)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(stateField, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel47)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(periodField, GroupLayout.PREFERRED_SIZE, 118, GroupLayout.PREFERRED_SIZE))
                                    .addGroup(layout.createSequentialGroup()
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addComponent(jLabel14)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(factExecLenField))
                                            .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                                .addComponent(jLabel12)
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(limitLowExecLenField, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
                                            .addComponent(jLabel17, GroupLayout.Alignment.LEADING))
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(jLabel13)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(limitHighExecLenField)))))
                        .addGap(539, 539, 539)
                        .addComponent(jScrollPane6, GroupLayout.PREFERRED_SIZE, 0, GroupLayout.PREFERRED_SIZE))
                    .addComponent(jLabel16))
                .addContainerGap(1357, Short.MAX_VALUE))
        );
        // Vertically, seven baseline-aligned rows are stacked in this order:
        // serial/instance/create time (labels fixed at 15 high, fields at 20), node name/code with
        // state and period, expected time and length with the low and high limits, actual time
        // with finish time and actual length, end mode, and then the 业务描述 and 备注 captions. The
        // last row puts jScrollPane1 and jScrollPane5 in a non-resizable group, so they share one
        // height set by their preferred sizes, of which jScrollPane5 asks 131. A 20-pixel gap ends
        // the panel.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane6, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(jLabel3, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addComponent(origPathSerialField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel4, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addComponent(instanceIdField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jLabel5, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                        .addComponent(createTimeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel6)
                    .addComponent(nodeNameField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nodeCodeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel7, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
                    .addComponent(stateField, GroupLayout.PREFERRED_SIZE, 20, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel47)
                    .addComponent(periodField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(expectExecTimeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11)
                    .addComponent(expectExecLenField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel12)
                    .addComponent(limitLowExecLenField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel13)
                    .addComponent(limitHighExecLenField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(6, 6, 6)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(factExecTimeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel10)
                    .addComponent(finishTimeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel14)
                    .addComponent(factExecLenField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel15)
                    .addComponent(endModeField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel16)
                    .addComponent(jLabel17))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                    .addComponent(jScrollPane1)
                    .addComponent(jScrollPane5, GroupLayout.DEFAULT_SIZE, 131, Short.MAX_VALUE))
                .addGap(20, 20, 20))
        );
    }

    /**
     * Shows data in the panel. data must be non-null, because its state and period code are read
     * at the end on both paths.
     */
    void rebindWfLogSchedule(WfLogSchedule data) {
        // Bindings are made only once. Each bind ties a WfLogSchedule property name, given as a
        // plain string that must match the record's property, to the field that displays it.
        if (binderWfLogSchedule == null) {
            binderWfLogSchedule = new CompObjBinder<WfLogSchedule>(data);
            binderWfLogSchedule.bind("origPathSerial", origPathSerialField);
            binderWfLogSchedule.bind("instanceId", instanceIdField);
            // periodCode and state are bound like the other properties, but the name lookups at
            // the end of the method overwrite what they display.
            binderWfLogSchedule.bind("periodCode", periodField);
            binderWfLogSchedule.bind("createTime", createTimeField);
            binderWfLogSchedule.bind("nodeCode", nodeCodeField);
            binderWfLogSchedule.bind("nodeName", nodeNameField);
            binderWfLogSchedule.bind("state", stateField);
            binderWfLogSchedule.bind("expectExecTime", expectExecTimeField);
            binderWfLogSchedule.bind("factExecTime", factExecTimeField);
            binderWfLogSchedule.bind("finishTime", finishTimeField);
            binderWfLogSchedule.bind("expectExecLen", expectExecLenField);
            binderWfLogSchedule.bind("limitLowExecLen", limitLowExecLenField);
            binderWfLogSchedule.bind("limitHighExecLen", limitHighExecLenField);
            binderWfLogSchedule.bind("factExecLen", factExecLenField);
            binderWfLogSchedule.bind("endMode", endModeField);
            binderWfLogSchedule.bind("businessDesc", businessDescField);
            binderWfLogSchedule.bind("note", noteField);

            // The null substitute is registered after all the bind calls and before loadAll, so
            // the first load already uses it.
            binderWfLogSchedule.setValueAgentOnNull("");
            // loadAll fills every bound field from data, and it is reached only on the first call.
            binderWfLogSchedule.loadAll();
        } else {
            // Later calls reuse the bindings made on the first call and hand the new record to
            // rebind. No bind calls repeat here, so a newly bound property must be added in the
            // first branch.
            binderWfLogSchedule.rebind(data, true);
        }

        // Runs after loading on both paths, so the display names replace what the binder put into
        // stateField and periodField. Moving these two lines above the if could let the load
        // overwrite them.
        stateField.setText(blogTool.getExecStateName(data.getState()));
        // getPeriodName turns the stored period code into the text shown next to 计划周期.
        periodField.setText(blogTool.getPeriodName(data.getPeriodCode()));
    }

    /**
     * Component fields are package-private and assigned only in initComponents, which the
     * constructor runs, so they are all non-null once construction ends.
     */
    JEditorPane businessDescField;
    JTextField createTimeField;
    JTextField endModeField;
    JTextField expectExecLenField;
    JTextField expectExecTimeField;
    JTextField factExecLenField;
    JTextField factExecTimeField;
    JTextField finishTimeField;
    JTextField instanceIdField;
    JLabel jLabel10;
    JLabel jLabel11;
    JLabel jLabel12;
    JLabel jLabel13;
    JLabel jLabel14;
    JLabel jLabel15;
    JLabel jLabel16;
    JLabel jLabel17;
    JLabel jLabel2;
    JLabel jLabel3;
    JLabel jLabel4;
    JLabel jLabel47;
    JLabel jLabel5;
    JLabel jLabel6;
    JLabel jLabel7;
    JLabel jLabel8;
    JLabel jLabel9;
    /**
     * jScrollPane5 holds businessDescField and jScrollPane1 ends up holding noteField, while
     * jScrollPane6 is left with an empty viewport after noteField is moved.
     */
    JScrollPane jScrollPane1;
    JScrollPane jScrollPane5;
    JScrollPane jScrollPane6;
    JTextPane jTextPane1;
    JTextField limitHighExecLenField;
    JTextField limitLowExecLenField;
    JTextField nodeCodeField;
    JTextField nodeNameField;
    JEditorPane noteField;
    JTextField origPathSerialField;
    JTextField periodField;
    JTextField stateField;
}
