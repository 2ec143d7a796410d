/*
 * Swing panel for the debugger work area that swaps its single center child between an instance
 * work panel and a schedule panel, kept as one lazily created instance. Each show method builds
 * its panel on first use, clears what was shown, adds the chosen panel, refreshes the UI, then
 * binds the given data and returns the panel to the caller. Serialization resolves to the shared
 * instance through ResolvableHelper.
 */
package com.dormelio.studio.top.mmc.dbg;

import com.dormelio.agent.timer.log.po.WfLogSchedule;
import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.bwe.WfInstance;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.studio.tools.BcaStudioViewState;
import com.dormelio.studio.top.mmc.dbg.form.BcaDbg_InstWorkPanel;
import com.dormelio.studio.top.mmc.dbg.sch.BcaDbg_SchPanel;

import java.awt.BorderLayout;
import java.io.Serializable;

import javax.swing.JPanel;

final public class BcaDebugWorkTopComponent extends JPanel{
    private static BcaDebugWorkTopComponent instance;
    /** path to the icon used by the component and its open action */
    static final String ICON_PATH = "com/dormelio/studio/top/mmc/dbg/debug-work.gif";
    private static final String PREFERRED_ID = "BcaDebugWorkTopComponent";
    private static BcaDebugWorkTopComponent inst = null;
    
    public synchronized static BcaDebugWorkTopComponent getDefault() {
        if (instance == null) {
            instance = new BcaDebugWorkTopComponent();
        }
        return instance;
    }
    
    /**
     * Both panels start null and are created by the show methods; once built they are kept, so
     * switching back reuses the same panel object.
     */
    BcaDbg_SchPanel schPanel = null;
    BcaDbg_InstWorkPanel instWorkPanel = null;
    
    private BcaDebugWorkTopComponent() {
        initComponents();
        setName("调试器工作窗口");
        setToolTipText("调试器工作窗口");
    }
    
    public void componentClosed() {
    }
    
    public void componentOpened() {
    }
    
    private void initComponents() {
        setLayout(new java.awt.BorderLayout());
    }
    
    /** replaces this in object stream */
    public Object writeReplace() {
        return new ResolvableHelper();
    }
    
    protected String preferredID() {
        return PREFERRED_ID;
    }
    
    final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;
        public Object readResolve() {
            return getDefault();
        }
    }

    public BcaDbg_InstWorkPanel showInstWorkPanel(WfInstance inst, WfFlowBuildRt fvb) {
        if (instWorkPanel == null) {
            instWorkPanel = new BcaDbg_InstWorkPanel();
            instWorkPanel.wfinit();
        }
        // removeAll leaves only one view in the center, and updateUI re-installs the UI delegate
        // so the swapped layout is redrawn.
        this.removeAll();
        add(instWorkPanel, BorderLayout.CENTER);
        updateUI();
        // Binding happens after the panel is placed; wfinit runs only once, when the panel is
        // first created.
        instWorkPanel.rebindWfInstance(inst, fvb);
        return instWorkPanel;
    }

    public BcaDbg_SchPanel showSchHistoryView(WfLogSchedule wfLogSchedule) {
        if (schPanel == null)
            schPanel = new BcaDbg_SchPanel();
        this.removeAll();
        add(schPanel, BorderLayout.CENTER);
        updateUI();
        schPanel.showSchHistoryView(wfLogSchedule);
        return schPanel;
    }
    
    public BcaDbg_SchPanel showSchOnlinePanel(SchItem schItem) {
        if (schPanel == null) {
            schPanel = new BcaDbg_SchPanel();
        }
        this.removeAll();
        add(schPanel, BorderLayout.CENTER);
        updateUI();
        schPanel.rebindOnlineSchedule(schItem);
        return schPanel;
    }

    public void switchToView(BcaStudioViewState view) {
        }
    
}
