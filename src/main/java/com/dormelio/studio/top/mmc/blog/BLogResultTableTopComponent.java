/*
 * Holds the single result-table panel of the business-log view and embeds a BLogQueryResultForm in
 * it. The constructor sets the border layout before wfinit creates the form, runs the form's own
 * wfinit and adds it at the center, so the form is ready for results once getDefault returns.
 * Serialization resolves back to the same instance.
 */
package com.dormelio.studio.top.mmc.blog;

import com.dormelio.studio.tools.BcaStudioViewState;

import java.awt.BorderLayout;
import java.io.Serializable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

/**
 * 业务日志查询结果视图。
 */
public final class BLogResultTableTopComponent extends JPanel {

    private static BLogResultTableTopComponent instance;
    private static final String PREFERRED_ID = "BLogResultTableTopComponent";

    public static synchronized BLogResultTableTopComponent getDefault() {
        if (instance == null) {
            instance = new BLogResultTableTopComponent();
        }
        return instance;
    }
    
    /**
     * Assigned in the constructor through wfinit, so it is set whenever getDefault has returned.
     */
    private BLogQueryResultForm bLogResultPanel;

    private BLogResultTableTopComponent() {
        initComponents();
        setName("业务日志查询结果");
        setToolTipText("这是一个 BLogResultTable 窗口");

        wfinit();
    }
 
    private void wfinit() {
        this.bLogResultPanel = new BLogQueryResultForm();
        this.bLogResultPanel.wfinit();
        add(bLogResultPanel, BorderLayout.CENTER);
        SwingUtilities.updateComponentTreeUI(this);
    }

    /**
     * Gives access to the embedded form, for example to call fillResult with a new query's trails.
     */
    public BLogQueryResultForm getBLogResultPanel() {
        return bLogResultPanel;
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    /**
     * True only for the BLogView view state.
     */
    public boolean isEnablesInView(BcaStudioViewState view) {
        return (BcaStudioViewState.BLogView == view);
    }

    protected String preferredID() {
        return PREFERRED_ID;
    }

    public void switchToView(BcaStudioViewState view) {

    }
    
    /**
     * Replaces this object in the stream by ResolvableHelper.
     *
     * @return ResolvableHelper instance.
     */
    public Object writeReplace() {
        return new ResolvableHelper();
    }
    
    /**
     * Serialized copies resolve back to the instance from getDefault.
     */
    static final class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;
        public Object readResolve() {
            BLogResultTableTopComponent result = BLogResultTableTopComponent.getDefault();
            return result;
        }
    }
}
