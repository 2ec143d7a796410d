/*
 * Builds a left-aligned palette holding three fixed tool images, each an activity-set icon tied to
 * a bean class: a route bean, a code generator and a text exporter. The constructor adds the
 * images once, right after the layout is set.
 */
package com.dormelio.studio.pub.ui;

import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.templ.po.TRouteBean;
import com.dormelio.templ.po.TRouteCodeGenerator;
import com.dormelio.templ.po.TRouteTextExporter;

import java.awt.FlowLayout;

import javax.swing.JPanel;

public class TFixPalettePane extends JPanel {

    public TFixPalettePane() {
        initComponents();
        wfinit();
    }

    private void initComponents() {

        setLayout(new FlowLayout(FlowLayout.LEFT));
    }

    private void wfinit() {
        // Each image gets empty text and the value 10, and setBeanClass links it to the class it
        // stands for.
        FixToolImage tboxImage = new FixToolImage("", Wftool.getIcon("TBean.gif", Const.WfIconType.Activity), 10);
        tboxImage.setBeanClass(TRouteBean.class);
        add(tboxImage);

        tboxImage = new FixToolImage("", Wftool.getIcon("TextGen.gif", Const.WfIconType.Activity), 10);
        tboxImage.setBeanClass(TRouteCodeGenerator.class);
        add(tboxImage);

        tboxImage = new FixToolImage("", Wftool.getIcon("TExport.gif", Const.WfIconType.Activity), 10);
        tboxImage.setBeanClass(TRouteTextExporter.class);
        add(tboxImage);

        updateUI();
    }
}
