/*
 * Swing panel holding a subjects form and an instance list form as CardLayout cards, and switching
 * between them by canvas mode. Design shows the subjects form and retitles the docking window;
 * Debug shows the instance list and refreshes it. The card keys passed to add in wfinit are the
 * ones show looks up, so renaming only one side stops the switch from finding its card.
 * setDockUnit must come before a Design switch, since that branch dereferences dockUnit.
 */
package com.dormelio.studio.top.flow;

import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.studio.tools.BstudioConst;
import com.dormelio.studio.top.flow.dbg.InstListForm;

import java.awt.CardLayout;

import javax.swing.JPanel;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.title.DockingWindowTitleProvider;

public class DockContainer_SubjInst extends JPanel {
	private static DockContainer_SubjInst inst = null;
	synchronized public static DockContainer_SubjInst getInst() {
		if (inst == null) {
			inst = new DockContainer_SubjInst();
		}
		return inst;
	}
	//================================================================
	//--------------------------  TRUCK  -----------------------------
	final SubjectsForm subjectsForm;
	final InstListForm instListForm;
	BcaDockingUnit dockUnit;
	//================================================================
	//--------------------------  METHOD  ----------------------------
	/** Creates new form DockContainer_SubjInst */
	public DockContainer_SubjInst() {
		initComponents();
		subjectsForm = SubjectsForm.getInst();
		instListForm = InstListForm.getInst();
		wfinit();
	}

	private void initComponents() {
		setLayout(new java.awt.CardLayout());
	}
	
	CardLayout getCardLayout() {
		return (CardLayout) getLayout();
	}
	
	private void wfinit() {
		add(subjectsForm, "subjectDirForm");
		add(instListForm, "instListForm");
	}

	public void setDockUnit(BcaDockingUnit dockUnit) {
		this.dockUnit  =dockUnit;
		// The same dock unit is handed on to the instance list form.
		instListForm.setDockUnit(dockUnit);
	}
	
	public void switchToDesignMode(final BstudioConst.CanvasMode mode) {
		final StringBuffer title  =new StringBuffer();
		switch (mode) {
		case Design:
			getCardLayout().show(this, "subjectDirForm");
			title.append("主体目录");
			DockingWindow w = dockUnit.getDockingWindow();
			if (w != null) {
				// The anonymous provider keeps the buffer built above and returns its text
				// whenever the window asks for a title.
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
			instListForm.refresh();
			break;
		default:
		}
	}

}
