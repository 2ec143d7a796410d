/*
 * Shows the basic attributes of one node log entry (WflogNodeTrail) in read-only fields plus a
 * wrapping summary area. rebind() fills every field from the entry, or clears them all for null.
 * It uses BLogTool to turn the raw state code into a display name and to look up the instance's
 * flow name. If that lookup throws or yields nothing, the panel still shows the entry with the raw
 * state and an empty flow name.
 */
package com.dormelio.studio.top.mmc.blog;

import com.dormelio.pub.blog.impl.BLogTool;
import com.dormelio.pub.blog.po.WflogInstance;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * 业务日志：节点基本属性（一条 WflogNodeTrail 的只读显示）。
 */
@SuppressWarnings("serial")
public class BcaDbg_BLogBasicPanel extends JPanel {

    final static Log log = LogFactory.getLog();

    final JTextField nodeLogSerialField = new JTextField();
    final JTextField flowNameField = new JTextField();
    final JTextField instanceIdField = new JTextField();
    final JTextField executorIdField = new JTextField();
    final JTextField nodeNameField = new JTextField();
    final JTextField factExecTimeField = new JTextField();
    final JTextField stateField = new JTextField();
    final JTextField parserIdField = new JTextField();
    /**
     * Four visible rows. The area is made wrapping and read-only in initComponents and placed in a
     * scroll pane in the grid row after the text fields.
     */
    final JTextArea summaryArea = new JTextArea(4, 20);

    public BcaDbg_BLogBasicPanel() {
        initComponents();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
        summaryArea.setLineWrap(true);
        summaryArea.setEditable(false);
        int row = 0;
        row = addRow(row, "序列号:", nodeLogSerialField);
        row = addRow(row, "流程:", flowNameField);
        row = addRow(row, "实例:", instanceIdField);
        row = addRow(row, "执行路径:", executorIdField);
        row = addRow(row, "节点:", nodeNameField);
        row = addRow(row, "执行时间:", factExecTimeField);
        row = addRow(row, "状态:", stateField);
        row = addRow(row, "解析器:", parserIdField);
        // The summary row is built by hand instead of with addRow. Its label is anchored NORTHEAST
        // so it lines up with the top of the multi-line area, and weighty 1 with BOTH fill lets
        // the area absorb the panel's spare height.
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.NORTHEAST;
        c.insets = new Insets(2, 2, 2, 4);
        add(new JLabel("摘要:"), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        c.insets = new Insets(2, 2, 2, 2);
        add(new JScrollPane(summaryArea), c);
    }

    private int addRow(int row, String label, JTextField field) {
        // Every field placed through addRow is made read-only here, so callers never need to set
        // this themselves.
        field.setEditable(false);
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2, 2, 2, 4);
        add(new JLabel(label), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2, 2, 2);
        add(field, c);
        return row + 1;
    }

    /**
     * 显示一条节点日志的基本属性；null 清空。
     */
    public void rebind(WflogNodeTrail t) {
        // A null entry clears all eight text fields and the summary, leaving the panel blank.
        if (t == null) {
            for (JTextField f : new JTextField[] { nodeLogSerialField, flowNameField, instanceIdField,
                    executorIdField, nodeNameField, factExecTimeField, stateField, parserIdField }) {
                f.setText("");
            }
            summaryArea.setText("");
            return;
        }
        // These values are the fallbacks: the raw state code and an empty flow name remain if
        // BLogTool is null, the instance lookup returns null, or any step throws.
        String stateName = t.getState();
        String flowName = "";
        try {
            // BLogTool is obtained on each call from the studio's persistence client API; a null
            // tool skips both lookups.
            BLogTool blogTool = BLogTool.getInstance(AbstractStudioApp.getApp().getPersistClientApi(), null);
            if (blogTool != null) {
                stateName = blogTool.getExecStateName(t.getState());
                WflogInstance wi = blogTool.queryInstanceLog(t.getInstanceId());
                if (wi != null) {
                    flowName = wi.getFlowName();
                }
            }
        } catch (Exception ex) {
            // A lookup failure is only logged; the fields below are still filled from the entry
            // itself.
            log.error(ex);
        }
        nodeLogSerialField.setText(String.valueOf(t.getNodeLogSerial()));
        flowNameField.setText(flowName);
        instanceIdField.setText(String.valueOf(t.getInstanceId()));
        executorIdField.setText(t.getExecutorId() == null ? "" : t.getExecutorId());
        nodeNameField.setText(t.getNodeName() == null ? "" : t.getNodeName());
        // The execution time is shown to the millisecond; a fresh formatter per call means no
        // formatter state is shared between calls.
        factExecTimeField.setText(t.getFactExecTime() == null ? ""
                : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(t.getFactExecTime()));
        stateField.setText(stateName == null ? "" : stateName);
        parserIdField.setText(String.valueOf(t.getParserId()));
        summaryArea.setText(t.getSummary() == null ? "" : t.getSummary());
        // setText leaves the caret at the end of the text, so resetting it to 0 scrolls the
        // summary back to its first line.
        summaryArea.setCaretPosition(0);
    }
}
