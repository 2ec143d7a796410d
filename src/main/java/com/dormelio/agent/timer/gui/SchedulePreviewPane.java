/*
 * Swing panel that previews the upcoming run times of a schedule. The top bar holds a start-date
 * picker, an editable count box and a compute button, and the central table lists each run time
 * with its index and weekday name. refresh stores the schedule and runs the same computation as
 * the button, so it must be called before the button is pressed. Each computation clears the
 * table, adjusts the start point once through the schedule, and then chains next-run-time calls
 * from each result.
 */
package com.dormelio.agent.timer.gui;

import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

public class SchedulePreviewPane extends javax.swing.JPanel {
	public static Log log = LogFactory.getLog();

	/** Creates new form SchedulePreviewPane */
	public SchedulePreviewPane() {
		initComponents();
		// The three widths follow the model's column order (index, run time, weekday), so they
		// must change together with the columns.
		Uitool.setTableColumnWidths(nextTimeTable, new int[]{40, 150, 80});
	}

	/**
	 * Set only by refresh; it stays null until then, and the preview handler requires it to be
	 * non-null.
	 */
	ShSchedule sch;
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
        jScrollPane1 = new javax.swing.JScrollPane();
        nextTimeTable = new org.jdesktop.swingx.JXTable();
        jPanel1 = new javax.swing.JPanel();
        jLabel1 = new javax.swing.JLabel();
        starttimePicker = new com.sunking.swing.JDatePicker(2);
        jLabel2 = new javax.swing.JLabel();
        timePointsBox = new javax.swing.JComboBox<>();
        previewButton = new javax.swing.JButton();

        setLayout(new java.awt.BorderLayout());

        nextTimeTable.setModel(new javax.swing.table.DefaultTableModel(
            new Object [][] {

            },
            new String [] {
                "序号", "执行时间", "星期日期"
            }
        ) {
            // Integer makes the index column sort numerically, and Object lets the time column
            // hold the Timestamp values added later; canEdit is all false, so the table is
            // read-only.
            Class[] types = new Class [] {
                java.lang.Integer.class, java.lang.Object.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        jScrollPane1.setViewportView(nextTimeTable);

        add(jScrollPane1, java.awt.BorderLayout.CENTER);

        jLabel1.setText("开始时间点:");

        jLabel2.setText("预览时间个数:");

        // Because the box is editable, the selected item may be any text the user typed, not only
        // the listed counts.
        timePointsBox.setEditable(true);
        timePointsBox.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "10", "50", "100", "1000" }));

        previewButton.setText("计算");
        previewButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                previewButtonActionPerformed(evt);
            }
        });

        org.jdesktop.layout.GroupLayout jPanel1Layout = new org.jdesktop.layout.GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(starttimePicker, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 173, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                .add(12, 12, 12)
                .add(jLabel2)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(timePointsBox, 0, 41, Short.MAX_VALUE)
                .addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED)
                .add(previewButton)
                .addContainerGap())
        );
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
            .add(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel1Layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jLabel2)
                    .add(previewButton)
                    .add(timePointsBox, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)
                    .add(starttimePicker, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))
                .addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        add(jPanel1, java.awt.BorderLayout.PAGE_START);
    }// </editor-fold>//GEN-END:initComponents

	private void previewButtonActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_previewButtonActionPerformed
		// Assertions run only when enabled; without them a null schedule reaches the
		// getPostponedTimePointForStart call and throws a NullPointerException.
		assert (sch != null);
		DefaultTableModel tm = getTableModel();
		Date start = null;
		try {
			// The date is read before the table is cleared, so a parse failure shows the dialog
			// and returns with the previous rows left in place.
			start = starttimePicker.getSelectedDate();
		} catch (ParseException ex) {
			Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "异常：%s", ex.toString());
			return;
		}
		assert (start != null);
		Timestamp ts = new Timestamp(start.getTime());
		// The count is read from the box's current item as a String and parsed, with 10 passed as
		// the second argument.
		int previewHits = Numtool.parseInt((String)timePointsBox.getSelectedItem(), 10);

		// Clearing first keeps repeated presses from appending to the old rows.
		tm.setRowCount(0);
		// The start is adjusted only once; inside the loop each result becomes the input of the
		// next call. For example, with a count of 3 the rows are next(start'), then next of that,
		// then next of the second result, numbered 1 to 3.
		ts = sch.getPostponedTimePointForStart(ts);
		for (int i = 0; i < previewHits; i++) {
			ts = sch.getNextRunTime(ts);
			// A null result ends the loop early, so the table may hold fewer rows than requested.
			if (ts == null)
				break;//over limit
			tm.addRow(new Object[]{i + 1, ts, Timetool.getDayOfWeek_Name(ts, true)});
		}

	}//GEN-LAST:event_previewButtonActionPerformed

	void refresh(ShSchedule sch) {
		this.sch = sch;
		// Passing null is fine because the handler never reads the event.
		previewButtonActionPerformed(null);
	}

	/**
	 * The cast holds because initComponents installs an anonymous DefaultTableModel subclass on
	 * this table.
	 */
	DefaultTableModel getTableModel() {
		return (DefaultTableModel) nextTimeTable.getModel();
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
    javax.swing.JLabel jLabel1;
    javax.swing.JLabel jLabel2;
    javax.swing.JPanel jPanel1;
    javax.swing.JScrollPane jScrollPane1;
    org.jdesktop.swingx.JXTable nextTimeTable;
    javax.swing.JButton previewButton;
    com.sunking.swing.JDatePicker starttimePicker;
    javax.swing.JComboBox<String> timePointsBox;
    // End of variables declaration//GEN-END:variables
}
