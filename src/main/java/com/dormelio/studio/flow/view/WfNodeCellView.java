/*
 * Vertex view whose shared renderer paints only the node icon, centred, with an optional
 * background fill, an optional coloured border, and a dashed frame when the node is selected or
 * previewed. It takes the fill and border colours from the cell's own attribute map, not from the
 * view's attributes.
 */
package com.dormelio.studio.flow.view;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.util.Map;

import javax.swing.Icon;

import org.jgraph.graph.CellView;
import org.jgraph.graph.CellViewRenderer;
import org.jgraph.graph.GraphCell;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.VertexRenderer;
import org.jgraph.graph.VertexView;

/**
 * WfNode cell view。
 * 节点只画图标（名称由绑定的标签cell显示），选中时加虚线框。
 */
@SuppressWarnings("serial")
public class WfNodeCellView extends VertexView {

    // 所有节点共用一个renderer
    public static transient WfNodeCellRender render_wf = new WfNodeCellRender();

    public WfNodeCellView() {
        super();
    }

    public WfNodeCellView(Object cell) {
        super(cell);
    }

    @Override
    public CellViewRenderer getRenderer() {
        // All nodes share one static renderer, so every paint must reset its colours through
        // installAttributes; values left over from the previously painted node would otherwise
        // carry across.
        return render_wf;
    }

    /**
     * 节点renderer：居中画图标，不画文字。
     */
    public static class WfNodeCellRender extends VertexRenderer {

        /** 调试回放把背景、边框色直接写进cell的属性表（视图里的是副本），从那里取 */
        @Override
        protected void installAttributes(CellView view) {
            super.installAttributes(view);
            Map m = ((GraphCell) view.getCell()).getAttributes();
            // When the cell has no background, setBackground(null) makes isBackgroundSet false in
            // paint, so no fill is drawn.
            setBackground(GraphConstants.getBackground(m));
            // A missing border colour leaves bordercolor null, and paint then skips the coloured
            // border.
            bordercolor = GraphConstants.getBorderColor(m);
        }

        @Override
        public void paint(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;
            Dimension d = getSize();
            if (isBackgroundSet()) {
                g2.setColor(getBackground());
                g2.fillRect(0, 0, d.width, d.height);
            }
            // The icon, unlike the colours, comes from the view's merged attributes.
            Icon icon = (view == null) ? null : GraphConstants.getIcon(view.getAllAttributes());
            if (icon != null) {
                // Centring example: a 60-pixel-wide cell with a 32-pixel icon gives x = 14. An
                // icon wider than the cell is clamped to x = 0 so that its top-left corner stays
                // visible.
                int x = Math.max(0, (d.width - icon.getIconWidth()) / 2);
                int y = Math.max(0, (d.height - icon.getIconHeight()) / 2);
                icon.paintIcon(this, g, x, y);
            } else {
                // A node without an icon still gets a grey outline, so it can be seen and clicked.
                g2.setColor(Color.GRAY);
                g2.drawRect(0, 0, d.width - 1, d.height - 1);
            }
            if (bordercolor != null) {
                g2.setColor(bordercolor);
                g2.drawRect(0, 0, d.width - 1, d.height - 1);
            }
            // Drawn last, with 3-pixel dashes, so it lies on top of the border. Preview uses grey;
            // selection uses the highlight colour.
            if (selected || preview) {
                g2.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10f,
                        new float[] { 3f, 3f }, 0f));
                g2.setColor(preview ? Color.GRAY : highlightColor);
                g2.drawRect(0, 0, d.width - 1, d.height - 1);
            }
        }
    }
}
