/*
 * Modal dialog that finds a literal, case-sensitive text in the active flow's scripts and can
 * replace it. Only three script bodies are examined: onEnter() and onLeft() of each node, and
 * onPass() of each connection. Both buttons run searchRep, which first lists every matching script
 * as owner.identifier. It then either shows that list or, once the user confirms it, rewrites the
 * same bodies, counts them and marks the flow modified. The last search and replace texts are kept
 * in static fields, so every new dialog opens with them.
 */
package com.dormelio.studio.flow;

import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.top.flow.FlowModel;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * 流程脚本查找替换。
 * 
 */
public class FlowScriptReplaceToolDialog extends JDialog {

	/**
	 * Shared by every instance in the JVM, and written by searchRep only when the search text is
	 * non-empty.
	 */
	private static String recentTarget = "";
	private static String recentReplace = "";

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JButton replaceButton;
	private javax.swing.JTextField replaceTextField;
	private javax.swing.JButton searchButton;
	private javax.swing.JTextField searchTargetField;
	

	// End of variables declaration//GEN-END:variables

	public FlowScriptReplaceToolDialog() {
		// Modal, so other application windows take no input until this dialog closes.
		super(BStudioApp.getMainFrameOnPossible(), true);
		initComponents();

		FlowModel fm = BstudioGlobal.getActiveFlowModel();
		// The title shows the flow that was open when the dialog was built, or an empty name if
		// none was; searches use whatever flow is active at click time.
		setTitle(String.format("流程<%s>脚本查询替换 (大小写敏感)",fm==null?"":fm.getFlow().getFlowName()));
		
		searchTargetField.setText(recentTarget);
		replaceTextField.setText(recentReplace);
	}

	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		jLabel1 = new javax.swing.JLabel();
		jLabel2 = new javax.swing.JLabel();
		searchTargetField = new javax.swing.JTextField();
		replaceTextField = new javax.swing.JTextField();
		searchButton = new javax.swing.JButton();
		replaceButton = new javax.swing.JButton();

		// Closing disposes the dialog, so each opening is a fresh instance seeded from the static
		// fields.
		setDefaultCloseOperation(
				javax.swing.WindowConstants.DISPOSE_ON_CLOSE);

		jLabel1.setText("查找:");

		jLabel2.setText("替换为:");

		searchButton.setText("查找");
		searchButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				searchButtonActionPerformed(evt);
			}
		});

		replaceButton.setText("替换");
		replaceButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				replaceButtonActionPerformed(evt);
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING)
										.addGroup(layout.createSequentialGroup()
												.addComponent(jLabel1)
												.addPreferredGap(
														javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(
														searchTargetField))
										.addGroup(layout.createSequentialGroup()
												.addComponent(jLabel2)
												.addPreferredGap(
														javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
												.addComponent(replaceTextField,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														443,
														Short.MAX_VALUE)))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.LEADING)
										.addComponent(searchButton)
										.addComponent(replaceButton))
								.addContainerGap()));
		layout.setVerticalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabel1)
										.addComponent(searchTargetField,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(searchButton))
								.addPreferredGap(
										javax.swing.LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(layout.createParallelGroup(
										javax.swing.GroupLayout.Alignment.BASELINE)
										.addComponent(jLabel2)
										.addComponent(replaceTextField,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addComponent(replaceButton))
								.addContainerGap(
										javax.swing.GroupLayout.DEFAULT_SIZE,
										Short.MAX_VALUE)));

		pack();
	}// </editor-fold>//GEN-END:initComponents

	private void searchButtonActionPerformed(java.awt.event.ActionEvent evt) {
		searchRep('s');// s.earch
	}

	private void replaceButtonActionPerformed(java.awt.event.ActionEvent evt) {
		searchRep('r');// r.eplace
	}

	/**
	 * Any mode other than 's' runs the replace path. An empty search text returns at once without
	 * touching the saved texts, while an empty replacement is allowed and deletes each match.
	 */
	private void searchRep(char mode) {
		String target = searchTargetField.getText();
		String replaceText = replaceTextField.getText();
		if (target.isEmpty()) {
			return;
		}
		// The texts are saved before the flow check, so they are remembered even when no flow is
		// open or the replace is cancelled.
		recentTarget = target;
		recentReplace = replaceText;
		FlowModel fm = BstudioGlobal.getActiveFlowModel();
		if (fm == null) {
			Wftool.messageDialog("提示", JOptionPane.INFORMATION_MESSAGE,
					"没有打开的工作流程。");
			return;
		}
		WfFlowBuildRt flowBuild = fm.getFlowBuild();
		// This is checked only when the JVM runs with assertions enabled.
		assert flowBuild != null;
		StringBuilder sb = new StringBuilder();// search match buffer
		// 遍历并记录
		for (WfNodeRt n : flowBuild.nodes.values()) {
			// Scripts are looked up by these exact keys, and a node without the key, or with a
			// null body, is skipped.
			WfMethodUnit m = (WfMethodUnit) n.methods.get("onEnter()");
			if (m != null && m.body != null) {
				if (m.body.contains(target)) {
					// Each matching script adds one line: a node named N whose onEnter() body
					// contains the text adds N, a dot, that method's identifier and a newline.
					sb.append(n.getName()).append('.').append(m.getIdentifier())
							.append('\n');
				}
			}
			// traverse method
			m = (WfMethodUnit) n.methods.get("onLeft()");
			if (m != null && m.body != null) {
				if (m.body.contains(target)) {
					sb.append(n.getName()).append('.').append(m.getIdentifier())
							.append('\n');
				}
			}
		}
		// blank line between nodes and connections.
		sb.append('\n');
		for (WfConnectionRt n : flowBuild.connections.values()) {
			WfMethodUnit m = (WfMethodUnit) n.methods.get("onPass()");
			if (m != null && m.body != null) {
				if (m.body.contains(target)) {
					sb.append(n.getConnectionName()).append('.')
							.append(m.getIdentifier()).append('\n');
				}
			}
		}
		// 输出
		if (mode == 's') {// search
			// With no match, the listing is only the blank line that separates nodes from
			// connections.
			Wftool.messageDialogFmt(true, "搜索到<%s>位于:\n%s", target, sb.toString());
		} else {// replace
			// The confirmation shows the same listing, and declining leaves every script
			// unchanged.
			boolean b = Wftool.confirmDialogFmt("替换确认",
					"搜索到<%s>位于:\n%s\n\n将替换为<%s>继续吗?", target, sb.toString(),
					replaceText);
			if (!b) {
				return;
			}
			// run replace.
			int cnt = 0;
			// The replace pass repeats the search walk and checks each body again before rewriting
			// it.
			for (WfNodeRt n : flowBuild.nodes.values()) {
				WfMethodUnit m = (WfMethodUnit) n.methods.get("onEnter()");
				if (m != null && m.body != null) {
					if (m.body.contains(target)) {
						// String.replace rewrites every occurrence in one pass, and cnt counts
						// bodies, not occurrences: a body "a+a" with target "a" and replacement
						// "b" becomes "b+b" and adds 1.
						m.body = m.body.replace(target, replaceText);// reg ignore.
						cnt++;
					}
				}
				m = (WfMethodUnit) n.methods.get("onLeft()");
				if (m != null && m.body != null && m.body.contains(target)) {
					m.body = m.body.replace(target, replaceText);
					cnt++;
				}
			}
			for (WfConnectionRt n : flowBuild.connections.values()) {
				WfMethodUnit m = (WfMethodUnit) n.methods.get("onPass()");
				if (m != null && m.body != null) {
					if (m.body.contains(target)) {
						m.body = m.body.replace(target, replaceText);// reg ignore.
						cnt++;
					}
				}
			}
			// The flow is marked modified only when at least one body changed.
			if (cnt > 0)
				flowBuild.setModifyFlag(true);
			// The count is reported even when it is zero.
			Wftool.messageDialogFmt(true, "共替换了<%d>处", cnt);
		}
	}
}
