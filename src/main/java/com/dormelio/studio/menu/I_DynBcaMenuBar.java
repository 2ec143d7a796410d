/*
 * Interface for menus whose submenus are built on demand through getDynMenus.
 */
package com.dormelio.studio.menu;

import javax.swing.JMenu;

/**
 *
 * 可以根据需要动态生成的菜单的菜单接口。
 * 标实现了它的菜单就是可以动态更改其下菜单内向的菜单结构。
 *
 */

public interface I_DynBcaMenuBar{

    public JMenu[] getDynMenus();

}
