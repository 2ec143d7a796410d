/*
 * Lays out a fixed-size form for defining one template argument, with OK and cancel buttons. Its
 * fields are name, display name, default value, type, prototype text, prototype replacement order,
 * help text and a JavaBean property option. Every widget sits at absolute coordinates on a null
 * layout, and the three multi-line text areas scroll inside scroll panes that carry the bounds.
 * The OK, cancel and name-selection events only forward to abstract hooks, so a subclass reads the
 * field values and decides what each action does.
 */
package com.dormelio.studio.templ.gui;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public abstract class VisualNewTempArgPane
    extends JPanel
{
  JLabel jlabel_argName = new JLabel();
  JComboBox argNameField = new JComboBox();
  JLabel jlabel_argTxtName = new JLabel();
  JTextField argTxtNameField = new JTextField();
  JLabel jlabel_varType = new JLabel();
  JComboBox datatypeBox = new JComboBox();
  JLabel jlabel_defaultValue = new JLabel();
  JTextArea defaultValueField = new JTextArea();
  JLabel jlabel_txtInArchetype = new JLabel();
  JTextArea txtInArchetypeField = new JTextArea();
  JLabel jlabel_archetypeRepPriority = new JLabel();
  JSpinner archetypeRepPriorityField = new JSpinner();
  JLabel jlabel_helpInfo = new JLabel();
  JTextArea helpInfoField = new JTextArea();
  JCheckBox beanPropExtendCheck = new JCheckBox();
  JButton cancelButton = new JButton();
  JButton okButton = new JButton();
  JScrollPane jScrollPane1 = new JScrollPane();
  JScrollPane jScrollPane2 = new JScrollPane();
  JScrollPane jScrollPane3 = new JScrollPane();

  /**
   * Layout errors are printed and swallowed, which leaves a possibly incomplete form rather than a
   * failed construction.
   */
  public VisualNewTempArgPane()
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
    // With no layout manager, only setBounds fixes where each widget sits and how large it is. The
    // rows run top to bottom from y 10 down to the buttons near y 320.
    setLayout(null);
    jlabel_argName.setText("参数名称");
    jlabel_argName.setBounds(new Rectangle(10, 10, 90, 20));
    argNameField.setBorder(BorderFactory.createLoweredBevelBorder());
    // An editable combo box lets the user type a name that is not in the list. Its action event
    // fires both when an item is picked and when Enter is pressed in the editor, and both reach
    // argNameField_actionPerformed.
    argNameField.setEditable(true);
    argNameField.setBounds(new Rectangle(105, 10, 300, 20));
    argNameField.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          argNameField_actionPerformed(e);
        }
      });
    jlabel_argTxtName.setText("参数中文名");
    jlabel_argTxtName.setBounds(new Rectangle(9, 32, 90, 20));
    argTxtNameField.setBorder(BorderFactory.createLoweredBevelBorder());
    argTxtNameField.setBounds(new Rectangle(104, 32, 300, 20));
    jlabel_varType.setText("变量类型");
    jlabel_varType.setBounds(new Rectangle(10, 111, 90, 20));
    datatypeBox.setBorder(BorderFactory.createLoweredBevelBorder());
    // This combo is editable as well, so the user can type any type name besides the listed ones.
    datatypeBox.setEditable(true);
    datatypeBox.setBounds(new Rectangle(105, 111, 300, 20));
    jlabel_defaultValue.setText("缺省值");
    jlabel_defaultValue.setBounds(new Rectangle(9, 57, 90, 20));
    // The text areas get no bounds of their own, and their size comes from the scroll-pane
    // viewport they are placed in at the end of this method.
    defaultValueField.setBorder(BorderFactory.createLoweredBevelBorder());
    jlabel_txtInArchetype.setText("参数原型内容");
    jlabel_txtInArchetype.setBounds(new Rectangle(8, 162, 90, 20));
    txtInArchetypeField.setBorder(BorderFactory.createLoweredBevelBorder());
    jlabel_archetypeRepPriority.setText("原型替代序号");
    jlabel_archetypeRepPriority.setBounds(new Rectangle(8, 200, 90, 20));
    // The spinner uses the default JSpinner model, an unbounded integer that starts at 0 and steps
    // by 1.
    archetypeRepPriorityField.setBorder(BorderFactory.createLoweredBevelBorder());
    archetypeRepPriorityField.setBounds(new Rectangle(104, 202, 300, 20));
    jlabel_helpInfo.setText("帮助信息");
    jlabel_helpInfo.setBounds(new Rectangle(8, 253, 90, 20));
    helpInfoField.setBorder(BorderFactory.createLoweredBevelBorder());
    beanPropExtendCheck.setText("java Bean属性扩展");
    beanPropExtendCheck.setBounds(new Rectangle(102, 227, 201, 22));
    cancelButton.setBounds(new Rectangle(280, 322, 73, 24));
    cancelButton.setText("取消");
    okButton.setBounds(new Rectangle(131, 320, 73, 24));
    okButton.setText("确定");
    okButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          okButton_actionPerformed(e);
        }
      });
    cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          cancelButton_actionPerformed(e);
        }
      });
    // Scroll pane 1 holds the default value (y 54 to 107, matching its label at y 57). Pane 2
    // holds the prototype text (y 135 to 198), and pane 3 holds the help text (y 250 to 314). The
    // viewport adds below make these pairings.
    jScrollPane1.setBounds(new Rectangle(104, 54, 300, 53));
    jScrollPane2.setBounds(new Rectangle(105, 135, 300, 63));
    jScrollPane3.setBounds(new Rectangle(101, 250, 306, 64));
    add(jlabel_argName);
    add(argNameField);
    add(argTxtNameField);
    add(jlabel_argTxtName);
    add(jlabel_defaultValue);
    add(datatypeBox);
    add(jlabel_varType);
    add(jlabel_txtInArchetype);
    add(jlabel_archetypeRepPriority);
    add(jScrollPane1);
    add(jScrollPane2);
    add(jScrollPane3);
    add(jlabel_helpInfo);
    add(archetypeRepPriorityField);
    add(beanPropExtendCheck);
    add(okButton);
    add(cancelButton);
    // The text areas are never added to this panel directly, so these viewport adds are the only
    // way they appear at all.
    jScrollPane3.getViewport().add(helpInfoField);
    jScrollPane2.getViewport().add(txtInArchetypeField);
    jScrollPane1.getViewport().add(defaultValueField);
  }

  public abstract void okButton_actionPerformed(ActionEvent e);

  public abstract void cancelButton_actionPerformed(ActionEvent e);

  public abstract void argNameField_actionPerformed(ActionEvent e);

}
