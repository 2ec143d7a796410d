/*
 * Contract for generated forms to supply their own window title.
 */
package com.dormelio.studio.top.mmc;

public interface I_BcaMMc_GenForm {
	/**
	 * 窗口标题定制.
	 */
	public String getTitle();
}
