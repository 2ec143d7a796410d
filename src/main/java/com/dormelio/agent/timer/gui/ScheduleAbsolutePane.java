/*
 * Edits an ordered list of absolute execution timestamps for a schedule. rebind fills the list
 * from a schedule's absolute run times. The buttons add the date picker's value, overwrite or
 * remove the selected entry, or move it up or down. update then builds a fresh run-time list from
 * the entries in display order and sets it on the schedule. Every handler reaches the list through
 * getDaysInYearModel, which casts to the DefaultListModel installed in initComponents, so that
 * method must run before any other.
 */
package com.dormelio.agent.timer.gui;

import com.dormelio.pub.sch.ShAbsoluteRunTime;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.sunking.swing.JDatePicker;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;

import org.apache.commons.beanutils.PropertyUtils;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.swingx.JXList;

public class ScheduleAbsolutePane extends javax.swing.JPanel {

    /**
     * One logger shared by all instances, assigned once in the static initializer. The handlers
     * log parse and copy failures here instead of throwing them to the caller.
     */
    public static Log log;

    static {
        log = LogFactory.getLog();
    }

    /** Creates new form ScheduleAbsolutePane */
    public ScheduleAbsolutePane() {
        // This installs the DefaultListModel that rebind, update and every button handler depend
        // on.
        initComponents();
    }

    // 将sch的绝对执行时间列表装入列表
    void rebind(ShSchedule sch) {
        // Clearing first makes rebind replace the list rather than append to it, so binding the
        // same schedule twice does not double the entries. The add button's duplicate check is not
        // applied here, so duplicates already in the schedule are kept.
        getDaysInYearModel().clear();
        for (ShAbsoluteRunTime t : sch.getAbsoluteRuntimeList())
            getDaysInYearModel().addElement(t.getExecTime());
    }

    // 将列表中的每个执行时间写入sch的绝对执行时间列表
    void update(ShSchedule sch) {
        // A new list is built on every call, so the schedule's previous absolute run times are
        // replaced wholesale. An empty list model yields an empty list, not null.
        List<ShAbsoluteRunTime> absTimeList = new ArrayList<ShAbsoluteRunTime>();

        for (int i = 0; i < this.getDaysInYearModel().getSize(); i++) {
            try {
                // A separate run-time object for each entry, so each carries its own execution
                // time.
                ShAbsoluteRunTime t = new ShAbsoluteRunTime();

                // The cast requires each element to be a Timestamp, which the add and edit
                // handlers insert. Any other type throws ClassCastException, which the catch below
                // logs, and that entry is skipped.
                Timestamp execTime = (Timestamp) getDaysInYearModel().getElementAt(i);
                // Bean properties with matching names are copied from the schedule onto the run
                // time. This happens before setExecTime, so any copied exec time is overwritten by
                // the list entry, not the reverse.
                PropertyUtils.copyProperties(t, sch);
                t.setExecTime(execTime);
                absTimeList.add(t);
            } catch (Exception ex) {
                // A failing entry is logged and left out, so the resulting list can be shorter
                // than the visible list.
                log.error(ex.toString());
            }
        }
        sch.setAbsoluteRuntimeList(absTimeList);
    }

    private void initComponents() {

        jLabel1 = new JLabel();
        execDatePicker = new JDatePicker(2);
        jScrollPane1 = new JScrollPane();
        exectimeList = new JXList();
        downButton = new JButton();
        jSeparator1 = new JSeparator();
        addButton = new JButton();
        editButton = new JButton();
        removeButton = new JButton();
        upButton = new JButton();
        jSeparator2 = new JSeparator();

        jLabel1.setText("\u6267\u884c\u65f6\u95f4\uff1a");

        // getDaysInYearModel casts the list's model to DefaultListModel, so setting a different
        // model type here would break every handler and both rebind and update.
        exectimeList.setModel(new DefaultListModel());
        jScrollPane1.setViewportView(exectimeList);

        downButton.setText("Down");
        // Each button listener only forwards to a private handler method, which holds the logic.
        downButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                downButtonActionPerformed(evt);
            }
        });

        addButton.setText("Add");
        addButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                addButtonActionPerformed(evt);
            }
        });

        editButton.setText("Edit");
        editButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                editButtonActionPerformed(evt);
            }
        });


        removeButton.setText("Remove");
        removeButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                removeButtonActionPerformed(evt);
            }
        });


        upButton.setText("Up");
        upButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                upButtonActionPerformed(evt);
            }
        });


        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING, false).add(layout.createSequentialGroup().add(jLabel1).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(execDatePicker, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 163, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(jScrollPane1, 0, 0, Short.MAX_VALUE)).add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(43, 43, 43).add(jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).add(layout.createSequentialGroup().addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING, false).add(downButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 69, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(upButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 69, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(layout.createParallelGroup(GroupLayout.TRAILING, false).add(GroupLayout.LEADING, jSeparator2, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE).add(GroupLayout.LEADING, addButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 69, Short.MAX_VALUE).add(GroupLayout.LEADING, removeButton, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE).add(GroupLayout.LEADING, editButton, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 69, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE))))).addContainerGap(org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)));
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().addContainerGap().add(layout.createParallelGroup(GroupLayout.LEADING).add(layout.createSequentialGroup().add(layout.createParallelGroup(org.jdesktop.layout.GroupLayout.BASELINE).add(jLabel1).add(execDatePicker, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE)).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(layout.createParallelGroup(GroupLayout.LEADING).add(GroupLayout.TRAILING, jSeparator1, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, 2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).add(layout.createSequentialGroup().add(jScrollPane1, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE).add(17, 17, 17)))).add(layout.createSequentialGroup().add(addButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(editButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(removeButton).add(5, 5, 5).add(jSeparator2, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE, org.jdesktop.layout.GroupLayout.DEFAULT_SIZE, org.jdesktop.layout.GroupLayout.PREFERRED_SIZE).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(upButton).addPreferredGap(org.jdesktop.layout.LayoutStyle.RELATED).add(downButton).addContainerGap(13, Short.MAX_VALUE)))));
    }

    private void upButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upButtonActionPerformed
        // A value of -1 (no selection) and 0 (already at the top) both stop here. For example,
        // with idx 2 the entry is removed, reinserted at 1, and the selection follows it to 1.
        int idx = exectimeList.getSelectedIndex();
        if (idx <= 0) {
            return;
        }
        Object o = getDaysInYearModel().getElementAt(idx);
        // Removing before inserting is safe because the target idx-1 lies before the removed slot,
        // so the removal does not shift it.
        getDaysInYearModel().remove(idx);
        getDaysInYearModel().add(idx - 1, o);
        // Reselecting the moved entry lets repeated clicks keep moving the same item.
        exectimeList.setSelectedIndex(idx - 1);
    }//GEN-LAST:event_upButtonActionPerformed

    private void removeButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButtonActionPerformed
        int idx = exectimeList.getSelectedIndex();
        // A value of -1 means nothing is selected. After a removal, no new selection is set.
        if (idx == -1) {
            return;
        }
        getDaysInYearModel().remove(idx);


    }//GEN-LAST:event_removeButtonActionPerformed

    private void editButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editButtonActionPerformed
        try {
            // The picker is read before the selection is checked. A ParseException is therefore
            // logged even when nothing is selected, and the list stays unchanged.
            Timestamp s = new Timestamp(execDatePicker.getSelectedDate().getTime());
            int idx = exectimeList.getSelectedIndex();
            if (idx == -1) {
                return;
            }

            // The entry is overwritten in place. Unlike add, there is no duplicate check, so the
            // list can end up holding the same time twice.
            getDaysInYearModel().setElementAt(s, idx);
        } catch (ParseException ex) {
            log.error(ex.toString());
        }

    }//GEN-LAST:event_editButtonActionPerformed

    private void addButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButtonActionPerformed
        try {
            // The Timestamp takes the picker date's millisecond value.
            Timestamp s = new Timestamp(execDatePicker.getSelectedDate().getTime());

            // contains compares with equals, and Timestamp equality includes nanoseconds. Picking
            // the same date twice therefore leaves one entry. New entries always go at the end.
            if (!getDaysInYearModel().contains(s)) {
                getDaysInYearModel().addElement(s);
            }

        } catch (ParseException ex) {
            log.error(ex.toString());
        }

    }//GEN-LAST:event_addButtonActionPerformed

    private void downButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downButtonActionPerformed
        int idx = exectimeList.getSelectedIndex();
        // Stops when nothing is selected or the last entry is selected. For example, with size 3
        // and idx 2 nothing moves.
        if (idx == -1 || idx == getDaysInYearModel().size() - 1) {
            return;
        }
        Object o = getDaysInYearModel().getElementAt(idx);
        // After the removal the size drops by one, so idx+1 is at most the new size and the insert
        // is valid. For example, with size 3 and idx 1, the size becomes 2 and the add at 2
        // appends.
        getDaysInYearModel().remove(idx);
        getDaysInYearModel().add(idx + 1, o);
        exectimeList.setSelectedIndex(idx + 1);


    }//GEN-LAST:event_downButtonActionPerformed

    private DefaultListModel getDaysInYearModel() {
        // The cast relies on the model installed in initComponents.
        return (DefaultListModel) exectimeList.getModel();
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    JButton addButton;
    JButton downButton;
    JButton editButton;
    JDatePicker execDatePicker;
    JXList exectimeList;
    JLabel jLabel1;
    JScrollPane jScrollPane1;
    JSeparator jSeparator1;
    JSeparator jSeparator2;
    JButton removeButton;
    JButton upButton;
    // End of variables declaration//GEN-END:variables
}
