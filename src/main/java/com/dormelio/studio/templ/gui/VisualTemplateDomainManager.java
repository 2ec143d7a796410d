/*
 * Sets up a shell panel with login and close buttons and a domain selector on a toolbar, above an
 * empty card-layout workspace. It only builds this layout, and no listeners are attached to the
 * buttons or the combo box.
 */
package com.dormelio.studio.templ.gui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JToolBar;

import org.jdesktop.swingx.JXPanel;

public class VisualTemplateDomainManager extends JPanel
{
  //////////////////////////////////////////////////////////////////////////////
  // Declare all swing comoponent here
  //////////////////////////////////////////////////////////////////////////////
  private JButton loginButton;
  private JButton logoutButton;
  private JComboBox tempDomainBox;
  private JToolBar templToolbar;
  private JXPanel templWorkPane;
  //////////////////////////////////////////////////////////////////////////////

  public VisualTemplateDomainManager()
  {
    initComponents();
  }

  //////////////////////////////////////////////////////////////////////////////
  // This method is called from within the constructor to
  // initialize the form.
  //////////////////////////////////////////////////////////////////////////////
  private void initComponents()
  {
    templToolbar = new JToolBar();
    loginButton = new JButton();
    logoutButton = new JButton();
    tempDomainBox = new JComboBox();
    templWorkPane = new JXPanel();

    setLayout(new BorderLayout());

    loginButton.setText("登录");
    templToolbar.add(loginButton);

    logoutButton.setText("关闭");
    templToolbar.add(logoutButton);

    // A fixed preferred size of 12 by 23 pixels replaces the size the combo box would otherwise
    // compute from its items.
    tempDomainBox.setPreferredSize(new Dimension(12, 23));
    templToolbar.add(tempDomainBox);

    add(templToolbar, BorderLayout.NORTH);

    // The workspace starts with no cards. A component added later needs a name so CardLayout can
    // switch to it, and the first one added is shown.
    templWorkPane.setLayout(new CardLayout());
    // Center placement lets the workspace take all the space below the toolbar.
    add(templWorkPane, BorderLayout.CENTER);

  }
}
