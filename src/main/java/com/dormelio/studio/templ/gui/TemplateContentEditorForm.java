/*
 * Builds a panel with a rollover toolbar of seven text buttons across the top and a label filling
 * the rest of the area. The constructor calls initComponents, which creates every component before
 * it is configured and added. Only the save button gets an action listener. That listener forwards
 * to saveButtonActionPerformed, whose body is empty.
 */
package com.dormelio.studio.templ.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

public class TemplateContentEditorForm extends JPanel
{
    private JButton jButton3;
    private JButton jButton4;
    private JButton jButton5;
    private JButton jButton6;
    private JLabel jLabel1;
    private JToolBar jToolBar1;
    private JButton saveAllButton;
    private JButton saveButton;
    private JButton testButton;
    
    public TemplateContentEditorForm()
    {
        initComponents();
    }
    
    /**
     * Every field is created here before any of them is configured, so the later setup calls never
     * meet a null component.
     */
    private void initComponents()
    {
        jToolBar1 = new JToolBar();
        saveButton = new JButton();
        saveAllButton = new JButton();
        jButton3 = new JButton();
        jButton4 = new JButton();
        jButton5 = new JButton();
        jButton6 = new JButton();
        testButton = new JButton();
        jLabel1 = new JLabel();
        
        setLayout(new BorderLayout());
        
        // Rollover mode draws a button's border only while the mouse is over it.
        jToolBar1.setRollover(true);
        
        saveButton.setText("保存");
        // Unfocusable toolbar buttons do not take keyboard focus away from the rest of the panel
        // when clicked.
        saveButton.setFocusable(false);
        // Centered horizontal and bottom vertical text positions put the caption under any icon,
        // and every button below repeats this setup.
        saveButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // The anonymous listener only forwards the event, so the save behaviour can live in its
        // own method.
        saveButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                saveButtonActionPerformed(evt);
            }
        });
        jToolBar1.add(saveButton);
        
        saveAllButton.setText("保存全部");
        saveAllButton.setFocusable(false);
        saveAllButton.setHorizontalTextPosition(SwingConstants.CENTER);
        saveAllButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        // No listener is added to this or the remaining buttons, so clicking them fires no handler
        // from this class.
        jToolBar1.add(saveAllButton);
        
        jButton3.setText("更名");
        jButton3.setFocusable(false);
        jButton3.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton3.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton3);
        
        jButton4.setText("删除");
        jButton4.setFocusable(false);
        jButton4.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton4.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton4);
        
        jButton5.setText("属性");
        jButton5.setFocusable(false);
        jButton5.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton5.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton5);
        
        jButton6.setText("转换");
        jButton6.setFocusable(false);
        jButton6.setHorizontalTextPosition(SwingConstants.CENTER);
        jButton6.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(jButton6);
        
        testButton.setText("测试");
        testButton.setFocusable(false);
        testButton.setHorizontalTextPosition(SwingConstants.CENTER);
        testButton.setVerticalTextPosition(SwingConstants.BOTTOM);
        jToolBar1.add(testButton);
        
        // PAGE_START puts the toolbar at the top in a left-to-right layout, and the label at
        // CENTER takes the remaining space.
        add(jToolBar1,BorderLayout.PAGE_START);
        
        jLabel1.setText("改造尚未完成");
        add(jLabel1,BorderLayout.CENTER);
    }
    
    private void saveButtonActionPerformed(ActionEvent evt)
    {
    }
}
