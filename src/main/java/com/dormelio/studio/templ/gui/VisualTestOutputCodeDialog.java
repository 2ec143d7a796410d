/*
 * Abstract Swing dialog that lays out a toolbar with four buttons, an editable combo box and label
 * at the top, and a vertical split with a table above a tab pane below. Subclasses supply the
 * table model through getTableModel and handle every button and combo action through the abstract
 * handler methods. The constructor builds and packs the layout in one pass.
 */
package com.dormelio.studio.templ.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

public abstract class VisualTestOutputCodeDialog extends JDialog
{
    JPanel panel1 = new JPanel();
    BorderLayout borderLayout1 = new BorderLayout();
    JToolBar toolbar = new JToolBar();
    JButton exitButton = new JButton();
    JButton createButton = new JButton();
    JSplitPane vsplit = new JSplitPane();
    JScrollPane argValuesSP = new JScrollPane();
    JTabbedPane tabPane = new JTabbedPane();
    JTable argValuesJTable;
    JButton saveArgUsingBufButton = new JButton();
    JPanel jPanel1 = new JPanel();
    BorderLayout borderLayout2 = new BorderLayout();
    /**
     * Being editable, the combo box fires its ActionEvent both when an item is picked and when
     * typed text is committed, so the handler sees both cases.
     */
    JComboBox argsBufferBox = new JComboBox();
    JPanel jPanel2 = new JPanel();
    JLabel jLabel1 = new JLabel();
    JButton deleteArgUsingBufButton = new JButton();

    /**
     * Any exception from layout building is printed and swallowed, so a dialog can still be
     * returned with only part of its layout. The dialog is disposed, not merely hidden, when its
     * window is closed.
     */
    public VisualTestOutputCodeDialog(Frame frame, String title, boolean modal)
	{
		super(frame, title, modal);
		try
		{
			setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch (Exception exception)
		{
			exception.printStackTrace();
		}
	}

    /**
     * The owner is a new, never-shown Frame, and the dialog is not modal.
     */
    public VisualTestOutputCodeDialog()
	{
		this(new Frame(), "VisualTestOutputCodeDialog", false);
	}

    /**
     * Called from jbInit during the superclass constructor, so an override runs before any
     * subclass field initializers and must not depend on them.
     */
    abstract DefaultTableModel getTableModel();

	/**
	 * Components are created at field initialization; this method only configures them and nests
	 * them. The table is built here because its model comes from the subclass.
	 */
	private void jbInit() throws Exception
	{
		panel1.setLayout(borderLayout1);
		exitButton.setText("退出");
		exitButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { exitButton_actionPerformed(e);} });
		createButton.setText("创建目标代码");
		createButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { createButton_actionPerformed(e);} });
		vsplit.setOrientation(JSplitPane.VERTICAL_SPLIT);
		saveArgUsingBufButton.setText("保存参数方案");
		saveArgUsingBufButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { saveArgUsingBufButton_actionPerformed(e);} });
		jPanel1.setLayout(borderLayout2);
		argsBufferBox.setPreferredSize(new Dimension(150, 20));
		argsBufferBox.setEditable(true);
		argsBufferBox.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { argsBufferBox_actionPerformed(e);} });
		jLabel1.setText("参数方案：");
		deleteArgUsingBufButton.setText("删除参数方案");
		deleteArgUsingBufButton.addActionListener(new java.awt.event.ActionListener() { public void actionPerformed(ActionEvent e) { deleteArgUsingBufButton_actionPerformed(e);} });
		getContentPane().add(panel1);
		toolbar.add(createButton);
		toolbar.add(saveArgUsingBufButton);
		toolbar.add(deleteArgUsingBufButton);

		argValuesJTable = new JTable(getTableModel());

		toolbar.add(exitButton);
		jPanel2.add(jLabel1);
		jPanel2.add(argsBufferBox);

		panel1.add(vsplit, BorderLayout.CENTER);
		// The table goes into the scroll pane's viewport, so it scrolls and shows its column
		// headers.
		vsplit.add(argValuesSP, JSplitPane.TOP);argValuesSP.getViewport().add(argValuesJTable);
		vsplit.add(tabPane, JSplitPane.BOTTOM);
		panel1.add(jPanel1,  BorderLayout.NORTH);
		jPanel1.add(toolbar, BorderLayout.WEST);
		jPanel1.add(jPanel2, BorderLayout.EAST);
		// Places the divider 100 pixels from the top, giving the table a short strip above the tab
		// pane.
		vsplit.setDividerLocation(100);
	}

	/**
	 * Handlers for the create, exit, save-scheme, combo and delete-scheme controls, wired
	 * one-to-one in jbInit.
	 */
	public abstract void createButton_actionPerformed(ActionEvent e);

	public abstract void exitButton_actionPerformed(ActionEvent e);

	public abstract void saveArgUsingBufButton_actionPerformed(ActionEvent e);

	public abstract void argsBufferBox_actionPerformed(ActionEvent e);

	public abstract void deleteArgUsingBufButton_actionPerformed(ActionEvent e);
}
