/*
 * Lets a property editor ask a bean which properties to edit and how to show each.
 */
package com.dormelio.pub.pif;

import com.dormelio.pub.util.WfPropertyView;

/**
 * 可在属性表中编辑的 bean：列出可编辑的属性名（bean 属性），并可给出各属性的视图。
 */
public interface I_Propertiable {

    String[] getEditableProperties();

    /** 属性的视图；无则 null（按文本框编辑）。 */
    WfPropertyView getPropertyView(String propName);
}
