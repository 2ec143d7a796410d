/*
 * Provides one shared panel that shows a method table inside a scroll pane. getTableModel gives
 * package code the table's model for loading methods.
 */
package com.dormelio.studio.top.prop;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/** 方法预览Sheet。
 */
public class MethodSheet_nb extends JPanel
{
	/**
	 * Created lazily on the first getMethodSheet call and returned for every later call.
	 */
	private static MethodSheet_nb inst=null;
	public static MethodSheet_nb getMethodSheet(){
		if(inst==null) inst=new MethodSheet_nb();
		return inst;
	}

	private final WfMethodTable table = new WfMethodTable();

	private MethodSheet_nb()
	{
		 initComponents();
		// Must follow initComponents, which is where the scroll pane is created.
		jScrollPane1.setViewportView(table);
	}

	WfMethodTableModel getTableModel()
	{
		// Throws ClassCastException if the table's model is not a WfMethodTableModel.
		return (WfMethodTableModel)(table.getModel());
	}
	// <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
	private void initComponents() {
		jScrollPane1 = new JScrollPane();

		setLayout(new BorderLayout());

		jScrollPane1.setName("jScrollPane1"); // NOI18N
		add(jScrollPane1, BorderLayout.CENTER);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	JScrollPane jScrollPane1;
	// End of variables declaration//GEN-END:variables
}
