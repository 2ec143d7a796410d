/*
 * Edits one HTTP form control (its name plus its input and output flow-variable bindings) in three
 * text fields placed beside a table. rebind receives a row number and a bean and ties the fields
 * to that bean through a CompObjBinder. The confirm button, or updateBean, writes the fields back
 * into the bean and redraws that row through the I_JTableDataHandler given to setTableDataHandler.
 * Right-clicking either binding field opens a menu whose item starts a flow-variable picker for
 * the WfNodeRt set by setWfNode, and the chosen binding string is copied into that field.
 */
package com.dormelio.agent.shell.gui.act.http;

import com.dormelio.agent.shell.model.HttpFormControlBean;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.FlowVarsSelectDialog;
import com.dormelio.pub.gui.jtablex.I_JTableDataHandler;
import com.dormelio.pub.gui.jtablex.I_TableRowGuiBinder;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.I_DataBinderAux;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Holds at most one binder, reused for every row, so the same three fields always show the bean
 * most recently passed to rebind.
 */
public class HttpFormControlDetailPanel extends JPanel implements I_TableRowGuiBinder<HttpFormControlBean> {

	public HttpFormControlDetailPanel() {
		initComponents();
	}

	private void initComponents() {

		popIn = new JPopupMenu();
		miBindInTo = new JMenuItem();
		popOut = new JPopupMenu();
		miBindOutTo = new JMenuItem();
		jLabel1 = new JLabel();
		jLabel3 = new JLabel();
		inBindingField = new JTextField();
		jLabel4 = new JLabel();
		outBindingField = new JTextField();
		saveButton = new JButton();
		controlNameField = new JTextField();

		// Each popup item only forwards to a handler that runs the picker for its own field. The
		// item is reached by right-clicking the field that its popup is attached to below.
		miBindInTo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				HttpFormControlDetailPanel.this.miBindInToActionPerformed(evt);
			}
		});
		popIn.add(miBindInTo);

		miBindOutTo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				HttpFormControlDetailPanel.this.miBindOutToActionPerformed(evt);
			}
		});
		popOut.add(miBindOutTo);

		jLabel1.setText("控件名称:");

		jLabel3.setText("输入绑定:");

		inBindingField.setComponentPopupMenu(popIn);

		jLabel4.setText("输出绑定:");

		outBindingField.setComponentPopupMenu(popOut);

		saveButton.setText("确定");
		saveButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				HttpFormControlDetailPanel.this.saveButtonActionPerformed(evt);
			}
		});

		// Three label-and-field rows are stacked vertically, each field starting at 239 pixels
		// wide and free to grow. The confirm button sits below them, indented 127 pixels.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup().addGap(15, 15, 15)
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
												.addGroup(layout.createSequentialGroup().addComponent(jLabel1)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(controlNameField, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE))
												.addGroup(layout.createSequentialGroup().addComponent(jLabel3)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(inBindingField, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE))
												.addGroup(layout.createSequentialGroup().addComponent(jLabel4)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
														.addComponent(outBindingField, GroupLayout.DEFAULT_SIZE, 239, Short.MAX_VALUE))))
								.addGroup(layout.createSequentialGroup().addGap(127, 127, 127).addComponent(saveButton)))
						.addContainerGap()));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1)
								.addComponent(controlNameField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3)
								.addComponent(inBindingField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel4)
								.addComponent(outBindingField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(saveButton)
						.addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));

	}

	/**
	 * The two menu handlers differ only in target field and dialog title, so the picker's result
	 * lands in the output or the input binding box respectively.
	 */
	private void miBindOutToActionPerformed(ActionEvent evt) {
		showAndGetBindings(outBindingField, "控件输出-流程变量绑定:请选择流程变量,然后点击<确定>");
	}

	private void miBindInToActionPerformed(ActionEvent evt) {
		showAndGetBindings(inBindingField, "控件输入-流程变量绑定:请选择流程变量,然后点击<确定>");
	}

	/**
	 * Writes the three fields into the bound bean, then rebuilds row rowNo from that bean so the
	 * read-only table shows the new values. Before the first rebind there is no binder, so nothing
	 * happens. dataHandler is dereferenced here, so setTableDataHandler must already have been
	 * called.
	 */
	private void saveButtonActionPerformed(ActionEvent evt) {
		if (binder != null) {
			binder.saveAll();
			dataHandler.fillRow(rowNo, dataHandler.getRowData(binder.getBindedObj()));
		}
	}

	/**
	 * Table row being edited. It stays -1 until the first rebind, and it is only read once a
	 * binder exists.
	 */
	int rowNo = -1;
	/**
	 * Created on the first rebind and then reused, being rebound to each new bean.
	 */
	CompObjBinder<HttpFormControlBean> binder;

	/**
	 * The first call builds the binder. It maps the bean properties controlName, inputBinding and
	 * outputBinding to the three fields, installs an aux whose load and save hooks do nothing and
	 * which always reports the bean as savable, then loads the bean into the fields. Later calls
	 * hand the new bean to the existing binder instead of binding the fields again.
	 */
	public void rebind(int rowNo, HttpFormControlBean v) {
		this.rowNo = rowNo;
		if (binder == null) {
			binder = new CompObjBinder<HttpFormControlBean>(v);
			binder.bind("controlName", controlNameField);
			binder.bind("inputBinding", inBindingField);
			binder.bind("outputBinding", outBindingField);
			I_DataBinderAux<HttpFormControlBean> aux = new I_DataBinderAux<HttpFormControlBean>() {
				public void loaderAux(HttpFormControlBean v) {
				}

				public void saverAux(HttpFormControlBean v) {
				}

				public boolean isSavable() {
					return true;
				}
			};
			binder.setDataBinderAux(aux);
			binder.loadAll();
		} else {
			binder.rebind(v, true);
		}
	}

	static final Log log = LogFactory.getLog();
	I_JTableDataHandler dataHandler;

	public void setTableDataHandler(I_JTableDataHandler h) {
		dataHandler = h;
	}

	/**
	 * No field is switched by this flag, so the control name stays editable either way.
	 */
	public void setPkFieldsEditable(boolean b) {
	}

	private WfNodeRt wfNode;

	public WfNodeRt getWfNode() {
		return wfNode;
	}

	public void setWfNode(WfNodeRt wfNode) {
		this.wfNode = wfNode;
	}

	// 流程变量选择
	private void showAndGetBindings(JTextField field, String title) {
		// Opens the picker in a 400 by 300 box centred by the studio app, listing variables for
		// the current node. On OK, a non-empty bind string replaces the field text; an empty
		// string or any other button leaves the old text. Only the field changes here, and the
		// bean is updated later when the confirm button or updateBean saves.
		FlowVarsSelectDialog dlg = new FlowVarsSelectDialog();
		dlg.setBounds(BstudioGlobal.getApp().getCenterBounds(400, 300));
		Const.DialogButton button = dlg.work(title, getWfNode());
		if (button == Const.DialogButton.Ok) {
			String s = dlg.getBindString();
			if (s.length() != 0) {
				field.setText(s);
			}
		}
	}

	@Override
	public HttpFormControlBean updateBean() {
		// Performs the same save-and-redraw as the confirm button and also returns the saved bean,
		// or null when nothing has been bound yet.
		if (binder != null && binder.getBindedObj() != null) {
			binder.saveAll();
			dataHandler.fillRow(rowNo, dataHandler.getRowData(binder.getBindedObj()));
			return binder.getBindedObj();
		} else {
			return null;
		}
	}

	public boolean isSaveEnable() {
		return true;
	}

	public int getBindingRow() {
		return rowNo;
	}

	/**
	 * Returns the bound bean without first saving the fields into it, or null before the first
	 * rebind.
	 */
	@Override
	public HttpFormControlBean getBindingBean() {
		return binder == null ? null : binder.getBindedObj();
	}

	JMenuItem miBindInTo;
	JMenuItem miBindOutTo;
	JTextField controlNameField;
	JLabel jLabel1;
	JTextField inBindingField;
	JTextField outBindingField;
	JButton saveButton;

	JLabel jLabel3;
	JLabel jLabel4;
	JPopupMenu popIn;
	JPopupMenu popOut;
}
