/*
 * Shows flow canvases as bottom tabs in one shared panel. Each canvas sits in a scroll pane with
 * rulers, and a map from page name to canvas is kept in creation order. Flow models are stored by
 * title, but the active model is read from and written to BstudioGlobal, so every caller sees the
 * same active model. Tabs are found again by matching their titles against the page name, so
 * canvas creation, switching and removal all rely on the tab title being that name.
 */
package com.dormelio.studio.top.flow;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.studio.flow.canvas.FlowCanvas;
import com.dormelio.studio.pub.graph.ruler.Ruler;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class FlowWorkSheetTopComponent extends JPanel implements I_FlowCanvasContainer {

	final Log log = LogFactory.getLog();

	/**
	 * Created lazily by findInstance; every later call returns this same panel.
	 */
	private static FlowWorkSheetTopComponent inst = null;

	public static FlowWorkSheetTopComponent findInstance() {
		if (inst == null) inst = new FlowWorkSheetTopComponent();
		return inst;
	}

	/**
	 * Keyed by the pageName argument of createCanvas, while the tab title comes from the canvas's
	 * getPageName(); removal and switching only work when the two agree.
	 */
	private final Map<String, FlowCanvas> flowCanvases = new LinkedHashMap<String, FlowCanvas>();
	String activetFlowModel = null;
	/**
	 * After createFlowModel this holds at most one entry, which always points to the single
	 * flowModel field.
	 */
	Map<String, FlowModel> flowModels = new HashMap<String, FlowModel>();

	private final FlowModel flowModel = new FlowModel(this, "default");

	JTabbedPane topTabPane;

	private FlowWorkSheetTopComponent() {
		initComponents();
	}

	@Override
	public FlowModel activateFlowModel(String title) {
		// The lookup result is passed to BstudioGlobal even when it is null, so an unknown title
		// also replaces the active model with null.
		FlowModel ws = this.flowModels.get(title);
		if (ws != null) {
			if (SGlobal.debugLogEnable) this.log.debug("activateFlowModel: <%s>", title);
		}
		else {
			this.log.warn("FlowModel <%s> not found. activateFlowModel failed.", title);
		}
		BstudioGlobal.setActiveFlowModel(ws);
		return ws;
	}

	/**
	 * 这个要在控件初始化之后调用。
	 * 
	 * @param pageName
	 */
	@Override
	public FlowCanvas createCanvas(String pageName) {
		// The canvas becomes the scroll pane's view, and the rulers become its row and column
		// headers so they scroll with it.
		JScrollPane spInTab = new JScrollPane();
		FlowCanvas p = new FlowCanvas(this, pageName);
		spInTab.getViewport().add(p);

		// Both rulers share the canvas's ruler point model, so they follow the same positions the
		// canvas reports.
		Ruler hRule = new Ruler(2000, 0);
		hRule.setPointModel(p.getRulerPointModel());
		Ruler vRule = new Ruler(1000, 1);
		vRule.setPointModel(p.getRulerPointModel());
		spInTab.setRowHeaderView(vRule);
		spInTab.setColumnHeaderView(hRule);
		spInTab.setBackground(Color.WHITE);

		this.topTabPane.add(p.getPageName(), spInTab);
		this.flowCanvases.put(pageName, p);

		return p;
	}

	@Override
	public FlowModel createFlowModel(String title) {
		// Every title maps to the same FlowModel instance, and earlier titles are dropped: after
		// createFlowModel("A") and then createFlowModel("B"), getFlowModel("A") is null and
		// getFlowModel("B") returns the shared model.
		this.flowModels.clear();
		this.flowModels.put(title, this.flowModel);
		this.activetFlowModel = title;
		return this.flowModel;
	}

	@Override
	public FlowModel getActiveFlowModel() {
		// Reads the global active model rather than activetFlowModel, so this reflects the last
		// activateFlowModel call made by any container.
		return BstudioGlobal.getActiveFlowModel();
	}

	@Override
	public WfFlowBuildRt getFlowBuild() {
		// Returns null when no model is active instead of failing.
		final FlowModel wm = BstudioGlobal.getActiveFlowModel();
		if (wm == null) return null;
		return wm.getFlowBuild();
	}

	@Override
	public Map<String, FlowCanvas> getFlowCanvases() {
		return this.flowCanvases;
	}

	@Override
	public FlowModel getFlowModel(String title) {
		return this.flowModels.get(title);
	}

	private void initComponents()
	{
		this.topTabPane = new JTabbedPane();

		setLayout(new BorderLayout());

		this.topTabPane.setTabPlacement(JTabbedPane.BOTTOM);
		this.topTabPane.setName("topTabPane");
		add(this.topTabPane, BorderLayout.CENTER);
	}

	@Override
	public void open() {
	}

	/**
	 * 
	 * @param pageName
	 * @return true if a tab with the page name was found and removed
	 */
	@Override
	public boolean removeCanvas(String pageName) {
		// Only the first tab whose title matches is removed; updateUI then refreshes the tab pane.
		for (int i = 0; i < this.topTabPane.getComponentCount(); i++) {
			if (Toolfunc.isObjectEquals(this.topTabPane.getTitleAt(i), pageName, true)) {
				this.topTabPane.remove(i);
				this.topTabPane.updateUI();
				this.flowCanvases.remove(pageName);
				return true;
			}
		}

		// The map entry is dropped even when no tab matched, so the map can't keep a canvas that
		// has no tab.
		this.flowCanvases.remove(pageName);
		return false;
	}

	@Override
	public FlowModel removeFlowModel(String title) {
		return this.flowModels.remove(title);
	}

	@Override
	public void requestActive() {
	}

	@Override
	public boolean switchToCanvas(String pageName) {
		// Selects the first tab whose title matches; returns false and leaves the selection
		// unchanged when none does.
		for (int i = 0; i < this.topTabPane.getComponentCount(); i++) {
			if (Toolfunc.isObjectEquals(this.topTabPane.getTitleAt(i), pageName, true)) {
				this.topTabPane.setSelectedIndex(i);
				return true;
			}
		}
		return false;
	}

}
