/*
 * Provides the design panel for a workflow node that updates rows of a database table. The user
 * drags a table from the database tree to fill the column list, drags columns into a set table and
 * a where table, and binds each row to an expression or to generated scene variables. The host
 * calls setEnv, then onInit, which builds the trees, loads the connection and registers drop
 * targets, then designNode, which reloads bindings from the node, shows the panel in a dialog and,
 * on Ok, writes the table name and input bindings back.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.agent.gui.SceneVarCreatingDialog;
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
import com.dormelio.pub.gui.FlowVarsTreePane;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.gui.util.WfShell_Dialog;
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
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

/**
 * 更新操作设计对话框
 */
public class BUpdateDesignDialog extends JPanel implements I_NodeDesigner {

    /**
     * Drag source for the column list: once the recognizer made in columnsTableMouseClicked fires,
     * it starts a copy drag carrying the selected columns, and the other drag events need no
     * handling.
     */
    class ColDragger implements DragSourceListener, DragGestureListener {

        @Override
        public void dragDropEnd(DragSourceDropEvent dsde) {
        }

        @Override
        public void dragEnter(DragSourceDragEvent dsde) {
        }

        @Override
        public void dragExit(DragSourceEvent dse) {
        }

        @Override
        public void dragGestureRecognized(DragGestureEvent dge) {
            try {
                // If startDrag throws InvalidDnDOperationException, the exception is caught and
                // the gesture ends with no drag.
                dragSource.startDrag(dge, DragSource.DefaultCopyDrop, getTransferableObject(), this);
            } catch (InvalidDnDOperationException ex) {
            }
        }

        @Override
        public void dragOver(DragSourceDragEvent dsde) {
        }

        @Override
        public void dropActionChanged(DragSourceDragEvent dsde) {
        }

        /**
         * Collects the selected columns, converting each view row to a model row because the
         * JXTable may be sorted. The list is tagged "ColDragger", and onDropColumns only fills a
         * binding table from lists with that tag. Example: with view rows 0 and 2 selected, two
         * I_WfColumn objects are sent, looked up by the names in column 0.
         */
        public TransferableArrayList getTransferableObject() {
            TransferableArrayList<I_WfColumn> datas = new TransferableArrayList<>("ColDragger");
            int[] rows = columnsTable.getSelectedRows();
            for (int row : rows) {
                I_WfColumn col = columnsModel.getColAtRow(columnsTable.convertRowIndexToModel(row));
                assert col != null;
                datas.add(col);
            }
            return datas;
        }
    }

    /**
     * Listens for serialized drops and accepts the first such flavor, but takes no action on the
     * dropped data.
     */
    class ColumnsDropProc implements DropTargetListener {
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
                Transferable transferable = dtde.getTransferable();
                DataFlavor[] flavors = transferable.getTransferDataFlavors();
                for (int i = 0; i < flavors.length; i++) {
                    if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
                        dtde.acceptDrop(DnDConstants.ACTION_COPY);
                        Object data = transferable.getTransferData(flavors[i]);
                        if (data instanceof TransferableArrayList) {
                            TransferableArrayList list = ((TransferableArrayList) data);
                            if (!list.isEmpty()) {
                                Object dbobj = list.get(0);
                                if (dbobj instanceof Meta_TableElement) {
                                    // TODO 按列拖放，暂不识别
                                }
                            }
                        }
                        return;
                    }
                }
                dtde.dropComplete(false);
            } catch (Exception e) {
                log.error(e);
                dtde.dropComplete(false);
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }
    }

    /**
     * Read-only model of the target table's columns, one row per column with SQL name, type with
     * length info and flags; tableMeta is the table they came from and stays null until a table is
     * dropped.
     */
    class ColumnsTableModel extends DefaultTableModel {
        private Meta_Table tableMeta;

        ColumnsTableModel() {
            super(new Object[][]{}, new String[]{"字段名", "数据类型", "标志"});
        }

        /**
         * Replaces every row with the columns of tm, in the order tm.getColumns() returns them,
         * and keeps tm so rows can later be turned back into I_WfColumn objects.
         */
        private void fillRows(Meta_Table tm) {
            tableMeta = tm;
            setRowCount(0);
            for (I_WfColumn col : tm.getColumns()) {
                String[] rowData = new String[]{col.getSqlName(), col.getSqlTypeNameWithLenInfo(), col.getFlags()};
                addRow(rowData);
            }
        }

        /**
         * Returns null when no table has been loaded or the row is out of range; otherwise looks
         * the column up in tableMeta by the SQL name in column 0, so the caller must pass a model
         * index, not a view index.
         */
        private I_WfColumn getColAtRow(int row) {
            if (tableMeta == null || row < 0 || row >= this.getRowCount()) {
                return null;
            } else {
                return tableMeta.getColumn((String) this.getValueAt(row, 0));
            }
        }

        @Override
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        public Meta_Table getTableMeta() {
            return tableMeta;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }

    /**
     * Drop handler for the table name field, the column scroll pane and the column table. A drop
     * whose first list element is a Meta_TableElement loads that table; any other serialized drop
     * is still accepted and completed as a success with no change.
     */
    class DbObjDrop_binsert implements DropTargetListener {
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
                Transferable transferable = dtde.getTransferable();
                DataFlavor[] flavors = transferable.getTransferDataFlavors();
                for (int i = 0; i < flavors.length; i++) {
                    if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
                        dtde.acceptDrop(DnDConstants.ACTION_COPY);
                        Object data = transferable.getTransferData(flavors[i]);
                        if (data instanceof TransferableArrayList) {
                            TransferableArrayList list = ((TransferableArrayList) data);
                            if (!list.isEmpty()) {
                                Object dbobj = list.get(0);
                                if (dbobj instanceof Meta_TableElement) {
                                    fillTableMetas((Meta_TableElement) dbobj);
                                }
                            }
                        }
                        dtde.dropComplete(true);
                        return;
                    }
                }
                dtde.dropComplete(false);
            } catch (Exception e) {
                log.error(e);
                dtde.dropComplete(false);
            }
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }

        /**
         * Needs workingHdc from loadMetaEnv and returns with no change without it. The table
         * detail is fetched through the connection alias with schema, catalog and name. When the
         * table is not found an error is shown and the column list keeps its previous rows, yet
         * the name field still gets the dropped table's full SQL name.
         */
        private void fillTableMetas(Meta_TableElement te) {
            if (workingHdc == null) {
                return;
            }
            Meta_Table tm = app.getLocalMetaDataContainer().getTableDetailInfoFromDataConnect(workingHdc.getAlias(),
                    te.getSchema(), te.getCatalog(), te.getName(), true);
            String tableName = te.getWholeSqlName();
            if (tm == null) {
                Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "表<%s>未找到", te.getName());
            } else {
                columnsModel.fillRows(tm);
            }
            targetTableNameField.setText(tableName);
        }
    }

    /**
     * Model shared by the set and where binding tables: column 0 holds the SQL column name, 1 the
     * bound expression and 2 the Java type. No cell is edited in place; values change only through
     * setValueAt calls in this class.
     */
    class InputBindingTableModel extends DefaultTableModel {
        /**
         * Columns that came in with the last drop, keyed by SQL name; rows restored from the node
         * are not in it, which is why getWfColumnAtRow falls back to the table metadata.
         */
        final Map<String, I_WfColumn> fields = new HashMap<>();

        InputBindingTableModel() {
            super(new Object[][]{}, new String[]{"字段名", "表达式", "数据类型"});
        }

        /**
         * Replaces all rows, so each drop starts the table afresh rather than appending. Each new
         * row has an empty expression and type until scene variables are created, an expression is
         * applied or the table is restored. A name met twice gives two rows but one map entry.
         */
        private void fillRows(TransferableArrayList<I_WfColumn> t) {
            setRowCount(0);
            fields.clear();
            for (I_WfColumn col : t) {
                Object[] rowData = new Object[]{col.getSqlName(), "", ""};
                addRow(rowData);
                fields.put(col.getSqlName(), col);
            }
        }

        @Override
        public Class getColumnClass(int columnIndex) {
            return String.class;
        }

        /**
         * Resolves the column for a model row, first from the dropped columns, then from the
         * loaded table. It returns null for an out-of-range row, or when the name is in neither
         * place, for instance a restored row before any table was dropped.
         */
        private I_WfColumn getWfColumnAtRow(int row) {
            if (row < 0 || row >= this.getRowCount()) {
                return null;
            }
            String name = (String) this.getValueAt(row, 0);
            I_WfColumn col = fields.get(name);
            if (col == null && columnsModel.getTableMeta() != null) {
                col = columnsModel.getTableMeta().getColumn(name);
            }
            return col;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        /**
         * The name is read from the row before the row is removed, since afterwards that index
         * holds a different row or none.
         */
        @Override
        public void removeRow(int row) {
            fields.remove((String) this.getValueAt(row, 0));
            super.removeRow(row);
        }
    }

    /**
     * Shared logger; the drop handlers record caught exceptions through it.
     */
    public static final Log log = LogFactory.getLog();
    public static final Font defFont = new Font("宋体", Font.PLAIN, 12);

    /**
     * Message buffer reused by okButtonActionPerformed and cleared before each validation.
     */
    StringBuffer errInfo = new StringBuffer();
    /**
     * Studio application taken when the panel is built; setEnv does not replace it.
     */
    final BStudioApp app = BStudioApp.getApp();
    WfNodeRt wfNode;
    /**
     * Connection of the node's subject, set by loadMetaEnv; it stays null when the metadata engine
     * or the alias is unavailable, and fillTableMetas then does nothing.
     */
    HibDataConnect workingHdc = null;

    /**
     * Input bindings being edited, keyed by runtime property key: the bare column name for set
     * rows and WHERE_KEY plus the column for where rows. The linked map keeps insertion order,
     * which designNode follows when it writes the bindings back.
     */
    final Map<String, WfNodeRuntimePropBindI> runtimePropBindListBuffer_input = new LinkedHashMap<>();

    final Map<String, WfNodeRuntimePropBindO> runtimePropBindListBuffer_output = new LinkedHashMap<>();

    /**
     * Drop targets created in onInit: the three table fields route database objects, the set and
     * where fields route column drags.
     */
    DropTarget dropTarget_table01;
    DropTarget dropTarget_table02;
    DropTarget dropTarget_table03;
    DropTarget dropTarget_set01;
    DropTarget dropTarget_set02;
    DropTarget dropTarget_where01;
    DropTarget dropTarget_where02;

    final TableCellEditor_4_VarType varTypeCellEditor = new TableCellEditor_4_VarType();

    /**
     * Button that ended the dialog; it starts as Cancel and only okButtonActionPerformed sets Ok,
     * which designNode checks once the dialog returns.
     */
    Const.DialogButton exitDialogButton = Const.DialogButton.Cancel;
    /**
     * Source for column drags; its gesture recognizer is made lazily in columnsTableMouseClicked.
     */
    DragSource dragSource = new DragSource();
    DragGestureRecognizer dragGestureRecognizer = null;
    JButton applyInputExpressButton;
    JButton cancelButton;
    JScrollPane columnsSP;
    JXTable columnsTable;
    JButton createSceneVarsButton;
    JPanel dbViewContainer;
    JPanel flowVarsPane;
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
    JScrollPane jScrollPane4;
    JSplitPane jSplitPane1;
    JSplitPane jSplitPane2;
    JSplitPane jSplitPane3;
    JTabbedPane jTabbedPane1;
    JButton okButton;
    JButton restoreButton;
    JScrollPane setBindingSP;
    JXTable setBindingTable;
    JTextField targetTableNameField;
    JToolBar toolbar;
    JScrollPane whereBindingSP;
    JXTable whereBindingTable;
    /**
     * Result holder passed to getHibDataConnect in loadMetaEnv.
     */
    final Ret ret = new Ret();
    
    //以行为质点，自由输入的范围不是全部文档。
    int recentFocusRowNo = -1;
    /**
     * Database object tree added to dbViewContainer in onInit; loadMetaEnv sets its alias, so it
     * must exist by then.
     */
    DatabaseObjectTreePane dbTreePanel;
    WfShell_Dialog dlg;
    /**
     * Listener instances reused by every drop target that shares their behavior.
     */
    DbObjDrop_binsert dbObjDrop_binsert = new DbObjDrop_binsert();
    ColumnsDropProc columnsDropProc = new ColumnsDropProc();
    final ColDragger dragColListener = new ColDragger();
    /**
     * The same InputBindingTableModel class backs both binding tables; the two instances are told
     * apart by identity, as in createSceneVarsButtonActionPerformed.
     */
    final ColumnsTableModel columnsModel = new ColumnsTableModel();
    final InputBindingTableModel setBindingTableModel = new InputBindingTableModel();
    final InputBindingTableModel whereBindingTableModel = new InputBindingTableModel();

    /**
     * Routes column drops on the set table or its scroll pane into the set model.
     */
    final DropTargetListener setDropListener = new DropTargetListener() {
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
            onDropColumns(dtde, setBindingTableModel);
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }
    };
    /**
     * Routes column drops on the where table or its scroll pane into the where model.
     */
    final DropTargetListener whereDropListener = new DropTargetListener() {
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
            onDropColumns(dtde, whereBindingTableModel);
        }

        @Override
        public void dropActionChanged(DropTargetDragEvent dtde) {
        }
    };

    /**
     * Creates new form BUpdateDesignDialog
     */
    public BUpdateDesignDialog() {
        // Builds the Swing components only; the trees, drop targets and connection come later in
        // onInit, after setEnv has supplied the node.
        initComponents();
    }

    /**
     * 将输入栏目中的文字刷新到当前focus的行中。
     *
     * @param evt
     */
    private void applyInputExpressButtonActionPerformed(ActionEvent evt) {
        // The view row is used as the model row; sorting is turned off for the set table in
        // initComponents. Only the set table is changed, so a selection in the where table has no
        // effect here. designNode later copies column 1 into the binding, so an applied expression
        // is what gets saved.
        int row = setBindingTable.getSelectedRow();
        if (row == -1) {
            return;
        }
        setBindingTable.getModel().setValueAt(inputExpressPane.getText(), row, 1);
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Declining keeps the dialog open; accepting closes it without setting exitDialogButton,
        // so designNode writes nothing to the node.
        boolean b = Wftool.confirmDialog("请注意", "放弃保存。确认吗？");
        if (!b) {
            return;
        }
        dlg.close();
    }

    private void columnsTableMouseClicked(MouseEvent evt) {
        // The drag recognizer for the column table is made on the first click and then kept, so
        // columns can only be dragged after the table has been clicked once.
        if (dragGestureRecognizer == null) {
            dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(columnsTable,
                    DnDConstants.ACTION_COPY, dragColListener);
        }
    }

    /**
     * 创建新情景变量。每次创建都刷新一遍。 setBinding和whereBinding全部并集作为候选绑定情景变量。
     *
     * @param evt
     */
    @SuppressWarnings("unchecked")
    private void createSceneVarsButtonActionPerformed(ActionEvent evt) {
        // Scene variables need the loaded table, because each row's column, looked up through it
        // when it was not dropped, supplies the SQL type that is mapped to a Java type.
        if (columnsModel.getTableMeta() == null) {
            Wftool.messageDialog("操作步骤错误", JOptionPane.ERROR_MESSAGE, "请先选择插入目标表。");
            return;
        }
        // 清除本节点所有新建情景变量。
        String varNameLeading_col = "col";
        // Lists the node's scene variables matching the pattern "col*" so the user sees which ones
        // will be replaced.
        List<String> varsToRemove = wfNode.listSceneVars(varNameLeading_col + "*");
        StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。" + "\n");
        if (!varsToRemove.isEmpty()) {
            info.append("原有情景变量<").append(Toolfunc.listArray(varsToRemove, "; ")).append(">将被删除。\n");
        }
        info.append("将按照本更新的参数清单创建一个情景变量集。\n确认吗？");
        boolean b = Wftool.confirmDialog("确认", info.toString());
        if (!b) {
            return;
        }
        Map<String, ParameterVarBindingUnit> bindingMaps_input = new LinkedHashMap<>();
        Map<String, ParameterVarBindingUnit> bindingMaps_output = new LinkedHashMap<>();

        // First pass over the set rows builds one candidate per column: column ID becomes variable
        // col_ID, typed by mapping the column's SQL type, size and decimal digits for the
        // connection's database type to a Java type.
        for (int rowNo = 0; rowNo < setBindingTableModel.getRowCount(); rowNo++) {
            String colName = (String) setBindingTableModel.getValueAt(rowNo, 0);
            String varName = String.format("%s_%s", varNameLeading_col, colName);
            SimpleStringMapComposer composer = new SimpleStringMapComposer(";");

            String addInfo = composer.toString();
            // 准备创建新的情景变量的绑定清单。
            I_WfColumn col = setBindingTableModel.getWfColumnAtRow(rowNo);
            String mappedJavaType = app.getLocalMetaDataContainer().getJavaTypeByFieldType(workingHdc.getDbTypeString(),
                    col.getSqlTypeName(), col.getSize(), col.getDecimalDigits()).getJavaVarType();
            ParameterVarBindingUnit unit = new ParameterVarBindingUnit(colName, varName, mappedJavaType);

            /**
             * 作为输入参数建立参数绑定清单，并安排该参数对应的属性和绑定scenevar。
             */
            bindingMaps_input.put(unit.getParaKey(), unit);
        }
        // The where rows add to the same map, so the dialog below shows one variable per distinct
        // column across both tables.
        for (int rowNo = 0; rowNo < whereBindingTableModel.getRowCount(); rowNo++) {
            String colName = (String) whereBindingTableModel.getValueAt(rowNo, 0);
            // 若在setBinding中已经有这个列名，就不重建“列”绑定参数。
            if (bindingMaps_input.containsKey(colName)) {
                continue;
            }
            String varName = String.format("%s_%s", varNameLeading_col, colName);
            SimpleStringMapComposer composer = new SimpleStringMapComposer(";");

            String addInfo = composer.toString();
            // 准备创建新的情景变量的绑定清单。
            I_WfColumn col = whereBindingTableModel.getWfColumnAtRow(rowNo);
            String mappedJavaType = app.getLocalMetaDataContainer().getJavaTypeByFieldType(workingHdc.getDbTypeString(),
                    col.getSqlTypeName(), col.getSize(), col.getDecimalDigits()).getJavaVarType();
            ParameterVarBindingUnit unit = new ParameterVarBindingUnit(colName, varName, mappedJavaType);

            /**
             * 作为输入参数建立参数绑定清单，并安排该参数对应的属性和绑定scenevar。
             */
            bindingMaps_input.put(unit.getParaKey(), unit);
        }
        // With no rows in either table there is nothing to create and nothing on the node is
        // changed.
        if (bindingMaps_input.isEmpty()) {
            return;
        }
        // This local dlg hides the panel's dialog field. It shows the candidates, and a false
        // result leaves buffers, node and tables untouched.
        SceneVarCreatingDialog dlg = new SceneVarCreatingDialog();
        String title = String.format("创建更新输入输出的情景变量：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
        if (!dlg.work(title, bindingMaps_input, bindingMaps_output)) {
            return;
        }
        // Both buffers and the existing "col*" scene variables go only once the new variables
        // were accepted.
        runtimePropBindListBuffer_input.clear();
        runtimePropBindListBuffer_output.clear();
        wfNode.removeSceneVars(varNameLeading_col + "*");
        // Set rows, then where rows, get a property, a runtime binding and an updated table row
        // here. A where row that is also a set column shares the set row's variable.
        for (InputBindingTableModel tm : new InputBindingTableModel[]{setBindingTableModel, whereBindingTableModel})
        for (int rowNo = 0; rowNo < tm.getRowCount(); rowNo++) {
            SimpleStringMapComposer composer = new SimpleStringMapComposer(";");

            String addInfo = composer.toString();
            //数据库字段取值不定（可取null，可取除法数值）。因此initVal为空。
            String colName = (String) tm.getValueAt(rowNo, 0);
            // The row's column name is used as the key into bindingMaps_input. The assert
            // states that every row was put in under that key in the first two loops.
            ParameterVarBindingUnit parameterVarBindingUnit = bindingMaps_input.get(colName);
            assert parameterVarBindingUnit != null;
            String mappedJavaType = parameterVarBindingUnit.getVarType();
            // The Java type string is turned back into the runtime type character used by the
            // property and its view.
            char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(mappedJavaType);
            String varName = parameterVarBindingUnit.getBindVar();
            // The binding target names the variable on this node, e.g. me.col_ID, which
            // getGlobalWfPropUnit resolves through the "me" prefix.
            String inputBindTarget = "me." + varName;

            // Registers a property view named after the variable, with the row number as its
            // order; for a where row that shares a set column the view is put again under the same
            // name.
            WfPropertyView pv = new WfPropertyView(
                    varName, rowNo, varName, 's', varTypeChar,
                    "", "", false, true, 'c',
                    "", "", "", "", false, false, "", false);
            // 应该重写原有。
            WfNodeRuntimePropBindI pb;
            // Where bindings get the WHERE_KEY prefix, so a column used in both tables yields two
            // bindings, e.g. ID and WHERE.ID, both targeting me.col_ID.
            pb = new WfNodeRuntimePropBindI(
                    this.wfNode.getDomainId(), this.wfNode.getFlowId(), this.wfNode.getSaveSerial(),
                    this.wfNode.getNodeId(), (tm == setBindingTableModel ? "" : WHERE_KEY) + colName, "", mappedJavaType, inputBindTarget,
                    rowNo, "d", "SqlField", addInfo, "");
            runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);
            wfNode.custPropViewList.put(varName, pv);
            // The variable is created as a node property with an empty value and the mapped type
            // character.
            wfNode.properties.setProp(varName, "", varTypeChar);
            // The row shows the new target and type, which designNode later copies into the
            // binding.
            tm.setValueAt(inputBindTarget, rowNo, 1);
            tm.setValueAt(mappedJavaType, rowNo, 2);
        }
    }

    /**
     * Removes the selected set rows from the highest index down, so each removal leaves the lower
     * indices valid; selecting rows 1 and 3 removes 3, then 1. View indices go to the model as
     * they stand, the set table having sorting turned off.
     */
    void deleteSetBindingSelectedRows() {
        int[] rows = setBindingTable.getSelectedRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        TreeSet<Integer> trows = new TreeSet<>();
        for (int row : rows) {
            trows.add(row);
        }
        while (!trows.isEmpty()) {
            int row = trows.pollLast();
            setBindingTableModel.removeRow(row);
        }
    }

    /**
     * Same order as the set version, but the where table can sort, so each view row is first
     * converted to its model row.
     */
    private void deleteWhereBindingSelectedRows() {
        int[] rows = whereBindingTable.getSelectedRows();
        if (rows == null || rows.length == 0) {
            return;
        }
        TreeSet<Integer> trows = new TreeSet<>();
        for (int row : rows) {
            trows.add(whereBindingTable.convertRowIndexToModel(row));
        }
        while (!trows.isEmpty()) {
            int row = trows.pollLast();
            whereBindingTableModel.removeRow(row);
        }
    }

    /**
     * Entry point from the node designer: reloads the tables from the node, shows the panel in a
     * WfShell_Dialog with the given bounds and, once open returns, acts on exitDialogButton. Only
     * on Ok is the node changed.
     */
    @Override
    public Const.DialogButton designNode(Rectangle bounds, StringBuffer errInfo) {
        // 装饰隔行变色
        Uitool.alternateRowHighlighter_onJXTable(setBindingTable);
        // Restoring first makes the tables and buffer match the node, discarding bindings left
        // from an earlier opening.
        this.restoreButtonActionPerformed(null);
        String title = String.format("设计可绑定更新：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
        dlg = new WfShell_Dialog(app, title, true);
        dlg.setBounds(bounds);
        dlg.setContentPane(this);
        dlg.open();
        
        if (exitDialogButton == Const.DialogButton.Ok) {
            //目前未对设计数据进行检查。
            String tableName = targetTableNameField.getText().trim();
            // A blank name returns Ok with a warning before anything is written, so the node keeps
            // its previous table name and bindings.
            if (tableName.length() == 0) {
                Wftool.messageDialog("警告", JOptionPane.WARNING_MESSAGE, "目标表为空，本节点不能执行。");
                return exitDialogButton;
            }
            // 设置回节点。
            wfNode.properties.setProp("tableName", tableName);
            // The node's input bindings are replaced wholesale, so any binding not rebuilt below
            // is dropped.
            wfNode.runtimePropBindList_Input.clear();

            // Example of the skip below: after the where row for ID is deleted, the buffered
            // WHERE.ID finds no row and is left out, while ID from the set table is still written.
            for (WfNodeRuntimePropBindI pb : runtimePropBindListBuffer_input.values()) {
                // Each buffered binding is matched to its row of the set or where table by the
                // column in column 0. The expression and Java type are then taken from the row, so
                // edits made with the apply button are kept.
                InputBindingTableModel tm = modelOfKey(pb.getRuntimePropKey());
                int row = Uitool.locateRowByTableColumn(tm, columnOfKey(pb.getRuntimePropKey()), 0);
                // 已从表格中删除的绑定不再写回节点。
                if (row == -1) {
                    continue;
                }
                pb.setInputBindingTargetExpress((String) tm.getValueAt(row, 1));
                pb.setMappedJavaType((String) tm.getValueAt(row, 2));
                wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
            }
            // Set rows without a buffered binding are saved when an expression was applied to them.
            for (int row = 0; row < setBindingTableModel.getRowCount(); row++) {
                String key = (String) setBindingTableModel.getValueAt(row, 0);
                String express = (String) setBindingTableModel.getValueAt(row, 1);
                // The buffer check uses the bare column name, which is the key of set bindings.
                // Example: a dropped column NAME with no scene variable and an applied expression
                // me.x gets a new binding keyed NAME with the type from column 2, which may still
                // be empty; a row with a blank expression is left out.
                if (runtimePropBindListBuffer_input.containsKey(key) || express == null || express.trim().length() == 0) {
                    continue;
                }
                WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(
                        this.wfNode.getDomainId(), this.wfNode.getFlowId(), this.wfNode.getSaveSerial(),
                        this.wfNode.getNodeId(), key, "", (String) setBindingTableModel.getValueAt(row, 2), express, row, "d", "SqlField",
                        new SimpleStringMapComposer(";").toString(), "");
                wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
            }
            // Output bindings are cleared on every Ok.
            wfNode.runtimePropBindList_Output.clear();
        }
        return exitDialogButton;
    }    
    
    /**
     * Resolves a bound expression to a property unit by splitting at the first dot: "x" and "me.x"
     * read property x of this node, "Other.x" reads property x of node Other in the working flow,
     * and "a.b.c" looks for property b.c on node a. Returns null when the named node does not
     * exist.
     */
    private WfPropUnit getGlobalWfPropUnit(String varName) {
        int point = varName.indexOf('.');

        if (point == -1) { //不带nodeName的当前节点参数。
            return this.wfNode.properties.getPropUnit(varName);
        }
        String nodeName = varName.substring(0, point);
        String localVarName = varName.substring(point + 1);
        if ("me".equals(nodeName)) {
            return this.wfNode.properties.getPropUnit(localVarName);
        } else {
            WfNodeRt node = this.app.getWorkingWfFlowBuild().getNode(nodeName);
            if (node == null) {
                return null;
            } else {
                return node.properties.getPropUnit(localVarName);

            }
        }
    }    

    /**
     * Builds the layout: toolbar on top; the upper split holds the database tree beside the table
     * name and column list, the lower split the flow variable tree beside the binding tabs and
     * expression editor. Tables and listeners are wired here, but drop targets wait for onInit.
     */
    private void initComponents() {

        toolbar = new JToolBar();
        okButton = new JButton();
        cancelButton = new JButton();
        restoreButton = new JButton();
        createSceneVarsButton = new JButton();
        jSplitPane2 = new JSplitPane();
        jSplitPane3 = new JSplitPane();
        jPanel1 = new JPanel();
        columnsSP = new JScrollPane();
        columnsTable = new JXTable();
        jLabel1 = new JLabel();
        jLabel5 = new JLabel();
        targetTableNameField = new JTextField();
        dbViewContainer = new JPanel();
        jPanel5 = new JPanel();
        jLabel2 = new JLabel();
        jLabel4 = new JLabel();
        jSplitPane1 = new JSplitPane();
        jPanel2 = new JPanel();
        jPanel3 = new JPanel();
        jTabbedPane1 = new JTabbedPane();
        setBindingSP = new JScrollPane();
        setBindingTable = new JXTable();
        whereBindingSP = new JScrollPane();
        whereBindingTable = new JXTable();
        jLabel3 = new JLabel();
        jScrollPane4 = new JScrollPane();
        inputExpressPane = new JEditorPane();
        applyInputExpressButton = new JButton();
        // flowVarsPane is declared as JPanel but created as a FlowVarsTreePane, which
        // getFlowVarsPane relies on when it casts.
        flowVarsPane = new FlowVarsTreePane();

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

        columnsTable.setModel(columnsModel);
        columnsTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                columnsTableMouseClicked(evt);
            }
        });
        columnsSP.setViewportView(columnsTable);

        jLabel1.setText("更新目标表：");

        jLabel5.setText("列：");

        targetTableNameField.setText("table_name");

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(targetTableNameField, GroupLayout.DEFAULT_SIZE, 391, Short.MAX_VALUE))
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(columnsSP, GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE)))
                .addGap(58, 58, 58))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(targetTableNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel5)
                    .addComponent(columnsSP, GroupLayout.DEFAULT_SIZE, 171, Short.MAX_VALUE))
                .addContainerGap())
        );

        jSplitPane3.setRightComponent(jPanel1);

        dbViewContainer.setLayout(new BorderLayout());
        jSplitPane3.setLeftComponent(dbViewContainer);

        jSplitPane2.setLeftComponent(jSplitPane3);

        jLabel2.setText("参数绑定清单：");

        jLabel4.setText("流程变量树：");

        jSplitPane1.setDividerLocation(200);
        jSplitPane1.setDividerSize(3);

        jPanel2.setLayout(new BorderLayout());

        setBindingTable.setModel(setBindingTableModel);
        // Sorting stays off for the set table, so its view rows are model rows in the delete,
        // apply and focus handlers.
        setBindingTable.setSortable(false);
        setBindingTable.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent evt) {
                setBindingTableKeyReleased(evt);
            }
        });
        setBindingTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                setBindingTableMouseClicked(evt);
            }
        });
        setBindingSP.setViewportView(setBindingTable);

        jTabbedPane1.addTab("列-变量绑定", setBindingSP);

        // The where table keeps JXTable's default sorting, hence the index conversion in
        // deleteWhereBindingSelectedRows.
        whereBindingTable.setModel(whereBindingTableModel);
        whereBindingTable.addKeyListener(new KeyAdapter() {

            public void keyReleased(KeyEvent evt) {
                whereBindingTableKeyReleased(evt);
            }
        });
        whereBindingTable.addMouseListener(new MouseAdapter() {

            public void mouseClicked(MouseEvent evt) {
                whereBindingTableMouseClicked(evt);
            }
        });
        whereBindingSP.setViewportView(whereBindingTable);

        jTabbedPane1.addTab("更新条件-变量绑定", whereBindingSP);

        jLabel3.setText("绑定目标（参数或表达式）：");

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
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(jScrollPane4)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jLabel3)
                .addGap(209, 209, 209)
                .addComponent(applyInputExpressButton)
                .addContainerGap())
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 470, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
                .addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 139, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(applyInputExpressButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane4, GroupLayout.PREFERRED_SIZE, 63, GroupLayout.PREFERRED_SIZE))
        );

        jPanel2.add(jPanel3, BorderLayout.PAGE_END);

        jSplitPane1.setRightComponent(jPanel2);

        GroupLayout flowVarsPaneLayout = new GroupLayout(flowVarsPane);
        flowVarsPane.setLayout(flowVarsPaneLayout);
        flowVarsPaneLayout.setHorizontalGroup(
            flowVarsPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 190, Short.MAX_VALUE)
        );
        flowVarsPaneLayout.setVerticalGroup(
            flowVarsPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 237, Short.MAX_VALUE)
        );

        jSplitPane1.setLeftComponent(flowVarsPane);

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addComponent(jLabel4)
                .addGap(133, 133, 133)
                .addComponent(jLabel2)
                .addGap(335, 335, 335))
            .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 675, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(jLabel2))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE))
        );

        jSplitPane2.setRightComponent(jPanel5);

        add(jSplitPane2, BorderLayout.CENTER);
    }

    /**
     * 加载元数据环境，并设置数据库对象树的连接。
     */
    private void loadMetaEnv() {
        // Without a ready metadata container the method stops after a message, leaving workingHdc
        // null and the database tree without an alias.
        if (!app.checkLocalMetaContainerReady()) {
            JOptionPane.showMessageDialog(app.getMainFrame(),
                    "获取元数据发生错误: 连接元数据引擎失败.\n请检查引擎是否启动,并检查JNDI配置.",
                    "错误", JOptionPane.ERROR_MESSAGE);
            return;
        }
        StringBuffer errInfo = new StringBuffer();
        int subjId = wfNode.getSubjectId();
        assert subjId != 0;
        // The connection alias is read from the subject that owns this node.
        WfSubjectRt subj = this.app.getWorkingWfFlowBuild().getSubject(wfNode.getSubjectId());
        // 数据库连接别名
        String alias = subj.properties.getPropValAsString("alias");
        this.workingHdc = app.getLocalMetaDataContainer().getHibDataConnect(alias, true, this.ret);
        if (workingHdc == null) {
            JOptionPane.showMessageDialog(app.getMainFrame(),
                    "获取元数据清单发生错误: 连接<" + alias + ">不存在.\n请检查数据配置，并保证连接名称正确。",
                    "错误", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Tables and views are shown; functions and stored procedures are hidden.
        dbTreePanel.setVisibleChildren(true,//展示表
                true, //展示视图
                false, //展示函数
                false);//展示存储过程

        dbTreePanel.setAlias(alias);

    }

    /**
     * When validation fails the user may still choose to leave; Ok is then recorded all the same,
     * and designNode writes the design back.
     */
    private void okButtonActionPerformed(ActionEvent evt) {
        errInfo.setLength(0);
        boolean b = validateDesignData(errInfo);
        if (!b) {
            b = Wftool.confirmDialog("错误", errInfo.toString() + "\n\n退出吗?");
            if (!b) {
                return;
            }
        }
        exitDialogButton = Const.DialogButton.Ok;
        dlg.close();
    }

    /**
     * Nothing is released here; the drop targets and recognizer stay attached to their components.
     */
    @Override
    public void onDestroy() {

    }

    public void onDockCompAction(String name, Object value) {

    }

    /**
     * Accepts the first serialized flavor as a copy. Only a list tagged "ColDragger" replaces the
     * table's rows with the dragged columns; any other serialized list, such as one from the
     * database tree, is completed as a success with no change. A drop with no serialized flavor,
     * or one that throws, is completed as a failure and the exception is logged.
     */
    private void onDropColumns(DropTargetDropEvent dtde, InputBindingTableModel tableModel) {
        try {
            Transferable transferable = dtde.getTransferable();
            DataFlavor[] flavors = transferable.getTransferDataFlavors();
            for (int i = 0; i < flavors.length; i++) {
                if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    Object data = transferable.getTransferData(flavors[i]);
                    if (data instanceof TransferableArrayList) {
                        TransferableArrayList list = ((TransferableArrayList) data);
                        //只处理源自列的拖动。
                        if (list.getDndIdentify().equals("ColDragger")) {
                            tableModel.fillRows((TransferableArrayList<I_WfColumn>) data);
                        }
                    }
                    dtde.dropComplete(true);
                    return;
                }
            }
            dtde.dropComplete(false);
        } catch (Exception e) {
            log.error(e);
            dtde.dropComplete(false);
        }
    }

    /**
     * 根据拖放的绑定表达式和目标表格的行，建立相应的情景变量的绑定关系。
     *
     * @param bindExpr
     * @param table
     * @param dtde
     */
    @SuppressWarnings("unchecked")
    private void onDropToTable(String bindExpr, JXTable table, DropTargetDropEvent dtde) {
        // Acts only when the drop point lies on a row; that row is selected, and its column 1
        // value is used as the key into the input buffer.
        Point pt = dtde.getLocation();
        int row = table.rowAtPoint(pt);
        if (row < 0) {
            return;
        }
        //尝试在sql name列建立行选中状态
        table.changeSelection(row, 0, false, false);
        DefaultTableModel tm = (DefaultTableModel) table.getModel();
        String key = ((String) tm.getValueAt(row, 1));
        StringBuffer confirmInfo = new StringBuffer();
        // 一列只能有一个“注入”的属性。也就是说每次拖放，将当前原始绑定进行重置。
        if (table == this.setBindingTable) {
            // For the set table an existing non-empty binding under that key asks for confirmation
            // before it is replaced; declining leaves everything as it was.
            WfNodeRuntimePropBindI pb = this.runtimePropBindListBuffer_input.get(key);
            if (pb != null && !pb.isBindingsEmpty()) {
                confirmInfo.append(String.format("参数<%s>的输入绑定(当前为<%s>)将被替代为<%s>\n", pb.getRuntimePropKey(), pb.getInputBindingTargetExpress(), bindExpr));
            }
        }
        if (confirmInfo.length() != 0) {
            confirmInfo.append("\n确认吗?");
            boolean b = Wftool.confirmDialog("绑定替换确认", confirmInfo.toString());
            if (!b) {
                return;
            }
            // Once confirmed, any output binding under the same key is removed as well.
            runtimePropBindListBuffer_output.remove(key);
        }
        if (table == setBindingTable) {
            // The expression must name an existing property, resolved as in getGlobalWfPropUnit;
            // its type character gives the Java type. Example: dropping me.col_ID writes me.col_ID
            // and the Java type of property col_ID into columns 1 and 2 of the row and puts the
            // expression into the pane.
            WfPropUnit unit = this.getGlobalWfPropUnit(bindExpr);
            if (unit == null) {
                Wftool.messageDialogFmt("信息", JOptionPane.ERROR_MESSAGE, "绑定失败：<%s>。请检查变量是否存在。", bindExpr);
                return;
            }
            // 尝试通过拖放增添绑定。
            char varTypeChar = unit.getVarType();
            String mappedJavaType = WfRuntimeJavaShell.getVarTypeStringFromChar(varTypeChar);
            tm.setValueAt(bindExpr, row, 1);
            tm.setValueAt(mappedJavaType, row, 2);
            //同步输入专有区域。
            inputExpressPane.setText(bindExpr);
            
            // TODO  要注意根据填写的bindExpr的整个标记判断是原始变量还是数据库参数。暂时就认为是情景变量吧。
            String inputBindTarget = bindExpr;
            SimpleStringMapComposer composer = new SimpleStringMapComposer(";");

            String addInfo = composer.toString();
            // 更新编制绑定清单。
            WfNodeRuntimePropBindI pb = this.runtimePropBindListBuffer_input.get(key);
            // A key not yet buffered gets a new binding with the row number as its order; an
            // existing one has its target and type updated in place.
            if (pb == null) {
                pb = new WfNodeRuntimePropBindI(
                        this.wfNode.getDomainId(), this.wfNode.getFlowId(), this.wfNode.getSaveSerial(),
                        this.wfNode.getNodeId(), key, "", mappedJavaType, inputBindTarget, row, "d", "SqlField",
                        addInfo, "");
                runtimePropBindListBuffer_input.put(key, pb);
            } else {
                pb.setInputBindingTargetExpress(bindExpr);
                pb.setMappedJavaType(mappedJavaType);
            }
        }
    }

    /**
     * @param errInfo
     * @return true for success, false for fail.
     */
    @Override
    public boolean onInit(StringBuffer errInfo) {
        // dbTreePanel must exist before loadMetaEnv sets its alias, and wfNode from setEnv must be
        // set before the flow variable tree and the subject lookup use it. Drop targets come last,
        // and true is returned even when loadMetaEnv failed.
        applyInputExpressButton.setIcon(Wftool.getIcon("ApplyUp.gif", Const.WfIconType.Toolbar));
        //增添dbTreePane操作树
        dbTreePanel = new DatabaseObjectTreePane();
        dbViewContainer.add(dbTreePanel, BorderLayout.CENTER);
        dbTreePanel.wfinit();
        //增添变量导航树
        getFlowVarsPane().wfinit(app.getWorkingWfFlowBuild(), this.wfNode);
        loadMetaEnv();
        dropTarget_table01 = new DropTarget(targetTableNameField, dbObjDrop_binsert);
        dropTarget_table02 = new DropTarget(columnsSP, dbObjDrop_binsert);
        dropTarget_table03 = new DropTarget(columnsTable, dbObjDrop_binsert);
        dropTarget_set01 = new DropTarget(setBindingTable, setDropListener);
        dropTarget_set02 = new DropTarget(setBindingSP, setDropListener);
        dropTarget_where01 = new DropTarget(whereBindingTable, whereDropListener);
        dropTarget_where02 = new DropTarget(whereBindingSP, whereDropListener);
        return true;
    }

    /**
     * 没有选中行，或者选中行没变化，都不响应。
     *
     * 其它情形：如果是曾经激活过，就把选中行的表达式显示到输入栏中。
     * 
     */
    protected void onSetBindingRowFocused() {
        // Tracks the selected set row in recentFocusRowNo, which the where table shares. When the
        // row changes after an earlier one was recorded, the pane shows the new row's expression;
        // the first focus only records the row. Example: clicking row 0, then row 2, fills the
        // pane from row 2.
        int row = setBindingTable.getSelectedRow();
        if (row == -1 || row == this.recentFocusRowNo) {
            return;
        }
        if (recentFocusRowNo != -1) {
            // 还原行的数据。
            inputExpressPane.setText((String) this.setBindingTableModel.getValueAt(row, 1));
        }
        recentFocusRowNo = row;
    }

    /**
     * Reads the where model but shares recentFocusRowNo, so moving from set row 1 to where row 1
     * does not refresh the pane.
     */
    private void onWhereBindingRowFocused() {
        int row = whereBindingTable.getSelectedRow();
        if (row == -1 || row == recentFocusRowNo) {
            return;
        }
        if (recentFocusRowNo != -1) {
            // 还原行的数据。
            inputExpressPane.setText((String) whereBindingTableModel.getValueAt(row, 1));
        }
        recentFocusRowNo = row;
    }        

    /** A where binding is keyed by this prefix and its column, a set binding by its column alone. */
    static final String WHERE_KEY = "WHERE.";

    /**
     * Chooses the binding table for a key by the WHERE_KEY prefix; any other key maps to the set
     * table.
     */
    InputBindingTableModel modelOfKey(String key) {
        return key.startsWith(WHERE_KEY) ? whereBindingTableModel : setBindingTableModel;
    }

    /**
     * Strips the prefix: "WHERE.ID" gives "ID", while "ID" is returned as it is.
     */
    static String columnOfKey(String key) {
        return key.startsWith(WHERE_KEY) ? key.substring(WHERE_KEY.length()) : key;
    }

    private void restoreButtonActionPerformed(ActionEvent evt) {
        // Restoring rebuilds the set and where tables and the input buffer from the node. The
        // column list is left as it is.
        this.targetTableNameField.setText(this.wfNode.properties.getPropValAsString("tableName"));
        int rowNo = 0;
        // 恢复输入参数绑定清单。
        runtimePropBindListBuffer_input.clear();
        setBindingTableModel.setRowCount(0);
        whereBindingTableModel.setRowCount(0);

        // Each stored binding becomes one row in the table chosen by its key, showing its target
        // expression and Java type, in the order the node's map returns them.
        for (WfNodeRuntimePropBindI pb : wfNode.runtimePropBindList_Input.values()) {
            runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);
            modelOfKey(pb.getRuntimePropKey()).addRow(new Object[]{columnOfKey(pb.getRuntimePropKey()), pb.getInputBindingTargetExpress(),
                pb.getMappedJavaType()});
        }
        rowNo = 0;
    }

    private void setBindingTableKeyReleased(KeyEvent evt) {
        int code = evt.getKeyCode();
        // Delete removes the selected rows; any other released key, such as an arrow key that
        // moved the selection, refreshes the row focus.
        switch (code) {
            case KeyEvent.VK_DELETE:
                deleteSetBindingSelectedRows();
                break;
            default: //所有改变焦点的键盘操作包括回车，都切换行焦点。而不仅仅是脱离缓存区的单个输入字符。
                this.onSetBindingRowFocused();
                break;
        }
    }

    private void setBindingTableMouseClicked(MouseEvent evt) {
        this.onSetBindingRowFocused();
    }

    @Override
    public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
        // Only the node is kept; the app argument and envProps are not stored, the app field
        // having come from BStudioApp.getApp().
        this.wfNode = wfNode;
        assert (wfNode != null);
    }

    private boolean validateDesignData(StringBuffer errInfo) {
        return true;
    }

    private void whereBindingTableKeyReleased(KeyEvent evt) {
        int code = evt.getKeyCode();
        // Delete removes the selected where rows; any other key refreshes the focus through the
        // shared row number.
        switch (code) {
            case KeyEvent.VK_DELETE:
                deleteWhereBindingSelectedRows();
                break;
            default: //所有改变焦点的键盘操作包括回车，都切换行焦点。而不仅仅是脱离缓存区的单个输入字符。
                this.onWhereBindingRowFocused();
                break;
        }        
    }

    private void whereBindingTableMouseClicked(MouseEvent evt) {
        onWhereBindingRowFocused();
    }

    /**
     * Replaces the pane held in flowVarsPane; the replacement is not added to the layout here.
     */
    private void setFlowVarsPane(FlowVarsTreePane flowVarsPane) {
        this.flowVarsPane = flowVarsPane;
    }

    /**
     * The cast holds because initComponents creates the pane as a FlowVarsTreePane.
     */
    private FlowVarsTreePane getFlowVarsPane() {
        return (FlowVarsTreePane) this.flowVarsPane;
    }

}
