/*
 * Provides a Swing panel for designing a bindable SQL query node: the user edits the SQL, fetches
 * column metadata and a sample from the subject's connection, derives one input row per '?' and
 * one output row per result column, and binds rows to flow variables by drag-and-drop, by typed
 * expression or by generating scene variables. The panel is driven in a fixed order: setEnv stores
 * the node, onInit builds the database tree, resolves the connection and registers drop targets,
 * and designNode reloads from the node and opens the modal dialog. colMetas, filled only by
 * fetchMetaAndSample, feeds both the bind-list fetch and scene-variable generation. Pending
 * bindings live in two buffers and in the two binding tables, and reach the node only when
 * designNode sees the dialog close with Ok.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.agent.gui.SceneVarCreatingDialog;
import com.dormelio.api.local.MetaClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.kernel.po.WfNodeRuntimePropBindO;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.pub.db.QueryColumn;
import com.dormelio.pub.gui.FlowVarsTreePane;
import com.dormelio.pub.gui.util.I_DockCompActionListener;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.gui.util.WfShell_Dialog;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXTable;

/**
 * Serves as the node designer and as the drop listener for both binding tables; drops on the SQL
 * pane go to the inner DbObjDrop_bquery instead.
 */
public class BQueryDesignDialog extends JPanel implements I_NodeDesigner, I_DockCompActionListener, DropTargetListener {

    public static final Log log = LogFactory.getLog();
    public static final Font defFont = new Font("宋体", Font.PLAIN, 12);
    /**
     * Reused message buffer: okButtonActionPerformed clears it on every press before
     * validateDesignData fills it.
     */
    StringBuffer errInfo = new StringBuffer();
    final BStudioApp app = BStudioApp.getApp();
    /**
     * Set by setEnv; nearly every action reads or writes this node's properties, scene variables
     * or binding lists, so setEnv must run before onInit and designNode.
     */
    WfNodeRt wfNode;
    /*
     * 设置本NODE当前关联的库连接
     */
    HibDataConnect workingHdc = null;
    /*
     * 本查询语句对应的列定义清单；是本操作的核心数据结构
     */
    final Map<String, QueryColumn> colMetas = new LinkedHashMap<String, QueryColumn>();
    /*
     * key: 绑定变量序号（被放在DefaultTableModel中，为Integer)
     */
    final Map<String, WfNodeRuntimePropBindI> runtimePropBindListBuffer_input = new LinkedHashMap<String, WfNodeRuntimePropBindI>();
    /**
     * Keyed by the runtime property key; for output bindings this is the result column name shown
     * in column 1 of the output table, which is also the colMetas key.
     */
    final Map<String, WfNodeRuntimePropBindO> runtimePropBindListBuffer_output = new LinkedHashMap<String, WfNodeRuntimePropBindO>();
    /**
     * dropTarget_sql hands drops to dbObjDrop_bquery, while the two table targets hand them to
     * this panel's drop method; all three are created in onInit.
     */
    DropTarget dropTarget_sql, dropTarget01, dropTarget02;
    /**
     * Installed in the constructor on column 2 (data type) of the input binding table.
     */
    final TableCellEditor_4_VarType varTypeCellEditor = new TableCellEditor_4_VarType();
    /**
     * Starts as Cancel and only the OK button switches it to Ok; designNode reads it after the
     * dialog returns to decide whether to persist anything.
     */
    Const.DialogButton exitDialogButton = Const.DialogButton.Cancel;
    DatabaseObjectTreePane dbTreePanel;
    /**
     * Created by designNode; the OK and Cancel buttons close it, so they must not be used before
     * designNode runs.
     */
    WfShell_Dialog dlg;
    /**
     * Input row that last had focus, -1 until the first selection; lets onInputBindingRowFocused
     * refresh the expression pane only when the row actually changes.
     */
    int recentFocusRowNo = -1;
    JButton applyInputExpressButton;
    JButton cancelButton;
    JButton createSceneVarsButton;
    JPanel dbViewContainer;
    JButton fetchBindListButton;
    JButton fetchSampleButton;
    FlowVarsTreePane flowVarsTreePane;
    JXTable inputBindingTable;
    JEditorPane inputExpressPane;
    JLabel jLabel1;
    JLabel jLabel2;
    JLabel jLabel3;
    JLabel jLabel4;
    JLabel jLabel5;
    JPanel jPanel1;
    JPanel jPanel2;
    JPanel jPanel3;
    JPanel jPanel5;
    JScrollPane jScrollPane1;
    JScrollPane jScrollPane2;
    JScrollPane jScrollPane4;
    JScrollPane jScrollPane5;
    JSplitPane jSplitPane1;
    JSplitPane jSplitPane2;
    JSplitPane jSplitPane3;
    JTabbedPane jTabbedPane1;
    JButton okButton;
    JScrollPane outbindSP;
    JXTable outputBindingTable;
    JButton restoreButton;
    JXTable sampleDataTable;
    JEditorPane sqlPane;
    JToolBar toolbar;
    /**
     * Shared result holder passed to getHibDataConnect and getSqlSampleData; fetchMetaAndSample
     * checks isRetSuccess on it right after the sample query.
     */
    final Ret ret = new Ret();
    DbObjDrop_bquery dbObjDrop_bquery = new DbObjDrop_bquery();

    /**
     * The width arrays below match the column counts of the input (3) and output (4) models built
     * in initComponents.
     */
    public BQueryDesignDialog() {
        initComponents();
        Uitool.setTableColumnWidths(inputBindingTable, new int[]{65, 300, 150});
        Uitool.setTableColumnWidths(outputBindingTable, new int[]{65, 150, 200, 200});
        inputBindingTable.getColumnModel().getColumn(2).setCellEditor(varTypeCellEditor);
    }

    /**
     * Copies the typed expression into column 1 of the selected row only; the buffered binding
     * isn't touched here, because designNode reads column 1 back into buffered bindings and
     * creates new bindings for unbuffered rows with a non-blank expression.
     */
    private void applyInputExpressButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_applyInputExpressButtonActionPerformed
        int row = inputBindingTable.getSelectedRow();
        // With no selected row there is nothing to apply to.
        if (row == -1) return;
        inputBindingTable.getModel().setValueAt(inputExpressPane.getText(), row, 1);
    }//GEN-LAST:event_applyInputExpressButtonActionPerformed

    /**
     * Closing without setting exitDialogButton leaves it at Cancel, so designNode writes nothing
     * back to the node.
     */
    private void cancelButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_cancelButtonActionPerformed
        boolean b = Wftool.confirmDialog("请注意", "放弃保存。确认吗？");
        if (!b) return;
        dlg.close();
    }//GEN-LAST:event_cancelButtonActionPerformed

    private void createSceneVarsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_createSceneVarsButtonActionPerformed
        if (colMetas.isEmpty()) {
            Wftool.messageDialog("操作步骤错误", JOptionPane.ERROR_MESSAGE, "尚未提取元数据。请先提取样例数据，获得查询元数据。");
            return;
        }
        // 预备一些情景的名字
        String varNameLeading_input = "input";
        String varNameLeading_col = "col";
        // Existing variables under both wildcard patterns are merged only to list them in the
        // confirmation text.
        List<String> ll = wfNode.listSceneVars(varNameLeading_input + "*");
        List<String> ll01 = wfNode.listSceneVars(varNameLeading_col + "*");
        ll.addAll(ll01);
        StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。\n");
        if (!ll.isEmpty())
            info.append("原有情景变量").append("<").append(Toolfunc.listArray(ll, "; ")).append(">将被删除。\n");
        info.append("将按照本查询的参数清单创建一个情景变量集。\n确认吗？");
        boolean b = Wftool.confirmDialog("确认", info.toString());
        if (!b) return;
        // 进行情景名的收集
        DefaultTableModel inputBindingModel = getInputBindingTableModel();
        DefaultTableModel outBindingModel = getOutBindingTableModel();
        Map<String, ParameterVarBindingUnit> bindingMaps_input = new LinkedHashMap<String, ParameterVarBindingUnit>();
        Map<String, ParameterVarBindingUnit> bindingMaps_output = new LinkedHashMap<String, ParameterVarBindingUnit>();
        for (int rowNo = 0; rowNo < inputBindingModel.getRowCount(); rowNo++) {
            // Column 0 holds the Integer parameter number; as a string it is the key and the name
            // suffix, e.g. parameter 2 gives key "2" and variable "input_2".
            String colName = Integer.toString((Integer) inputBindingModel.getValueAt(rowNo, 0));
            String varName = String.format("%s_%s", varNameLeading_input, colName);
            SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
            String addInfo = sm.toString();
            // Every input parameter is proposed as java.lang.String; the type can be edited in the
            // dialog that follows.
            String mappedJavaType = "java.lang.String";
            ParameterVarBindingUnit bindingUnit = new ParameterVarBindingUnit(colName, varName, mappedJavaType);
            bindingMaps_input.put(bindingUnit.getParaKey(), bindingUnit);
        }
        for (int rowNo = 0; rowNo < outBindingModel.getRowCount(); rowNo++) {
            // Column 1 holds the result column name, the same key used in colMetas.
            String colName = (String) outBindingModel.getValueAt(rowNo, 1);
            SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
            QueryColumn colMeta = colMetas.get(colName);
            // Holds when the output table was filled from the current colMetas by the
            // fetch-bind-list button.
            assert colMeta != null;
            String addInfo = sm.toString();
            // Maps the connection's database type, the column type name, precision and scale to a
            // Java variable type through the local metadata container.
            String mappedJavaType = app.getLocalMetaDataContainer().getJavaTypeByFieldType(workingHdc.getDbTypeString(), colMeta.getTypeName(),
                colMeta.getPrecision(), colMeta.getScale()).getJavaVarType();
            // Turns a column label into a variable-name suffix: '.', '*' and quotes become '_' and
            // parentheses are dropped, so "count(*)" becomes "count_" and the variable becomes
            // "col_count_".
            String colNameX = colName.replace('.', '_').replace("(", "").replace(")", "").replace('*', '_').replace('\'', '_').replace('\'', '_');
            String varName = String.format("%s_%s", varNameLeading_col, colNameX);
            // The unit is keyed by the raw column name, while only the proposed variable name uses
            // the sanitized form; the write-back loop looks it up again by the raw name.
            ParameterVarBindingUnit bindingUnit = new ParameterVarBindingUnit(colMeta.getName(), varName, mappedJavaType);
            bindingMaps_output.put(bindingUnit.getParaKey(), bindingUnit);
        }
        // A query with no '?' and no output rows has nothing to bind.
        if (bindingMaps_output.isEmpty() && bindingMaps_input.isEmpty()) return;
        // 人工修订对话框
        SceneVarCreatingDialog dlg = new SceneVarCreatingDialog();
        String title = String.format("创建查询输入输出的情景变量：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
        // A false result returns before anything is cleared, leaving buffers, tables and the
        // node's scene variables as they were.
        boolean bb = dlg.work(title, bindingMaps_input, bindingMaps_output);
        if (!bb) return;
        // The buffers and the old variables go only once the new variables were accepted.
        this.runtimePropBindListBuffer_input.clear();
        this.runtimePropBindListBuffer_output.clear();
        // Uses the same wildcard patterns as the warning list built above.
        wfNode.removeSceneVars(varNameLeading_input + "*");
        wfNode.removeSceneVars(varNameLeading_col + "*");
        // 回写
        for (int rowNo = 0; rowNo < inputBindingModel.getRowCount(); rowNo++) {
            SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
            String addInfo = sm.toString();
            String colName = Integer.toString((Integer) inputBindingModel.getValueAt(rowNo, 0));
            // Reads the variable name and type back from the unit, so any edits made in
            // SceneVarCreatingDialog take effect.
            ParameterVarBindingUnit parameterVarBindingUnit = bindingMaps_input.get(colName);
            assert parameterVarBindingUnit != null;
            String mappedJavaType = parameterVarBindingUnit.getVarType();
            // One type character, derived from the chosen Java type, is used for both the property
            // view and the node property so the two agree.
            char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(mappedJavaType);
            String varName = parameterVarBindingUnit.getBindVar();
            // The "me." prefix marks a variable of this node; getGlobalWfPropUnit resolves it
            // against wfNode.properties.
            String inputBindTarget = "me." + varName;
            // Registers the new variable with the node and gives it an empty value in the next
            // lines, so later drops and getGlobalWfPropUnit can find it.
            WfPropertyView pv = new WfPropertyView(varName, rowNo, varName, 's',
                    varTypeChar, "", "", false, true, 'c', "", "", "", "", false, false, "", false);
            WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode
                .getNodeId(), colName, "", mappedJavaType, inputBindTarget, rowNo, "d", "SqlField", addInfo, "");
            // designNode later parses this buffer key as an integer and matches it against column
            // 0 to find the row.
            this.runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);
            wfNode.custPropViewList.put(varName, pv);
            wfNode.properties.setProp(varName, "", varTypeChar);
            // Writing target and type into the table matters because the OK path copies columns 1
            // and 2 back into every buffered input binding.
            inputBindingModel.setValueAt(inputBindTarget, rowNo, 1);
            inputBindingModel.setValueAt(mappedJavaType, rowNo, 2);
        }
        for (int rowNo = 0; rowNo < outBindingModel.getRowCount(); rowNo++) {
            SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
            String addInfo = sm.toString();
            String colName = (String) outBindingModel.getValueAt(rowNo, 1);
            // Found under the raw column name, because the unit was stored under
            // colMeta.getName().
            ParameterVarBindingUnit parameterVarBindingUnit = bindingMaps_output.get(colName);
            assert parameterVarBindingUnit != null;
            String mappedJavaType = parameterVarBindingUnit.getVarType();
            char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(mappedJavaType);
            String varName = parameterVarBindingUnit.getBindVar();
            QueryColumn colMeta = colMetas.get(colName);
            WfPropertyView pv = new WfPropertyView(varName, rowNo, varName, 's',
                    varTypeChar, "", "", false, true, 'c', "", "", "", "", false, false, "", false);
            String outputBindTarget = "me." + varName;
            // Output bindings keep the database type name from the column metadata next to the
            // mapped Java type.
            WfNodeRuntimePropBindO pb = new WfNodeRuntimePropBindO(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode
                .getNodeId(), colName, colMeta.getTypeName(), mappedJavaType, outputBindTarget, rowNo, "d", "SqlField", addInfo, "");
            this.runtimePropBindListBuffer_output.put(pb.getRuntimePropKey(), pb);
            wfNode.custPropViewList.put(varName, pv);
            wfNode.properties.setProp(varName, "", varTypeChar);
            // Column 3 is the bound-variable column of the output table.
            outBindingModel.setValueAt(outputBindTarget, rowNo, 3);
        }
    }//GEN-LAST:event_createSceneVarsButtonActionPerformed

    /**
     * Entry point after setEnv and onInit: reloads SQL and bindings from the node, opens the
     * dialog and, because the code right after open() reads exitDialogButton, relies on open()
     * returning only after the dialog closes. On Ok with non-blank SQL it stores the SQL and
     * replaces both node binding lists; on Ok with blank SQL it warns and still returns Ok without
     * saving anything.
     */
    public Const.DialogButton designNode(Rectangle bounds, StringBuffer errInfo) {
        Uitool.alternateRowHighlighter_onJXTable(inputBindingTable);
        Uitool.alternateRowHighlighter_onJXTable(outputBindingTable);
        // Passing null runs the restore handler, discarding unsaved edits from any earlier opening
        // of this panel.
        restoreButtonActionPerformed(null);
        jTabbedPane1.setSelectedComponent(outbindSP);
        String title = String.format("设计可绑定查询：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
        dlg = new WfShell_Dialog(app, title, true);
        dlg.setBounds(bounds);
        dlg.setContentPane(this); // 加入真正的业务
        dlg.open();
        if (exitDialogButton == Const.DialogButton.Ok) {
            String sql = sqlPane.getText().trim();
            // Leaves the node's previous sql and bindings unchanged.
            if (sql.length() == 0) {
                Wftool.messageDialog("警告", JOptionPane.WARNING_MESSAGE, "查询SQL为空，本节点不能执行。");
                return exitDialogButton;
            }
            wfNode.properties.setProp("sql", sql);
            {
                // 取回本次设计信息
                wfNode.runtimePropBindList_Input.clear();
                for (WfNodeRuntimePropBindI pb : this.runtimePropBindListBuffer_input.values()) {
                    // The buffer key parsed as an int (0 when not numeric) is matched against
                    // column 0; key "3" finds the row with parameter number 3, and a key with no
                    // matching row is skipped, so it isn't saved.
                    int row = Uitool.locateRowByTableColumn(getInputBindingTableModel(), Numtool.parseInt(pb
                        .getRuntimePropKey(), 0), 0);
                    if (row == -1) continue;
                    // Table values override the buffer, so expressions applied by button and types
                    // set by scene-variable generation are kept.
                    pb.setInputBindingTargetExpress((String) getInputBindingTableModel().getValueAt(row, 1));
                    pb.setMappedJavaType((String) getInputBindingTableModel().getValueAt(row, 2));
                    wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
                }
                // Rows without a buffered binding are saved when an expression was applied to them.
                for (int row = 0; row < getInputBindingTableModel().getRowCount(); row++) {
                    // String.valueOf on the Integer parameter number yields keys such as "1", the
                    // same form the buffers use.
                    String key = String.valueOf(getInputBindingTableModel().getValueAt(row, 0));
                    String express = (String) getInputBindingTableModel().getValueAt(row, 1);
                    // Rows already saved by the loop above, or with no expression, are skipped.
                    if (this.runtimePropBindListBuffer_input.containsKey(key) || express == null || express.trim().length() == 0) continue;
                    WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(),
                        wfNode.getNodeId(), key, "", (String) getInputBindingTableModel().getValueAt(row, 2), express, row, "d", "SqlField", new SimpleStringMapComposer(";").toString(), "");
                    wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
                }
                // Output bindings are copied from the buffer as they stand, without checking them
                // against the output table.
                wfNode.runtimePropBindList_Output.clear();
                for (WfNodeRuntimePropBindO pb : this.runtimePropBindListBuffer_output.values()) {
                    wfNode.runtimePropBindList_Output.put(pb.getRuntimePropKey(), pb);
                }
            }
        }
        return exitDialogButton;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde) {
    }

    @Override
    public void dragExit(DropTargetEvent dte) {
    }

    @Override
    public void dragOver(DropTargetDragEvent dtde) {
    }

    @Override
    public void drop(DropTargetDropEvent dtde) {
        try {
            Transferable tr = dtde.getTransferable();
            DataFlavor[] flavors = tr.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    Object data = tr.getTransferData(flavors[i]);
                    if (data instanceof String) {
                        Component c = dtde.getDropTargetContext().getComponent();
                        if (c instanceof JXTable) {
                            this.onDropToTable((String) data, (JXTable) c, dtde);
                        }
                    }
                    // Completes as successful even when the payload was ignored or onDropToTable
                    // returned early.
                    dtde.dropComplete(true);
                    return;
                }
            }
            dtde.dropComplete(false);
            return;
        } catch (Exception e) {
            log.error(e);
            dtde.dropComplete(false);
        }
    }

    @Override
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }

    /**
     * Rebuilds both binding tables from scratch: one output row per entry of colMetas in query
     * order, and one input row per '?' in the whole SQL text. The buffers are left as they are;
     * designNode reconciles input buffers against the new row numbers.
     */
    private void fetchBindListButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fetchBindListButtonActionPerformed
        if (this.colMetas.isEmpty()) {
            Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, "尚未提取样例数据。");
            return;
        }
        DefaultTableModel outBindingModel = getOutBindingTableModel();
        outBindingModel.setRowCount(0);
        int colNo = 1;
        for (QueryColumn cm : this.colMetas.values()) {
            // Type text example: NUMBER with precision 10 and scale 2 gives "NUMBER(10,2)", while
            // scale 0 gives "NUMBER(10)".
            String scale = cm.getScale() == 0 ? "" : String.format(",%d", cm.getScale());
            String dataType = String.format("%s(%d%s)", cm.getTypeName(), cm.getPrecision(), scale);
            // Column 3 starts empty, meaning no bound variable yet.
            outBindingModel.addRow(new Object[]{colNo, cm.getName(), dataType, ""});
            colNo++;
        }
        DefaultTableModel inputBindingModel = (DefaultTableModel) inputBindingTable.getModel();
        inputBindingModel.setRowCount(0);
        // Every '?' counts, wherever it appears; "where a=? and b=?" yields input rows 1 and 2.
        String sql = this.sqlPane.getText();
        int pointer = 0, idx = 1;
        for (;;) {
            pointer = sql.indexOf("?", pointer);
            if (pointer == -1) break;
            inputBindingModel.addRow(new Object[]{idx, "", ""});
            // Stepping past the found '?' keeps the next indexOf from finding the same one.
            pointer++;
            idx++;
        }
    }//GEN-LAST:event_fetchBindListButtonActionPerformed

    /**
     * 查询字段值
     */
    private void fetchMetaAndSample(boolean warnOnSeizeSymbol) {
        // Uses the selected SQL text if any, otherwise the whole pane. workingHdc is set by
        // loadMetaEnv during onInit and stays null when the subject's alias has no connection.
        assert this.workingHdc != null;
        MetaClientApi api = app.getLocalMetaDataContainer().getMetaClientApi();
        String alias = this.workingHdc.getAlias();
        String sql = sqlPane.getSelectedText();
        if (sql == null || sql.length() == 0) {
            sql = sqlPane.getText();
        }
        if (sql.contains("?")) {
            // Placeholders can't be sent for a sample, so the statement is cut before the first
            // "where" (found case-insensitively) or, if there is none, before the first '?';
            // "select a from t where a=?" becomes "select a from t ".
            int end = sql.toLowerCase().indexOf("where");
            if (end == -1) {
                end = sql.indexOf("?");
            }
            sql = sql.substring(0, end);
            if (warnOnSeizeSymbol) {
                boolean b = Wftool.confirmDialogFmt("提示", "取样本数据时，不能有占位符号 。系统按如下语句取样本数据：\n%s\n\n确认吗?", sql);
                // Declining the shortened statement returns before colMetas and the sample table
                // are touched.
                if (!b) return;
            }
        }
        // Truncation can leave an empty string, e.g. when the text starts with the placeholder;
        // nothing is queried then.
        if (sql == null || sql.length() == 0) return;
        List<QueryColumn> cols = new ArrayList<QueryColumn>();
        // Cleared before the query, so a failed query leaves colMetas empty, and the bind-list and
        // scene-variable actions then refuse to run.
        this.colMetas.clear();
        List<Object[]> datas = api.getSqlSampleData(alias, sql, 1, cols, ret);
        DefaultTableModel sampleModel = this.getSampleDataTableModel();
        // The sample grid is emptied of rows and columns before the result is checked, so an error
        // leaves it blank.
        sampleModel.setRowCount(0);
        sampleModel.setColumnCount(0);
        if (!ret.isRetSuccess()) {
            Wftool.messageDialogFmt("查询错误", JOptionPane.ERROR_MESSAGE, "查询错误：%s", ret.getInfo());
            return;
        }
        int idx = 0, colWidthArray[] = new int[cols.size()];
        for (QueryColumn cm : cols) {
            // Column width estimate: 20 plus 6 per character, so "NAME" gets 44.
            colWidthArray[idx++] = 20 + cm.getName().length() * 6;
            // Keyed by column name, so a repeated name overwrites the earlier entry and colMetas
            // can hold fewer entries than the sample has columns.
            this.colMetas.put(cm.getName(), cm);
            sampleModel.addColumn(cm.getName());
        }
        Uitool.setTableColumnWidths(this.sampleDataTable, colWidthArray);
        for (Object[] row : datas) {
            sampleModel.addRow(row);
        }
    }

    private void fetchSampleButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fetchSampleButtonActionPerformed
        fetchMetaAndSample(true);
    }//GEN-LAST:event_fetchSampleButtonActionPerformed

    /**
     * Resolves a variable reference by its first dot: no dot or a "me." prefix means this node's
     * property, and any other prefix names a node in the working flow build. "a.b.c" looks up
     * "b.c" on node "a"; an unknown node gives null.
     */
    private WfPropUnit getGlobalWfPropUnit(String varName) {
        int point = varName.indexOf('.');
        if (point == -1) return wfNode.properties.getPropUnit(varName);
        String nodeName = varName.substring(0, point);
        String localVarName = varName.substring(point + 1);
        if ("me".equals(nodeName)) {
            return wfNode.properties.getPropUnit(localVarName);
        }
        WfNodeRt n = app.getWorkingWfFlowBuild().getNode(nodeName);
        return n == null ? null : n.properties.getPropUnit(localVarName);
    }

    /**
     * The casts in these accessors hold because initComponents installs DefaultTableModel
     * subclasses on all three tables.
     */
    DefaultTableModel getInputBindingTableModel() {
        return (DefaultTableModel) inputBindingTable.getModel();
    }

    DefaultTableModel getOutBindingTableModel() {
        return (DefaultTableModel) outputBindingTable.getModel();
    }

    DefaultTableModel getSampleDataTableModel() {
        return (DefaultTableModel) sampleDataTable.getModel();
    }

    @SuppressWarnings("serial")
    private void initComponents() {//GEN-BEGIN:initComponents
        toolbar = new JToolBar();
        okButton = new JButton();
        cancelButton = new JButton();
        restoreButton = new JButton();
        createSceneVarsButton = new JButton();
        jSplitPane2 = new JSplitPane();
        jSplitPane3 = new JSplitPane();
        jPanel1 = new JPanel();
        jScrollPane5 = new JScrollPane();
        sampleDataTable = new JXTable();
        jLabel1 = new JLabel();
        jScrollPane1 = new JScrollPane();
        sqlPane = new JEditorPane();
        fetchSampleButton = new JButton();
        jLabel5 = new JLabel();
        dbViewContainer = new JPanel();
        jPanel5 = new JPanel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        jSplitPane1 = new JSplitPane();
        flowVarsTreePane = new FlowVarsTreePane();
        jTabbedPane1 = new JTabbedPane();
        jPanel2 = new JPanel();
        jScrollPane2 = new JScrollPane();
        inputBindingTable = new JXTable();
        jPanel3 = new JPanel();
        jLabel3 = new JLabel();
        jScrollPane4 = new JScrollPane();
        inputExpressPane = new JEditorPane();
        applyInputExpressButton = new JButton();
        outbindSP = new JScrollPane();
        outputBindingTable = new JXTable();
        fetchBindListButton = new JButton();

        setLayout(new BorderLayout());

        okButton.setIcon(Wftool.getIcon("ok.gif", Const.WfIconType.Toolbar));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });
        toolbar.add(okButton);

        cancelButton.setIcon(Wftool.getIcon("cancel.gif", Const.WfIconType.Toolbar));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        toolbar.add(cancelButton);

        restoreButton.setIcon(Wftool.getIcon("restore.gif", Const.WfIconType.Toolbar));
        restoreButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                restoreButtonActionPerformed(evt);
            }
        });
        toolbar.add(restoreButton);

        createSceneVarsButton.setIcon(Wftool.getIcon("SceneVars.gif", Const.WfIconType.Toolbar));
        createSceneVarsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createSceneVarsButtonActionPerformed(evt);
            }
        });
        toolbar.add(createSceneVarsButton);


        add(toolbar, BorderLayout.NORTH);

        jSplitPane2.setDividerLocation(220);
        jSplitPane2.setDividerSize(3);
        jSplitPane2.setOrientation(JSplitPane.VERTICAL_SPLIT);

        jSplitPane3.setDividerLocation(200);
        jSplitPane3.setDividerSize(3);

        sampleDataTable.setModel(new DefaultTableModel(
            new Object[][]{

            },
            new String[]{

            }
        ));
        jScrollPane5.setViewportView(sampleDataTable);

        jLabel1.setText("查询语句：");

        // Placeholder text that designNode replaces with the node's stored SQL through the restore
        // handler.
        sqlPane.setText("select * from dual");
        jScrollPane1.setViewportView(sqlPane);

        fetchSampleButton.setText("取样本");
        fetchSampleButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fetchSampleButtonActionPerformed(evt);
            }
        });

        jLabel5.setText("样本数据：");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel1Layout.createSequentialGroup()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED, 325, Short.MAX_VALUE)
                .add(fetchSampleButton)
                .addContainerGap())
                .add(jScrollPane5, GroupLayout.DEFAULT_SIZE, 464, Short.MAX_VALUE)
                .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel5)
                .addContainerGap())
                .add(GroupLayout.TRAILING, jScrollPane1)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(fetchSampleButton)
                .add(jLabel1))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 85, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel5)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane5, GroupLayout.DEFAULT_SIZE, 27, Short.MAX_VALUE))
        );

        jSplitPane3.setRightComponent(jPanel1);

        dbViewContainer.setLayout(new BorderLayout());
        jSplitPane3.setLeftComponent(dbViewContainer);

        jSplitPane2.setLeftComponent(jSplitPane3);

        jLabel2.setText("参数绑定清单：");

        jLabel4.setText("流程变量树：");

        jSplitPane1.setDividerLocation(200);
        jSplitPane1.setDividerSize(3);
        jSplitPane1.setLeftComponent(flowVarsTreePane);

        jPanel2.setLayout(new BorderLayout());

        inputBindingTable.setModel(new DefaultTableModel(
            new Object[][]{

            },
            new String[]{
                "参数序号", "表达式", "数据类型"
            }
        ) {
            // Column 0 is Integer, which the code relies on when it casts getValueAt(row, 0) to
            // Integer.
            Class[] types = new Class[]{
                Integer.class, String.class, String.class
            };
            // No cell is editable; expressions reach the table through the apply button, drops and
            // scene-variable generation.
            boolean[] canEdit = new boolean[]{
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // Sorting is off, so view row indices from getSelectedRow and rowAtPoint can be used
        // directly against the model.
        inputBindingTable.setSortable(false);
        inputBindingTable.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                inputBindingTableKeyReleased(evt);
            }
        });
        inputBindingTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                inputBindingTableMouseClicked(evt);
            }
        });
        jScrollPane2.setViewportView(inputBindingTable);

        jPanel2.add(jScrollPane2, BorderLayout.CENTER);

        jLabel3.setText("绑定目标（变量或表达式）：");

        jScrollPane4.setViewportView(inputExpressPane);

        applyInputExpressButton.setText("应用");
        applyInputExpressButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                applyInputExpressButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .add(jLabel3)
                .addPreferredGap(LayoutStyle.RELATED, 392, Short.MAX_VALUE)
                .add(applyInputExpressButton)
                .addContainerGap())
                .add(jScrollPane4)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(GroupLayout.TRAILING)
                .add(applyInputExpressButton)
                .add(jLabel3))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jScrollPane4, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE))
        );

        jPanel2.add(jPanel3, BorderLayout.PAGE_END);

        jTabbedPane1.addTab("输入绑定", jPanel2);

        outputBindingTable.setModel(new DefaultTableModel(
            new Object[][]{

            },
            new String[]{
                "输出序号", "字段名", "数据类型", "被绑定变量"
            }
        ) {
            Class[] types = new Class[]{
                Integer.class, String.class, String.class, String.class
            };
            boolean[] canEdit = new boolean[]{
                false, false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        // Sorting is off for the same reason: drop handling uses the view row directly as the
        // model row.
        outputBindingTable.setSortable(false);
        outbindSP.setViewportView(outputBindingTable);

        jTabbedPane1.addTab("输出绑定", outbindSP);

        jSplitPane1.setRightComponent(jTabbedPane1);

        fetchBindListButton.setText("取绑定清单");
        fetchBindListButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fetchBindListButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                .add(jLabel4)
                .add(133, 133, 133)
                .add(jLabel2)
                .add(140, 140, 140)
                .add(fetchBindListButton)
                .add(114, 114, 114))
                .add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 668, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.LEADING)
                .add(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel5Layout.createParallelGroup(GroupLayout.BASELINE)
                .add(jLabel4)
                .add(fetchBindListButton)
                .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jSplitPane1, GroupLayout.DEFAULT_SIZE, 359, Short.MAX_VALUE))
        );

        jSplitPane2.setRightComponent(jPanel5);

        add(jSplitPane2, BorderLayout.CENTER);
    }//GEN-END:initComponents

    private void inputBindingTableKeyReleased(KeyEvent evt) {//GEN-FIRST:event_inputBindingTableKeyReleased
        // Keyboard navigation and mouse clicks both route to the same focus handler.
        onInputBindingRowFocused();
    }//GEN-LAST:event_inputBindingTableKeyReleased

    private void inputBindingTableMouseClicked(MouseEvent evt) {//GEN-FIRST:event_inputBindingTableMouseClicked
        onInputBindingRowFocused();
    }//GEN-LAST:event_inputBindingTableMouseClicked

    /**
     * Checks the local metadata container, reads the subject's "alias" property, resolves it to
     * workingHdc and points the database tree at that alias. On either failure it shows an error
     * and returns; when the connection lookup fails workingHdc is null, so sample fetching and
     * table drops onto the SQL pane can't work.
     */
    private void loadMetaEnv() {
        if (!app.checkLocalMetaContainerReady()) {
            JOptionPane.showMessageDialog(app.getMainFrame(), "获取元数据发生错误: 连接元数据引擎失败.\n请检查引擎是否启动,并检查JNDI配置.",
                "错误", JOptionPane.ERROR_MESSAGE);
            return;
        }
        StringBuffer errInfo = new StringBuffer();
        int subjId = wfNode.getSubjectId();
        assert subjId != 0;
        WfSubjectRt subj = app.getWorkingWfFlowBuild().getSubject(wfNode.getSubjectId());
        String alias = (String) subj.properties.getPropValAsString("alias");
        // 映射源库
        workingHdc = app.getLocalMetaDataContainer().getHibDataConnect(alias, true, ret);
        if (workingHdc == null) {
            JOptionPane.showMessageDialog(app.getMainFrame(), "获取元数据清单发生错误: 连接<" + alias + ">不存在.\n请检查数据配置，并保证连接名称正确。", "错误",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        dbTreePanel.setVisibleChildren(true, true, false, true);
        dbTreePanel.setAlias(alias);
    }

    /**
     * 退出时进行数据正确性检查
     */
    private void okButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
        // Cleared first so messages from an earlier press don't pile up.
        this.errInfo.setLength(0);
        boolean b = validateDesignData(errInfo);
        if (!b) {
            // Even after a failed validation the user may confirm and leave with Ok.
            b = Wftool.confirmDialog("错误", errInfo.toString() + "\n\n退出吗?");
            if (!b) return;
        }
        this.exitDialogButton = Const.DialogButton.Ok;
        dlg.close();
    }//GEN-LAST:event_okButtonActionPerformed

    public void onDestroy() {
    }

    public void onDockCompAction(String name, String value) {
    }

    /**
     * Binds the dropped variable reference to the row under the drop point. The key is the
     * parameter number (input table) or the column name (output table); if a non-empty binding
     * exists under it, the user must confirm the replacement. The reference must resolve through
     * getGlobalWfPropUnit, and the row's target and type are updated before the buffered binding
     * is created or updated.
     */
    private void onDropToTable(String dropped, JXTable table, DropTargetDropEvent dtde) {
        Point pt = dtde.getLocation();
        int row = table.rowAtPoint(pt);
        // A drop below the last row has no row to bind.
        if (row < 0) return;
        table.changeSelection(row, 0, false, false); // 选中目标行
        DefaultTableModel tm = (DefaultTableModel) table.getModel();
        String key = "";
        {
            StringBuffer confirmInfo = new StringBuffer();
            if (table == this.inputBindingTable) {
                key = Integer.toString((Integer) tm.getValueAt(row, 0));
                WfNodeRuntimePropBindI pb = this.runtimePropBindListBuffer_input.get(key);
                if (pb != null && !pb.isBindingsEmpty()) {
                    confirmInfo.append(String.format("参数<%s>的输入绑定(当前为<%s>)将被替代为<%s>\n",
                        pb.getRuntimePropKey(), pb.getInputBindingTargetExpress(), dropped));
                }
            }
            if (table == this.outputBindingTable) {
                key = (String) tm.getValueAt(row, 1);
                WfNodeRuntimePropBindO pb = this.runtimePropBindListBuffer_output.get(key);
                if (pb != null && !pb.isBindingsEmpty()) {
                    confirmInfo.append(String.format("参数<%s>的输出绑定(当前为<%s>)将被替代为<%s>\n", pb.getRuntimePropKey(), pb.getOutputBindingTargetVar(),
                        dropped));
                }
            }
            if (confirmInfo.length() != 0) {
                confirmInfo.append("\n确认吗?");
                boolean b = Wftool.confirmDialog("绑定替换确认", confirmInfo.toString());
                if (!b) return;
                // For output drops this removes the old binding, so the output branch below
                // creates a new one with the current column type.
                this.runtimePropBindListBuffer_output.remove(key);
            }
        }
        if (table == this.inputBindingTable) {
            // The dropped string is treated as a variable reference such as "me.x" or "node.x".
            WfPropUnit u = getGlobalWfPropUnit(dropped);
            if (u == null) {
                Wftool.messageDialogFmt("信息", JOptionPane.ERROR_MESSAGE, "绑定失败：<%s>。请检查变量是否存在。", dropped);
                return;
            }
            char varTypeChar = u.getVarType();
            // The Java type follows the variable's own type character, so the table type matches
            // the bound variable.
            String mappedJavaType = WfRuntimeJavaShell.getVarTypeStringFromChar(varTypeChar);
            tm.setValueAt(dropped, row, 1);
            tm.setValueAt(mappedJavaType, row, 2);
            // Mirrors the expression into the edit pane, so pressing apply afterwards writes the
            // same text back.
            inputExpressPane.setText(dropped);
            // 绑定目标
            String inputBindTarget = dropped;
            SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
            String addInfo = sm.toString();
            WfNodeRuntimePropBindI pb = this.runtimePropBindListBuffer_input.get(key);
            if (pb == null) {
                pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode.getNodeId(), key, "",
                    mappedJavaType, inputBindTarget, row, "d", "SqlField", addInfo, "");
                this.runtimePropBindListBuffer_input.put(key, pb);
            } else {
                pb.setInputBindingTargetExpress(dropped);
                pb.setMappedJavaType(mappedJavaType);
            }
        }
        if (table == this.outputBindingTable) {
            WfPropUnit u = getGlobalWfPropUnit(dropped);
            if (u == null) {
                Wftool.messageDialogFmt("信息", JOptionPane.ERROR_MESSAGE, "绑定失败：<%s>。请检查变量是否存在。", dropped);
                return;
            }
            char varTypeChar = u.getVarType();
            String mappedJavaType = WfRuntimeJavaShell.getVarTypeStringFromChar(varTypeChar);
            tm.setValueAt(dropped, row, 3);
            String outputBindTarget = dropped;
            SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
            String addInfo = sm.toString();
            WfNodeRuntimePropBindO pb = this.runtimePropBindListBuffer_output.get(key);
            if (pb == null) {
                // The type name is empty when the column isn't in colMetas, e.g. rows restored
                // from the node before any sample fetch.
                String runtimePropDataType = this.colMetas.get(key) == null ? "" : this.colMetas.get(key).getTypeName();
                pb = new WfNodeRuntimePropBindO(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode.getNodeId(), key,
                    runtimePropDataType, mappedJavaType, outputBindTarget, row, "d", "SqlField", addInfo, "");
                this.runtimePropBindListBuffer_output.put(key, pb);
            } else {
                pb.setOutputBindingTargetVar(dropped);
                pb.setMappedJavaType(mappedJavaType);
            }
        }
    }

    /**
     * Must run after setEnv, because it initializes the flow-variable tree and the connection from
     * wfNode; drops do nothing until the three drop targets are registered here. Returns true even
     * when loadMetaEnv reported an error.
     */
    public boolean onInit(StringBuffer errInfo) {
        fetchBindListButton.setIcon(Wftool.getIcon("ApplyDown.gif", Const.WfIconType.Toolbar));
        applyInputExpressButton.setIcon(Wftool.getIcon("ApplyUp.gif", Const.WfIconType.Toolbar));
        dbTreePanel = new DatabaseObjectTreePane();
        dbViewContainer.add(dbTreePanel, BorderLayout.CENTER);
        dbTreePanel.wfinit();
        flowVarsTreePane.wfinit(app.getWorkingWfFlowBuild(), wfNode);
        loadMetaEnv();
        {
            dropTarget_sql = new DropTarget(this.sqlPane, this.dbObjDrop_bquery);
            dropTarget01 = new DropTarget(inputBindingTable, this);
            dropTarget02 = new DropTarget(outputBindingTable, this);
        }
        return true;
    }

    protected void onInputBindingRowFocused() {
        int row = inputBindingTable.getSelectedRow();
        // A repeated event for the same row, or no selection, changes nothing.
        if (row == -1 || row == this.recentFocusRowNo) return;
        // The first focused row is only recorded; e.g. clicking row 0 first leaves the pane as is,
        // and then clicking row 2 loads row 2's expression.
        if (this.recentFocusRowNo != -1) { // 改变行,显示新行的绑定表达式
            this.inputExpressPane.setText((String) getInputBindingTableModel().getValueAt(row, 1));
        }
        this.recentFocusRowNo = row;
    }

    /**
     * 从节点属性恢复设计数据
     */
    private void restoreButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_restoreButtonActionPerformed
        // Reloads the SQL and both binding tables from the node. The buffers receive the node's
        // own binding objects, so setter calls in onDropToTable change those objects before Ok is
        // pressed.
        this.sqlPane.setText(wfNode.properties.getPropValAsString("sql"));
        int rowNo = 0;
        this.runtimePropBindListBuffer_input.clear();
        {
            DefaultTableModel inputBindingModel = getInputBindingTableModel();
            inputBindingModel.setRowCount(0);
            for (WfNodeRuntimePropBindI pb : wfNode.runtimePropBindList_Input.values()) {
                this.runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);
                // Input rows are numbered 1..n in the order of the node's binding map; designNode
                // later matches buffered keys against these numbers.
                int colNo = rowNo + 1;
                String scale = "";
                String dataType = "";
                inputBindingModel.addRow(new Object[]{colNo, pb.getInputBindingTargetExpress(), pb.getMappedJavaType()});
                rowNo++;
            }
        }
        rowNo = 0;
        this.runtimePropBindListBuffer_output.clear();
        {
            DefaultTableModel outBindingModel = getOutBindingTableModel();
            outBindingModel.setRowCount(0);
            for (WfNodeRuntimePropBindO pb : wfNode.runtimePropBindList_Output.values()) {
                this.runtimePropBindListBuffer_output.put(pb.getRuntimePropKey(), pb);
                int colNo = rowNo + 1;
                // Column 1 gets the runtime property key, the column name that drops and
                // scene-variable generation use as the output key.
                outBindingModel.addRow(new Object[]{colNo, pb.getRuntimePropKey(), pb.getRuntimePropDataType(), pb.getOutputBindingTargetVar()});
                rowNo++;
            }
        }
    }//GEN-LAST:event_restoreButtonActionPerformed

    public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
        // Stores only the node; the panel uses its own app field from BStudioApp.getApp().
        this.wfNode = wfNode;
        assert wfNode != null;
    }

    private boolean validateDesignData(StringBuffer errInfo) {
        return true;
    }

    /**
     * Listener for the SQL pane: dropping a list whose first element is a table element replaces
     * the SQL text with a generated select for that table; the rest of the list is ignored.
     */
    class DbObjDrop_bquery implements DropTargetListener {

        @Override
        public void dragEnter(DropTargetDragEvent dtde) {
        }

        @Override
        public void dragExit(DropTargetEvent dte) {
        }

        @Override
        public void dragOver(DropTargetDragEvent dtde) {
        }

        @Override
        public void drop(DropTargetDropEvent dtde) {
            try {
                Transferable tr = dtde.getTransferable();
                DataFlavor[] flavors = tr.getTransferDataFlavors();
                for (int i = 0; i < flavors.length; i++) {
                    if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
                        // Accepts on the first serialized-object flavor; other payload types
                        // complete as successful without changing the SQL.
                        dtde.acceptDrop(DnDConstants.ACTION_COPY);
                        Object data = tr.getTransferData(flavors[i]);
                        if (data instanceof TransferableArrayList) {
                            TransferableArrayList list = (TransferableArrayList) data;
                            if (!list.isEmpty()) {
                                Object dbobj = list.get(0);
                                if (dbobj instanceof Meta_TableElement) {
                                    pasteDefaultSql((Meta_TableElement) dbobj);
                                }
                            }
                        }
                        dtde.dropComplete(true);
                        return;
                    }
                }
                dtde.dropComplete(false);
                return;
            } catch (Exception e) {
                log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
                dtde.dropComplete(false);
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        /**
         * Builds a default select for the dropped table and overwrites the whole SQL pane,
         * including unsaved edits. With no resolved connection nothing happens; if table details
         * aren't found it shows an error and falls back to "Select * from" the full name.
         */
        private void pasteDefaultSql(Meta_TableElement te) {
            if (workingHdc == null) return;
            Meta_Table tm = app.getLocalMetaDataContainer().getTableDetailInfoFromDataConnect(workingHdc.getAlias(), te.getSchema(), te
                .getCatalog(), te.getName(), true);
            String sql;
            if (tm == null) {
                Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "表<%s>未找到", te.getName());
                sql = String.format("Select * from %s", te.getWholeSqlName());
            } else {
                StringBuffer sb = new StringBuffer();
                for (I_WfColumn col : tm.getColumns()) {
                    // Each column is qualified by alias t; columns ID and NAME of S.EMP give
                    // "Select t.ID, t.NAME\n    from S.EMP t" after the last separator is trimmed.
                    sb.append("t.").append(col.getSqlName()).append(", ");
                }
                Stringtool.reduceLength(sb, 2);
                sql = String.format("Select %s\n    from %s t", sb.toString(), te.getWholeSqlName());
            }
            sqlPane.setText(sql);
        }
    }
}
