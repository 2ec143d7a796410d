/*
 * Free-text note cell on the editor canvas: it has no bean, reports the DocCell item type, and its
 * close and remove hooks do nothing.
 */
package com.dormelio.studio.flow.cell;

import com.dormelio.studio.pub.graph.GItemType;

/**
 *
 * DocCell 代表着在Editor上的一个小字块，用来添加说明文字用。
 *
 */

public class WfDocCell extends AbstractBcaCell {

    public WfDocCell() {

        initComponents();

    }

    @Override
    public Object getBean() {
        return null;
    }

    @Override
    public GItemType getGItemType() {
        return GItemType.DocCell;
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
