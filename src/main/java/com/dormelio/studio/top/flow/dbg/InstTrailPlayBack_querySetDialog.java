/*
 * Modal dialog for editing the history query criteria: a check box that turns the time condition
 * on and off, and two date pickers for the start and end dates. The constructor copies the
 * criteria bean into the widgets, showing the stored end time one day earlier. fillCriteriaBean
 * copies the values back and adds that day again, so the bean keeps an exclusive end while the
 * user sees the last included day. The caller shows the dialog, which blocks until the OK button
 * hides it or the window is closed, and then calls fillCriteriaBean; the dialog never writes to
 * the bean on its own.
 */
package com.dormelio.studio.top.flow.dbg;

import com.dormelio.studio.app.BStudioApp;

import java.sql.Timestamp;

import javax.swing.JDialog;

public class InstTrailPlayBack_querySetDialog extends JDialog {

	/**
	 * Creates new form InstTrailPlayBack_querySetDialog
	 */
	InstTrailPlayBack_querySetDialog(InstTrailPlayBack_HisCriteriaBean hisCriteriaBean) {
		// Owned by the application main frame and modal, so the caller's setVisible(true) does not
		// return until the dialog is hidden or closed.
		super(BStudioApp.getApp().getMainFrame(), true);
		// The widgets must be created before the bean values are copied into them below.
		initComponents();

		this.startTimeValidBox.setSelected(hisCriteriaBean.timeConditionEnable);
		this.timePicker01.setDateInMillis(hisCriteriaBean.starttime.getTime());
		// 结束时间保存为次日零点, 界面上显示为当天
		this.timePicker02.setDateInMillis(hisCriteriaBean.endtime.getTime() - 86400000L );
		
		// Called directly with a null event so that the picker panel's visibility matches the
		// check box value just loaded; the handler never reads the event.
		startTimeValidBoxActionPerformed(null);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        timePickerPanel = new javax.swing.JPanel();
        timePicker01 = new org.jdesktop.swingx.JXDatePicker();
        timePicker02 = new org.jdesktop.swingx.JXDatePicker();
        jLabel3 = new javax.swing.JLabel();
        startTimeValidBox = new javax.swing.JCheckBox();
        okButton = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog, but its widgets keep their values,
        // so a later fillCriteriaBean reads whatever was last shown.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("历史轨迹查询设置");
        setName("Form"); // NOI18N

        timePickerPanel.setName("timePickerPanel"); // NOI18N

        timePicker01.setName("timePicker01"); // NOI18N

        timePicker02.setName("timePicker02"); // NOI18N

        jLabel3.setText("-");
        jLabel3.setName("jLabel3"); // NOI18N

        javax.swing.GroupLayout timePickerPanelLayout = new javax.swing.GroupLayout(timePickerPanel);
        timePickerPanel.setLayout(timePickerPanelLayout);
        // One row: the start picker, a dash label that takes up the spare width, then the end
        // picker.
        timePickerPanelLayout.setHorizontalGroup(
            timePickerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(timePickerPanelLayout.createSequentialGroup()
                .addComponent(timePicker01, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jLabel3, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(timePicker02, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );
        timePickerPanelLayout.setVerticalGroup(
            timePickerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(timePickerPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                .addComponent(timePicker01, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addComponent(jLabel3)
                .addComponent(timePicker02, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE))
        );

        // This initial selection is overwritten by the constructor with the value from the bean.
        startTimeValidBox.setSelected(true);
        startTimeValidBox.setText("起始时间:");
        startTimeValidBox.setName("startTimeValidBox"); // NOI18N
        startTimeValidBox.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                startTimeValidBoxActionPerformed(evt);
            }
        });

        okButton.setText("确定");
        okButton.setName("okButton"); // NOI18N
        okButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                okButtonActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // The check box, picker panel and OK button sit in one row, with container gaps at the
        // edges.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(startTimeValidBox)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(timePickerPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(okButton)
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(okButton)
                    .addComponent(timePickerPanel, javax.swing.GroupLayout.PREFERRED_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(startTimeValidBox))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Sizes the dialog to its preferred size, which the caller uses to centre it on the
        // screen.
        pack();
    }// </editor-fold>//GEN-END:initComponents

	private void okButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_okButtonActionPerformed
		// Only hides the dialog, which ends the modal wait in the caller; nothing is copied to the
		// bean here.
		this.setVisible(false);
	}//GEN-LAST:event_okButtonActionPerformed

	private void startTimeValidBoxActionPerformed(java.awt.event.ActionEvent evt) {// GEN-FIRST:event_startTimeValidBoxActionPerformed
		// Unticking the box hides the pickers but keeps their dates; the flag itself is stored
		// separately by fillCriteriaBean.
		this.timePickerPanel.setVisible(this.startTimeValidBox.isSelected());
	}// GEN-LAST:event_startTimeValidBoxActionPerformed



	void fillCriteriaBean(InstTrailPlayBack_HisCriteriaBean hisCriteriaBean) {
		// All three fields are overwritten even when the time condition is off, so the dates are
		// kept for the next opening.
		hisCriteriaBean.timeConditionEnable = this.startTimeValidBox.isSelected();
		hisCriteriaBean.starttime = new Timestamp(this.timePicker01.getDateInMillis());
		// Example: with the 10th picked as the end day, 86400000 ms (one day) is added, giving the
		// 11th as the stored end so that all of the 10th lies before it; the constructor subtracts
		// the same day to show the 10th again.
		hisCriteriaBean.endtime = new Timestamp(this.timePicker02.getDateInMillis() + 86400000L );
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JLabel jLabel3;
    private javax.swing.JButton okButton;
    private javax.swing.JCheckBox startTimeValidBox;
    private org.jdesktop.swingx.JXDatePicker timePicker01;
    private org.jdesktop.swingx.JXDatePicker timePicker02;
    private javax.swing.JPanel timePickerPanel;
    // End of variables declaration//GEN-END:variables

}
