/*
 * Builds the management console as a docking form, with a resource tree on the left and an editor
 * in the center. The center window's title is read from the editor each time it is requested,
 * instead of being fixed when the form is built.
 */
package com.dormelio.studio.top;

import com.dormelio.pub.gui.BcaDockingForm;
import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.studio.top.mmc.BcaMmcEditorTopComponent;
import com.dormelio.studio.top.mmc.BcaResTreeTopComponent;

import java.awt.BorderLayout;

import net.infonode.docking.DockingWindow;

/**
 * BCA 管理台
 *
 */
public class NManagerForm extends BcaDockingForm {

    /** Creates new form NManagerForm */
    public NManagerForm() {
        setLayout(new BorderLayout());
        super.doCreateDockWindows();    // 创建 dock 窗口管理器

        createViews();
        super.showViews();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {


    }

    private void createViews(){
        BcaDockingUnit[] leftDockUnit = new BcaDockingUnit[1];
        BcaDockingUnit[] centerDockUnit = new BcaDockingUnit[1];

        leftDockUnit[0] = new BcaDockingUnit(BcaResTreeTopComponent.getInstance(), 1f, null, "BCA管理台目录", super.getVIEW_ICON(), false);

        final BcaMmcEditorTopComponent medit = BcaMmcEditorTopComponent.getDefault();
        // The anonymous subclass overrides getTitle so the window title follows medit.getTitle()
        // rather than the label passed here; medit is final so the override can use it.
        centerDockUnit[0] = new BcaDockingUnit(medit, 1f, null, "管理台编辑器", super.getVIEW_ICON(), false){
            @Override
            public String getTitle(DockingWindow window) {
                    return medit.getTitle();
            }
        };

        // Width splits 0.3 and 0.7 with no right column. The vertical call passes 0.7 and 0, and
        // null is given for both the right and bottom units.
        super.setHorizontalLayout(0.3f, 0.7f, 0f);
        super.setVerticalLayout(0.7f, 0f);
        super.loadDockingForms(leftDockUnit, null, null, centerDockUnit);
    }

}
