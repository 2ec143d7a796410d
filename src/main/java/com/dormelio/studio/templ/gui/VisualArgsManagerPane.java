/*
 * Abstract Swing panel that lays out an argument editor: a split pane with the argument list on
 * the left, a form of absolutely positioned fields on the right, and a toolbar with new, save,
 * rename and delete buttons. The constructor builds everything in jbInit and connects each button
 * and list event to an abstract method that a subclass supplies. A left click or any key release
 * on the list calls onJListSelected, and a right click calls onJListRightClick. Subclasses fill
 * the list through the protected listModel.
 */
package com.dormelio.studio.templ.gui;

import java.awt.BorderLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;

public abstract class VisualArgsManagerPane extends JPanel {
    BorderLayout borderLayout1 = new BorderLayout();

    JSplitPane hsplit = new JSplitPane();

    JScrollPane jlistSP = new JScrollPane();

    /**
     * argsJList is built from this model in its own initializer, and instance fields are
     * initialized in textual order, so this field has to stay declared above argsJList.
     */
    protected DefaultListModel listModel = new DefaultListModel();

    JList argsJList = new JList(listModel);

    JPanel jPanel1 = new JPanel();

    JLabel jLabel1 = new JLabel();

    JLabel jLabel2 = new JLabel();

    JTextField argNameField = new JTextField();

    JLabel jLabel3 = new JLabel();

    JTextField argTxtNameField = new JTextField();

    JLabel jLabel4 = new JLabel();

    JComboBox datatypeBox = new JComboBox();

    JToolBar jToolBar1 = new JToolBar();

    JButton renameButton = new JButton();

    JButton saveButton = new JButton();

    JButton newButton = new JButton();

    JButton deleteButton = new JButton();

    JScrollPane jScrollPane1 = new JScrollPane();

    JTextArea helpInfoText = new JTextArea();

    JLabel jLabel5 = new JLabel();

    JScrollPane jScrollPane2 = new JScrollPane();

    JTextArea defaultValueText = new JTextArea();

    JLabel jlabel_txtInArchetype = new JLabel();

    JTextArea txtInArchetype = new JTextArea();

    JLabel jlabel_archetypeRepPriority = new JLabel();

    JSpinner archetypeRepPriorityField = new JSpinner();

    JCheckBox beanPropExtendCheck = new JCheckBox();

    JScrollPane jScrollPane3 = new JScrollPane();

    /**
     * An exception from jbInit is only printed, not rethrown, so construction still finishes with
     * a partly built panel.
     */
    public VisualArgsManagerPane() {
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        // With a null layout nothing is sized automatically: every child of jPanel1 needs
        // setBounds, or it has zero size and does not show. The first rows sit at y = 0, 21 and
        // 42, each 21 pixels high.
        jPanel1.setLayout(null);
        jLabel1.setBorder(null);
        jLabel1.setText("参数名");
        jLabel1.setBounds(new Rectangle(0, 0, 148, 21));
        jLabel2.setText("参数中文名");
        jLabel2.setBounds(new Rectangle(0, 21, 148, 21));
        jLabel3.setText("数据类型");
        jLabel3.setBounds(new Rectangle(0, 42, 148, 21));
        jLabel4.setText("帮助信息");
        jLabel4.setBounds(new Rectangle(2, 218, 75, 21));
        // Starts disabled, and nothing in this class enables it; only a subclass can turn it on.
        renameButton.setEnabled(false);
        renameButton.setText("更名");
        renameButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                renameButton_actionPerformed(e);
            }
        });
        saveButton.setText("保存");
        saveButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed(e);
            }
        });
        newButton.setText("新建");
        newButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                newButton_actionPerformed(e);
            }
        });
        deleteButton.setText("删除");
        deleteButton.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                deleteButton_actionPerformed(e);
            }
        });

        jScrollPane1.setBounds(new Rectangle(90, 220, 335, 65));
        datatypeBox.setBorder(BorderFactory.createLoweredBevelBorder());
        // Editable, so the user can type a data type that is not among the box's items.
        datatypeBox.setEditable(true);
        datatypeBox.setBounds(new Rectangle(89, 42, 335, 21));
        argTxtNameField.setBorder(BorderFactory.createLoweredBevelBorder());
        argTxtNameField.setBounds(new Rectangle(89, 21, 335, 21));
        argNameField.setBorder(BorderFactory.createLoweredBevelBorder());
        // Read-only: the argument name can be shown here but not typed over.
        argNameField.setEditable(false);
        argNameField.setBounds(new Rectangle(89, 0, 334, 21));
        // keyReleased fires for every key, including arrows that move the selection, so
        // onJListSelected can run when the selection has not changed.
        argsJList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                argsJList_keyReleased(e);
            }
        });
        argsJList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                argsJList_mouseClicked(e);
            }
        });
        jLabel5.setText("缺省值");
        jLabel5.setBounds(new Rectangle(0, 63, 75, 21));
        jScrollPane2.setBounds(new Rectangle(90, 68, 335, 64));
        helpInfoText.setBorder(BorderFactory.createLoweredBevelBorder());
        defaultValueText.setBorder(BorderFactory.createLoweredBevelBorder());
        beanPropExtendCheck.setText("java Bean属性扩展");
        beanPropExtendCheck.setBounds(new Rectangle(8, 287, 201, 21));
        jScrollPane3.setBounds(new Rectangle(89, 134, 335, 60));
        this.add(hsplit, BorderLayout.CENTER);
        jPanel1.add(jLabel1);
        jlabel_txtInArchetype.setText("在原型中的文字");
        jlabel_txtInArchetype.setBounds(new Rectangle(2, 133, 90, 20));
        txtInArchetype.setBorder(BorderFactory.createLoweredBevelBorder());
        jlabel_archetypeRepPriority.setText("原型替换优先级");
        jlabel_archetypeRepPriority.setBounds(new Rectangle(1, 197, 90, 20));
        archetypeRepPriorityField.setBorder(BorderFactory.createLoweredBevelBorder());
        archetypeRepPriorityField.setBounds(new Rectangle(89, 197, 335, 20));
        jPanel1.add(argNameField, null);
        jPanel1.add(jLabel2, null);
        jPanel1.add(argTxtNameField, null);
        jPanel1.add(jLabel3, null);
        jPanel1.add(datatypeBox, null);
        jPanel1.add(jLabel5);
        jPanel1.add(jlabel_txtInArchetype);
        jPanel1.add(jScrollPane3);
        jPanel1.add(jScrollPane2);
        jPanel1.add(jlabel_archetypeRepPriority);
        jPanel1.add(archetypeRepPriorityField);
        jPanel1.add(jScrollPane1);
        jPanel1.add(jLabel4, null);
        jPanel1.add(beanPropExtendCheck);
        // The text areas go into the scroll panes' viewports, not into jPanel1, so their size
        // comes from the scroll panes' bounds.
        jScrollPane1.getViewport().add(helpInfoText);
        jScrollPane2.getViewport().add(defaultValueText);
        jScrollPane3.getViewport().add(txtInArchetype);
        this.add(jToolBar1, BorderLayout.NORTH);
        jToolBar1.add(newButton);
        jToolBar1.add(saveButton);
        jToolBar1.add(renameButton);
        jToolBar1.add(deleteButton);
        jlistSP.getViewport().add(argsJList);
        // The strings "left" and "right" are the values of JSplitPane.LEFT and JSplitPane.RIGHT,
        // which pick the side for each component.
        hsplit.add(jlistSP, "left");
        hsplit.add(jPanel1, "right");

    }

    public void argsJList_mouseClicked(MouseEvent e) {
        // Any button other than left or right, such as the middle one, is ignored. mouseClicked
        // fires once per click, so a double click calls onJListSelected twice.
        switch (e.getButton()) {
        case MouseEvent.BUTTON1:
            onJListSelected();
            break;
        case MouseEvent.BUTTON3:
            onJListRightClick(e);
            break;
        }
    }

    abstract public void onJListRightClick(MouseEvent e);

    abstract public void onJListSelected();

    /**
     * Every released key triggers onJListSelected, with no check of which key it was.
     */
    public void argsJList_keyReleased(KeyEvent e) {
        onJListSelected();
    }

    /**
     * Each abstract handler is called from the listener that jbInit attached to the matching
     * button.
     */
    abstract public void newButton_actionPerformed(ActionEvent e);

    abstract public void saveButton_actionPerformed(ActionEvent e);

    abstract public void renameButton_actionPerformed(ActionEvent e);

    abstract public void deleteButton_actionPerformed(ActionEvent e);

}
