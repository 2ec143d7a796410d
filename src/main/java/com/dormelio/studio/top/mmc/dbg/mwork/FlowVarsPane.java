/*
 * Scroll pane holding a JXTable for flow variables, set up with an empty two-column model: a
 * read-only String name column and an editable Object value column.
 */
package com.dormelio.studio.top.mmc.dbg.mwork;

import javax.swing.JScrollPane;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;

public class FlowVarsPane extends JScrollPane {
    
    JXTable table;

    public FlowVarsPane() {
        initComponents();
    }

    private void initComponents() {

        table = new JXTable();

        table.setModel(new DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "变量名", "变量值"
            }
        ) {
            // types and canEdit are indexed by column, so both arrays must stay as long as the two
            // header names.
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.Object.class
            };
            boolean[] canEdit = new boolean [] {
                false, true
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        setViewportView(table);
    }

}
