/*
 * Swing panel that shows a table of debugger instance rows and is kept as one lazily created
 * instance. The constructor sets a BorderLayout, and wfinit then wraps the panel's own table model
 * in a JTableWorkPanel placed in the center. Callers that fetch the model through
 * getBcaDbg_InstTableModel therefore feed the same table that is on screen.
 */
package com.dormelio.studio.top.mmc.dbg;

import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.studio.top.mmc.dbg.model.BcaDbg_InstTableModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public final class BcaDbgInstTopComponent extends JPanel{
    private static BcaDbgInstTopComponent instance;
    /** path to the icon used by the component and its open action */
    static final String ICON_PATH = "com/dormelio/studio/top/mmc/dbg/Inst.gif";
    private static final String PREFERRED_ID = "BcaDbgInstTopComponent";
    
    public static BcaDbgInstTopComponent findInstance() {
        return getDefault();
    }
    
    public static BcaDbgInstTopComponent getDefault() {
        if (instance == null) {
            instance = new BcaDbgInstTopComponent();
        }
        return instance;
    }
    
    // table model
    private BcaDbg_InstTableModel BcaDbg_InstTableModel = new BcaDbg_InstTableModel();
    
    private BcaDbgInstTopComponent() {
        initComponents();
        setName("BcaDbgInst Window");
        setToolTipText("This is a BcaDbgInst window");
        // wfinit must run after initComponents, because adding at BorderLayout.CENTER relies on
        // the layout set there.
        wfinit();
    }
    
    public BcaDbg_InstTableModel getBcaDbg_InstTableModel() {
        return BcaDbg_InstTableModel;
    }
    
    private void initComponents() {
        setLayout(new java.awt.BorderLayout());
    }
    
    private void wfinit() {
        JTableWorkPanel tablePanel = new JTableWorkPanel(getBcaDbg_InstTableModel(),false, true);
        add(tablePanel, BorderLayout.CENTER);
    }
    
}
