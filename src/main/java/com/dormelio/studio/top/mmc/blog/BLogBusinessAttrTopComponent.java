/*
 * Provides one shared, initially empty panel with a BorderLayout, a name and a tooltip, enabled
 * only in the BLogView view state. getDefault creates it on the first call. Serialization writes a
 * helper that resolves back to that same instance.
 */
package com.dormelio.studio.top.mmc.blog;

import com.dormelio.studio.tools.BcaStudioViewState;

import java.awt.BorderLayout;
import java.io.Serializable;

import javax.swing.JPanel;

public final class BLogBusinessAttrTopComponent extends JPanel {

    private static BLogBusinessAttrTopComponent instance;

    private static final String PREFERRED_ID = "BLogBusinessAttrTopComponent";

    /**
     * Synchronized lazy creation: concurrent first callers get one instance, and later calls
     * return it unchanged.
     */
    public static synchronized BLogBusinessAttrTopComponent getDefault() {
        if (instance == null) {
            instance = new BLogBusinessAttrTopComponent();
        }
        return instance;
    }

    private BLogBusinessAttrTopComponent() {
        initComponents();
        setName("节点业务属性");
        setToolTipText("这是一个 BLogBusinessAttr 窗口");
    }

    public void componentClosed() {
    }

    public void componentOpened() {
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

    /**
     * readResolve returns getDefault(), so deserializing yields the existing panel, or creates it
     * if none exists yet.
     */
    final static class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return BLogBusinessAttrTopComponent.getDefault();
        }
    }

    public void switchToView(BcaStudioViewState view) {
    }

    public Object writeReplace() {
        return new ResolvableHelper();
    }
}
