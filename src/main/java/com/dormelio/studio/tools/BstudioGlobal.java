/*
 * Static access point for studio-wide objects. Most getters delegate straight to other classes'
 * singletons, while three values live here. activeFlowModel is whatever was last passed to
 * setActiveFlowModel and is null before that. flowDirPane caches FlowDirForm.getInst() on first
 * use. bcaApiBeans is one shared instance, so every caller going through getBcaApiBeans reaches
 * the same TimerClientApi connection.
 */
package com.dormelio.studio.tools;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.PubConfig;
import com.dormelio.studio.BStudioConfig;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.top.flow.FlowDirForm;
import com.dormelio.studio.top.flow.FlowDirTreeModel;
import com.dormelio.studio.top.flow.FlowModel;
import com.dormelio.studio.top.flow.FlowWorkSheetTopComponent;
import com.dormelio.studio.top.flow.I_FlowCanvasContainer;
import com.dormelio.studio.top.flow.SubjectDirForm;
import com.dormelio.studio.top.flow.SubjectsForm;
import com.dormelio.studio.top.prop.PropertyManager;

/**
 * BstudioGlobal -- 全局动态 的一些功能方法 (这儿的方法是全局动态的方法..... 有方法里有 "get" 字眼....)
 */
public class BstudioGlobal
{
    private static FlowModel activeFlowModel;

    private static FlowDirForm flowDirPane;

    private static final BcaApiBeans bcaApiBeans = new BcaApiBeans();

    public static final FlowNavigator getFlowNavigator()
    {
        return FlowNavigator.getInst();
    }

    public static final FlowModel getActiveFlowModel()
    {
        return activeFlowModel;
    }

    public static final WfFlowBuildRt getActiveWfFlowBuild()
    {
        // With no active flow model there is no build either, so callers get null instead of a
        // NullPointerException.
        if (activeFlowModel == null) {
            return null;
        }
        return activeFlowModel.getFlowBuild();
    }

    public static BStudioApp getApp()
    {
        return BStudioApp.getApp();
    }

    public static BcaApiBeans getBcaApiBeans()
    {
        return bcaApiBeans;
    }

    public static BStudioConfig getBStudioConfig()
    {
        return getApp().getBStudioConfig();
    }

    public static final FlowDirTreeModel getFlowDirModel()
    {
        // Goes through FlowDirForm.getInst() directly, not through the flowDirPane cache that
        // getFlowDirPane uses.
        return FlowDirForm.getInst().getFlowDirModel();
    }

    public static final FlowDirForm getFlowDirPane()
    {
        // Lazy and unsynchronized. The first call stores the form, and later calls return the
        // stored reference even if FlowDirForm.getInst() would now return another object.
        if (flowDirPane == null) {
            flowDirPane = FlowDirForm.getInst();
        }
        return flowDirPane;
    }

    public static final I_FlowCanvasContainer getFlowWorkSheet()
    {
        return FlowWorkSheetTopComponent.findInstance();
    }

    public static PropertyManager getPropertyManager()
    {
        return PropertyManager.getPropertyManager();
    }

    public static PubConfig getPubConfig()
    {
        return PubConfig.getConfig();
    }

    public static final SubjectDirForm getSubjDirPane()
    {
        return SubjectDirForm.getInst();
    }

    public static SubjectsForm getSubjectsPane()
    {
        return SubjectsForm.getInst();
    }

    public static final void setActiveFlowModel(FlowModel activeFlowWorkSpaceNew)
    {
        activeFlowModel = activeFlowWorkSpaceNew;
    }
}
