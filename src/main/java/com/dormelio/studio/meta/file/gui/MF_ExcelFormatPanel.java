/*
 * Edits an Excel import definition held in a Meta_ExcelFileDataModel: which sheet to read, where
 * data starts (a fixed cell or an offset from a keyword cell), which columns receive the sheet
 * name and group label, check rules, scripts and the column list. A caller must call rebind with a
 * definition before using the buttons. The binder then loads the definition into the widgets, and
 * on saveAll the aux hooks turn combo texts back into enums and push the column table into it. The
 * read button opens a sample workbook with jxl, picks a sheet by the saved mode and copies its
 * cells into sampleJTable, which the analyse button turns into column definitions. Choosing a
 * column definition highlights the sample column at the same position.
 */
package com.dormelio.studio.meta.file.gui;

import com.dormelio.agent.dagent.fb.DatabaseObjectStructViewForm;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.file.model.MF_FileColumnAttr;
import com.dormelio.db.meta.file.model.Meta_ExcelFileDataModel;
import com.dormelio.db.meta.file.model.Meta_FileTableConst;
import com.dormelio.db.meta.file.model.Meta_FileTableConst.Excel_DataChkMode;
import com.dormelio.db.meta.file.model.Meta_FileTableConst.Excel_DataStartMode;
import com.dormelio.db.meta.file.model.Meta_FileTableConst.Excel_SheetSelectMode;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.pub.gui.jtablex.I_JTableDataHandler;
import com.dormelio.pub.gui.jtablex.I_TableRowGuiBinder;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.I_DataBinderAux;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ContainerEvent;
import java.awt.event.ItemEvent;
import java.io.File;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import jxl.Sheet;
import jxl.Workbook;

import org.jdesktop.swingx.JXTable;

/**
 * Excel文件格式定义面板选择行为
 * 1-按工作表索引
 * 2-按工作表名称
 * 3-所有有数据的工作表
 * <p/>
 *
 * 数据定位选项：
 * 1-绝对坐标定位
 * 2-按关键字相对定位
 */
public class MF_ExcelFormatPanel extends JPanel {
    /**
     * Shared logger. The highlighter, the DB copy and the sample reader log the exceptions they
     * catch here, and showSheetData also logs every copied cell at info level.
     */
    static final Log log = LogFactory.getLog();

    private static final long serialVersionUID = 1L;
    /**
     * This model is owned by the panel. showSheetData, copy from DB and
     * groupLabelBindBox all work on it, while the binder works on the object passed to rebind.
     */
    final Meta_ExcelFileDataModel model;
    /**
     * Table model of the column definitions. initDataModel loads it from a data model and
     * saveDataModel writes it back. The constructor points it at model, loaderAux points it at the
     * bound object, and the DB copy and the analysis repoint it afterwards.
     */
    final MF_FileCol_JTM jtm;
    /**
     * Row editor shown beside the column table. It edits through jtm, so its pending edits are
     * flushed with updateBean before jtm is saved, as saverAux and the DB copy do.
     */
    final MF_FileCol_EditPanel detailPanel;
    /**
     * Second row editor on the work panel. It changes no column definition and only moves the
     * sample table's selection to the column that matches the chosen definition row.
     */
    final I_TableRowGuiBinder<Meta_DbColumn> sampleTextHighLighter;
    /**
     * Null until the first rebind, which creates it around the object passed in. The read and
     * analyse buttons call saveAll on it, so they depend on rebind having run.
     */
    CompObjBinder<Meta_ExcelFileDataModel> binder;

    /**
     * Header texts of the sample table, "1" up to the sheet's column count, rebuilt by
     * showSheetData.
     */
    private String[] columnHeads;

    /**
     * Sheet names of the last workbook read, in workbook order; they fill sheetNameBox.
     */
    private String[] sheetNames;
    /**
     * Cell texts copied by showSheetData, indexed [row][column] from the data start. The array is
     * sized to the whole sheet, so when the start is not the first cell, the rows and columns past
     * the copied area stay null.
     */
    private String[][] rows;
    private String[] columns;
    /**
     * Number of sheets in wb, used to list the indices 1..n in sheelIdxBox; it is 0 until a
     * workbook has been read.
     */
    private int sheetCount;
    /**
     * Workbook opened by the last successful read. It stays referenced after its sheet is shown.
     */
    private Workbook wb;
    /**
     * Work panel that shows jtm with its two row editors; it fills the center of columnsContainer.
     */
    private JTableWorkPanel p;
    private String[] Bind;

    /**
     * initComponents has to run first, because the code below uses the widgets it creates, such as
     * columnsContainer and sampleFileField. The panel starts with its own empty model in
     * coordinate mode, and the column table shows that model until rebind supplies another object.
     */
    public MF_ExcelFormatPanel() {
        initComponents();
        sheetCount = 0;
        model = new Meta_ExcelFileDataModel();
        model.setDataStartMode(Meta_FileTableConst.Excel_DataStartMode.ByCoordinate);
        jtm = new MF_FileCol_JTM();
        jtm.initDataModel(model);

        detailPanel = new MF_FileCol_EditPanel();
        // The editor writes its changes through jtm, the same handler that the work panel
        // displays.
        detailPanel.setTableDataHandler(jtm);

        sampleTextHighLighter = createSampleTextHighLighter();

        p = new JTableWorkPanel(jtm, true, true);
        p.addRowEditPanel("detailPanel", detailPanel, BorderLayout.EAST);
        p.addRowEditPanel("sampleTextHighLighter", sampleTextHighLighter);

        // columnsContainer uses BorderLayout (set in initComponents), so the work panel fills it;
        // updateUI refreshes the container after the add.
        columnsContainer.add(p, BorderLayout.CENTER);
        columnsContainer.updateUI();
        Uitool.setFileDropTarget(sampleFileField);
    }


    /**
     * 生成选择行，选择列的绑定器
     * @return
     */
    private I_TableRowGuiBinder<Meta_DbColumn> createSampleTextHighLighter() {
        // Anonymous binder that keeps the last row number and bean it was given. It reads the
        // sampleJTable field at call time, so it works on whichever table is shown, even after
        // showSheetData or loaderAux has replaced it.
        return new I_TableRowGuiBinder<Meta_DbColumn>() {
            // -1 means no definition row is selected, and rebind then skips the highlight.
            int rowNo = -1;
            Meta_DbColumn bean;

            public void setPkFieldsEditable(boolean b) {
            }

            public Meta_DbColumn getBindingBean() {
                return bean;
            }

            // Selects every row of the sample table plus the single column whose index equals the
            // definition row, drawn in yellow. Example: definition row 2 highlights the third
            // sample column, header "3". A row number at or past the sample's column count clears
            // the selection instead.
            private void SetHighlighter(int row) {
                sampleJTable.setColumnSelectionAllowed(true);
                // Column selection must be allowed first. Selecting all rows together with one
                // column then marks that column as a vertical band.
                sampleJTable.setRowSelectionInterval(0, sampleJTable
                    .getRowCount() - 1);
                final int col_onSample = row;
                if (col_onSample < sampleJTable.getColumnCount()) {
                    sampleJTable.setColumnSelectionInterval(col_onSample,
                        col_onSample);
                } else {
                    sampleJTable.clearSelection();
                }
                sampleJTable.setSelectionBackground(Color.yellow);
            }

            public int getBindingRow() {
                return rowNo;
            }

            // Returning false here, and handing back the same bean from updateBean, keeps this
            // editor from changing any column definition.
            public boolean isSaveEnable() {
                return false;
            }

            // Stores the row and bean before the -1 check, so getBindingRow and getBindingBean
            // reflect a cleared selection too.
            public void rebind(int rowNo, Meta_DbColumn e) {
                this.rowNo = rowNo;
                bean = e;

                if (rowNo == -1) {
                    return;
                }
                // Any exception from the selection calls is logged with its call location and is
                // not passed back to the caller of rebind.
                try {
                    SetHighlighter(rowNo);
                } catch (Exception ex) {
                    log.error(Toolfunc.getCallLocation(ex.getStackTrace()) +
                        ":" + ex.getMessage(), ex);
                }
            }

            public void setTableDataHandler(I_JTableDataHandler h) {
            }

            public Meta_DbColumn updateBean() {
                return bean;
            }
        };
    }

    /**
     * Binds the widgets to excelDataModel. The first call creates the binder, maps each property
     * name to a widget, installs the aux hooks and loads all values. Later calls only switch the
     * binder to the new object with binder.rebind. The bindings and hooks made on the first call
     * stay in place for every later object.
     */
    public void rebind(Meta_ExcelFileDataModel excelDataModel) {
        if (binder == null) {
            binder = new CompObjBinder<Meta_ExcelFileDataModel>(
                excelDataModel);
            // Each string is the property name that the binder looks up on
            // Meta_ExcelFileDataModel, spelling included, so it has to stay in step with the
            // model's property names.
            binder.bind("dataSheetIdx", sheelIdxBox);
            binder.bind("dataSheetName", sheetNameBox);
            binder.bind("sheelBindTarget", this.sheelBindTargetBox);
            // dataStartModeBox is bound here and is also set from text in loaderAux and read back
            // in saverAux. sheetSelectModeBox and dataChkModeBox have no binding and go only
            // through the aux texts.
            binder.bind("dataStartMode", dataStartModeBox);
            binder.bind("startCoordinate_x", this.startCoordinateXField);
            binder.bind("startCoordinate_y", this.startCoordinateYField);
            binder.bind("grpKeywordPattern", this.grpKeyWordPatternField);
            binder.bind("byGrp_xOffset", byGrp_xOffsetField);
            binder.bind("byGrp_yOffset", byGrp_yOffsetField);
            binder.bind("groupLabelBindCol", groupLabelBindBox);
            binder.bind("grpLabelPos",grpLabelPosField);

            binder.bind("filterCondition", this.filterConditionPane);
            binder.bind("formatCheckScript", formatCheckScriptPane);
            binder.bind("recordCheckScript",recordCheckScriptPane);
            binder.bind("sampleFileName", sampleFileField);

            binder.bind("imports", importsTextPane);
            binder.bind("auxCode", auxCodePane);
            binder.bind("dataChkCol", dataChkColField);
            binder.bind("dataParseSkipOnMergereCell", dataParseSkipOnMergereCellBox);

            // Hook object for the binder. loaderAux fills the widgets the plain bindings cannot
            // handle from v: enum combos shown as Chinese labels, the column table, and the
            // bind-target lists built from the columns. saverAux writes those widgets back to v.
            final I_DataBinderAux<Meta_ExcelFileDataModel> aux = new I_DataBinderAux<Meta_ExcelFileDataModel>() {
                public boolean isSavable() {
                    return true;
                }

                // Order matters here. The column table is loaded and both bind lists are refilled
                // before the stored bind targets are selected, so the stored names are chosen
                // among the current column names.
                public void loaderAux(Meta_ExcelFileDataModel v) {
                    v.checkFields();
                    sampleFileField.setName(v.getSampleFileName());
                    sheetSelectModeBox.setSelectedItem(getSelectModeText(v.getSheetSelectMode()));
                    dataStartModeBox.setSelectedItem(getDataStartModeText(v.getDataStartMode()));
                    // A fresh empty sample table replaces the old one, so a sample shown for a
                    // previous definition does not remain. The highlighter picks up the new table
                    // through the field.
                    sampleJTable=new org.jdesktop.swingx.JXTable();
                    jScrollPane1.setViewportView(sampleJTable);
                    jtm.initDataModel(v);
                    // 生成绑定的列
                    DefaultComboBoxModel m1 = (DefaultComboBoxModel) sheelBindTargetBox.getModel();
                    m1.removeAllElements();
                    DefaultComboBoxModel m2 = (DefaultComboBoxModel) groupLabelBindBox.getModel();
                    m2.removeAllElements();
                    m1.addElement("");
                    m2.addElement("");
                    for (Meta_DbColumn bean : v.getColumns().values()) {
                        m1.addElement(bean.getSqlName());
                        m2.addElement(bean.getSqlName());
                    }

                    sheelBindTargetBox.setSelectedItem(v.getSheelBindTarget());
                    groupLabelBindBox.setSelectedItem(v.getGroupLabelBindCol());
                    dataChkModeBox.setSelectedItem(getDataChkModeTxt(v.getDataChkMode()));
                }

                // Combo texts become enums first. Then the column table, after the open row editor
                // is flushed, is handed to jtm.saveDataModel together with v.
                public void saverAux(Meta_ExcelFileDataModel v) {
                    v.setSheetSelectMode(getMySheetSelectMode());
                    v.setDataStartMode(getMyDataStartMode());
                    v.setDataChkMode(getMyDataChkMode());
                    detailPanel.updateBean(); // the column open in the row editor, as edited
                    jtm.saveDataModel(v);
                }


                // Maps the enum to the exact item text of sheetSelectModeBox. The same texts are
                // the CardLayout names in sheetSelectContainer and the strings
                // getMySheetSelectMode compares, so a label change must be made in all those
                // places. An unmatched value gives "", and the non-editable combo ignores that,
                // leaving its selection unchanged.
                private String getSelectModeText(Excel_SheetSelectMode sheetSelectMode) {
                    switch (sheetSelectMode) {
                        case BySheetIdx:
                            return "读取指定索引Sheet";
                        case BySheetName:
                            return "读取指定名字的Sheet";
                        case AllSheet:
                            return "读取所有有数据的Sheet";
                    }
                    return "";
                }


                // Same scheme for the data start mode. The texts match the dataStartModeBox items,
                // the card names in dataStartContainer and the strings tested by
                // getMyDataStartMode.
                private String getDataStartModeText(Excel_DataStartMode dataStartMode) {
                    switch (dataStartMode) {
                        case ByCoordinate:
                            return "绝对坐标";
                        case ByKeyUnit:
                            return "关键单元相对坐标";
                    }
                    return "";
                }

                // Unlike the other two mappings, anything other than ByNumber or ByNotNull maps to
                // "不检验", the first item. NotCheck and any other value therefore show as no check.
                private String getDataChkModeTxt(Excel_DataChkMode dataChkMode) {
                    switch (dataChkMode) {
                        case ByNumber:
                            return "数字";
                        case ByNotNull:
                            return "非空";
                    }
                    return "不检验";
                }
            };
            binder.setDataBinderAux(aux);
            binder.loadAll();
        } else {
            binder.rebind(excelDataModel, true);
        }
    }

    /**
     * Reverse of getSelectModeText, comparing the shown text. A text that matches none of the
     * three items falls back to AllSheet.
     */
    private Excel_SheetSelectMode getMySheetSelectMode() {
        if (sheetSelectModeBox.getSelectedItem().equals("读取指定索引Sheet")) {
            return Excel_SheetSelectMode.BySheetIdx;
        } else if (sheetSelectModeBox.getSelectedItem().equals("读取所有有数据的Sheet")) {
            return Excel_SheetSelectMode.AllSheet;
        } else if (sheetSelectModeBox.getSelectedItem().equals("读取指定名字的Sheet")) {
            return Excel_SheetSelectMode.BySheetName;
        }
        return Excel_SheetSelectMode.AllSheet;
    }

    /**
     * Falls back to ByCoordinate, the mode the constructor sets on the panel's own model.
     */
    private Excel_DataStartMode getMyDataStartMode() {
        if (dataStartModeBox.getSelectedItem().equals("绝对坐标")) {
            return Excel_DataStartMode.ByCoordinate;
        } else if (dataStartModeBox.getSelectedItem().equals("关键单元相对坐标")) {
            return Excel_DataStartMode.ByKeyUnit;
        }
        return Excel_DataStartMode.ByCoordinate;
    }

    /**
     * Falls back to NotCheck, which also covers the "不检验" item.
     */
    private Excel_DataChkMode getMyDataChkMode() {
        if (dataChkModeBox.getSelectedItem().equals("非空")) {
            return Excel_DataChkMode.ByNotNull;
        } else if (dataChkModeBox.getSelectedItem().equals("数字")) {
            return Excel_DataChkMode.ByNumber;
        }
        return Excel_DataChkMode.NotCheck;
    }


    /**
     * 从表信息复制表结构
     *
     * @param evt
     */
    private void copyStructFromDbButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_copyStructFromDbButtonActionPerformed
        // Opens the DB structure chooser. The chosen table is then taken from the system
        // clipboard, not from the form object, so this method expects work to have placed a
        // TransferableArrayList there by the time it returns.
        DatabaseObjectStructViewForm f = new DatabaseObjectStructViewForm();
        f.work("请选择表结构");
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Clipboard system = toolkit.getSystemClipboard();
        Transferable data = system.getContents(null);
        try {
            // Checks each flavor of the clipboard content for a TransferableArrayList holding a
            // Meta_TableElement. The method returns after the first such element, so only one
            // table is copied. If nothing qualifies, the method ends without changing anything.
            for (DataFlavor d : data.getTransferDataFlavors()) {
                Object o = data.getTransferData(d);
                if (o instanceof TransferableArrayList) {
                    TransferableArrayList datas = (TransferableArrayList) o;
                    for (Object obj : datas) {
                        if (obj instanceof Meta_TableElement) {
                            Meta_TableElement te = (Meta_TableElement) obj;
                            BStudioApp app = BStudioApp.getApp();
                            //获取表结构
                            Meta_Table tableMeta = app.localMetaDataContainer.
                                getTableDetailInfoFromDataConnect(
                                    datas.getProperties().getProperty("alias"),
                                    te.getSchema(), te.getCatalog(),
                                    te.getName(), true);
                            if (tableMeta == null) {
                                Wftool.messageDialog(false, "表未找到:" + te.getSchemaPrefixedSqlName());
                                return;
                            }
                            // The question is asked before the flush below. Yes drops every
                            // existing column of model. No keeps them, and any DB column with the
                            // same SQL name replaces the kept one, because the map is keyed by
                            // that name.
                            boolean b = Wftool.confirmDialog("询问", "清除原结构吗?");
                            detailPanel.updateBean(); // the column open in the row editor
                            jtm.saveDataModel(model); // the columns the table shows
                            if (b) {
                                model.getColumns().clear();
                            }
                            // i numbers the new columns from 1 in DB order. Each becomes a String
                            // column with the DB size and decimal digits and a fresh
                            // MF_FileColumnAttr; the remaining constructor flags and strings are
                            // fixed as written.
                            int i = 0;
                            // Only the sheet-name target list is rebuilt here, and only from the
                            // DB columns, even when old columns are kept. groupLabelBindBox keeps
                            // its old entries until the next load.
                            DefaultComboBoxModel mbox = (DefaultComboBoxModel) sheelBindTargetBox.getModel();
                            mbox.removeAllElements();
                            mbox.addElement("");
                            for (I_WfColumn col : tableMeta.getColumns()) {
                                i++;
                                Meta_DbColumn fcol = new Meta_DbColumn(
                                    i, "String", col.getSqlName(),
                                    col.getSize(), col.getDecimalDigits(),
                                    false, true, false, false, "", "String");
                                fcol.setFileColumnAttr(new MF_FileColumnAttr());
                                model.getColumns().put(fcol.getSqlName(), fcol);
                                mbox.addElement(col.getSqlName());
                            }
                            // Points the column table at model. rebuildColumnList then runs after
                            // the map has changed.
                            jtm.initDataModel(model);
                            //TODO 如果没模型绑定，是否要列排列和模型一致？
                            model.rebuildColumnList();
                            return;
                        }
                    }
                }
            }
        } catch (Exception ex) {
            log.error(ex);
        }

    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    private void initComponents() {//GEN-BEGIN:initComponents

        // Builds every widget, the two popup menus and the four tabs, and lays them out with
        // GroupLayout. Several combo item texts double as CardLayout card names and as the keys
        // that the text-to-enum helpers compare against.
        sepaSymbolModeGroup = new javax.swing.ButtonGroup();
        selectSampFilePop = new javax.swing.JPopupMenu();
        miSelectSampleFile = new javax.swing.JMenuItem();
        popOnSampleFile = new javax.swing.JPopupMenu();
        miSampleFilePane = new javax.swing.JCheckBoxMenuItem();
        colMissedPolicyGroup = new javax.swing.ButtonGroup();
        jTabbedPane1 = new javax.swing.JTabbedPane();
        jpanel1 = new javax.swing.JPanel();
        sheetSelectModeBox = new javax.swing.JComboBox<String>();
        jLabel1 = new javax.swing.JLabel();
        jLabel2 = new javax.swing.JLabel();
        sheelBindTargetBox = new javax.swing.JComboBox<String>();
        sheetSelectContainer = new javax.swing.JPanel();
        sheetByIdxPanel = new javax.swing.JPanel();
        jLabel8 = new javax.swing.JLabel();
        sheelIdxBox = new javax.swing.JComboBox<String>();
        sheetByNamePanel = new javax.swing.JPanel();
        jLabel9 = new javax.swing.JLabel();
        sheetNameBox = new javax.swing.JComboBox<String>();
        allSheetPanel = new javax.swing.JPanel();
        dataParseSkipOnMergereCellBox = new javax.swing.JCheckBox();
        jLabel13 = new javax.swing.JLabel();
        dataChkColField = new javax.swing.JTextField();
        dataChkModeBox = new javax.swing.JComboBox<String>();
        jLabel14 = new javax.swing.JLabel();
        jScrollPane7 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        jButton1 = new javax.swing.JButton();
        jPanel3 = new javax.swing.JPanel();
        jTabbedPane3 = new javax.swing.JTabbedPane();
        jScrollPane2 = new javax.swing.JScrollPane();
        filterConditionPane = new javax.swing.JEditorPane();
        jScrollPane5 = new javax.swing.JScrollPane();
        formatCheckScriptPane = new javax.swing.JEditorPane();
        jScrollPane6 = new javax.swing.JScrollPane();
        recordCheckScriptPane = new javax.swing.JEditorPane();
        jPanel4 = new javax.swing.JPanel();
        jTabbedPane2 = new javax.swing.JTabbedPane();
        jScrollPane3 = new javax.swing.JScrollPane();
        importsTextPane = new javax.swing.JTextPane();
        jScrollPane4 = new javax.swing.JScrollPane();
        auxCodePane = new javax.swing.JTextPane();
        jPanel1 = new javax.swing.JPanel();
        jLabel3 = new javax.swing.JLabel();
        dataStartModeBox = new javax.swing.JComboBox<String>();
        dataStartContainer = new javax.swing.JPanel();
        dpos_xyPanel = new javax.swing.JPanel();
        jLabel4 = new javax.swing.JLabel();
        startCoordinateXField = new javax.swing.JTextField();
        startCoordinateYField = new javax.swing.JTextField();
        dpos_relativePanel = new javax.swing.JPanel();
        jLabel5 = new javax.swing.JLabel();
        grpKeyWordPatternField = new javax.swing.JTextField();
        jLabel7 = new javax.swing.JLabel();
        groupLabelBindBox = new javax.swing.JComboBox<String>();
        jLabel10 = new javax.swing.JLabel();
        byGrp_xOffsetField = new javax.swing.JTextField();
        jLabel11 = new javax.swing.JLabel();
        byGrp_yOffsetField = new javax.swing.JTextField();
        jLabel12 = new javax.swing.JLabel();
        grpLabelPosField = new javax.swing.JTextField();
        columnsContainer = new javax.swing.JPanel();
        analSamplesToColumnsButton = new javax.swing.JButton();
        sampleFileContainer = new javax.swing.JPanel();
        sampleFileField = new javax.swing.JTextField();
        readSampleFileButton = new javax.swing.JButton();
        jLabel6 = new javax.swing.JLabel();
        jScrollPane1 = new javax.swing.JScrollPane();
        sampleJTable = new org.jdesktop.swingx.JXTable();
        copyStructFromDbButton = new javax.swing.JButton();

        // Only the two popup menu item labels come from this resource bundle; every other text is
        // inline.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("com/dormelio/studio/meta/file/gui/Bundle"); // NOI18N
        miSelectSampleFile.setText(bundle.getString("MF_TextFormatPanel_old.miSelectSampleFile.text_1")); // NOI18N
        miSelectSampleFile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miSelectSampleFileActionPerformed(evt);
            }
        });

        // Right-click menu for the sample path field (attached further down), holding the file
        // chooser item.
        selectSampFilePop.add(miSelectSampleFile);

        miSampleFilePane.setSelected(true);
        miSampleFilePane.setText(bundle.getString("MF_TextFormatPanel_old.miSampleFilePane.text_1")); // NOI18N
        miSampleFilePane.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miSampleFilePaneActionPerformed(evt);
            }
        });

        // Right-click menu for the tab pane. Its check item starts selected and shows or hides the
        // sample file pane.
        popOnSampleFile.add(miSampleFilePane);

        jTabbedPane1.setComponentPopupMenu(popOnSampleFile);

        // The item order makes index mode the default selection, which matches the first card
        // added to sheetSelectContainer. The shown card and the combo therefore agree before any
        // load.
        sheetSelectModeBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "读取指定索引Sheet", "读取所有有数据的Sheet", "读取指定名字的Sheet" }));
        // The item listener switches the card; the action listener leads to an empty handler.
        sheetSelectModeBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                sheetSelectModeBoxItemStateChanged(evt);
            }
        });
        sheetSelectModeBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sheetSelectModeBoxActionPerformed(evt);
            }
        });

        jLabel1.setText("Excel工作表选择:");

        jLabel2.setText("Sheet名称绑定到字段:");

        // Editable, so a column name that is not in the list can be typed. loaderAux and the DB
        // copy refill the list.
        sheelBindTargetBox.setEditable(true);
        sheelBindTargetBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                sheelBindTargetBoxItemStateChanged(evt);
            }
        });
        sheelBindTargetBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sheelBindTargetBoxActionPerformed(evt);
            }
        });

        // The cards below are added under the same texts as sheetSelectModeBox's items; CardLayout
        // shows the first card added until show is called.
        sheetSelectContainer.setLayout(new java.awt.CardLayout());

        jLabel8.setText("Sheet索引:");

        // Editable, so an index can be typed, and the reader can reselect an earlier value even
        // when the new workbook's list does not contain it.
        sheelIdxBox.setEditable(true);

        javax.swing.GroupLayout sheetByIdxPanelLayout = new javax.swing.GroupLayout(sheetByIdxPanel);
        sheetByIdxPanel.setLayout(sheetByIdxPanelLayout);
        sheetByIdxPanelLayout.setHorizontalGroup(
            sheetByIdxPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sheetByIdxPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel8)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sheelIdxBox, javax.swing.GroupLayout.PREFERRED_SIZE, 114, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(247, Short.MAX_VALUE))
        );
        sheetByIdxPanelLayout.setVerticalGroup(
            sheetByIdxPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sheetByIdxPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sheetByIdxPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel8)
                    .addComponent(sheelIdxBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(12, Short.MAX_VALUE))
        );

        sheetSelectContainer.add(sheetByIdxPanel, "读取指定索引Sheet");

        jLabel9.setText("Sheet名称:");

        sheetNameBox.setEditable(true);

        javax.swing.GroupLayout sheetByNamePanelLayout = new javax.swing.GroupLayout(sheetByNamePanel);
        sheetByNamePanel.setLayout(sheetByNamePanelLayout);
        sheetByNamePanelLayout.setHorizontalGroup(
            sheetByNamePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sheetByNamePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel9)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sheetNameBox, 0, 351, Short.MAX_VALUE)
                .addContainerGap())
        );
        sheetByNamePanelLayout.setVerticalGroup(
            sheetByNamePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sheetByNamePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(sheetByNamePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel9)
                    .addComponent(sheetNameBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(12, Short.MAX_VALUE))
        );

        sheetSelectContainer.add(sheetByNamePanel, "读取指定名字的Sheet");

        javax.swing.GroupLayout allSheetPanelLayout = new javax.swing.GroupLayout(allSheetPanel);
        allSheetPanel.setLayout(allSheetPanelLayout);
        allSheetPanelLayout.setHorizontalGroup(
            allSheetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 435, Short.MAX_VALUE)
        );
        allSheetPanelLayout.setVerticalGroup(
            allSheetPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGap(0, 43, Short.MAX_VALUE)
        );

        // Empty card for the all-sheets mode, which needs no extra input.
        sheetSelectContainer.add(allSheetPanel, "读取所有有数据的Sheet");

        dataParseSkipOnMergereCellBox.setText("装载数据忽略合并的单元格");

        jLabel13.setText("数据检验关键列:");

        // These item texts are the ones getMyDataChkMode and getDataChkModeTxt compare against;
        // the first item is the default.
        dataChkModeBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "不检验", "非空", "数字" }));

        jLabel14.setText("一般性标签清单:");

        jScrollPane7.setViewportView(jTextPane1);

        jButton1.setText("定制");

        // Basic tab: the sheet mode and its card, the sheet-name target, the merged-cell option,
        // the check column with its mode, and the general label list.
        javax.swing.GroupLayout jpanel1Layout = new javax.swing.GroupLayout(jpanel1);
        jpanel1.setLayout(jpanel1Layout);
        jpanel1Layout.setHorizontalGroup(
            jpanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jpanel1Layout.createSequentialGroup()
                .addGroup(jpanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(jpanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jScrollPane7))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jpanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel2)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(sheelBindTargetBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jpanel1Layout.createSequentialGroup()
                        .addGap(5, 5, 5)
                        .addGroup(jpanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(sheetSelectContainer, javax.swing.GroupLayout.DEFAULT_SIZE, 0, Short.MAX_VALUE)
                            .addGroup(jpanel1Layout.createSequentialGroup()
                                .addComponent(jLabel1)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(sheetSelectModeBox, 0, 1, Short.MAX_VALUE))))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jpanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(jpanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(jpanel1Layout.createSequentialGroup()
                                .addComponent(dataParseSkipOnMergereCellBox)
                                .addGap(0, 0, Short.MAX_VALUE))
                            .addGroup(jpanel1Layout.createSequentialGroup()
                                .addComponent(jLabel13)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(dataChkColField, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(dataChkModeBox, 0, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
                    .addGroup(javax.swing.GroupLayout.Alignment.LEADING, jpanel1Layout.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(jLabel14)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jButton1)
                        .addGap(0, 0, Short.MAX_VALUE)))
                .addContainerGap())
        );
        jpanel1Layout.setVerticalGroup(
            jpanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jpanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jpanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(sheetSelectModeBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sheetSelectContainer, javax.swing.GroupLayout.PREFERRED_SIZE, 43, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(sheelBindTargetBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataParseSkipOnMergereCellBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(jpanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel13)
                    .addComponent(dataChkColField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(dataChkModeBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jpanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel14)
                    .addComponent(jButton1))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane7, javax.swing.GroupLayout.DEFAULT_SIZE, 79, Short.MAX_VALUE)
                .addContainerGap())
        );

        // Tab order: basic, read scripts, code aids, data position.
        jTabbedPane1.addTab("基础属性", jpanel1);

        // Read tab: three editors behind bottom tabs, holding the filter condition, the file check
        // script and the record check script, each bound by rebind.
        jPanel3.setBackground(new java.awt.Color(0, 153, 153));
        jPanel3.setBorder(javax.swing.BorderFactory.createTitledBorder(""));

        jTabbedPane3.setTabPlacement(javax.swing.JTabbedPane.BOTTOM);

        jScrollPane2.setViewportView(filterConditionPane);

        jTabbedPane3.addTab("过滤条件", jScrollPane2);

        jScrollPane5.setViewportView(formatCheckScriptPane);

        jTabbedPane3.addTab("文件读入检测", jScrollPane5);

        jScrollPane6.setViewportView(recordCheckScriptPane);

        jTabbedPane3.addTab("记录读入检测", jScrollPane6);

        javax.swing.GroupLayout jPanel3Layout = new javax.swing.GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane3, javax.swing.GroupLayout.Alignment.TRAILING)
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(jTabbedPane3, javax.swing.GroupLayout.Alignment.TRAILING, javax.swing.GroupLayout.DEFAULT_SIZE, 274, Short.MAX_VALUE)
        );

        jTabbedPane1.addTab("读属性", jPanel3);

        jPanel4.setBackground(new java.awt.Color(0, 153, 153));

        jTabbedPane2.setTabPlacement(javax.swing.JTabbedPane.BOTTOM);

        // Code tab: the imports and auxCode panes, both bound by rebind.
        jScrollPane3.setViewportView(importsTextPane);

        jTabbedPane2.addTab("imports", jScrollPane3);

        jScrollPane4.setViewportView(auxCodePane);

        jTabbedPane2.addTab("auxCode", jScrollPane4);

        javax.swing.GroupLayout jPanel4Layout = new javax.swing.GroupLayout(jPanel4);
        jPanel4.setLayout(jPanel4Layout);
        jPanel4Layout.setHorizontalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
                .addContainerGap())
        );
        jPanel4Layout.setVerticalGroup(
            jPanel4Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel4Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jTabbedPane2, javax.swing.GroupLayout.DEFAULT_SIZE, 267, Short.MAX_VALUE)
                .addContainerGap())
        );

        jTabbedPane1.addTab("代码辅助", jPanel4);

        jLabel3.setText("数据开始模式:");

        // Same rule as for the sheet mode. These texts are the card names of dataStartContainer
        // and the strings getMyDataStartMode tests, and the first item matches the first card.
        dataStartModeBox.setModel(new javax.swing.DefaultComboBoxModel<String>(new String[] { "绝对坐标", "关键单元相对坐标" }));
        dataStartModeBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                dataStartModeBoxActionPerformed(evt);
            }
        });

        dataStartContainer.setBorder(javax.swing.BorderFactory.createTitledBorder("数据位置"));
        // Two cards: the absolute start cell, and the start relative to a keyword cell.
        dataStartContainer.setLayout(new java.awt.CardLayout());

        jLabel4.setText("开始坐标:");

        // Both start fields default to 1. showSheetData reads them as the first column and first
        // row, so with the defaults the whole sheet is copied.
        startCoordinateXField.setText("1");
        startCoordinateXField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startCoordinateXFieldActionPerformed(evt);
            }
        });

        startCoordinateYField.setText("1");

        javax.swing.GroupLayout dpos_xyPanelLayout = new javax.swing.GroupLayout(dpos_xyPanel);
        dpos_xyPanel.setLayout(dpos_xyPanelLayout);
        dpos_xyPanelLayout.setHorizontalGroup(
            dpos_xyPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(dpos_xyPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel4)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dpos_xyPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addComponent(startCoordinateYField)
                    .addComponent(startCoordinateXField, javax.swing.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE))
                .addContainerGap(281, Short.MAX_VALUE))
        );
        dpos_xyPanelLayout.setVerticalGroup(
            dpos_xyPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(dpos_xyPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dpos_xyPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(startCoordinateXField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(startCoordinateYField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(47, Short.MAX_VALUE))
        );

        dataStartContainer.add(dpos_xyPanel, "绝对坐标");

        jLabel5.setText("分类标签关键字:");

        grpKeyWordPatternField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                grpKeyWordPatternFieldActionPerformed(evt);
            }
        });

        jLabel7.setText("分类标签绑定到字段:");

        groupLabelBindBox.setEditable(true);
        groupLabelBindBox.addItemListener(new java.awt.event.ItemListener() {
            public void itemStateChanged(java.awt.event.ItemEvent evt) {
                groupLabelBindBoxItemStateChanged(evt);
            }
        });
        groupLabelBindBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                groupLabelBindBoxActionPerformed(evt);
            }
        });

        jLabel10.setText("相对坐标: 行偏移");

        // Offsets default to one row down and no column across from the keyword cell, in the way
        // showSheetData applies them.
        byGrp_xOffsetField.setText("1");

        jLabel11.setText("列偏移");

        byGrp_yOffsetField.setText("0");

        jLabel12.setText("分类标签位于绝对列:");

        javax.swing.GroupLayout dpos_relativePanelLayout = new javax.swing.GroupLayout(dpos_relativePanel);
        dpos_relativePanel.setLayout(dpos_relativePanelLayout);
        dpos_relativePanelLayout.setHorizontalGroup(
            dpos_relativePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(dpos_relativePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(dpos_relativePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(dpos_relativePanelLayout.createSequentialGroup()
                        .addComponent(jLabel5)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(grpKeyWordPatternField))
                    .addGroup(dpos_relativePanelLayout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(groupLabelBindBox, 0, 280, Short.MAX_VALUE))
                    .addGroup(dpos_relativePanelLayout.createSequentialGroup()
                        .addComponent(jLabel10)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(byGrp_xOffsetField, javax.swing.GroupLayout.PREFERRED_SIZE, 34, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(jLabel11)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(byGrp_yOffsetField, javax.swing.GroupLayout.PREFERRED_SIZE, 29, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(0, 0, Short.MAX_VALUE))
                    .addGroup(dpos_relativePanelLayout.createSequentialGroup()
                        .addComponent(jLabel12)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(grpLabelPosField)))
                .addContainerGap())
        );
        dpos_relativePanelLayout.setVerticalGroup(
            dpos_relativePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, dpos_relativePanelLayout.createSequentialGroup()
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(dpos_relativePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel12)
                    .addComponent(grpLabelPosField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dpos_relativePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(grpKeyWordPatternField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dpos_relativePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel10)
                    .addComponent(byGrp_xOffsetField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel11)
                    .addComponent(byGrp_yOffsetField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(dpos_relativePanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(groupLabelBindBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(22, 22, 22))
        );

        dataStartContainer.add(dpos_relativePanel, "关键单元相对坐标");

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel3)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(dataStartModeBox, 0, 348, Short.MAX_VALUE)
                .addContainerGap())
            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(dataStartContainer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addContainerGap()))
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(dataStartModeBox, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(256, Short.MAX_VALUE))
            .addGroup(jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(jPanel1Layout.createSequentialGroup()
                    .addGap(72, 72, 72)
                    .addComponent(dataStartContainer, javax.swing.GroupLayout.DEFAULT_SIZE, 143, Short.MAX_VALUE)
                    .addGap(72, 72, 72)))
        );

        jTabbedPane1.addTab("数据位置属性", jPanel1);

        columnsContainer.setBorder(javax.swing.BorderFactory.createTitledBorder("列定义"));
        // Listener with an empty handler; it also fires when the constructor adds the work panel.
        columnsContainer.addContainerListener(new java.awt.event.ContainerAdapter() {
            public void componentAdded(java.awt.event.ContainerEvent evt) {
                columnsContainerComponentAdded(evt);
            }
        });
        // BorderLayout, so the constructor can place the work panel in CENTER.
        columnsContainer.setLayout(new java.awt.BorderLayout());

        analSamplesToColumnsButton.setText("分析生成列...");
        analSamplesToColumnsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                analSamplesToColumnsButtonActionPerformed(evt);
            }
        });

        // Right-clicking the sample path opens the menu with the file chooser item.
        sampleFileField.setComponentPopupMenu(selectSampFilePop);

        readSampleFileButton.setText("读取");
        readSampleFileButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                readSampleFileButtonActionPerformed(evt);
            }
        });

        jLabel6.setText("样本文件:");

        // Starts with an empty model. showSheetData and loaderAux replace the whole table rather
        // than this model.
        sampleJTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {

            }
        ));
        jScrollPane1.setViewportView(sampleJTable);

        javax.swing.GroupLayout sampleFileContainerLayout = new javax.swing.GroupLayout(sampleFileContainer);
        sampleFileContainer.setLayout(sampleFileContainerLayout);
        sampleFileContainerLayout.setHorizontalGroup(
            sampleFileContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sampleFileContainerLayout.createSequentialGroup()
                .addComponent(jLabel6)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(sampleFileField)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(readSampleFileButton))
            .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 417, javax.swing.GroupLayout.PREFERRED_SIZE)
        );
        sampleFileContainerLayout.setVerticalGroup(
            sampleFileContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(sampleFileContainerLayout.createSequentialGroup()
                .addGroup(sampleFileContainerLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(readSampleFileButton)
                    .addComponent(sampleFileField, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel6))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 297, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        copyStructFromDbButton.setText("从DB复制结构...");
        copyStructFromDbButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                copyStructFromDbButtonActionPerformed(evt);
            }
        });

        // Top-level layout: the tabs with the two action buttons on the left, the sample pane on
        // the right, and the column definitions below them.
        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(columnsContainer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addContainerGap())
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jTabbedPane1)
                            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addComponent(analSamplesToColumnsButton)
                                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(copyStructFromDbButton)
                                .addGap(0, 0, Short.MAX_VALUE)))
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(sampleFileContainer, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(10, 10, 10))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING, false)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jTabbedPane1, javax.swing.GroupLayout.PREFERRED_SIZE, 316, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                            .addComponent(analSamplesToColumnsButton)
                            .addComponent(copyStructFromDbButton)))
                    .addComponent(sampleFileContainer, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(columnsContainer, javax.swing.GroupLayout.DEFAULT_SIZE, 304, Short.MAX_VALUE)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Requires rebind to have been called first, since binder is null before that. The form is
     * saved first and the analysis runs on the bound object, so it sees the current settings and
     * columns; it then reads whatever table sampleJTable holds at that moment.
     */
    private void analSamplesToColumnsButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_analSamplesToColumnsButtonActionPerformed
        binder.saveAll();
        // This local variable hides the field of the same name, so the analysis and the refreshed
        // column table use the bound object, not the panel's own model.
        Meta_ExcelFileDataModel model = binder.getBindedObj();
        // The sample's model holds the cells that showSheetData copied from the data start, with
        // headers "1".."n". If no sample has been read, it is the empty model of the table created
        // in initComponents or loaderAux.
        Ret ret = model.analMetaFromSampleText(sampleJTable.getModel());
        // On failure, Ret's text is shown and the column table is left as it was.
        if (!ret.isRetSuccess()) {
            Wftool.messageDialogFmt(false, "分析结构失败：%s", ret.toString());
            return;
        }
        jtm.initDataModel(model);
    }//GEN-LAST:event_analSamplesToColumnsButtonActionPerformed

    /**
     * Opens the workbook at the path typed in sampleFileField and refreshes the sheet index and
     * name lists from it. It then saves the form, so the bound object holds the current sheet
     * choice, and shows the selected sheet. binder is used, so rebind must have run first.
     */
    private void readSampleFileButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_readSampleFileButtonActionPerformed
         // Stays null unless a sheet is picked below; null reaches showSheetData and gives an
         // empty sample.
         Sheet s=null;
        BstudioGlobal.getApp();
        final File f = new File(sampleFileField.getText());
        // jxl's Workbook.getWorkbook reads the file. If that fails, the error is logged and the
        // panel is left unchanged, with no message to the user.
        try {
            wb = Workbook.getWorkbook(f);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return;
        }
        sheetCount = wb.getNumberOfSheets();
        sheetNames = wb.getSheetNames();
        DefaultComboBoxModel m1 = (DefaultComboBoxModel) sheelIdxBox.getModel();
        DefaultComboBoxModel m2 = (DefaultComboBoxModel) sheetNameBox.getModel();
        // The selections are taken before the lists are cleared, so they can be restored after the
        // refill.
        Object idxSel = m1.getSelectedItem(), nameSel = m2.getSelectedItem();
        m1.removeAllElements();
        m2.removeAllElements();
        // Both lists start with a blank entry, and the index list offers 1..n, for example 1, 2, 3
        // for three sheets. The sheet chosen before is selected again after the refill.
        m1.addElement("");
        m2.addElement("");
        for (int i = 0; i < sheetCount; i++) {
            m1.addElement(String.valueOf(i + 1));
        }
        for (String n : sheetNames) {
            m2.addElement(n);
        }
        if (idxSel != null) m1.setSelectedItem(idxSel);
        if (nameSel != null) m2.setSelectedItem(nameSel);
        // Saved after the lists are rebuilt and reselected, so the bound object gets the restored
        // index or name, which the switch then reads back.
        binder.saveAll();
        try {
            switch (binder.getBindedObj().getSheetSelectMode()) {
                case BySheetIdx:
                    // The list offers 1..n and jxl's getSheet(int) is zero-based; no index
                    // (0) reads the first sheet.
                    int idx=binder.getBindedObj().getDataSheetIdx();
                     s = wb.getSheet(idx > 0 ? idx - 1 : 0);
                    break;
                // jxl's getSheet(String) returns null for a name the workbook lacks; s is then
                // null and an empty sample is shown.
                case BySheetName: 
                    String sname=binder.getBindedObj().getDataSheetName();
                    s = wb.getSheet(sname);
                    break;
                // In all-sheets mode only the first sheet is shown as the sample; a workbook with
                // no sheets leaves s null.
                case AllSheet:
                    Sheet[] sheets=wb.getSheets();
                    int count=sheets.length;
                    int index=0;
                    if(index <count){
                        Sheet s1=sheets[index];
                        s=s1;
                    };
                    break;
            }
        } catch (Exception ex) {
            log.error("readSampleFileButtonActionPerformed:" + ex.getMessage(),ex);
        }
        showSheetData(s);
    }//GEN-LAST:event_readSampleFileButtonActionPerformed

    /**
     * The chooser starts in the working directory ".". On approval the absolute path goes into the
     * field; cancelling leaves the field unchanged.
     */
    private void miSelectSampleFileActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miSelectSampleFileActionPerformed
        final File defDir = new File(".");
        File sysDir = new File(System.getProperty("user.dir"));
        JFileChooser fc = new JFileChooser(defDir);

        if (fc.showDialog(this, "确定") != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File f = fc.getSelectedFile();
        if (f != null) {
            sampleFileField.setText(f.getAbsolutePath());
        } else {
            sampleFileField.setText("");
        }
    }//GEN-LAST:event_miSelectSampleFileActionPerformed

    private void miSampleFilePaneActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miSampleFilePaneActionPerformed
        // Follows the check item's state. The item starts selected, so the pane starts visible.
        sampleFileContainer.setVisible(miSampleFilePane.isSelected());
    }//GEN-LAST:event_miSampleFilePaneActionPerformed

    // 数据起始模式箱改变事件处理
    private void dataStartModeBoxActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_dataStartModeBoxActionPerformed
        // Shows the card named by the selected text. Selections made in code, as in loaderAux,
        // also reach this handler, so the card follows a loaded definition.
        java.awt.CardLayout card = (CardLayout) dataStartContainer.getLayout();
        card.show(dataStartContainer, (String) dataStartModeBox
            .getSelectedItem());
    }//GEN-LAST:event_dataStartModeBoxActionPerformed

    // 按工作表选择模式切换显示的面板
    private void sheetSelectModeBoxItemStateChanged(java.awt.event.ItemEvent evt) {//GEN-FIRST:event_sheetSelectModeBoxItemStateChanged
        // Item events come in pairs, deselect then select. Both show the card for the current
        // selection, so the second call changes nothing. A text that names no card leaves the
        // shown card as it is.
        CardLayout card = (CardLayout) sheetSelectContainer.getLayout();
        card.show(sheetSelectContainer, (String) sheetSelectModeBox
            .getSelectedItem());
    }//GEN-LAST:event_sheetSelectModeBoxItemStateChanged
    /**
     * Copies one sheet's cells, starting at the configured data start, into a new sample table and
     * puts that table in the scroll pane; null gives an empty table at once. The mode,
     * coordinates, offsets and keyword are taken from the widgets as they stand, not from the
     * bound object.
     */
    private void showSheetData(Sheet s) {
        if (s == null) {
            sampleJTable = new JXTable(new DefaultTableModel());
            jScrollPane1.setViewportView(sampleJTable);
            return;
        }
        // Sized to the whole sheet whatever the start, so the headers always run from 1 to the
        // sheet's column count.
        rows = new String[s.getRows()][s.getColumns()];
        columnHeads = new String[s.getColumns()];
        Bind = new String[s.getColumns()];
        for (int k = 0; k < s.getColumns(); k++) {
            int j = k + 1;
            columnHeads[k] = String.valueOf(j);
            Bind[k] = "";
        }
        // The mode is the one the dataStartModeBox shows.
        if (getMyDataStartMode() == Excel_DataStartMode.ByCoordinate) {
            // x is the 1-based start column and y the 1-based start row, and both fields must hold
            // integers for Integer.parseInt. jxl's getCell takes the column first and counts from
            // zero, hence j-1, i-1. Example: x=2, y=3 on a sheet of 10 rows and 5 columns copies
            // sheet rows 3..10 and columns 2..5 into rows[0..7][0..3], leaving rows[8..9] and
            // column 4 null.
            int x = Integer.parseInt(startCoordinateXField.getText());
            int y = Integer.parseInt(startCoordinateYField.getText());
            int i, j;
            for (i = y; i < s.getRows() + 1; i++) {
                for (j = x; j < s.getColumns() + 1; j++) {
                    rows[i - y][j - x] = s.getCell(j - 1, i - 1).getContents();
                    // Writes one info line for every copied cell.
                    log.info("rows[%d-%d][%d-%d]=%s",i,y,j,x,rows[i-y][j-x]);
                }
            }
            DefaultTableModel mod = new DefaultTableModel(rows, columnHeads);
            sampleJTable = new JXTable(mod);
            // The table is built now but placed in the scroll pane later on the event thread. The
            // field already points at it, so the highlighter and the analyse button see the new
            // table at once.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    jScrollPane1.setViewportView(sampleJTable);
                }
            });
        } else if (getMyDataStartMode() ==
            Excel_DataStartMode.ByKeyUnit) {
            Boolean flag = false;
            // x starts as the row offset and y as the column offset from the keyword cell. Both
            // become absolute, zero-based positions once the keyword is found.
            int x = Integer.parseInt(byGrp_xOffsetField.getText());
            int y = Integer.parseInt(byGrp_yOffsetField.getText());
            int i, j;
            // 单元格下标从0开始
            for (i = 0; i < s.getRows(); i++) {
                for (j = 0; j < s.getColumns(); j++) {
                    if (!flag && s.getCell(j, i).getContents().equals(
                        grpKeyWordPatternField.getText()) && !grpKeyWordPatternField.getText().equals("")) {
                        flag = true;
                        x = x + i;
                        y = y + j;
                    }
                }
            }
            if (flag) {
                // Copies from the computed start cell to the last row and column. As in the
                // coordinate branch, cells past the copied area stay null.
                for (i = x; i < s.getRows(); i++) {
                    for (j = y; j < s.getColumns(); j++) {
                        rows[i - x][j - y] = s.getCell(j, i)
                            .getContents();
                    }
                }
                DefaultTableModel mod = new DefaultTableModel(rows,
                    columnHeads);
                sampleJTable = new JXTable(mod);

                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        jScrollPane1.setViewportView(sampleJTable);
                    }
                });
            } else {
                // Reached when no cell matched or the keyword is empty. A message is shown and the
                // previous sample table stays in place.
                Wftool.messageDialog(false, "未找到相应的关键字");
            }
        } else {
            Wftool.messageDialog(false, "SQL ERROR");
        }
    }

    /**
     * Empty; the item listener does the card switch for this box.
     */
    private void sheetSelectModeBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_sheetSelectModeBoxActionPerformed
    }//GEN-LAST:event_sheetSelectModeBoxActionPerformed

    /**
     * Empty; the value reaches the bound object through the startCoordinate_x binding, and
     * showSheetData reads the field directly.
     */
    private void startCoordinateXFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_startCoordinateXFieldActionPerformed
    }//GEN-LAST:event_startCoordinateXFieldActionPerformed

    /**
     * Empty; the chosen target reaches the bound object through the sheelBindTarget binding.
     */
    private void sheelBindTargetBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_sheelBindTargetBoxActionPerformed
    }//GEN-LAST:event_sheelBindTargetBoxActionPerformed

    /**
     * Empty; showSheetData reads the keyword field directly when it runs.
     */
    private void grpKeyWordPatternFieldActionPerformed(ActionEvent evt) {//GEN-FIRST:event_grpKeyWordPatternFieldActionPerformed
    }//GEN-LAST:event_grpKeyWordPatternFieldActionPerformed

    /**
     * Runs alongside the binder's groupLabelBindCol binding, which targets the bound object; here
     * Toolfunc.toStringX turns the selected item into the string stored on model.
     */
    private void groupLabelBindBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_groupLabelBindBoxActionPerformed
        model.setGroupLabelBindCol(Toolfunc.toStringX(groupLabelBindBox
            .getSelectedItem()));
    }//GEN-LAST:event_groupLabelBindBoxActionPerformed

    /**
     * Empty; it fires when the constructor adds the work panel.
     */
    private void columnsContainerComponentAdded(ContainerEvent evt) {//GEN-FIRST:event_columnsContainerComponentAdded
    }//GEN-LAST:event_columnsContainerComponentAdded

    private void groupLabelBindBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_groupLabelBindBoxItemStateChanged
    }//GEN-LAST:event_groupLabelBindBoxItemStateChanged

    private void sheelBindTargetBoxItemStateChanged(ItemEvent evt) {//GEN-FIRST:event_sheelBindTargetBoxItemStateChanged
    }//GEN-LAST:event_sheelBindTargetBoxItemStateChanged

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JPanel allSheetPanel;
    private javax.swing.JButton analSamplesToColumnsButton;
    private javax.swing.JTextPane auxCodePane;
    private javax.swing.JTextField byGrp_xOffsetField;
    private javax.swing.JTextField byGrp_yOffsetField;
    private javax.swing.ButtonGroup colMissedPolicyGroup;
    private javax.swing.JPanel columnsContainer;
    private javax.swing.JButton copyStructFromDbButton;
    private javax.swing.JTextField dataChkColField;
    private javax.swing.JComboBox dataChkModeBox;
    private javax.swing.JCheckBox dataParseSkipOnMergereCellBox;
    private javax.swing.JPanel dataStartContainer;
    /**
     * Its selected text is read again by showSheetData each time a sample is shown.
     */
    private javax.swing.JComboBox dataStartModeBox;
    private javax.swing.JPanel dpos_relativePanel;
    private javax.swing.JPanel dpos_xyPanel;
    private javax.swing.JEditorPane filterConditionPane;
    private javax.swing.JEditorPane formatCheckScriptPane;
    private javax.swing.JComboBox groupLabelBindBox;
    private javax.swing.JTextField grpKeyWordPatternField;
    private javax.swing.JTextField grpLabelPosField;
    private javax.swing.JTextPane importsTextPane;
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel10;
    private javax.swing.JLabel jLabel11;
    private javax.swing.JLabel jLabel12;
    private javax.swing.JLabel jLabel13;
    private javax.swing.JLabel jLabel14;
    private javax.swing.JLabel jLabel2;
    private javax.swing.JLabel jLabel3;
    private javax.swing.JLabel jLabel4;
    private javax.swing.JLabel jLabel5;
    private javax.swing.JLabel jLabel6;
    private javax.swing.JLabel jLabel7;
    private javax.swing.JLabel jLabel8;
    private javax.swing.JLabel jLabel9;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JPanel jPanel3;
    private javax.swing.JPanel jPanel4;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JScrollPane jScrollPane3;
    private javax.swing.JScrollPane jScrollPane4;
    private javax.swing.JScrollPane jScrollPane5;
    private javax.swing.JScrollPane jScrollPane6;
    private javax.swing.JScrollPane jScrollPane7;
    private javax.swing.JTabbedPane jTabbedPane1;
    private javax.swing.JTabbedPane jTabbedPane2;
    private javax.swing.JTabbedPane jTabbedPane3;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.JPanel jpanel1;
    private javax.swing.JCheckBoxMenuItem miSampleFilePane;
    private javax.swing.JMenuItem miSelectSampleFile;
    private javax.swing.JPopupMenu popOnSampleFile;
    private javax.swing.JButton readSampleFileButton;
    private javax.swing.JEditorPane recordCheckScriptPane;
    private javax.swing.JPanel sampleFileContainer;
    private javax.swing.JTextField sampleFileField;
    /**
     * Replaced by a new JXTable in loaderAux and showSheetData. Code that needs the current sample
     * must read this field each time rather than keep a reference to the table.
     */
    private org.jdesktop.swingx.JXTable sampleJTable;
    private javax.swing.JPopupMenu selectSampFilePop;
    private javax.swing.ButtonGroup sepaSymbolModeGroup;
    /**
     * Its list is rebuilt from the column names by loaderAux and by the DB copy.
     */
    private javax.swing.JComboBox sheelBindTargetBox;
    /**
     * Refilled by the sample reader with an empty entry followed by 1 up to the sheet count.
     */
    private javax.swing.JComboBox sheelIdxBox;
    private javax.swing.JPanel sheetByIdxPanel;
    private javax.swing.JPanel sheetByNamePanel;
    private javax.swing.JComboBox sheetNameBox;
    private javax.swing.JPanel sheetSelectContainer;
    private javax.swing.JComboBox sheetSelectModeBox;
    private javax.swing.JTextField startCoordinateXField;
    private javax.swing.JTextField startCoordinateYField;
    // End of variables declaration//GEN-END:variables
}
