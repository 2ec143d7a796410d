package com.dormelio.studio.pub.ui;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.BorderLayout;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Busy panel shown in a non-modal dialog, with a message line below an icon.
 */
public class WaitForm extends JPanel {

    JLabel jLabel1;
    JTextField jTextField1;
    JDialog dlg;

    public WaitForm() {
        initComponents();
    }

    /**
     * Hides and disposes the dialog. It does nothing before openDialog, while dlg is still null.
     */
    public void close() {
        if (dlg != null) {
            dlg.dispose();
        }
    }

    private void initComponents() {//GEN-BEGIN:initComponents
        jLabel1 = new JLabel();
        jTextField1 = new JTextField();

        setLayout(new BorderLayout());

        jLabel1.setIcon(Wftool.getIcon("时钟.gif", Const.WfIconType.Util));
        add(jLabel1, BorderLayout.CENTER);

        jTextField1.setBackground(UIManager.getDefaults().getColor("Button.background"));
        add(jTextField1, BorderLayout.SOUTH);

    }//GEN-END:initComponents

    public void openDialog(String text) {
        BStudioApp app = BstudioGlobal.getApp();
        // Non-modal, so setVisible returns at once and the caller goes on working until close().
        // Each call disposes any earlier dialog, then makes a new one for close() to reach.
        if (dlg != null) {
            dlg.dispose();
        }
        dlg = new JDialog(app.getMainFrame(), "请等待......", false);
        dlg.setContentPane(this);
        dlg.setBounds(app.getCenterBounds(400, 300));
        jTextField1.setText(text);
        Toolfunc.sleep(1);
        SwingUtilities.updateComponentTreeUI(this);
        SwingUtilities.updateComponentTreeUI(dlg);
        dlg.setVisible(true);
    }
}
