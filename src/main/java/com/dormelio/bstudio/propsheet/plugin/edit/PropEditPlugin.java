/*
 * A plain text dialog for editing a property value, with check, Ok and cancel buttons in a toolbar
 * above a scrolling text area. onInit loads the current value into the text area. Ok stores the
 * text into val and then takes the cancel path, which closes without a prompt because the text now
 * equals val. Cancel with changed text asks for confirmation and keeps the dialog open on No.
 */
package com.dormelio.bstudio.propsheet.plugin.edit;

import com.dormelio.bstudio.template.AbstractPropDefineDialog;
import com.dormelio.pub.cfg.SGlobal;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.WindowConstants;

public class PropEditPlugin extends AbstractPropDefineDialog {

	protected JPanel panel1 = new JPanel();
	BorderLayout borderLayout1 = new BorderLayout();
	protected JToolBar toolbar = new JToolBar();
	protected JScrollPane sp = new JScrollPane();
	protected JTextArea text = new JTextArea();
	protected JButton okButton = new JButton();
	protected JButton syntaxButton = new JButton();
	protected JButton exitButton = new JButton();

	/**
	 * Any exception from jbInit is printed and swallowed, so construction still returns a dialog
	 * that may be only partly built.
	 */
	public PropEditPlugin(Frame owner, String title, boolean modal) {
		super(owner, title, modal);
		try {
			setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
			jbInit();
			pack();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public PropEditPlugin() {
		// Uses a new, never-shown Frame as owner; the dialog is non-modal, with the title "属性编辑"
		// (property edit).
		this(new Frame(), "属性编辑", false);
	}

	private void jbInit() throws Exception {

		panel1.setLayout(borderLayout1);
		text.setText("");
		okButton.setText("确定");
		okButton.addActionListener(new PropEditDialog_okButton_actionAdapter(this));
		syntaxButton.setText("检查");
		syntaxButton.addActionListener(new ScriptEditDialog_syntaxButton_actionAdapter(this));
		exitButton.setText("取消");
		exitButton.addActionListener(new ScriptEditDialog_exitButton_actionAdapter(this));

		getContentPane().add(panel1);
		panel1.add(toolbar, BorderLayout.NORTH);
		toolbar.add(syntaxButton);
		toolbar.add(okButton);
		toolbar.add(exitButton);
		panel1.add(sp, BorderLayout.CENTER);
		sp.getViewport().add(text);
	}

	public void syntaxButton_actionPerformed(ActionEvent e) {

	}

	public void okButton_actionPerformed(ActionEvent e) {
		val = text.getText();
		if (SGlobal.debugLogEnable)
			log.debug("value is saved: %s", val);
		exitButton_actionPerformed(null);
	}

	public void exitButton_actionPerformed(ActionEvent e) {
		// val must not be null here, since equals is called on it; e.g. val "a" with text "a"
		// closes at once.
		if (!val.equals(text.getText())) {
			// Only an explicit No keeps the dialog open; closing the prompt window returns
			// CLOSED_OPTION, so the changes are discarded.
			if (JOptionPane.NO_OPTION == JOptionPane.showConfirmDialog(app.getMainFrame(),
					"尚未保存。确认丢弃更改吗？", "注意", JOptionPane.YES_NO_OPTION)) {
				return;
			}
		}
		setVisible(false);
		dispose();
	}

	public void onInit() {

		if (SGlobal.debugLogEnable)
			log.debug("value : %s", val);
		// The debug line above logs only when SGlobal.debugLogEnable is set; the text area shows
		// the value in the form getPropValAsString gives.
		text.setText(getPropValAsString());
	}

	public void onClose() {

	}

}
