/*
 * Builds a single, lazily created panel that adds two shared panes, the template directory and the
 * route directory, to one CurtainPane filling its centre. getDefault creates the panel on its
 * first call. Serializing it writes a ResolvableHelper instead, and reading that back yields
 * getDefault() again, so a stream never produces a second instance. The panel is listed as enabled
 * only for the TemplateStudio view and ignores view switches.
 */
package com.dormelio.studio.templ.top;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.studio.pub.ui.CurtainPane;
import com.dormelio.studio.templ.panes.tbase.TemplateDirPane;
import com.dormelio.studio.templ.panes.troute.TRouteDirPane;
import com.dormelio.studio.tools.BcaStudioViewState;

import java.awt.BorderLayout;
import java.io.Serializable;

import javax.swing.JPanel;

/**
 * 模版库窗口
 */
public final class TResTopComponent extends JPanel
{
    private static TResTopComponent instance;
    /**
     * path to the icon used by the component
     */
    static final String ICON_PATH = "com/dormelio/studio/templ/top/source.gif";
    private static final String PREFERRED_ID = "TResTopComponent";

    /**
     * Field initializers run before the constructor body, so both shared panes exist by the time
     * they are added to the curtain pane.
     */
    private final TemplateDirPane templateTreePane = TemplateDirPane.getInstance();
    private final TRouteDirPane templateRouteDirPane = TRouteDirPane.getInstance();

    private TResTopComponent()
    {
        // Must run before addPane: curtainPane1 is created only in initComponents, and the calls
        // below would throw NullPointerException on a null field.
        initComponents();
        setName("TRes 窗口");
        setToolTipText("这是一个 TRes 窗口");

        curtainPane1.addPane("模版库", templateTreePane);
        curtainPane1.addPane("组织路线图", templateRouteDirPane);
        curtainPane1.setAnimated(true);
    }

    /** This method is called from within the constructor to
     * initialize the form. */
    private void initComponents()
    {

        curtainPane1 = new CurtainPane();

        setLayout(new java.awt.BorderLayout());

        this.add(curtainPane1, java.awt.BorderLayout.CENTER);
    }

    /**
     * Gets default instance.
     */
    public static synchronized TResTopComponent getDefault()
    {
        // The check runs under the class lock, so concurrent first calls construct only one
        // instance.
        if (instance == null) {
            instance = new TResTopComponent();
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

    @SuppressWarnings("serial")
    final static class ResolvableHelper implements Serializable
    {
        private static final long serialVersionUID = 1L;

        public Object readResolve()
        {
            return TResTopComponent.getDefault();
        }
    }

    private CurtainPane curtainPane1;

    static final BcaStudioViewState[] enabledViews = { BcaStudioViewState.TemplateStudio, };

    public boolean isEnablesInView(BcaStudioViewState thisView)
    {
        return Toolfunc.isArrayContainsObj(enabledViews, thisView);
    }

    /** 本窗口无内容切换.... */
    public void switchToView(BcaStudioViewState thisView)
    {
    }
}
