/*
 * A Swing panel that edits the custom variable definitions of one flow node or subject. A
 * three-column table lists the variables, and a form on the right edits the selected one through a
 * CompObjBinder bound to a working copy, pvBuf. Saving stores a clone of that copy in the shared
 * ordered map and writes the default value and type into the shared WfProperties. Table rows and
 * map entries are kept in the same order, so the move, insert, rename and paste handlers change
 * both together. Row switches and new entries first pass through checkCloseState, which may ask to
 * save pending edits. The copy and paste buttons move views through the system clipboard,
 * optionally rewriting name prefixes.
 */
package com.dormelio.studio.flow.canvas.dialog;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.WfRuntimeJavaShell;
import com.dormelio.pub.collections.CollectionTool;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.I_DataBinderAux;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

public class IndividualVarsDefinePanel extends JPanel {

    /**
     * Shared logger, used for missing-view warnings in onSelectRow and for paste failures.
     */
    static Log log = LogFactory.getLog();
    // 本流程中定义的全部属性视图信息。
    LinkedHashMap<String, WfPropertyView> scenePropertyViews = new LinkedHashMap<String, WfPropertyView>();
    /**
     * Set by wfinit(String, BcaSuperBean) to the bean's own properties object, so removals,
     * renames, saves and pastes go straight into the bean. It is null until that call.
     */
    WfProperties wfProperties;
    /**
     * Working copy shown in the form. It is either a clone of a map entry (from onSelectRow) or a
     * fresh placeholder view (from new or insert), so form edits never touch the map until a save
     * puts a new clone there.
     */
    WfPropertyView pvBuf = null;
    /**
     * While true, the table holds a placeholder row keyed "<varname>" with no map entry. The name
     * field is editable only then, and the four move buttons do nothing.
     */
    boolean newDataFlag = false; // 是否正在创建新变量
    /**
     * Rebuilt for every view that is bound. It is null before the first row is shown and again
     * after the last row is removed, and update, rename and checkCloseState test for that null.
     */
    CompObjBinder<WfPropertyView> componentsBinder = null;

    /**
     * Only builds and styles the widgets; the table stays empty until wfinit(String, BcaSuperBean)
     * supplies the data.
     */
    public IndividualVarsDefinePanel() {
        initComponents();
        wfinit();
    }

    /**
     * Creates a fresh binder for pv, so the previous binder and its view are dropped. Plain fields
     * go through bind(); the type, edit style and lifetime need conversion and go through the
     * auxiliary loader and saver.
     */
    protected void bindPropView(WfPropertyView pv) {
        componentsBinder = new CompObjBinder<WfPropertyView>(pv);
        componentsBinder.bind("propKey", varNameField);
        componentsBinder.bind("dispName", varLabelField);
        componentsBinder.bind("defVal", defValField);
        componentsBinder.bind("validCondition", validConditionField);
        componentsBinder.bind("notifyBindEnable", notifyBindEnableCheck);
        componentsBinder.bind("setable", setableCheck);
        componentsBinder.bind("editStyleCustomPlugin", editStyleCustomPluginPane);
        componentsBinder.bind("note", helpInfoText);
        // isSavable always answers true. loaderAux turns the view's values into combo box and
        // radio selections, and saverAux turns the selections back into the view's values.
        I_DataBinderAux<WfPropertyView> aux = new I_DataBinderAux<WfPropertyView>() {
            public boolean isSavable() {
                return true;
            }

            @Override
            public void loaderAux(WfPropertyView pv) {
                // The type is kept as a char on the view and shown as a string in the combo box;
                // WfRuntimeJavaShell converts in both directions.
                vartypeBox.setSelectedItem(WfRuntimeJavaShell.getVarTypeStringFromChar(pv.getVarType()));
                editStyleBox.setSelectedItem(pv.getEditStyle().toString());
                // Only 's' selects the state button; any other lifetime char selects the control
                // button. The buttons share a ButtonGroup, so selecting one clears the other.
                if (pv.getLivePeriod() == 's') {
                    stateCheck.setSelected(true);
                } else {
                    controlCheck.setSelected(true);
                }
            }

            @Override
            public void saverAux(WfPropertyView pv) {
                pv.setVarType(WfRuntimeJavaShell.getVarTypeCharFromString((String) vartypeBox.getSelectedItem()));
                pv.setEditStyle(WfPropertyView.getEditStyleDef((String) editStyleBox.getSelectedItem()));
                // Writing back is two-valued: 's' when the state button is on, otherwise 'c'.
                pv.setLivePeriod(stateCheck.isSelected() ? 's' : 'c');
            }
        };
        componentsBinder.setDataBinderAux(aux);
    }

    /**
     * Returns true when the caller may replace the current buffer, and false when the user
     * cancels. With no buffer or no binder there is nothing to lose, so it returns true at once.
     */
    private boolean checkCloseState() {
        int i;
        if (pvBuf == null || componentsBinder == null) {
            return true;
        }
        // An unsaved new variable comes first. Cancel keeps it; No deletes its placeholder row;
        // Yes runs the save and reports success only if the save cleared the flag.
        if (newDataFlag) {
            i = JOptionPane.showConfirmDialog(getParent(), "新变量尚未保存。保存吗？", "", JOptionPane.YES_NO_CANCEL_OPTION);
            switch (i) {
            case JOptionPane.CANCEL_OPTION:
                return false;
            case JOptionPane.NO_OPTION:
                // The new row's table cell still reads "<varname>" until a save rewrites it, so
                // that key finds the row.
                int newRow = getRowByKey("<varname>");
                assert (newRow >= 0);
                getTableModel().removeRow(newRow);
                setNewDataFlag(false);
                return true;
            case JOptionPane.YES_OPTION:
                updateButtonActionPerformed(null);
                // updateButtonActionPerformed returns early with the flag still set when the name
                // is empty or already exists, so a failed save here blocks the switch.
                return !newDataFlag;
            }
        }

        // Pulls the current form values into pvBuf. Without this step, edits made since the last
        // load would be missed by the comparison below.
        componentsBinder.saveAll();

        // For a key with no map entry, get returns null, so the buffer counts as changed and the
        // user is asked. Placeholder or blank names skip the prompt.
        if (!isPvBufEmpty() && !pvBuf.equals(scenePropertyViews.get(pvBuf.getPropKey()))) {
            i = JOptionPane.showConfirmDialog(getParent(), "变量定义有改动。保存吗？", "", JOptionPane.YES_NO_CANCEL_OPTION);
            switch (i) {
            case JOptionPane.NO_OPTION:
                return true;
            case JOptionPane.CANCEL_OPTION:
                return false;
            case JOptionPane.YES_OPTION:
                updateButtonActionPerformed(null);
                break;
            default:
            }
        }

        return true;
    }

    /**
     * Both placeholder strings here, "<varname>" and "<var text>", are what isPvBufEmpty and
     * updateButtonActionPerformed test for, so they must stay in step with those checks.
     */
    private WfPropertyView createNewPropertyView() {
        return new WfPropertyView("<varname>", 0x01, "<var text>", 's', 's', "", "", false, true, 'c', "", "", "", "",
                false, false, "", false);
    }

    private void downButtonActionPerformed(ActionEvent evt) {
        // Rows move only while every table row has its map entry.
        if (newDataFlag)
            return;
        // Selected rows are handled from the bottom up, so a row never moves onto a selected row
        // that has yet to move. With rows 2 and 3 of 5 selected, row 3 goes to 4 first, then row 2
        // goes to 3, and rows 4 and 3 are reselected.
        List<Integer> destRows = new ArrayList<Integer>();
        int[] selectedRows = varsTable.getSelectedRows();
        for ( int i = selectedRows.length-1; i >=0 ; i-- ) {
            int row = selectedRows[i];
            // The highest selected row is checked first, so if it is already last the method
            // returns before anything has moved.
            if (row == varsTable.getRowCount() - 1) {
                return;
            }
            getTableModel().moveRow(row, row, row + 1);
            // The same index pair is applied to the map, which keeps table row i and map entry i
            // describing the same variable.
            CollectionTool.moveLinkedHashMapRow(scenePropertyViews, row, row + 1);
            destRows.add(row + 1);
        }
        // Selection is rebuilt with the toggle flag set, so every moved row ends up selected
        // together.
        varsTable.clearSelection();
        for (int dr : destRows)
            varsTable.changeSelection(dr, 0, true, false);
    }

    /**
     * Linear scan of column 0 that returns the first row whose key equals key, or -1. Every row
     * must hold a String in column 0, since a null cell would throw on equals.
     */
    int getRowByKey(String key) {
        for (int row = 0; row < getTableModel().getRowCount(); row++) {
            String val = (String) getTableModel().getValueAt(row, 0);
            if (val.equals(key)) {
                return row;
            }
        }
        return -1;
    }

    /**
     * The cast holds because initComponents installs an anonymous DefaultTableModel subclass as
     * the table's model.
     */
    private DefaultTableModel getTableModel() {
        return (DefaultTableModel) varsTable.getModel();
    }

    /**
     * Builds the widgets and wires each button, the table mouse and key events and the prefix
     * checkbox to their handlers. The layout puts the title on top, the toolbar and editing form
     * on the east side, and the table with the copy and paste row in the center.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        buttonGroup1 = new ButtonGroup();
        titleLabel = new JLabel();
        jPanel1 = new JPanel();
        jToolBar1 = new JToolBar();
        newButton = new JButton();
        insertButton = new JButton();
        updateButton = new JButton();
        renameButton = new JButton();
        removeButton = new JButton();
        toTopButton = new JButton();
        upButton = new JButton();
        downButton = new JButton();
        toBottomButton = new JButton();
        jPanel2 = new JPanel();
        jLabel1 = new JLabel();
        varNameField = new JTextField();
        jLabel2 = new JLabel();
        varLabelField = new JTextField();
        jLabel3 = new JLabel();
        jLabel4 = new JLabel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        jLabel10 = new JLabel();
        vartypeBox = new JComboBox();
        defValField = new JTextField();
        validConditionField = new JTextField();
        jPanel3 = new JPanel();
        controlCheck = new JRadioButton();
        stateCheck = new JRadioButton();
        editStyleBox = new JComboBox();
        jScrollPane2 = new JScrollPane();
        editStyleCustomPluginPane = new JEditorPane();
        helpInfoTextSP = new JScrollPane();
        helpInfoText = new JEditorPane();
        setableCheck = new JCheckBox();
        notifyBindEnableCheck = new JCheckBox();
        jPanel4 = new JPanel();
        jScrollPane1 = new JScrollPane();
        varsTable = new JXTable();
        jPanel5 = new JPanel();
        copyButton = new JButton();
        pasteButton = new JButton();
        leadingRepCheck = new JCheckBox();
        leadingRepPanel = new JPanel();
        oldLeadingField = new JTextField();
        jLabel9 = new JLabel();
        newLeadingField = new JTextField();

        setLayout(new BorderLayout());

        titleLabel.setText("jLabel1");
        add(titleLabel, BorderLayout.NORTH);

        jPanel1.setLayout(new BorderLayout());

        newButton.setText("新建");
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                newButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(newButton);

        insertButton.setText("插入");
        insertButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                insertButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(insertButton);

        updateButton.setText("保存");
        updateButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                updateButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(updateButton);

        renameButton.setText("重命名");
        renameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                renameButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(renameButton);

        removeButton.setText("删除");
        removeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(removeButton);

        toTopButton.setText("至顶");
        toTopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toTopButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(toTopButton);

        upButton.setText("上移");
        upButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(upButton);

        downButton.setText("下移");
        downButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(downButton);

        toBottomButton.setText("至底");
        toBottomButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toBottomButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(toBottomButton);

        jPanel1.add(jToolBar1, BorderLayout.NORTH);

        jLabel1.setText("变量名");

        jLabel2.setText("数据类型");

        jLabel3.setText("变量标签");

        jLabel4.setText("缺省值");

        jLabel5.setText("有效条件");

        jLabel6.setText("生存期");

        jLabel7.setText("编辑风格");

        jLabel8.setText("编辑风格客户化插件");

        jLabel10.setText("帮助信息");

        vartypeBox.setEditable(true);
        // The box is editable, so any typed string can reach getVarTypeCharFromString in saverAux,
        // not only the listed types.
        vartypeBox.setModel(new DefaultComboBoxModel(new String[] { "String", "int", "long", "float", "double", "boolean", "java.sql.Timestamp" }));

        jPanel3.setBorder(BorderFactory.createEtchedBorder());

        // Grouping makes the two lifetime buttons mutually exclusive, and control is the default
        // until loaderAux sets the stored value.
        buttonGroup1.add(controlCheck);
        controlCheck.setSelected(true);
        controlCheck.setText("控制");
        controlCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        controlCheck.setMargin(new Insets(0, 0, 0, 0));

        buttonGroup1.add(stateCheck);
        stateCheck.setText("状态");
        stateCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        stateCheck.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout jPanel3Layout = new GroupLayout(jPanel3);
        jPanel3.setLayout(jPanel3Layout);
        jPanel3Layout.setHorizontalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createSequentialGroup()
                .addComponent(controlCheck)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(stateCheck)
                .addContainerGap(-1, Short.MAX_VALUE))
        );
        jPanel3Layout.setVerticalGroup(
            jPanel3Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel3Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(controlCheck)
                .addComponent(stateCheck))
        );

        editStyleBox.setEditable(true);
        // Also editable. saverAux passes the chosen or typed text to
        // WfPropertyView.getEditStyleDef.
        editStyleBox.setModel(new DefaultComboBoxModel(new String[] { "TextField", "ComboBox", "CheckBox", "PluginDialog", "StylePlugin" }));

        jScrollPane2.setViewportView(editStyleCustomPluginPane);

        helpInfoTextSP.setViewportView(helpInfoText);

        setableCheck.setText("允许建模工具编辑");
        setableCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        setableCheck.setMargin(new Insets(0, 0, 0, 0));

        notifyBindEnableCheck.setText("任务通知绑定使能");
        notifyBindEnableCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        notifyBindEnableCheck.setMargin(new Insets(0, 0, 0, 0));

        GroupLayout jPanel2Layout = new GroupLayout(jPanel2);
        jPanel2.setLayout(jPanel2Layout);
        jPanel2Layout.setHorizontalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel3)
                            .addComponent(jLabel4))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(defValField, GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE)
                            .addComponent(varLabelField, GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE)))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel2)
                            .addComponent(jLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(varNameField, GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE)
                            .addComponent(vartypeBox, 0, 232, Short.MAX_VALUE)))
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jLabel5)
                            .addComponent(jLabel6))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                            .addComponent(validConditionField, GroupLayout.DEFAULT_SIZE, 232, Short.MAX_VALUE)))
                    .addComponent(helpInfoTextSP)
                    .addComponent(jScrollPane2, GroupLayout.Alignment.TRAILING)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(jLabel7)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(editStyleBox, 0, 232, Short.MAX_VALUE))
                    .addComponent(jLabel8)
                    .addComponent(jLabel10)
                    .addGroup(jPanel2Layout.createSequentialGroup()
                        .addComponent(setableCheck)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(notifyBindEnableCheck)))
                .addContainerGap())
        );
        jPanel2Layout.setVerticalGroup(
            jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel1)
                    .addComponent(varNameField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addGap(11, 11, 11)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel2)
                    .addComponent(vartypeBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel3)
                    .addComponent(varLabelField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel4)
                    .addComponent(defValField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel5)
                    .addComponent(validConditionField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel6)
                    .addComponent(jPanel3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(setableCheck, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addComponent(notifyBindEnableCheck))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(jPanel2Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jLabel7)
                    .addComponent(editStyleBox, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel8)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 53, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel10)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(helpInfoTextSP, GroupLayout.DEFAULT_SIZE, 92, Short.MAX_VALUE)
                .addContainerGap())
        );

        jPanel1.add(jPanel2, BorderLayout.CENTER);

        add(jPanel1, BorderLayout.EAST);

        jPanel4.setLayout(new BorderLayout());

        // Three columns holding key, display name and type, none of them editable in place.
        // Changes reach the rows only through the handlers, and column 0 is the key that
        // getRowByKey and the other handlers read.
        varsTable.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "变量名", "中文名", "数据类型"
            }
        ) {
           Class[] types = new Class [] {
               String.class, String.class, String.class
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
        // With sorting off, view row indexes equal model row indexes. The handlers rely on this
        // when they mix selected rows, model rows and map positions.
        varsTable.setSortable(false);
        // Clicks and key releases both go through checkCloseState before the form is reloaded.
        varsTable.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent evt) {
                varsTableMouseClicked(evt);
            }
        });
        varsTable.addKeyListener(new KeyAdapter() {
            public void keyReleased(KeyEvent evt) {
                varsTableKeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(varsTable);

        jPanel4.add(jScrollPane1, BorderLayout.CENTER);

        copyButton.setText("复制");
        copyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                copyButtonActionPerformed(evt);
            }
        });

        pasteButton.setText("粘贴");
        pasteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                pasteButtonActionPerformed(evt);
            }
        });

        leadingRepCheck.setText("前导替换");
        leadingRepCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                leadingRepCheckActionPerformed(evt);
            }
        });

        jLabel9.setText("->");

        GroupLayout leadingRepPanelLayout = new GroupLayout(leadingRepPanel);
        leadingRepPanel.setLayout(leadingRepPanelLayout);
        leadingRepPanelLayout.setHorizontalGroup(
            leadingRepPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(leadingRepPanelLayout.createSequentialGroup()
                .addComponent(oldLeadingField, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel9)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(newLeadingField, GroupLayout.PREFERRED_SIZE, 49, GroupLayout.PREFERRED_SIZE))
        );
        leadingRepPanelLayout.setVerticalGroup(
            leadingRepPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(leadingRepPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(oldLeadingField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel9)
                .addComponent(newLeadingField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE))
        );

        GroupLayout jPanel5Layout = new GroupLayout(jPanel5);
        jPanel5.setLayout(jPanel5Layout);
        jPanel5Layout.setHorizontalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(copyButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pasteButton)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(leadingRepCheck)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(leadingRepPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(110, Short.MAX_VALUE))
        );
        jPanel5Layout.setVerticalGroup(
            jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel5Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(leadingRepPanel, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                    .addGroup(jPanel5Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                        .addComponent(copyButton)
                        .addComponent(pasteButton)
                        .addComponent(leadingRepCheck)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel4.add(jPanel5, BorderLayout.PAGE_END);

        add(jPanel4, BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Same as newButtonActionPerformed, except that the placeholder row goes above the selected
     * row when there is one. The map entry is moved to that position on save.
     */
    private void insertButtonActionPerformed(ActionEvent evt) {
        if (newDataFlag) {
            JOptionPane.showMessageDialog(getParent(), "保存了上一个新创建变量后才能创建下一个变量", "错误",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        // Pending edits of the current buffer are settled first; a cancel leaves everything as it
        // was.
        if (!checkCloseState()) {
            return;
        }
        pvBuf = createNewPropertyView();
        pvBuf.fixNummValue();
        bindPropView(pvBuf);
        componentsBinder.loadAll();
        // The row shows the placeholder key, label and type until a save rewrites the cells.
        Object[] rowdata = { pvBuf.getPropKey(), pvBuf.getDispName(), pvBuf.getVarType() };
        int srow = varsTable.getSelectedRow();
        // insertRow at srow pushes the selected row and those below it down by one. With no
        // selection the row is appended.
        if (srow >= 0)
            getTableModel().insertRow(srow, rowdata);
        else
            getTableModel().addRow(rowdata);
        setNewDataFlag(true);
        // changeSelection fires no mouse or key event, so onSelectRow does not run and the freshly
        // bound placeholder stays in the form.
        selectJTableRow(pvBuf.getPropKey());
    }

    /**
     * Treats both the placeholder key and an empty key as no name. pvBuf must be non-null here.
     */
    private boolean isPvBufEmpty() {
        return pvBuf.getPropKey().equals("<varname>") || pvBuf.getPropKey().length() == 0;
    }

    /**
     * Starts a new variable whose placeholder row is appended at the end of the table. It is
     * refused while another new variable is unsaved.
     */
    private void newButtonActionPerformed(ActionEvent evt) {
        if (newDataFlag) {
            JOptionPane.showMessageDialog(getParent(), "保存了上一个新创建变量后才能创建下一个变量", "错误",
                    JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (!checkCloseState()) {
            return;
        }
        pvBuf = createNewPropertyView();
        pvBuf.fixNummValue();
        bindPropView(pvBuf);
        componentsBinder.loadAll();
        Object[] rowdata = { pvBuf.getPropKey(), pvBuf.getDispName(), pvBuf.getVarType() };
        getTableModel().addRow(rowdata);
        setNewDataFlag(true);
        selectJTableRow(pvBuf.getPropKey());
    }

    /**
     * Loads the selected row's view into the form. Returns quietly when nothing is selected.
     */
    void onSelectRow() {
        int row = varsTable.getSelectedRow();
        if (row < 0)
            return;

        String key = (String) getTableModel().getValueAt(row, 0);
        WfPropertyView pv = scenePropertyViews.get(key);
        // A row without a map entry is reported in a warning dialog and the log, and a fresh view
        // is then filled from the row's key, label and type cells so the form can still show it.
        if (pv == null) {
            String s = String
                    .format("变量 %s 未找到视图信息。\n可能是流程版本迁移错误，或者是程序有bug。\n报告bug方法：support@vendor.example", key);
            log.warn(s);
            log.warn("scenePropertyViews(may has errors):%s", scenePropertyViews.entrySet().toString());
            JOptionPane.showMessageDialog(getParent(), s, "警告信息", JOptionPane.WARNING_MESSAGE);
            pv = createNewPropertyView();
            pv.setPropKey(key);
            pv.setDispName((String) getTableModel().getValueAt(row, 1));
            // Column 2 holds the value of getVarType() as it was put into the row, so the cast
            // reads it back as a Character.
            pv.setVarType((Character) getTableModel().getValueAt(row, 2));
        }

        assert pv != null;

        pv.fixNummValue();
        // A clone is bound, so form edits stay out of the map until the next save.
        pvBuf = pv.clone();
        bindPropView(pvBuf);
        componentsBinder.loadAll();
    }

    /**
     * Deletes the selected variable from the map, the properties and the table, then selects the
     * row now at the same index. With 3 rows and row 2 removed, the count drops to 2 and row 1 is
     * selected.
     */
    private void removeButtonActionPerformed(ActionEvent evt) {
        int srow = varsTable.getSelectedRow();
        if (srow >= 0) {
            String varName = (String) getTableModel().getValueAt(srow, 0);
            scenePropertyViews.remove(varName);
            wfProperties.remove(varName);
            getTableModel().removeRow(srow);
            // Removing the unsaved placeholder row ends new-variable mode.
            if (newDataFlag && varName.equals("<varname>"))
                setNewDataFlag(false);
            if (srow >= varsTable.getRowCount())
                srow = varsTable.getRowCount() - 1;
            // When no row is left, the binder is dropped, so save and rename do nothing until a
            // row is bound again.
            if (srow < 0) {
                varNameField.setText("");
                componentsBinder = null;
            } else {
                varsTable.changeSelection(srow, 0, false, false);
                onSelectRow();
            }
        }
    }

    /**
     * Asks for a new name for the bound variable. Cancel or a blank answer does nothing, and a
     * name already in the map is refused.
     */
    private void renameButtonActionPerformed(ActionEvent evt) {
        if (componentsBinder == null)
            return;
        String s = String.format("重命名变量 %s. 请输入新名:", pvBuf.getPropKey());
        String input = JOptionPane.showInputDialog(getParent(), s, "请输入", JOptionPane.INFORMATION_MESSAGE);
        if (input == null)
            return;
        String newName = input.trim();
        if (newName.length() == 0)
            return;
        if (scenePropertyViews.containsKey(newName)) {
            s = String.format("变量 %s 已存在. 更名被拒绝.", newName);
            JOptionPane.showMessageDialog(getParent(), s, "错误", JOptionPane.ERROR_MESSAGE);
            return;
        }
        // The row is looked up under the old key, before the key changes below. With 4 entries and
        // row 1 renamed, the map holds 3 entries after removal, put appends the new key at index
        // 3, and the move brings it back to index 1.
        int row = getRowByKey(pvBuf.getPropKey());
        assert row >= 0;
        // The entry is removed under the old key and put under the new one. The new key is
        // then moved back to the entry's table row in the map's iteration order, and wfProperties
        // gets the current default value and type under the new name.
        scenePropertyViews.remove(pvBuf.getPropKey());
        wfProperties.remove(pvBuf.getPropKey());
        pvBuf.setPropKey(newName);
        scenePropertyViews.put(newName, pvBuf.clone());
        CollectionTool.moveLinkedHashMapRow(scenePropertyViews, scenePropertyViews.size() - 1, row);
        wfProperties.setProp(newName, pvBuf.getDefVal(), pvBuf.getVarType());
        getTableModel().setValueAt(newName, row, 0);
        varNameField.setText(newName);
        // Ends new-variable mode and makes the name field read-only again.
        setNewDataFlag(false);
    }

    /**
     * Selects the single row whose key matches; returns false and leaves the selection unchanged
     * when there is no such row.
     */
    boolean selectJTableRow(String key) {
        int row = getRowByKey(key);
        if (row < 0)
            return false;

        varsTable.clearSelection();
        varsTable.changeSelection(row, 0, false, false);
        return true;
    }

    /**
     * Name edits are possible only while creating. Existing names change only through rename,
     * which updates the map, the properties and the table together.
     */
    public void setNewDataFlag(boolean newDataFlag) {
        this.newDataFlag = newDataFlag;
        varNameField.setEditable(newDataFlag);
    }

    /**
     * Fills destination slots from the bottom up, taking the selected rows from last to first.
     * With rows 1 and 2 of 5 selected, row 2 goes to 4 and row 1 goes to 3.
     */
    private void toBottomButtonActionPerformed(ActionEvent evt) {
        if (newDataFlag)
            return;
        int[] selectedRows = varsTable.getSelectedRows();
        int destRow = varsTable.getRowCount();
        List<Integer> destRows = new ArrayList<Integer>();
        for ( int i = selectedRows.length-1; i >=0 ; i-- ) {
            destRows.add(--destRow);
            int row = selectedRows[i];
            // The highest selected row is checked first, so if the last row is selected the method
            // returns with nothing moved.
            if (row == varsTable.getRowCount() - 1) {
                return;
            }
            getTableModel().moveRow(row, row, destRow);
            CollectionTool.moveLinkedHashMapRow(scenePropertyViews, row, destRow);
        }
        varsTable.clearSelection();
        for (int dr : destRows)
            varsTable.changeSelection(dr, 0, true, false);
    }

    /**
     * Fills destination slots from the top down, taking the selected rows in ascending order. With
     * rows 2 and 4 selected, row 2 goes to 0 and row 4 goes to 1. Each move only shifts rows above
     * the current row, so later indexes stay valid.
     */
    private void toTopButtonActionPerformed(ActionEvent evt) {
        if (newDataFlag)
            return;
        int destRow = -1;
        List<Integer> destRows = new ArrayList<Integer>();
        for (int row : varsTable.getSelectedRows()) {            
            destRows.add(++destRow);
            // A row already in its slot is left in place.
            if (row != destRow) {
                getTableModel().moveRow(row, row, destRow);
                CollectionTool.moveLinkedHashMapRow(scenePropertyViews, row, destRow);
            }
        }
        varsTable.clearSelection();
        for (int dr : destRows)
            varsTable.changeSelection(dr, 0, true, false);
    }

    /**
     * The lowest selected row is handled first, so selecting row 0 stops the method before
     * anything moves. With rows 1 and 2 selected, they move to 0 and 1.
     */
    private void upButtonActionPerformed(ActionEvent evt) {
        if (newDataFlag)
            return;
        List<Integer> destRows = new ArrayList<Integer>();
        for (int row : varsTable.getSelectedRows()) {
            if (row == 0) {
                return;
            }
            getTableModel().moveRow(row, row, row - 1);
            CollectionTool.moveLinkedHashMapRow(scenePropertyViews, row, row - 1);
            destRows.add(row - 1);
        }
        varsTable.clearSelection();
        for (int dr : destRows)
            varsTable.changeSelection(dr, 0, true, false);
    }

    /**
     * Saves the form into the map, the properties and the table row. It returns early, with
     * new-variable mode unchanged, when there is no binder, when the name is blank or the
     * placeholder, or when a new name already exists.
     */
    private void updateButtonActionPerformed(ActionEvent evt) {
        if (componentsBinder == null)
            return;
        componentsBinder.saveAll();
        if (isPvBufEmpty()) {
            JOptionPane.showMessageDialog(getParent(), "请输入变量名", "错误", JOptionPane.ERROR_MESSAGE);
            return;
        }
        String keyInJTable;
        // Only a new variable is checked for duplicates, against wfProperties. Existing entries
        // keep their key, because the name field is then read-only.
        if (newDataFlag) {
            if (wfProperties.containsKey(pvBuf.getPropKey())) {
                String s = String.format("变量 %s 已经存在.", pvBuf.getPropKey());
                JOptionPane.showMessageDialog(getParent(), s, "错误", JOptionPane.ERROR_MESSAGE);
                return;
            }
            // The new row still shows the placeholder key in the table, so it is found under that
            // key rather than under the typed name.
            keyInJTable = "<varname>";
        } else
            keyInJTable = pvBuf.getPropKey();

        // A blank or placeholder label falls back to the key. For key "amount" with an empty
        // label, the label becomes "amount", and the field is refreshed to show it.
        if (pvBuf.getDispName().equals("<var text>") || pvBuf.getDispName().length() == 0)
            pvBuf.setDispName(pvBuf.getPropKey());
        varLabelField.setText(pvBuf.getDispName());

        // On an existing key, put keeps the entry's position in the map; a new key is appended at
        // the end, hence the move that follows.
        scenePropertyViews.put(pvBuf.getPropKey(), pvBuf.clone());
        wfProperties.setProp(pvBuf.getPropKey(), pvBuf.getDefVal(), pvBuf.getVarType());
        int row = getRowByKey(keyInJTable);
        // a variable made by 插入 stands at its table row in the map too, so the moves keep both in step
        if (newDataFlag && row != -1)
            CollectionTool.moveLinkedHashMapRow(scenePropertyViews, scenePropertyViews.size() - 1, row);
        if (row != -1) {
            assert row >= 0;
            // Rewrites all three cells, which turns the placeholder row into the saved variable.
            getTableModel().setValueAt(pvBuf.getPropKey(), row, 0);
            getTableModel().setValueAt(pvBuf.getDispName(), row, 1);
            getTableModel().setValueAt(pvBuf.getVarType(), row, 2);
        }
        setNewDataFlag(false);
        // After every save, any entry under the key "<null>" is dropped from both stores.
        wfProperties.remove("<null>");
        scenePropertyViews.remove("<null>");
    }

    /**
     * Runs on every key release, even when the selection has not changed. A cancelled check leaves
     * the form as it was.
     */
    private void varsTableKeyReleased(KeyEvent evt) {
        if (!checkCloseState())
            return;
        onSelectRow();
    }

    private void varsTableMouseClicked(MouseEvent evt) {
        if (!checkCloseState())
            return;
        onSelectRow();
    }

    /**
     * Puts the map entries of all selected rows on the system clipboard as one list. Rows without
     * an entry, such as an unsaved placeholder, are skipped.
     */
    private void copyButtonActionPerformed(ActionEvent evt) {
        if (varsTable.getSelectedRows().length == 0) {
            Wftool.messageDialog(false, "请先选中要复制的属性。");
            return;
        }
        TransferableArrayList<WfPropertyView> clipSceneVars = new TransferableArrayList<WfPropertyView>("");
        for (int row : varsTable.getSelectedRows()) {
            String key = (String) getTableModel().getValueAt(row, 0);
            WfPropertyView pv = scenePropertyViews.get(key);
            if (pv != null)
                clipSceneVars.add(pv);
        }
        Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
        system.setContents(clipSceneVars, null);
    }

    /**
     * Tries every flavor the clipboard offers and passes any TransferableArrayList it yields to
     * processPaste. Content of other kinds is ignored, and any exception while reading is logged.
     */
    private void pasteButtonActionPerformed(ActionEvent evt) {
        Clipboard system = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable data = system.getContents(null);
        try {
            for (DataFlavor d : data.getTransferDataFlavors()) {
                Object o = data.getTransferData(d);
                if (o instanceof TransferableArrayList<?>)
                    processPaste((TransferableArrayList<WfPropertyView>) o);
            }
        } catch (Exception ex) {
            log.error(ex);
        }
    }

    /**
     * Shows the prefix fields only while the checkbox is ticked; getNKey reads the same checkbox
     * at paste time.
     */
    private void leadingRepCheckActionPerformed(ActionEvent evt) {
        leadingRepPanel.setVisible(leadingRepCheck.isSelected());
    }

    /**
     * Sets column widths to 150, 150 and 80 and alternate row shading, and hides the prefix fields
     * until the checkbox is ticked.
     */
    private void wfinit() {
        Uitool.setTableColumnWidths(varsTable, new int[] { 150, 150, 80 });
        Uitool.alternateRowHighlighter_onJXTable(varsTable);
        leadingRepPanel.setVisible(false);
    }

    /**
     * Must be called before use. It shares the bean's map and properties by reference, so every
     * edit lands directly in the bean. Rows are appended in map iteration order, which sets up the
     * row-equals-entry rule that the move handlers keep. New-variable mode is switched off,
     * locking the name field.
     */
    public void wfinit(String title, BcaSuperBean nodeOrSubj) {
        scenePropertyViews = nodeOrSubj.custPropViewList;
        wfProperties = nodeOrSubj.properties;
        titleLabel.setText(title);
        for (WfPropertyView pv : scenePropertyViews.values()) {
            Object[] rowdata = { pv.getPropKey(), pv.getDispName(), pv.getVarType() };
            getTableModel().addRow(rowdata);
        }
        setNewDataFlag(false);
    }

    /**
     * Each pasted view is cloned and renamed by getNKey. A name already in the map is skipped
     * rather than overwritten. The rest are appended to both the map and the table, which keeps
     * the two in the same order.
     */
    private void processPaste(TransferableArrayList<WfPropertyView> transferableArrayList) {
        for (WfPropertyView pv : transferableArrayList) {
            pv = pv.clone();
            String nkey = getNKey(pv.getPropKey());
            if (scenePropertyViews.containsKey(nkey))
                continue;
            pv.setPropKey(nkey);
            scenePropertyViews.put(nkey, pv);
            wfProperties.setProp(nkey, pv.getDefVal(), pv.getVarType());
            Object[] rowdata = { nkey, pv.getDispName(), pv.getVarType() };
            getTableModel().addRow(rowdata);
        }
    }

    // 前导替换：粘贴时按设置替换或添加变量名前缀
    private String getNKey(String propKey) {
        // Both prefixes are trimmed. With old "a_" and new "b_", key "a_x" becomes "b_x" and key
        // "c" stays "c". With an empty old prefix and new "p_", every key gets the prefix, so "c"
        // becomes "p_c".
        if (leadingRepCheck.isSelected()) {
            String oldLeading = oldLeadingField.getText().trim();
            String newLeading = newLeadingField.getText().trim();
            if (oldLeading.isEmpty())
                return newLeading + propKey;
            else if (propKey.startsWith(oldLeading))
                return newLeading + propKey.substring(oldLeading.length());
        }
        return propKey;
    }

    // <editor-fold defaultstate="collapsed" desc="Variables declaration - do not modify//GEN-BEGIN:variables">
    ButtonGroup buttonGroup1;
    JRadioButton controlCheck;
    JButton copyButton;
    JTextField defValField;
    JButton downButton;
    JComboBox editStyleBox;
    JEditorPane editStyleCustomPluginPane;
    JEditorPane helpInfoText;
    JScrollPane helpInfoTextSP;
    JButton insertButton;
    JLabel jLabel1;
    JLabel jLabel10;
    JLabel jLabel2;
    JLabel jLabel3;
    JLabel jLabel4;
    JLabel jLabel5;
    JLabel jLabel6;
    JLabel jLabel7;
    JLabel jLabel8;
    JLabel jLabel9;
    JPanel jPanel1;
    JPanel jPanel2;
    JPanel jPanel3;
    JPanel jPanel4;
    JPanel jPanel5;
    JScrollPane jScrollPane1;
    JScrollPane jScrollPane2;
    JToolBar jToolBar1;
    /**
     * Read when pasting to decide whether keys are rewritten.
     */
    JCheckBox leadingRepCheck;
    JPanel leadingRepPanel;
    JButton newButton;
    JTextField newLeadingField;
    JCheckBox notifyBindEnableCheck;
    JTextField oldLeadingField;
    JButton pasteButton;
    JButton removeButton;
    JButton renameButton;
    JCheckBox setableCheck;
    JRadioButton stateCheck;
    JLabel titleLabel;
    JButton toBottomButton;
    JButton toTopButton;
    JButton upButton;
    JButton updateButton;
    JTextField validConditionField;
    JTextField varLabelField;
    /**
     * Editable only while newDataFlag is set.
     */
    JTextField varNameField;
    /**
     * Row order mirrors the iteration order of scenePropertyViews, and column 0 holds each entry's
     * key.
     */
    JXTable varsTable;
    JComboBox vartypeBox;
    // End of variables declaration//GEN-END:variables
}
