/*
 * Lays out the flow-design workspace as a single docking form created on first use. It places the
 * flow and subject directories on the left, the subject panel and flow canvas in the center, the
 * property, method and help sheets on the right, and a log pane at the bottom. The form also acts
 * as the title provider for the canvas window, returning whatever text setTitle last stored.
 * switchToDesignMode records a canvas mode and forwards it to both subject containers.
 */
package com.dormelio.studio.top;

import com.dormelio.log.LogTextPane;
import com.dormelio.pub.gui.BcaDockingForm;
import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.studio.tools.BstudioConst;
import com.dormelio.studio.top.flow.DockContainer_SdirTrail;
import com.dormelio.studio.top.flow.DockContainer_SubjInst;
import com.dormelio.studio.top.flow.FlowDirForm;
import com.dormelio.studio.top.flow.FlowWorkSheetTopComponent;
import com.dormelio.studio.top.prop.PropertyManager;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JScrollPane;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.title.DockingWindowTitleProvider;

public class NCanvasDockForm extends BcaDockingForm implements DockingWindowTitleProvider{
    
    /**
     * The unit arrays are fields because setTitle later reaches the canvas window through
     * centerDockUnit[1], which createViews fills during construction.
     */
    private BcaDockingUnit[] leftDockUnit = new BcaDockingUnit[2];
    private BcaDockingUnit[] centerDockUnit = new BcaDockingUnit[2];
    private BcaDockingUnit[] rightDockUnit = new BcaDockingUnit[3];
    private BcaDockingUnit[] bottomDockUnit = new BcaDockingUnit[1];

        private static NCanvasDockForm inst = null;

    /** Returns an instance of this singleton */
    public static NCanvasDockForm getInst() {
        if(inst == null) {
            inst = new NCanvasDockForm();
        }
        return inst;
    }

    /** Creates new form NCanvasDockForm */
    private NCanvasDockForm() {
        setLayout(new BorderLayout());
        super.doCreateDockWindows();    // 创建 dock 窗口管理器

        createViews();
        super.showViews();
    }

    private void createViews() {

        leftDockUnit[0] = new BcaDockingUnit(FlowDirForm.getInst(), 
                0.35f, null, "流程目录", super.getVIEW_ICON(), false);

        //----sdir_trail_Panel
        DockContainer_SdirTrail sdir_trail_Panel = DockContainer_SdirTrail.getInst();
        leftDockUnit[1] = new BcaDockingUnit(sdir_trail_Panel,
                0.50f, null, "主体目录", super.getVIEW_ICON(), false);
        // Each container receives the unit that wraps it, after that unit has been built.
        sdir_trail_Panel.setDockUnit(leftDockUnit[1]);

        // Both subject containers start in Design mode, which matches the initial value of the
        // canvasMode field.
        sdir_trail_Panel.switchToDesignMode(BstudioConst.CanvasMode.Design);

        //----subj_inst_Panel
        DockContainer_SubjInst subj_inst_Panel = DockContainer_SubjInst.getInst();
        centerDockUnit[0] = new BcaDockingUnit(subj_inst_Panel,
                0.30f, null, "主体", super.getVIEW_ICON(), false);
        subj_inst_Panel.setDockUnit(centerDockUnit[0]);

        subj_inst_Panel.switchToDesignMode(BstudioConst.CanvasMode.Design);

        // --------flow workspace canvas
        centerDockUnit[1] = new BcaDockingUnit(FlowWorkSheetTopComponent.findInstance(), 0.7f, null, "流程画板", super.getVIEW_ICON(), false);

        // --------property sheet-----------------------------
        rightDockUnit[0] = new BcaDockingUnit(PropertyManager.getPropertyManager().getPropertySheet(), 
                0.5f, null, "属性", super.getVIEW_ICON(), false);
        rightDockUnit[1] = new BcaDockingUnit(PropertyManager.getPropertyManager().getMethodSheet(), 
                0.3f, null, "方法", super.getVIEW_ICON(), false);
        rightDockUnit[2] = new BcaDockingUnit(PropertyManager.getPropertyManager().getHelpSheet(), 
                0.2f, null, "帮助", super.getVIEW_ICON(), false);

        // The shared log text pane is shown through a scroll pane; this bottom unit is the only
        // one created with the last argument set to true.
        JScrollPane logScrollPane = new JScrollPane();
        logScrollPane.setViewportView(LogTextPane.getLogTextPane());
        bottomDockUnit[0] = new BcaDockingUnit(logScrollPane,
                1f, null, "日志", super.getVIEW_ICON(), true);

        // Columns take 0.18, 0.66 and 0.16 of the width; the upper area gets 0.7 of the height and
        // the log row gets 0.3.
        super.setHorizontalLayout(0.18f, 0.66f, 0.16f);
        super.setVerticalLayout(0.7f, 0.3f);
        super.loadDockingForms(leftDockUnit, rightDockUnit, bottomDockUnit, centerDockUnit);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        setLayout(new FlowLayout());
    }

    /**
     * getTitle returns this text until setTitle replaces it.
     */
    String title = "实例";

    /**
     * Stores the text, sets a provider that returns an empty string, and then sets this form as
     * the provider again. The canvas window's provider therefore changes twice per call and always
     * ends as this form.
     */
    public void setTitle(String title) {
        this.title = title;

        centerDockUnit[1].getDockingWindow().getWindowProperties().setTitleProvider(
                new DockingWindowTitleProvider() {

                    @Override
                    public String getTitle(DockingWindow window) {
                        return "";
                    }
                });

        centerDockUnit[1].getDockingWindow().getWindowProperties().setTitleProvider(this);

    }

    @Override
    public String getTitle(DockingWindow window) {
        return title;
    }


    BstudioConst.CanvasMode canvasMode = BstudioConst.CanvasMode.Design;
    
    /**
     * Package-private; it only records the mode and forwards it to the two subject containers.
     */
    void switchToDesignMode(BstudioConst.CanvasMode canvasMode) {

        this.canvasMode = canvasMode;

        DockContainer_SubjInst.getInst().switchToDesignMode(canvasMode);
        DockContainer_SdirTrail.getInst().switchToDesignMode(canvasMode);

    }
}
