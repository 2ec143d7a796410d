/*
 * Builds a template-manager panel from a horizontal split: a tree in a scroll pane on the left
 * and, on the right, a card panel that switches between an attribute tab and a plain folder label.
 * The attribute tab places name, folder, display-name and help fields at fixed positions beside a
 * column of save, new, move and delete buttons. Every button listener and both tree event methods
 * only forward to abstract hooks. A subclass therefore supplies all behavior, including what a
 * tree selection shows and when the initially disabled new and move buttons are used.
 */
package com.dormelio.studio.templ.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;

public abstract class VisualCodeTemplateManagerPane
    extends JPanel
{
  BorderLayout borderLayout1 = new BorderLayout();
  JSplitPane hsplit = new JSplitPane();
  JScrollPane jtreeSP = new JScrollPane();
  JTree jtree;
  JButton moveButton = new JButton();
  JButton newButton = new JButton();
  JButton deleteButton = new JButton();
  JTabbedPane tabPane = new JTabbedPane();
  JPanel tempAttrPane = new JPanel();
  JLabel jLabel1 = new JLabel();
  JLabel jLabel2 = new JLabel();
  JTextField templNameField = new JTextField();
  JTextField templFolderField = new JTextField();
  JLabel jLabel3 = new JLabel();
  JTextField templTxtName = new JTextField();
  JLabel jLabel4 = new JLabel();
  JScrollPane jScrollPane1 = new JScrollPane();
  JTextArea helpInfoText = new JTextArea();
  JPanel jPanel1 = new JPanel();
  FlowLayout flowLayout1 = new FlowLayout();
  JButton saveButton = new JButton();
  JPanel cardPane = new JPanel();
  CardLayout cardLayout1 = new CardLayout();
  JPanel folderInfoPane = new JPanel();
  JLabel folderText = new JLabel();
  FlowLayout flowLayout2 = new FlowLayout();

  /**
   * Any exception thrown while building the layout is printed and swallowed, so the panel is still
   * constructed but may be only partly laid out.
   */
  public VisualCodeTemplateManagerPane()
  {
    try
    {
      jbInit();
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }

  private void jbInit()
    throws Exception
  {
    setLayout(borderLayout1);
    // Move and new start disabled, while save and delete start enabled.
    moveButton.setEnabled(false);
    moveButton.setText("移动");
    moveButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          moveButton_actionPerformed(e);
        }
      });
    newButton.setEnabled(false);
    newButton.setText("新建");
    newButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          newButton_actionPerformed(e);
        }
      });
    deleteButton.setText("删除");
    deleteButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          deleteButton_actionPerformed(e);
        }
      });
    // A null layout places each child only by its setBounds rectangle, so a child added without
    // bounds keeps a zero size and stays invisible. Labels end before x 77, where the fields
    // start; for example, the name label runs from x 3 to x 74.
    tempAttrPane.setLayout(null);
    jLabel1.setText("模板名称");
    jLabel1.setBounds(new Rectangle(3, 38, 71, 16));
    jLabel2.setText("文件夹路径");
    jLabel2.setBounds(new Rectangle(2, 14, 76, 16));
    jLabel3.setText("模板中文名");
    jLabel3.setBounds(new Rectangle(2, 65, 77, 16));
    templTxtName.setBorder(BorderFactory.createLoweredBevelBorder());
    templTxtName.setBounds(new Rectangle(77, 62, 222, 22));
    templFolderField.setBorder(BorderFactory.createLoweredBevelBorder());
    // The folder and name fields are read-only, which leaves only the display name and the help
    // text editable by the user.
    templFolderField.setEditable(false);
    templFolderField.setBounds(new Rectangle(77, 12, 221, 22));
    templNameField.setBorder(BorderFactory.createLoweredBevelBorder());
    templNameField.setEditable(false);// disable editing
    templNameField.setBounds(new Rectangle(77, 37, 222, 21));
    jLabel4.setText("帮助信息：");
    jLabel4.setBounds(new Rectangle(2, 93, 65, 17));
    jScrollPane1.setBounds(new Rectangle(76, 93, 227, 118));
    // The button column is 69 pixels wide and uses a left-aligned flow layout, so buttons that do
    // not fit side by side wrap onto the following rows.
    jPanel1.setBounds(new Rectangle(317, 31, 69, 170));
    jPanel1.setLayout(flowLayout1);
    // 0 is FlowLayout.LEFT.
    flowLayout1.setAlignment(0);
    saveButton.setText("保存");
    saveButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          saveButton_actionPerformed(e);
        }
      });
    cardPane.setLayout(cardLayout1);
    folderInfoPane.setLayout(flowLayout2);
    folderText.setText("folder");
    // 1 is SwingConstants.TOP, which pins the folder text to the top of its label.
    folderText.setVerticalAlignment(1);
    helpInfoText.setBorder(BorderFactory.createLoweredBevelBorder());
    flowLayout2.setAlignment(0);
    add(hsplit, "Center");
    jtreeSP.getViewport().add(jtree);
    tempAttrPane.add(jLabel1, null);
    tempAttrPane.add(templNameField, null);
    tempAttrPane.add(jLabel2, null);
    tempAttrPane.add(templFolderField, null);
    tempAttrPane.add(templTxtName, null);
    tempAttrPane.add(jLabel3, null);
    tempAttrPane.add(jLabel4);
    tempAttrPane.add(jScrollPane1);
    tempAttrPane.add(jPanel1);
    jScrollPane1.getViewport().add(helpInfoText);
    jPanel1.add(saveButton);
    jPanel1.add(newButton);
    jPanel1.add(moveButton);
    jPanel1.add(deleteButton);
    // "left" and "right" are the JSplitPane side constraints.
    hsplit.add(jtreeSP, "left");
    hsplit.add(cardPane, "right");
    // The card names are the keys that CardLayout.show needs to switch views, and the tab pane,
    // added first, is the card visible at start.
    cardPane.add(tabPane, "tabPane");
    cardPane.add(folderInfoPane, "folderInfoPane");
    folderInfoPane.add(folderText);
    tabPane.add(tempAttrPane, "属性");
    // Places the divider 300 pixels from the left edge, which sets the tree's initial width.
    hsplit.setDividerLocation(300);
  }

  /**
   * Any key release, not just arrow keys, goes to the selection hook.
   */
  public void jtree_keyReleased(KeyEvent e)
  {
    onJTreeLeafSelected();
  }

  public void jtree_mouseClicked(MouseEvent e)
  {
    // Button 1 (left) goes to the selection hook, and button 3 (right) goes to the context hook
    // together with the event, which carries the click position. Button 2 and any other value are
    // ignored.
    switch (e.getButton())
        {
          case 1 : // left button
          {
            onJTreeLeafSelected();
            break;
          }
          case 3 : // right button
          {
            onJTreeRightClick(e);
            break;
          }
        }
  }

  /**
   * These abstract hooks receive every button and tree event that this class forwards.
   */
  public abstract void onJTreeLeafSelected();

  public abstract void onJTreeRightClick(MouseEvent e);

  public abstract void newButton_actionPerformed(ActionEvent e);

  public abstract void moveButton_actionPerformed(ActionEvent e);

  public abstract void deleteButton_actionPerformed(ActionEvent e);

  public abstract void saveButton_actionPerformed(ActionEvent e);

}
