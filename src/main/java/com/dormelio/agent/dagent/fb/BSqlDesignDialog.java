/*
 * Builds the Swing panel that designs a bindable query node: the user edits SQL, drops database
 * tables to generate statements, and binds each query parameter to a flow variable or expression.
 * setEnv supplies the node, and onInit uses it, so setEnv comes first. onInit builds the database
 * tree, loads the working connection and registers both drop targets. designNode reloads the
 * node's saved SQL and input bindings into the editor and the two buffers, then opens a
 * WfShell_Dialog. On Ok, it writes the SQL and the rebuilt binding lists back to the node. Column
 * 0 of the binding table holds the runtime property key that links each row to its buffer entry.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.agent.gui.SceneVarCreatingDialog;
import com.dormelio.api.pub.Ret;
import com.dormelio.bstudio.action.I_NodeDesigner;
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
import java.awt.event.KeyEvent;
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
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

/**
 * 可绑定查询节点的设计面板：SQL语句、数据库对象树与参数绑定清单。
 */
public class BSqlDesignDialog extends JPanel implements I_NodeDesigner, I_DockCompActionListener, DropTargetListener {

	/**
	 * Shared logger; drop failures in both drop handlers are reported through it.
	 */
	public final static Log log = LogFactory.getLog();

	public final static Font defFont = new Font("宋体",				Font.PLAIN,12);

	/**
	 * Reused by okButtonActionPerformed, which empties it before each validation and shows its
	 * text if validation fails.
	 */
	StringBuffer errInfo = new StringBuffer();

	final BStudioApp app = BStudioApp.getApp();

	/**
	 * Node being designed, stored by setEnv. Every read and write of the SQL, the bindings and the
	 * scene variables goes through it.
	 */
	WfNodeRt wfNode;

	/**
	 * Stays null until loadMetaEnv finds the connection; pasteDefaultSql returns without doing
	 * anything while it is null.
	 */
	HibDataConnect workingHdc = null;	// 本处数据连接只是用来存储所选取的工作连接
	final Map<String, QueryColumn> colMetas = new LinkedHashMap<String, QueryColumn>();

	/**
	 * Keyed by the runtime property key, the same value shown in column 0. LinkedHashMap keeps
	 * insertion order, which is the order designNode saves entries in.
	 */
	final Map<String, WfNodeRuntimePropBindI> runtimePropBindListBuffer_input = new LinkedHashMap<String, WfNodeRuntimePropBindI>();	//输入绑定参数缓冲
	final Map<String, WfNodeRuntimePropBindO> runtimePropBindListBuffer_output = new LinkedHashMap<String, WfNodeRuntimePropBindO>();	//输出绑定参数缓冲

	DropTarget dropTarget_sql;
	DropTarget dropTarget01;
	DropTarget dropTarget02;

	/**
	 * Installed on column 2, the data type column, by the constructor.
	 */
	final TableCellEditor_4_VarType varTypeCellEditor = new TableCellEditor_4_VarType();

	/**
	 * Starts as Cancel and changes only in okButtonActionPerformed; designNode saves the design
	 * only when it reads Ok here after the dialog closes.
	 */
	Const.DialogButton exitDialogButton = Const.DialogButton.Cancel;

	DatabaseObjectTreePane dbTreePanel;

	WfShell_Dialog dlg;
	/**
	 * A value of -1 means no row has been focused yet; onInputBindingRowFocused compares against
	 * it to skip repeated focus on the same row.
	 */
	int recentFocusRowNo = -1;	// 最近一次有焦点的行

	// 接收拖放到SQL编辑区的数据库表对象
	class DbObjDrop_bquery implements DropTargetListener {

		/**
		 * Declining keeps the old scene variables. The buffers are cleared only when a pasted
		 * statement replaces the binding table.
		 */
		private void clearSceneVars() {
			// These prefixes get "*" appended to form the patterns passed to listSceneVars and
			// removeSceneVars.
			String varNameLeading_where = "where_";
			String varNameLeading_col   = "col_";

			// Both groups are listed before asking, so the confirmation text can name every
			// variable that would be removed.
			List<String> varsToRemove = BSqlDesignDialog.this.wfNode.listSceneVars(varNameLeading_where + "*");
			varsToRemove.addAll(BSqlDesignDialog.this.wfNode.listSceneVars(varNameLeading_col + "*"));

			StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。\n");

			if (!varsToRemove.isEmpty()) {
				info.append("原有情景变量<").append(Toolfunc.listArray(varsToRemove, "; ")).append(">将被删除。\n");
			}
			info.append("将按照本查询的参数清单创建一个情景变量集。\n确认吗？");

			boolean b = Wftool.confirmDialog("确认", info.toString());

			if (!b) return;

			// 删除旧的已定义的情景变量
			BSqlDesignDialog.this.wfNode.removeSceneVars(varNameLeading_where + "*");
			BSqlDesignDialog.this.wfNode.removeSceneVars(varNameLeading_col + "*");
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

		/**
		 * Only the first serialized-object flavor is examined, and only the first element of a
		 * TransferableArrayList is used. A Meta_TableElement leads to pasteDefaultSql. Any other
		 * payload still completes as a successful drop without changing anything. The drop is
		 * reported complete before pasteDefaultSql opens its dialogs.
		 */
		@Override
		public void drop(DropTargetDropEvent dtde) {
			Transferable tr = null;
			try {
				tr = dtde.getTransferable();

				DataFlavor flavor[] = tr.getTransferDataFlavors();
				for (int i = 0; i < flavor.length; i++) {
					if (flavor[i].isMimeTypeEqual("application/x-java-serialized-object")) {
						dtde.acceptDrop(DnDConstants.ACTION_COPY);

						Object data = tr.getTransferData(flavor[i]);

						if ((data instanceof TransferableArrayList)) {

							TransferableArrayList list = (TransferableArrayList) data;
							if (!list.isEmpty()) {
								Object dbobj = list.get(0);
								if ((dbobj instanceof Meta_TableElement)) {
									//绑定数据
									dtde.dropComplete(true);
									pasteDefaultSql((Meta_TableElement) dbobj);
									return;
								}
							}
						}
						dtde.dropComplete(true);
						return;
					}
				}
				//失败了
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
		 * Builds an SQL statement for the dropped table and puts it in the SQL pane. If the
		 * table's metadata cannot be found, an error is shown and a plain select-all on the
		 * table's full SQL name is used, with the binding table left as it was. Otherwise
		 * BSqlPastePanel composes the statement and proposes input variables.
		 */
		private void pasteDefaultSql(Meta_TableElement te) {
			if(workingHdc == null)
				return;

			// This runs before the table lookup and the paste panel.
			clearSceneVars();

			String sql;
			// Looks the table up through the working connection's alias plus the element's schema,
			// catalog and name.
			Meta_Table tm = app.getLocalMetaDataContainer().getTableDetailInfoFromDataConnect(workingHdc.getAlias(), te.getSchema(), te.getCatalog(),te.getName(),true);
			if(tm == null) {
				Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "表<%s>未找到",new Object[]{te.getName()});
				// 只生成最简单的Sql语句
				sql = String.format("Select * from %s", te.getWholeSqlName());
			}
			else {
				BSqlPastePanel panel = new BSqlPastePanel(tm);
				Const.DialogButton button = panel.work(wfNode);

				// Any answer other than Ok leaves the SQL pane and the bindings unchanged.
				if(button != Const.DialogButton.Ok)
					return;

				sql = panel.createSql();

				DefaultTableModel inputBindingModel = getInputBindingTableModel();

				// The recommended variables replace the whole input table and buffer; the output buffer is emptied.
				inputBindingModel.setRowCount(0);
				runtimePropBindListBuffer_input.clear();
				runtimePropBindListBuffer_output.clear();

				// Counts rows from 1 and is used as the property view's position; the third
				// recommended variable gets position 3.
				int rowNo = 0;

				for (WfNodeRuntimePropBindI pb : panel.getRecommendSceneVars()) {
					runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);
					inputBindingModel.addRow(new Object[]{pb.getRuntimePropKey(), pb.getInputBindingTargetExpress(), pb.getMappedJavaType()});
					rowNo++;

					// 添加这些推荐变量到本过程的情景变量中
					if (pb.getInputBindingTargetExpress().startsWith("me.")) {
						String varName = pb.getInputBindingTargetExpress().substring(3);
						char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(pb.getMappedJavaType());
						WfPropertyView pv = new WfPropertyView(
								varName, rowNo, varName, 's', varTypeChar, "", "", false, true, 'c',
								WfPropertyView.EditStyleDef.TextField.toString(),
								"", "", "", false, false, "", false);
						wfNode.custPropViewList.put(varName, pv);
						wfNode.properties.setProp(varName, "", varTypeChar);
					}
				}
			}
			// Both the fallback statement and the composed statement end up here.
			sqlPane.setText(sql);
		}
	}

	/**
	 * Single listener instance that onInit attaches to the SQL pane's drop target.
	 */
	DbObjDrop_bquery dbObjDrop_bquery = new DbObjDrop_bquery();

	JButton applyInputExpressButton;
	JButton cancelButton;
	JButton createSceneVarsButton;
	JPanel dbViewContainer;
	JButton fetchBindListButton;
	FlowVarsTreePane flowVarsPane;
	JXTable inputBindingTable;
	JEditorPane inputExpressPane;
	JLabel jLabel1;
	JLabel jLabel2;
	JLabel jLabel3;
	JLabel jLabel4;
	JPanel jPanel1;
	JPanel jPanel2;
	JPanel jPanel3;
	JPanel jPanel5;
	JScrollPane jScrollPane1;
	JScrollPane jScrollPane2;
	JScrollPane jScrollPane4;
	JSplitPane jSplitPane1;
	JSplitPane jSplitPane2;
	JSplitPane jSplitPane3;
	JButton okButton;
	JButton restoreButton;
	JEditorPane sqlPane;
	JToolBar toolbar;

	/**
	 * Result holder passed to getHibDataConnect in loadMetaEnv.
	 */
	final Ret ret = new Ret();

	/**
	 * Column widths 200, 200 and 150 apply to the key, expression and data type columns.
	 */
	public BSqlDesignDialog() {
		initComponents();
		Uitool.setTableColumnWidths(inputBindingTable, new int[]{200, 200, 150});
		inputBindingTable.getColumnModel().getColumn(2).setCellEditor(this.varTypeCellEditor);
	}
	/**
	 * Copies the expression editor's text into column 1 of the selected row. Only the table model
	 * changes; designNode later copies column 1 into the buffered binding when it saves. The view
	 * row is used directly as a model row, which matches because sorting is disabled.
	 */
	private void applyInputExpressButtonActionPerformed(ActionEvent evt) {
		int row = inputBindingTable.getSelectedRow();
		if(row == -1) return;

		inputBindingTable.getModel().setValueAt(inputExpressPane.getText(), row, 1);
	}

	/**
	 * Closes without touching exitDialogButton, so designNode saves nothing unless Ok was chosen
	 * earlier.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		boolean b = Wftool.confirmDialog("请注意","放弃保存。确认吗？");
		if (!b) return;

		dlg.close();
	}

	/**
	 * Proposes one scene variable per binding row, named "input_<key>", and lets
	 * SceneVarCreatingDialog edit the proposals. The buffers and old variables are then replaced
	 * and each row is bound to "me.<variable>". Column 0 is read as an int, the form
	 * fetchBindListButtonActionPerformed writes.
	 */
	private void createSceneVarsButtonActionPerformed(ActionEvent evt) {

		// 检查sql语句是否已定义
		if (sqlPane.getText().length() == 0) {
			Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, "没定义SQL。");
			return;
		}

		String varNameLeading_input = "input";
		String varNameLeading_col   = "col";

		List<String> varsToRemove = this.wfNode.listSceneVars(varNameLeading_input + "*");
		varsToRemove.addAll(this.wfNode.listSceneVars(varNameLeading_col + "*"));

		StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。\n");

		if (!varsToRemove.isEmpty()) {
			info.append("原有情景变量<").append(Toolfunc.listArray(varsToRemove, "; ")).append(">将被删除。\n");
		}
		info.append("将按照本查询的参数清单创建一个情景变量集。\n确认吗？");

		boolean b = Wftool.confirmDialog("确认", info.toString());

		if (!b) return;

		DefaultTableModel inputBindingModel = getInputBindingTableModel();

		Map<String, ParameterVarBindingUnit> bindingMaps_input = new LinkedHashMap<>();
		Map<String, ParameterVarBindingUnit> bindingMaps_output = new LinkedHashMap<>();

		for (int rowNo = 0; rowNo < inputBindingModel.getRowCount(); rowNo++) {

			// For example, a row with key 2 gives colName "2" and the proposed variable "input_2".
			String colName = Integer.toString((int)inputBindingModel.getValueAt(rowNo,0));
			String varName = String.format("%s_%s", varNameLeading_input, colName);

			SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
			String addInfo = sm.toString();

			// Every proposal starts as java.lang.String; the user can change it in
			// SceneVarCreatingDialog.
			String mappedJavaType = "java.lang.String";
			ParameterVarBindingUnit u = new ParameterVarBindingUnit(colName, varName, mappedJavaType);
			bindingMaps_input.put(u.getParaKey(), u);
		}

		// Nothing is ever added to the output map here, so this returns exactly when the binding
		// table has no rows.
		if (bindingMaps_output.isEmpty() && bindingMaps_input.isEmpty()) return;

		SceneVarCreatingDialog dlg = new SceneVarCreatingDialog();
		String title = String.format("创建查询输入输出的情景变量：<%s.%s>",wfNode.getSubjectName(),wfNode.getNodeName());

		// A false result from the dialog aborts with the buffers, table and scene variables
		// untouched.
		if (!dlg.work(title, bindingMaps_input, bindingMaps_output)) return;

		// The buffers and the old variables go only once the new variables were accepted.
		this.runtimePropBindListBuffer_input.clear();
		this.runtimePropBindListBuffer_output.clear();
		// 删除旧的已定义的情景变量
		this.wfNode.removeSceneVars(varNameLeading_input + "*");
		this.wfNode.removeSceneVars(varNameLeading_col + "*");

		for (int rowNo = 0; rowNo < inputBindingModel.getRowCount(); rowNo++) {

			SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
			String addInfo = sm.toString();

			String colName = Integer.toString((int)inputBindingModel.getValueAt(rowNo,0));

			ParameterVarBindingUnit parameterVarBindingUnit = bindingMaps_input.get(colName);
			assert(parameterVarBindingUnit != null);

			// Type and variable name are read back from the unit, so edits made in
			// SceneVarCreatingDialog take effect here.
			String mappedJavaType = parameterVarBindingUnit.getVarType();
			char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(mappedJavaType);

			String varName = parameterVarBindingUnit.getBindVar();
			// With the variable "input_2", the bound target is "me.input_2".
			String inputBindTarget = "me." + varName;

			WfPropertyView pv = new WfPropertyView(
					varName, rowNo, varName, 's', varTypeChar, "", "", false, true, 'c',
					"",
					WfPropertyView.EditStyleDef.TextField.toString(),
					"", "", false, false, "", false);

			// The row index becomes the binding's sequence. "d" and "SqlField" are the same
			// arguments the other binding constructors in this class use.
			WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(),wfNode.getFlowId(), wfNode.getSaveSerial(),wfNode.getNodeId(),
					colName, "", mappedJavaType,inputBindTarget, rowNo,"d", "SqlField", addInfo, "");

			runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);


			wfNode.custPropViewList.put(varName, pv);
			wfNode.properties.setProp(varName, "", varTypeChar);

			// The table is updated as well because designNode copies columns 1 and 2 into the
			// buffered bindings when it saves.
			inputBindingModel.setValueAt(inputBindTarget, rowNo , 1);
			inputBindingModel.setValueAt(mappedJavaType, rowNo, 2);
		}
	}

	/**
	 * Reloads the editor from the node, opens the dialog with this panel as content, and inspects
	 * exitDialogButton once open() returns. On Ok with an empty trimmed SQL it only warns and
	 * returns Ok, writing nothing to the node. Otherwise it stores the SQL and rebuilds both
	 * binding lists. The return value is the button that closed the dialog.
	 */
	@Override
	public Const.DialogButton designNode(Rectangle r,StringBuffer errInfo) {
		Uitool.alternateRowHighlighter_onJXTable(this.inputBindingTable);

		this.restoreButtonActionPerformed(null);

		String title = String.format("设计可绑定查询：<%s.%s>",wfNode.getSubjectName(),wfNode.getNodeName());
		dlg = new WfShell_Dialog(app, title, true);
		dlg.setBounds(r);
		dlg.setContentPane(this);


		dlg.open();

		//验证并更新所有临时变量
		if (this.exitDialogButton == Const.DialogButton.Ok) {

			String sql = sqlPane.getText().trim();
			if (sql.length() == 0) {
				Wftool.messageDialog("警告", JOptionPane.WARNING_MESSAGE, "查询SQL为空，本节点不能执行。");
				return this.exitDialogButton;
			}
			wfNode.properties.setProp("sql", sql);

			// The node's input list is rebuilt from scratch. Buffered bindings whose key no longer
			// appears in column 0, such as deleted rows, are not carried over.
			wfNode.runtimePropBindList_Input.clear();

			for (WfNodeRuntimePropBindI pb : runtimePropBindListBuffer_input.values()) {
				// A return of -1 means no row carries this key, so the binding is skipped.
				int row = Uitool.locateRowByTableColumn(getInputBindingTableModel(),pb.getRuntimePropKey(), 0);
				if (row == -1) continue;
				// The buffered object takes the expression and type currently shown in its row,
				// which picks up values set by the apply button.
				pb.setInputBindingTargetExpress((String)getInputBindingTableModel().getValueAt(row, 1));
				pb.setMappedJavaType((String)getInputBindingTableModel().getValueAt(row, 2));
				wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
			}
			// Rows without a buffered binding are saved when an expression was applied to them.
			for (int row = 0; row < getInputBindingTableModel().getRowCount(); row++) {
				// String.valueOf also covers rows keyed by Integer; key 1 becomes "1".
				String key = String.valueOf(getInputBindingTableModel().getValueAt(row, 0));
				String express = (String)getInputBindingTableModel().getValueAt(row, 1);
				// Rows with a null or blank expression are skipped as well.
				if (runtimePropBindListBuffer_input.containsKey(key) || express == null || express.trim().length() == 0) continue;
				WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode.getNodeId(),
						key, "", (String)getInputBindingTableModel().getValueAt(row, 2), express, row, "d", "SqlField", new SimpleStringMapComposer(";").toString(), "");
				wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
			}

			// The output list is replaced wholesale by the output buffer's contents.
			wfNode.runtimePropBindList_Output.clear();

			for (WfNodeRuntimePropBindO pb : runtimePropBindListBuffer_output.values()) {
				wfNode.runtimePropBindList_Output.put(pb.getRuntimePropKey(), pb);
			}
		}

		return this.exitDialogButton;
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

	/**
	 * Handles drops onto the binding table. A String carried in the serialized-object flavor is
	 * passed to onDropToTable when the drop target's component is a JXTable. The drop is reported
	 * successful once that flavor is found, even when the payload is ignored.
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		Transferable tr = null;
		try {
			tr = dtde.getTransferable();

			DataFlavor flavor[] = tr.getTransferDataFlavors();
			for (int i = 0; i < flavor.length; i++) {
				if (flavor[i].isMimeTypeEqual("application/x-java-serialized-object")) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY);

					Object data = tr.getTransferData(flavor[i]);

					if ((data instanceof String)) {
						Component c = dtde.getDropTargetContext().getComponent();
						if ((c instanceof JXTable)) {
							onDropToTable((String) data, (JXTable)c, dtde);
						}
					}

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
	 * Rebuilds the binding table with one row per '?' character in the SQL text, wherever it
	 * appears. Rows get Integer keys 1..n and empty expression and type. For "select * from t
	 * where a=? and b=?" this yields rows 1 and 2. The buffers are not touched.
	 */
	private void fetchBindListButtonActionPerformed(ActionEvent evt) {

		// 分析Sql语句中的问号，然后就增加清单中问号的绑定清单项目
		if(sqlPane.getText().length() == 0) {
			Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, "没定义SQL。");
			return;
		}
		DefaultTableModel inputBindingModel = (DefaultTableModel)inputBindingTable.getModel();
		inputBindingModel.setRowCount(0);

		String sql = sqlPane.getText();

		int pointer = 0;
		int idx = 1;
		while(true) {
			pointer = sql.indexOf("?", pointer);
			if(pointer == -1) break;
			inputBindingModel.addRow(new Object[]{idx, "" ,""});
			// Advancing past the found '?' keeps indexOf from finding the same character again.
			pointer++;idx++;
		}
	}

	/**
	 * Resolves a dropped variable name to its property unit. A name without a dot, or prefixed
	 * with "me.", refers to this node. Any other prefix names a node in the working flow, and null
	 * is returned if that node is missing. The split is at the first dot, so "n1.a.b" looks up
	 * "a.b" on node "n1".
	 */
	private WfPropUnit getGlobalWfPropUnit(String varName) {
		int point = varName.indexOf('.');
		if (point == -1) {
			return wfNode.properties.getPropUnit(varName);
		}
		String nodeName		= varName.substring(0,point);
		String localVarName	= varName.substring(point+1);
		if ("me".equals(nodeName)) {
			return wfNode.properties.getPropUnit(localVarName);
		}
		else {
			WfNodeRt node = app.getWorkingWfFlowBuild().getNode(nodeName);
			return node == null  ?  null  :  node.properties.getPropUnit(localVarName);
		}
	}

	/**
	 * The cast holds because initComponents installs a DefaultTableModel.
	 */
	DefaultTableModel getInputBindingTableModel() {
		return (DefaultTableModel)inputBindingTable.getModel();
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">
	private void initComponents() {

		toolbar = new JToolBar();
		okButton = new JButton();
		cancelButton = new JButton();
		restoreButton = new JButton();
		createSceneVarsButton = new JButton();
		jSplitPane2 = new JSplitPane();
		jSplitPane3 = new JSplitPane();
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jScrollPane1 = new JScrollPane();
		sqlPane = new JEditorPane();
		dbViewContainer = new JPanel();
		jPanel5 = new JPanel();
		jLabel2 = new JLabel();
		jLabel4 = new JLabel();
		jSplitPane1 = new JSplitPane();
		flowVarsPane = new FlowVarsTreePane();
		jPanel2 = new JPanel();
		jScrollPane2 = new JScrollPane();
		inputBindingTable = new JXTable();
		jPanel3 = new JPanel();
		jLabel3 = new JLabel();
		jScrollPane4 = new JScrollPane();
		inputExpressPane = new JEditorPane();
		applyInputExpressButton = new JButton();
		fetchBindListButton = new JButton();

		setLayout(new BorderLayout());

		okButton.setIcon(Wftool.getIcon("ok.gif",Const.WfIconType.Toolbar));
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		toolbar.add(okButton);

		cancelButton.setIcon(Wftool.getIcon("cancel.gif",Const.WfIconType.Toolbar));
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		toolbar.add(cancelButton);

		restoreButton.setIcon(Wftool.getIcon("restore.gif",Const.WfIconType.Toolbar));
		restoreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				restoreButtonActionPerformed(evt);
			}
		});

		toolbar.add(restoreButton);

		createSceneVarsButton.setIcon(Wftool.getIcon("SceneVars.gif",Const.WfIconType.Toolbar));
		createSceneVarsButton.setEnabled(false);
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

		jLabel1.setText("SQL语句：");

		jScrollPane1.setViewportView(sqlPane);
		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);

		jPanel1.setLayout(jPanel1Layout);

		jPanel1Layout.setHorizontalGroup(jPanel1Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup().addComponent(jLabel1)
						.addContainerGap(393, 32767)).addComponent(jScrollPane1,GroupLayout.Alignment.TRAILING));

		jPanel1Layout.setVerticalGroup(jPanel1Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel1Layout.createSequentialGroup().addContainerGap().addComponent(jLabel1)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE,186, 32767)));

		jSplitPane3.setRightComponent(jPanel1);
		dbViewContainer.setLayout(new BorderLayout());

		jSplitPane3.setLeftComponent(dbViewContainer);

		jSplitPane2.setLeftComponent(jSplitPane3);

		jLabel2.setText("参数绑定清单：");
		jLabel4.setText("流程变量树：");
		jSplitPane1.setDividerLocation(200);
		jSplitPane1.setDividerSize(3);
		jSplitPane1.setLeftComponent(flowVarsPane);

		jPanel2.setLayout(new BorderLayout());

		// All three columns are non-editable, so cells change only through code: apply, drop,
		// fetch, paste, restore and scene-variable creation.
		inputBindingTable.setModel(new DefaultTableModel(new Object[][] {},
				new String[] { "参数键", "表达式", "数据类型" }) {

			Class[] types = new Class[] {java.lang.String.class,java.lang.String.class, java.lang.String.class };
			boolean[] canEdit = new boolean[] { false, false, false };

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});

		// Keeping sorting off makes view row indexes equal model indexes, which the handlers rely
		// on when they pass selected rows to the model.
		inputBindingTable.setSortable(false);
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

		jPanel3Layout.setHorizontalGroup(jPanel3Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						jPanel3Layout.createSequentialGroup().addComponent(jLabel3)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 224, 32767)
								.addComponent(applyInputExpressButton).addContainerGap())
				.addComponent(jScrollPane4));

		jPanel3Layout.setVerticalGroup(jPanel3Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel3Layout.createSequentialGroup().addContainerGap().addGroup(
						jPanel3Layout.createParallelGroup(GroupLayout.Alignment.TRAILING).addComponent(
								applyInputExpressButton).addComponent(jLabel3)).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane4,
						GroupLayout.DEFAULT_SIZE, 51, 32767)));

		jPanel2.add(jPanel3, BorderLayout.PAGE_END);

		jSplitPane1.setRightComponent(jPanel2);

		fetchBindListButton.setText("取绑定清单：");
		fetchBindListButton.setEnabled(false);
		fetchBindListButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				fetchBindListButtonActionPerformed(evt);
			}
		});

		GroupLayout jPanel5Layout = new GroupLayout(jPanel5);

		jPanel5.setLayout(jPanel5Layout);

		jPanel5Layout.setHorizontalGroup(jPanel5Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						jPanel5Layout.createSequentialGroup().addComponent(jLabel4).addGap(133, 133, 133).addComponent(jLabel2).addGap(140, 140, 140).addComponent(fetchBindListButton)
								.addGap(114, 114, 114)).addComponent(jSplitPane1,GroupLayout.DEFAULT_SIZE, 651, 32767));

		jPanel5Layout.setVerticalGroup(jPanel5Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(jPanel5Layout.createSequentialGroup().addContainerGap().addGroup(
						jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
						.addComponent(jLabel4).addComponent(fetchBindListButton).addComponent(jLabel2))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jSplitPane1, GroupLayout.DEFAULT_SIZE, 286, 32767)));

		jSplitPane2.setRightComponent(jPanel5);

		add(jSplitPane2, BorderLayout.CENTER);

	}
// </editor-fold>

	private void inputBindingTableKeyReleased(java.awt.event.KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
			TreeSet<Integer> rows = new TreeSet<Integer>();
			for (int row : this.inputBindingTable.getSelectedRows()) {
				rows.add(row);
			}
			for(int idx = rows.size(); idx>0; idx--) {
				Integer row = rows.pollLast(); // 返回的是最大的行
				String key = (String)this.getInputBindingTableModel().getValueAt(row, 0);
				this.runtimePropBindListBuffer_input.remove(key);

				this.getInputBindingTableModel().removeRow(row);
			}
		}
		else {
			onInputBindingRowFocused();
		}
	}

	private void inputBindingTableMouseClicked(java.awt.event.MouseEvent evt) {
		onInputBindingRowFocused();
	}

	/**
	 * Finds the database connection for the node's subject through the subject's "alias" property.
	 * If either the metadata container or the connection is unavailable, an error is shown and
	 * workingHdc stays null, which makes table drops do nothing. On success the database tree is
	 * pointed at that alias.
	 */
	private void loadMetaEnv() {
		if(!app.checkLocalMetaContainerReady()) {
			JOptionPane.showMessageDialog(app.getMainFrame(),"获取元数据发生错误: 连接元数据引擎失败.\n请检查引擎是否启动,并检查JNDI配置.","错误",JOptionPane.ERROR_MESSAGE);
			return;
		}

		final StringBuffer sBuf	= new StringBuffer();

		int subjId = wfNode.getSubjectId();
		assert(subjId != 0);

		WfSubjectRt subj = app.getWorkingWfFlowBuild().getSubject(wfNode.getSubjectId());

		String alias = subj.properties.getPropValAsString("alias");

		workingHdc = app.getLocalMetaDataContainer().getHibDataConnect(alias, true, ret);

		if(workingHdc == null) {
			JOptionPane.showMessageDialog(
					app.getMainFrame(),
					"获取元数据清单发生错误: 连接<" + alias + ">不存在.\n请检查数据配置，并保证连接名称正确。",
					"错误",JOptionPane.ERROR_MESSAGE);
			return;
		}
		dbTreePanel.setVisibleChildren(true, true, false,false);
		dbTreePanel.setAlias(alias);
	}

	/**
	 * Validation failure does not block closing: the user can still confirm and exit, which marks
	 * the result Ok.
	 */
	private void okButtonActionPerformed(ActionEvent evt) {
		this.errInfo.setLength(0);
		boolean b = this.validateDesignData(this.errInfo);
		if (!b) {
			b = Wftool.confirmDialog("错误", this.errInfo.toString() + "\n\n退出吗?");
			if (!b) return;
		}
		this.exitDialogButton = Const.DialogButton.Ok;
		dlg.close();
	}

	@Override
	public void onDestroy() {
	}

	public void onDockCompAction(String key, String value) {
	}

	/**
	 * Binds the row under the drop point to the dropped variable name. If that row's buffered
	 * binding is not empty, the user must confirm the replacement; declining changes nothing. An
	 * unknown variable shows an error and also changes nothing. Otherwise the row's expression and
	 * type are set, and the buffered binding is created or updated. For example, dropping "me.qty"
	 * onto a row sets its expression to "me.qty" and its type from qty's type char.
	 */
	private void onDropToTable(String dropText, JXTable table, DropTargetDropEvent dtde) {
		Point pt = dtde.getLocation();
		int row = table.rowAtPoint(pt);
		if (row < 0) return;

		// Selecting the dropped-on row makes it the current row for the apply button and the
		// expression editor.
		table.changeSelection(row, 0, false, false);

		DefaultTableModel tm = (DefaultTableModel)table.getModel();

		String key = String.valueOf(tm.getValueAt(row, 0));

		StringBuffer confirmInfo = new StringBuffer();

		if (table == inputBindingTable) {
			WfNodeRuntimePropBindI pb = runtimePropBindListBuffer_input.get(key);
			if (pb != null)
				if (!pb.isBindingsEmpty()) {
					if (pb != null) {
						confirmInfo.append(String.format("参数<%s>的输入绑定(当前为<%s>)将被替代为<%s>\n", pb.getRuntimePropKey(),
								pb.getInputBindingTargetExpress(), dropText));
					}
				}
		}
		if (confirmInfo.length() != 0) {
			confirmInfo.append("\n确认吗?");
			boolean b = Wftool.confirmDialog("绑定替换确认", confirmInfo.toString());
			if (!b) return;
			runtimePropBindListBuffer_output.remove(key);
		}

		if (table == inputBindingTable) {
			WfPropUnit propUnit = getGlobalWfPropUnit(dropText);
			if (propUnit == null) {
				Wftool.messageDialogFmt("信息", JOptionPane.ERROR_MESSAGE, "绑定失败：<%s>。请检查变量是否存在。", new Object[] { dropText });
				return;
			}
			char varTypeChar = propUnit.getVarType();
			// The type string comes from the variable's own type char, so the row's type always
			// follows the bound variable.
			String mappedJavaType = WfRuntimeJavaShell.getVarTypeStringFromChar(varTypeChar);

			tm.setValueAt(dropText, row, 1);
			tm.setValueAt(mappedJavaType, row, 2);
			this.inputExpressPane.setText(dropText);

			String inputBindTarget = dropText;
			SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
			String addInfo = sm.toString();

			WfNodeRuntimePropBindI pb = runtimePropBindListBuffer_input.get(key);

			if (pb == null) {
				pb = new WfNodeRuntimePropBindI(
						wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode.getNodeId(),
						key ,"", mappedJavaType, inputBindTarget, row, "d", "SqlField", addInfo, "") ;
				runtimePropBindListBuffer_input.put(key, pb); // 新增加一个绑定伙伴
			}
			else {
				pb.setInputBindingTargetExpress(dropText);
				pb.setMappedJavaType(mappedJavaType);
			}
		}
	}


	/**
	 * Loads the connection after the database tree exists because loadMetaEnv configures that
	 * tree. Drop targets are registered last: the SQL pane goes to DbObjDrop_bquery, and the
	 * binding table goes to this panel. Returns true even when loadMetaEnv fails.
	 */
	@Override
	public boolean onInit(StringBuffer errInfo)
	{
		this.fetchBindListButton.setIcon(Wftool.getIcon("ApplyDown.gif",Const.WfIconType.Toolbar));
		this.applyInputExpressButton.setIcon(Wftool.getIcon("ApplyUp.gif",Const.WfIconType.Toolbar));

		this.dbTreePanel = new DatabaseObjectTreePane();
		this.dbViewContainer.add(this.dbTreePanel, BorderLayout.CENTER);
		this.dbTreePanel.wfinit();

		this.flowVarsPane.wfinit(app.getWorkingWfFlowBuild(), wfNode);
		this.loadMetaEnv();

		this.dropTarget_sql = new DropTarget(this.sqlPane, this.dbObjDrop_bquery);
		this.dropTarget01 = new DropTarget(this.inputBindingTable, this);

		return true;
	}

	/**
	 * The first focus only records the row. A later move to a different row copies that row's
	 * expression into the expression editor.
	 */
	protected void onInputBindingRowFocused() {
		int row = this.inputBindingTable.getSelectedRow();
		if (row == -1) return;
		if (row == recentFocusRowNo) return;
		if (recentFocusRowNo != -1) {
			this.inputExpressPane.setText(
					(String)getInputBindingTableModel().getValueAt(row, 1));
		}
		this.recentFocusRowNo = row;
	}

	/**
	 * Discards unsaved edits by reloading the SQL and input bindings from the node. The buffer
	 * holds the node's own binding objects, so designNode later updates those same objects in
	 * place. The output buffer is emptied.
	 */
	private void restoreButtonActionPerformed(ActionEvent evt) {
		this.sqlPane.setText(wfNode.properties.getPropValAsString("sql"));

		this.runtimePropBindListBuffer_input.clear();

		DefaultTableModel inputBindingModel = getInputBindingTableModel();
		inputBindingModel.setRowCount(0);
		for (WfNodeRuntimePropBindI pb : wfNode.runtimePropBindList_Input.values()) {
			this.runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);
			inputBindingModel.addRow(new Object[]{pb.getRuntimePropKey(), pb.getInputBindingTargetExpress(), pb.getMappedJavaType()});
		}
		this.runtimePropBindListBuffer_output.clear();
	}

	/**
	 * Only the node is kept; the app argument is unused because the field comes from
	 * BStudioApp.getApp().
	 */
	@Override
	public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
		this.wfNode = wfNode;
		assert(wfNode != null);
	}

	/**
	 * okButtonActionPerformed passes its errInfo here and shows that text when this returns false.
	 */
	private boolean validateDesignData(StringBuffer errInfo) {
		return true;
	}
}
