/*
 * Holds one shared manager-console editor panel that shows at most one working panel at a time in
 * its center. Callers get it through getDefault, give it a docking unit with setDock, and switch
 * content with showActUi, showHdcUi, showRuntimeProcessUi or showGenForm. A switch goes through
 * clear to drop the previous panel, then refreshes the Swing tree and sets a title that matches
 * the new content. isEnablesInView limits the editor to the views listed in enabledViews.
 */
package com.dormelio.studio.top.mmc;

import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.studio.tools.BcaStudioViewState;
import com.dormelio.studio.top.mmc.act.BcaMmc_ActManagerPanel;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.io.Serializable;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

final public class BcaMmcEditorTopComponent extends JPanel {

    BcaDockingUnit dock;

    /**
     * When an instance of this helper is deserialized, readResolve makes the stream yield the
     * shared editor from getDefault instead of a new object.
     */
    static final class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return BcaMmcEditorTopComponent.getDefault();
        }
    }
    static final Log log = LogFactory.getLog();
    private static BcaMmcEditorTopComponent instance;
    static final String ICON_PATH = "com/dormelio/studio/top/mmc/hammer16.gif";
    private static final String PREFERRED_ID = "BcaMmcEditorTopComponent";
    /**
     * Only the manager-console view is listed, so isEnablesInView returns true for that view
     * alone.
     */
    static final BcaStudioViewState[] enabledViews = {
        BcaStudioViewState.MannagerConsole};

    /**
     * Singleton
     */
    public static synchronized BcaMmcEditorTopComponent getDefault() {
        if (instance == null) {
            instance = new BcaMmcEditorTopComponent();
        }
        return instance;
    }
    /**
     * Holds the panel currently in the CENTER slot, or null when nothing is shown. The show
     * methods check its type to decide whether to replace the content.
     */
    JPanel activePanel = null;
    private String title;

    /**
     * Constructor
     */
    private BcaMmcEditorTopComponent() {
        initComponents();
        setName("管理台编辑器");
        setToolTipText("This is a BcaMmcEditor window");
    }

    public void setDock(BcaDockingUnit dock) {
        this.dock = dock;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Does nothing when no panel is shown, so the title is reset to the console default only when
     * a panel is actually removed. updateComponentTreeUI re-applies the look and feel, re-lays out
     * the component and repaints it.
     */
    void clear() {
        if (activePanel != null) {
            this.remove(activePanel);
            SwingUtilities.updateComponentTreeUI(this);
            activePanel = null;
            this.setTitle("BCA管理工作台");
        }
    }

    private void initComponents() {

        // 初始化必要的属性
        this.setLayout(new BorderLayout());
    }

    public boolean isEnablesInView(BcaStudioViewState view) {
        return Toolfunc.isArrayContainsObj(enabledViews, view);
    }

    protected String preferredID() {
        return PREFERRED_ID;
    }

    /**
     * If the current panel is already an activity manager it is reused and keeps its state;
     * otherwise it is replaced by a new one. The final cast holds because activePanel has that
     * type on both paths.
     */
    BcaMmc_ActManagerPanel showActUi() {
        if (!(this.activePanel instanceof BcaMmc_ActManagerPanel)) {
            this.clear();
            this.activePanel = new BcaMmc_ActManagerPanel();
            this.add(this.activePanel, BorderLayout.CENTER);
            SwingUtilities.updateComponentTreeUI(this);
            this.setTitle("管理活动");
        }
        return (BcaMmc_ActManagerPanel) this.activePanel;
    }

    /**
     * Unlike the other show methods, this one always replaces the content, even with the form
     * already shown. The form also has to be a JPanel, or the cast throws ClassCastException.
     */
    void showGenForm(I_BcaMMc_GenForm form) {
        this.clear();
        this.activePanel = (JPanel) form;
        this.add(this.activePanel, BorderLayout.CENTER);
        SwingUtilities.updateComponentTreeUI(this);
        this.setTitle(form.getTitle());
    }

    BcaMmc_HdcManagerPanel showHdcUi() {
        if (!(this.activePanel instanceof BcaMmc_HdcManagerPanel)) {
            this.clear();
            this.activePanel = new BcaMmc_HdcManagerPanel();
            this.add(this.activePanel, BorderLayout.CENTER);
            SwingUtilities.updateComponentTreeUI(this);
            this.setTitle("管理数据连接");
        }
        return (BcaMmc_HdcManagerPanel) this.activePanel;
    }

    BcaMmc_RuntimeProcessPanel showRuntimeProcessUi() {
        if (!(this.activePanel instanceof BcaMmc_RuntimeProcessPanel)) {
            this.clear();
            // The runtime panel is the only one given a reference back to this editor.
            this.activePanel = new BcaMmc_RuntimeProcessPanel(this);
            this.add(this.activePanel, BorderLayout.CENTER);
            SwingUtilities.updateComponentTreeUI(this);
            this.setTitle("运行期进程管理");
        }
        return (BcaMmc_RuntimeProcessPanel) this.activePanel;
    }
}
