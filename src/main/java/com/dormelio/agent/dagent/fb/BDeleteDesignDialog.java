/*
 * Builds the Swing panel for designing a workflow node that runs a parameterized SQL delete and
 * binds each `?` parameter to a flow variable or expression. A table dragged from the database
 * tree onto the SQL pane produces a default delete keyed on its primary-key columns. The fetch
 * button then lists one binding row per `?`. Variable names dragged onto the binding table, or
 * typed and applied, fill in those rows, and scene variables can be generated for every row at
 * once. `setEnv` must come before `onInit` and `designNode`, because both read `wfNode`.
 * `designNode` reloads the node's saved SQL and bindings, opens the dialog and, after `open()`
 * returns with Ok, writes them back. The input and output buffers are keyed by the parameter
 * number held as a string. They are shared by the restore, drop, scene-variable and save paths,
 * and sit alongside the binding table's rows.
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

import org.jdesktop.swingx.JXTable;

/**
 * 删除节点设计对话框
 */
public class BDeleteDesignDialog extends javax.swing.JPanel implements I_NodeDesigner, I_DockCompActionListener, DropTargetListener {
	
	/**
	 * Drop handler registered on `sqlPane` in `onInit`; of its callbacks only `drop` does any
	 * work, turning a dropped database table into a default SQL statement.
	 */
	class DbObjDrop_proc implements DropTargetListener
	{
    	@Override
    	public void dragEnter(DropTargetDragEvent dtde) {
    		
    	}
    	@Override
    	public void dragExit(DropTargetEvent dte) {
    		
    	}
    	@Override
    	public void dragOver(DropTargetDragEvent dtde) {
    		
    	}
    	@SuppressWarnings("unchecked")
		@Override
    	public void drop(DropTargetDropEvent dtde) {
    		// Any exception from reading the transfer data or from building the statement is
    		// logged and the drop is reported as failed.
    		try
    		{
    			Transferable tr = dtde.getTransferable(); // 获取传输的数据
    			DataFlavor[] flavors = tr.getTransferDataFlavors(); // 获取由该对象支持的数据类型
    			for (int i = 0; i < flavors.length; i++) { // 循环所有的数据类型
    				// Only the first flavor with the serialized-object MIME type is handled; the
    				// method returns right after it, so later flavors are never examined.
    				if (flavors[i].isMimeTypeEqual("application/x-java-serialized-object")) {
    					dtde.acceptDrop(DnDConstants.ACTION_COPY); // 接受Drop事件
    					Object o = tr.getTransferData(flavors[i]);
    					if (o instanceof TransferableArrayList)
    					{
    						TransferableArrayList m = (TransferableArrayList) o;
    						// Only element 0 counts; an empty list or a non-table element still
    						// completes the drop as successful with the SQL pane left unchanged.
    						if (! m.isEmpty())
    						{	
    	        				Object dbobj =  m.get(0);
    	        				if (dbobj instanceof Meta_TableElement)
    	        					pasteDefaultSql((Meta_TableElement) dbobj);
    						}
    					}
    					dtde.dropComplete(true); // 拖放完成
    					return;
    				}
    
    			}
    			// Reached when no flavor matched, so the drop is refused without `acceptDrop`
    			// having been called.
    			dtde.dropComplete(false);
    		}
    		catch (Exception e)
    		{
    			log.error(e);
    			dtde.dropComplete(false);
    		}
    	}
    	@Override
    	public void dropActionChanged(DropTargetDragEvent dtde) {

    	}
    	
    	
    	/**
    	 * 将默认的delete语句贴到sql中
    	 */
    	private void pasteDefaultSql(Meta_TableElement te)
    	{
    		// Without a connection resolved by `loadMetaEnv` a table drop changes nothing.
    		if (workingHdc == null) return; 
    		
    		// Overwrites the shared `tableMeta`, including setting it back to null when the lookup
    		// fails; the fetch and scene-variable buttons refuse to run while it is null.
    		tableMeta = app.getLocalMetaDataContainer().getTableDetailInfoFromDataConnect(workingHdc.getAlias(), te.getSchema(), te.getCatalog(), te.getName(), true);  
    		
    		String sql;
    		// When the table metadata cannot be found, an error is shown and a plain select is
    		// pasted instead, so the pane still names the dropped table.
    		if (tableMeta == null)
    		{
    			Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "表<%s>未找到", te.getName());
    			sql = String.format("Select * from %s", te.getWholeSqlName());
    		} else 
    		{
				StringBuffer sb = new StringBuffer();
				String andSymbol = " and ";
    			// With primary-key columns ID and VER the loop builds "ID = ? and VER = ? and ";
    			// `reduceLength` is then given 5, the length of the trailing " and ".
    			for (I_WfColumn col : tableMeta.getPrimaryKeyColumns())
    				sb.append(col.getSqlName()).append(" = ?").append(andSymbol);
    			Stringtool.reduceLength(sb, andSymbol.length());
    	    	sql = String.format("delete %s where %s", te.getWholeSqlName(), sb.toString());
    		}
    		// Replaces the whole pane text, discarding any edits; the binding rows are not
    		// recounted here, so the fetch button must be pressed afterwards.
    		sqlPane.setText(sql);
    	}
	}
	
	/**
	 * Shared by both drop handlers for logging caught exceptions.
	 */
	public static final Log log = LogFactory.getLog();
	
	public static final Font defFont = new Font("宋体", Font.PLAIN , 12);
	
	/**
	 * Cleared on every OK press and handed to `validateDesignData`; the `errInfo` parameter of
	 * `designNode` and the local in `loadMetaEnv` shadow it.
	 */
	StringBuffer errInfo = new StringBuffer();
 
    /** 设计对话框使用的app对象 为全局对象。*/
    final BStudioApp app = BStudioApp.getApp();
    
    /**
     * Set by `setEnv`; every handler and `designNode` read it without a null check.
     */
    WfNodeRt wfNode;
    
    /**
     * Connection resolved from the subject's alias in `loadMetaEnv`; it stays null when that
     * lookup fails.
     */
    HibDataConnect workingHdc = null;

    /**
     * Written only by `pasteDefaultSql`, so a table has to be dropped on the SQL pane before
     * parameters can be fetched or scene variables created.
     */
    Meta_Table tableMeta = null;
    
    /** 
     * 对话框内部缓冲区数据，key为参数序号。
     *  */
	final Map<String, WfNodeRuntimePropBindI> runtimePropBindListBuffer_input = new LinkedHashMap<String, WfNodeRuntimePropBindI>();

	/**
	 * Cleared by restore and scene-variable creation; on Ok its values are copied into the node's
	 * output bind list after that list is cleared.
	 */
	final Map<String, WfNodeRuntimePropBindO> runtimePropBindListBuffer_output = new LinkedHashMap<String, WfNodeRuntimePropBindO>();

    /** 数据库对象拖放目标 接受 */
    DropTarget dropTarget_sql;
    /**
     * Routes drops on `inputBindingTable` to this panel's own `drop`; created in `onInit`.
     */
    DropTarget dropTarget01;
    
    /**
     * Cell editor installed on column 2, the data-type column, in the constructor.
     */
    final TableCellEditor_4_VarType varTypeCellEditor = new TableCellEditor_4_VarType();
    
    /**
     * Stays Cancel unless the OK button sets it, so closing the dialog any other way makes
     * `designNode` save nothing.
     */
    Const.DialogButton exitDialogButton = Const.DialogButton.Cancel;
    
    DatabaseObjectTreePane dbTreePanel;
    
    /**
     * Created in `designNode`; the OK and cancel buttons close it, so they rely on `designNode`
     * having opened it.
     */
    WfShell_Dialog dlg;
    
    /**
     * Last binding-table row handled by `onInputBindingRowFocused`; -1 means no row has been
     * focused yet.
     */
    int recentFocusRowNo = -1; 

    JButton applyInputExpressButton;
    JButton cancelButton;
    JButton createSceneVarsButton;
    JPanel dbViewContainer;
    JButton fetchBindListButton;
    JPanel flowVarsPane;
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
    JTabbedPane jTabbedPane1;
    JButton okButton;
    JButton restoreButton;
    JEditorPane sqlPane;
    JToolBar toolbar;
    
    /**
     * Receives the status of the `getHibDataConnect` call in `loadMetaEnv`.
     */
    final Ret ret = new Ret();
    
    /**
     * Single listener instance, attached to `sqlPane` in `onInit`.
     */
    DbObjDrop_proc dbObjDrop_proc = new DbObjDrop_proc();
    
    /** Creates a new instance of BDeleteDesignDialog */
    public BDeleteDesignDialog() {
        initComponents();
        
        // Pixel widths for the number, expression and data-type columns, in that order.
        Uitool.setTableColumnWidths(inputBindingTable, new int[]{65, 300, 150});
        inputBindingTable.getColumnModel().getColumn(2).setCellEditor(varTypeCellEditor);
    }

    
    // GEN-BEGIN:initComponents
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        toolbar = new javax.swing.JToolBar();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();
        restoreButton = new javax.swing.JButton();
        createSceneVarsButton = new javax.swing.JButton();
        jSplitPane2 = new javax.swing.JSplitPane();
        jSplitPane3 = new javax.swing.JSplitPane();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        sqlPane = new javax.swing.JEditorPane();
        dbViewContainer = new javax.swing.JPanel();
        jPanel5 = new javax.swing.JPanel();
        jLabel2 = new javax.swing.JLabel();
        jLabel4 = new javax.swing.JLabel();
        jSplitPane1 = new javax.swing.JSplitPane();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jPanel2 = new javax.swing.JPanel();
        jScrollPane2 = new javax.swing.JScrollPane();
        inputBindingTable = new org.jdesktop.swingx.JXTable();
        jPanel3 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        jScrollPane4 = new javax.swing.JScrollPane();
        inputExpressPane = new javax.swing.JEditorPane();
        applyInputExpressButton = new javax.swing.JButton();
        // Declared as a `JPanel` but created as a `FlowVarsTreePane`; `getFlowVarsPane` relies on
        // this when it casts the field back.
        flowVarsPane = new FlowVarsTreePane();
        fetchBindListButton = new javax.swing.JButton();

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

        // The top half holds the database tree beside the SQL pane; the bottom half holds the
        // flow-variable tree beside the binding table.
        jSplitPane2.setDividerLocation(220);
        jSplitPane2.setDividerSize(3);
        jSplitPane2.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);
        jSplitPane3.setDividerLocation(200);
        jSplitPane3.setDividerSize(3);
        jLabel1.setText("查询语句：");

        // Placeholder only; `designNode` calls restore, which replaces it with the node's saved
        // "sql" property.
        sqlPane.setText("select * from dual");
        jScrollPane1.setViewportView(sqlPane);

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .add(jLabel1)
                .addContainerGap(404, Short.MAX_VALUE))
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jScrollPane1)
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 186, Short.MAX_VALUE))
        );
        jSplitPane3.setRightComponent(jPanel1);

        dbViewContainer.setLayout(new java.awt.BorderLayout());
        jSplitPane3.setLeftComponent(dbViewContainer);
        jSplitPane2.setLeftComponent(jSplitPane3);

        jLabel2.setText("参数绑定清单");
        jLabel4.setText("流程变量树：");

        jSplitPane1.setDividerLocation(200);
        jSplitPane1.setDividerSize(3);
        jPanel2.setLayout(new java.awt.BorderLayout());

        // Column 0 holds the parameter number as an Integer, and columns 1 and 2 hold the
        // expression and Java type as Strings. The model makes no cell editable, so rows change
        // only through the apply button, drops, fetch and scene-variable creation.
        inputBindingTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "参数序号", "表达式", "数据类型"
            }
        ) {
            Class[] types = new Class [] {
                java.lang.Integer.class, java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        // Sorting stays off so the view row from `getSelectedRow` or `rowAtPoint` can be used
        // directly as the model row.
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
        jPanel2.add(jScrollPane2, java.awt.BorderLayout.CENTER);

        jLabel3.setText("绑定目标（变量或表达式）：");

        jScrollPane4.setViewportView(inputExpressPane);

        applyInputExpressButton.setText("应用");
        applyInputExpressButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                applyInputExpressButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel3Layout = new org.jdesktop.layout.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(org.jdesktop.layout.GroupLayout.TRAILING, jPanel3Layout.createSequentialGroup()
                .add(jLabel3)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED, 236, Short.MAX_VALUE)
                .add(applyInputExpressButton)
                .addContainerGap())
            .add(jScrollPane4)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel3Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING)
                    .add(applyInputExpressButton)
                    .add(jLabel3))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jScrollPane4, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 51, Short.MAX_VALUE))
        );
        jPanel2.add(jPanel3, java.awt.BorderLayout.PAGE_END);

        jTabbedPane1.addTab("输入绑定", jPanel2);

        jSplitPane1.setRightComponent(jTabbedPane1);

        org.jdesktop.layout.GroupLayout flowVarsPaneLayout = new org.jdesktop.layout.GroupLayout(flowVarsPane);
        flowVarsPane.setLayout(flowVarsPaneLayout);
        flowVarsPaneLayout.setHorizontalGroup(
            flowVarsPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 199, Short.MAX_VALUE)
        );
        flowVarsPaneLayout.setVerticalGroup(
            flowVarsPaneLayout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(0, 202, Short.MAX_VALUE)
        );
        jSplitPane1.setLeftComponent(flowVarsPane);

        fetchBindListButton.setText("取绑定清单");
        fetchBindListButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                fetchBindListButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel5Layout = new org.jdesktop.layout.GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .add(jLabel4)
                .add(133, 133, 133)
                .add(jLabel2)
                .add(140, 140, 140)
                .add(fetchBindListButton)
                .add(114, 114, 114))
            .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 668, Short.MAX_VALUE)
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel5Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel4)
                    .add(fetchBindListButton)
                    .add(jLabel2))
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(jSplitPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE))
        );
        jSplitPane2.setRightComponent(jPanel5);

        add(jSplitPane2, java.awt.BorderLayout.CENTER);

    }// </editor-fold>//GEN-END:initComponents


	/**
	 * Copies the text pane into column 1 of the selected row. Only the table changes; `designNode`
	 * later carries column 1 into the buffered binding or creates a new one.
	 */
	private void applyInputExpressButtonActionPerformed(java.awt.event.ActionEvent evt) {
		int row = inputBindingTable.getSelectedRow();
		if (row == -1) return;		
		inputBindingTable.getModel().setValueAt(inputExpressPane.getText(), row, 1);
	}
    
	/**
	 * If the user declines, the dialog stays open; otherwise it closes with `exitDialogButton`
	 * still Cancel, so nothing is saved.
	 */
	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		boolean b = Wftool.confirmDialog("请注意", "放弃保存。确认吗？");
		if (! b) return;
		
		dlg.close();
	}
	
	/**
	 * Creates one scene variable per binding row and rebinds each row to it. This removes the
	 * node's existing variables named input* and col* and clears both buffers, but only after two
	 * confirmations.
	 */
	private void createSceneVarsButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (tableMeta == null) {
			Wftool.messageDialog("操作步骤错误", JOptionPane.ERROR_MESSAGE, 
					"请先选择表，获得元数据。");
			return;
		}
		
		//列出将被删除的原有情景变量，确认后再继续。
		
		String varNameLeading_input = "input";
		String varNameLeading_col = "col";		
		
		// Gathers the existing variables matching either prefix so the confirmation can name what
		// will be deleted.
		List<String> varsToRemove = wfNode.listSceneVars(varNameLeading_input + "*");
		varsToRemove.addAll(wfNode.listSceneVars(varNameLeading_col + "*"));
		
		//判断是否有冲突变量名
		StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。\n");
		if (! varsToRemove.isEmpty())
			info.append("原有情景变量<").append(Toolfunc.listArray(varsToRemove, "; ")).append(">将被删除。\n");
		info.append("将按照本查询的参数清单创建一个情景变量集。\n确认吗？");
		
		boolean b = Wftool.confirmDialog("确认", info.toString()); 
		if (! b) return;

		
		DefaultTableModel inputBindingModel = getInputBindingTableModel();
		
		//循环创建变量名与参数 绑定对
		Map<String, ParameterVarBindingUnit> bindingMaps_input = new LinkedHashMap<String, ParameterVarBindingUnit>();
		Map<String, ParameterVarBindingUnit> bindingMaps_output = new LinkedHashMap<String, ParameterVarBindingUnit>();
		
		// First pass proposes names. A row numbered 2 yields key "2", variable input_2 and type
		// java.lang.String.
		for (int rowNo = 0; rowNo < inputBindingModel.getRowCount(); rowNo ++) {

			//获得参数序号
			String colName = Integer.toString((Integer)inputBindingModel.getValueAt(rowNo, 0));
			String varName = String.format("%s_%s", varNameLeading_input, colName);
			SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
			sm.toString();
			String mappedJavaType = "java.lang.String";
			ParameterVarBindingUnit u = new ParameterVarBindingUnit(colName, varName, mappedJavaType);
			bindingMaps_input.put(u.getParaKey(), u);
		}
		
		// With no rows there is nothing to create, and the method returns before any dialog opens.
		if (bindingMaps_output.isEmpty() && bindingMaps_input.isEmpty()) return;

		//用对话框配置变量名和类型
		
		SceneVarCreatingDialog dlg = new SceneVarCreatingDialog();
		String title = String.format("创建查询输入输出的情景变量：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
		
		// `SceneVarCreatingDialog` receives the proposed units and may change their names and
		// types; a false return leaves the node, the buffers and the table untouched.
		if (! dlg.work(title, bindingMaps_input, bindingMaps_output)) return; 
		
		// The buffers and the old variables go only once the new variables were accepted.
		runtimePropBindListBuffer_input.clear();
		runtimePropBindListBuffer_output.clear();
		wfNode.removeSceneVars(varNameLeading_input + "*");
		wfNode.removeSceneVars(varNameLeading_col + "*");
		
		//重取参数绑定结果，创建新的参数属性

		for (int rowNo = 0; rowNo < inputBindingModel.getRowCount(); rowNo ++) {
			SimpleStringMapComposer sm = new SimpleStringMapComposer(";");
			String addInfo = sm.toString();
			
			//获得参数序号
			String colName = Integer.toString((Integer)inputBindingModel.getValueAt(rowNo, 0));
			// The second pass looks up each unit by the same number string used as the key in the
			// first pass.
			ParameterVarBindingUnit parameterVarBindingUnit = bindingMaps_input.get(colName); 
			assert parameterVarBindingUnit != null;
			
			//获得对应的情景变量属性
			String mappedJavaType = parameterVarBindingUnit.getVarType();
			char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(mappedJavaType);
			String varName = parameterVarBindingUnit.getBindVar();  

			// The "me." prefix makes `getGlobalWfPropUnit` resolve the target against this node's
			// own properties.
			String inputBindTarget = "me." + varName;

			//创建属性用到的界面描述对象
			WfPropertyView pv = new WfPropertyView(
				 varName,          //propKey , 
				rowNo,      //propEntry , 
				varName,       //  displayTitle , 
				 's',           //displayType , 
				varTypeChar,        //dataType , 
				"", //description , 
				"",   //validator , 
				false,    //validateDisplay , 
				true,     //initUseGlobal , 
				 'c',           //initDisplayType , 
				"",      //globalInitAlias , 
				"",    //selfInitInfo , 
				"",    //initInfo0 , 
				"",      //initInfo1 , 
				false,    //initUseFrame , 
				false,    //linkSql , 
				"",     //propCategory
				false    //noUseButDeleteIt
			);

			//创建属性用到的绑定器对象
			WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(
					wfNode.getDomainId(),
					wfNode.getFlowId(),
					wfNode.getSaveSerial(),
					wfNode.getNodeId(),
					colName, 
					"", 
					mappedJavaType, 
					inputBindTarget, 
					rowNo, 
					"d", "SqlField", 
					addInfo,
					"");

			//关联起来
			runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);
			// Registers the display description, creates an empty property of the chosen type, and
			// writes the target and type into the row so that `designNode` saves them.
			wfNode.custPropViewList.put(varName, pv);
			wfNode.properties.setProp(varName, "", varTypeChar);
			inputBindingModel.setValueAt(inputBindTarget, rowNo, 1);
			inputBindingModel.setValueAt(mappedJavaType, rowNo, 2);						
		}

	}

	/**
	 * Reloads the node's state into the dialog, opens it, and after `open()` returns copies the
	 * SQL and bindings to the node only when OK was pressed.
	 */
	@Override
	public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) 
	{
		Uitool.alternateRowHighlighter_onJXTable(inputBindingTable);
		restoreButtonActionPerformed(null);
		
		String title = String.format("设计可绑定查询：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
		
		/* 打开对话框 */
		dlg = new WfShell_Dialog(app, title, true);
		dlg.setBounds(r);
		dlg.setContentPane(this);
		dlg.open();
		
		if (exitDialogButton == Const.DialogButton.Ok) {
			//配置参数
			String sql = sqlPane.getText().trim();
			// Empty SQL still returns Ok, but the node keeps its previous SQL and bindings because
			// nothing below runs.
			if (sql.length() == 0) {
				Wftool.messageDialog("警告", JOptionPane.WARNING_MESSAGE, "查询SQL为空，本节点不能执行。"); 
				return exitDialogButton; 
			}
			wfNode.properties.setProp("sql", sql);
			
			// The node's input bindings are rebuilt from scratch, so any binding not carried over
			// below is removed from the node.
			wfNode.runtimePropBindList_Input.clear();
			
			for (WfNodeRuntimePropBindI pb :runtimePropBindListBuffer_input.values() )
			{
				// The buffer key is parsed as an int, with 0 if that fails, and matched against
				// column 0. A buffered key "3" with only rows 1 and 2 gives -1, and that binding
				// is dropped.
				int row = Uitool.locateRowByTableColumn(getInputBindingTableModel(), Numtool.parseInt(pb.getRuntimePropKey(), 0), 0);
				if (row == -1) continue;
				// The table's expression and type override whatever the buffered binding held.
				pb.setInputBindingTargetExpress((String) getInputBindingTableModel().getValueAt(row, 1));
				pb.setMappedJavaType((String) getInputBindingTableModel().getValueAt(row, 2));
				
				wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
			}
			// Rows without a buffered binding are saved when an expression was applied to them.
			for (int row = 0; row < getInputBindingTableModel().getRowCount(); row++) {
				String key = String.valueOf(getInputBindingTableModel().getValueAt(row, 0));
				String express = (String) getInputBindingTableModel().getValueAt(row, 1);
				if (runtimePropBindListBuffer_input.containsKey(key) || express == null || express.trim().length() == 0) continue;
				// Such a row gets its type from column 2 and the zero-based row index as its entry
				// order.
				WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(), wfNode.getNodeId(),
						key, "", (String) getInputBindingTableModel().getValueAt(row, 2), express, row, "d", "SqlField", new SimpleStringMapComposer(";").toString(), "");
				wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
			}

			wfNode.runtimePropBindList_Output.clear();
			
			for (WfNodeRuntimePropBindO pb :runtimePropBindListBuffer_output.values() )
				wfNode.runtimePropBindList_Output.put(pb.getRuntimePropKey(), pb);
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
	/**
	 * Handles variable names dragged from the flow-variable tree; only a String dropped on a
	 * `JXTable` is acted on, and any other serialized payload still completes successfully.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void drop(DropTargetDropEvent dtde) {
		try
		{
			Transferable tr = dtde.getTransferable(); // 获取传输的数据
			DataFlavor[] flavors = tr.getTransferDataFlavors(); // 获取由该对象支持的数据类型

			for (int i = 0; i < flavors.length; i++) { // 循环所有的数据类型
				if (flavors[i].isMimeTypeEqual("application/x-java-serialized-object")) {
					dtde.acceptDrop(DnDConstants.ACTION_COPY); // 接受Drop事件
					Object o = tr.getTransferData(flavors[i]);
					
					if (o instanceof String)
					{	
						// Asks the drop context for its component rather than assuming one,
						// because this method is the table's drop listener.
						Component c = dtde.getDropTargetContext().getComponent();
						//判断拖往哪里。拖往表格时更新对应行的绑定。 
						if (c instanceof JXTable)
							onDropToTable((String) o, (JXTable) c, dtde);
					}

					dtde.dropComplete(true); // 拖放完成
					return;
				}
	
			}
			dtde.dropComplete(false);
		}
		catch (Exception e)
		{
			log.error(e);
			dtde.dropComplete(false);
		}
	}
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	
	}
	/**
	 * Rebuilds the binding rows from the current SQL text, one row per `?` numbered from 1. Every
	 * `?` is counted, including one inside a quoted literal.
	 */
	private void fetchBindListButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if (tableMeta == null)
		{
			Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, "尚未选择表。");
			return;
		}
		
		DefaultTableModel inputBindingModel =  (DefaultTableModel) inputBindingTable.getModel();
		// Rows are cleared, but the buffers are not. A buffered binding whose number still matches
		// a row picks up that row's blank expression on Ok unless the row is bound again.
		inputBindingModel.setRowCount(0);
		
		String sql = sqlPane.getText();
		
		int pointer = 0;
		for (int idx = 1;;idx ++) {
			// For "delete T where A = ? and B = ?" this finds two marks and adds rows 1 and 2. The
			// loop ends only through the return when `indexOf` gives -1.
			pointer = sql.indexOf("?", pointer); 
			if (pointer == -1) return;
			inputBindingModel.addRow(new Object[] {idx, "",""});
			
			//下一轮
			pointer += 1;
		}
	}
	
	/**
	 * Resolves a variable name to its property unit, splitting at the first dot only. A name
	 * without a dot, such as "x", and "me.x" both look in this node. "N.x" looks in the node named
	 * N of the working flow. "a.b.c" asks node a for "b.c".
	 */
	private WfPropUnit getGlobalWfPropUnit(String varName) {
		int point = varName.indexOf('.');
		
		if (point == -1) {
			return wfNode.properties.getPropUnit(varName);		
		} else 
		{
			String nodeName = varName.substring(0, point);
			String localVarName = varName.substring(point+1);
			if ("me".equals(nodeName)) {
				return wfNode.properties.getPropUnit(localVarName);
			}

			WfNodeRt n = app.getWorkingWfFlowBuild().getNode(nodeName);
			// An unknown node name yields null, and `onDropToTable` reports that as a failed
			// binding.
			return n == null ? null : n.properties.getPropUnit(localVarName);
		}
	}	
	
	/**
	 * The cast holds because `initComponents` installs a `DefaultTableModel` subclass.
	 */
	DefaultTableModel getInputBindingTableModel()
	{
		return (DefaultTableModel) inputBindingTable.getModel();
	}
	
	/**
	 * Keyboard and mouse selection both go through the same focus handler.
	 */
	private void inputBindingTableKeyReleased(java.awt.event.KeyEvent evt) {
		onInputBindingRowFocused();
	}
	
	private void inputBindingTableMouseClicked(java.awt.event.MouseEvent evt) {
		onInputBindingRowFocused();
	}
	
	
	
	/**
	 * Resolves the database connection for the node's subject, using the subject's "alias"
	 * property, and points the database tree at it. It depends on `dbTreePanel` having been
	 * created earlier in `onInit`.
	 */
	private void loadMetaEnv() {
		if ( ! app.checkLocalMetaContainerReady())
		{
			JOptionPane.showMessageDialog(app.getMainFrame(), "获取元数据发生错误: 连接元数据引擎失败.\n请检查引擎是否启动,并检查JNDI配置.", "错误", JOptionPane.ERROR_MESSAGE);
			return;
		}
		StringBuffer errInfo = new StringBuffer();
		int subjId = wfNode.getSubjectId();
		// A subject id of 0 would mean the node has no subject to take the alias from.
		assert subjId != 0;
		WfSubjectRt subj = app.getWorkingWfFlowBuild().getSubject(wfNode.getSubjectId());
		
		String alias = subj.properties.getPropValAsString("alias");
		workingHdc = app.getLocalMetaDataContainer().getHibDataConnect(alias, true, ret);
		// On failure the tree is left unconfigured and `workingHdc` stays null, which makes table
		// drops do nothing.
		if (workingHdc == null)
		{
			JOptionPane.showMessageDialog(app.getMainFrame(), "获取元数据清单发生错误: 连接<" + alias + ">不存在.\n请检查数据配置，并保证连接名称正确。", "错误", JOptionPane.ERROR_MESSAGE);
			return;
		}

		dbTreePanel.setVisibleChildren(true, true, false, false);
		dbTreePanel.setAlias(alias);
	}
	
	/**
	 * When validation fails, the user may still leave and accept the design. Choosing to stay
	 * keeps the dialog open with `exitDialogButton` unchanged.
	 */
	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		errInfo.setLength(0);
		boolean b = validateDesignData(errInfo);
		if (!b) {
			b = Wftool.confirmDialog("错误", errInfo.toString()+"\n\n退出吗?");
			if (!b)
				return;
		}
		exitDialogButton = Const.DialogButton.Ok;
		dlg.close();
	}

	@Override
	public void onDestroy() {
		
	}
	
	public void onDockCompAction(String name, String value)
	{
		
	}

	/**
	 * Binds the row under the drop point to the dropped variable name. It asks first when a
	 * buffered binding with that row's number is already non-empty, then updates the row, the text
	 * pane and the buffer.
	 */
	private void onDropToTable(String o, JXTable table, DropTargetDropEvent dtde) {
		Point pt = dtde.getLocation();
		int row = table.rowAtPoint(pt);
		// A drop below the last row, or outside the table's rows, is ignored.
		if (row < 0) return;
		
		// Selects the target row so it is visibly the one being rebound.
		table.changeSelection(row, 0, false, false);

		DefaultTableModel tm = (DefaultTableModel)table.getModel();
		
		// The buffer lookups in this method use the parameter number in column 0 as the key.
		String key = String.valueOf(tm.getValueAt(row, 0));
		
		StringBuffer confirmInfo = new StringBuffer();

		if (table == inputBindingTable)
		{
			WfNodeRuntimePropBindI pb = runtimePropBindListBuffer_input.get(key);

			if (pb != null && ! pb.isBindingsEmpty())
				confirmInfo.append(String.format("参数<%s>的输入绑定(当前为<%s>)将被替代为<%s>\n",
						pb.getRuntimePropKey(), pb.getInputBindingTargetExpress(), o));
		}
			
		// The confirmation appears only when there is an existing binding to replace; declining
		// leaves everything as it was.
		if (confirmInfo.length() != 0)
		{
			confirmInfo.append("\n确认吗?");
			boolean b = Wftool.confirmDialog("绑定替换确认", confirmInfo.toString()); 
			if (!  b) return;
			
			runtimePropBindListBuffer_output.remove(key);
		}
		
		if (table == inputBindingTable)
		{
			// An unresolved name aborts here, after any confirmation, with the row left unchanged.
			WfPropUnit u = getGlobalWfPropUnit(o);			
			if (u == null) {
				Wftool.messageDialogFmt("信息", JOptionPane.ERROR_MESSAGE, "绑定失败：<%s>。请检查变量是否存在。", o);
				return;
			}
			char varTypeChar	= u.getVarType();
			// The property's type character is converted to the Java type name shown in column 2.
			String mappedJavaType = WfRuntimeJavaShell.getVarTypeStringFromChar(varTypeChar);
			
			tm.setValueAt(o, row, 1);
			tm.setValueAt(mappedJavaType, row, 2);
			inputExpressPane.setText(o);
			
			//更新绑定器
			String inputBindTarget = o;

			SimpleStringMapComposer sm = new SimpleStringMapComposer(";");

			String addInfo = sm.toString();
		
			WfNodeRuntimePropBindI pb = runtimePropBindListBuffer_input.get(key);
			// A row without a buffered binding gets a new one keyed by its number string, with the
			// row index as its entry order.
			if (pb == null) {
				pb = new WfNodeRuntimePropBindI(
						wfNode.getDomainId(),
						wfNode.getFlowId(),
						wfNode.getSaveSerial(),
						wfNode.getNodeId(),
						key, 
						"", 
						mappedJavaType, 
						inputBindTarget, 
						row, 
						"d", 
						"SqlField", 
						addInfo,
						"");
				runtimePropBindListBuffer_input.put(key, pb);
			} else {
				pb.setInputBindingTargetExpress(o);
				pb.setMappedJavaType(mappedJavaType);						
			}
		}
		
	}
	
	/** 对话框初始化 需要设置实际的对话框实例 */
	@Override
	public boolean onInit(StringBuffer errInfo)
	{
		//设置按钮图标
		fetchBindListButton.setIcon(Wftool.getIcon("ApplyDown.gif", Const.WfIconType.Toolbar));
		// The button icons are set here, not in `initComponents`.
		applyInputExpressButton.setIcon(Wftool.getIcon("ApplyUp.gif", Const.WfIconType.Toolbar));
		
		// The tree has to exist before `loadMetaEnv`, which configures it for the connection
		// alias.
		dbTreePanel = new DatabaseObjectTreePane();
		dbViewContainer.add(dbTreePanel, java.awt.BorderLayout.CENTER);
		
		dbTreePanel.wfinit();
		
		// The variable tree is built from the working flow and this node, so `setEnv` must already
		// have run.
		getFlowVarsPane().wfinit(app.getWorkingWfFlowBuild(), wfNode);
		
		loadMetaEnv();
		
		// The drop targets are attached last, after the connection and trees are set up; SQL-pane
		// drops go to `dbObjDrop_proc` and table drops to this panel.
		dropTarget_sql = new DropTarget(sqlPane, dbObjDrop_proc);
		dropTarget01 = new DropTarget(inputBindingTable, this);
		
		return true; 
	}
	
	/** 当选定列绑定测等焦点发生变化时处理 */
	protected void onInputBindingRowFocused()
	{
		int row = inputBindingTable.getSelectedRow();
		// Nothing happens when no row is selected or when the same row is reported again.
		if (row == -1 || row == this.recentFocusRowNo) return;
		// The very first focused row is only recorded; from the next change of row on, that row's
		// expression is shown in the text pane.
		if (this.recentFocusRowNo != -1) 
		{
			//显示绑定情况
			inputExpressPane.setText((String)getInputBindingTableModel().getValueAt(row, 1));
		}
		this.recentFocusRowNo = row;
	}
	
	/** 恢复默认 */
	private void restoreButtonActionPerformed(java.awt.event.ActionEvent evt) {
		//配置SQL
		sqlPane.setText(wfNode.properties.getPropValAsString("sql"));
		
		int rowNo = 0;
		
		// The buffer is rebuilt from the node's saved bindings, which discards edits not yet
		// saved.
		runtimePropBindListBuffer_input.clear();
		
		DefaultTableModel inputBindingModel =  getInputBindingTableModel();
		inputBindingModel.setRowCount(0);
		
		//配置输入绑定
		for (WfNodeRuntimePropBindI pb: wfNode.runtimePropBindList_Input.values())
		{
			runtimePropBindListBuffer_input.put(pb.getRuntimePropKey(), pb);
			// Rows are numbered 1, 2, … in the iteration order of the node's bindings, not from
			// each binding's own key.
			int colNo = rowNo + 1;  
			String scale = "";
			String dataType = "";
			inputBindingModel.addRow(new Object[] {colNo, pb.getInputBindingTargetExpress(), pb.getMappedJavaType()});
			rowNo ++;
		}
		rowNo = 0;
		
		// The output buffer starts empty on each restore.
		runtimePropBindListBuffer_output.clear();

	}

	/**
	 * Stores only the node. The `app` argument is not read, because the field holds the global
	 * studio app, and `envProps` is ignored.
	 */
	@Override
	public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) 
	{
		this.wfNode = wfNode;
		// The assertion runs after the assignment, so with assertions disabled a null node is
		// stored and fails later in `onInit`.
		assert wfNode != null;
	}
	
	/**
	 * 验证设计数据合法性
	 */
	private boolean validateDesignData(StringBuffer err) {
		
		
		return true;
	}


	private void setFlowVarsPane(FlowVarsTreePane flowVarsPane) {
		this.flowVarsPane = flowVarsPane;
	}


	/**
	 * The cast is valid because `initComponents` creates the field as a `FlowVarsTreePane`.
	 */
	private FlowVarsTreePane getFlowVarsPane() {
		return (FlowVarsTreePane)flowVarsPane;
	}
}
