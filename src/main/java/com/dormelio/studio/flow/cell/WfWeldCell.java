/*
 * Junction cell where lines from several nodes meet; it carries no bean, reports the Weld item
 * type, and its close and remove hooks do nothing.
 */
package com.dormelio.studio.flow.cell;

import com.dormelio.studio.pub.graph.GItemType;

/**
 *
 * WfWeld 用来表达工作节点之间的焊点，用于焊接各节点引出来的线的端点，并提供引发其他线的汇总导出。</p>
 *
 */

public class WfWeldCell extends AbstractBcaCell {

    public WfWeldCell() {

        initComponents();

    }

    @Override
    public Object getBean() {
        return null;
    }

    @Override
    public GItemType getGItemType() {
        return GItemType.Weld;
    }

    private void initComponents() {
    }

    @Override
    public void onClose() {
    }

    @Override
    public void onRemove() {
    }

}
