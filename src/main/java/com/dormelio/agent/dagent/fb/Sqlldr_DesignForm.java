/*
 * Shows an empty Sqlldr node design panel inside a modal dialog owned by the studio main frame.
 * setEnv must run before designNode, because the dialog title is built from the stored node's
 * subject and node names. designNode blocks until the dialog closes, then saves only when
 * exitButton is Ok, and returns that button to the caller.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Font;
import java.awt.Rectangle;
import java.util.Map;

import javax.swing.GroupLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * 设计Sqlldr节点 <br>
 *
 * TODO 其功能尚未完成
 */
public class Sqlldr_DesignForm extends JPanel implements I_NodeDesigner {
	public static final Log log = LogFactory.getLog();
	public static final Font defFont = new Font("宋体", Font.PLAIN, 12);
	StringBuffer errInfo = new StringBuffer();
	final AbstractStudioApp app = AbstractStudioApp.getApp();
	WfNodeRt wfNode;

	public Sqlldr_DesignForm() {
		initComponents();
	}

	private void initComponents() {
		// The layout holds only gaps, giving a blank area with a preferred size of 341 by 274 that
		// may grow.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 341, Short.MAX_VALUE)
		);
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGap(0, 274, Short.MAX_VALUE)
		);
	}
	
	@Override
	public void setEnv(AbstractStudioApp app, WfNodeRt wfNode, Map<String, String> envProps) {
		this.wfNode = wfNode;
	}
	@Override
	public boolean onInit(StringBuffer errInfo) {
		return true;
	}
	@Override
	public void onDestroy() {
		
	}
	/**
	 * This starts as Cancel, so a dialog closed without changing it skips saving.
	 */
	Const.DialogButton exitButton = Const.DialogButton.Cancel;
	JDialog dlg;
	@Override
	public Const.DialogButton designNode(Rectangle r, StringBuffer errInfo) {
		String title = String.format("设计 Sqlldr 节点：<%s.%s>", wfNode.getSubjectName(), wfNode.getNodeName());
		dlg = new JDialog(app.getMainFrame(), title, true);
		dlg.setBounds(r);
		dlg.setContentPane(this);
		this.loadProperties();
		dlg.setVisible(true);
		dlg.dispose();
		if (this.exitButton == Const.DialogButton.Ok)
			this.saveProperties();
		return exitButton;
	}
	private void loadProperties() {
		
	}
	private void saveProperties() {
		
	}
}
