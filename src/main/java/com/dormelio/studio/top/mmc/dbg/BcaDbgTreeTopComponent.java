/*
 * Swing panel for the debugger directory tree, with a filter pane on top and an instance tree
 * panel in the center, kept as one lazily created instance. wfinit registers this panel as an
 * observer of the filter pane, so each string the pane publishes reaches the tree panel's
 * refreshDir. Serialization swaps the panel for ResolvableHelper, whose readResolve returns the
 * shared instance.
 */
package com.dormelio.studio.top.mmc.dbg;

import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.DK_FilterPane_NT;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BcaStudioViewState;
import com.dormelio.studio.top.mmc.dbg.form.BcaDbg_InstTreePanel;
import com.dormelio.studio.top.mmc.dbg.sch.BcaDbg_SchTreeModel;

import java.io.Serializable;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JPanel;

final public class BcaDbgTreeTopComponent extends JPanel  implements Observer{
    private static BcaDbgTreeTopComponent instance;
    /** path to the icon used by the component and its open action */
    static final String ICON_PATH = "com/dormelio/studio/top/mmc/dbg/debug.gif";
    
    private static final String PREFERRED_ID = "BcaDbgTreeTopComponent";
    
    final BStudioApp app = BStudioApp.getApp();
    
    // schedule tree model
    final BcaDbg_SchTreeModel schTreeModel = new BcaDbg_SchTreeModel(new WfTreeNode(WfTreeNode.TreeNodeType.Branch,"计划任务"));

     private BcaDbg_InstTreePanel instMonPanel;
    private DK_FilterPane_NT filterPane;
    
    private BcaDbgTreeTopComponent() {
        initComponents();
        setName("调试器目录树");
        setToolTipText("调试器目录树");
        wfinit();
    }
    
    /**
     * Gets default instance, creating it on first use.
     */
    public synchronized static BcaDbgTreeTopComponent getDefault() {
        if (instance == null) {
            instance = new BcaDbgTreeTopComponent();
        }
        return instance;
    }
    
    
    public void componentClosed() {
    }
    
    public void componentOpened() {
    }
    
    private void initComponents() {
        filterPane = new DK_FilterPane_NT();
        setLayout(new java.awt.BorderLayout());
        add(filterPane, java.awt.BorderLayout.NORTH);
    }
    
    /** replaces this in object stream */
    public Object writeReplace() {
        // Writing this panel to an object stream stores only the small helper, not the Swing
        // component tree.
        return new ResolvableHelper();
    }
    
    protected String preferredID() {
        return PREFERRED_ID;
    }
    
    /**
     * Replaces this in object stream.
     */
    final static class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;
        /**
         * Deserializing yields the shared instance from getDefault, creating it if none exists
         * yet, rather than a second panel.
         */
        public Object readResolve() {
            return getDefault();
        }
    }
    
    
    public void refresh(WfTreeNode tn) {
    }

    public void switchToView(BcaStudioViewState view) {
    }
    private void wfinit() {
        instMonPanel = new BcaDbg_InstTreePanel();
        instMonPanel.setPreferredSize(new java.awt.Dimension(250, 300));
        add(instMonPanel, java.awt.BorderLayout.CENTER);
        
        // filterPane already exists here because the constructor calls initComponents before
        // wfinit; reversing those calls would make this line throw NullPointerException.
        filterPane.getObservable().addObserver(this);
        filterPane.wfinit("",false);
    }
    
     // ///////////////////////////////////////////
    // ///    暂时监听数据库路径修改消息        ///
    // ///////////////////////////////////////////
    public void update(Observable o, Object arg) {
        // Only a String argument is expected; with assertions disabled, any other type fails at
        // the cast below with ClassCastException.
        assert(arg instanceof String);
        instMonPanel.refreshDir((String)arg, false);
    }

    /**
     * Delegates to the tree panel, which the constructor has already created through wfinit.
     */
    public void locateToFlow(WfFlowRegRt f) {
        instMonPanel.locateToFlow(f);
    }

    
    
}
