/*
 * Cell contract adding two display texts to I_RootCell: one for role switching and one for the
 * selection hint.
 */
package com.dormelio.studio.pub.graph.iface;

public interface I_BcaCell extends I_RootCell {

	/** 角色切换时显示文本
	 */
	public String getMuteDescription();
	/**选中时，目标提示内容
	 */
	public String getSelectionDescription();
	
}
