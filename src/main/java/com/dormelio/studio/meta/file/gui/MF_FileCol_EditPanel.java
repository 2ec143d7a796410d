/*
 * Swing form that edits one Meta_DbColumn taken from a table row. Name, type, length and decimal
 * digits go through a CompObjBinder. The file-specific attribute (read and write transfer scripts,
 * start and end positions) is loaded and saved by an I_DataBinderAux attached to that binder. The
 * expected order is setTableDataHandler, then rebind for each selected row, then updateBean to
 * write the form back into the bean and refresh that table row through the handler. The first
 * rebind builds the binder and its bindings; later calls only hand it a new object, so the
 * bindings are made once per panel.
 */
package com.dormelio.studio.meta.file.gui;

import com.dormelio.db.meta.file.model.MF_FileColumnAttr;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.pub.gui.jtablex.I_JTableDataHandler;
import com.dormelio.pub.gui.jtablex.I_TableRowGuiBinder;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.I_DataBinderAux;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.CardLayout;
import java.text.ParseException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;

public class MF_FileCol_EditPanel extends JPanel implements I_TableRowGuiBinder<Meta_DbColumn> {
	static final Log log = LogFactory.getLog();

	/**
	 * 绑定的行号
	 */
	int rowNo = -1;

	/**
	 * 数据处理器
	 */
	I_JTableDataHandler dataHandler;

	/**
	 * Null until the first rebind; getBindingBean and updateBean return null while it is.
	 */
	CompObjBinder<Meta_DbColumn> binder;

	@Override
	public Meta_DbColumn getBindingBean() {
		return binder == null ? null : binder.getBindedObj();
	}

	/**
	 * Row index last passed to rebind, -1 before any rebind; updateBean refreshes exactly this row
	 * in the handler.
	 */
	public int getBindingRow() {
		return rowNo;
	}

	/**
	 * Creates new form MF_FileCol_EditPanel
	 */
	public MF_FileCol_EditPanel() {
		initComponents();
	}

	/**
	 * Builds the form: name, type, length and decimal controls stacked above a tab pane with three
	 * tabs for column location, read script and write script.
	 */
	private void initComponents() {

		jLabel1 = new JLabel();
		colNameField = new JTextField();
		jLabel2 = new JLabel();
		datatypeBox = new JComboBox();
		jLabel3 = new JLabel();
		lenSpin = new JSpinner();
		jLabel4 = new JLabel();
		factionLenSpin = new JSpinner();
		jTabbedPane1 = new JTabbedPane();
		colLocateContainer = new JPanel();

		colLocatePanel_sepaSymbol = new JPanel();

		colLocatePanel_coordinate = new JPanel();
		jLabel5 = new JLabel();
		colStartPosField = new JSpinner();
		jLabel6 = new JLabel();
		colEndPosField = new JSpinner();

		jScrollPane1 = new JScrollPane();
		readTransferPane = new JTextPane();
		jScrollPane2 = new JScrollPane();
		writeTransferPane = new JTextPane();

		jLabel1.setText("字段名:");
		jLabel2.setText("数据类型:");

		// Editable, so a type name outside the six listed can be typed in; the value is bound to
		// the sqlTypeName property in rebind.
		datatypeBox.setEditable(true);
		datatypeBox.setModel(
				new DefaultComboBoxModel(new String[] { "String", "int", "long", "double", "boolean", "java.sql.Timestamp" }));

		jLabel3.setText("长度:");
		jLabel4.setText("小数位:");

		// Two cards are added, the separator panel and the start/end coordinate panel; CardLayout
		// shows the first card added, so the separator card is the one visible unless show is
		// called with the other card name.
		colLocateContainer.setLayout(new CardLayout());

		// The separator card holds no components, only gaps giving a preferred size of 354 by 244.
		GroupLayout colLocatePanel_sepaSymbolLayout = new GroupLayout(colLocatePanel_sepaSymbol);
		colLocatePanel_sepaSymbol.setLayout(colLocatePanel_sepaSymbolLayout);
		colLocatePanel_sepaSymbolLayout.setHorizontalGroup(
				colLocatePanel_sepaSymbolLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 354, Short.MAX_VALUE));
		colLocatePanel_sepaSymbolLayout.setVerticalGroup(
				colLocatePanel_sepaSymbolLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 244, Short.MAX_VALUE));

		colLocateContainer.add(colLocatePanel_sepaSymbol, "colLocatePanel_sepaSymbol");

		// The coordinate card lays out label, start spinner, label, end spinner in one row, each
		// spinner fixed at 51 pixels wide.
		GroupLayout colLocatePanel_coordinateLayout = new GroupLayout(colLocatePanel_coordinate);
		colLocatePanel_coordinate.setLayout(colLocatePanel_coordinateLayout);
		colLocatePanel_coordinateLayout
				.setHorizontalGroup(colLocatePanel_coordinateLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(colLocatePanel_coordinateLayout
								.createSequentialGroup().addContainerGap().addComponent(jLabel5)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(colStartPosField, GroupLayout.PREFERRED_SIZE, 51,
										GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel6)
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(colEndPosField, GroupLayout.PREFERRED_SIZE, 51, GroupLayout.PREFERRED_SIZE)
								.addContainerGap(230, Short.MAX_VALUE)));
		colLocatePanel_coordinateLayout
				.setVerticalGroup(colLocatePanel_coordinateLayout
						.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
								colLocatePanel_coordinateLayout.createSequentialGroup().addContainerGap()
										.addGroup(colLocatePanel_coordinateLayout
												.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel5)
												.addComponent(colStartPosField, GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
												.addComponent(jLabel6).addComponent(colEndPosField,
														GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
										.addContainerGap(212, Short.MAX_VALUE)));

		colLocateContainer.add(colLocatePanel_coordinate, "colLocatePanel_coordinate");

		jTabbedPane1.addTab("列定位", colLocateContainer);
		jScrollPane1.setViewportView(readTransferPane);

		jTabbedPane1.addTab("读转换", jScrollPane1);

		jScrollPane2.setViewportView(writeTransferPane);

		jTabbedPane1.addTab("写转换", jScrollPane2);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
								.addComponent(jTabbedPane1, GroupLayout.Alignment.LEADING)
								.addGroup(GroupLayout.Alignment.LEADING,
										layout.createSequentialGroup().addComponent(jLabel1)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(colNameField))
								.addGroup(layout.createSequentialGroup().addComponent(jLabel3)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(lenSpin)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jLabel4)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(factionLenSpin))
								.addGroup(layout.createSequentialGroup().addComponent(jLabel2)
										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(datatypeBox, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
						.addContainerGap()));

		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1)
								.addComponent(colNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2)
								.addComponent(datatypeBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3)
								.addComponent(lenSpin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)
								.addComponent(jLabel4)
								.addComponent(factionLenSpin, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jTabbedPane1)));
	}

	public boolean isSaveEnable() {
		return true;
	}

	@Override
	public void rebind(int rowNo, Meta_DbColumn v) {
		this.rowNo = rowNo;

		if (binder == null) {
			binder = new CompObjBinder<Meta_DbColumn>(v);

			// The strings name Meta_DbColumn properties for the binder; sqlTypeName matches the
			// setSqlTypeName setter used in the table model.
			binder.bind("sqlName", colNameField);
			binder.bind("sqlTypeName", datatypeBox);
			binder.bind("size", lenSpin);
			binder.bind("decimalDigits", factionLenSpin);

			I_DataBinderAux<Meta_DbColumn> aux = new I_DataBinderAux<Meta_DbColumn>() {
				public boolean isSavable() {
					return true;
				}

				@Override
				public void loaderAux(Meta_DbColumn v) {
					if (v == null) {
						readTransferPane.setText("");
						writeTransferPane.setText("");

						colStartPosField.setValue(0);
						colEndPosField.setValue(0);

						return;
					}

					// checkFileColumnAttr runs before getFileColumnAttr; the assert below relies
					// on an attribute being present after that call.
					v.checkFileColumnAttr();
					MF_FileColumnAttr attr = v.getFileColumnAttr();

					assert attr != null;

					readTransferPane.setText(attr.getReadTransferScript());
					writeTransferPane.setText(attr.getWriteTransferScript());

					colStartPosField.setValue(attr.getColStartPosition());
					colEndPosField.setValue(attr.getColEndPosition());
				}

				@Override
				public void saverAux(Meta_DbColumn v) {
					try {
						if (binder.getBindedObj() == null) {
							return;
						}

						MF_FileColumnAttr attr = binder.getBindedObj().getFileColumnAttr();

						assert attr != null;

						attr.setReadTransferScript(readTransferPane.getText());
						attr.setWriteTransferScript(writeTransferPane.getText());

						// Commits text still being typed in the spinner editors, so getValue
						// returns it rather than the last committed value. A ParseException here
						// leaves the positions unsaved; the scripts are saved already.
						colStartPosField.commitEdit();
						colEndPosField.commitEdit();

						// The Integer casts match the default JSpinner model, a SpinnerNumberModel
						// holding Integer values.
						attr.setColStartPosition((Integer) colStartPosField.getValue());
						attr.setColEndPosition((Integer) colEndPosField.getValue());
					} catch (ParseException ex) {
						// The exception is logged with its call location and message and goes no
						// further, so saveAll still returns normally to updateBean.
						log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
					}
				}
			}; // End of aux anonymous class;

			// Set before loadAll so the aux is already in place for the first load of the form.
			binder.setDataBinderAux(aux);

			binder.loadAll();
		} else {
			binder.rebind(v, true);
		}
	}

	/**
	 * Has no effect; every control stays editable whatever is passed.
	 */
	public void setPkFieldsEditable(boolean b) {

	}

	/**
	 * Must be set before updateBean, which calls fillRow and getRowData on it with no null check.
	 */
	public void setTableDataHandler(I_JTableDataHandler h) {
		this.dataHandler = h;
	}

	@Override
	public Meta_DbColumn updateBean() {
		if ((binder == null) || (binder.getBindedObj() == null)) {
			return null;
		}

		binder.saveAll();

		dataHandler.fillRow(rowNo, dataHandler.getRowData(binder.getBindedObj()));

		return binder.getBindedObj();
	}

	// Variables declaration - do not modify
	JLabel jLabel1;
	JTextField colNameField;
	JLabel jLabel2;
	JComboBox datatypeBox;
	JLabel jLabel3;
	JSpinner lenSpin;
	JLabel jLabel4;
	/**
	 * Bound to the decimalDigits property in rebind.
	 */
	JSpinner factionLenSpin;
	JTabbedPane jTabbedPane1;
	JPanel colLocateContainer;
	JPanel colLocatePanel_sepaSymbol;
	JPanel colLocatePanel_coordinate;
	JLabel jLabel5;
	/**
	 * Loaded from and saved to the column attribute's start position by the aux in rebind.
	 */
	JSpinner colStartPosField;
	JLabel jLabel6;
	JSpinner colEndPosField;

	JScrollPane jScrollPane1;
	JTextPane readTransferPane;
	JScrollPane jScrollPane2;
	JTextPane writeTransferPane;
	// End of variables declaration
}
