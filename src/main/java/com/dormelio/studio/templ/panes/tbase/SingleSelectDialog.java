/*
 * Modal list dialog that lets the user pick one or several entries from its model. The caller
 * fills `model` before showing it, optionally sets bounds, then calls getSingleSelection or
 * getMultiSelection. Each of these sets the list's selection mode, resets dialogButton to Cancel
 * and shows the dialog, which blocks until a button hides it. It then reads the list selection
 * only if the select handler set dialogButton to Ok; otherwise it returns null.
 */
package com.dormelio.studio.templ.panes.tbase;

import com.dormelio.pub.wfconst.Const;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.swingx.JXList;

public class SingleSelectDialog extends JDialog {
    List candicates = new ArrayList();

    DefaultListModel model = new DefaultListModel();

    JButton cancelButton;

    JPanel jPanel1;

    JScrollPane jScrollPane1;

    JXList jlist;

    JButton selectButton;

    /**
     * Records which button closed the dialog. Only the select handler sets Ok, so closing the
     * window returns null.
     */
    Const.DialogButton dialogButton = Const.DialogButton.Cancel;

    /**
     * 简单构造函数，初始化所有组件。
     *
     * @param parent
     * @param modal
     */
public SingleSelectDialog(java.awt.Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    private void cancelButtonActionPerformed(ActionEvent evt) {
        dialogButton = Const.DialogButton.Cancel;
        this.setVisible(false);
    }

    /**
     * 弹出对话框，由用户选择。取消后返回null.
     *
     * @return 用户选择的列表
     */
public Object[] getMultiSelection() {
        jlist.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        // Reset before each showing: a reused dialog would otherwise still hold Ok from an earlier
        // choice, and a later window close would return a selection.
        dialogButton = Const.DialogButton.Cancel;
        // Blocks until a button handler hides the dialog, because initComponents forces the dialog
        // modal.
        this.setVisible(true);

        if (dialogButton == Const.DialogButton.Ok) {
            // Returns an empty array, not null, when Ok is pressed with nothing selected.
            return jlist.getSelectedValues();
        } else {
            return null;
        }
    }

    /**
     * 弹出对话框，由用户选择。取消后返回null.
     *
     * @return 用户选择的元素
     */
public Object getSingleSelection() {
        jlist.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        dialogButton = Const.DialogButton.Cancel;
        this.setVisible(true);

        if (dialogButton == Const.DialogButton.Ok) {
            // Can still be null after Ok if the user selected nothing.
            return jlist.getSelectedValue();
        } else {
            return null;
        }
    }

    /**
     * This method is called from within the constructor to
     * initialize the form.
     */private void initComponents() {
        jScrollPane1 = new JScrollPane();
        jlist = new JXList();
        jPanel1 = new JPanel();
        selectButton = new JButton();
        cancelButton = new JButton();

        // Closing from the title bar hides the dialog without touching dialogButton, so the caller
        // sees Cancel and gets null.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Forces modality whatever the constructor received; both get methods rely on
        // setVisible(true) blocking.
        setModal(true);
        // The list shows the shared model, so entries the caller adds before showing appear
        // without further calls.
        jlist.setModel(model);
        jScrollPane1.setViewportView(jlist);

        getContentPane().add(jScrollPane1, BorderLayout.CENTER);

        selectButton.setText("\u9009\u62e9");
        selectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectButtonActionPerformed(evt);
            }
        });

        cancelButton.setText("\u53d6\u6d88");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // Stacks the two buttons in a right-aligned column. The leading gap can grow up to 32767.
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().addContainerGap(34, 32767).add(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(org.jdesktop.layout.GroupLayout.TRAILING, selectButton).add(org.jdesktop.layout.GroupLayout.TRAILING, cancelButton)).addContainerGap()));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.LEADING).add(jPanel1Layout.createSequentialGroup().add(39, 39, 39).add(selectButton).add(18, 18, 18).add(cancelButton).add(203, 203, 203)));

        // Places the button column beside the list, at the line end.
        getContentPane().add(jPanel1, BorderLayout.LINE_END);

        // Sizes the dialog to preferred sizes; callers can override this with setBounds before
        // showing it.
        pack();
    }

    private void selectButtonActionPerformed(ActionEvent evt) {
        dialogButton = Const.DialogButton.Ok;
        this.setVisible(false);
    }


}
