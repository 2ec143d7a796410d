/*
 * A modal dialog owned by the studio main frame, showing a sub-flow input argument table, an
 * argument name field, a binding expression editor and a flow variables tree. The host calls
 * setEnv to bind the edited object and build the title, setPropVal to hand in the value, runWizard
 * to place and show the dialog, and onInit to fill the variables tree from the working flow build.
 * setEnv must come before onInit, because onInit reads the app field that setEnv stores. Ok and
 * Cancel both only hide the dialog, so getPropVal returns what setPropVal last stored.
 */
package com.dormelio.bstudio.propsheet.plugin.edit;

import com.dormelio.bstudio.template.I_PropDefinePlugin;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.pif.I_WfObjInfo;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;
import java.util.Map;

import javax.swing.JDialog;

public class FlowArgsDefindDialog extends JDialog implements I_PropDefinePlugin {

	public static Log log = LogFactory.getLog();

	public FlowArgsDefindDialog() {
		// The second argument makes the dialog modal from construction; runWizard sets this again
		// before showing it.
		super(AbstractStudioApp.getApp().getMainFrame(), true);
		initComponents();
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		jPanel1 = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		jLabel1 = new javax.swing.JLabel();
		argNameField = new javax.swing.JTextField();
		jLabel2 = new javax.swing.JLabel();
		jScrollPane3 = new javax.swing.JScrollPane();
		bindedExpressPane = new javax.swing.JEditorPane();
		applyButton = new javax.swing.JButton();
		jSplitPane1 = new javax.swing.JSplitPane();
		jXTitledPanel2 = new org.jdesktop.swingx.JXTitledPanel();
		jScrollPane1 = new javax.swing.JScrollPane();
		argsTable = new org.jdesktop.swingx.JXTable();
		flowVarsTreePane = new com.dormelio.pub.gui.FlowVarsTreePane();

		// Closing through the window frame disposes the dialog, while Ok and Cancel only hide it.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		// Button, label and initial field texts come from the Bundle resource in this package; a
		// missing key makes getString throw MissingResourceException and construction fails.
		java.util.ResourceBundle bundle = java.util.ResourceBundle
				.getBundle("com/dormelio/bstudio/propsheet/plugin/edit/Bundle");
		okButton.setText(bundle.getString("FlowArgsDefindDialog.okButton.text"));
		okButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});

		cancelButton.setText(bundle.getString("FlowArgsDefindDialog.cancelButton.text"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {

			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});

		jLabel1.setText(bundle.getString("FlowArgsDefindDialog.jLabel1.text"));

		argNameField.setText(bundle.getString("FlowArgsDefindDialog.argNameField.text"));

		jLabel2.setText(bundle.getString("FlowArgsDefindDialog.jLabel2.text"));

		bindedExpressPane.setText(bundle.getString("FlowArgsDefindDialog.bindedExpressPane.text"));
		jScrollPane3.setViewportView(bindedExpressPane);

		applyButton.setText(bundle.getString("FlowArgsDefindDialog.applyButton.text"));

		// Horizontally, the labels and the 70 px apply button form a leading column, and the
		// second column stacks the Ok/Cancel row, the name field (537 px preferred, stretchable)
		// and the expression pane.
		org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				jPanel1Layout
						.createSequentialGroup()
						.addContainerGap()
						.add(
								jPanel1Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.LEADING)
										.add(jLabel2)
										.add(jLabel1)
										.add(applyButton,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												70,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
								org.jdesktop.layout.LayoutStyle.RELATED)
						.add(
								jPanel1Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.LEADING)
										.add(
												jPanel1Layout
														.createSequentialGroup()
														.add(okButton)
														.add(27, 27, 27)
														.add(cancelButton))
										.add(
												jPanel1Layout
														.createSequentialGroup()
														.add(argNameField,
																org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
																537,
																Short.MAX_VALUE)
														.add(12, 12, 12))
										.add(jScrollPane3)).addContainerGap()));
		// Vertically: the name row sits 19 px from the top, then the label and apply button beside
		// the expression pane (316 px preferred, stretchable), then Ok and Cancel on one baseline.
		jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				jPanel1Layout
						.createSequentialGroup()
						.add(19, 19, 19)
						.add(
								jPanel1Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.BASELINE)
										.add(jLabel1)
										.add(argNameField,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE,
												org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
						.add(17, 17, 17)
						.add(
								jPanel1Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.TRAILING)
										.add(
												org.jdesktop.layout.GroupLayout.LEADING,
												jPanel1Layout.createSequentialGroup().add(jLabel2).add(15, 15,
														15).add(applyButton))
										.add(jScrollPane3,
												org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 316,
												Short.MAX_VALUE))
						.addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
						.add(
								jPanel1Layout
										.createParallelGroup(
												org.jdesktop.layout.GroupLayout.BASELINE)
										.add(okButton).add(cancelButton)).addContainerGap()));

		// The form panel sits on the LINE_END side, and the split pane takes the CENTER area.
		getContentPane().add(jPanel1, java.awt.BorderLayout.LINE_END);

		// Vertical split: the argument table gets the top 150 px and the variables tree the area
		// below.
		jSplitPane1.setDividerLocation(150);
		jSplitPane1.setDividerSize(3);
		jSplitPane1.setOrientation(javax.swing.JSplitPane.VERTICAL_SPLIT);

		jXTitledPanel2.setTitle("子流程输入参数表");
		jXTitledPanel2.getContentContainer().setLayout(new java.awt.BorderLayout());

		// The table starts with no rows and two String columns, "参数名称" (argument name) and "绑定表达式"
		// (binding expression).
		argsTable.setModel(new javax.swing.table.DefaultTableModel(new Object[][] {

		}, new String[] { "参数名称", "绑定表达式" }) {

			// Both arrays are indexed by column, so a new column needs an entry in each, or
			// getColumnClass and isCellEditable throw ArrayIndexOutOfBoundsException; false for
			// both columns blocks in-place editing.
			Class[] types = new Class[] { java.lang.String.class, java.lang.String.class };
			boolean[] canEdit = new boolean[] { false, false };

			public Class getColumnClass(int columnIndex) {
				return types[columnIndex];
			}

			public boolean isCellEditable(int rowIndex, int columnIndex) {
				return canEdit[columnIndex];
			}
		});
		jScrollPane1.setViewportView(argsTable);

		jXTitledPanel2.getContentContainer().add(jScrollPane1, java.awt.BorderLayout.CENTER);

		jSplitPane1.setLeftComponent(jXTitledPanel2);

		jSplitPane1.setRightComponent(flowVarsTreePane);

		getContentPane().add(jSplitPane1, java.awt.BorderLayout.CENTER);

		// pack sizes the dialog from the preferred sizes above; runWizard later replaces these
		// bounds with setBounds.
		pack();
	}

	/**
	 * Hiding the modal dialog lets the blocked setVisible(true) call in runWizard return, and the
	 * dialog stays available for reuse.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		this.setVisible(false);
	}

	private void okButtonActionPerformed(ActionEvent evt) {
		this.setVisible(false);
	}

	javax.swing.JButton applyButton;
	javax.swing.JTextField argNameField;
	org.jdesktop.swingx.JXTable argsTable;
	javax.swing.JEditorPane bindedExpressPane;
	javax.swing.JButton cancelButton;
	com.dormelio.pub.gui.FlowVarsTreePane flowVarsTreePane;
	javax.swing.JLabel jLabel1;
	javax.swing.JLabel jLabel2;
	javax.swing.JPanel jPanel1;
	javax.swing.JScrollPane jScrollPane1;
	javax.swing.JScrollPane jScrollPane3;
	javax.swing.JSplitPane jSplitPane1;
	org.jdesktop.swingx.JXTitledPanel jXTitledPanel2;
	javax.swing.JButton okButton;

	protected Map<String, String> envProps;

	/**
	 * Must implement I_WfObjInfo for the title; being a WfNodeRt or a WfConnectionRt decides how
	 * onInit fills the variables tree.
	 */
	protected Object bindObject;
	protected String key;
	protected Object val;
	AbstractStudioApp app;

	/**
	 * The title is "<type> <name> <label>", where the label depends on editType: 'm' gives "方法"
	 * (method) plus the name, 'p' gives "属性" (property) plus the name, and any other char gives
	 * "未知类型" (unknown type) with the char in parentheses. E.g. 'p' with propName "args" gives the
	 * label "属性args". The asserts only run with -ea; without them, a bindObject that is not an
	 * I_WfObjInfo fails at the cast with ClassCastException.
	 */
	public void setEnv(AbstractStudioApp app, Object bindObject, String propName, char editType,
			Map<String, String> envProps) {
		assert (app != null);
		assert (bindObject != null);
		this.app = app;
		this.bindObject = bindObject;
		this.key = propName;
		this.envProps = envProps;
		String p_or_m;
		switch (editType) {
			case 'm':
				p_or_m = String.format("方法%s", propName);
				break;
			case 'p':
				p_or_m = String.format("属性%s", propName);
				break;
			default:
				p_or_m = String.format("未知类型(%c)%s", editType, propName);
				break;
		}
		assert (bindObject instanceof I_WfObjInfo);
		I_WfObjInfo info = (I_WfObjInfo) bindObject;
		this.setTitle(String.format("%s %s %s", info.getObjTypeString(), info.getObjNameString(), p_or_m));
	}

	public void setPropVal(Object val) {
		this.val = val;
	}

	public String getPropValAsString() {
		return Toolfunc.toStringX(val);
	}

	public Object getPropVal() {
		return val;
	}

	/**
	 * An x or y of -1 means centre: the bounds come from getCenterBounds(w, h); otherwise the
	 * dialog is placed exactly. Being modal, setVisible(true) blocks until Ok or Cancel hides the
	 * dialog; the result is always true and errInfo is left untouched.
	 */
	public boolean runWizard(int x, int y, int w, int h, StringBuffer errInfo) {
		this.setModal(true);
		if (x == -1 || y == -1) {
			AbstractStudioApp app = AbstractStudioApp.getApp();
			this.setBounds(app.getCenterBounds(w, h));
		} else {
			this.setBounds(x, y, w, h);
		}

		this.setVisible(true);
		return true;
	}

	/**
	 * For any other bindObject type the variables tree is left uninitialised.
	 */
	public void onInit() {
		if (bindObject instanceof WfNodeRt) {
			flowVarsTreePane.wfinit(app.getWorkingWfFlowBuild(), (WfNodeRt) bindObject);
		} else if (bindObject instanceof WfConnectionRt) {
			flowVarsTreePane.wfinit(app.getWorkingWfFlowBuild(), (WfConnectionRt) bindObject);
		}
	}

	public void onClose() {
	}

}
