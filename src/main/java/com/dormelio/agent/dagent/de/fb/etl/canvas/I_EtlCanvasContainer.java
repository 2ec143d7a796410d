package com.dormelio.agent.dagent.de.fb.etl.canvas;

/**
 * Canvas 所在容器(Panel)向 Canvas 提供状态的接口
 */
public interface I_EtlCanvasContainer {
	/**
	 * True while the container is in connect mode. Clicks then pick ports instead of selecting.
	 */
	boolean isConnectWorking();
}
