/*
 * Extends the root graph cell with description strings: the selection description is the text the
 * root keeps from a String user object, the mute description is always empty, and each subclass
 * must supply onClose.
 */
package com.dormelio.studio.flow.cell;

import com.dormelio.studio.pub.graph.iface.I_BcaCell;

/**
 *
 * AbstractBcaCell 是可以有一个非空的有语义的bean对象的GCell。
 * 它被用来创建各种Bca的GCell。</p>
 *
 */

public abstract class AbstractBcaCell extends AbstractBcaCellRoot
        implements I_BcaCell {

    public AbstractBcaCell() {

        initComponents();

    }


    @Override
    public String getMuteDescription() {
        return "";
    }

    @Override
    public String getSelectionDescription() {
        return description;
    }


    private void initComponents() {
    }

    public abstract void onClose();
}
