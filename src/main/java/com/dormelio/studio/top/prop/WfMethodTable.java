/*
 * Shows a read-only two-column list of a bound object's methods: the identifier and the script.
 * Double-clicking a row opens a method edit dialog and writes the returned script both into the
 * row and, through the model's updateMethod, into the bound object. Hovering over a row shows its
 * identifier and script as an HTML tooltip.
 */
package com.dormelio.studio.top.prop;

import com.dormelio.pub.tools.Stringtool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTable;

public class WfMethodTable extends JXTable {
    
    public WfMethodTable() {
        // The model is passed to super, which keeps the cast in getModel valid unless a model of
        // another type is set later.
        super(new WfMethodTableModel());
        initComponents();
        wfinit();
    }
    
    static Log log = LogFactory.getLog();
    
    JTable t;
            
    @Override
    public WfMethodTableModel getModel() {
        return (WfMethodTableModel)super.getModel();
    }
    
    private void formMouseClicked(java.awt.event.MouseEvent evt) {
        AbstractStudioApp app = AbstractStudioApp.getApp();
        if (SwingUtilities.isLeftMouseButton(evt)) {
            // Reacts only to a left double-click. The first click of the pair has already selected
            // the row read next.
            if (evt.getClickCount() > 1) {
                int row = getSelectedRow();
                if (row == -1) {
                    return;
                }
                WfMethodTableModel tableModel = getModel();
                String mid = (String) tableModel.getValueAt(row, 0);
                String script = (String) tableModel.getValueAt(row, 1);

                StringBuffer errInfo = new StringBuffer();
                MethodEditDialog plugin;

                plugin = new MethodEditDialog();
                // The model's bound object is handed to the dialog so the edited method can be
                // resolved in its owner.
                plugin.setEnv(app, tableModel.getBindBean(), mid, null);
                plugin.setPropVal(script);

                plugin.onInit();
                plugin.runWizard(-1, -1, 900, 600, errInfo);
                plugin.onClose();
                
                // setValueAt still works here even though isCellEditable returns false, because
                // that check only governs in-table editing. updateMethod then raises the owner's
                // modify flag only if the body actually changed.
                tableModel.setValueAt(plugin.getPropValAsString(), row, 1);
                tableModel.updateMethod(mid, plugin.getPropValAsString());
            }
        }
    }

    private void initComponents() {
        this.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                formMouseClicked(evt);
            }
        });
        this.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
            public void mouseMoved(java.awt.event.MouseEvent evt) {
                formMouseMoved(evt);
            }
        });
    }

    private void formMouseMoved(java.awt.event.MouseEvent evt) {
        // rowAtPoint returns -1 below the last row, and the tooltip is then cleared.
        int row = rowAtPoint(evt.getPoint());
        if (row == -1) {
            setToolTipText("");
            return;
        }
        WfMethodTableModel tm = getModel();
        String key = (String) tm.getValueAt(row, 0);
        String script = (String) tm.getValueAt(row, 1);
        String s = key + ":\n";
        s += script;
        s = Stringtool.toHtml(s, 10, 100, "...");
        setToolTipText(Stringtool.toHtml(s));
    }
    
    private void wfinit() {
        // With sorting off, view rows equal model rows. This matters because both mouse handlers
        // pass view row indexes straight to the model.
        setSortable(false);
    }
}
