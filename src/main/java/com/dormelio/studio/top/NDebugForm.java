/*
 * Builds the flow debugger workspace as a docking form, with a debugger directory tree on the left
 * and a debugger work window in the center. The constructor creates the dock manager, loads the
 * two units, and shows them.
 */
package com.dormelio.studio.top;

import com.dormelio.pub.gui.BcaDockingForm;
import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.studio.top.mmc.dbg.BcaDbgTreeTopComponent;
import com.dormelio.studio.top.mmc.dbg.BcaDebugWorkTopComponent;

import java.awt.BorderLayout;

import javax.swing.GroupLayout;

/**
 * 流程调试器
 *
 */
public class NDebugForm extends BcaDockingForm {

    /** Creates new form NDebugForm */
    public NDebugForm() {
        setLayout(new BorderLayout());
        super.doCreateDockWindows();    // 创建 dock 窗口管理器

        createViews();
        super.showViews();
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }

    private void createViews(){
        BcaDockingUnit[] leftDockUnit = new BcaDockingUnit[1];
        BcaDockingUnit[] centerDockUnit = new BcaDockingUnit[1];

        // Each column holds a single unit, so each unit is given 1.
        leftDockUnit[0] = new BcaDockingUnit(BcaDbgTreeTopComponent.getDefault(),
            1f, null, "调试器目录树", super.getVIEW_ICON(), false);

        centerDockUnit[0] = new BcaDockingUnit(BcaDebugWorkTopComponent.getDefault(),
            1f, null, "调试器工作窗口", super.getVIEW_ICON(), false);

        // The right column gets 0 of the width and the bottom gets 0 of the height, matching the
        // nulls passed for the right and bottom units.
        super.setHorizontalLayout(0.25f, 0.75f, 0);
        super.setVerticalLayout(1f, 0f);
        super.loadDockingForms(leftDockUnit, null, null, centerDockUnit);
    }

}
