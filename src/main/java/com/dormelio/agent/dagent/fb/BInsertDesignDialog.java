/*
 * Provides the design panel for a workflow node that inserts rows into a database table: the user
 * picks a target table, chooses which of its columns to fill, and binds each column to a flow
 * variable or expression. setEnv must run first, because onInit and designNode both read wfNode.
 * onInit builds the database and flow-variable trees, resolves the node's data connection and
 * registers the drop targets; designNode then loads the node's saved bindings, shows the panel in
 * a dialog and, after OK, writes the table name and bindings back to the node. Dropping a table
 * fills the columns table, and dragging columns from there into the binding table adds binding
 * rows. Bindings are edited in runtimePropBindListBuffer_input and the binding table, and they
 * reach the node only when the dialog closes with OK.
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
import java.awt.event.KeyEvent;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

/**
 * Serves both as the dialog's content pane and as the drop listener for the binding table and its
 * scroll pane.
 */
public class BInsertDesignDialog extends JPanel implements I_NodeDesigner, DropTargetListener {
  /**
   * Records exceptions raised while a drop is handled.
   */
  public static final Log log = LogFactory.getLog();
  public final static Font defFont = new java.awt.Font("宋体", 0, 12);
  /**
   * Reused by the OK button; it is emptied before each validation so messages from earlier clicks
   * do not pile up.
   */
  StringBuffer errInfo = new StringBuffer();
  /**
   * Source of the working flow build, the local metadata container and the main frame.
   */
  final BStudioApp app = BStudioApp.getApp();
  /**
   * Set only by setEnv; read by onInit, designNode, restore and the scene-variable and drop
   * handlers.
   */
  WfNodeRt wfNode;
  /**
   * Resolved by loadMetaEnv from the subject's alias and left null when that lookup fails;
   * fillTableMetas then does nothing, so no table can be dropped in.
   */
  HibDataConnect workingHdc = null;
  /**
   * Working copy of the input bindings, keyed by runtime property key (the column name) and kept
   * in insertion order; restore reloads it from the node, createSceneVars rebuilds it and
   * designNode copies it to the node on OK.
   */
  final Map<String, WfNodeRuntimePropBindI> runtimePropBindListBuffer_input = new LinkedHashMap();
  /**
   * Cleared together with the input buffer when scene variables are created.
   */
  final Map<String, WfNodeRuntimePropBindO> runtimePropBindListBuffer_output = new LinkedHashMap();
  /**
   * The three table targets pass drops to dbObjDrop_binsert and the two column targets pass them
   * to this panel; they are kept in fields, and are created in onInit.
   */
  DropTarget dropTarget_table01;
  DropTarget dropTarget_table02;
  DropTarget dropTarget_table03;
  DropTarget dropTarget_col01;
  DropTarget dropTarget_col02;
  final TableCellEditor_4_VarType varTypeCellEditor = new TableCellEditor_4_VarType();
  /**
   * Starts as Cancel and is set to Ok only by the OK button; designNode returns it and saves the
   * design only when it is Ok.
   */
  Const.DialogButton exitDialogButton = Const.DialogButton.Cancel;
  DragSource dragSource = new DragSource();  //拖放管理器
  DragGestureRecognizer dragGestureRecognizer = null;  //拖放管理器识别的动作
  javax.swing.JButton applyInputExpressButton;
  javax.swing.JButton cancelButton;
  javax.swing.JScrollPane columnsSP;
  JXTable columnsTable;
  javax.swing.JButton createSceneVarsButton;
  javax.swing.JPanel dbViewContainer;
  javax.swing.JPanel flowVarsPane;
  javax.swing.JScrollPane inputBindingSP;
  JXTable inputBindingTable;
  javax.swing.JEditorPane inputExpressPane;
  javax.swing.JLabel jLabel1;
  javax.swing.JLabel jLabel2;
  javax.swing.JLabel jLabel3;
  javax.swing.JLabel jLabel4;
  javax.swing.JLabel jLabel5;
  javax.swing.JPanel jPanel1;
  javax.swing.JPanel jPanel2;
  javax.swing.JPanel jPanel3;
  javax.swing.JPanel jPanel5;
  javax.swing.JScrollPane jScrollPane4;
  javax.swing.JSplitPane jSplitPane1;
  javax.swing.JSplitPane jSplitPane2;
  javax.swing.JSplitPane jSplitPane3;
  javax.swing.JButton okButton;
  javax.swing.JButton restoreButton;
  javax.swing.JTextField targetTableNameField;
  javax.swing.JToolBar toolbar;
  /**
   * Result holder passed to the connection lookup in loadMetaEnv.
   */
  final Ret ret = new Ret();
  /**
   * Row whose expression was last copied into the editor; -1 means none yet.
   */
  int recentFocusRowNo = -1;
  /**
   * Created in onInit, which must happen before loadMetaEnv calls setAlias on it.
   */
  DatabaseObjectTreePane dbTreePanel;
  /**
   * Created by designNode; the OK and Cancel handlers close it.
   */
  WfShell_Dialog dlg;
  /**
   * Listener for drops of database objects onto the table-name field, the columns table and its
   * scroll pane.
   */
  DbObjDrop_binsert dbObjDrop_binsert = new DbObjDrop_binsert();
  ColumnsDropProc columnsDropProc = new ColumnsDropProc();
  /**
   * Drag listener for the columns table; it is attached on the first click on that table.
   */
  final ColDragger dragColListener = new ColDragger();
  /**
   * Lists the chosen table's columns and keeps its Meta_Table, which createSceneVars requires.
   */
  final ColumnsTableModel columnsModel = new ColumnsTableModel();
  /**
   * Backs the binding table: one row per chosen column with its expression and Java type.
   */
  final InputBindingTableModel inputBindingTableModel = new InputBindingTableModel();

  public BInsertDesignDialog() {
    initComponents();
  }

  /**
   * Copies the editor text into the expression column of the selected row; the buffer is updated
   * only when designNode saves.
   */
  private void applyInputExpressButtonActionPerformed(java.awt.event.ActionEvent evt) {
    int row = inputBindingTable.getSelectedRow();
    // With no row selected, the click is ignored.
    if (row == -1) return;
    // The view row is used as a model row; this is correct because sorting is turned off on the
    // binding table in initComponents, so the two indices always agree.
    inputBindingTable.getModel().setValueAt(inputExpressPane.getText(), row, 1);
  }

  /**
   * Leaves exitDialogButton unchanged, so designNode sees Cancel and writes nothing to the node.
   */
  private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
    boolean b = Wftool.confirmDialog("请注意", "放弃保存。确认吗？");
    if (!b) return;
    dlg.close();
  }

  private void columnsTableMouseClicked(java.awt.event.MouseEvent evt) {
    // The recognizer is created on the first click only. Dragging from the columns table therefore
    // starts working only after the table has been clicked once.
    if (dragGestureRecognizer == null) dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(columnsTable, DnDConstants.ACTION_COPY, dragColListener);
  }

  /**
   * Creates one scene variable per binding row and binds the column to it. Column AMOUNT gets the
   * variable col_AMOUNT and the binding target me.col_AMOUNT. A column's Java type comes from its
   * metadata via the local metadata container; a row without metadata keeps the type text already
   * in the row. The user confirms twice: once in a message that lists the col* variables to be
   * deleted, and once in SceneVarCreatingDialog.
   */
  private void createSceneVarsButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // Requires that a table has already been dropped, because columns missing from the binding
    // model are looked up in this metadata.
    if (columnsModel.getTableMeta() == null) {
      Wftool.messageDialog("操作步骤错误", JOptionPane.ERROR_MESSAGE, "请先选择插入目标表。");
      return;
    }
    final String varNameLeading_col = "col";
    // Pattern for every existing variable whose name starts with col; these are listed now and
    // removed only after both confirmations.
    List<String> varsToRemove = wfNode.listSceneVars(varNameLeading_col + '*');
    StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。\n");
    if (!varsToRemove.isEmpty()) info.append("原有情景变量<").append(Toolfunc.listArray(varsToRemove, "; ")).append(">将被删除。\n");
    info.append("将按照本查询的参数清单创建一个情景变量集。\n确认吗？");
    boolean b = Wftool.confirmDialog("确认", info.toString());
    if (!b) return;
    // The second loop looks units up by column name, so getParaKey must return the column name;
    // the assert there checks this.
    Map<String, ParameterVarBindingUnit> bindingMaps_input = new LinkedHashMap();
    Map<String, ParameterVarBindingUnit> bindingMaps_output = new LinkedHashMap();
    for (int rowNo = 0; rowNo < inputBindingTableModel.getRowCount(); ++rowNo) {
      String colName = (String) inputBindingTableModel.getValueAt(rowNo, 0);
      String varName = String.format("%s_%s", varNameLeading_col, colName);
      SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
      String addInfo = sm.toString();
      I_WfColumn col = inputBindingTableModel.getWfColumnAtRow(rowNo);
      // Rows loaded by restore are not in the model's fields map, so their column is found by name
      // in the dropped table's metadata.
      if (col == null) col = columnsModel.getTableMeta().getColumn(colName);
      // Maps the SQL type, size and decimal digits to a Java type for this connection's database
      // type; workingHdc must be set whenever a column was found.
      String mappedJavaType = col == null ? (String) inputBindingTableModel.getValueAt(rowNo, 2) : app.getLocalMetaDataContainer().getJavaTypeByFieldType(workingHdc.getDbTypeString(), col.getSqlTypeName(), col.getSize(), col.getDecimalDigits()).getJavaVarType();
      ParameterVarBindingUnit u = new ParameterVarBindingUnit(colName, varName, mappedJavaType);
      bindingMaps_input.put(u.getParaKey(), u);
    }
    // With no rows nothing is created, and the old col* variables are kept.
    if (bindingMaps_input.isEmpty()) return;
    SceneVarCreatingDialog dlg = new SceneVarCreatingDialog();
    String title = String.format("创建查询输入输出的情景变量：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
    // If the creation dialog is declined, nothing else changes: the buffers, the old variables and
    // the table rows are all kept.
    if (!dlg.work(title, bindingMaps_input, bindingMaps_output)) return;
    // Both buffers and the old variables are cleared only once the new variables were accepted.
    runtimePropBindListBuffer_input.clear();
    runtimePropBindListBuffer_output.clear();
    // Old col* variables are removed before the new ones are written, so a variable whose name is
    // reused is created again rather than left stale.
    wfNode.removeSceneVars(varNameLeading_col + '*');
    for (int rowNo = 0; rowNo < inputBindingTableModel.getRowCount(); ++rowNo) {
      SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
      String addInfo = sm.toString();
      String colName = (String) inputBindingTableModel.getValueAt(rowNo, 0);
      // Type and variable name are read back from the unit after the dialog rather than from the
      // first loop's values.
      final ParameterVarBindingUnit parameterVarBindingUnit = bindingMaps_input.get(colName);
      assert parameterVarBindingUnit != null;
      String mappedJavaType = parameterVarBindingUnit.getVarType();
      // The character form of the type is what the property store and the property view take.
      char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(mappedJavaType);
      String varName = parameterVarBindingUnit.getBindVar();
      // The me prefix refers to the node being designed; getGlobalWfPropUnit resolves it the same
      // way.
      String inputBindTarget = "me." + varName;
      // Registers a text-field property view for the new variable, ordered by its row number.
      WfPropertyView pv = new WfPropertyView(varName/*prop*/, rowNo/*order*/, varName, 's'/*dispType*/, varTypeChar, "", "", false/*isProp*/, true, 'c'/*dumpType*/, "", WfPropertyView.EditStyleDef.TextField.toString(), ""/*enable*/, ""/*pare*/, false, false, "", false);
      WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode.getNodeId(), colName, "", mappedJavaType, inputBindTarget,
              rowNo/*order*/, "d"/*calcMode*/, "SqlField", addInfo, "");
      // designNode later finds this binding by locating its key in column 0 of the table, so the
      // key must equal the column name.
      runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);
      wfNode.custPropViewList.put(varName, pv);
      // The variable starts with an empty value and the mapped type.
      wfNode.properties.setProp(varName, "", varTypeChar);
      {//刷新
        // Writing the target and type into the row matters because designNode takes these cells,
        // not the buffer, as the final values.
        inputBindingTableModel.setValueAt(inputBindTarget, rowNo, 1);
        inputBindingTableModel.setValueAt(mappedJavaType, rowNo, 2);
      }
    }
  }

  /**
   * Removes every selected binding row; a removed row's binding is dropped on OK because its key
   * is no longer found.
   */
  void deleteInpubBindingSelectedRows() {
    int[] rows = inputBindingTable.getSelectedRows();
    if (rows == null || rows.length == 0) return;
    // View indices are converted to model indices and sorted, so rows can be removed from the
    // bottom up.
    TreeSet<Integer> trows = new TreeSet<Integer>();
    for (int row : rows) {
      trows.add(inputBindingTable.convertRowIndexToModel(row));
    }
    while (!trows.isEmpty()) {
      // Removing the highest index first keeps the lower indices valid; with rows 1 and 3
      // selected, removing 1 first would shift row 3 to 2.
      int row = trows.pollLast();
      inputBindingTableModel.removeRow(row);
    }
  }

  @Override
  public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {
    Uitool.alternateRowHighlighter_onJXTable(inputBindingTable);
    // Each call starts from the node's saved bindings, discarding anything left from an earlier
    // opening.
    restoreButtonActionPerformed(null);
    String title = String.format("设计可绑定查询：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
    // The title is built from the node's subject name and node name.
    dlg = new WfShell_Dialog(app, title, true);
    dlg.setBounds(r);
    dlg.setContentPane(this);
    // The lines after this read the button chosen, so they rely on open returning only after the
    // dialog is closed.
    dlg.open();
    if (exitDialogButton == Const.DialogButton.Ok) {
      String tableName = targetTableNameField.getText().trim();
      // A blank table name is only warned about; the caller still receives Ok, but nothing is
      // written to the node.
      if (tableName.length() == 0) {
        Wftool.messageDialog("警告", JOptionPane.WARNING_MESSAGE, "目标表为空，本节点不能执行。");
        return exitDialogButton;
      }
      // Stored trimmed, so surrounding spaces typed in the field are not saved.
      wfNode.properties.setProp("tableName", tableName);
      //===== 重新检查列 =====
      wfNode.runtimePropBindList_Input.clear();
      for (WfNodeRuntimePropBindI pb : runtimePropBindListBuffer_input.values()) {
        // Matches the binding key against column 0 of the table model.
        int row = Uitool.locateRowByTableColumn(inputBindingTableModel, pb.getRuntimePropKey(), 0);
        // bindings whose row was deleted from the table are dropped
        if (row == -1) continue;
        // Table cells win over the buffered object, so edits made with the Apply button are kept.
        pb.setInputBindingTargetExpress((String) inputBindingTableModel.getValueAt(row, 1));
        pb.setMappedJavaType((String) inputBindingTableModel.getValueAt(row, 2));
        wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
      }
      // Rows without a buffered binding are saved when an expression was applied to them.
      for (int row = 0; row < inputBindingTableModel.getRowCount(); ++row) {
        String key = (String) inputBindingTableModel.getValueAt(row, 0);
        String express = (String) inputBindingTableModel.getValueAt(row, 1);
        // Skips keys already handled by the loop above; blank expressions mean the column stays
        // unbound.
        if (runtimePropBindListBuffer_input.containsKey(key) || express == null || express.trim().length() == 0) continue;
        // New bindings take their Java type from the row's type cell and their order from the row
        // index.
        WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode.getNodeId(), key, "", (String) inputBindingTableModel.getValueAt(row, 2),
                express, row/*order*/, "d"/*calcMode*/, "SqlField", new SimpleStringMapComposer(";").toString(), "");
        wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
      }
      // The designer produces no output bindings.
      wfNode.runtimePropBindList_Output.clear();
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
        // Only the first matching flavor is used; the method returns right after it.
        if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
          dtde.acceptDrop(DnDConstants.ACTION_COPY);
          Object data = tr.getTransferData(flavors[i]);
          if (data instanceof TransferableArrayList) {
            TransferableArrayList t = (TransferableArrayList) data;
            // The tag must match the string ColDragger passes when it builds its list.
            if (t.getDndIdentify().equals("ColDragger")) {
              onDropColumns((TransferableArrayList) data);
            }
          }
          // Reached for any serialized payload, even one that changed nothing.
          dtde.dropComplete(true);
          return;
        }
      }
      // No serialized-object flavor was offered, so the drop is rejected.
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
   * Resolves a variable reference to its property unit. Splitting happens at the first dot only:
   * total reads the current node, me.col_A reads col_A of the current node, and node1.total reads
   * total of the node named node1 in the working flow. Returns null when the named node does not
   * exist, or whatever the property store returns for an unknown name.
   */
  private WfPropUnit getGlobalWfPropUnit(String varName) {
    int point = varName.indexOf('.');
    // A name without a dot always refers to the current node.
    if (point == -1) return wfNode.properties.getPropUnit(varName);
    String nodeName = varName.substring(0, point);
    String localVarName = varName.substring(point + 1);
    // The literal node name me is checked before the flow lookup, so a node actually named me
    // cannot be reached this way.
    if ("me".equals(nodeName)) {
      return wfNode.properties.getPropUnit(localVarName);
    }
    // Text after the first dot, including any further dots, is passed as the property name.
    WfNodeRt n = app.getWorkingWfFlowBuild().getNode(nodeName);
    return n == null ? null : n.properties.getPropUnit(localVarName);
  }

  /**
   * Builds the layout: a toolbar with OK, Cancel, Restore and Create-scene-variables buttons, and
   * two split panes. The upper one holds the database tree on the left and the table name with its
   * columns on the right; the lower one holds the flow variable tree on the left and the binding
   * table with the expression editor on the right. Every listener only forwards to a handler
   * method.
   */
  private void initComponents() {
    toolbar = new javax.swing.JToolBar();
    okButton = new javax.swing.JButton();
    cancelButton = new javax.swing.JButton();
    restoreButton = new javax.swing.JButton();
    createSceneVarsButton = new javax.swing.JButton();
    jSplitPane2 = new javax.swing.JSplitPane();
    jSplitPane3 = new javax.swing.JSplitPane();
    jPanel1 = new javax.swing.JPanel();
    columnsSP = new javax.swing.JScrollPane();
    columnsTable = new org.jdesktop.swingx.JXTable();
    jLabel1 = new javax.swing.JLabel();
    jLabel5 = new javax.swing.JLabel();
    targetTableNameField = new javax.swing.JTextField();
    dbViewContainer = new javax.swing.JPanel();
    jPanel5 = new javax.swing.JPanel();
    jLabel2 = new javax.swing.JLabel();
    jLabel4 = new javax.swing.JLabel();
    jSplitPane1 = new javax.swing.JSplitPane();
    jPanel2 = new javax.swing.JPanel();
    inputBindingSP = new javax.swing.JScrollPane();
    inputBindingTable = new org.jdesktop.swingx.JXTable();
    jPanel3 = new javax.swing.JPanel();
    jLabel3 = new javax.swing.JLabel();
    jScrollPane4 = new javax.swing.JScrollPane();
    inputExpressPane = new javax.swing.JEditorPane();
    applyInputExpressButton = new javax.swing.JButton();
    // The field is typed as JPanel but created as a FlowVarsTreePane; getFlowVarsPane relies on
    // this when it casts.
    flowVarsPane = new FlowVarsTreePane();

    setLayout(new java.awt.BorderLayout());

    okButton.setIcon(Wftool.getIcon("ok.gif", Const.WfIconType.Toolbar));
    okButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        okButtonActionPerformed(evt);
      }
    });
    toolbar.add(okButton);

    cancelButton.setIcon(Wftool.getIcon("cancel.gif", Const.WfIconType.Toolbar));
    cancelButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        cancelButtonActionPerformed(evt);
      }
    });
    toolbar.add(cancelButton);

    restoreButton.setIcon(Wftool.getIcon("restore.gif", Const.WfIconType.Toolbar));
    restoreButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        restoreButtonActionPerformed(evt);
      }
    });
    toolbar.add(restoreButton);

    createSceneVarsButton.setIcon(Wftool.getIcon("SceneVars.gif", Const.WfIconType.Toolbar));
    createSceneVarsButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        createSceneVarsButtonActionPerformed(evt);
      }
    });
    toolbar.add(createSceneVarsButton);

    add(toolbar, java.awt.BorderLayout.NORTH);

    jSplitPane2.setDividerLocation(220);
    jSplitPane2.setDividerSize(3);
    jSplitPane2.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

    jSplitPane3.setDividerLocation(200);
    jSplitPane3.setDividerSize(3);

    // The columns table stays sortable, which is why the drag code converts view rows to model
    // rows.
    columnsTable.setModel(columnsModel);
    columnsTable.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        columnsTableMouseClicked(evt);
      }
    });
    columnsSP.setViewportView(columnsTable);

    jLabel1.setText("插入目标表：");

    jLabel5.setText("列：");

    GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
    jPanel1.setLayout(jPanel1Layout);
    jPanel1Layout.setHorizontalGroup(
      jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
      .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel1Layout.createSequentialGroup()
      .addComponent(jLabel1)
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(targetTableNameField, GroupLayout.DEFAULT_SIZE, 441, Short.MAX_VALUE))
      .addGroup(jPanel1Layout.createSequentialGroup()
      .addComponent(jLabel5)
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(columnsSP, GroupLayout.DEFAULT_SIZE, 489, Short.MAX_VALUE)))
      .addGap(49, 49, 49))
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

    dbViewContainer.setLayout(new java.awt.BorderLayout());
    jSplitPane3.setLeftComponent(dbViewContainer);

    jSplitPane2.setLeftComponent(jSplitPane3);

    jLabel2.setText("参数绑定清单：");

    jLabel4.setText("流程变量树：");

    jSplitPane1.setDividerLocation(200);
    jSplitPane1.setDividerSize(3);

    jPanel2.setLayout(new java.awt.BorderLayout());

    inputBindingTable.setModel(inputBindingTableModel);
    // Turning sorting off keeps view and model row indices equal, which the Apply button and the
    // focus handler depend on.
    inputBindingTable.setSortable(false);
    // Key releases either delete rows or move the editor to the newly selected row.
    inputBindingTable.addKeyListener(new java.awt.event.KeyAdapter() {
      public void keyReleased(java.awt.event.KeyEvent evt) {
        inputBindingTableKeyReleased(evt);
      }
    });
    inputBindingTable.addMouseListener(new java.awt.event.MouseAdapter() {
      public void mouseClicked(java.awt.event.MouseEvent evt) {
        inputBindingTableMouseClicked(evt);
      }
    });
    inputBindingSP.setViewportView(inputBindingTable);

    jPanel2.add(inputBindingSP, java.awt.BorderLayout.CENTER);

    jLabel3.setText("绑定目标（变量或表达式）：");

    jScrollPane4.setViewportView(inputExpressPane);

    applyInputExpressButton.setText("应用");
    applyInputExpressButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        applyInputExpressButtonActionPerformed(evt);
      }
    });

    GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
    jPanel3.setLayout(jPanel3Layout);
    jPanel3Layout.setHorizontalGroup(
      jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, jPanel3Layout.createSequentialGroup()
      .addComponent(jLabel3)
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 273, Short.MAX_VALUE)
      .addComponent(applyInputExpressButton)
      .addContainerGap())
      .addComponent(jScrollPane4)
    );
    jPanel3Layout.setVerticalGroup(
      jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel3Layout.createSequentialGroup()
      .addContainerGap()
      .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
      .addComponent(applyInputExpressButton)
      .addComponent(jLabel3))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(jScrollPane4, GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE))
    );

    jPanel2.add(jPanel3, java.awt.BorderLayout.PAGE_END);

    jSplitPane1.setRightComponent(jPanel2);

    GroupLayout flowVarsPaneLayout = new GroupLayout(flowVarsPane);
    flowVarsPane.setLayout(flowVarsPaneLayout);
    flowVarsPaneLayout.setHorizontalGroup(
      flowVarsPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 199, Short.MAX_VALUE)
    );
    flowVarsPaneLayout.setVerticalGroup(
      flowVarsPaneLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGap(0, 201, Short.MAX_VALUE)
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
      .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 700, Short.MAX_VALUE)
    );
    jPanel5Layout.setVerticalGroup(
      jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(jPanel5Layout.createSequentialGroup()
      .addContainerGap()
      .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
      .addComponent(jLabel4)
      .addComponent(jLabel2))
      .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
      .addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 203, Short.MAX_VALUE))
    );

    jSplitPane2.setRightComponent(jPanel5);

    add(jSplitPane2, java.awt.BorderLayout.CENTER);

  }

  /**
   * Delete removes the selected rows; any other released key, such as an arrow key, refreshes the
   * editor if the selection moved to another row.
   */
  private void inputBindingTableKeyReleased(java.awt.event.KeyEvent evt) {
    switch (evt.getKeyCode()) {
      case KeyEvent.VK_DELETE:
        deleteInpubBindingSelectedRows();
        break;
      default:
        onInputBindingRowFocused();
        break;
    }
  }

  private void inputBindingTableMouseClicked(java.awt.event.MouseEvent evt) {
    onInputBindingRowFocused();
  }

  /**
   * Resolves the data connection for the node's subject from that subject's alias property and
   * points the database tree at that alias. On any failure it shows an error and returns early,
   * leaving workingHdc null and the tree without an alias.
   */
  private void loadMetaEnv() {
    // Without the local metadata container no connection can be resolved.
    if (!app.checkLocalMetaContainerReady()) {
      JOptionPane.showMessageDialog(app.getMainFrame(), "获取元数据发生错误: 连接元数据引擎失败.\n请检查引擎是否启动,并检查JNDI配置.", "错误", JOptionPane.ERROR_MESSAGE);
      return;
    }
    StringBuffer sb = new StringBuffer();
    {
      int subjId = wfNode.getSubjectId();
      assert subjId != 0;
      WfSubjectRt subj = app.getWorkingWfFlowBuild().getSubject(wfNode.getSubjectId());
      String alias = subj.properties.getPropValAsString("alias");
      // Lookup by alias; ret collects details of the result and is not inspected here.
      workingHdc = app.getLocalMetaDataContainer().getHibDataConnect(alias, true, ret);
      if (workingHdc == null) {
        JOptionPane.showMessageDialog(app.getMainFrame(), "获取元数据清单发生错误: 连接<" + alias + ">不存在.\n请检查数据配置，并保证连接名称正确。", "错误", JOptionPane.ERROR_MESSAGE);
        return;
      }
      // The alias is set only after the connection is known to exist.
      dbTreePanel.setVisibleChildren(true, true, false, false);
      dbTreePanel.setAlias(alias);
    }
  }

  /**
   * Validates the design; if validation fails, the user may still close the dialog with OK.
   */
  private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
    // Emptied so that only this click's messages are shown.
    errInfo.setLength(0);
    boolean b = validateDesignData(errInfo);
    if (!b) {
      // Declining keeps the dialog open with nothing changed.
      b = Wftool.confirmDialog("错误", errInfo.toString() + "\n\n退出吗?");
      if (!b) return;
    }
    exitDialogButton = Const.DialogButton.Ok;
    dlg.close();
  }

  @Override
  public void onDestroy() {
  }

  public void onDockCompAction(String key, Object value) {
  }

  private void onDropColumns(TransferableArrayList<I_WfColumn> t) {
    inputBindingTableModel.fillRows(t);
  }

  private void onDropToTable(String varName, JXTable table, DropTargetDropEvent dtde) {
    Point pt = dtde.getLocation();
    int row = table.rowAtPoint(pt);
    if (row < 0) return;
    table.changeSelection(row, 0, false, false);
    DefaultTableModel tm = (DefaultTableModel) table.getModel();
    String key = (String) tm.getValueAt(row, 1);
    StringBuffer confirmInfo = new StringBuffer();
    if (table == inputBindingTable) {
      WfNodeRuntimePropBindI pb = runtimePropBindListBuffer_input.get(key);
      if (pb != null && !pb.isBindingsEmpty()) {
        confirmInfo.append(String.format("参数<%s>的输入绑定(当前为<%s>)将被替代为<%s>\n", pb.getRuntimePropKey(), pb.getInputBindingTargetExpress(), varName));
      }
    }
    if (confirmInfo.length() != 0) {
      confirmInfo.append("\n确认吗?");
      boolean b = Wftool.confirmDialog("绑定替换确认", confirmInfo.toString());
      if (!b) return;
      runtimePropBindListBuffer_output.remove(key);
    }
    String mappedJavaType;
    char varTypeChar;
    if (table == inputBindingTable) {
      WfPropUnit u = getGlobalWfPropUnit(varName);
      if (u == null) {
        Wftool.messageDialogFmt("信息", JOptionPane.ERROR_MESSAGE, "绑定失败：<%s>。请检查变量是否存在。", new Object[]{varName});
        return;
      }
      varTypeChar = u.getVarType();
      mappedJavaType = WfRuntimeJavaShell.getVarTypeStringFromChar(varTypeChar);
      tm.setValueAt(varName, row, 1);/*target*/
      tm.setValueAt(mappedJavaType, row, 2);/*javatype*/
      inputExpressPane.setText(varName);
      String inputBindTarget = varName;
      SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
      String addInfo = sm.toString();
      WfNodeRuntimePropBindI pb = runtimePropBindListBuffer_input.get(key);
      if (pb == null) {
        pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode.getNodeId(), key, "", mappedJavaType,
                inputBindTarget, row/*order*/, "d"/*calcMode*/, "SqlField", addInfo, "");
        runtimePropBindListBuffer_input.put(key, pb);
      }
      else {
        pb.setInputBindingTargetExpress(varName);
        pb.setMappedJavaType(mappedJavaType);
      }
    }
  }

  @Override
  public boolean onInit(StringBuffer errInfo) {
    applyInputExpressButton.setIcon(Wftool.getIcon("ApplyUp.gif", Const.WfIconType.Toolbar));
    // Replaces whatever sits in the left pane of the upper split.
    dbTreePanel = new DatabaseObjectTreePane();
    dbViewContainer.add(dbTreePanel, BorderLayout.CENTER);
    dbTreePanel.wfinit();
    getFlowVarsPane().wfinit(app.getWorkingWfFlowBuild(), wfNode);
    // May leave workingHdc null; table drops then do nothing.
    loadMetaEnv();
    // ***** init dnd *****
    //table公共dnd对象
    dropTarget_table01 = new DropTarget(targetTableNameField, dbObjDrop_binsert);
    dropTarget_table02 = new DropTarget(columnsSP, dbObjDrop_binsert);
    dropTarget_table03 = new DropTarget(columnsTable, dbObjDrop_binsert);
    //inputBindingTable的dnd对象
    dropTarget_col01 = new DropTarget(inputBindingTable, this);
    dropTarget_col02 = new DropTarget(inputBindingSP, this);
    return true;
  }

  /**
   * Copies the selected row's expression into the editor when the selection moves to a different
   * row.
   */
  protected void onInputBindingRowFocused() {
    int row = inputBindingTable.getSelectedRow();
    // Re-selecting the same row leaves any unapplied text in the editor untouched.
    if (row == -1 || row == recentFocusRowNo) return;
    // The editor is filled from every newly focused row, the first one included.
    inputExpressPane.setText((String) inputBindingTableModel.getValueAt(row, 1));
    recentFocusRowNo = row;
  }

  /**
   * Discards unsaved edits: the table name, the buffer and the binding rows are reloaded from the
   * node in its saved order.
   */
  private void restoreButtonActionPerformed(java.awt.event.ActionEvent evt) {
    targetTableNameField.setText(wfNode.properties.getPropValAsString("tableName"));
    int rowNo = 0;
    runtimePropBindListBuffer_input.clear();
    // Setting the row count to zero does not call the overridden removeRow, so fields must be
    // emptied separately.
    inputBindingTableModel.setRowCount(0);
    // setRowCount bypasses removeRow, so the column lookup must be cleared too
    inputBindingTableModel.fields.clear();
    // Rows added here get no entry in fields; createSceneVars then finds their column metadata
    // through the dropped table instead.
    for (WfNodeRuntimePropBindI pb : wfNode.runtimePropBindList_Input.values()) {
      runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);
      inputBindingTableModel.addRow(new Object[]{pb.getRuntimePropKey(), pb.getInputBindingTargetExpress(), pb.getMappedJavaType()});
    }
    rowNo = 0;
  }

  @Override
  public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
    this.wfNode = wfNode;
    assert wfNode != null;
  }

  private boolean validateDesignData(StringBuffer errInfo) {
    return true;
  }

  /**
   * @param flowVarsPane the flowVarsPane to set
   */
  private void setFlowVarsPane(FlowVarsTreePane flowVarsPane) {
    this.flowVarsPane = flowVarsPane;
  }

  /**
   * @return the flowVarsPane
   */
  private FlowVarsTreePane getFlowVarsPane() {
    // The cast holds because initComponents creates flowVarsPane as a FlowVarsTreePane.
    return (FlowVarsTreePane) flowVarsPane;
  }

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
        Transferable tr = dtde.getTransferable();
        DataFlavor[] flavors = tr.getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
          if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            Object data = tr.getTransferData(flavors[i]);
            if (data instanceof TransferableArrayList) {
              TransferableArrayList m = (TransferableArrayList) data;
              if (m.isEmpty()) return;
              Object dbobj = m.get(0);
              if (dbobj instanceof Meta_TableElement) {
                return;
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
   * Starts a copy drag from the columns table whose payload is the selected columns' metadata; the
   * remaining drag callbacks do nothing.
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

    /**
     * Called by the recognizer created on the first click on the columns table.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dge) {
      try {
        // If the drag cannot start, the exception is ignored and no drag takes place.
        dragSource.startDrag(dge, DragSource.DefaultCopyDrop, this.getTransferableObject(), this);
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
     * Collects the metadata of every selected column in model order under the tag ColDragger; with
     * nothing selected the list is empty and the drop adds no rows.
     */
    public TransferableArrayList getTransferableObject() {
      TransferableArrayList<I_WfColumn> datas = new TransferableArrayList("ColDragger");
      int[] rows = columnsTable.getSelectedRows();
      for (int row : rows) {
        // View rows are converted because the columns table may be sorted.
        I_WfColumn col = columnsModel.getColAtRow(columnsTable.convertRowIndexToModel(row));
        assert col != null;
        datas.add(col);
      }
      return datas;
    }

  }

  /**
   * Takes a table dragged from the database tree and loads its columns as the insert target.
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

    /**
     * Uses the first serialized-object flavor, and only the first element of the list; anything
     * other than a Meta_TableElement is accepted without changes.
     */
    @Override
    public void drop(DropTargetDropEvent dtde) {
      try {
        Transferable tr = dtde.getTransferable();
        DataFlavor[] flavors = tr.getTransferDataFlavors();
        for (int i = 0; i < flavors.length; i++) {
          if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
            dtde.acceptDrop(DnDConstants.ACTION_COPY);
            Object data = tr.getTransferData(flavors[i]);
            if (data instanceof TransferableArrayList) {
              TransferableArrayList m = (TransferableArrayList) data;
              // An empty list still completes the drop as successful.
              if (!m.isEmpty()) {
                Object dbobj = m.get(0);
                if (dbobj instanceof Meta_TableElement) {
                  this.fillTableMetas((Meta_TableElement) dbobj);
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
     * Fetches full column details for the dropped table through the working connection's alias. If
     * they are not found, an error is shown and the previous columns stay listed, but the name
     * field still changes.
     */
    private void fillTableMetas(Meta_TableElement te) {
      // Without a resolved connection the drop has no effect.
      if (workingHdc == null) return;
      Meta_Table tm = app.getLocalMetaDataContainer().getTableDetailInfoFromDataConnect(workingHdc.getAlias(), te.getSchema(), te.getCatalog(), te.getName(), true);
      String tableName = te.getWholeSqlName();
      if (tm == null) {
        Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "表<%s>未找到", new Object[]{te.getName()});
      }
      else {
        // Replaces both the listed rows and the stored Meta_Table.
        columnsModel.fillRows(tm);
      }
      // The full SQL name is shown, and is what designNode later saves as tableName.
      targetTableNameField.setText(tableName);
    }
  }

  /**
   * Read-only list of the target table's columns (name, SQL type with length, flags); it keeps the
   * Meta_Table so that columns can be looked up by name.
   */
  class ColumnsTableModel extends DefaultTableModel {
    private Meta_Table tableMeta;

    ColumnsTableModel() {
      super(new Object[][]{}
              , new String[]{"字段名", "数据类型", "标志"});
    }

    /**
     * Clears the previous rows before adding one per column of the new table.
     */
    private void fillRows(Meta_Table tm) {
      this.tableMeta = tm;
      setRowCount(0);
      for (I_WfColumn col : tm.getColumns()) {
        Object[] rd = new Object[]{col.getSqlName(), col.getSqlTypeNameWithLenInfo(), col.getFlags()};
        this.addRow(rd);
      }
    }

    /**
     * Returns null when no table has been loaded or the row is out of range; otherwise looks the
     * column up by the name in column 0.
     */
    private I_WfColumn getColAtRow(int row) {
      if (tableMeta == null || row < 0 || row >= getRowCount()) return null;
      return tableMeta.getColumn((String) getValueAt(row, 0));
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
   * Binding rows: column name, expression and Java type. fields maps each column name added by a
   * drag to its metadata.
   */
  class InputBindingTableModel extends DefaultTableModel {
    /**
     * Holds only columns added by drag; restore clears it and does not refill it.
     */
    final Map<String, I_WfColumn> fields = new HashMap();

    InputBindingTableModel() {
      super(new Object[][]{}
              , new String[]{"字段名", "表达式", "数据类型"});
    }

    /**
     * Appends dropped columns in order with an empty expression and type, skipping names already
     * in fields; dropping A and B, then B and C, adds only C the second time.
     */
    private void fillRows(TransferableArrayList<I_WfColumn> t) {

      for (I_WfColumn col : t) {
        // Duplicates are detected by SQL name, so one column can appear only once among dragged
        // rows.
        if (fields.containsKey(col.getSqlName())) {
          continue;
        }
        Object[] rd = new Object[]{col.getSqlName(), "", ""};
        this.addRow(rd);
        fields.put(col.getSqlName(), col);
      }
    }

    @Override
    public Class getColumnClass(int columnIndex) {
      return String.class;
    }

    private I_WfColumn getWfColumnAtRow(int row) {
      if (row < 0 || row >= getRowCount()) return null;
      return fields.get((String) getValueAt(row, 0));
    }

    /**
     * Cells cannot be typed into; expressions change only through the Apply button and
     * createSceneVars.
     */
    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
      return false;
    }

    /**
     * Keeps fields in step with the rows, so a deleted column can be dragged in again.
     */
    @Override
    public void removeRow(int row) {
      // The name is read before the row is removed, while it still exists.
      this.fields.remove((String) getValueAt(row, 0));
      super.removeRow(row);
    }
  }
}
