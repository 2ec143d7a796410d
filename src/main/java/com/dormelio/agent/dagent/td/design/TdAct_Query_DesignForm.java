/*
 * Node designer for a table-data query. The user writes SQL, samples it to learn the result
 * columns, then binds each '?' parameter to an expression and each result column to a flow
 * variable. setEnv and onInit must run before designNode: they set the node, build the database
 * and variable trees, open the subject's data connection and install drop targets. designNode
 * reloads tables and buffers from the node, shows the modal dialog and, on OK, writes the SQL and
 * both binding lists back. Input bindings are saved from the table rows, output bindings from the
 * bindBuffer_output map.
 */
package com.dormelio.agent.dagent.td.design;

import com.dormelio.agent.dagent.fb.DatabaseObjectTreePane;
import com.dormelio.agent.dagent.fb.ParameterVarBindingUnit;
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
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.gui.util.WfShell_Dialog;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JDialog;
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
 * Design panel for a table-data query node: the SQL (node property "sql"), its '?' parameters
 * bound to flow variables (input) and its result columns (output). Subclasses add to the south
 * split and hook into the dialog (initDlg), the save (savePropertiesEx) and the output scene
 * variables (isOutputSceneVarsEnable).
 */
public class TdAct_Query_DesignForm extends JPanel implements I_NodeDesigner {

    /**
     * Shared logger; acceptDroppedObject reports drops whose data could not be read.
     */
    public static final Log log = LogFactory.getLog();

    public static final Font defFont = new Font("宋体", Font.PLAIN, 12);

    /**
     * The studio app is fetched once when the form is constructed; metadata, flow and dialog calls
     * all go through it.
     */
    final AbstractStudioApp app = AbstractStudioApp.getApp();
    /**
     * Set by setEnv; every other method dereferences it, so it must be set first.
     */
    protected WfNodeRt wfNode;
    /**
     * Set by loadMetaEnv and left null when the metadata engine or the alias is unavailable;
     * sampling and pasting check for null.
     */
    HibDataConnect workingHdc = null;
    /**
     * Result holder passed to metadata calls; fetchMetaAndSample reads its success flag and
     * message after the sample query.
     */
    final Ret ret = new Ret();
    /** 取样本得到的列定义, 按列名 */
    final Map<String, QueryColumn> colMetas = new LinkedHashMap<String, QueryColumn>();
    /** key: 参数序号 "1".."n" */
    final Map<String, WfNodeRuntimePropBindI> bindBuffer_input = new LinkedHashMap<String, WfNodeRuntimePropBindI>();
    /** key: 输出字段名(输出表第 1 列) */
    final Map<String, WfNodeRuntimePropBindO> bindBuffer_output = new LinkedHashMap<String, WfNodeRuntimePropBindO>();
    /**
     * Reset to Cancel before each dialog; only the OK button sets Ok, so any other way of closing
     * discards the edits.
     */
    Const.DialogButton exitButton = Const.DialogButton.Cancel;
    /**
     * Created anew in each designNode call; the OK and cancel buttons close it.
     */
    WfShell_Dialog dlg;

    /**
     * Holds the query text; designNode saves its trimmed text to the node property sql.
     */
    final JEditorPane sqlPane = new JEditorPane();
    /**
     * fetchMetaAndSample rebuilds its columns and rows from each sample query, casting its model
     * to DefaultTableModel.
     */
    final JXTable sampleDataTable = new JXTable();
    final JXTable inputBindingTable = new JXTable();
    final JXTable outputBindingTable = new JXTable();
    /**
     * Edit pane for the selected input row's expression; the apply button copies its text back
     * into the table.
     */
    final JEditorPane inputExpressPane = new JEditorPane();
    final JPanel dbViewContainer = new JPanel(new BorderLayout());
    /**
     * Source of the dragged variable names; initialised in onInit with the working flow and this
     * node.
     */
    final FlowVarsTreePane flowVarsTreePane = new FlowVarsTreePane();
    /**
     * Tab 0 holds the input bindings and tab 1 the output bindings; designNode opens on tab 1.
     */
    final JTabbedPane bindingTabs = new JTabbedPane();
    final JSplitPane northSplit = new JSplitPane();
    final JSplitPane southSplit = new JSplitPane();
    /**
     * Created in onInit rather than in the constructor, so loadMetaEnv must run after it exists.
     */
    DatabaseObjectTreePane dbTreePanel;

    /** Creates new form TdAct_Query_DesignForm */
    public TdAct_Query_DesignForm() {
        // Builds widgets only; node data is loaded later, each time designNode runs.
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        JToolBar toolbar = new JToolBar();
        toolbar.add(makeButton(null, "ok.gif", "确定", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Records the choice before closing, because designNode reads exitButton after the
                // modal open returns.
                exitButton = Const.DialogButton.Ok;
                dlg.close();
            }
        }));
        toolbar.add(makeButton(null, "cancel.gif", "取消", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Closes only after confirmation; exitButton stays Cancel, so nothing is saved.
                if (Wftool.confirmDialog("请注意", "放弃保存。确认吗？")) dlg.close();
            }
        }));
        toolbar.add(makeButton(null, "restore.gif", "恢复", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Discards table and buffer edits and reloads everything from the node's saved
                // properties.
                restoreFromNode();
            }
        }));
        toolbar.add(makeButton(null, "SceneVars.gif", "创建情景变量", new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                createSceneVars();
            }
        }));
        add(toolbar, BorderLayout.NORTH);

        // 上: 库对象树 | 查询语句与样本数据
        JPanel sqlPanel = new JPanel(new BorderLayout());
        JPanel sqlHead = new JPanel(new BorderLayout());
        sqlHead.add(new JLabel("查询语句："), BorderLayout.WEST);
        sqlHead.add(makeButton("取样本", null, null, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fetchMetaAndSample();
            }
        }), BorderLayout.EAST);
        sqlPanel.add(sqlHead, BorderLayout.NORTH);
        JSplitPane sqlSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(sqlPane), new JScrollPane(sampleDataTable));
        sqlSplit.setDividerLocation(90);
        sqlSplit.setDividerSize(3);
        sqlPanel.add(sqlSplit, BorderLayout.CENTER);
        northSplit.setLeftComponent(dbViewContainer);
        northSplit.setRightComponent(sqlPanel);
        northSplit.setDividerLocation(200);
        northSplit.setDividerSize(3);

        // 下: 流程变量树 | 输入/输出绑定
        inputBindingTable.setModel(newBindingModel(new String[]{"参数序号", "表达式", "数据类型"}, Integer.class));
        // Column 0 holds Integers in both models, the parameter number for inputs and a running
        // number for outputs; the other columns are Strings and no cell can be edited in place.
        outputBindingTable.setModel(newBindingModel(new String[]{"输出序号", "字段名", "数据类型", "被绑定变量"}, Integer.class));
        // 行号直接当作模型行号使用, 不排序
        inputBindingTable.setSortable(false);
        outputBindingTable.setSortable(false);
        Uitool.setTableColumnWidths(inputBindingTable, new int[]{65, 300, 150});
        Uitool.setTableColumnWidths(outputBindingTable, new int[]{65, 150, 200, 200});
        inputBindingTable.getSelectionModel().addListSelectionListener(new javax.swing.event.ListSelectionListener() {
            public void valueChanged(javax.swing.event.ListSelectionEvent e) {
                // Adjusting events are skipped, so the pane updates once per selection change.
                int row = inputBindingTable.getSelectedRow();
                if (!e.getValueIsAdjusting() && row != -1) {
                    inputExpressPane.setText((String) getInputBindingTableModel().getValueAt(row, 1));
                }
            }
        });
        JPanel inputPanel = new JPanel(new BorderLayout());
        inputPanel.add(new JScrollPane(inputBindingTable), BorderLayout.CENTER);
        JPanel expressPanel = new JPanel(new BorderLayout());
        JPanel expressHead = new JPanel(new BorderLayout());
        expressHead.add(new JLabel("绑定目标（变量或表达式）："), BorderLayout.WEST);
        expressHead.add(makeButton("应用", null, null, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // With no row selected the pane text is not applied anywhere.
                int row = inputBindingTable.getSelectedRow();
                if (row == -1) return;
                // 只改表格; 确定时由表格回写到绑定
                inputBindingTable.setValueAt(inputExpressPane.getText(), row, 1);
            }
        }), BorderLayout.EAST);
        expressPanel.add(expressHead, BorderLayout.NORTH);
        JScrollPane expressSP = new JScrollPane(inputExpressPane);
        expressSP.setPreferredSize(new java.awt.Dimension(100, 60));
        expressPanel.add(expressSP, BorderLayout.CENTER);
        inputPanel.add(expressPanel, BorderLayout.SOUTH);
        bindingTabs.addTab("输入绑定", inputPanel);
        bindingTabs.addTab("输出绑定", new JScrollPane(outputBindingTable));
        southSplit.setLeftComponent(flowVarsTreePane);
        southSplit.setRightComponent(bindingTabs);
        southSplit.setDividerLocation(200);
        southSplit.setDividerSize(3);
        JPanel southPanel = new JPanel(new BorderLayout());
        JPanel southHead = new JPanel(new BorderLayout());
        southHead.add(new JLabel("参数绑定清单："), BorderLayout.WEST);
        southHead.add(makeButton("取绑定清单", null, null, new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fetchBindList();
            }
        }), BorderLayout.EAST);
        southPanel.add(southHead, BorderLayout.NORTH);
        southPanel.add(southSplit, BorderLayout.CENTER);

        JSplitPane mainSplit = new JSplitPane(JSplitPane.VERTICAL_SPLIT, northSplit, southPanel);
        mainSplit.setDividerLocation(220);
        mainSplit.setDividerSize(3);
        add(mainSplit, BorderLayout.CENTER);
    }

    /**
     * text, icon and tip may each be null; a null icon leaves a text-only button, and the icon
     * name is resolved as a toolbar icon.
     */
    private JButton makeButton(String text, String icon, String tip, ActionListener l) {
        JButton b = new JButton(text);
        if (icon != null) b.setIcon(Wftool.getIcon(icon, Const.WfIconType.Toolbar));
        b.setToolTipText(tip);
        b.addActionListener(l);
        return b;
    }

    @SuppressWarnings("serial")
    private DefaultTableModel newBindingModel(String[] cols, final Class<?> col0Class) {
        return new DefaultTableModel(new Object[0][], cols) {
            public Class<?> getColumnClass(int columnIndex) {
                return columnIndex == 0 ? col0Class : String.class;
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return false;
            }
        };
    }

    /**
     * The cast holds because initComponents installs DefaultTableModel subclasses on both binding
     * tables.
     */
    DefaultTableModel getInputBindingTableModel() {
        return (DefaultTableModel) inputBindingTable.getModel();
    }

    DefaultTableModel getOutBindingTableModel() {
        return (DefaultTableModel) outputBindingTable.getModel();
    }

    /** 下部分割面板: 左为流程变量树, 右为输入/输出绑定 */
    public JSplitPane getSouthSplitPane() {
        return southSplit;
    }

    /** 输出绑定表: 输出序号, 字段名, 数据类型, 被绑定变量 */
    public JXTable getOutputBindingTable() {
        return outputBindingTable;
    }

    /** 是否为输出字段创建情景变量并绑定 */
    protected boolean isOutputSceneVarsEnable() {
        // Subclasses return false to leave output columns out of scene-variable creation;
        // createSceneVars then neither checks for sample metadata nor removes col* variables.
        return true;
    }

    /** 对话框建好、显示之前调用; 子类可改标题或装入自己的设计 */
    protected void initDlg(JDialog dlg) {
        // Needs wfNode set through setEnv.
        dlg.setTitle(String.format("设计 表数据:可绑定查询 节点：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName()));
    }

    /** 确定保存查询设计之后调用; 子类保存自己的属性 */
    protected void savePropertiesEx() {
    }

    @Override
    public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
        // Only the node is kept; the app used elsewhere is the one fetched at construction.
        this.wfNode = wfNode;
        assert wfNode != null;
    }

    @Override
    public boolean onInit(StringBuffer errInfo) {
        // The tree must exist before loadMetaEnv configures it with the alias.
        dbTreePanel = new DatabaseObjectTreePane();
        dbViewContainer.add(dbTreePanel, BorderLayout.CENTER);
        dbTreePanel.wfinit();
        flowVarsTreePane.wfinit(app.getWorkingWfFlowBuild(), wfNode);
        // Connection problems are reported to the user but do not fail initialisation; workingHdc
        // then stays null.
        loadMetaEnv();
        // 库对象树的表拖到语句区; 流程变量名拖到绑定表
        new DropTarget(sqlPane, new DropTargetAdapter() {
            // Only the first dropped item is used, and only a table element produces SQL.
            public void drop(DropTargetDropEvent dtde) {
                Object data = acceptDroppedObject(dtde);
                if (data instanceof TransferableArrayList && !((TransferableArrayList) data).isEmpty()) {
                    Object dbobj = ((TransferableArrayList) data).get(0);
                    if (dbobj instanceof Meta_TableElement) pasteDefaultSql((Meta_TableElement) dbobj);
                }
            }
        });
        new DropTarget(inputBindingTable, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent dtde) {
                Object data = acceptDroppedObject(dtde);
                // rowAtPoint gives -1 outside any row, which onDropToTable ignores.
                if (data instanceof String) onDropToTable((String) data, inputBindingTable, inputBindingTable.rowAtPoint(dtde.getLocation()));
            }
        });
        new DropTarget(outputBindingTable, new DropTargetAdapter() {
            public void drop(DropTargetDropEvent dtde) {
                Object data = acceptDroppedObject(dtde);
                if (data instanceof String) onDropToTable((String) data, outputBindingTable, outputBindingTable.rowAtPoint(dtde.getLocation()));
            }
        });
        return true;
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {
        Uitool.alternateRowHighlighter_onJXTable(inputBindingTable);
        Uitool.alternateRowHighlighter_onJXTable(outputBindingTable);
        // Reloading first makes each session start from the saved node rather than from an earlier
        // cancelled session.
        restoreFromNode();
        bindingTabs.setSelectedIndex(1);
        exitButton = Const.DialogButton.Cancel;
        // Modal dialog with an empty title; initDlg sets the title before it opens.
        dlg = new WfShell_Dialog(app, "", true);
        dlg.setBounds(r);
        dlg.setContentPane(this);
        initDlg(dlg);
        // 模态, 关闭后才返回
        dlg.open();
        // Any result other than OK returns without touching the node.
        if (exitButton != Const.DialogButton.Ok) return exitButton;
        String sql = sqlPane.getText().trim();
        // An empty query leaves the node unchanged after a warning.
        if (sql.length() == 0) {
            Wftool.messageDialog("警告", JOptionPane.WARNING_MESSAGE, "查询SQL为空，本节点不能执行。");
            return exitButton;
        }
        // From here the node's SQL and both binding lists are replaced.
        wfNode.properties.setProp("sql", sql);
        // Cleared before the rebuild so the node keeps exactly the rows now in the table.
        wfNode.runtimePropBindList_Input.clear();
        DefaultTableModel im = getInputBindingTableModel();
        for (int row = 0; row < im.getRowCount(); row++) {
            // 表达式与类型以表格为准("应用"只改表格); 已不在表中的参数丢弃
            String key = Integer.toString((Integer) im.getValueAt(row, 0));
            String express = (String) im.getValueAt(row, 1);
            // A buffered binding is reused so its other fields survive; a row with no buffer entry
            // and an empty expression is skipped, e.g. a parameter 3 that was never bound stays
            // unbound.
            WfNodeRuntimePropBindI pb = bindBuffer_input.get(key);
            if (pb == null) {
                if (express == null || express.length() == 0) continue;
                // The new binding is keyed by the parameter number and carries the row as its
                // order plus the table's type and expression; the other literal arguments are the
                // same ones onDropToTable and createSceneVars use.
                pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(),
                    wfNode.getNodeId(), key, "", (String) im.getValueAt(row, 2), express, row, "d", "SqlField", "", "");
            }
            pb.setInputBindingTargetExpress(express);
            pb.setMappedJavaType((String) im.getValueAt(row, 2));
            // Stored under the binding's own runtime key, which is the parameter number for
            // bindings created in this form.
            wfNode.runtimePropBindList_Input.put(pb.getRuntimePropKey(), pb);
        }
        // Output bindings come straight from the buffer, not from the table rows.
        wfNode.runtimePropBindList_Output.clear();
        for (WfNodeRuntimePropBindO pb : bindBuffer_output.values()) {
            wfNode.runtimePropBindList_Output.put(pb.getRuntimePropKey(), pb);
        }
        // Subclass properties are saved only after the query design has been written.
        savePropertiesEx();
        return exitButton;
    }

    /** 从节点属性恢复设计 */
    void restoreFromNode() {
        // Only the SQL and the two binding tables are reset; the sample table and colMetas keep
        // their contents.
        sqlPane.setText(wfNode.properties.getPropValAsString("sql"));
        bindBuffer_input.clear();
        DefaultTableModel im = getInputBindingTableModel();
        im.setRowCount(0);
        for (WfNodeRuntimePropBindI pb : wfNode.runtimePropBindList_Input.values()) {
            bindBuffer_input.put(pb.getRuntimePropKey(), pb);
            // Column 0 holds the key parsed as an integer, with the next row number passed as the
            // default.
            im.addRow(new Object[]{Numtool.parseInt(pb.getRuntimePropKey(), im.getRowCount() + 1), pb.getInputBindingTargetExpress(),
                pb.getMappedJavaType()});
        }
        bindBuffer_output.clear();
        DefaultTableModel om = getOutBindingTableModel();
        om.setRowCount(0);
        for (WfNodeRuntimePropBindO pb : wfNode.runtimePropBindList_Output.values()) {
            bindBuffer_output.put(pb.getRuntimePropKey(), pb);
            // Output rows are numbered in load order and keyed by field name in column 1, the key
            // onDropToTable reads.
            om.addRow(new Object[]{om.getRowCount() + 1, pb.getRuntimePropKey(), pb.getRuntimePropDataType(), pb.getOutputBindingTargetVar()});
        }
    }

    /** 连接取自节点主题的属性 alias */
    private void loadMetaEnv() {
        // Without the local metadata engine the tree gets no alias and workingHdc stays null.
        if (!app.checkLocalMetaContainerReady()) {
            JOptionPane.showMessageDialog(app.getMainFrame(), "获取元数据发生错误: 连接元数据引擎失败.\n请检查引擎是否启动,并检查JNDI配置.",
                "错误", JOptionPane.ERROR_MESSAGE);
            return;
        }
        WfSubjectRt subj = app.getWorkingWfFlowBuild().getSubject(wfNode.getSubjectId());
        // A missing subject gives a null alias.
        String alias = subj == null ? null : subj.properties.getPropValAsString("alias");
        workingHdc = app.getLocalMetaDataContainer().getHibDataConnect(alias, true, ret);
        if (workingHdc == null) {
            JOptionPane.showMessageDialog(app.getMainFrame(), "获取元数据清单发生错误: 连接<" + alias + ">不存在.\n请检查数据配置，并保证连接名称正确。", "错误",
                JOptionPane.ERROR_MESSAGE);
            return;
        }
        dbTreePanel.setVisibleChildren(true, true, false, true);
        dbTreePanel.setAlias(alias);
    }

    /** 取样本: 选中的语句或全部语句, 占位符之前的部分 */
    private void fetchMetaAndSample() {
        if (workingHdc == null) {
            Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE, "本节点主题没有可用的数据连接。");
            return;
        }
        // A selection takes precedence over the whole text, so part of the statement can be
        // sampled.
        String sql = sqlPane.getSelectedText();
        if (sql == null || sql.length() == 0) sql = sqlPane.getText();
        // The sample query may not contain placeholders, so the text is cut at the first "where",
        // matched case-insensitively, or else at the first '?'; e.g. "select a from t where id =
        // ?" becomes "select a from t ". The user must confirm the cut statement.
        if (sql.contains("?")) {
            int end = sql.toLowerCase().indexOf("where");
            if (end == -1) end = sql.indexOf("?");
            sql = sql.substring(0, end);
            if (!Wftool.confirmDialogFmt("提示", "取样本数据时，不能有占位符号 。系统按如下语句取样本数据：\n%s\n\n确认吗?", sql)) return;
        }
        // Blank text runs nothing.
        if (sql.trim().length() == 0) return;
        MetaClientApi api = app.getLocalMetaDataContainer().getMetaClientApi();
        List<QueryColumn> cols = new ArrayList<QueryColumn>();
        // Cleared before the query, so a failed sample leaves colMetas empty and fetchBindList
        // then refuses to run.
        colMetas.clear();
        // The call fills cols with the result column definitions and returns the sample rows.
        List<Object[]> datas = api.getSqlSampleData(workingHdc.getAlias(), sql, 1, cols, ret);
        DefaultTableModel sm = (DefaultTableModel) sampleDataTable.getModel();
        // The sample table is emptied before the success check, so an error leaves it blank.
        sm.setRowCount(0);
        sm.setColumnCount(0);
        if (!ret.isRetSuccess()) {
            Wftool.messageDialogFmt("查询错误", JOptionPane.ERROR_MESSAGE, "查询错误：%s", ret.getInfo());
            return;
        }
        int idx = 0, widths[] = new int[cols.size()];
        for (QueryColumn cm : cols) {
            // The width grows with the name, e.g. a 10-character name gets 20 + 10*6 = 80 pixels.
            widths[idx++] = 20 + cm.getName().length() * 6;
            // Keyed by name, so two result columns with the same name keep only the last
            // definition, though both appear in the sample table.
            colMetas.put(cm.getName(), cm);
            sm.addColumn(cm.getName());
        }
        Uitool.setTableColumnWidths(sampleDataTable, widths);
        if (datas != null) {
            for (Object[] row : datas) sm.addRow(row);
        }
    }

    /** 输出行取自样本列定义; 输入行每个 '?' 一行, 序号 1..n */
    private void fetchBindList() {
        // Output rows come from the sample's column metadata, so a sample is required first.
        if (colMetas.isEmpty()) {
            Wftool.messageDialog("信息", JOptionPane.INFORMATION_MESSAGE, "尚未提取样例数据。");
            return;
        }
        DefaultTableModel om = getOutBindingTableModel();
        om.setRowCount(0);
        for (QueryColumn cm : colMetas.values()) {
            // The type shows as name(precision[,scale]), e.g. DECIMAL with precision 10 and scale
            // 2 gives DECIMAL(10,2), and scale 0 gives DECIMAL(10).
            String scale = cm.getScale() == 0 ? "" : String.format(",%d", cm.getScale());
            // Bindings already buffered for a column still in the result are shown again.
            WfNodeRuntimePropBindO pb = bindBuffer_output.get(cm.getName());
            om.addRow(new Object[]{om.getRowCount() + 1, cm.getName(), String.format("%s(%d%s)", cm.getTypeName(), cm.getPrecision(), scale),
                pb == null ? "" : pb.getOutputBindingTargetVar()});
        }
        // Bindings for columns no longer in the result leave the buffer, so designNode does not
        // save them.
        bindBuffer_output.keySet().retainAll(colMetas.keySet());
        DefaultTableModel im = getInputBindingTableModel();
        im.setRowCount(0);
        // Counts every '?' in the full text, not just a selection; each gets the next number and
        // its buffered binding, if any.
        String sql = sqlPane.getText();
        for (int p = sql.indexOf('?'); p != -1; p = sql.indexOf('?', p + 1)) {
            int no = im.getRowCount() + 1;
            WfNodeRuntimePropBindI pb = bindBuffer_input.get(Integer.toString(no));
            im.addRow(new Object[]{no, pb == null ? "" : pb.getInputBindingTargetExpress(), pb == null ? "" : pb.getMappedJavaType()});
        }
    }

    /** "x"、"me.x" 为本节点变量, "n.x" 为节点 n 的变量 */
    private WfPropUnit getGlobalWfPropUnit(String varName) {
        // e.g. "amount" and "me.amount" read this node's property, while "load.amount" reads
        // property amount of node load, and a missing node gives null; only the first dot splits,
        // so "a.b.c" looks up b.c on node a.
        int point = varName.indexOf('.');
        if (point == -1) return wfNode.properties.getPropUnit(varName);
        String nodeName = varName.substring(0, point);
        String localVarName = varName.substring(point + 1);
        if ("me".equals(nodeName)) return wfNode.properties.getPropUnit(localVarName);
        WfNodeRt n = app.getWorkingWfFlowBuild().getNode(nodeName);
        return n == null ? null : n.properties.getPropUnit(localVarName);
    }

    /** 把拖入的流程变量绑定到目标行 */
    void onDropToTable(String dropped, JXTable table, int row) {
        // Drops outside any row are ignored.
        if (row < 0) return;
        // Selects the target row so that the input selection listener moves the edit pane to it.
        table.changeSelection(row, 0, false, false);
        DefaultTableModel tm = (DefaultTableModel) table.getModel();
        boolean input = table == inputBindingTable;
        // The buffer key is the parameter number for input rows and the field name for output
        // rows.
        String key = input ? Integer.toString((Integer) tm.getValueAt(row, 0)) : (String) tm.getValueAt(row, 1);
        String current = input ? (bindBuffer_input.containsKey(key) ? bindBuffer_input.get(key).getInputBindingTargetExpress() : "")
            : (bindBuffer_output.containsKey(key) ? bindBuffer_output.get(key).getOutputBindingTargetVar() : "");
        // An existing non-empty binding is replaced only after the user confirms.
        if (current != null && current.length() != 0
            && !Wftool.confirmDialog("绑定替换确认", String.format("参数<%s>的绑定(当前为<%s>)将被替代为<%s>\n\n确认吗?", key, current, dropped))) return;
        // The dropped name must resolve to an existing property; its type char gives the mapped
        // Java type.
        WfPropUnit u = getGlobalWfPropUnit(dropped);
        if (u == null) {
            Wftool.messageDialogFmt("信息", JOptionPane.ERROR_MESSAGE, "绑定失败：<%s>。请检查变量是否存在。", dropped);
            return;
        }
        String mappedJavaType = WfRuntimeJavaShell.getVarTypeStringFromChar(u.getVarType());
        if (input) {
            // Input drops update both the table and the buffer; designNode later takes the
            // expression and type from the table.
            tm.setValueAt(dropped, row, 1);
            tm.setValueAt(mappedJavaType, row, 2);
            inputExpressPane.setText(dropped);
            WfNodeRuntimePropBindI pb = bindBuffer_input.get(key);
            if (pb == null) {
                bindBuffer_input.put(key, new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(),
                    wfNode.getNodeId(), key, "", mappedJavaType, dropped, row, "d", "SqlField", "", ""));
            } else {
                pb.setInputBindingTargetExpress(dropped);
                pb.setMappedJavaType(mappedJavaType);
            }
        } else {
            // Output drops update column 3 and the buffer; the saved output comes from the buffer.
            tm.setValueAt(dropped, row, 3);
            WfNodeRuntimePropBindO pb = bindBuffer_output.get(key);
            if (pb == null) {
                // Without sample metadata for the field, the data type is left empty.
                String dataType = colMetas.get(key) == null ? "" : colMetas.get(key).getTypeName();
                bindBuffer_output.put(key, new WfNodeRuntimePropBindO(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(),
                    wfNode.getNodeId(), key, dataType, mappedJavaType, dropped, row, "d", "SqlField", "", ""));
            } else {
                pb.setOutputBindingTargetVar(dropped);
                pb.setMappedJavaType(mappedJavaType);
            }
        }
    }

    /** 按输入行(及允许时的输出行)创建本节点情景变量 input_n / col_x 并绑定 */
    private void createSceneVars() {
        boolean withOutput = isOutputSceneVarsEnable();
        DefaultTableModel im = getInputBindingTableModel();
        DefaultTableModel om = getOutBindingTableModel();
        // Output variables need sample metadata for their Java types; with no output rows the
        // check does not apply.
        if (withOutput && colMetas.isEmpty() && om.getRowCount() != 0) {
            Wftool.messageDialog("操作步骤错误", JOptionPane.ERROR_MESSAGE, "尚未提取元数据。请先提取样例数据，获得查询元数据。");
            return;
        }
        // Existing input* and col* scene variables are listed so the user sees what will be
        // removed.
        List<String> old = wfNode.listSceneVars("input*");
        if (withOutput) old.addAll(wfNode.listSceneVars("col*"));
        StringBuffer info = new StringBuffer("创建情景变量并进行参数绑定。\n");
        if (!old.isEmpty()) info.append("原有情景变量<").append(Toolfunc.listArray(old, "; ")).append(">将被删除。\n");
        info.append("将按照本查询的参数清单创建一个情景变量集。\n确认吗？");
        if (!Wftool.confirmDialog("确认", info.toString())) return;
        Map<String, ParameterVarBindingUnit> units_input = new LinkedHashMap<String, ParameterVarBindingUnit>();
        Map<String, ParameterVarBindingUnit> units_output = new LinkedHashMap<String, ParameterVarBindingUnit>();
        for (int row = 0; row < im.getRowCount(); row++) {
            String key = Integer.toString((Integer) im.getValueAt(row, 0));
            // Each input gets a variable input_<n> typed java.lang.String, e.g. parameter 2 gives
            // input_2.
            units_input.put(key, new ParameterVarBindingUnit(key, "input_" + key, "java.lang.String"));
        }
        for (int row = 0; withOutput && row < om.getRowCount(); row++) {
            String colName = (String) om.getValueAt(row, 1);
            QueryColumn cm = colMetas.get(colName);
            // Rows without sample metadata get no unit here and end up unbound once the buffer is
            // cleared below.
            if (cm == null) continue;
            // The Java type comes from the connection's database type and the column's type name,
            // precision and scale.
            String javaType = app.getLocalMetaDataContainer().getJavaTypeByFieldType(workingHdc.getDbTypeString(), cm.getTypeName(),
                cm.getPrecision(), cm.getScale()).getJavaVarType();
            // "t.amount" -> col_t_amount, "count(*)" -> col_count_
            String suffix = colName.replace('.', '_').replace("(", "").replace(")", "").replace('*', '_').replace('\'', '_');
            // Keyed by field name, the same key the output buffer uses.
            units_output.put(colName, new ParameterVarBindingUnit(colName, "col_" + suffix, javaType));
        }
        // With nothing to create, no dialog is shown.
        if (units_input.isEmpty() && units_output.isEmpty()) return;
        String title = String.format("创建查询输入输出的情景变量：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
        // Nothing is removed unless the dialog returns true.
        if (!new SceneVarCreatingDialog().work(title, units_input, units_output)) return;
        // Old variables and buffered bindings are removed only after confirmation and then rebuilt
        // from the dialog's units.
        wfNode.removeSceneVars("input*");
        bindBuffer_input.clear();
        if (withOutput) {
            wfNode.removeSceneVars("col*");
            bindBuffer_output.clear();
        }
        for (int row = 0; row < im.getRowCount(); row++) {
            String key = Integer.toString((Integer) im.getValueAt(row, 0));
            ParameterVarBindingUnit u = units_input.get(key);
            // Every input row received a unit above; the binding target is the new variable
            // qualified with "me.".
            String target = "me." + addSceneVar(u, row);
            bindBuffer_input.put(key, new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(),
                wfNode.getNodeId(), key, "", u.getVarType(), target, row, "d", "SqlField", "", ""));
            im.setValueAt(target, row, 1);
            im.setValueAt(u.getVarType(), row, 2);
        }
        for (int row = 0; withOutput && row < om.getRowCount(); row++) {
            String colName = (String) om.getValueAt(row, 1);
            ParameterVarBindingUnit u = units_output.get(colName);
            // Rows skipped for missing metadata have no unit and stay unbound.
            if (u == null) continue;
            String target = "me." + addSceneVar(u, row);
            bindBuffer_output.put(colName, new WfNodeRuntimePropBindO(wfNode.getDomainId(), wfNode.getFlowId(), wfNode.getSaveSerial(),
                wfNode.getNodeId(), colName, colMetas.get(colName).getTypeName(), u.getVarType(), target, row, "d", "SqlField", "", ""));
            om.setValueAt(target, row, 3);
        }
    }

    /** 在本节点登记情景变量(属性视图与空属性), 返回变量名 */
    private String addSceneVar(ParameterVarBindingUnit u, int order) {
        // Registers a property view with the given display order and an empty property value of
        // the mapped type char; the view's other arguments are fixed literals.
        String varName = u.getBindVar();
        char varTypeChar = WfRuntimeJavaShell.getVarTypeCharFromString(u.getVarType());
        wfNode.custPropViewList.put(varName, new WfPropertyView(varName, order, varName, 's',
            varTypeChar, "", "", false, true, 'c', "", "", "", "", false, false, "", false));
        wfNode.properties.setProp(varName, "", varTypeChar);
        return varName;
    }

    /** 接受拖放并取出序列化对象; 没有时返回 null */
    static Object acceptDroppedObject(DropTargetDropEvent dtde) {
        // Takes the first flavor with the Java serialized-object MIME type, accepts the drop as a
        // copy and completes it; any exception is logged and falls through to a failed drop.
        try {
            Transferable tr = dtde.getTransferable();
            for (DataFlavor f : tr.getTransferDataFlavors()) {
                if (f.isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
                    dtde.acceptDrop(DnDConstants.ACTION_COPY);
                    Object data = tr.getTransferData(f);
                    dtde.dropComplete(true);
                    return data;
                }
            }
        } catch (Exception e) {
            log.error(Toolfunc.getCallLocation(e.getStackTrace()) + ":" + e.getMessage(), e);
        }
        // Reached when no flavor matched or reading failed: the drop is reported as failed and
        // null is returned.
        dtde.dropComplete(false);
        return null;
    }

    /** 表拖入语句区: 生成 "Select t.c1, t.c2 from 表 t" */
    private void pasteDefaultSql(Meta_TableElement te) {
        // Without a connection the drop does nothing.
        if (workingHdc == null) return;
        Meta_Table tm = app.getLocalMetaDataContainer().getTableDetailInfoFromDataConnect(workingHdc.getAlias(), te.getSchema(), te.getCatalog(),
            te.getName(), true);
        // For an unknown table, the error message is followed by a plain Select * on its full
        // name.
        if (tm == null) {
            Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "表<%s>未找到", te.getName());
            sqlPane.setText(String.format("Select * from %s", te.getWholeSqlName()));
            return;
        }
        StringBuffer sb = new StringBuffer();
        for (I_WfColumn col : tm.getColumns()) {
            sb.append("t.").append(col.getSqlName()).append(", ");
        }
        // Drops the trailing separator; e.g. columns ID and NAME give "Select t.ID, t.NAME", then
        // a from line with the table's full SQL name and alias t.
        Stringtool.reduceLength(sb, 2);
        sqlPane.setText(String.format("Select %s\n    from %s t", sb.toString(), te.getWholeSqlName()));
    }
}
