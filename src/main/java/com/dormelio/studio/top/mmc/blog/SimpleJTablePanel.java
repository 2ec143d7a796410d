/*
 * Wraps a caller-supplied table model in a scrolling, non-sortable JXTable with alternating row
 * highlighting.
 */
package com.dormelio.studio.top.mmc.blog;

import com.dormelio.pub.tools.Uitool;

import javax.swing.table.DefaultTableModel;

/**
 * 一个简单的表格,model由外部注入
 *
 */
public class SimpleJTablePanel extends javax.swing.JPanel {
	final DefaultTableModel tm;
    public SimpleJTablePanel(DefaultTableModel tm) {
    	// The model must be stored before initComponents, which binds it to the table.
    	this.tm = tm;
        initComponents();
        // The highlighter is applied once the table exists.
        Uitool.alternateRowHighlighter_onJXTable(jtable);
    }
    
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        jtable = new org.jdesktop.swingx.JXTable();

        setLayout(new java.awt.BorderLayout());

        jtable.setModel(tm);
        jtable.setSortable(false);
        jScrollPane1.setViewportView(jtable);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

    }

    javax.swing.JScrollPane jScrollPane1;
    org.jdesktop.swingx.JXTable jtable;
}
