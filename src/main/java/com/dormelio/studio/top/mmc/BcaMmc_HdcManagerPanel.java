/*
 * Edits one data connection (HDC). edit() copies the connection's fields into the form, takes a
 * key-sorted snapshot of its argValues into loadedArgs, and lists those keys in the table. save()
 * writes the form back, stores the properties through the metadata container, then stores only the
 * argument rows that are new or whose value differs from the snapshot, and finally calls edit()
 * again to take a new snapshot. The test button asks the container to test the connection by alias
 * only. Buttons are enabled only while a connection is bound, and save and add are also disabled
 * for system or non-editable connections.
 */
package com.dormelio.studio.top.mmc;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.table.DefaultTableModel;

/**
 * 数据连接(HDC)的编辑面板：基本属性与连接参数(argValues)。
 * 保存时先存属性，再逐个存有改动的参数；“测试连接”让服务端按已保存的参数连库。
 */
@SuppressWarnings("serial")
public class BcaMmc_HdcManagerPanel extends JPanel {

    final static Log log = LogFactory.getLog();

    final JTextField aliasField = new JTextField();
    final JTextField txtNameField = new JTextField();
    final JTextField dbTypeField = new JTextField();
    final JTextField dialectField = new JTextField();
    /**
     * Default 99, range 0 to 99999, step 1.
     */
    final JSpinner dispSerialSpinner = new JSpinner(new SpinnerNumberModel(99, 0, 99999, 1));
    final JTextField modiTimeField = new JTextField();
    final JCheckBox activeBox = new JCheckBox("活动连接");
    final JCheckBox readOnlyBox = new JCheckBox("只读");
    final JCheckBox editableBox = new JCheckBox("可编辑");
    final JCheckBox sysBox = new JCheckBox("系统连接");
    final JTextField noteField = new JTextField();
    final JTextArea helpArea = new JTextArea(3, 20);

    /**
     * edit() adds the loaded arguments first, so rows below loadedArgs.size() are existing keys.
     * For example, with 3 loaded arguments, rows 0–2 have locked keys and a row added as row 3 has
     * an editable key.
     */
    final DefaultTableModel argModel = new DefaultTableModel(new Object[][] {}, new String[] { "参数键", "参数值" }) {
        @Override
        public boolean isCellEditable(int row, int column) {
            // 已有参数的键不可改
            return column == 1 || row >= loadedArgs.size();
        }
    };
    /**
     * No row sorter is set, so row indices stay the same as model indices, which the key-lock rule
     * and save() rely on.
     */
    final JTable argTable = new JTable(argModel);

    final JButton saveButton = new JButton("保存");
    final JButton reloadButton = new JButton("取消修改");
    final JButton testButton = new JButton("测试连接");
    final JButton addArgButton = new JButton("新增参数");

    /**
     * The connection being edited; null means none is bound and all four action buttons are off.
     */
    private HibDataConnect hdc;
    // 绑定时的参数快照，用来找出改动过的参数
    private final Map<String, String> loadedArgs = new TreeMap<String, String>();

    public BcaMmc_HdcManagerPanel() {
        initComponents();
    }

    /**
     * The container is fetched from the app on each call rather than stored.
     */
    private LocalMetaDataContainer getContainer() {
        return AbstractStudioApp.getApp().getLocalMetaDataContainer();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        JPanel form = new JPanel(new GridBagLayout());
        form.setBorder(BorderFactory.createTitledBorder("连接属性"));
        aliasField.setEditable(false);
        modiTimeField.setEditable(false);
        helpArea.setLineWrap(true);
        // Each addRow call returns the next grid row, so the form rows stack in call order.
        int row = 0;
        row = addRow(form, row, "别名:", aliasField);
        row = addRow(form, row, "名称:", txtNameField);
        row = addRow(form, row, "数据库类型:", dbTypeField);
        row = addRow(form, row, "方言:", dialectField);
        row = addRow(form, row, "显示顺序:", dispSerialSpinner);
        row = addRow(form, row, "修改时间:", modiTimeField);
        JPanel flags = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 0));
        flags.add(activeBox);
        flags.add(readOnlyBox);
        flags.add(editableBox);
        flags.add(sysBox);
        row = addRow(form, row, "", flags);
        row = addRow(form, row, "备注:", noteField);
        row = addRow(form, row, "帮助:", new JScrollPane(helpArea));

        JPanel argPanel = new JPanel(new BorderLayout());
        argPanel.setBorder(BorderFactory.createTitledBorder("连接参数"));
        argTable.setAutoCreateRowSorter(false);
        argPanel.add(new JScrollPane(argTable), BorderLayout.CENTER);
        JPanel argButtons = new JPanel(new FlowLayout(FlowLayout.LEFT));
        argButtons.add(addArgButton);
        argPanel.add(argButtons, BorderLayout.SOUTH);

        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, form, argPanel);
        split.setResizeWeight(0.4);
        add(split, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(testButton);
        buttons.add(reloadButton);
        buttons.add(saveButton);
        add(buttons, BorderLayout.SOUTH);

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                save();
            }
        });
        reloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                edit(hdc);
            }
        });
        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testConnection();
            }
        });
        addArgButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Nothing happens when no connection is bound; the button is disabled in that
                // state anyway.
                if (hdc == null) {
                    return;
                }
                // The new row starts with an empty key and value. Its key cell is selected and
                // opened for editing right away, and save() skips the row if the key is left
                // blank.
                argModel.addRow(new Object[] { "", "" });
                int r = argModel.getRowCount() - 1;
                argTable.getSelectionModel().setSelectionInterval(r, r);
                argTable.editCellAt(r, 0);
            }
        });
        // Everything starts disabled until edit() binds a connection.
        setEditEnabled(false);
    }

    /**
     * Puts the label right-aligned in column 0 and the component, stretched across, in column 1 of
     * the same grid row.
     */
    private int addRow(JPanel form, int row, String label, JComponent comp) {
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = row;
        c.anchor = GridBagConstraints.EAST;
        c.insets = new Insets(2, 2, 2, 4);
        form.add(new JLabel(label), c);
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = row;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets(2, 2, 2, 2);
        form.add(comp, c);
        return row + 1;
    }

    private void setEditEnabled(boolean b) {
        saveButton.setEnabled(b);
        reloadButton.setEnabled(b);
        testButton.setEnabled(b);
        addArgButton.setEnabled(b);
    }

    /**
     * 编辑一个数据连接；把属性和参数装入界面。
     */
    public void edit(HibDataConnect hdc) {
        // A pending cell edit is discarded so its value cannot land in the table that is about to
        // be rebuilt.
        if (argTable.isEditing()) {
            argTable.getCellEditor().cancelCellEditing();
        }
        this.hdc = hdc;
        // The snapshot and rows are reset before the null check, so binding null leaves an empty
        // argument table.
        loadedArgs.clear();
        argModel.setRowCount(0);
        // All four buttons are enabled here; the lines at the end then turn save and add off again
        // for view-only connections, leaving reload and test on.
        setEditEnabled(hdc != null);
        if (hdc == null) {
            return;
        }
        aliasField.setText(hdc.getAlias());
        txtNameField.setText(hdc.getTxtName());
        dbTypeField.setText(hdc.getDbTypeString());
        dialectField.setText(hdc.getDialect());
        dispSerialSpinner.setValue(hdc.getDispSerial());
        modiTimeField.setText(hdc.getModiTime() == null ? "" : hdc.getModiTime().toString());
        activeBox.setSelected(hdc.isActiveFlag());
        readOnlyBox.setSelected(hdc.isReadOnlyFlag());
        editableBox.setSelected(hdc.isEditable());
        sysBox.setSelected(hdc.isSysFlag());
        noteField.setText(hdc.getNote());
        helpArea.setText(hdc.getHelpInfo());
        Properties args = hdc.getArgValues();
        if (args != null) {
            // stringPropertyNames also includes keys from the Properties' defaults. The TreeMap
            // sorts the keys, so the table lists them in key order.
            for (String key : args.stringPropertyNames()) {
                loadedArgs.put(key, args.getProperty(key));
            }
        }
        for (Map.Entry<String, String> e : loadedArgs.entrySet()) {
            argModel.addRow(new Object[] { e.getKey(), e.getValue() });
        }
        // 系统连接或不可编辑的连接只能查看
        boolean editable = hdc.isEditable() && !hdc.isSysFlag();
        saveButton.setEnabled(editable);
        addArgButton.setEnabled(editable);
    }

    public HibDataConnect getHdc() {
        return hdc;
    }

    private void save() {
        if (hdc == null) {
            return;
        }
        // The open cell edit is committed first so the value being typed is included in the save.
        if (argTable.isEditing()) {
            argTable.getCellEditor().stopCellEditing();
        }
        LocalMetaDataContainer c = getContainer();
        hdc.setTxtName(txtNameField.getText().trim());
        hdc.setDbTypeString(dbTypeField.getText().trim());
        hdc.setDialect(dialectField.getText().trim());
        hdc.setDispSerial(((Number) dispSerialSpinner.getValue()).intValue());
        hdc.setActiveFlag(activeBox.isSelected());
        hdc.setReadOnlyFlag(readOnlyBox.isSelected());
        hdc.setEditable(editableBox.isSelected());
        hdc.setSysFlag(sysBox.isSelected());
        hdc.setNote(noteField.getText());
        hdc.setHelpInfo(helpArea.getText());
        // The modification time is set to the current system time before the properties are
        // stored.
        hdc.setModiTime(Timetool.getSysTimestamp());
        // If the properties fail to save, no argument is saved.
        Ret ret = c.saveHdcProperties(hdc);
        if (!ret.isRetSuccess()) {
            Wftool.messageDialogFmt(false, "保存数据连接<%s>失败:\n%s", hdc.getAlias(), ret.getInfoString());
            return;
        }
        int n = 0;
        StringBuilder errs = new StringBuilder();
        for (int i = 0; i < argModel.getRowCount(); i++) {
            Object k = argModel.getValueAt(i, 0);
            Object v = argModel.getValueAt(i, 1);
            String key = (k == null) ? "" : k.toString().trim();
            String value = (v == null) ? "" : v.toString();
            // Rows with a blank key or a value equal to the snapshot are skipped. A key missing
            // from the snapshot gives null, which never equals the value, so new rows are always
            // saved. For example, an unchanged url is skipped and a changed user is saved.
            if (key.length() == 0 || value.equals(loadedArgs.get(key))) {
                continue;
            }
            Ret r = c.saveHdcArg(hdc.getAlias(), key, value);
            if (r.isRetSuccess()) {
                // The local Properties are updated only after a successful save, so the re-edit at
                // the end shows saved values.
                if (hdc.getArgValues() != null) {
                    hdc.getArgValues().setProperty(key, value);
                }
                n++;
            } else {
                // A failed argument is recorded and the loop goes on with the remaining rows.
                errs.append(key).append(": ").append(r.getInfo()).append('\n');
            }
        }
        if (errs.length() > 0) {
            Wftool.messageDialogFmt(false, "数据连接<%s>的属性已保存，以下参数保存失败:\n%s", hdc.getAlias(), errs);
        } else {
            Wftool.messageDialogFmt(true, "数据连接<%s>已保存(%d个参数有改动)。", hdc.getAlias(), n);
        }
        // Reloading from hdc takes a new snapshot. Rows whose save failed go back to their old
        // values because argValues was not changed for them.
        edit(hdc);
    }

    private void testConnection() {
        if (hdc == null) {
            return;
        }
        // Only the alias is sent, so unsaved changes in the form or table are not part of the
        // test.
        Ret ret = getContainer().testRemoteDbConnection(hdc.getAlias());
        Wftool.messageRet(ret, "测试连接", String.format("数据连接<%s>连接成功。", hdc.getAlias()),
                String.format("数据连接<%s>连接失败。", hdc.getAlias()));
    }
}
