/*
 * Swing panel that stacks a subject directory form and an instance trail form as two cards of a
 * CardLayout, and shows one of them for each canvas mode. Both forms come from their own getInst
 * singletons, so any other caller of those methods gets the same instances. setDockUnit must run
 * before switchToDesignMode is called with Design, because that branch reads dockUnit to retitle
 * the docking window.
 */
package com.dormelio.studio.top.flow;

import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.studio.tools.BstudioConst;
import com.dormelio.studio.top.flow.dbg.InstTrailStepForm;

import java.awt.CardLayout;

import javax.swing.JPanel;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.title.DockingWindowTitleProvider;

public class DockContainer_SdirTrail extends JPanel {
	private static DockContainer_SdirTrail inst = null;
	/**
	 * Builds the one shared panel on the first call. The method is synchronized, so concurrent
	 * first calls still create a single instance.
	 */
	synchronized public static DockContainer_SdirTrail getInst() {
		if (inst == null) {
			inst = new DockContainer_SdirTrail();
		}
		return inst;
	}
	//================================================================
	//--------------------------  TRUCK  -----------------------------
	final SubjectDirForm subjectDirForm;
	final InstTrailStepForm trailForm;
	BcaDockingUnit dockUnit;
	//================================================================
	//--------------------------  METHOD  ----------------------------
	/** Creates new form DockContainer_SdirTrail */
	public DockContainer_SdirTrail() {
		initComponents();
		subjectDirForm = SubjectDirForm.getInst();
		trailForm = InstTrailStepForm.getInst();
		// The layout must already be a CardLayout before wfinit adds the cards. Both form fields
		// must be assigned first, because wfinit adds them.
		wfinit();
	}

	private void initComponents() {
		setLayout(new java.awt.CardLayout());
	}
	
	CardLayout getCardLayout() {
		return (CardLayout) getLayout();
	}
	
	private void wfinit() {
		add(subjectDirForm, "subjectDirForm");
		add(trailForm, "instListForm");
	}

	public void setDockUnit(BcaDockingUnit dockUnit) {
		this.dockUnit  =dockUnit;
		trailForm.setDockUnit(dockUnit);
	}
	
	public void switchToDesignMode(final BstudioConst.CanvasMode mode) {
		final StringBuffer title  =new StringBuffer();
		switch (mode) {
		case Design:
			getCardLayout().show(this, "subjectDirForm");
			title.append("主体目录");
			DockingWindow w = dockUnit.getDockingWindow();
			if (w != null) {
				w.getWindowProperties().setTitleProvider(new DockingWindowTitleProvider() {
					@Override
					public String getTitle(DockingWindow window) {
						return title.toString();
					}
				});
			}
			break;
		case Debug:
			getCardLayout().show(this, "instListForm");
			title.append("实例清单");
			trailForm.refresh();
			break;
		default:
		}
	}

}
