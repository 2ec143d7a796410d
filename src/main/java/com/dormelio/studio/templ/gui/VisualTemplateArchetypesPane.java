/*
 * Builds a panel with a toolbar of six actions above a tab pane that starts with no tabs. Each
 * button forwards its click to a matching abstract hook. A subclass therefore defines saving,
 * saving all, cancelling, creating the current or all contents, and clearing all text.
 */
package com.dormelio.studio.templ.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public abstract class VisualTemplateArchetypesPane
    extends JPanel
{
  BorderLayout borderLayout1 = new BorderLayout();
  JToolBar toolbar = new JToolBar();
  JTabbedPane tabPane = new JTabbedPane();
  JButton cancelButton = new JButton();
  JButton saveButton = new JButton();
  JButton createFocusTemplateButton = new JButton();
  JButton createAllTemplateButton = new JButton();
  JButton saveAllButton = new JButton();
  JButton clearAllTextButton = new JButton();

  /**
   * An exception during layout is printed and ignored, so the panel may come up without some of
   * its buttons.
   */
  public VisualTemplateArchetypesPane()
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
    cancelButton.setText("取消");
    cancelButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          cancelButton_actionPerformed(e);
        }
      });
    saveButton.setText("保存");
    saveButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          saveButton_actionPerformed(e);
        }
      });
    createFocusTemplateButton.setText("创建当前内容");
    createFocusTemplateButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          createFocusTemplateButton_actionPerformed(e);
        }
      });
    createAllTemplateButton.setText("创建全部内容");
    createAllTemplateButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          createAllTemplateButton_actionPerformed(e);
        }
      });
    // Save all is the only button with a tooltip, and the tooltip repeats its label.
    saveAllButton.setToolTipText("保存全部");
    saveAllButton.setText("保存全部");
    saveAllButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          saveAllButton_actionPerformed(e);
        }
      });
    clearAllTextButton.setText("清空全部文本");
    clearAllTextButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          clearAllTextButton_actionPerformed(e);
        }
      });
    // The toolbar order differs from the creation order: save, save all, cancel, create current,
    // create all, then clear all.
    toolbar.add(saveButton);
    toolbar.add(saveAllButton);
    toolbar.add(cancelButton);
    toolbar.add(createFocusTemplateButton);
    toolbar.add(createAllTemplateButton);
    toolbar.add(clearAllTextButton);
    // The tab pane fills the center and stretches with the panel, while the toolbar keeps its
    // preferred height at the top. Nothing is added to the tab pane here.
    add(tabPane, "Center");
    add(toolbar, "North");
  }

  public abstract void saveButton_actionPerformed(ActionEvent e);

  public abstract void cancelButton_actionPerformed(ActionEvent e);

  public abstract void createFocusTemplateButton_actionPerformed(ActionEvent e);

  public abstract void createAllTemplateButton_actionPerformed(ActionEvent e);

  public abstract void saveAllButton_actionPerformed(ActionEvent e);

  public abstract void clearAllTextButton_actionPerformed(ActionEvent e);

}
