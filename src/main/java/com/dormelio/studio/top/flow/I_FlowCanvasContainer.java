/*
 * Contract a flow canvas host fulfils: page canvases shown as tabs, flow models kept by title, the
 * active model, and the active flow build. A JComponent subclass gets updateUI without writing it.
 */
package com.dormelio.studio.top.flow;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.studio.flow.canvas.FlowCanvas;

import java.util.Map;

public interface I_FlowCanvasContainer {

	FlowModel activateFlowModel(String title);

	FlowCanvas createCanvas(String title);

	FlowModel createFlowModel(String title);

	FlowModel getActiveFlowModel();

	WfFlowBuildRt getFlowBuild();

	Map<String, FlowCanvas> getFlowCanvases();

	FlowModel getFlowModel(String title);

	void open();

	boolean removeCanvas(String title);

	FlowModel removeFlowModel(String title);

	void requestActive();

	boolean switchToCanvas(String title);

	void updateUI();

}
