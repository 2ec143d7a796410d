/*
 * Builds a fixed-position Swing form for one argument: a name combo, display-name field, type
 * combo, default-value editor, priority spinner, bean checkbox, archetype-text editor and help
 * editor, plus OK and Cancel buttons. Every control is private and created in initComponents. The
 * constructor only calls that method.
 */
package com.dormelio.studio.templ.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextField;

public class NewTempArgPane_NT extends JPanel {

	private JSpinner archetypeRepPriorityField;
	private JComboBox argNameField;
	private JTextField argTxtNameField;
	private JCheckBox beanPropExtendCheck;
	private JButton cancelButton;
	private JComboBox datatypeBox;
	private JEditorPane defaultValueField;
	private JEditorPane helpInfoField;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JLabel jLabel3;
	private JLabel jLabel4;
	private JLabel jLabel5;
	private JLabel jLabel6;
	private JLabel jLabel7;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JScrollPane jScrollPane3;
	private JButton okButton;
	private JEditorPane txtInArchetypeField;

	/** Creates new form NewTempArgPane_NT */
	public NewTempArgPane_NT() {
		initComponents();
	}

	private void initComponents() {
		jLabel1 = new JLabel();
		argNameField = new JComboBox();
		jLabel2 = new JLabel();
		jLabel3 = new JLabel();
		jLabel4 = new JLabel();
		jLabel5 = new JLabel();
		jLabel6 = new JLabel();
		jLabel7 = new JLabel();
		beanPropExtendCheck = new JCheckBox();
		jScrollPane1 = new JScrollPane();
		defaultValueField = new JEditorPane();
		jScrollPane2 = new JScrollPane();
		txtInArchetypeField = new JEditorPane();
		archetypeRepPriorityField = new JSpinner();
		jScrollPane3 = new JScrollPane();
		helpInfoField = new JEditorPane();
		argTxtNameField = new JTextField();
		datatypeBox = new JComboBox();
		okButton = new JButton();
		cancelButton = new JButton();

		// With no layout manager, each component shows only after its own setBounds; otherwise it
		// keeps a zero size.
		setLayout(null);

		// Label text is given as Unicode escapes. Labels sit at x 10 and are 80 wide, and inputs
		// start at x 90.
		jLabel1.setText("\u53c2\u6570\u540d\u79f0");
		add(jLabel1);
		jLabel1.setBounds(10, 10, 80, 20);

		add(argNameField);
		argNameField.setBounds(90, 10, 400, 20);

		jLabel2.setText("\u53c2\u6570\u4e2d\u6587\u540d");
		add(jLabel2);
		jLabel2.setBounds(10, 40, 80, 15);

		// Labels are placed by y, not by creation order. jLabel4 (y 60) lines up with datatypeBox
		// (y 50–70), and jLabel3 (y 80) with jScrollPane1 (y 70–140).
		jLabel3.setText("\u7f3a\u7701\u503c");
		add(jLabel3);
		jLabel3.setBounds(10, 80, 80, 15);

		jLabel4.setText("\u53d8\u91cf\u7c7b\u578b");
		add(jLabel4);
		jLabel4.setBounds(10, 60, 80, 15);

		jLabel5.setText("\u53c2\u6570\u539f\u578b\u5185\u5bb9");
		add(jLabel5);
		jLabel5.setBounds(10, 180, 80, 15);

		jLabel6.setText("\u539f\u578b\u66ff\u4ee3\u5e8f\u53f7");
		add(jLabel6);
		jLabel6.setBounds(10, 150, 80, 20);

		jLabel7.setText("\u5e2e\u52a9\u4fe1\u606f");
		add(jLabel7);
		jLabel7.setBounds(10, 270, 80, 15);

		beanPropExtendCheck.setText("java Bean\u5c5e\u6027\u6269\u5c55");
		add(beanPropExtendCheck);
		beanPropExtendCheck.setBounds(170, 150, 180, 20);

		// Each editor pane goes inside a scroll pane, and it is the scroll pane that is added and
		// sized.
		jScrollPane1.setViewportView(defaultValueField);

		add(jScrollPane1);
		jScrollPane1.setBounds(90, 70, 400, 70);

		jScrollPane2.setViewportView(txtInArchetypeField);

		add(jScrollPane2);
		jScrollPane2.setBounds(94, 179, 400, 80);

		// The spinner spans x 90–140, leaving room for the checkbox that starts at x 170 on the
		// same row.
		add(archetypeRepPriorityField);
		archetypeRepPriorityField.setBounds(90, 150, 50, 20);

		jScrollPane3.setViewportView(helpInfoField);

		add(jScrollPane3);
		jScrollPane3.setBounds(94, 269, 400, 90);

		add(argTxtNameField);
		argTxtNameField.setBounds(90, 30, 400, 20);

		add(datatypeBox);
		datatypeBox.setBounds(90, 50, 400, 20);

		okButton.setText("\u786e\u5b9a");
		// The anonymous listener forwards to a private method, so the handler stays inside this
		// class.
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		add(okButton);
		// The buttons sit at y 370, below the lowest input, the help pane, which ends at y 269 +
		// 90 = 359.
		okButton.setBounds(130, 370, 57, 23);

		cancelButton.setText("\u53d6\u6d88");
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		add(cancelButton);
		cancelButton.setBounds(270, 370, 57, 23);

	}

	private void cancelButtonActionPerformed(ActionEvent evt) {

	}

	private void okButtonActionPerformed(ActionEvent evt) {

	}

}
