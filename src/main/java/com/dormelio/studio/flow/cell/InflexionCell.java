/*
 * Graph cell for a bend point on a connection: it carries no bean, reports the Inflexion item
 * type, does nothing on remove, and prints as an empty string.
 */
package com.dormelio.studio.flow.cell;

import com.dormelio.studio.pub.graph.GItemType;

/**
 *
 * 转折线，直接是在转折的过程中，构造出一条线连接端口的。
 * 新的转折线编辑工作是一下子就置入拐点，让Jgraph的映射处理拐点，编辑器只是收集这些拐点信息。
 *
 */

public class InflexionCell extends AbstractBcaCellRoot {

    public InflexionCell() {

        initComponents();

    }

    @Override
    public Object getBean() {
        return null;
    }

    @Override
    public GItemType getGItemType() {
        return GItemType.Inflexion;
    }

    private void initComponents() {
    }

    @Override
    public void onRemove() {
    }

    //标注这是一个端口的转折，其他应该知道不要理睬它。
    @Override
    public String toString() {
        return "";
    }

}
