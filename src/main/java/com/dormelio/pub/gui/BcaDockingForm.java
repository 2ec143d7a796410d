/*
 * Lays out docking views in three weighted columns, with an optional bottom strip beneath them,
 * inside an InfoNode root window. The class comment gives the call order. doCreateDockWindows must
 * come first, because loadDockingForms registers views in the ViewMap it creates. showViews reads
 * the weights and unit arrays stored by the earlier calls. It builds the layout as nested binary
 * splits: split peels off the first window at its share of the remaining weight and recurses on
 * the rest. Areas or units that are null, and areas with a weight of 0 or below, are left out.
 */
package com.dormelio.pub.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JPanel;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.RootWindow;
import net.infonode.docking.SplitWindow;
import net.infonode.docking.util.DockingUtil;
import net.infonode.docking.util.ViewMap;
import net.infonode.util.Direction;

/**
 * 停靠窗体基类(InfoNode Docking Windows).
 * 用法: doCreateDockWindows() -> 建各 BcaDockingUnit -> setHorizontalLayout/setVerticalLayout
 * -> loadDockingForms(左, 右, 下, 中) -> showViews(). 显示的组件是 getRootWindow().
 * 左/中/右三列水平排列, 列内各单元按比例上下排列; 下部区域在三列之下, 单元左右排列.
 */
public class BcaDockingForm extends JPanel {

    private static final long serialVersionUID = 1L;

    /**
     * A 10x10 icon drawn in code, shared by every form and handed out through getVIEW_ICON.
     */
    private static final Icon VIEW_ICON = new Icon() {
        public void paintIcon(Component c, Graphics g, int x, int y) {
            g.setColor(new Color(90, 120, 170));
            g.drawRect(x, y + 1, 9, 8);
            g.fillRect(x, y + 1, 10, 3);
        }

        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 10;
        }
    };

    private RootWindow rootWindow;
    private ViewMap viewMap;

    /**
     * Weights are relative, not fractions: showViews and split divide by the sums, so 1,3,1 lays
     * out like 0.2,0.6,0.2.
     */
    private float leftWeight = 0.2f, centerWeight = 0.6f, rightWeight = 0.2f;
    private float mainWeight = 0.75f, bottomWeight = 0.25f;

    private BcaDockingUnit[] leftUnits, rightUnits, bottomUnits, centerUnits;

    /** 创建 dock 窗口管理器 */
    public void doCreateDockWindows() {
        // Must run before loadDockingForms and showViews, which use viewMap and rootWindow created
        // here.
        viewMap = new ViewMap();
        rootWindow = DockingUtil.createRootWindow(viewMap, true);
        // 可最小化的视图收到底部边条
        rootWindow.getWindowBar(Direction.DOWN).setEnabled(true);
    }

    public Icon getVIEW_ICON() {
        return VIEW_ICON;
    }

    public RootWindow getRootWindow() {
        return rootWindow;
    }

    /** 左, 中, 右三列的宽度比例 */
    public void setHorizontalLayout(float left, float center, float right) {
        leftWeight = left;
        centerWeight = center;
        rightWeight = right;
    }

    /** 主区与下部区域的高度比例 */
    public void setVerticalLayout(float main, float bottom) {
        mainWeight = main;
        bottomWeight = bottom;
    }

    /** 各区的视图单元, 不用的区给 null */
    public void loadDockingForms(BcaDockingUnit[] left, BcaDockingUnit[] right, BcaDockingUnit[] bottom,
            BcaDockingUnit[] center) {
        leftUnits = left;
        rightUnits = right;
        bottomUnits = bottom;
        centerUnits = center;
        // Ids go 0,1,2... in left, center, right, bottom order, skipping nulls. Two left units,
        // one center unit, no right and one bottom unit get ids 0 and 1, then 2, then 3.
        int id = 0;
        for (BcaDockingUnit[] units : new BcaDockingUnit[][] { left, center, right, bottom }) {
            if (units == null) continue;
            for (BcaDockingUnit u : units) {
                if (u != null) viewMap.addView(id++, u.getView());
            }
        }
    }

    /** 按比例排列各区视图并放入 root window */
    public void showViews() {
        // Each column stacks its units top to bottom, and the columns are then split side by side
        // by their weights. An empty column, or one with a weight of 0 or below, is dropped, and
        // the others share its space.
        List<DockingWindow> cols = new ArrayList<DockingWindow>();
        List<Float> colWeights = new ArrayList<Float>();
        addArea(cols, colWeights, stack(leftUnits, false), leftWeight);
        addArea(cols, colWeights, stack(centerUnits, false), centerWeight);
        addArea(cols, colWeights, stack(rightUnits, false), rightWeight);
        DockingWindow main = split(cols, colWeights, true);

        // A bottom weight of 0 or below hides the bottom area even when bottom units exist.
        DockingWindow bottom = bottomWeight > 0 ? stack(bottomUnits, true) : null;
        DockingWindow whole;
        if (main == null) {
            whole = bottom;
        } else if (bottom == null) {
            whole = main;
        } else {
            // The divider is the main share of the combined weight. The defaults 0.75 and 0.25
            // give 0.75/(0.75+0.25)=0.75 of the height to the columns.
            whole = new SplitWindow(false, mainWeight / (mainWeight + bottomWeight), main, bottom);
        }
        // With no window at all, the root window keeps whatever it showed before.
        if (whole != null) {
            rootWindow.setWindow(whole);
        }
        // Replaces this panel's contents with the root window.
        removeAll();
        add(rootWindow, BorderLayout.CENTER);
    }

    private static void addArea(List<DockingWindow> ws, List<Float> weights, DockingWindow w, float weight) {
        // Keeps windows and weights in parallel lists, so split can match each window with its
        // weight by index.
        if (w != null && weight > 0) {
            ws.add(w);
            weights.add(weight);
        }
    }

    /** 一个区内的单元按各自比例排列 */
    private static DockingWindow stack(BcaDockingUnit[] units, boolean horizontal) {
        List<DockingWindow> ws = new ArrayList<DockingWindow>();
        List<Float> weights = new ArrayList<Float>();
        if (units != null) {
            for (BcaDockingUnit u : units) {
                if (u != null) {
                    ws.add(u.getDockingWindow());
                    // A unit weight of 0 or below counts as 1, so such units get an equal share.
                    weights.add(u.getWeight() > 0 ? u.getWeight() : 1f);
                }
            }
        }
        return split(ws, weights, horizontal);
    }

    /** 依次二分: 第一个窗口占其比例, 其余递归 */
    private static DockingWindow split(List<DockingWindow> ws, List<Float> weights, boolean horizontal) {
        // With weights 0.2, 0.6 and 0.2, the first split gives 0.2/1.0=0.2 to the left window. The
        // rest splits 0.6/0.8=0.75, so the final shares stay 0.2, 0.6 and 0.2. An empty list
        // returns null and a single window is returned unwrapped.
        if (ws.isEmpty()) return null;
        if (ws.size() == 1) return ws.get(0);
        float sum = 0;
        for (Float f : weights) sum += f;
        // The subLists are views of the caller's lists, so each level sums only the weights still
        // to be placed.
        DockingWindow rest = split(ws.subList(1, ws.size()), weights.subList(1, weights.size()), horizontal);
        return new SplitWindow(horizontal, weights.get(0) / sum, ws.get(0), rest);
    }
}
