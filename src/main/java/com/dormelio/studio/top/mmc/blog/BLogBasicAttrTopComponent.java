/*
 * Builds a single shared panel that holds a BcaDbg_BLogBasicPanel in its center. getDefault
 * creates it lazily. The constructor sets a BorderLayout, a name and a tooltip, then adds the
 * inner panel, which callers reach through getBlogBasicPanel. Serialization writes a helper in
 * place of the panel, and that helper resolves back to the shared instance.
 */
package com.dormelio.studio.top.mmc.blog;

import com.dormelio.studio.tools.BcaStudioViewState;

import java.awt.BorderLayout;
import java.io.Serializable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class BLogBasicAttrTopComponent extends JPanel {

    private static BLogBasicAttrTopComponent instance;

    private static final String PREFERRED_ID = "BLogBasicAttrTopComponent";

    /**
     * Synchronized so that two concurrent first calls cannot build two panels; every later call
     * returns the same object.
     */
    public static synchronized BLogBasicAttrTopComponent getDefault() {
        if (instance == null) {
            instance = new BLogBasicAttrTopComponent();
        }
        return instance;
    }

    private BcaDbg_BLogBasicPanel blogBasicPanel;

    private BLogBasicAttrTopComponent() {
        initComponents();
        setName("节点基本属性");
        setToolTipText("这是一个 BLogBasicAttr 窗口");
        // Runs after initComponents, because the CENTER constraint needs the BorderLayout to be
        // set already.
        wfinit();
    }

    private void wfinit()
    {
        blogBasicPanel =new BcaDbg_BLogBasicPanel();
        add(blogBasicPanel, BorderLayout.CENTER);

        SwingUtilities.updateComponentTreeUI(this);
    }

    public void componentClosed() {
    }

    public void componentOpened() {
    }

    public BcaDbg_BLogBasicPanel getBlogBasicPanel() {
        return blogBasicPanel;
    }
    
    private void initComponents() {
        setLayout(new BorderLayout());
    }
    
    
    public boolean isEnablesInView(BcaStudioViewState view) {
        return BcaStudioViewState.BLogView == view;
    }

    protected String preferredID() {
        return PREFERRED_ID;
    }

    public void switchToView(BcaStudioViewState view) {
    }

    /**
     * Written in place of the panel by writeReplace; when read back, readResolve returns
     * getDefault() instead of a new copy.
     */
    final static class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return BLogBasicAttrTopComponent.getDefault();
        }
    }

    public Object writeReplace() {
        return new ResolvableHelper();
    }

}
