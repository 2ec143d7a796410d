/*
 * Builds the business-log tracking workspace as a docking form. The constructor creates the dock
 * window manager, fills it with six shared component instances, and then shows the views. The
 * instances go two per column: query and basic attributes on the left, results and business
 * attributes in the center, and input and output bindings on the right. Each unit is given 0.5.
 */
package com.dormelio.studio.top;

import com.dormelio.pub.gui.BcaDockingForm;
import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.studio.top.mmc.blog.BLogBasicAttrTopComponent;
import com.dormelio.studio.top.mmc.blog.BLogBusinessAttrTopComponent;
import com.dormelio.studio.top.mmc.blog.BLogInputBindingTopComponent;
import com.dormelio.studio.top.mmc.blog.BLogMainTopComponent;
import com.dormelio.studio.top.mmc.blog.BLogOutputBindingTopComponent;
import com.dormelio.studio.top.mmc.blog.BLogResultTableTopComponent;

import java.awt.BorderLayout;

/**
 * 业务日志跟踪
 *
 */
public class NBlogForm extends BcaDockingForm {

    /** Creates new form NBlogForm */
    public NBlogForm() {
        setLayout(new BorderLayout());
        // The dock window manager is created before createViews loads units into it, and showViews
        // runs only after loading.
        super.doCreateDockWindows();    // 创建 dock 窗口管理器

        createViews();
        super.showViews();
    }


    private void createViews() {
        BcaDockingUnit[] leftDockUnit = new BcaDockingUnit[2];
        BcaDockingUnit[] centerDockUnit = new BcaDockingUnit[2];
        BcaDockingUnit[] rightDockUnit = new BcaDockingUnit[2];

        leftDockUnit[0] = new BcaDockingUnit(BLogMainTopComponent.getDefault(), 0.5f, null, "业务日志查询", super.getVIEW_ICON(), false);
        leftDockUnit[1] = new BcaDockingUnit(BLogBasicAttrTopComponent.getDefault(), 0.5f, null, "节点基本属性", super.getVIEW_ICON(), false);

        centerDockUnit[0] = new BcaDockingUnit(BLogResultTableTopComponent.getDefault(), 0.5f, null, "业务日志查询结果", super.getVIEW_ICON(), false);
        centerDockUnit[1] = new BcaDockingUnit(BLogBusinessAttrTopComponent.getDefault(), 0.5f, null, "节点业务属性", super.getVIEW_ICON(), false);
        
        rightDockUnit[0] = new BcaDockingUnit(BLogInputBindingTopComponent.getDefault(), 0.5f, null, "输入参数", super.getVIEW_ICON(), false);
        rightDockUnit[1] = new BcaDockingUnit(BLogOutputBindingTopComponent.getDefault(), 0.5f, null, "输出参数", super.getVIEW_ICON(), false);


        // The left, center and right fractions add up to 1. The vertical call gives the lower area
        // 0, and loadDockingForms receives null for the bottom units.
        super.setHorizontalLayout(0.32f, 0.5f, 0.18f);
        super.setVerticalLayout(1f, 0f);

        
        super.loadDockingForms(leftDockUnit, rightDockUnit, null, centerDockUnit);

    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

    }

}
