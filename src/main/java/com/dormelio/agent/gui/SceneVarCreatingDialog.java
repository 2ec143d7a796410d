/*
 * Shows a modal dialog where the user fills in the variable name and type bound to each parameter.
 * work copies each ParameterVarBindingUnit of the input and output maps into a row of its own
 * table, hides the tab of an empty map, and blocks while the dialog is visible. On OK it writes
 * the edited columns back into the same units, looked up by the key in column 0, and returns true;
 * otherwise the units are left untouched and it returns false. setCursorForms adds extra tabs, so
 * it has to be called before work for them to be seen.
 */
package com.dormelio.agent.gui;

import com.dormelio.agent.dagent.fb.BProcOutCursorCustForm;
import com.dormelio.agent.dagent.fb.TableCellEditor_4_VarType;
import com.dormelio.agent.dagent.fb.ParameterVarBindingUnit;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXTable;

public class SceneVarCreatingDialog extends JDialog {

    final TableCellEditor_4_VarType varTypeCellEditor = new TableCellEditor_4_VarType();
    /**
     * Stays Cancel unless the OK button is pressed; closing the window by its frame also leaves it
     * Cancel, so work returns false.
     */
    Const.DialogButton exitButton = Const.DialogButton.Cancel;
    JButton cancelButton;
    JScrollPane inbindingSP;
    JToolBar jToolBar1;
    JButton okButton;
    JScrollPane outbindingSP;
    JTabbedPane tabPane;
    JXTable table_input;
    JXTable table_output;
    final SceneVarCreatingTableModel tableModel_input = new SceneVarCreatingTableModel();
    final SceneVarCreatingTableModel tableModel_output = new SceneVarCreatingTableModel();

    /** Creates new form SceneVarCreatingDialog */
    public SceneVarCreatingDialog() {
        // Modal with the main frame as owner, so setVisible(true) in work waits until a button or
        // the window close hides the dialog.
        super(BstudioGlobal.getApp().getMainFrame(), true);
        initComponents();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        exitButton = Const.DialogButton.Cancel;
        setVisible(false);
    }

    private void initComponents() {
        jToolBar1 = new JToolBar();
        okButton = new JButton();
        cancelButton = new JButton();
        tabPane = new JTabbedPane();
        inbindingSP = new JScrollPane();
        table_input = new JXTable();
        outbindingSP = new JScrollPane();
        table_output = new JXTable();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        okButton.setText("确定");
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(okButton);

        cancelButton.setText("取消");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jToolBar1.add(cancelButton);

        getContentPane().add(jToolBar1, BorderLayout.PAGE_START);

        // Sorting is off so rows keep the order in which they were added from the map.
        table_input.setModel(tableModel_input);
        table_input.setSortable(false);
        inbindingSP.setViewportView(table_input);

        tabPane.addTab("输入绑定", inbindingSP);

        table_output.setModel(tableModel_output);
        table_output.setSortable(false);
        outbindingSP.setViewportView(table_output);

        tabPane.addTab("输出绑定", outbindingSP);

        getContentPane().add(tabPane, BorderLayout.CENTER);

        pack();
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        exitButton = Const.DialogButton.Ok;
        setVisible(false);
    }

    public boolean work(String title, Map<String, ParameterVarBindingUnit> bindingMaps_input, Map<String, ParameterVarBindingUnit> bindingMaps_output) {
        // Column 2 is the variable type; both tables share one editor instance for it.
        table_input.getColumnModel().getColumn(2).setCellEditor(varTypeCellEditor);
        table_output.getColumnModel().getColumn(2).setCellEditor(varTypeCellEditor);

        tabPane.setSelectedComponent(outbindingSP);  //先切换到 out页面

        Uitool.alternateRowHighlighter_onJXTable(table_input);
        Uitool.alternateRowHighlighter_onJXTable(table_output);

        // Checked only when assertions are enabled; without them a null map fails with
        // NullPointerException at values() below.
        assert bindingMaps_input != null;
        assert bindingMaps_output != null;

        // Row order follows the map's iteration order; each row is {paraKey, bindVar, varType}.
        for (ParameterVarBindingUnit u : bindingMaps_input.values()) {
            tableModel_input.addRow(new String[]{u.getParaKey(), u.getBindVar(), u.getVarType()});
        }

        for (ParameterVarBindingUnit u : bindingMaps_output.values()) {
            tableModel_output.addRow(new String[]{u.getParaKey(), u.getBindVar(), u.getVarType()});
        }

        setTitle(title);
        setBounds(BstudioGlobal.getApp().getCenterBounds(500, 400));

        // Tabs for empty maps are removed so only sides with parameters show; if both maps are
        // empty only cursor tabs added by setCursorForms remain.
        if (bindingMaps_input.isEmpty()) {
            tabPane.remove(inbindingSP);
        }
        if (bindingMaps_output.isEmpty()) {
            tabPane.remove(outbindingSP);
        }

        setVisible(true);

        if (Const.DialogButton.Ok.equals(exitButton)) {
            // The lookup relies on each unit being stored under its own paraKey, as the assert
            // checks; column 0 is read-only, so that key is unchanged since the row was added.
            for (int row = 0; row < tableModel_input.getRowCount(); row++) {
                ParameterVarBindingUnit u = bindingMaps_input.get(tableModel_input.getValueAt(row, 0));
                assert u != null;
                u.setBindVar((String) tableModel_input.getValueAt(row, 1));
                u.setVarType((String) tableModel_input.getValueAt(row, 2));
            }

            for (int row = 0; row < tableModel_output.getRowCount(); row++) {
                ParameterVarBindingUnit u = bindingMaps_output.get(tableModel_output.getValueAt(row, 0));
                assert u != null;
                u.setBindVar((String) tableModel_output.getValueAt(row, 1));
                u.setVarType((String) tableModel_output.getValueAt(row, 2));
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds one tab per form, titled with a fixed prefix and the form's parameter name, in the
     * map's value iteration order.
     */
    public void setCursorForms(Map<String, BProcOutCursorCustForm> bindCursorForms) {
        for (BProcOutCursorCustForm f : bindCursorForms.values()) {
            tabPane.addTab("游标绑定:" + f.getPara().getName(), f);
        }
    }
}
