/*
 * Lays out a panel with bottom-aligned tabs filling the center and a single exit button on a
 * toolbar pinned to the right of a top strip. The exit click only forwards to an abstract hook.
 */
package com.dormelio.studio.templ.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

public abstract class VisualTemplateDomainManager_old
    extends JPanel
{
  BorderLayout borderLayout1 = new BorderLayout();
  /**
   * 3 is JTabbedPane.BOTTOM, so the tab headers sit below their content.
   */
  JTabbedPane tabPane = new JTabbedPane(3);
  JPanel toolbarPane = new JPanel();
  JToolBar exitToolbar = new JToolBar();
  BorderLayout borderLayout2 = new BorderLayout();
  JButton exitButton = new JButton();

  /**
   * Layout exceptions are printed and swallowed, so construction still completes.
   */
  public VisualTemplateDomainManager_old()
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
    toolbarPane.setLayout(borderLayout2);
    exitButton.setToolTipText("退出");
    exitButton.setText("退出");
    exitButton.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          exitButton_actionPerformed(e);
        }
      });
    add(tabPane, "Center");
    add(toolbarPane, "North");
    // East placement in the strip's border layout pushes the toolbar, and with it the exit button,
    // to the right edge.
    toolbarPane.add(exitToolbar, "East");
    exitToolbar.add(exitButton);
  }

  public abstract void exitButton_actionPerformed(ActionEvent e);

}
