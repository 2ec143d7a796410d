/*
 * Swaps one editor at a time into the centre of a BorderLayout container. showAct and showSubj
 * reuse the current editor when it already has the needed type and only rebind it; otherwise they
 * build a new editor and pass it through showPanel. activePanel remembers which editor is showing,
 * and clear empties both the container and that field.
 */
package com.dormelio.studio.top.mmc.act;

import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class BcaMmc_ActManagerPanel extends JPanel {
	static final Log log = LogFactory.getLog();
	
	JPanel activePanel = null;

	public BcaMmc_ActManagerPanel() {
		initComponents();
	}
	
	public void clear() {
		this.removeAll();
		SwingUtilities.updateComponentTreeUI(this);
		this.activePanel = null;
	}

	private void initComponents() {

		this.setLayout(new BorderLayout());
		
	}
	
	public void showAct(WfActRegRt wfActReg) {
		// An instanceof test on null is false, so the first call, or the first call after clear,
		// always builds a fresh panel.
		if (activePanel instanceof BcaMmc_ActPanel) {
			((BcaMmc_ActPanel)activePanel).rebind(wfActReg);
		} else {
			BcaMmc_ActPanel p = new BcaMmc_ActPanel();
			p.rebind(wfActReg);
			showPanel(p);
		}
	}

	public void showDir(String dir) {
		clear();
		
	}

	private void showPanel(JPanel p) {
		this.removeAll();
		this.add(p, BorderLayout.CENTER);
		
		this.activePanel = p;
		SwingUtilities.updateComponentTreeUI(this);
		
	}

	public void showSubj(WfSubjectTemplateReg wfSubjectTemplateReg) {
		if (activePanel instanceof BcaMmc_SubjectPanel) {
			((BcaMmc_SubjectPanel)activePanel).rebind(wfSubjectTemplateReg);
		} else {
			BcaMmc_SubjectPanel p = new BcaMmc_SubjectPanel();
			p.rebind(wfSubjectTemplateReg);
			showPanel(p);
		}
		
	}
}
