/*
 * Dockable panel that lists flow instances, either from the live engine or from stored history,
 * and attaches the trail step form as the table's row edit panel. refresh reloads the instance
 * table for the active flow using the current mode (1 online, 2 history) and, in history mode, the
 * time criteria filled in through a modal dialog. Each of the two toggle buttons switches the mode
 * and then refreshes, while the refresh button reloads with the current mode. Every refresh also
 * rewrites the docking window title with the mode, flow name and row count. A single shared panel
 * is built on the first call to getInst, and setDockUnit must have been called before the first
 * refresh.
 */
package com.dormelio.studio.top.flow.dbg;

import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.top.flow.FlowModel;
import com.dormelio.studio.top.mmc.dbg.model.BcaDbg_InstTableModel;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.util.List;

import net.infonode.docking.DockingWindow;
import net.infonode.docking.title.DockingWindowTitleProvider;

public class InstListForm extends javax.swing.JPanel {
	static Log log = LogFactory.getLog();
	private static InstListForm inst = null;
	/**
	 * Builds the one panel lazily on the first call; later calls return the same object.
	 */
	public static InstListForm getInst() {
		if (inst == null)
			inst = new InstListForm();
		return inst;
	}
	
	
	/**
	 * Model behind the instance table; refresh reloads it and getInstTableModel exposes it.
	 */
	private BcaDbg_InstTableModel instTableModel = new BcaDbg_InstTableModel();
	

	// 拖拽源
	DragSource dragSource = new DragSource();
	DragGestureRecognizer dragGestureRecognizer = null;


	/** Creates new form InstListForm */
	private InstListForm() {
		// The generated components must exist before wfinit adds the table, which goes into the
		// CENTER area beside the button column placed EAST.
		initComponents();
		
		wfinit();
		
	}
	
	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents() {//GEN-BEGIN:initComponents
        pop = new javax.swing.JPopupMenu();
        miReloadDir = new javax.swing.JMenuItem();
        buttonGroup1 = new javax.swing.ButtonGroup();
        jPanel1 = new javax.swing.JPanel();
        onLineButton = new javax.swing.JToggleButton();
        hisTrailButton = new javax.swing.JToggleButton();
        refreshButton = new javax.swing.JButton();

        pop.setName("pop"); // NOI18N

        miReloadDir.setText("重装目录");
        miReloadDir.setName("miReloadDir"); // NOI18N
        miReloadDir.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                miReloadDirActionPerformed(evt);
            }
        });
        pop.add(miReloadDir);

        setLayout(new java.awt.BorderLayout());

        jPanel1.setName("jPanel1"); // NOI18N

        // Both toggles share one button group, so only one mode is selected at a time; online
        // starts selected, matching the initial mode 1 and onlineFlag true.
        buttonGroup1.add(onLineButton);
        onLineButton.setSelected(true);
        onLineButton.setText("在线");
        onLineButton.setName("onLineButton"); // NOI18N
        onLineButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                onLineButtonActionPerformed(evt);
            }
        });

        buttonGroup1.add(hisTrailButton);
        hisTrailButton.setText("历史");
        hisTrailButton.setName("hisTrailButton"); // NOI18N
        hisTrailButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                hisTrailButtonActionPerformed(evt);
            }
        });

        refreshButton.setText("刷新");
        refreshButton.setName("refreshButton"); // NOI18N
        refreshButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                refreshButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout jPanel1Layout = new javax.swing.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addComponent(refreshButton, javax.swing.GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
            .addComponent(hisTrailButton, javax.swing.GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
            .addComponent(onLineButton, javax.swing.GroupLayout.DEFAULT_SIZE, 67, Short.MAX_VALUE)
        );
        // The gap between the history and refresh buttons can grow, which pushes the refresh
        // button to the bottom of the column.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addComponent(onLineButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(hisTrailButton)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 225, Short.MAX_VALUE)
                .addComponent(refreshButton))
        );

        add(jPanel1, java.awt.BorderLayout.EAST);
    }//GEN-END:initComponents

	private void miReloadDirActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_miReloadDirActionPerformed
	}//GEN-LAST:event_miReloadDirActionPerformed

	private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_refreshButtonActionPerformed
		refresh();
	}// GEN-LAST:event_refreshButtonActionPerformed

	/**
	 * Kept in step with trailType_online1_his2 by the two mode handlers and read by other code
	 * through isOnlineFlag.
	 */
	private boolean onlineFlag = true;
	/**
	 * The same criteria object is reused each time the dialog opens, so the dialog shows the last
	 * values entered.
	 */
	InstTrailPlayBack_HisCriteriaBean hisCriteriaBean = new InstTrailPlayBack_HisCriteriaBean();
	BcaDockingUnit dockUnit;
	
	private void hisTrailButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_hisTrailButtonActionPerformed
		// The mode is set to history before the dialog opens; the dialog is modal, so setVisible
		// blocks until it is hidden or closed, and fillCriteriaBean then copies its values back
		// whichever way it ended.
		this.trailType_online1_his2 = 2;
		
		InstTrailPlayBack_querySetDialog dlg = new InstTrailPlayBack_querySetDialog(
				hisCriteriaBean);
		dlg.setBounds(Layouttool.getCenterBounds(dlg.getPreferredSize()));
		dlg.setVisible(true);
		dlg.fillCriteriaBean(hisCriteriaBean);
		
		
		this.onlineFlag = false;
		// Every press of the history button reopens the dialog before reloading, even when history
		// mode is already on.
		refresh();
	}// GEN-LAST:event_hisTrailButtonActionPerformed

	private void onLineButtonActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_onLineButtonActionPerformed
		this.trailType_online1_his2 = 1;
		this.onlineFlag = true;
		refresh();
	}// GEN-LAST:event_onLineButtonActionPerformed
	
	
	private void wfinit() {
		JTableWorkPanel tablePanel = new JTableWorkPanel(instTableModel,  false, true);		
		this.add(tablePanel, BorderLayout.CENTER);
		
		// The shared trail step form is registered as the table's row edit panel under the key
		// trail.
		tablePanel.addRowEditPanel("trail", InstTrailStepForm.getInst());
	}

	
    public BcaDbg_InstTableModel getInstTableModel() {
		return instTableModel;
	}

    
	/**
	 * 1 means online and 2 means history; refresh passes this value to reloadInst and uses it to
	 * choose the title text.
	 */
	int trailType_online1_his2 = 1;
	
    /**
     * 执行刷新
     */
	public void refresh() {
		// Example: in history mode, with a flow named F and 12 instances, the title becomes
		// 历史-实例清单:F (12).
		StringBuffer title = new StringBuffer(this.trailType_online1_his2 == 1 ? "在线" :  "历史-实例清单" );
		
		FlowModel flowModel = BstudioGlobal.getActiveFlowModel();
		if (flowModel != null) {
			title.append(':').append(flowModel.getFlowName());
		}

		if (flowModel != null) {
			// The count is added only when reloadInst returns a list; with no active flow the
			// table is just cleared, and the title holds only the mode text.
			List<LogFtrailReg> reloaded = instTableModel.reloadInst(flowModel.getFlow(),this.trailType_online1_his2, this.hisCriteriaBean);
			if (reloaded != null) {
				title.append(" (").append(reloaded.size()).append(')');
			}
		} else {
			instTableModel.clear();
		}
		
		
		// dockUnit is used here directly, so setDockUnit must run before any refresh; each refresh
		// replaces the title provider with a new one that returns the text built above.
		DockingWindow window = dockUnit.getDockingWindow();
		if (window != null) {
			window.getWindowProperties().setTitleProvider(new DockingWindowTitleProvider() {
				public String getTitle(DockingWindow window) {
					return title.toString();
				}
			});
		}
		
		// The step form is rebound with -1 and null on every path, including when no flow is
		// active.
		InstTrailStepForm.getInst().rebind(-1, null);
	}


	public void setDockUnit(BcaDockingUnit bcaDockingUnit) {
		this.dockUnit = bcaDockingUnit;
	}


	public boolean isOnlineFlag() {
		return onlineFlag;
	}
	
	// Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.ButtonGroup buttonGroup1;
    javax.swing.JToggleButton hisTrailButton;
    javax.swing.JPanel jPanel1;
    javax.swing.JMenuItem miReloadDir;
    javax.swing.JToggleButton onLineButton;
    javax.swing.JPopupMenu pop;
    javax.swing.JButton refreshButton;
    // End of variables declaration//GEN-END:variables
}
