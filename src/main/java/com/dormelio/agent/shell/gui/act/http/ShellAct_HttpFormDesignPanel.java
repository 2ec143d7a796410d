/*
 * Designer dialog for an http.form workflow node. The first tab edits the forward URL, the forward
 * mode and an optional root address, which are stored as node properties. The second tab lists
 * form controls through HttpFormControlTableModel, with HttpFormControlDetailPanel as its row
 * editor. Calls must come in order: setEnv stores the node and passes it to the detail panel,
 * onInit loads the properties and the zipped JAXB control model into the GUI, and designNode shows
 * this panel in a modal dialog. Only when that dialog ends with OK does designNode write the table
 * and fields back into the node.
 */
package com.dormelio.agent.shell.gui.act.http;

import com.dormelio.agent.shell.model.HttpFormControlModel;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

/**
 * http.form类型节点的界面布局面板类
 */
public class ShellAct_HttpFormDesignPanel extends JPanel implements I_NodeDesigner {
	public static final Log log = LogFactory.getLog();
	public static final Font defFont = new Font("宋体", Font.PLAIN, 12);
	final HttpFormControlTableModel tableModel;
	final HttpFormControlDetailPanel detailPanel;
	StringBuffer errInfo = new StringBuffer();
	final BStudioApp app = BStudioApp.getApp();
	WfNodeRt wfNode;

	public ShellAct_HttpFormDesignPanel() {
		initComponents();
		// The detail panel receives the table model as its data handler, so saves in the side
		// panel redraw rows of this same table.
		tableModel = new HttpFormControlTableModel();
		detailPanel = new HttpFormControlDetailPanel();
		detailPanel.setTableDataHandler(tableModel);
	}

	private void initComponents() {

		jToolBar1 = new JToolBar();
		okButton = new JButton();
		cancenButton = new JButton();
		jTabbedPane1 = new JTabbedPane();
		attrPanel = new JPanel();
		jLabel1 = new JLabel();
		forwardUrlField = new JTextField();
		jLabel2 = new JLabel();
		forwardModeBox = new JComboBox<>();
		rootUrlField = new JTextField();
		setRootEnableCheck = new JCheckBox();

		setLayout(new BorderLayout());

		okButton.setText("确定");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(okButton);

		cancenButton.setText("取消");
		cancenButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancenButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(cancenButton);

		add(jToolBar1, BorderLayout.PAGE_START);

		jLabel1.setText("跳转到URL:");

		jLabel2.setText("跳转模式:");

		// Only post is offered, and the combo model selects its first item, so designNode's
		// getSelectedItem yields post.
		forwardModeBox.setModel(new DefaultComboBoxModel<>(new String[] { "post" }));

		setRootEnableCheck.setText("设置目标网站跟路径:");
		setRootEnableCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		setRootEnableCheck.setMargin(new Insets(0, 0, 0, 0));
		setRootEnableCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				setRootEnableCheckActionPerformed(evt);
			}
		});

		GroupLayout attrPanelLayout = new GroupLayout(attrPanel);
		attrPanel.setLayout(attrPanelLayout);
		attrPanelLayout.setHorizontalGroup(attrPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(attrPanelLayout.createSequentialGroup().addContainerGap()
						.addGroup(attrPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(attrPanelLayout.createSequentialGroup()
								.addGroup(attrPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel1).addComponent(jLabel2))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(attrPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addComponent(forwardModeBox, 0, 311, Short.MAX_VALUE).addComponent(forwardUrlField, GroupLayout.DEFAULT_SIZE, 311, Short.MAX_VALUE)))
								.addGroup(attrPanelLayout.createSequentialGroup().addComponent(setRootEnableCheck).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(rootUrlField, GroupLayout.DEFAULT_SIZE, 238, Short.MAX_VALUE)))
						.addContainerGap()));
		attrPanelLayout.setVerticalGroup(attrPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(attrPanelLayout.createSequentialGroup().addGap(18, 18, 18)
				.addGroup(attrPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false).addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
						.addComponent(forwardUrlField, GroupLayout.Alignment.LEADING))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(attrPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
						.addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).addComponent(forwardModeBox))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(attrPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(rootUrlField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addComponent(setRootEnableCheck))
				.addContainerGap(155, Short.MAX_VALUE)));

		jTabbedPane1.addTab("基本设置", attrPanel);

		add(jTabbedPane1, BorderLayout.CENTER);

	}

	/**
	 * Keeps the root address field enabled only while the box is ticked. loadGui calls this with
	 * null because setSelected fires no ActionEvent, so without that call the field would not
	 * follow the loaded value.
	 */
	private void setRootEnableCheckActionPerformed(ActionEvent evt) {
		rootUrlField.setEnabled(setRootEnableCheck.isSelected());
	}

	/**
	 * Each toolbar button only records which button ended the dialog and hides it. Hiding releases
	 * the blocking setVisible(true) in designNode, which then acts on exitButton.
	 */
	private void cancenButtonActionPerformed(ActionEvent evt) {
		exitButton = Const.DialogButton.Cancel;
		dlg.setVisible(false);
	}

	private void okButtonActionPerformed(ActionEvent evt) {
		exitButton = Const.DialogButton.Ok;
		dlg.setVisible(false);
	}

	@Override
	public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
		this.wfNode = wfNode;
		assert wfNode != null;
		// The detail panel needs the node so its picker can list that node's flow variables.
		detailPanel.setWfNode(wfNode);
	}

	@Override
	public boolean onInit(StringBuffer info) {
		// Builds the GUI from the node, so setEnv must have run first. This method always reports
		// success.
		loadGui(wfNode);
		return true;
	}

	@Override
	public void onDestroy() {
	}

	/**
	 * Starts as Cancel, so closing the window on its first showing without pressing either button
	 * counts as a cancel.
	 */
	Const.DialogButton exitButton = Const.DialogButton.Cancel;
	private HttpFormControlModel dataModel;

	@Override
	public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {
		String title = String.format("设计HTTP-FORM节点：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
		// The dialog is modal, so setVisible(true) blocks until OK or cancel hides it; dispose
		// then releases it. A new dialog is made on every call.
		dlg = new JDialog(app.getMainFrame(), title, true);
		dlg.setBounds(r);
		dlg.setContentPane(this);
		dlg.setVisible(true);
		dlg.dispose();
		if (exitButton == Const.DialogButton.Ok) {
			// saveDataModel first rebuilds the control map from the table rows. The model is then
			// zipped as JAXB into the node's jaxbText, in the same form loadGui reads back with
			// unzipUnmarshal, and the four basic fields become node properties. On Cancel none of
			// this runs, so the node keeps its earlier values.
			tableModel.saveDataModel();
			Jaxbtool t = Jaxbtool.getJaxbtool(HttpFormControlModel.class.getPackage().getName());
			byte[] b = t.zipMarshal(dataModel);
			wfNode.getPojo().setJaxbText(b);
			wfNode.properties.setProp("forwardUrl", forwardUrlField.getText());
			wfNode.properties.setProp("forwardMode", forwardModeBox.getSelectedItem().toString());
			wfNode.properties.setProp("setRootAddressEnable", setRootEnableCheck.isSelected());
			wfNode.properties.setProp("rootAddress", rootUrlField.getText());
		}
		return exitButton;
	}

	private void loadGui(WfNodeRt wfNode) {
		forwardUrlField.setText(wfNode.properties.getPropValAsString("forwardUrl"));
		setRootEnableCheck.setSelected(wfNode.properties.getPropValAsBoolean("setRootAddressEnable"));
		rootUrlField.setText(wfNode.properties.getPropValAsString("rootAddress"));
		setRootEnableCheckActionPerformed(null);
		// A null or empty byte array, or a failure to unmarshal (logged with its call location),
		// leaves dataModel unassigned here. If dataModel is then still null, an empty model is
		// made, so the table always receives one.
		byte[] bytes = wfNode.getPojo().getJaxbText();
		if (bytes != null && bytes.length != 0) {
			try {
				Jaxbtool t = Jaxbtool.getJaxbtool(HttpFormControlModel.class.getPackage().getName());
				dataModel = (HttpFormControlModel) t.unzipUnmarshal(bytes);
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
			}
		}
		if (dataModel == null) {
			dataModel = new HttpFormControlModel();
		}
		// The table model keeps this same dataModel object, so saveDataModel in designNode fills
		// the very instance that is marshalled afterwards. The form-control tab is added here,
		// after the basic tab, with the detail panel docked east as the row editor.
		tableModel.initDataModel(dataModel);
		JTableWorkPanel p = new JTableWorkPanel(tableModel, false, true);
		p.addRowEditPanel("", detailPanel, "East");
		jTabbedPane1.addTab("表单绑定", p);
	}

	JButton cancenButton;
	JComboBox forwardModeBox;
	JLabel jLabel1;
	JLabel jLabel2;
	JTabbedPane jTabbedPane1;
	JToolBar jToolBar1;
	JCheckBox setRootEnableCheck;

	JButton okButton;
	JTextField forwardUrlField;
	JTextField rootUrlField;
	JPanel attrPanel;
	JDialog dlg;

}
