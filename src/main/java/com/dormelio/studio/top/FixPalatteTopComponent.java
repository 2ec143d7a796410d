/*
 * Provides one shared panel that shows a palette pane only in the template-studio view. getDefault
 * creates the instance on first call while holding the class lock, and every later call returns
 * that same instance. When the panel is serialized, a ResolvableHelper is written in its place,
 * and its readResolve hands back getDefault(), so deserializing yields the shared panel rather
 * than a copy. switchToView clears the panel and refills it for the given view; isEnablesInView
 * tells callers which views the panel applies to.
 */
package com.dormelio.studio.top;

import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.studio.pub.ui.TFixPalettePane;
import com.dormelio.studio.tools.BcaStudioViewState;

import java.awt.BorderLayout;
import java.io.Serializable;

import javax.swing.JPanel;

final public class FixPalatteTopComponent extends JPanel {

	private static final long serialVersionUID = 1L;

    private static FixPalatteTopComponent instance;
    
    private static final String PREFERRED_ID = "FixPalatteTopComponent";
    
    private FixPalatteTopComponent() {
        initComponents();
        setName("小工具箱");
        setToolTipText("这是一个 FixPalatte 窗口");
    }
    
    private void initComponents() { 
        setLayout(new BorderLayout());
    }

    public synchronized static FixPalatteTopComponent getDefault() {
        if (instance == null) {
            instance = new FixPalatteTopComponent();
        }
        return instance;
    }

    /**
     * Replaces this in object stream.
     */
    public Object writeReplace() {
        return new ResolvableHelper();
    }
    
    protected String preferredID() {
        return PREFERRED_ID;
    }

    final static class ResolvableHelper implements Serializable {
        
		private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return FixPalatteTopComponent.getDefault();
        }
    }
    
    /**
     * TemplateStudio is the only listed view; isEnablesInView answers by checking whether the view
     * is in this array.
     */
    static final BcaStudioViewState[] enabledViews  = {BcaStudioViewState.TemplateStudio };
    public boolean isEnablesInView(BcaStudioViewState view){
        return Toolfunc.isArrayContainsObj(enabledViews, view);
    }

    public void switchToView(BcaStudioViewState view){
        // Old content is removed on every switch, so any view other than TemplateStudio leaves the
        // panel empty.
        removeAll();
        switch (view) {
            case TemplateStudio:{
                // A new TFixPalettePane is created on each switch to TemplateStudio rather than
                // reused.
                add(new TFixPalettePane(), BorderLayout.CENTER);
                break;
            }
            default:
 
        }    
        updateUI();
    }
}
