/*
 * Holds the shared template edit panel and route diagram panel in one lazily created singleton
 * panel, and shows at most one of them at a time in its centre. The constructor adds no child, so
 * the panel stays empty until showBasePanel or showTRoutePanel is called. Each of these replaces
 * whatever is currently shown. Serialization swaps in ResolvableHelper, which resolves back to
 * getDefault(). The getters hand out the panels obtained from getInstance at construction.
 */
package com.dormelio.studio.templ.top;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.studio.templ.panes.tbase.TemplateBaseEditPanel;
import com.dormelio.studio.templ.panes.troute.TRouteDiagramPanel;
import com.dormelio.studio.tools.BcaStudioViewState;

import java.awt.BorderLayout;
import java.io.Serializable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public final class TemplateWorkTopComponent extends JPanel
{
    private static final long serialVersionUID = 1L;

    private static TemplateWorkTopComponent instance;

    private static final String PREFERRED_ID = "TemplateWorkTopComponent";

    private final TemplateBaseEditPanel templateWorkPanel;
    private final TRouteDiagramPanel trouteDiagramPanel;

    private TemplateWorkTopComponent()
    {
        templateWorkPanel = TemplateBaseEditPanel.getInstance();
        trouteDiagramPanel = TRouteDiagramPanel.getInstance();

        initComponents();
        setName("TemplateWork 窗口");
        setToolTipText("这是一个 TemplateWork 窗口");
    }

    public void showBasePanel()
    {
        // removeAll drops the current child first. Without it, a second add to CENTER would make
        // BorderLayout forget the old panel while the container still held it.
        removeAll();
        add(templateWorkPanel, BorderLayout.CENTER);
        // Calls updateUI down the whole subtree, then invalidates, validates and repaints, so the
        // newly added panel is laid out and shown.
        SwingUtilities.updateComponentTreeUI(this);
    }

    public void showTRoutePanel()
    {
        removeAll();
        add(trouteDiagramPanel, BorderLayout.CENTER);
        SwingUtilities.updateComponentTreeUI(this);
    }

    /** This method is called from within the constructor to initialize the form. */
    private void initComponents()
    {
        setLayout(new java.awt.BorderLayout());
    }

    /** Gets default instance. */
    public static synchronized TemplateWorkTopComponent getDefault()
    {
        if (instance == null) {
            instance = new TemplateWorkTopComponent();
        }
        return instance;
    }

    /** Replaces this in object stream. */
    public Object writeReplace()
    {
        return new ResolvableHelper();
    }

    protected String preferredID()
    {
        return PREFERRED_ID;
    }

    final static class ResolvableHelper implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public Object readResolve()
        {
            return TemplateWorkTopComponent.getDefault();
        }
    }

    static final BcaStudioViewState[] enabledViews = { BcaStudioViewState.TemplateStudio, };

    public boolean isEnablesInView(BcaStudioViewState thisView)
    {
        return Toolfunc.isArrayContainsObj(enabledViews, thisView);
    }

    /** 本窗口无内容切换.... */
    public void switchToView(BcaStudioViewState thisView)
    {
    }

    public TemplateBaseEditPanel getTemplateWorkPane()
    {
        return templateWorkPanel;
    }

    public TRouteDiagramPanel getTrouteDiagramPanel()
    {
        return trouteDiagramPanel;
    }
}
