/*
 * Edits the property registrations of one workflow activity: a table lists each WfActPropReg of
 * the bound activity, and a form below it edits the selected record. rebind(act) must run first.
 * It loads the records by template id and activity id into the inner table model, which keeps them
 * in a map keyed by variable name, and it rebuilds the activity's propertyViewList. Selecting a
 * row builds a CompObjBinder that copies the record into the form fields, and the save button
 * copies them back. Adding, deleting, moving and saving each go through updatePropReg, which opens
 * a "bca" handle, sends one update and frees the handle.
 */
package com.dormelio.studio.top.mmc.act;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.templ.WfActPropReg;
import com.dormelio.kernel.templ.WfEditStyle;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.TxtPreviewDialog;
import com.dormelio.pub.gui.util.WfComboModel;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.hibernate.Hibernate;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXTable;

/**
 * 活动属性设置面板
 */
public class BcaMmc_ActPropEditPanel extends javax.swing.JPanel {

    /** log 对象 */
    final static Log log = LogFactory.getLog();

    /** 当前app对象 */
    final BStudioApp app = BstudioGlobal.getApp();

    /** 原始数据 */
    WfActRegRt bindingAct;

    /** 当前组件与 {@code WfActPropReg} 对象元素绑定关系 */
    CompObjBinder<WfActPropReg> binder;

    /** 属性编辑风格 model */
    WfComboModel<String, String> editStyleModel = new WfComboModel();

    /** 属性变量模型 */
    WfComboModel<String, String> vartypesModel = new WfComboModel();

    /** 生存期模型 */
    WfComboModel<String, String> livePeriodModel = new WfComboModel();
    // 以下为调用标准持久化的系列代码
    final PersistClientApi api = app.getPersistClientApi();
    /**
     * Shared by every persistence call in this panel, including those of the inner model; each
     * call overwrites it, so a status check must be made right after its own call and before any
     * other call runs.
     */
    final Ret ret = new Ret();
    // 以上为调用标准持久化的系列代码

    /** 活动关联属性表格模型 */
    class PropViewTableModel extends DefaultTableModel {
        
        /**
         * Column classes by index for getColumnClass, in header order: variable name, label, data
         * type and default value; index 2 is declared as Character.
         */
        final Class[] classes = new Class[]{String.class, String.class, Character.class, String.class};
        
        /** 根据 varName 变量标识来存放本模型的值 */
        Map<String, WfActPropReg> propMaps;
        
        /** 序列点 */
        int dispSerialPointer = 50;
        
        /**
         * Starts with no rows and the four headers; rows are added only by rebind and addPropReg,
         * and after either one column 0 holds the variable name used as the key into propMaps.
         */
        PropViewTableModel() {
            super(new Object[][]{},
                    new String[]{"变量名", "标签", "数据类型", "缺省值"});
        }
        
        /**
         * Cells are read-only; changes are made in the form below the table and applied by the
         * save button, which refreshes the row through rebindRow.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
        
        /**
         * 增加活动属性
         *
         * @param d 输入属性对象
         */
        private void addPropReg(WfActPropReg d) {
            // propMaps is set only by rebind, so the panel's rebind must have run before a
            // property can be added.
            assert propMaps != null;
            // Keyed by variable name, so an existing name would replace the old entry; the
            // validator in newPropButtonActionPerformed turns away names already in the map.
            propMaps.put(d.getVarName(), d);
            // Saved before the row is added; updatePropReg reports a failed save in a dialog and
            // returns normally, so the map entry and the row are kept in either case.
            updatePropReg(d, PoUpdateAction.Save);
            // Appends a blank row at the end of the model, and rebindRow then fills its four cells
            // from d; the outer propViewTableModel reference is this same model.
            addRow(new Object[]{"", "", ' ', ""});    // 增空记录
            rebindRow(BcaMmc_ActPropEditPanel.this.propViewTableModel.getRowCount() - 1, d);
            // Selects the new last row and loads it into the form so the fresh record can be
            // edited at once.
            Uitool.selectJTableRow(propTable, getRowCount() - 1);
            rebindSelectedRow();
        }
        
        /**
         * 成批删除属性行
         *
         * @param rows 行号
         */
        private void deletePropReg(int[] rows) {
            // A TreeSet sorts the indexes and drops duplicates, so rows are taken from highest to
            // lowest; removing a high row first leaves every lower index pointing at the same row.
            // Example: rows {2, 0, 5} are removed in the order 5, 2, 0.
            TreeSet<Integer> trows = new TreeSet<>();
            for (int row : rows) {
                trows.add(row);
            }
            while (!trows.isEmpty()) {
                Integer row = trows.last();
                // The record is found through the name in column 0; a row whose name has no map
                // entry is skipped and stays in the table.
                WfActPropReg d = getPropReg((String)getValueAt(row, 0));
                if (d != null) {
                    // Each record is deleted from the database in its own call, before its map
                    // entry and its row are removed.
                    updatePropReg(d, PoUpdateAction.Delete);
                    propMaps.remove(d.getVarName());
                    removeRow(row);
                }
                trows.remove(row);
            }
            // Reloads the form from whatever row is selected now, or hands null to the binder when
            // nothing is selected.
            rebindSelectedRow();
        }
        
        /**
         * Returns the class stored in classes for the column; an index outside 0 to 3 throws
         * ArrayIndexOutOfBoundsException.
         */
        public Class getColumnClass(int columnIndex) {
            return classes[columnIndex];
        }

        /**
         * 计算得到 propMaps 里下一个序列值
         *
         * @return new Serial
         */
        private int getNextSerial() {
            // Pre-increments, so each call returns one more than the last value handed out or the
            // highest loaded serial. Example: after rebind loads serials 3, 60 and 12, the pointer
            // is 60 and the next two calls return 61 and 62; with no loaded records the first call
            // returns 51.
            return ++dispSerialPointer;
        }
        
        /**
         * 得到指定名称的属性注册数据
         *
         * @param name 输入属性变量名
         * @return 属性注册数据
         */
        private WfActPropReg getPropReg(String name) {
            // Returns null both before rebind has set the map and when the name is unknown.
            return propMaps == null ? null : propMaps.get(name);
        }
        
        /**
         * 根据 rowNo 行数来得到属性注册数据
         *
         * @param rowNo 行
         * @return 属性注册数据
         */
        private WfActPropReg getPropRegByRowNo(int rowNo) {
            // rowNo is a model index; callers working from the table selection convert view
            // indexes first.
            return getPropReg((String)getValueAt(rowNo, 0));
        }
        
        /**
         * 根据选择行得到 WfActPropReg 数据对象
         * @param selectedRow 选择行
         * @return WfActPropReg 数据对象
         */
        WfActPropReg getWfActPropRegAtRow(int selectedRow) {
            String key = (String)getValueAt(selectedRow, 0);
            // Unlike getPropRegByRowNo, this checks for a null key or a null map first and returns
            // null in either case.
            if (key == null || propMaps == null) {
                return null;
            }
            return propMaps.get(key);
        }
        
        /**
         * 根据 act 活动定义重置数据
         *
         * @param act 活动定义
         */
        private void rebind(WfActRegRt act) {
            // Clears the rows and resets the serial pointer to its floor of 50 before loading, so
            // nothing from a previously bound activity remains.
            setRowCount(0);
            dispSerialPointer = 50;
            // Each query borrows a handle named "bca" from the persistence API; the finally block
            // returns it even when the query throws.
            int handle = api.getHandle("bca", ret);
            assert handle > 0;
            try {
                // HQL over WfActPropReg with two positional parameters, filled in the order below
                // (template id, then activity id), sorted by display serial.
                String hql = String.format("from %s t where t.subjectTemplateId=? and t.activityId=? order by t.dispSerial", WfActPropReg.class.getName());
                HqlParameters hqlPara = new HqlParameters();
                hqlPara.addParameter(Hibernate.STRING, act.getSubjectTemplateId());
                hqlPara.addParameter(Hibernate.STRING, act.getActivityId());
                // The result is used as a map from variable name to record; a LinkedHashMap keeps
                // insertion order, and the rows below are added in the map's iteration order.
                propMaps = api.hqlQuery(handle, hql, hqlPara, "varName", LinkedHashMap.class, ret);
                assert ret.isRetSuccess();
                // The activity's propertyViewList is rebuilt from scratch here, so rebind changes
                // the object passed in as well as the table.
                act.propertyViewList.clear();
                for (WfActPropReg p : propMaps.values()) {
                    addRow(new Object[]{p.getVarName(), p.getPropName(), p.getVarType(), p.getDefVal()});
                    // Tracks the highest stored serial, never lower than 50, so getNextSerial
                    // hands out numbers above every loaded record.
                    dispSerialPointer = Math.max(dispSerialPointer, p.getDispSerial());     // 计算集合内最大的编号数
                    // 构造 act.propertyViewList
                    WfPropertyView pv = new WfPropertyView(p.getVarName(),
                            p.getDispSerial(), p.getPropName(), ' ', p.getVarTypeAsChar(),
                            p.getDefVal(), p.getValidCondition(), p.isNotifyBindEnable(), p.isSetable(),
                            p.getLivePeriodAsChar(), p.getRenderInfo(), p.getEditStyleId(),
                            p.getEditStyleCustomPlugin(), p.getEditPluginInfo(),
                            p.isRuntimeCheckEnable(), p.isOptionalFlag4Children(), p.getNote(), false);
                    // Each view is tagged with the id of the activity it was loaded for.
                    pv.setDefActTempl(act.getActivityId());
                    act.propertyViewList.add(pv);
                }
            } finally {
                api.freeHandle(handle, ret);
            }
        }
        
        /**
         * 用 d 信息覆盖 row 行的内容
         *
         * @param row 行号
         * @param d 属性注册数据
         */
        private void rebindRow(int row, WfActPropReg d) {
            // Writes the four columns in header order; it is used to fill new rows, to swap the
            // contents of two rows during a move, and to refresh a row after a save.
            int col = 0;
            setValueAt(d.getVarName(), row, col++);
            setValueAt(d.getPropName(), row, col++);
            setValueAt(d.getVarType(), row, col++);
            setValueAt(d.getDefVal(), row, col++);
        }
        
    }
    /**
     * The single model instance shared by propTable and every handler; it holds the records of the
     * activity last passed to rebind.
     */
    final PropViewTableModel propViewTableModel = new PropViewTableModel();

    /** Creates new form */
    public BcaMmc_ActPropEditPanel() {
        // initComponents must run first, because wfinit sets column widths on propTable and fills
        // the combo models that initComponents attaches to the combo boxes.
        initComponents();
        wfinit();
    }

    /**
     * 删除活动属性
     *
     * @param evt 事件
     */
    private void delPropButtonActionPerformed(ActionEvent evt) {
        // Nothing is deleted unless the user confirms the dialog.
        boolean b = Wftool.confirmDialog("小心", "删除所选属性。确定吗？");
        if (b) {
            // These are view indexes of the JXTable, which can be sorted; each is converted to a
            // model index before the model deletes its row.
            int[] rows = propTable.getSelectedRows();
            for (int i = 0; i < rows.length; i++) {
                rows[i] = propTable.convertRowIndexToModel(rows[i]);
            }
            propViewTableModel.deletePropReg(rows);
        }
    }
    
    /**
     * Builds the toolbar and the table in the center of jPanel1, with the property form below
     * them; each toolbar button forwards to its handler method.
     */
    private void initComponents() {

        jPanel1 = new JPanel();
        jToolBar3 = new JToolBar();
        newPropButton = new JButton();
        delPropButton = new JButton();
        propUpButton = new JButton();
        propDownButton = new JButton();
        renPropButton = new JButton();
        sourceButton = new JButton();
        jScrollPane1 = new JScrollPane();
        propTable = new JXTable();
        jPanel2 = new JPanel();
        jLabel7 = new JLabel();
        varNameField = new JTextField();
        jLabel9 = new JLabel();
        jComboBox1 = new JComboBox<>();
        jLabel11 = new JLabel();
        propTextField = new JTextField();
        jLabel18 = new JLabel();
        lengthField = new JSpinner();
        jLabel19 = new JLabel();
        fractionField = new JSpinner();
        jLabel20 = new JLabel();
        jComboBox2 = new JComboBox<>();
        jLabel21 = new JLabel();
        livePeriodBox = new JComboBox<>();
        jLabel22 = new JLabel();
        validConditionField = new JTextField();
        jLabel23 = new JLabel();
        dispSerialField = new JTextField();
        jLabel24 = new JLabel();
        defValField = new JTextField();
        jLabel25 = new JLabel();
        notifyBindEnableCheck = new JCheckBox();
        setableCheck = new JCheckBox();
        jLabel26 = new JLabel();
        jScrollPane2 = new JScrollPane();
        helpInfoText = new JEditorPane();
        jLabel1 = new JLabel();
        editPluginInfoField = new JTextField();
        savePropButton = new JButton();
        editStyleCustomPluginField = new JTextField();

        setLayout(new java.awt.BorderLayout());

        jPanel1.setLayout(new java.awt.BorderLayout());

        newPropButton.setIcon(Wftool.getIcon("new.gif", Const.WfIconType.Toolbar));
        newPropButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                newPropButtonActionPerformed(evt);
            }
        });
        jToolBar3.add(newPropButton);

        delPropButton.setIcon(Wftool.getIcon("delete.gif", Const.WfIconType.Toolbar));
        delPropButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                delPropButtonActionPerformed(evt);
            }
        });
        jToolBar3.add(delPropButton);

        propUpButton.setIcon(Wftool.getIcon("up.gif", Const.WfIconType.Toolbar));
        propUpButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                propUpButtonActionPerformed(evt);
            }
        });
        jToolBar3.add(propUpButton);

        propDownButton.setIcon(Wftool.getIcon("down.gif", Const.WfIconType.Toolbar));
        propDownButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                propDownButtonActionPerformed(evt);
            }
        });
        jToolBar3.add(propDownButton);

        renPropButton.setIcon(Wftool.getIcon("rename.gif", Const.WfIconType.Toolbar));
        renPropButton.setEnabled(false);
        renPropButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                renPropButtonActionPerformed(evt);
            }
        });
        jToolBar3.add(renPropButton);

        sourceButton.setIcon(Wftool.getIcon("source.gif", Const.WfIconType.Toolbar));
        sourceButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sourceButtonActionPerformed(evt);
            }
        });
        jToolBar3.add(sourceButton);

        jPanel1.add(jToolBar3, java.awt.BorderLayout.NORTH);

        // The table shows propViewTableModel directly, so row changes made in the model appear in
        // the table without further calls.
        propTable.setModel(propViewTableModel
        );
        // Key release and mouse click both reload the form from the selected row, because the
        // selection can change by either route.
        propTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                propTableKeyReleased(evt);
            }
        });
        propTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                propTableMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(propTable);

        jPanel1.add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jLabel7.setText("返回值:");

        // Read-only because the variable name is the key into propMaps and the column 0 value used
        // to find each row's record.
        varNameField.setEditable(false);

        jLabel9.setText("编辑风格：");

        // All three combos use the shared models that rebindSelectedRow binds, so the binder works
        // through the models rather than through the combo boxes.
        jComboBox1.setModel(editStyleModel);

        jLabel11.setText("标签:");

        jLabel18.setText("长度:");

        jLabel19.setText("小数位:");

        jLabel20.setText("变量类型:");

        jComboBox2.setModel(vartypesModel);

        jLabel21.setText("生存期:");

        livePeriodBox.setModel(livePeriodModel);

        jLabel22.setText("有效条件:");

        jLabel23.setText("弹出优先级:");

        jLabel24.setText("缺省值：");

        jLabel25.setText("编辑风格客户化插件:");

        notifyBindEnableCheck.setText("任务通知绑定使能");
        notifyBindEnableCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        notifyBindEnableCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));

        setableCheck.setText("允许建模工具编辑");
        setableCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setableCheck.setMargin(new java.awt.Insets(0, 0, 0, 0));

        jLabel26.setText("帮助信息:");

        jScrollPane2.setViewportView(helpInfoText);

        jLabel1.setText("编辑插件:");

        savePropButton.setIcon(Wftool.getIcon("save.gif", Const.WfIconType.Toolbar));
        savePropButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                savePropButtonActionPerformed(evt);
            }
        });

        // Horizontal layout of the form: label and field pairs in rows, then the serial field, two
        // check boxes and the save button, then the help text area.
        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                        .add(jScrollPane2)
                                        .add(jLabel26)
                                        .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(jPanel2Layout.createSequentialGroup()
                                                                .add(jLabel9)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(jComboBox1, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                                                        .add(jPanel2Layout.createSequentialGroup()
                                                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                                                        .add(jLabel20)
                                                                        .add(jLabel24))
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                                                        .add(jComboBox2, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                        .add(defValField)))
                                                        .add(jPanel2Layout.createSequentialGroup()
                                                                .add(jLabel7)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(varNameField)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(jLabel11)))
                                                .add(4, 4, 4)
                                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                                        .add(GroupLayout.TRAILING, jPanel2Layout.createSequentialGroup()
                                                                .add(jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                                                                        .add(jPanel2Layout.createSequentialGroup()
                                                                                .add(34, 34, 34)
                                                                                .add(jLabel18, GroupLayout.PREFERRED_SIZE, 30, GroupLayout.PREFERRED_SIZE)
                                                                                .add(18, 18, 18)
                                                                                .add(lengthField))
                                                                        .add(propTextField))
                                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING)
                                                                        .add(jLabel21)
                                                                        .add(jLabel19, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(jPanel2Layout.createParallelGroup(GroupLayout.TRAILING, false)
                                                                        .add(fractionField)
                                                                        .add(livePeriodBox, 0, 98, Short.MAX_VALUE))
                                                                .add(16, 16, 16))
                                                        .add(jPanel2Layout.createSequentialGroup()
                                                                .add(jLabel25)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(editStyleCustomPluginField))
                                                        .add(jPanel2Layout.createSequentialGroup()
                                                                .add(jLabel22)
                                                                .addPreferredGap(LayoutStyle.RELATED)
                                                                .add(validConditionField))))
                                        .add(jPanel2Layout.createSequentialGroup()
                                                .add(jLabel23)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(dispSerialField, GroupLayout.PREFERRED_SIZE, 103, GroupLayout.PREFERRED_SIZE)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(notifyBindEnableCheck)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(setableCheck)
                                                .addPreferredGap(LayoutStyle.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                .add(savePropButton, GroupLayout.PREFERRED_SIZE, 42, GroupLayout.PREFERRED_SIZE))
                                        .add(jPanel2Layout.createSequentialGroup()
                                                .add(jLabel1)
                                                .addPreferredGap(LayoutStyle.RELATED)
                                                .add(editPluginInfoField)))
                                .addContainerGap())
        );
        // Vertical order matches the rows above; the help text scroll pane is fixed at 125 pixels
        // high.
        jPanel2Layout.setVerticalGroup(
                jPanel2Layout.createParallelGroup(GroupLayout.LEADING)
                        .add(jPanel2Layout.createSequentialGroup()
                                .addContainerGap()
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel7)
                                        .add(jLabel11)
                                        .add(propTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(livePeriodBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel21)
                                        .add(varNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel20)
                                        .add(jComboBox2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(fractionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel19)
                                        .add(lengthField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel18))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel24)
                                        .add(defValField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel22)
                                        .add(validConditionField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel9)
                                        .add(jComboBox1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(jLabel25)
                                        .add(editStyleCustomPluginField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED, 11, Short.MAX_VALUE)
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel1)
                                        .add(editPluginInfoField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                                        .add(jLabel23)
                                        .add(dispSerialField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .add(notifyBindEnableCheck)
                                        .add(setableCheck)
                                        .add(savePropButton, GroupLayout.PREFERRED_SIZE, 21, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jLabel26)
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(jScrollPane2, GroupLayout.PREFERRED_SIZE, 125, GroupLayout.PREFERRED_SIZE)
                                .addContainerGap())
        );

        // The form sits south of the table inside jPanel1, which fills the center of the panel.
        jPanel1.add(jPanel2, java.awt.BorderLayout.SOUTH);

        add(jPanel1, java.awt.BorderLayout.CENTER);

    }

    /**
     * 增加活动属性
     *
     * @param evt 事件
     */
    private void newPropButtonActionPerformed(ActionEvent evt) {
        // Validator for the name prompt: it returns false and shows an error when the name is
        // already in propMaps, and it leaves the retry hint out of the message when times equals
        // maxTryTimes.
        I_Validatable validatable = new I_Validatable() {
            
            public boolean validate(Object obj, int maxTryTimes, int times, Object... args) {
                boolean b = propViewTableModel.getPropReg((String)obj) != null;
                if (b) {
                    Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "活动属性<%s>已经存在。%s", obj, maxTryTimes == times ? "" : "请重新输入属性名.");
                }
                return !b;
            }
        };
        // Three is passed as the try count; a null or empty result ends the action with no record
        // created.
        String s = Wftool.inputDialog("输入", JOptionPane.QUESTION_MESSAGE, "", validatable, 3, "请输入活动属性变量名：");
        if (Stringtool.isStringEmpty(s)) {
            return;
        }
        // A bound activity is required, because the new record takes its domain id, template id
        // and activity id from it.
        assert bindingAct != null;
        // The entered name is used for both the variable name and the label, and the serial comes
        // from getNextSerial. The codes "s" and "c" match entries that wfinit puts into
        // vartypesModel and livePeriodModel.
        WfActPropReg d = new WfActPropReg(bindingAct.getDomainId(), bindingAct.getSubjectTemplateId(), bindingAct.getActivityId(),
                s, "TextField", s, propViewTableModel.getNextSerial(), "s", 1000, 0, "", "", false, "c", true,
                "", "", "", false, false, "");
        // Saves the record, appends its row, selects it and loads it into the form.
        propViewTableModel.addPropReg(d);
    }

    /**
     * 属性下移
     *
     * @param evt 事件
     */
    private void propDownButtonActionPerformed(ActionEvent evt) {
        // getSelectedRows returns view indexes in ascending order, so checking only the last one
        // is enough to stop when the selection already touches the bottom row.
        int[] rows = propTable.getSelectedRows();
        if (rows.length == 0 || rows[rows.length - 1] == propViewTableModel.getRowCount() - 1) {
            return;
        }
        List<WfActPropReg> updateBuffer = new ArrayList<>();
        int[] resultSelectionRows = new int[rows.length];
        // Walks from the bottom-most selected row upward, so each row swaps with the one below it
        // and the whole selected block shifts down by one. Example: rows A, B, C, D with B and C
        // selected; C swaps with D, then B swaps with D, giving A, D, B, C with rows 2 and 3
        // reselected.
        for (int i = rows.length - 1; i >= 0; i--) {
            int row = rows[i];
            int modelRow = propTable.convertRowIndexToModel(row);
            int remoteModelRow = propTable.convertRowIndexToModel(row + 1);
            WfActPropReg data = propViewTableModel.getPropRegByRowNo(modelRow);
            assert data != null;
            // Swaps the display serials of the two records and then their row contents, so table
            // order and stored serial order move together.
            int swapSerial = data.getDispSerial();
            WfActPropReg remoteData = propViewTableModel.getPropRegByRowNo(remoteModelRow);
            assert remoteData != null;
            data.setDispSerial(remoteData.getDispSerial());
            remoteData.setDispSerial(swapSerial);
            propViewTableModel.rebindRow(remoteModelRow, data);
            propViewTableModel.rebindRow(modelRow, remoteData);
            resultSelectionRows[i] = row + 1;
            updateBuffer.add(data);
            updateBuffer.add(remoteData);
        }
        // Saved only after all swaps, so each object carries its final serial; a record touched by
        // two swaps appears in the buffer twice and is saved twice with the same value.
        for (WfActPropReg d : updateBuffer) {
            updatePropReg(d, PoUpdateAction.Update);
        }
        // Reselects the moved rows at their new view indexes, adding each one to the selection,
        // and then reloads the form.
        propTable.clearSelection();
        for (int row : resultSelectionRows) {
            propTable.changeSelection(row, 0, true, false);
        }
        rebindSelectedRow();
    }

    /**
     * 键盘选择活动属性
     *
     * @param evt 事件
     */
    private void propTableKeyReleased(KeyEvent evt) {
        rebindSelectedRow();
    }

    /**
     * 点击活动属性
     * @param evt 事件
     */
    private void propTableMouseClicked(MouseEvent evt) {
        rebindSelectedRow();
    }

    /**
     * 属性上移
     *
     * @param evt 事件
     */
    private void propUpButtonActionPerformed(ActionEvent evt) {
        int[] rows = propTable.getSelectedRows();
        List<WfActPropReg> updateBuffer = new ArrayList<>();
        int[] resultSelectionRows = new int[rows.length];
        // Walks top down so the selected block moves up by one, with each row swapping with the
        // one above it.
        for (int i = 0; i < rows.length; i++) {
            int row = rows[i];
            // Because the indexes are ascending, a selected row 0 is found on the first pass, and
            // the method returns before anything is swapped or saved.
            if (row == 0) {
                return;
            }
            int modelRow = propTable.convertRowIndexToModel(row);
            int remoteModelRow = propTable.convertRowIndexToModel(row - 1);
            WfActPropReg data = propViewTableModel.getPropRegByRowNo(modelRow);
            assert data != null;
            int swapSerial = data.getDispSerial();
            WfActPropReg remoteData = propViewTableModel.getPropRegByRowNo(remoteModelRow);
            assert remoteData != null;
            data.setDispSerial(remoteData.getDispSerial());
            remoteData.setDispSerial(swapSerial);
            propViewTableModel.rebindRow(remoteModelRow, data);
            propViewTableModel.rebindRow(modelRow, remoteData);
            resultSelectionRows[i] = row - 1;
            updateBuffer.add(data);
            updateBuffer.add(remoteData);
        }
        // Saved after all swaps for the same reason as in propDownButtonActionPerformed: every
        // object then holds its final serial.
        for (WfActPropReg d : updateBuffer) {
            updatePropReg(d, PoUpdateAction.Update);
        }
        propTable.clearSelection();
        for (int row : resultSelectionRows) {
            propTable.changeSelection(row, 0, true, false);
        }
        rebindSelectedRow();
    }

    /**
     * 根据输入的 act 绑定相关的活动属性数据模型
     * @param act 活动定义
     */
    void rebind(WfActRegRt act) {
        // Stored before the model reloads, so later additions and the source preview use this
        // activity's ids.
        this.bindingAct = act;
        propViewTableModel.rebind(act);
        // Reloads the form from whatever selection the table has after the reload.
        rebindSelectedRow();
    }

    /**
     * 根据 propTable 选择行号得到模型数据信息
     */
    private void rebindSelectedRow() {
        // getSelectedRow gives the first selected view index, or -1 when there is none; with
        // several rows selected, the form shows the first one.
        int row = propTable.getSelectedRow();
        if (row == -1) {
            // With no selection, any existing binder is rebound to null; a binder is created only
            // once a record is selected.
            if (binder != null) {
                binder.rebind(null, true);
            }
            return;
        }
        WfActPropReg data = propViewTableModel.getWfActPropRegAtRow(propTable.convertRowIndexToModel(row));
        if (data == null) {
            if (binder != null) {
                binder.rebind(null, true);
            }
            return;
        }
        // A new binder is built for each selected record and kept in the field so that the save
        // button can write back to the same object.
        binder = new CompObjBinder(data);
        // Each property name is paired with the text field, check box, spinner, editor pane or
        // combo model that edits it, fifteen bindings in all.
        binder.bind("varName", varNameField);
        binder.bind("varType", vartypesModel);
        binder.bind("propName", propTextField);
        binder.bind("notifyBindEnable", notifyBindEnableCheck);
        binder.bind("dispSerial", dispSerialField);
        binder.bind("note", helpInfoText);
        binder.bind("editStyleId", editStyleModel);
        binder.bind("length", lengthField);
        binder.bind("fraction", fractionField);
        binder.bind("defVal", defValField);
        binder.bind("validCondition", validConditionField);
        binder.bind("livePeriod", livePeriodModel);
        binder.bind("setable", setableCheck);
        binder.bind("editStyleCustomPlugin", editStyleCustomPluginField);
        binder.bind("editPluginInfo", editPluginInfoField);
        try {
            // Load failures are logged and not rethrown, so a bad value does not stop the panel.
            binder.loadAll();
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * 重命名属性，该功能暂缺
     *
     * @param evt 事件
     */
    private void renPropButtonActionPerformed(ActionEvent evt) {
    }

    /**
     * 保存属性
     *
     * @param evt 事件
     */
    private void savePropButtonActionPerformed(ActionEvent evt) {
        // Without a binder no record has been selected yet, so there is nothing to save.
        if (binder != null) {
            // Copies the form values into the bound record before the row is refreshed and the
            // record is written.
            binder.saveAll();
            int row = propTable.getSelectedRow();
            // The row is refreshed only while a row is selected, but the bound record is written
            // either way.
            if (row != -1) {
                propViewTableModel.rebindRow(propTable.convertRowIndexToModel(row), (WfActPropReg)binder.getBindedObj());
            }
            updatePropReg((WfActPropReg)binder.getBindedObj(), PoUpdateAction.Update);
        }
    }
    
    /**
     * 显示Java源码
     *
     * @param evt 事件
     */
    private void sourceButtonActionPerformed(ActionEvent evt) {
        // Uses bindingAct throughout, so rebind must have run before this button is used. Four
        // builders collect four sections, which are joined in this order at the end.
        StringBuilder sb01 = new StringBuilder(String.format("// 活动 %s.%s 的属性变量定义:\n", bindingAct.getSubjectTemplateId(), bindingAct.getActivityId()));
        StringBuilder sb02 = new StringBuilder(String.format("\n// 活动 %s.%s 的属性编辑控件定义:\n", bindingAct.getSubjectTemplateId(), bindingAct.getActivityId()));
        StringBuilder sb03 = new StringBuilder(String.format("\n// 活动 %s.%s 的获取变量请求代码:\n", bindingAct.getSubjectTemplateId(), bindingAct.getActivityId()));
        StringBuilder sb04 = new StringBuilder(String.format("\n// 活动 %s.%s 的提取变量值代码:\n", bindingAct.getSubjectTemplateId(), bindingAct.getActivityId()));
        // Iterates over model rows, so the generated lines follow the model's row order; after
        // rebind that is the loaded order, and after moves it reflects the swaps.
        for (int row = 0; row < propViewTableModel.getRowCount(); row++) {
            String key = (String)propViewTableModel.getValueAt(row, 0);
            WfActPropReg p = propViewTableModel.getPropRegByRowNo(row);
            assert p != null;
            // Example: a property with variable name amount and label Amount yields public final
            // static String VN_amount = "amount"; followed by a comment naming the template, the
            // activity and the label.
            sb01.append(String.format("  public final static String VN_%s = \"%s\";   // 活动 %s.%s 属性<<%s>>的变量定义\n", p.getVarName(), p.getVarName(), bindingAct.getSubjectTemplateId(), bindingAct.getActivityId(), p.getPropName()));
            // Type codes s, i, t and f add a text field line and b adds a check box line; any
            // other code adds nothing to this section.
            switch (p.getVarTypeAsChar()) {
                case 's':
                case 'i':
                case 't':
                case 'f':
                    sb02.append(String.format("  JTextField %sField = new JTextField();  // 活动 %s.%s 属性<<%s>>的编辑控件定义\n", p.getVarName(), bindingAct.getSubjectTemplateId(), bindingAct.getActivityId(), p.getPropName()));
                    break;
                case 'b':
                    sb02.append(String.format("  JCheckBox %sCheck = new JCheckBox();  // 活动 %s.%s 属性<<%s>>的编辑控件定义\n", p.getVarName(), bindingAct.getSubjectTemplateId(), bindingAct.getActivityId(), p.getPropName()));
                    break;
            }
            // Every property adds one request line and one extraction line, and the extraction
            // line reads the value as a string whatever its type.
            sb03.append(String.format("     requestVarList.add(XxxFieldDef.VN_%s);  // 活动 %s.%s 属性<<%s>>\n", p.getVarName(), bindingAct.getSubjectTemplateId(), bindingAct.getActivityId(), p.getPropName()));
            sb04.append(String.format("     String %s = responsedVarList.getPropValAsString(XxxFieldDef.VN_%s);  // 活动 %s.%s 属性<<%s>>\n", p.getVarName(), p.getVarName(), bindingAct.getSubjectTemplateId(), bindingAct.getActivityId(), p.getPropName()));
        }
        // A modal preview dialog, centered at 900 by 500, shows the joined text.
        TxtPreviewDialog dlg = new TxtPreviewDialog(app.getMainFrame(), String.format("变量定义脚本"), true);
        dlg.setBounds(Layouttool.getCenterBounds(900, 500));
        dlg.work(sb01.toString() + sb02.toString() + sb03.toString() + sb04.toString());
    }
    /**
     * Components created in initComponents; the handlers use them, and rebindSelectedRow binds the
     * form fields to the selected record.
     */
    javax.swing.JTextField defValField;
    javax.swing.JButton delPropButton;
    javax.swing.JTextField dispSerialField;
    javax.swing.JTextField editPluginInfoField;
    javax.swing.JTextField editStyleCustomPluginField;
    javax.swing.JSpinner fractionField;
    javax.swing.JEditorPane helpInfoText;
    javax.swing.JComboBox jComboBox1;
    javax.swing.JComboBox jComboBox2;
    javax.swing.JLabel jLabel1;
    javax.swing.JLabel jLabel11;
    javax.swing.JLabel jLabel18;
    javax.swing.JLabel jLabel19;
    javax.swing.JLabel jLabel20;
    javax.swing.JLabel jLabel21;
    javax.swing.JLabel jLabel22;
    javax.swing.JLabel jLabel23;
    javax.swing.JLabel jLabel24;
    javax.swing.JLabel jLabel25;
    javax.swing.JLabel jLabel26;
    javax.swing.JLabel jLabel7;
    javax.swing.JLabel jLabel9;
    javax.swing.JPanel jPanel1;
    javax.swing.JPanel jPanel2;
    javax.swing.JScrollPane jScrollPane1;
    javax.swing.JScrollPane jScrollPane2;
    javax.swing.JToolBar jToolBar3;
    javax.swing.JSpinner lengthField;
    javax.swing.JComboBox livePeriodBox;
    javax.swing.JButton newPropButton;
    javax.swing.JCheckBox notifyBindEnableCheck;
    javax.swing.JButton propDownButton;
    org.jdesktop.swingx.JXTable propTable;
    javax.swing.JTextField propTextField;
    javax.swing.JButton propUpButton;
    javax.swing.JButton renPropButton;
    javax.swing.JButton savePropButton;
    javax.swing.JCheckBox setableCheck;
    javax.swing.JButton sourceButton;
    javax.swing.JTextField validConditionField;
    javax.swing.JTextField varNameField;

    /**
     * 对活动属性信息进行数据库DB操作：增删改
     *
     * @param p 活动属性定义
     * @param act 操作
     */
    private void updatePropReg(WfActPropReg p, PoUpdateAction act) {
        // Borrows a "bca" handle for a single update and frees it in the finally block, even when
        // updatePo throws.
        int handle = api.getHandle("bca", ret);
        assert handle > 0;
        try {
            // act selects Save, Update or Delete for p, and the outcome is read back from the
            // shared ret.
            api.updatePo(handle, act, p, ret);
            if (!ret.isRetSuccess()) {
                // Failures are shown to the user and not thrown, so callers go on with their own
                // table and map changes.
                Wftool.messageDialog("错误", JOptionPane.INFORMATION_MESSAGE, "错误:" + ret.toString());
            }
        } finally {
            api.freeHandle(handle, ret);
        }
    }
    
    /**
     * 初始化
     */
    private void wfinit() {
        // Four widths in pixels, one for each column in header order.
        Uitool.setTableColumnWidths(propTable, new int[]{150, 200, 70, 120});
        int handle = api.getHandle("bca", ret);
        assert handle > 0;
        try {
            // Loads every edit style ordered by display serial and adds each one's id and name as
            // a pair to editStyleModel.
            String hql = String.format("from %s t order by t.dispSerial", WfEditStyle.class.getName());
            List<WfEditStyle> codeMaps = api.hqlQuery(handle, hql, ret);
            for (WfEditStyle d : codeMaps) {
                editStyleModel.addElement(d.getEditStyleId(), d.getEditStyleName());
            }
        } finally {
            api.freeHandle(handle, ret);
        }
        // 属性类型
        vartypesModel.addElement("s", "String");
        // Type codes paired with Java type names; the same letters appear as char cases in
        // sourceButtonActionPerformed.
        vartypesModel.addElement("i", "int");
        vartypesModel.addElement("l", "long");
        vartypesModel.addElement("f", "float");
        vartypesModel.addElement("d", "double");
        vartypesModel.addElement("t", "java.sql.Timestamp");
        vartypesModel.addElement("b", "boolean");
        // 生存期
        livePeriodModel.addElement("c", "Control");
        // The live period codes c and s are the only two entries in livePeriodModel.
        livePeriodModel.addElement("s", "State");
    }
    
}
