/*
 * A modal dialog that asks for a password, and also for a user name when one is expected, and
 * compares the input with the values given to the constructor. The caller shows it with
 * setVisible(true), which blocks because the dialog is modal, and then reads isCancelFlag and
 * isCheckOK. Only onOk clears the cancel flag and sets the check result; Cancel and closing the
 * window never touch checkOK.
 */
package com.dormelio.pub.gui.auth;

import com.dormelio.templ.pub.AbstractApp;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/**
 * 简单口令确认框(模态): 显示提示, 输入口令(期望用户名非空时也输入用户名), 与期望值比较.
 * 关闭后由 isCancelFlag()/isCheckOK() 取结果.
 */
public class SimplePassCheckDlg extends JDialog {

    private static final long serialVersionUID = 1L;

    private final String expectedUser;
    private final char[] expectedPass;

    private final JTextField userField = new JTextField(16);
    private final JPasswordField passField = new JPasswordField(16);

    /**
     * This starts true, so any way of closing other than OK reads as cancelled.
     */
    private boolean cancelFlag = true;
    private boolean checkOK = false;

    /**
     * @param expectedUser 期望的用户名, 为空时不询问用户名
     * @param expectedPass 期望的口令
     */
    public SimplePassCheckDlg(String title, String message, String expectedUser, String expectedPass) {
        super(AbstractApp.getMainFrameOnPossible(), title, true);
        // A null or empty expected user hides the user name row and skips the name check.
        this.expectedUser = expectedUser == null ? "" : expectedUser;
        // A null password becomes an empty array, so an empty input then passes the check.
        this.expectedPass = (expectedPass == null ? "" : expectedPass).toCharArray();
        initComponents(message);
    }

    private void initComponents(String message) {
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancelFlag = true;
            }
        });

        JTextArea msgArea = new JTextArea(message == null ? "" : message);
        msgArea.setEditable(false);
        msgArea.setOpaque(false);
        msgArea.setLineWrap(true);
        msgArea.setWrapStyleWord(true);
        msgArea.setColumns(30);
        msgArea.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JPanel inputPane = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 10, 3, 10);
        c.anchor = GridBagConstraints.WEST;
        int row = 0;
        // The password row lands in grid row 1 when the name row is present, and in row 0
        // otherwise.
        if (expectedUser.length() > 0) {
            c.gridx = 0; c.gridy = row;
            inputPane.add(new JLabel("用户名:"), c);
            c.gridx = 1;
            inputPane.add(userField, c);
            row++;
        }
        c.gridx = 0; c.gridy = row;
        inputPane.add(new JLabel("密码:"), c);
        c.gridx = 1;
        inputPane.add(passField, c);

        JButton okButton = new JButton(new AbstractAction("确定") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                onOk();
            }
        });
        JButton cancelButton = new JButton(new AbstractAction("取消") {
            private static final long serialVersionUID = 1L;

            public void actionPerformed(ActionEvent e) {
                cancelFlag = true;
                dispose();
            }
        });
        JPanel buttonPane = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPane.add(okButton);
        buttonPane.add(cancelButton);
        // Pressing Enter in either field triggers OK.
        getRootPane().setDefaultButton(okButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(msgArea, BorderLayout.NORTH);
        getContentPane().add(inputPane, BorderLayout.CENTER);
        getContentPane().add(buttonPane, BorderLayout.SOUTH);
        // pack runs before setLocationRelativeTo so that the final size is known when the dialog
        // is centred on its owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    private void onOk() {
        char[] pass = passField.getPassword();
        // With no expected user the name check passes; otherwise the typed name is trimmed and
        // compared case-sensitively.
        boolean userOK = expectedUser.length() == 0 || expectedUser.equals(userField.getText().trim());
        checkOK = userOK && Arrays.equals(pass, expectedPass);
        // Zeroes the copy of the typed password that getPassword returned, once it has been
        // compared.
        Arrays.fill(pass, '\0');
        cancelFlag = false;
        dispose();
    }

    public boolean isCancelFlag() {
        return cancelFlag;
    }

    public boolean isCheckOK() {
        return checkOK;
    }
}
