/*
 * Lays out the content editor frame and wires every control to an abstract handler, so a subclass
 * supplies all the behaviour. The constructor calls jbInit, which sets the button texts and
 * states, connects each listener to the handler named after its control, and places the toolbar
 * above a split pane. The split pane holds the content tabs on the left and the argument list on
 * the right. Subclasses fill listModel to populate the argument list and add content tabs to
 * tabPane.
 */
package com.dormelio.studio.templ.gui.old;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;

/**
 * Abstract layout for the content editor: toolbar on top, one tab per content in the centre,
 * argument list (drag source for ${arg}) on the right. Subclasses supply every handler.
 */
public abstract class VisualTemplateContentEditorPane_old extends JPanel {
    /**
     * The panel's layout manager: the toolbar goes to NORTH and the split pane to CENTER.
     */
    BorderLayout borderLayout1 = new BorderLayout();

    JToolBar jToolBar1 = new JToolBar();

    JButton newButton = new JButton();

    JButton saveButton = new JButton();

    JButton saveAllButton = new JButton();

    JButton deleteButton = new JButton();

    JButton renameButton = new JButton();

    JButton propertyButton = new JButton();

    JButton testButton = new JButton();

    /**
     * Hidden by jbInit but still wired to exitButton_actionPerformed, so a subclass can make it
     * visible to use it.
     */
    JButton exitButton = new JButton();

    /**
     * Left side holds tabPane and right side holds argsSP; all extra width goes to the left side.
     */
    JSplitPane hsplit = new JSplitPane();

    /**
     * Package-visible: TemplateArchetypesPane looks content tabs up by title.
     */
    public JTabbedPane tabPane = new JTabbedPane();

    protected JScrollPane argsSP = new JScrollPane();

    /**
     * The backing model of argsJList; adding or removing elements here changes the visible
     * argument list.
     */
    protected DefaultListModel listModel = new DefaultListModel();

    protected JList argsJList = new JList(listModel);

    public VisualTemplateContentEditorPane_old() {
        // Any exception from jbInit is printed and swallowed, so construction finishes even with a
        // partly built layout.
        try {
            jbInit();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private void jbInit() throws Exception {
        this.setLayout(borderLayout1);
        jToolBar1.setFloatable(false);
        newButton.setText("新建");
        saveButton.setText("保存");
        saveAllButton.setText("保存全部");
        deleteButton.setText("删除");
        renameButton.setText("更名");
        // Rename and property start disabled; only a subclass can enable them.
        renameButton.setEnabled(false);
        propertyButton.setText("属性");
        propertyButton.setEnabled(false);
        testButton.setText("测试");
        exitButton.setText("退出");
        // Hidden at start; the button stays in the toolbar.
        exitButton.setVisible(false);
        // Each listener below only forwards its event to the abstract method named after the
        // button.
        newButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                newButton_actionPerformed(e);
            }
        });
        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveButton_actionPerformed(e);
            }
        });
        saveAllButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveAllButton_actionPerformed(e);
            }
        });
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                deleteButton_actionPerformed(e);
            }
        });
        renameButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                renameButton_actionPerformed(e);
            }
        });
        propertyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                propertyButton_actionPerformed(e);
            }
        });
        testButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                testButton_actionPerformed(e);
            }
        });
        exitButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                exitButton_actionPerformed(e);
            }
        });
        jToolBar1.add(newButton);
        jToolBar1.add(saveButton);
        jToolBar1.add(saveAllButton);
        jToolBar1.add(deleteButton);
        jToolBar1.add(renameButton);
        jToolBar1.add(propertyButton);
        // The separator sets the test and exit buttons apart from the editing buttons.
        jToolBar1.addSeparator();
        jToolBar1.add(testButton);
        jToolBar1.add(exitButton);

        // Clicks on the tab strip go to tabPane_mouseClicked, where the subclass can work out
        // which tab was hit.
        tabPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                tabPane_mouseClicked(e);
            }
        });
        // Only one argument can be selected at a time.
        argsJList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        argsJList.setToolTipText("拖动参数到内容中插入${参数名}");
        // Key releases and clicks in the argument list are forwarded the same way as the button
        // events.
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
        argsSP.setBorder(BorderFactory.createTitledBorder("参数"));
        // Adding to the viewport makes the list the scrolling view inside the titled border.
        argsSP.getViewport().add(argsJList);

        // A weight of 1.0 gives every change in width to the tab side, so the argument list keeps
        // its size when the window is resized.
        hsplit.setResizeWeight(1.0);
        hsplit.add(tabPane, JSplitPane.LEFT);
        hsplit.add(argsSP, JSplitPane.RIGHT);
        this.add(jToolBar1, BorderLayout.NORTH);
        this.add(hsplit, BorderLayout.CENTER);
    }

    /**
     * The handlers below are called from the Swing listeners registered in jbInit.
     */
    public abstract void argsJList_keyReleased(KeyEvent e);

    public abstract void argsJList_mouseClicked(MouseEvent e);

    public abstract void deleteButton_actionPerformed(ActionEvent e);

    public abstract void exitButton_actionPerformed(ActionEvent e);

    public abstract void newButton_actionPerformed(ActionEvent e);

    public abstract void propertyButton_actionPerformed(ActionEvent e);

    public abstract void renameButton_actionPerformed(ActionEvent e);

    public abstract void tabPane_mouseClicked(MouseEvent e);

    public abstract void saveButton_actionPerformed(ActionEvent e);

    public abstract void saveAllButton_actionPerformed(ActionEvent e);

    public abstract void testButton_actionPerformed(ActionEvent e);
}
