/*
 * Edits a property string that maps string prefixes to integer lengths, one table row per prefix.
 * onInit parses the current property with IvrUtil.parseLeadingLenMap and adds a row per entry;
 * toolbar buttons add, delete and move rows. The OK button turns the rows back into a
 * "prefix:length;..." string, stores it with setPropVal and hides containerDialog, while Cancel
 * only hides it. All edits go through tableModel, an inner MapTableModel that also moves
 * mapTable's selection when it adds a row.
 */
package com.dormelio.agent.ivr.fb;

import com.dormelio.agent.ivr.IvrUtil;
import com.dormelio.bstudio.template.AbstractPropDefinePane;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.Entry;
import com.dormelio.pub.wfconst.Const;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

public class Ivr_DtmfLen_LeadingMap_Panel extends AbstractPropDefinePane {

    JButton cancelButton;
    JButton delPropButton;
    JToolBar jToolBar3;
    JXTable mapTable;
    JButton newPropButton;
    JButton okButton;
    JButton propDownButton;
    JButton propUpButton;
    JScrollPane sp;

    /** Creates new form Ivr_DtmfLen_LeadingMap_Panel */
    public Ivr_DtmfLen_LeadingMap_Panel() {
        initComponents();
    }

    private void initComponents() {
        sp = new JScrollPane();
        mapTable = new JXTable();
        jToolBar3 = new JToolBar();
        newPropButton = new JButton();
        delPropButton = new JButton();
        propUpButton = new JButton();
        propDownButton = new JButton();
        okButton = new JButton();
        cancelButton = new JButton();

        setLayout(new java.awt.BorderLayout());

        // tableModel is declared further down, but as a field initializer it is set before the
        // constructor calls initComponents, so it is not null here.
        mapTable.setModel(tableModel);
        mapTable.setSortable(false);
        sp.setViewportView(mapTable);

        add(sp, java.awt.BorderLayout.CENTER);

        newPropButton.setIcon(Wftool.getIcon("new.gif", Const.WfIconType.Toolbar));
        newPropButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                newPropButtonActionPerformed(evt);
            }
        });

        jToolBar3.add(newPropButton);

        delPropButton.setIcon(Wftool.getIcon("delete.gif", Const.WfIconType.Toolbar));
        delPropButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                delPropButtonActionPerformed(evt);
            }
        });

        jToolBar3.add(delPropButton);

        propUpButton.setIcon(Wftool.getIcon("up.gif", Const.WfIconType.Toolbar));
        propUpButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                propUpButtonActionPerformed(evt);
            }
        });

        jToolBar3.add(propUpButton);

        propDownButton.setIcon(Wftool.getIcon("down.gif", Const.WfIconType.Toolbar));
        propDownButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                propDownButtonActionPerformed(evt);
            }
        });

        jToolBar3.add(propDownButton);

        okButton.setText("确定");
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        jToolBar3.add(okButton);

        cancelButton.setText("取消");
        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        jToolBar3.add(cancelButton);

        add(jToolBar3, java.awt.BorderLayout.PAGE_START);

    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        // Closes without calling setPropVal, so the stored property keeps its old value.
        containerDialog.setVisible(false);
    }

    private void okButtonActionPerformed(ActionEvent evt) {
        StringBuffer sb = new StringBuffer();
        List<String> keys = new ArrayList<String>();

        // Rows with an empty prefix or an empty length are skipped. For a repeated prefix only the first row's length
        // is kept, so ("9",4),("9",5) saves "9:4".
        for (int i = 0; i < tableModel.getRowCount(); i++) {
            Entry<String, Integer> e = tableModel.getEntryRowNo(i);
            if (e.getK().length() == 0 || e.getV() == null || keys.contains(e.getK())) {
                continue;
            }
            keys.add(e.getK());
            sb.append(e.getK()).append(':').append(e.getV()).append(';');
        }

        // With rows ("9",4) and ("0",11), sb holds "9:4;0:11;" before this call.
        Stringtool.reduceLength(sb, 1);   //去掉最后一个;
        setPropVal(sb.toString());
        containerDialog.setVisible(false);
    }

    private void propDownButtonActionPerformed(ActionEvent evt) {
        int[] rows = mapTable.getSelectedRows();

        // getSelectedRows is ascending, so the last entry is the largest selected index; nothing
        // moves when that is already the table's last row or when nothing is selected.
        if (rows.length == 0 || rows[rows.length - 1] == tableModel.getRowCount() - 1) {
            return;
        }

        List<Entry<String, Integer>> updateBuffer = new ArrayList<Entry<String, Integer>>();
        // resultSelectionRows[i] is the new index of rows[i], used to reselect the moved rows.
        int[] resultSelectionRows = new int[rows.length];

        for (int i = rows.length - 1; i >= 0; i--) {  //从后开始迭代，这样能避免选择2个以上的行时被覆盖的问题
            int row = rows[i];
            Entry<String, Integer> data = tableModel.getEntryRowNo(row);
            assert data != null;
            Entry<String, Integer> remoteData = tableModel.getEntryRowNo(row + 1);
            assert remoteData != null;
            // Swaps the row with the one below it; for rows {1,2} of 4, 2 swaps with 3 first, then
            // 1 with 2, so the pair shifts down by one and {2,3} is reselected.
            tableModel.rebindRow(row + 1, data);
            tableModel.rebindRow(row, remoteData);
            resultSelectionRows[i] = row + 1;

            updateBuffer.add(data);
            updateBuffer.add(remoteData);
        }

        // After clearing, changeSelection with toggle true adds each moved row to the selection,
        // so a multi-row selection survives the move.
        mapTable.clearSelection();
        for (int row : resultSelectionRows) {
            mapTable.changeSelection(row, 0, true, false);
        }
    }

    private void propUpButtonActionPerformed(ActionEvent evt) {
        int[] rows = mapTable.getSelectedRows();

        List<Entry<String, Integer>> updateBuffer = new ArrayList<Entry<String, Integer>>();
        int[] resultSelectionRows = new int[rows.length];

        for (int i = 0; i < rows.length; i++) {

            int row = rows[i];

            // Rows are ascending, so only rows[0] can be 0 and this return happens before any
            // swap; a selection touching the top moves nothing.
            if (row == 0) {
                return;
            }

            Entry<String, Integer> data = tableModel.getEntryRowNo(row);
            assert data != null;
            Entry<String, Integer> remoteData = tableModel.getEntryRowNo(row - 1);
            assert remoteData != null;
            // For rows {2,3}, 2 swaps with 1, then 3 with the old row 1 now at 2, so the pair
            // shifts up by one and {1,2} is reselected.
            tableModel.rebindRow(row - 1, data);
            tableModel.rebindRow(row, remoteData);
            resultSelectionRows[i] = row - 1;
            updateBuffer.add(data);
            updateBuffer.add(remoteData);
        }

        mapTable.clearSelection();
        for (int row : resultSelectionRows) {
            mapTable.changeSelection(row, 0, true, false);
        }
    }

    private void delPropButtonActionPerformed(ActionEvent evt) {
        // getSelectedRow gives the lowest selected index, so with several rows selected only that
        // one is removed; -1 means nothing is selected.
        int row = mapTable.getSelectedRow();
        if (row != -1) {
            tableModel.removeRow(row);
        }
    }

    private void newPropButtonActionPerformed(ActionEvent evt) {
        // A new row starts as ("", 0); okButton skips it unless a prefix is typed in.
        Entry<String, Integer> e = new Entry<String, Integer>("", 0);
        tableModel.addEntry(e);
    }

    public void onInit() {
        // Rows are added in parse order, and since addEntry selects each new row, the last parsed
        // entry ends up selected.
        List<Entry<String, Integer>> maps = IvrUtil.parseLeadingLenMap(getPropValAsString());
        for (Entry<String, Integer> e : maps) {
            tableModel.addEntry(e);
        }
    }

    public void onClose() {
    }
    final MapTableModel tableModel = new MapTableModel();

    class MapTableModel extends DefaultTableModel {

        public MapTableModel() {
            super();
            addColumn("字冠");
            addColumn("长度");
        }
        /**
         * Column 0 is String and column 1 Integer; getColumnClass exposes these so the table edits
         * lengths as Integer values, matching the casts in getEntryRowNo.
         */
        Class[] types = new Class[]{
            java.lang.String.class, java.lang.Integer.class
        };

        public Class getColumnClass(int columnIndex) {
            return types[columnIndex];
        }

        /**
         * Appends the row and moves mapTable's selection to it, the new last row.
         */
        private void addEntry(Entry<String, Integer> e) {
            addRow(new Object[]{e.getK(), e.getV()});
            mapTable.clearSelection();
            mapTable.changeSelection(mapTable.getRowCount() - 1, 0, true, false);
        }

        /**
         * Reads a row into a new Entry; the casts rely on the column types above.
         */
        private Entry<String, Integer> getEntryRowNo(int row) {
            String s = (String) getValueAt(row, 0);
            Integer i = (Integer) getValueAt(row, 1);
            return new Entry<String, Integer>(s, i);
        }

        /**
         * Overwrites both cells of the row; two calls with each other's entries swap two rows,
         * which is how the move buttons work.
         */
        private void rebindRow(int row, Entry<String, Integer> data) {
            setValueAt(data.getK(), row, 0);
            setValueAt(data.getV(), row, 1);
        }
    }

    DefaultTableModel getTableModel() {
        return (DefaultTableModel) mapTable.getModel();
    }

    private void createNewRow() {
        getTableModel().addColumn(new Object[]{"", 0});
    }
}
