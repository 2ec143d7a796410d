/*
 * Every graph element exposes its bean, a selected flag with a setter, a bound label cell and its
 * GItemType.
 */
package com.dormelio.studio.pub.graph.iface;

import com.dormelio.studio.pub.graph.GItemType;

import org.jgraph.graph.DefaultGraphCell;

/** 流程图图元接口，用以统一处理流程、Bean的连接与解除等关系与属性
 *
 */
public interface I_GRoot {
	public Object getBean();
	public boolean isSelected();
	public void setSelected(boolean selected);
	/**获得关联的标签图元
	 */
	public DefaultGraphCell getBindLabelCell();
	public GItemType getGItemType();
}
