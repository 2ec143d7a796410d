/*
 * Modal editor for a mapping's convertExpress property. The caller runs init with the bean and
 * model, shows the dialog, then reads isOKSelected, getNewExpr and checkManualSetExprFlag. For a
 * mapping bean, init loads the expression, a summary of both ends and the input variable, and the
 * bean's manual flag. While the dialog is open, a document listener ticks the manual box as soon
 * as the text differs from the loaded expression. The result accessors trim the text and treat an
 * empty expression as never manual.
 */
package com.dormelio.agent.dagent.de.fb.etl.prop;

import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.pub.I_EtlProperty;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * 映射的转换表达式编辑. 表达式中以输入变量名引用源值, 如 <code>f_name.trim()</code>; 为空表示不转换.
 */
public class EtlTransferEditorDialog extends JDialog {

	final JLabel infoLabel = new JLabel();
	final JTextArea exprArea = new JTextArea();
	final JCheckBox manualBox = new JCheckBox("手工设定(否则视为自动生成)");
	/**
	 * Reset by init and by Cancel. Closing the window without a button keeps the value left by
	 * init, which is false.
	 */
	boolean okSelected = false;
	/**
	 * The expression loaded by init, used to tell a real edit from text that merely equals the
	 * original.
	 */
	String oldExpr = "";

	public EtlTransferEditorDialog() {
		super(BstudioGlobal.getApp() == null ? null : BstudioGlobal.getApp().getMainFrame(), "转换表达式", true);
		initComponents();
	}

	private void initComponents() {
		getContentPane().setLayout(new BorderLayout());
		infoLabel.setBorder(javax.swing.BorderFactory.createEmptyBorder(4, 6, 4, 6));
		getContentPane().add(infoLabel, BorderLayout.NORTH);

		exprArea.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		exprArea.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				// Insert and remove both re-check the text. changedUpdate reports only attribute
				// changes, which a plain text area does not need.
				exprEdited();
			}

			public void removeUpdate(DocumentEvent e) {
				exprEdited();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		getContentPane().add(new JScrollPane(exprArea), BorderLayout.CENTER);

		JPanel bp = new JPanel(new BorderLayout());
		bp.add(manualBox, BorderLayout.WEST);
		JPanel buttons = new JPanel();
		JButton okButton = new JButton("确定");
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okSelected = true;
				setVisible(false);
			}
		});
		JButton cancelButton = new JButton("取消");
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okSelected = false;
				setVisible(false);
			}
		});
		buttons.add(okButton);
		buttons.add(cancelButton);
		bp.add(buttons, BorderLayout.EAST);
		getContentPane().add(bp, BorderLayout.SOUTH);
	}

	// 改动表达式即为手工设定
	private void exprEdited() {
		// Typing and then restoring the original text leaves the box ticked; it is never unticked
		// here.
		if (!exprArea.getText().equals(oldExpr))
			manualBox.setSelected(true);
	}

	@Override
	public Dimension getPreferredSize() {
		// Fixed 500x300 size, independent of the expression length.
		return new Dimension(500, 300);
	}

	/** 装入bean的转换表达式; dataModel用于显示映射两端 */
	public void init(I_EtlProperty bean, EtlDataModel dataModel) {
		okSelected = false;
		// A null bean loads an empty expression and shows only the empty html frame.
		oldExpr = bean == null ? "" : bean.getProperties().getPropValAsString("convertExpress");
		boolean manual = false;
		StringBuilder info = new StringBuilder("<html>");
		if (bean instanceof EtlMapBean) {
			EtlMapBean m = (EtlMapBean) bean;
			// Without a data model both end names are blank, but the port ids are still printed.
			Object s = dataModel == null ? null : dataModel.findEtlBean(m.getSourcePortType(), m.getSourcePortID());
			Object t = dataModel == null ? null : dataModel.findEtlBean(m.getTargetPortType(), m.getTargetPortID());
			// Line layout is source bean, source port id, arrow, target bean, target port id. A
			// missing bean prints as nothing.
			info.append(String.format("%s %s &rarr; %s %s<br>",
					s == null ? "" : s, m.getSourcePortID(), t == null ? "" : t, m.getTargetPortID()));
			info.append(String.format("输入变量: %s (%s), 插入类型: %s",
					m.getProperties().getPropValAsString("varName"), m.getProperties().getPropValAsString("varType"),
					m.getProperties().getPropValAsString("insertVarType")));
			// Only mapping beans carry a manual flag. Any other bean starts unticked.
			manual = m.isManualSetExprFlag();
		}
		infoLabel.setText(info.append("</html>").toString());
		exprArea.setText(oldExpr);
		exprArea.setCaretPosition(0);
		// Must follow setText: replacing the text fires a remove event, and then the area briefly
		// holds "". When the loaded expression is non-empty, that empty text differs from oldExpr
		// and ticks the box. This line puts the bean's real flag back.
		manualBox.setSelected(manual);
	}

	public boolean isOKSelected() {
		return okSelected;
	}

	public String getNewExpr() {
		return exprArea.getText().trim();
	}

	/** 是否为手工设定的表达式; 表达式为空时无所谓手工 */
	public boolean checkManualSetExprFlag() {
		// Example: box ticked but text "   " trims to "", so the result is false.
		return manualBox.isSelected() && !getNewExpr().isEmpty();
	}
}
