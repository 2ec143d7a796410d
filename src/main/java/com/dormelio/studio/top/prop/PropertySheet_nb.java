/*
 * Holds one panel, created lazily, that shows one of three tables in a card layout: a general
 * property table and two argument tables (in and out). Three toggle buttons in a toolbar switch
 * between the cards. initComponents registers the scroll panes under the card names "cardProp",
 * "cardInArgs" and "cardOutArgs", and the constructor then places the tables into those panes.
 * Callers fill the tables through the exposed models. setPropertyToFlow hides or shows the toolbar
 * and records the flag that stopEditing reads to decide whether the argument tables take part.
 */
package com.dormelio.studio.top.prop;

import com.dormelio.studio.top.prop.buf.NewPropertyTable;
import com.dormelio.studio.top.prop.buf.NewPropertyTableModel;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

public class PropertySheet_nb extends JPanel {
    
    static Log log = LogFactory.getLog();
    
    /**
     * The constructor is private, so this accessor is the only way to get a panel. It builds the
     * panel on the first call and returns that same instance afterwards.
     */
    private static PropertySheet_nb sheet = null;
    public static PropertySheet_nb getPropertySheet() {
        if (sheet == null) {
            sheet = new PropertySheet_nb();
        }
        return sheet;
    }

    /**
     * Final but assigned in the constructor, from the layout that initComponents installed on
     * propContainerPane.
     */
    final CardLayout cardLayout;
    final NewPropertyTable propTable = new NewPropertyTable();
    final WfPropertyTable inArgsTable = new WfPropertyTable();
    final WfPropertyTable outArgsTable = new WfPropertyTable();
    /**
     * Written only by setPropertyToFlow. stopEditing reads it to decide whether the argument
     * tables are also told to stop editing.
     */
    boolean isFlow = false;
    
    private PropertySheet_nb() {
        initComponents();
        // Must follow initComponents, because propContainerPane is null before it. The cast holds
        // because initComponents gives the pane a CardLayout.
        cardLayout = (CardLayout)propContainerPane.getLayout();
        // The tables come from field initializers, which run before the constructor body, so they
        // already exist here.
        spProp.setViewportView(propTable);
        spInArgs.setViewportView(inArgsTable);
        spOutArgs.setViewportView(outArgsTable);
    }
    
    public WfPropertyTableModel getInArgsTableModel() {
        return inArgsTable.getModel();
    }
    
    public WfPropertyTableModel getOutArgsTableModel() {
        return outArgsTable.getModel();
    }
    
    public NewPropertyTableModel getPropertyTableModel() {
        return propTable.getModel();
    }

    private void inArgsButtonActionPerformed(ActionEvent evt) {
        // The card name must match the one used in propContainerPane.add in initComponents.
        // CardLayout.show ignores a name it does not know.
        cardLayout.show(propContainerPane, "cardInArgs");
    }

    
    private void initComponents() {
        buttonGroup1 = new javax.swing.ButtonGroup();
        toolbar = new javax.swing.JToolBar();
        propButton = new javax.swing.JToggleButton();
        inArgsButton = new javax.swing.JToggleButton();
        outArgsButton = new javax.swing.JToggleButton();
        propContainerPane = new javax.swing.JPanel();
        spProp = new javax.swing.JScrollPane();
        spInArgs = new javax.swing.JScrollPane();
        spOutArgs = new javax.swing.JScrollPane();

        setLayout(new java.awt.BorderLayout());

        toolbar.setName("toolbar"); // NOI18N

        // All three toggles share one ButtonGroup, so only one stays selected, matching the single
        // visible card.
        buttonGroup1.add(propButton);
        propButton.setText("属性");
        propButton.setName("propButton"); // NOI18N
        propButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                propButtonActionPerformed(evt);
            }
        });
        toolbar.add(propButton);

        buttonGroup1.add(inArgsButton);
        inArgsButton.setText("输入");
        inArgsButton.setName("inArgsButton"); // NOI18N
        inArgsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                inArgsButtonActionPerformed(evt);
            }
        });
        toolbar.add(inArgsButton);

        buttonGroup1.add(outArgsButton);
        outArgsButton.setText("输出");
        outArgsButton.setName("outArgsButton"); // NOI18N
        outArgsButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                outArgsButtonActionPerformed(evt);
            }
        });
        toolbar.add(outArgsButton);

        add(toolbar, java.awt.BorderLayout.NORTH);

        propContainerPane.setName("propContainerPane"); // NOI18N
        // The scroll panes below are added under the names that the three button handlers pass to
        // CardLayout.show.
        propContainerPane.setLayout(new java.awt.CardLayout());

        spProp.setName("spProp"); // NOI18N
        propContainerPane.add(spProp, "cardProp");

        spInArgs.setName("spInArgs"); // NOI18N
        propContainerPane.add(spInArgs, "cardInArgs");

        spOutArgs.setName("spOutArgs"); // NOI18N
        propContainerPane.add(spOutArgs, "cardOutArgs");

        add(propContainerPane, java.awt.BorderLayout.CENTER);
    }

    private void outArgsButtonActionPerformed(ActionEvent evt) {
        cardLayout.show(propContainerPane, "cardOutArgs");
    }

    private void propButtonActionPerformed(ActionEvent evt) {
        cardLayout.show(propContainerPane, "cardProp");
    }

    public void setPropertyToFlow(boolean isFlow) {
        // When the sheet is not showing a flow, the toolbar is hidden, so the argument cards
        // cannot be reached.
        toolbar.setVisible(isFlow);
        // JToggleButton.setSelected does not fire an ActionEvent, so the handler is called
        // directly (it ignores its argument) to show the property card.
        propButtonActionPerformed(null);
        propButton.setSelected(true);
        this.isFlow = isFlow;
    }
    
    public void stopEditing() {
        // The property table always stops editing. The argument tables do so only when the last
        // setPropertyToFlow call passed true.
        propTable.stopEditing();
        if (isFlow) {
            inArgsTable.stopEditing();
            outArgsTable.stopEditing();
        }
    }
    
    ButtonGroup buttonGroup1;
    JToggleButton inArgsButton;
    JToggleButton outArgsButton;
    JToggleButton propButton;
    JPanel propContainerPane;
    JScrollPane spInArgs;
    JScrollPane spOutArgs;
    JScrollPane spProp;
    JToolBar toolbar;
}
