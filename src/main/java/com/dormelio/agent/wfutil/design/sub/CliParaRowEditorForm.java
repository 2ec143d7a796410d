/*
 * Swing panel that edits one CliPara row of a table. rebind loads a bean and its row number into
 * the text fields and type combo box, and OK copies the fields back into that same bean, then
 * passes row and bean to the table handler's fillRow. Cancel rebinds the same bean, discarding
 * typed changes. OK has effect only after a handler is supplied through setTableDataHandler and a
 * bean is bound. The variable name field is read-only and is derived from the argument name as the
 * user types.
 */
package com.dormelio.agent.wfutil.design.sub;

import com.dormelio.agent.wfutil.model.beans.CliPara;
import com.dormelio.pub.gui.jtablex.I_JTableDataHandler;
import com.dormelio.pub.gui.jtablex.I_TableRowGuiBinder;
import com.dormelio.pub.tools.Toolfunc;

import java.awt.event.KeyEvent;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;

public class CliParaRowEditorForm extends javax.swing.JPanel implements
		I_TableRowGuiBinder<CliPara> {
	
	/** Creates new form CliParaRowEditorForm */
	public CliParaRowEditorForm() {
		initComponents();
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {
		argNameLabel = new javax.swing.JLabel();
		argNameField = new javax.swing.JTextField();
		argVarnameLabel = new javax.swing.JLabel();
		argVarnameField = new javax.swing.JTextField();
		vartypeLabel = new javax.swing.JLabel();
		noteLabel = new javax.swing.JLabel();
		noteField = new javax.swing.JTextField();
		jSeparator1 = new javax.swing.JSeparator();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		vartypeBox = new javax.swing.JComboBox();

		argNameLabel.setText("\u53c2\u6570\u540d\u79f0:");
		argNameLabel.setName("argNameLabel");

		argNameField.setName("argNameField");
		// Only key releases refresh the variable name, so text set by rebind does not overwrite a
		// stored variable name.
		argNameField.addKeyListener(new java.awt.event.KeyAdapter() {
			public void keyReleased(java.awt.event.KeyEvent evt) {
				argNameFieldKeyReleased(evt);
			}
		});

		argVarnameLabel.setText("\u53c2\u6570\u53d8\u91cf\u540d:");
		argVarnameLabel.setName("argVarnameLabel");

		// Read-only: its text comes from argNameFieldKeyReleased or from the bound bean.
		argVarnameField.setEditable(false);
		argVarnameField.setName("argVarnameField");

		vartypeLabel.setText("\u53c2\u6570\u53d8\u91cf\u7c7b\u578b:");
		vartypeLabel.setName("vartypeLabel");

		noteLabel.setText("\u5907\u6ce8:");
		noteLabel.setName("noteLabel");

		noteField.setName("noteField");

		jSeparator1.setName("jSeparator1");

		okButton.setText("\u786e\u5b9a");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		cancelButton.setText("\u53d6\u6d88");
		cancelButton
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						cancelButtonActionPerformed(evt);
					}
				});

		// Editable so a type outside the list can be typed; updateBean keeps only one character of
		// whatever is selected.
		vartypeBox.setEditable(true);
		vartypeBox.setModel(new javax.swing.DefaultComboBoxModel(new String[] {
				"s", "i", "l", "b", "f", "d", "t", " " 	}));

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Horizontally the label/field pairs form two stacks, name over variable name beside OK
		// and note over type beside Cancel, with the name field fixed at 192 and the note field at
		// 216 pixels.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
												.addGroup(layout.createSequentialGroup()
														.addComponent(argVarnameLabel)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(argVarnameField))
												.addGroup(layout.createSequentialGroup()
														.addComponent(argNameLabel)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(argNameField,
																GroupLayout.PREFERRED_SIZE,
																192,
																GroupLayout.PREFERRED_SIZE)))
										.addGap(18, 18, 18)
										.addComponent(okButton))
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
												.addGroup(layout.createSequentialGroup()
														.addComponent(noteLabel)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(noteField,
																GroupLayout.PREFERRED_SIZE,
																216,
																GroupLayout.PREFERRED_SIZE))
												.addGroup(layout.createSequentialGroup()
														.addComponent(vartypeLabel)
														.addGap(1, 1, 1)
														.addComponent(vartypeBox,
																0,
																GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)))
										.addGap(18, 18, 18)
										.addComponent(cancelButton)))
						.addContainerGap(GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));
		// Vertically the four rows stack name, variable name, type and note, while OK and Cancel
		// sit in their own column with fixed gaps of 24 and 30 pixels.
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addGap(24, 24, 24)
										.addComponent(okButton)
										.addGap(30, 30, 30)
										.addComponent(cancelButton))
								.addGroup(layout.createSequentialGroup()
										.addContainerGap()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(argNameLabel)
												.addComponent(argNameField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addComponent(argVarnameLabel)
												.addComponent(argVarnameField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(vartypeLabel)
												.addComponent(vartypeBox,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
												.addComponent(noteLabel)
												.addComponent(noteField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))))
						.addContainerGap(GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));
	}

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Without a handler or a bound bean there is nothing to write or pass on, so OK does
		// nothing.
		if (h == null|| bindingBean == null)
			return;
		// updateBean edits the bound bean in place before fillRow, so fillRow receives the new
		// values.
		updateBean();
		h.fillRow(bindingRow, bindingBean);
	}

	private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Reloads the fields from the still-bound bean, which throws away edits not yet applied
		// with OK.
		rebind(bindingRow, bindingBean);
	}

	//自动更新变量名.
	private void argNameFieldKeyReleased(KeyEvent evt) {
			// For example typing "port" sets the variable name to "argVal_port"; an empty name
			// gives "argVal_".
			argVarnameField.setText("argVal_" + argNameField.getText());
	}


	private javax.swing.JTextField argNameField;
	private javax.swing.JLabel argNameLabel;
	private javax.swing.JTextField argVarnameField;
	private javax.swing.JLabel argVarnameLabel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JTextField noteField;
	private javax.swing.JLabel noteLabel;
	private javax.swing.JButton okButton;
	private javax.swing.JComboBox vartypeBox;
	private javax.swing.JLabel vartypeLabel;

	
	/**
	 * Row number and bean last given to rebind; OK writes to this bean and passes this row to
	 * fillRow.
	 */
	int bindingRow = 0;
	CliPara bindingBean = null;
	/**
	 * Set by setTableDataHandler; while null, OK is ignored.
	 */
	I_JTableDataHandler h;

	@Override
	public void rebind(int rowNo, CliPara e) {
		bindingBean = e;
		bindingRow = rowNo;
		// A null bean or null field shows as an empty string, so rebind with a null bean clears
		// the text fields.
		argNameField.setText((e == null || e.getArgName()==null) ? "" : e.getArgName());
		argVarnameField.setText((e == null || e.getArgVarname()==null) ? "" : e.getArgVarname());
		// With no bean the type falls back to "s", the first choice in the combo box; otherwise
		// the stored char is selected as a Character.
		vartypeBox.setSelectedItem((e == null) ? "s" : Character.valueOf(e.getVartype()));
		noteField.setText((e == null || e.getNote()==null) ? "" : e.getNote());
	}

	public int getBindingRow() {
		return bindingRow;
	}

	@Override
	public CliPara getBindingBean() {
		return bindingBean;
	}
	
	public void setTableDataHandler(I_JTableDataHandler h){
		this.h = h;
	}

	@Override
	public CliPara updateBean() {
		// Returns null and changes nothing when no bean is bound.
		if(bindingBean == null) return null;
		bindingBean.setArgName(argNameField.getText());
		bindingBean.setArgVarname(argVarnameField.getText());
		// Only one character is stored for the type, taken from the selected or typed item with
		// 's' passed as the fallback.
		bindingBean.setVartype(Toolfunc.get1stCharFromString(vartypeBox.getSelectedItem().toString(),'s'));
		bindingBean.setNote(noteField.getText());
		return bindingBean;
	}

	public boolean isSaveEnable() {
		return true;
	}

	public void setPkFieldsEditable(boolean b) {
	}

}
