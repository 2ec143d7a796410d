/*
 * Wraps one component in an InfoNode View with its title and icon, and keeps the weight it takes
 * within its docking area. The view cannot be closed or undocked, and can be minimized only when
 * asked. BcaDockingForm registers the view through the package-level getView and places it through
 * getDockingWindow, both of which return the same view.
 */
package com.dormelio.pub.gui;

import java.awt.Component;

import javax.swing.Icon;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.View;
import net.infonode.docking.title.DockingWindowTitleProvider;

/**
 * 停靠窗体中的一个视图单元: 组件, 在所在停靠区中的比例, 标题与图标.
 * 标题默认由 getTitle(DockingWindow) 给出, 子类可覆盖以动态显示.
 */
public class BcaDockingUnit implements DockingWindowTitleProvider {

    private final Component component;
    private final float weight;
    private final String title;
    private final View view;

    /**
     * @param weight        在所在停靠区(左/中/右/下)内的比例
     * @param titleProvider 标题提供者, null 时由本单元提供
     * @param minimizable   可最小化到窗口边条(如日志窗)
     */
    public BcaDockingUnit(Component component, float weight, DockingWindowTitleProvider titleProvider,
            String title, Icon icon, boolean minimizable) {
        this.component = component;
        this.weight = weight;
        this.title = title;
        // The view is built once here, so the title and icon given now are what it starts with.
        view = new View(title, icon, component);
        view.getWindowProperties().setCloseEnabled(false);
        view.getWindowProperties().setUndockEnabled(false);
        view.getWindowProperties().setMinimizeEnabled(minimizable);
        // Without a given provider this unit supplies the title, and getTitle returns the fixed
        // constructor title.
        view.getWindowProperties().setTitleProvider(titleProvider != null ? titleProvider : this);
    }

    @Override
    public String getTitle(DockingWindow window) {
        return title;
    }

    public DockingWindow getDockingWindow() {
        return view;
    }

    /**
     * Package-level so that only the docking form in this package adds the view to its ViewMap.
     */
    View getView() {
        return view;
    }

    public Component getComponent() {
        return component;
    }

    public float getWeight() {
        // Used by the form to size this unit within its area; 0 or below makes it count as 1
        // there.
        return weight;
    }
}
