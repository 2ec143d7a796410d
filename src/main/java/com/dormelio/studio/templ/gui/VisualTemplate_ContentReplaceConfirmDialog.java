/*
 * Builds a small confirmation dialog from a message label, a "do not show again" check box, and OK
 * and cancel buttons placed at absolute positions. The buttons only forward to abstract hooks,
 * which decide what confirming or cancelling does and whether the check box is read.
 */
package com.dormelio.studio.templ.gui;

import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public abstract class VisualTemplate_ContentReplaceConfirmDialog
    extends JDialog
{
  JPanel panel1 = new JPanel();
  JLabel text = new JLabel();
  JCheckBox tipRefusedCheck = new JCheckBox();
  JButton cancelButton = new JButton();
  JButton okButton = new JButton();

  public VisualTemplate_ContentReplaceConfirmDialog(Frame owner,String title,boolean modal)
  {
    super(owner,title,modal);
    try
    {
      // This is set before the layout is built, so closing disposes the dialog even if jbInit
      // throws. Closing through the window frame calls neither hook.
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      jbInit();
      // pack sizes the window from the content pane's preferred size, and it is skipped if jbInit
      // throws.
      pack();
    }
    catch(Exception exception)
    {
      exception.printStackTrace();
    }
  }

  /**
   * Being private, this constructor can be used only inside this class. It supplies a new, not yet
   * visible Frame as owner and makes the dialog non-modal.
   */
  private VisualTemplate_ContentReplaceConfirmDialog()
  {
    this(new Frame(),"Template_ContentReplaceConfirmDialog",false);
  }

  private void jbInit()
    throws Exception
  {
    // With no layout manager, only the bounds below place the children, and the label spans the
    // full 400-pixel width at the top.
    panel1.setLayout(null);
    text.setText("jLabel1");
    text.setBounds(new Rectangle(0, 8, 400, 24));
    tipRefusedCheck.setText("下次不再提示");
    tipRefusedCheck.setBounds(new Rectangle(127, 33, 103, 19));
    cancelButton.setBounds(new Rectangle(203, 66, 75, 23));
    cancelButton.setText("取消");
    cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          cancelButton_actionPerformed(e);
        }
      });
    okButton.setBounds(new Rectangle(55, 64, 75, 23));
    okButton.setText("确定");
    okButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          okButton_actionPerformed(e);
        }
      });
    this.getContentPane().add(panel1);
    panel1.add(text, null);
    panel1.add(okButton);
    panel1.add(cancelButton);
    panel1.add(tipRefusedCheck);
  }

  public abstract void okButton_actionPerformed(ActionEvent e);

  public abstract void cancelButton_actionPerformed(ActionEvent e);

}
