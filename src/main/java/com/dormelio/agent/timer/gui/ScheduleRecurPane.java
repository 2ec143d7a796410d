/*
 * A Swing panel that edits how a schedule recurs. Six tabs hold the minute, hour, day, week, month
 * and year settings, and a strip at the bottom holds the postpone and expiry controls. rebind
 * copies an ShSchedule into the widgets and picks the tab from the basic attribute's recur mode;
 * update writes the widgets back and picks what to write from the selected tab's title. Weekday
 * and month choices travel as strings of '1'/'0' characters, and the hour tab's extra options
 * travel as a key/value string in the schedule's help info. Enable handlers are also called
 * directly with a null event so dependent widgets follow their checkbox after programmatic
 * changes.
 */
package com.dormelio.agent.timer.gui;

import com.dormelio.agent.timer.SchConst;
import com.dormelio.pub.gui.DateSelectPane;
import com.dormelio.pub.gui.TimeSelectPane;
import com.dormelio.pub.sch.ShBasicAttr;
import com.dormelio.pub.sch.ShMonthAttr;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.sch.ShWeekAttr;
import com.dormelio.pub.sch.ShYearAttr;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.SimpleStringMapComposer;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;
import com.sunking.swing.JDatePicker;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.ParseException;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;
import org.jdesktop.swingx.JXList;

/**
 * Keeps no state of its own beyond the widgets declared below: the selected tab, the checkbox
 * states and the field texts are the whole model, read by update and overwritten by rebind.
 */
public class ScheduleRecurPane extends JPanel {

    /**
     * Shared logger; in this class it is used only by rebind, to report a date the expiry picker
     * rejects.
     */
    public static final Log log = LogFactory.getLog();
    JButton addButton_dateInYear;
    JButton allButton_mon;
    JButton allButton_week;
    JCheckBox aprilCheck;
    JCheckBox assignsRunTimeInHourCheck;
    JCheckBox augestCheck;
    DateSelectPane dateInputPane_inYear;
    /**
     * Editable combo for the day of the month. Its list holds a single preset entry, so other day
     * numbers are typed in. Either way update stores the selected or typed value as a String, and
     * the constructor preselects "1".
     */
    JComboBox dayIndexField;
    JSpinner dayIntervalSpinner;
    JPanel dayPane;
    /**
     * Ordered list of year dates held as strings. Its model must stay a DefaultListModel because
     * getDaysInYearModel casts to that type. update joins the entries with ';' in the order shown,
     * so the up and down buttons change the stored order.
     */
    JXList daysInYearList;
    JCheckBox decemberCheck;
    JCheckBox delayEnableCheck;
    /**
     * Shows the postpone count as text. rebind fills it, and it is enabled only while
     * delayEnableCheck is selected. update does not read it.
     */
    JTextField delayField;
    JButton downButton_dateInYear;
    JButton editButton_dateInYear;
    JCheckBox endTimeEnableCheck;
    /**
     * Expiry date picker. It is enabled only while endTimeEnableCheck is selected, and rebind
     * loads it from the schedule's expire time.
     */
    JDatePicker expireTimePicker;
    JCheckBox febraryCheck;
    JCheckBox fridayCheck;
    JSpinner hourIntervalSpinner;
    JPanel hourPane;
    JPanel idxByDayPane_mon;
    JPanel idxByWeekDay_mon;
    JLabel jLabel1;
    JLabel jLabel10;
    JLabel jLabel11;
    JLabel jLabel12;
    JLabel jLabel13;
    JLabel jLabel14;
    JLabel jLabel15;
    JLabel jLabel16;
    JLabel jLabel17;
    JLabel jLabel18;
    JLabel jLabel19;
    JLabel jLabel2;
    JLabel jLabel20;
    JLabel jLabel21;
    JLabel jLabel22;
    JLabel jLabel4;
    JLabel jLabel5;
    JLabel jLabel6;
    JLabel jLabel7;
    JLabel jLabel8;
    JLabel jLabel9;
    JPanel jPanel12;
    JPanel jPanel13;
    JPanel jPanel8;
    JPanel jPanel9;
    JScrollPane jScrollPane1;
    JSeparator jSeparator1;
    JCheckBox januaryCheck;
    JCheckBox julyCheck;
    JCheckBox juneCheck;
    JCheckBox marchCheck;
    JCheckBox mayCheck;
    JSpinner minIntervalSpinner;
    JPanel minPane;
    JButton modifyDelayButton;
    JPanel monPane;
    JCheckBox monSelEnableCheck;
    JCheckBox mondayCheck;
    JButton noneButton_week;
    JButton nothingButton_mon;
    JCheckBox novemberCheck;
    JCheckBox octoberCheck;
    JButton removeButton_dateInYear;
    JButton reverseButton_mon;
    JButton reverseButton_week;
    TimeSelectPane runAtDayTimeField_day;
    TimeSelectPane runAtDayTimeField_mon;
    TimeSelectPane runAtDayTimeField_week;
    TimeSelectPane runAtDayTimeField_year;
    JPanel runAtPanel;
    JPanel runAtPanel1;
    JPanel runAtPanel2;
    JPanel runAtPanel3;
    /**
     * Two sub-tabs that choose how the run day inside a month is given. update maps the selected
     * sub-tab's title to the mode string kept in ShMonthAttr, and loadShMonthAttr maps that string
     * back to a sub-tab.
     */
    JTabbedPane runAtTab_mon;
    /**
     * Created disabled and then hidden by the constructor, so the user cannot change it. Its
     * selection is still written to and read from the hour help info.
     */
    JCheckBox runOnOvertimeFirstCheck;
    /**
     * Free-text minute:second offset inside each hour. It is saved exactly as typed, with no
     * parsing. An empty field is reset to 00:00 whenever the hour-mode checkbox handler runs.
     */
    JTextField runPointInHourField;
    JPanel runtimeOnHourModePanel;
    JCheckBox saturdayCheck;
    JCheckBox septemberCheck;
    JCheckBox sundayCheck;
    /**
     * The selected tab is the recur mode. update branches on its title, so each title given to
     * addTab must equal one of the literals compared there.
     */
    JTabbedPane tabPane;
    JCheckBox thursdayCheck;
    JCheckBox tuesdayCheck;
    JButton upButton_dateInYear;
    JPanel weekPane;
    JComboBox weekdayEnumBox;
    JComboBox weekdayIndexBox;
    JCheckBox weekdaySelectEnableCheck;
    JCheckBox wendesdayCheck;
    JSpinner yearIntervalSpinner;
    JPanel yearPane;

    /**
     * Builds the widgets, then puts the dependent widgets into a state that matches the defaults
     * of their enable checkboxes.
     */
    public ScheduleRecurPane() {
        initComponents();
        // The enable checkboxes start unselected, so these two calls disable the month and weekday
        // checkboxes and their buttons. Neither handler reads its event, so null is accepted.
        monSelEnableCheckActionPerformed(null);
        weekdaySelectEnableCheckActionPerformed(null);
        // dayIndexField is editable, so this value is accepted and shown even though it is not the
        // combo's single list entry.
        dayIndexField.setSelectedItem("1");
        // Hidden after initComponents has already disabled it; only loadShHourAttr changes its
        // selection from now on.
        runOnOvertimeFirstCheck.setVisible(false);
    }

    /**
     * Creates every widget, lays out the six tabs with GroupLayout, and places the tab pane in the
     * centre and the postpone/expiry strip at the south. It must run before any handler or load
     * method, because they all dereference the fields created here.
     */
    private void initComponents() {
        //GEN-BEGIN:initComponents
        tabPane = new JTabbedPane();
        minPane = new JPanel();
        jLabel1 = new JLabel();
        jLabel4 = new JLabel();
        minIntervalSpinner = new JSpinner();
        hourPane = new JPanel();
        jLabel5 = new JLabel();
        jLabel6 = new JLabel();
        hourIntervalSpinner = new JSpinner();
        assignsRunTimeInHourCheck = new JCheckBox();
        runtimeOnHourModePanel = new JPanel();
        runPointInHourField = new JTextField();
        runOnOvertimeFirstCheck = new JCheckBox();
        jLabel2 = new JLabel();
        dayPane = new JPanel();
        jLabel7 = new JLabel();
        jLabel8 = new JLabel();
        runAtPanel = new JPanel();
        jLabel15 = new JLabel();
        jLabel16 = new JLabel();
        runAtDayTimeField_day = new TimeSelectPane();
        dayIntervalSpinner = new JSpinner();
        weekPane = new JPanel();
        weekdaySelectEnableCheck = new JCheckBox();
        jPanel8 = new JPanel();
        mondayCheck = new JCheckBox();
        tuesdayCheck = new JCheckBox();
        wendesdayCheck = new JCheckBox();
        thursdayCheck = new JCheckBox();
        fridayCheck = new JCheckBox();
        saturdayCheck = new JCheckBox();
        sundayCheck = new JCheckBox();
        allButton_week = new JButton();
        noneButton_week = new JButton();
        reverseButton_week = new JButton();
        runAtPanel1 = new JPanel();
        jLabel17 = new JLabel();
        jLabel18 = new JLabel();
        runAtDayTimeField_week = new TimeSelectPane();
        monPane = new JPanel();
        jPanel9 = new JPanel();
        januaryCheck = new JCheckBox();
        febraryCheck = new JCheckBox();
        marchCheck = new JCheckBox();
        aprilCheck = new JCheckBox();
        mayCheck = new JCheckBox();
        juneCheck = new JCheckBox();
        julyCheck = new JCheckBox();
        augestCheck = new JCheckBox();
        septemberCheck = new JCheckBox();
        octoberCheck = new JCheckBox();
        novemberCheck = new JCheckBox();
        decemberCheck = new JCheckBox();
        nothingButton_mon = new JButton();
        reverseButton_mon = new JButton();
        allButton_mon = new JButton();
        monSelEnableCheck = new JCheckBox();
        jLabel9 = new JLabel();
        runAtTab_mon = new JTabbedPane();
        idxByDayPane_mon = new JPanel();
        jLabel10 = new JLabel();
        dayIndexField = new JComboBox<>();
        jLabel11 = new JLabel();
        idxByWeekDay_mon = new JPanel();
        weekdayIndexBox = new JComboBox<>();
        weekdayEnumBox = new JComboBox<>();
        runAtPanel2 = new JPanel();
        jLabel19 = new JLabel();
        jLabel20 = new JLabel();
        runAtDayTimeField_mon = new TimeSelectPane();
        yearPane = new JPanel();
        jLabel12 = new JLabel();
        yearIntervalSpinner = new JSpinner();
        jLabel13 = new JLabel();
        jLabel14 = new JLabel();
        jScrollPane1 = new JScrollPane();
        daysInYearList = new JXList();
        dateInputPane_inYear = new DateSelectPane();
        addButton_dateInYear = new JButton();
        editButton_dateInYear = new JButton();
        removeButton_dateInYear = new JButton();
        jSeparator1 = new JSeparator();
        upButton_dateInYear = new JButton();
        downButton_dateInYear = new JButton();
        runAtPanel3 = new JPanel();
        jLabel21 = new JLabel();
        jLabel22 = new JLabel();
        runAtDayTimeField_year = new TimeSelectPane();
        jPanel12 = new JPanel();
        jPanel13 = new JPanel();
        delayEnableCheck = new JCheckBox();
        delayField = new JTextField();
        modifyDelayButton = new JButton();
        endTimeEnableCheck = new JCheckBox();
        expireTimePicker = new JDatePicker(2);

        setLayout(new BorderLayout());

        // Placement 3 is SwingConstants.BOTTOM, so the mode tabs sit below their pages.
        tabPane.setTabPlacement(3);

        jLabel1.setText("\u6bcf");

        jLabel4.setText("\u5206\u949f\u6267\u884c\u4e00\u6b21");

        // Default minute interval shown before any schedule is loaded. A spinner built with no
        // arguments uses an unbounded integer number model, so zero or negative values can be
        // entered and are stored as they are. Its Integer values are what update casts to.
        minIntervalSpinner.setValue(10);

        // GroupLayout and LayoutStyle come from org.jdesktop.layout, not javax.swing, so all the
        // alignment and gap constants used below are that library's.
        GroupLayout minPaneLayout = new GroupLayout(minPane);
        minPane.setLayout(minPaneLayout);
        // One row: label, a spinner 46 pixels wide, label. A trailing gap that can stretch to any
        // width keeps the row left-aligned when the tab widens.
        minPaneLayout.setHorizontalGroup(
            minPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(minPaneLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel1)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(minIntervalSpinner, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel4)
                .addContainerGap(507, Short.MAX_VALUE))
        );
        // Baseline alignment keeps both labels level with the spinner's text; the stretchable
        // bottom gap pushes the row to the top.
        minPaneLayout.setVerticalGroup(
            minPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(minPaneLayout.createSequentialGroup()
                .addContainerGap()
                .add(minPaneLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel1)
                    .add(jLabel4)
                    .add(minIntervalSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(262, Short.MAX_VALUE))
        );

        // This title is the key update compares with to choose the minute branch. The same holds
        // for each addTab call below: renaming a tab without also changing the matching literal in
        // update means that tab is no longer saved.
        tabPane.addTab("\u5206\u949f", minPane);

        jLabel5.setText("\u6bcf");

        jLabel6.setText("\u5c0f\u65f6\u6267\u884c\u4e00\u6b21");

        // Default hour interval before any schedule is loaded; loadShHourAttr replaces it with the
        // stored interval.
        hourIntervalSpinner.setValue(1);

        assignsRunTimeInHourCheck.setText("\u6307\u5b9a\u6267\u884c\u65f6\u95f4");
        assignsRunTimeInHourCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        assignsRunTimeInHourCheck.setMargin(new Insets(0, 0, 0, 0));
        // The handler shows or hides runtimeOnHourModePanel to follow this checkbox.
        assignsRunTimeInHourCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                assignsRunTimeInHourCheckActionPerformed(evt);
            }
        });

        // Bordered group holding the time-point field and the hidden overtime checkbox; it is
        // hidden whenever assignsRunTimeInHourCheck is unselected.
        runtimeOnHourModePanel.setBorder(BorderFactory.createTitledBorder("\u6267\u884c\u65f6\u95f4"));

        // Preset offset. assignsRunTimeInHourCheckActionPerformed restores this same value
        // whenever it finds the field empty.
        runPointInHourField.setText("00:00");

        runOnOvertimeFirstCheck.setText("\u7b2c\u4e00\u6b21\u6267\u884c\u65f6\u8d85\u8fc7\u8be5\u65f6\u95f4\u70b9\u4e5f\u6267\u884c");
        runOnOvertimeFirstCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Disabled here and hidden by the constructor.
        runOnOvertimeFirstCheck.setEnabled(false);
        runOnOvertimeFirstCheck.setMargin(new Insets(0, 0, 0, 0));

        jLabel2.setText("\u5c0f\u65f6\u4e2d\u7684\u65f6\u95f4\u70b9(mm:ss):");

        // The inner panel stacks the label-and-field row above the overtime checkbox, each
        // left-aligned.
        GroupLayout runtimeOnHourModePanelLayout = new GroupLayout(runtimeOnHourModePanel);
        runtimeOnHourModePanel.setLayout(runtimeOnHourModePanelLayout);
        runtimeOnHourModePanelLayout.setHorizontalGroup(
            runtimeOnHourModePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(runtimeOnHourModePanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(runtimeOnHourModePanelLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(runOnOvertimeFirstCheck)
                    .add(runtimeOnHourModePanelLayout.createSequentialGroup()
                        .add(jLabel2)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(runPointInHourField, GroupLayout.PREFERRED_SIZE, 76, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        runtimeOnHourModePanelLayout.setVerticalGroup(
            runtimeOnHourModePanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(runtimeOnHourModePanelLayout.createSequentialGroup()
                .add(runtimeOnHourModePanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(runPointInHourField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel2))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(runOnOvertimeFirstCheck)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The hour tab stacks the interval row, the time-point checkbox and the time-point panel,
        // in that order from the top.
        GroupLayout hourPaneLayout = new GroupLayout(hourPane);
        hourPane.setLayout(hourPaneLayout);
        hourPaneLayout.setHorizontalGroup(
            hourPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(hourPaneLayout.createSequentialGroup()
                .addContainerGap()
                .add(hourPaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(runtimeOnHourModePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(hourPaneLayout.createSequentialGroup()
                        .add(jLabel5)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(hourIntervalSpinner, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel6))
                    .add(assignsRunTimeInHourCheck))
                .addContainerGap(397, Short.MAX_VALUE))
        );
        hourPaneLayout.setVerticalGroup(
            hourPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(hourPaneLayout.createSequentialGroup()
                .addContainerGap()
                .add(hourPaneLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel5)
                    .add(jLabel6)
                    .add(hourIntervalSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .add(14, 14, 14)
                .add(assignsRunTimeInHourCheck)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(runtimeOnHourModePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(146, Short.MAX_VALUE))
        );

        tabPane.addTab("\u5c0f\u65f6", hourPane);

        jLabel7.setText("\u6bcf");

        jLabel8.setText("\u5929\u6267\u884c\u4e00\u6b21");

        jLabel15.setText("\u5728");

        jLabel16.setText("\u6267\u884c");

        // Row that holds the run time for the day tab; the week, month and year tabs each repeat
        // it with their own TimeSelectPane.
        GroupLayout runAtPanelLayout = new GroupLayout(runAtPanel);
        runAtPanel.setLayout(runAtPanelLayout);
        runAtPanelLayout.setHorizontalGroup(
            runAtPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(runAtPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel15)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(runAtDayTimeField_day, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel16)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        runAtPanelLayout.setVerticalGroup(
            runAtPanelLayout.createParallelGroup(GroupLayout.LEADING)
            .add(runAtPanelLayout.createSequentialGroup()
                .addContainerGap()
                .add(runAtPanelLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel15)
                    .add(runAtDayTimeField_day, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel16))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Default day interval before any schedule is loaded.
        dayIntervalSpinner.setValue(1);

        // The day tab puts the interval row above the run-time row, both left-aligned.
        GroupLayout dayPaneLayout = new GroupLayout(dayPane);
        dayPane.setLayout(dayPaneLayout);
        dayPaneLayout.setHorizontalGroup(
            dayPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(dayPaneLayout.createSequentialGroup()
                .add(dayPaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(dayPaneLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(jLabel7)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(dayIntervalSpinner, GroupLayout.PREFERRED_SIZE, 46, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jLabel8))
                    .add(runAtPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(519, Short.MAX_VALUE))
        );
        dayPaneLayout.setVerticalGroup(
            dayPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(dayPaneLayout.createSequentialGroup()
                .addContainerGap()
                .add(dayPaneLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel7)
                    .add(jLabel8)
                    .add(dayIntervalSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(runAtPanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(215, Short.MAX_VALUE))
        );

        tabPane.addTab("\u5929", dayPane);

        weekdaySelectEnableCheck.setText("\u6267\u884c\u4e8e");
        weekdaySelectEnableCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        weekdaySelectEnableCheck.setMargin(new Insets(0, 0, 0, 0));
        // The handler enables or disables all seven day checkboxes and the three week buttons
        // together.
        weekdaySelectEnableCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                weekdaySelectEnableCheckActionPerformed(evt);
            }
        });

        jPanel8.setBorder(BorderFactory.createEtchedBorder());

        mondayCheck.setText("\u661f\u671f\u4e00");
        mondayCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        mondayCheck.setMargin(new Insets(0, 0, 0, 0));

        tuesdayCheck.setText("\u661f\u671f\u4e8c");
        tuesdayCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        tuesdayCheck.setMargin(new Insets(0, 0, 0, 0));

        wendesdayCheck.setText("\u661f\u671f\u4e09");
        wendesdayCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        wendesdayCheck.setMargin(new Insets(0, 0, 0, 0));

        thursdayCheck.setText("\u661f\u671f\u56db");
        thursdayCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        thursdayCheck.setMargin(new Insets(0, 0, 0, 0));

        fridayCheck.setText("\u661f\u671f\u4e94");
        fridayCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        fridayCheck.setMargin(new Insets(0, 0, 0, 0));

        saturdayCheck.setText("\u661f\u671f\u516d");
        saturdayCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        saturdayCheck.setMargin(new Insets(0, 0, 0, 0));

        sundayCheck.setText("\u661f\u671f\u65e5");
        sundayCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        sundayCheck.setMargin(new Insets(0, 0, 0, 0));

        // Days are laid out in two rows, Monday to Thursday and then Friday to Sunday. The flag
        // string written by update starts with Sunday, so the visual order and the string order
        // differ.
        GroupLayout jPanel8Layout = new GroupLayout(jPanel8);
        jPanel8.setLayout(jPanel8Layout);
        jPanel8Layout.setHorizontalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel8Layout.createSequentialGroup()
                        .add(mondayCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(tuesdayCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(wendesdayCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(thursdayCheck))
                    .add(jPanel8Layout.createSequentialGroup()
                        .add(fridayCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(saturdayCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(sundayCheck)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel8Layout.setVerticalGroup(
            jPanel8Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel8Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel8Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(mondayCheck)
                    .add(tuesdayCheck)
                    .add(wendesdayCheck)
                    .add(thursdayCheck))
                .add(14, 14, 14)
                .add(jPanel8Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(fridayCheck)
                    .add(saturdayCheck)
                    .add(sundayCheck))
                .addContainerGap(23, Short.MAX_VALUE))
        );

        // The three week buttons act on every weekday checkbox through getAllWeekdayChecks.
        allButton_week.setText("\u5168\u9009");
        allButton_week.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                allButton_weekActionPerformed(evt);
            }
        });

        noneButton_week.setText("\u5168\u4e0d\u9009");
        noneButton_week.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                noneButton_weekActionPerformed(evt);
            }
        });

        reverseButton_week.setText("\u53cd\u9009");
        reverseButton_week.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reverseButton_weekActionPerformed(evt);
            }
        });

        jLabel17.setText("\u5728");

        jLabel18.setText("\u6267\u884c");

        GroupLayout runAtPanel1Layout = new GroupLayout(runAtPanel1);
        runAtPanel1.setLayout(runAtPanel1Layout);
        runAtPanel1Layout.setHorizontalGroup(
            runAtPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(runAtPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel17)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(runAtDayTimeField_week, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel18)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        runAtPanel1Layout.setVerticalGroup(
            runAtPanel1Layout.createParallelGroup(GroupLayout.LEADING)
            .add(runAtPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .add(runAtPanel1Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel17)
                    .add(runAtDayTimeField_week, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel18))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // Checkbox grid with the buttons stacked to its right; the enable checkbox sits above it
        // and the run-time row below.
        GroupLayout weekPaneLayout = new GroupLayout(weekPane);
        weekPane.setLayout(weekPaneLayout);
        weekPaneLayout.setHorizontalGroup(
            weekPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(weekPaneLayout.createSequentialGroup()
                .add(weekPaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(weekPaneLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(weekPaneLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(weekPaneLayout.createSequentialGroup()
                                .add(jPanel8, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .add(14, 14, 14)
                                .add(weekPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
                                    .add(noneButton_week, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(reverseButton_week, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                    .add(allButton_week, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                            .add(weekdaySelectEnableCheck)))
                    .add(runAtPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(308, Short.MAX_VALUE))
        );
        weekPaneLayout.setVerticalGroup(
            weekPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(weekPaneLayout.createSequentialGroup()
                .addContainerGap()
                .add(weekdaySelectEnableCheck)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(weekPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(weekPaneLayout.createSequentialGroup()
                        .add(allButton_week)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(noneButton_week)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(reverseButton_week))
                    .add(jPanel8, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .add(14, 14, 14)
                .add(runAtPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(127, Short.MAX_VALUE))
        );

        tabPane.addTab("\u661f\u671f", weekPane);

        jPanel9.setBorder(BorderFactory.createEtchedBorder());

        januaryCheck.setText("\u4e00\u6708");
        januaryCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        januaryCheck.setMargin(new Insets(0, 0, 0, 0));

        febraryCheck.setText("\u4e8c\u6708");
        febraryCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        febraryCheck.setMargin(new Insets(0, 0, 0, 0));

        marchCheck.setText("\u4e09\u6708");
        marchCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        marchCheck.setMargin(new Insets(0, 0, 0, 0));

        aprilCheck.setText("\u56db\u6708");
        aprilCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        aprilCheck.setMargin(new Insets(0, 0, 0, 0));

        mayCheck.setText("\u4e94\u6708");
        mayCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        mayCheck.setMargin(new Insets(0, 0, 0, 0));

        juneCheck.setText("\u516d\u6708");
        juneCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        juneCheck.setMargin(new Insets(0, 0, 0, 0));

        julyCheck.setText("\u4e03\u6708");
        julyCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        julyCheck.setMargin(new Insets(0, 0, 0, 0));

        augestCheck.setText("\u516b\u6708");
        augestCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        augestCheck.setMargin(new Insets(0, 0, 0, 0));

        septemberCheck.setText("\u4e5d\u6708");
        septemberCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        septemberCheck.setMargin(new Insets(0, 0, 0, 0));

        octoberCheck.setText("\u5341\u6708");
        octoberCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        octoberCheck.setMargin(new Insets(0, 0, 0, 0));

        novemberCheck.setText("\u5341\u4e00\u6708");
        novemberCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        novemberCheck.setMargin(new Insets(0, 0, 0, 0));

        decemberCheck.setText("\u5341\u4e8c\u6708");
        decemberCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        decemberCheck.setMargin(new Insets(0, 0, 0, 0));

        // Months are laid out in two rows of six. The last month of each row shares a separate
        // column placed after the other five, so June and December line up.
        GroupLayout jPanel9Layout = new GroupLayout(jPanel9);
        jPanel9.setLayout(jPanel9Layout);
        jPanel9Layout.setHorizontalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(jPanel9Layout.createSequentialGroup()
                        .add(julyCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(augestCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(septemberCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(octoberCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(novemberCheck))
                    .add(jPanel9Layout.createSequentialGroup()
                        .add(januaryCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(febraryCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(marchCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(aprilCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(mayCheck)))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
                    .add(juneCheck)
                    .add(decemberCheck))
                .addContainerGap(14, Short.MAX_VALUE))
        );
        jPanel9Layout.setVerticalGroup(
            jPanel9Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel9Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel9Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(januaryCheck)
                    .add(febraryCheck)
                    .add(marchCheck)
                    .add(aprilCheck)
                    .add(mayCheck)
                    .add(juneCheck))
                .addPreferredGap(LayoutStyle.RELATED, 27, Short.MAX_VALUE)
                .add(jPanel9Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(julyCheck)
                    .add(augestCheck)
                    .add(septemberCheck)
                    .add(octoberCheck)
                    .add(novemberCheck)
                    .add(decemberCheck))
                .addContainerGap())
        );

        // The three month buttons act on every month checkbox through getAllMonChecks.
        nothingButton_mon.setText("\u5168\u4e0d\u9009");
        nothingButton_mon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                nothingButton_monActionPerformed(evt);
            }
        });

        reverseButton_mon.setText("\u53cd\u9009");
        reverseButton_mon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                reverseButton_monActionPerformed(evt);
            }
        });

        allButton_mon.setText("\u5168\u9009");
        allButton_mon.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                allButton_monActionPerformed(evt);
            }
        });

        monSelEnableCheck.setText("\u9009\u62e9\u6267\u884c\u7684\u6708\u4efd");
        monSelEnableCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        monSelEnableCheck.setMargin(new Insets(0, 0, 0, 0));
        // The handler enables or disables the twelve month checkboxes and their three buttons
        // together.
        monSelEnableCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                monSelEnableCheckActionPerformed(evt);
            }
        });

        jLabel9.setText("\u6267\u884c\u4e8e:");

        jLabel10.setText("\u7b2c");

        dayIndexField.setEditable(true);
        // Replaces the combo's list with one preset entry. Because the field is editable, any
        // other day number is typed in, and getSelectedItem then returns the typed String.
        dayIndexField.setModel(new DefaultComboBoxModel<>(new String[] { "\u6700\u540e\u4e00\u5929" }));

        jLabel11.setText("\u5929");

        GroupLayout idxByDayPane_monLayout = new GroupLayout(idxByDayPane_mon);
        idxByDayPane_mon.setLayout(idxByDayPane_monLayout);
        idxByDayPane_monLayout.setHorizontalGroup(
            idxByDayPane_monLayout.createParallelGroup(GroupLayout.LEADING)
            .add(idxByDayPane_monLayout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel10)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(dayIndexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel11)
                .addContainerGap(229, Short.MAX_VALUE))
        );
        idxByDayPane_monLayout.setVerticalGroup(
            idxByDayPane_monLayout.createParallelGroup(GroupLayout.LEADING)
            .add(idxByDayPane_monLayout.createSequentialGroup()
                .addContainerGap()
                .add(idxByDayPane_monLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel10)
                    .add(dayIndexField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel11))
                .addContainerGap(23, Short.MAX_VALUE))
        );

        // This title is not compared in update: any selected sub-tab whose title differs from the
        // second one's is saved as idxByDay.
        runAtTab_mon.addTab("\u6309\u81ea\u7136\u65e5", idxByDayPane_mon);

        // The entries are plain strings, and update stores the chosen string itself, not its
        // position. The combo is not editable, so loadShMonthAttr can only reselect a stored value
        // that equals one of these entries.
        weekdayIndexBox.setModel(new DefaultComboBoxModel<>(new String[] { "\u7b2c\u4e00\u4e2a", "\u7b2c\u4e8c\u4e2a", "\u7b2c\u4e09\u4e2a", "\u7b2c\u56db\u4e2a", "\u6700\u540e\u4e00\u4e2a" }));

        // Weekday names stored by string, the same way as weekdayIndexBox. They are listed Monday
        // first, unlike the Sunday-first weekday flag string.
        weekdayEnumBox.setModel(new DefaultComboBoxModel<>(new String[] { "\u661f\u671f\u4e00", "\u661f\u671f\u4e8c", "\u661f\u671f\u4e09", "\u661f\u671f\u56db", "\u661f\u671f\u4e94", "\u661f\u671f\u516d", "\u661f\u671f\u65e5" }));

        GroupLayout idxByWeekDay_monLayout = new GroupLayout(idxByWeekDay_mon);
        idxByWeekDay_mon.setLayout(idxByWeekDay_monLayout);
        idxByWeekDay_monLayout.setHorizontalGroup(
            idxByWeekDay_monLayout.createParallelGroup(GroupLayout.LEADING)
            .add(idxByWeekDay_monLayout.createSequentialGroup()
                .addContainerGap()
                .add(weekdayIndexBox, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(weekdayEnumBox, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(153, Short.MAX_VALUE))
        );
        idxByWeekDay_monLayout.setVerticalGroup(
            idxByWeekDay_monLayout.createParallelGroup(GroupLayout.LEADING)
            .add(idxByWeekDay_monLayout.createSequentialGroup()
                .addContainerGap()
                .add(idxByWeekDay_monLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(weekdayIndexBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(weekdayEnumBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(23, Short.MAX_VALUE))
        );

        // Its title must equal the literal update compares with to store the idxByWeekDay mode.
        runAtTab_mon.addTab("\u6309\u661f\u671f\u65e5\u671f", idxByWeekDay_mon);

        jLabel19.setText("\u5728");

        jLabel20.setText("\u6267\u884c");

        GroupLayout runAtPanel2Layout = new GroupLayout(runAtPanel2);
        runAtPanel2.setLayout(runAtPanel2Layout);
        runAtPanel2Layout.setHorizontalGroup(
            runAtPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(runAtPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel19)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(runAtDayTimeField_mon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel20)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        runAtPanel2Layout.setVerticalGroup(
            runAtPanel2Layout.createParallelGroup(GroupLayout.LEADING)
            .add(runAtPanel2Layout.createSequentialGroup()
                .addContainerGap()
                .add(runAtPanel2Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel19)
                    .add(runAtDayTimeField_mon, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel20))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The month tab stacks the month enable checkbox, the month grid with its buttons, the
        // day-choice sub-tabs and the run-time row.
        GroupLayout monPaneLayout = new GroupLayout(monPane);
        monPane.setLayout(monPaneLayout);
        monPaneLayout.setHorizontalGroup(
            monPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(monPaneLayout.createSequentialGroup()
                .addContainerGap()
                .add(monPaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(2, monPaneLayout.createSequentialGroup()
                        .add(monPaneLayout.createParallelGroup(GroupLayout.TRAILING)
                            .add(monPaneLayout.createSequentialGroup()
                                .add(monSelEnableCheck)
                                .add(229, 229, 229))
                            .add(monPaneLayout.createSequentialGroup()
                                .add(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.RELATED)))
                        .add(monPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(nothingButton_mon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(reverseButton_mon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(allButton_mon, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(monPaneLayout.createSequentialGroup()
                        .add(jLabel9)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(runAtTab_mon, GroupLayout.DEFAULT_SIZE, 357, Short.MAX_VALUE)))
                .add(242, 242, 242))
            .add(monPaneLayout.createSequentialGroup()
                .add(runAtPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(537, Short.MAX_VALUE))
        );
        monPaneLayout.setVerticalGroup(
            monPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(monPaneLayout.createSequentialGroup()
                .addContainerGap()
                .add(monSelEnableCheck)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(monPaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(monPaneLayout.createSequentialGroup()
                        .add(allButton_mon)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(nothingButton_mon)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(reverseButton_mon))
                    .add(jPanel9, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(monPaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(jLabel9)
                    .add(runAtTab_mon, GroupLayout.PREFERRED_SIZE, 83, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(runAtPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .add(113, 113, 113))
        );

        tabPane.addTab("\u6708", monPane);

        // The year tab and each widget on it are created disabled, and no handler in this class
        // enables them. The tab can still be selected, and update then reads its spinner, list and
        // time field.
        yearPane.setEnabled(false);

        jLabel12.setText("\u6bcf");

        yearIntervalSpinner.setEnabled(false);

        jLabel13.setText("\u5e74\u6267\u884c\u4e00\u6b21");

        jLabel14.setText("\u8fd0\u884c\u4e8e:");

        // This must be a DefaultListModel, because getDaysInYearModel casts the list's model to
        // that type.
        daysInYearList.setModel(new DefaultListModel<>());
        daysInYearList.setEnabled(false);
        jScrollPane1.setViewportView(daysInYearList);

        dateInputPane_inYear.setEnabled(false);

        // The five list buttons are wired to handlers that edit daysInYearList through
        // getDaysInYearModel.
        addButton_dateInYear.setText("Add");
        addButton_dateInYear.setEnabled(false);
        addButton_dateInYear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                addButton_dateInYearActionPerformed(evt);
            }
        });

        editButton_dateInYear.setText("Edit");
        editButton_dateInYear.setEnabled(false);
        editButton_dateInYear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                editButton_dateInYearActionPerformed(evt);
            }
        });

        removeButton_dateInYear.setText("Remove");
        removeButton_dateInYear.setEnabled(false);
        removeButton_dateInYear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                removeButton_dateInYearActionPerformed(evt);
            }
        });

        upButton_dateInYear.setText("Up");
        upButton_dateInYear.setEnabled(false);
        upButton_dateInYear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                upButton_dateInYearActionPerformed(evt);
            }
        });

        downButton_dateInYear.setText("Down");
        downButton_dateInYear.setEnabled(false);
        downButton_dateInYear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                downButton_dateInYearActionPerformed(evt);
            }
        });

        jLabel21.setText("\u5728");

        jLabel22.setText("\u6267\u884c");

        runAtDayTimeField_year.setEnabled(false);

        GroupLayout runAtPanel3Layout = new GroupLayout(runAtPanel3);
        runAtPanel3.setLayout(runAtPanel3Layout);
        runAtPanel3Layout.setHorizontalGroup(
            runAtPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(runAtPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(jLabel21)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(runAtDayTimeField_year, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jLabel22)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        runAtPanel3Layout.setVerticalGroup(
            runAtPanel3Layout.createParallelGroup(GroupLayout.LEADING)
            .add(runAtPanel3Layout.createSequentialGroup()
                .addContainerGap()
                .add(runAtPanel3Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel21)
                    .add(runAtDayTimeField_year, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel22))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The year tab places the interval row, the date input with its list below it, the column
        // of list buttons to the right, and the run-time row at the bottom.
        GroupLayout yearPaneLayout = new GroupLayout(yearPane);
        yearPane.setLayout(yearPaneLayout);
        yearPaneLayout.setHorizontalGroup(
            yearPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(yearPaneLayout.createSequentialGroup()
                .add(yearPaneLayout.createParallelGroup(GroupLayout.LEADING)
                    .add(yearPaneLayout.createSequentialGroup()
                        .add(yearPaneLayout.createParallelGroup(GroupLayout.LEADING)
                            .add(yearPaneLayout.createSequentialGroup()
                                .add(12, 12, 12)
                                .add(yearPaneLayout.createParallelGroup(GroupLayout.LEADING)
                                    .add(yearPaneLayout.createSequentialGroup()
                                        .add(jLabel12)
                                        .addPreferredGap(LayoutStyle.RELATED)
                                        .add(yearIntervalSpinner, GroupLayout.PREFERRED_SIZE, 52, GroupLayout.PREFERRED_SIZE))
                                    .add(jLabel14))
                                .addPreferredGap(LayoutStyle.RELATED)
                                .add(yearPaneLayout.createParallelGroup(GroupLayout.TRAILING)
                                    .add(jLabel13)
                                    .add(dateInputPane_inYear, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .add(yearPaneLayout.createSequentialGroup()
                                .addContainerGap()
                                .add(jScrollPane1, GroupLayout.PREFERRED_SIZE, 134, GroupLayout.PREFERRED_SIZE)))
                        .add(14, 14, 14)
                        .add(yearPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
                            .add(downButton_dateInYear, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(GroupLayout.TRAILING, jSeparator1)
                            .add(addButton_dateInYear, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(editButton_dateInYear, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(removeButton_dateInYear, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .add(upButton_dateInYear, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                    .add(yearPaneLayout.createSequentialGroup()
                        .addContainerGap()
                        .add(runAtPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(428, Short.MAX_VALUE))
        );
        yearPaneLayout.setVerticalGroup(
            yearPaneLayout.createParallelGroup(GroupLayout.LEADING)
            .add(yearPaneLayout.createSequentialGroup()
                .addContainerGap()
                .add(yearPaneLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel12)
                    .add(yearIntervalSpinner, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .add(jLabel13))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(yearPaneLayout.createParallelGroup(GroupLayout.BASELINE)
                    .add(jLabel14)
                    .add(addButton_dateInYear)
                    .add(dateInputPane_inYear, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(yearPaneLayout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(yearPaneLayout.createSequentialGroup()
                        .add(editButton_dateInYear)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(removeButton_dateInYear)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(jSeparator1, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(upButton_dateInYear)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(downButton_dateInYear))
                    .add(jScrollPane1, 0, 0, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(runAtPanel3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(62, Short.MAX_VALUE))
        );

        tabPane.addTab("\u5e74", yearPane);

        // The tab pane fills the centre; the postpone and expiry strip is added at the south
        // below.
        add(tabPane, BorderLayout.CENTER);

        // A left-aligned flow layout keeps the south strip at its preferred width instead of
        // stretching it.
        jPanel12.setLayout(new FlowLayout(FlowLayout.LEFT));

        delayEnableCheck.setText("\u987a\u5ef6\u542f\u52a8\u3002\u65f6\u957f\uff1a");
        delayEnableCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Created disabled, and no code in this class enables it. Its handler only toggles the
        // delay field and the modify button.
        delayEnableCheck.setEnabled(false);
        delayEnableCheck.setMargin(new Insets(0, 0, 0, 0));
        delayEnableCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                delayEnableCheckActionPerformed(evt);
            }
        });

        // The field is read-only; rebind is the only place that sets its text.
        delayField.setEditable(false);
        delayField.setEnabled(false);

        modifyDelayButton.setText("\u4fee\u6539");
        modifyDelayButton.setEnabled(false);

        endTimeEnableCheck.setText("\u8ba1\u5212\u4efb\u52a1\u8fc7\u671f\u65f6\u95f4\uff1a");
        endTimeEnableCheck.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        // Created disabled, and no code in this class enables it; rebind still sets its selection
        // from the schedule.
        endTimeEnableCheck.setEnabled(false);
        endTimeEnableCheck.setMargin(new Insets(0, 0, 0, 0));
        endTimeEnableCheck.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                endTimeEnableCheckActionPerformed(evt);
            }
        });

        expireTimePicker.setEnabled(false);

        // Two rows: postpone check, field and button on top, expiry check and picker below.
        GroupLayout jPanel13Layout = new GroupLayout(jPanel13);
        jPanel13.setLayout(jPanel13Layout);
        jPanel13Layout.setHorizontalGroup(
            jPanel13Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel13Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel13Layout.createParallelGroup(GroupLayout.LEADING, false)
                    .add(jPanel13Layout.createSequentialGroup()
                        .add(delayEnableCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(delayField)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(modifyDelayButton))
                    .add(jPanel13Layout.createSequentialGroup()
                        .add(endTimeEnableCheck)
                        .addPreferredGap(LayoutStyle.RELATED)
                        .add(expireTimePicker, GroupLayout.PREFERRED_SIZE, 193, GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        jPanel13Layout.setVerticalGroup(
            jPanel13Layout.createParallelGroup(GroupLayout.LEADING)
            .add(jPanel13Layout.createSequentialGroup()
                .addContainerGap()
                .add(jPanel13Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(delayEnableCheck)
                    .add(modifyDelayButton)
                    .add(delayField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.RELATED)
                .add(jPanel13Layout.createParallelGroup(GroupLayout.BASELINE)
                    .add(endTimeEnableCheck)
                    .add(expireTimePicker, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        jPanel12.add(jPanel13);

        add(jPanel12, BorderLayout.SOUTH);
    }//GEN-END:initComponents

    /**
     * Shows the time-point panel only while the checkbox is selected. rebind calls this after
     * loading an hour schedule, so visibility follows the loaded state without a click.
     */
    private void assignsRunTimeInHourCheckActionPerformed(ActionEvent evt) {//GEN-FIRST:event_assignsRunTimeInHourCheckActionPerformed
        runtimeOnHourModePanel.setVisible(assignsRunTimeInHourCheck.isSelected());
        String t = runPointInHourField.getText();
        // Only an empty field is reset; whitespace or malformed text is kept as it is.
        if (t.length() == 0) {
            runPointInHourField.setText("00:00");
        }
    }//GEN-LAST:event_assignsRunTimeInHourCheckActionPerformed

    /**
     * Moves the selected year date one place down and keeps it selected. For example, with [a, b,
     * c] and b selected (index 1), removing b gives [a, c], inserting at 2 gives [a, c, b], and
     * index 2 is selected.
     */
    private void downButton_dateInYearActionPerformed(ActionEvent evt) {//GEN-FIRST:event_downButton_dateInYearActionPerformed
        int idx = daysInYearList.getSelectedIndex();
        // No selection (-1) or the last row means there is nothing to move, so the empty branch
        // leaves the list as it is.
        if ((idx == -1) || (idx == getDaysInYearModel().size() - 1)) {
        } else {
            Object o = getDaysInYearModel().getElementAt(idx);
            // The element is removed before it is inserted, so idx + 1 then addresses the slot
            // just after the element that followed it.
            getDaysInYearModel().remove(idx);
            getDaysInYearModel().add(idx + 1, o);
            // Reselecting moves the highlight with the entry, so repeated clicks keep moving the
            // same date.
            daysInYearList.setSelectedIndex(idx + 1);
        }
    }//GEN-LAST:event_downButton_dateInYearActionPerformed

    /**
     * Moves the selected year date one place up. For example, with [a, b, c] and c selected (index
     * 2), removing c gives [a, b], inserting at 1 gives [a, c, b], and index 1 is selected.
     */
    private void upButton_dateInYearActionPerformed(ActionEvent evt) {//GEN-FIRST:event_upButton_dateInYearActionPerformed
        int idx = daysInYearList.getSelectedIndex();
        // A single test covers both no selection (-1) and the top row.
        if (idx <= 0) {
            return;
        }
        Object o = getDaysInYearModel().getElementAt(idx);
        getDaysInYearModel().remove(idx);
        getDaysInYearModel().add(idx - 1, o);
        daysInYearList.setSelectedIndex(idx - 1);
    }//GEN-LAST:event_upButton_dateInYearActionPerformed

    /**
     * Deletes the selected entry; with nothing selected the list is left as it is.
     */
    private void removeButton_dateInYearActionPerformed(ActionEvent evt) {//GEN-FIRST:event_removeButton_dateInYearActionPerformed
        int idx = daysInYearList.getSelectedIndex();
        if (idx == -1) {
            return;
        }
        getDaysInYearModel().remove(idx);
    }//GEN-LAST:event_removeButton_dateInYearActionPerformed

    /**
     * Overwrites the selected entry with the date pane's current value. Unlike add, it does not
     * check whether that value is already in the list.
     */
    private void editButton_dateInYearActionPerformed(ActionEvent evt) {//GEN-FIRST:event_editButton_dateInYearActionPerformed
        // The value is read before the selection check; with nothing selected it is simply
        // discarded.
        String s = (String) dateInputPane_inYear.getValue();
        int idx = daysInYearList.getSelectedIndex();
        if (idx == -1) {
            return;
        }
        getDaysInYearModel().setElementAt(s, idx);
    }//GEN-LAST:event_editButton_dateInYearActionPerformed

    /**
     * Appends the date pane's value at the end unless an equal string is already present, so
     * repeated clicks do not duplicate a date.
     */
    private void addButton_dateInYearActionPerformed(ActionEvent evt) {//GEN-FIRST:event_addButton_dateInYearActionPerformed
        String s = (String) dateInputPane_inYear.getValue();
        if (!getDaysInYearModel().contains(s)) {
            getDaysInYearModel().addElement(s);
        }
    }//GEN-LAST:event_addButton_dateInYearActionPerformed

    /**
     * The cast relies on initComponents having installed a DefaultListModel; any other model makes
     * it throw ClassCastException.
     */
    DefaultListModel getDaysInYearModel() {
        return (DefaultListModel) daysInYearList.getModel();
    }

    /**
     * Flips each weekday checkbox. The button is disabled together with the checkboxes while
     * weekday selection is off.
     */
    private void reverseButton_weekActionPerformed(ActionEvent evt) {//GEN-FIRST:event_reverseButton_weekActionPerformed
        for (JCheckBox c : getAllWeekdayChecks()) {
            c.setSelected(!c.isSelected());
        }
    }//GEN-LAST:event_reverseButton_weekActionPerformed

    /**
     * Clears all seven weekday checkboxes.
     */
    private void noneButton_weekActionPerformed(ActionEvent evt) {//GEN-FIRST:event_noneButton_weekActionPerformed
        for (JCheckBox c : getAllWeekdayChecks()) {
            c.setSelected(false);
        }
    }//GEN-LAST:event_noneButton_weekActionPerformed

    /**
     * Selects all seven weekday checkboxes.
     */
    private void allButton_weekActionPerformed(ActionEvent evt) {//GEN-FIRST:event_allButton_weekActionPerformed
        for (JCheckBox c : getAllWeekdayChecks()) {
            c.setSelected(true);
        }
    }//GEN-LAST:event_allButton_weekActionPerformed

    /**
     * Flips each month checkbox. The button is disabled together with the checkboxes while month
     * selection is off.
     */
    private void reverseButton_monActionPerformed(ActionEvent evt) {//GEN-FIRST:event_reverseButton_monActionPerformed
        for (JCheckBox c : getAllMonChecks()) {
            c.setSelected(!c.isSelected());
        }
    }//GEN-LAST:event_reverseButton_monActionPerformed

    /**
     * Clears all twelve month checkboxes.
     */
    private void nothingButton_monActionPerformed(ActionEvent evt) {//GEN-FIRST:event_nothingButton_monActionPerformed
        for (JCheckBox c : getAllMonChecks()) {
            c.setSelected(false);
        }
    }//GEN-LAST:event_nothingButton_monActionPerformed

    /**
     * Selects all twelve month checkboxes.
     */
    private void allButton_monActionPerformed(ActionEvent evt) {//GEN-FIRST:event_allButton_monActionPerformed
        for (JCheckBox c : getAllMonChecks()) {
            c.setSelected(true);
        }
    }//GEN-LAST:event_allButton_monActionPerformed

    /**
     * Enables or disables the month checkboxes and their buttons to follow monSelEnableCheck. The
     * selections are kept while disabled, and update saves them along with the enable flag.
     */
    private void monSelEnableCheckActionPerformed(ActionEvent evt) {//GEN-FIRST:event_monSelEnableCheckActionPerformed
        boolean enable = monSelEnableCheck.isSelected();
        januaryCheck.setEnabled(enable);
        febraryCheck.setEnabled(enable);
        marchCheck.setEnabled(enable);
        aprilCheck.setEnabled(enable);
        mayCheck.setEnabled(enable);
        juneCheck.setEnabled(enable);
        julyCheck.setEnabled(enable);
        augestCheck.setEnabled(enable);
        septemberCheck.setEnabled(enable);
        octoberCheck.setEnabled(enable);
        novemberCheck.setEnabled(enable);
        decemberCheck.setEnabled(enable);
        allButton_mon.setEnabled(enable);
        reverseButton_mon.setEnabled(enable);
        nothingButton_mon.setEnabled(enable);
    }//GEN-LAST:event_monSelEnableCheckActionPerformed

    /**
     * Enables or disables the weekday checkboxes and their buttons to follow
     * weekdaySelectEnableCheck. The checked days survive being disabled.
     */
    private void weekdaySelectEnableCheckActionPerformed(ActionEvent evt) {//GEN-FIRST:event_weekdaySelectEnableCheckActionPerformed
        boolean enable = weekdaySelectEnableCheck.isSelected();

        mondayCheck.setEnabled(enable);
        fridayCheck.setEnabled(enable);
        tuesdayCheck.setEnabled(enable);
        sundayCheck.setEnabled(enable);
        wendesdayCheck.setEnabled(enable);
        thursdayCheck.setEnabled(enable);
        saturdayCheck.setEnabled(enable);
        allButton_week.setEnabled(enable);
        noneButton_week.setEnabled(enable);
        reverseButton_week.setEnabled(enable);
    }//GEN-LAST:event_weekdaySelectEnableCheckActionPerformed

    /**
     * Enables the delay field and the modify button only while postponing is selected.
     */
    private void delayEnableCheckActionPerformed(ActionEvent evt) {//GEN-FIRST:event_delayEnableCheckActionPerformed
        delayField.setEnabled(delayEnableCheck.isSelected());
        modifyDelayButton.setEnabled(delayEnableCheck.isSelected());
    }//GEN-LAST:event_delayEnableCheckActionPerformed

    /**
     * Enables the expiry picker only while expiry is selected.
     */
    private void endTimeEnableCheckActionPerformed(ActionEvent evt) {//GEN-FIRST:event_endTimeEnableCheckActionPerformed
        expireTimePicker.setEnabled(endTimeEnableCheck.isSelected());
    }//GEN-LAST:event_endTimeEnableCheckActionPerformed

    /**
     * Loads a schedule into the panel. It first sets the expiry and postpone controls, which all
     * modes share, then loads only the tab matching the basic attribute's recur mode and selects
     * that tab. Widgets on the other tabs keep whatever they held before, so a reused panel can
     * show earlier values on tabs that were not loaded.
     */
    void rebind(ShSchedule sch) {
        // The checkbox is set before the picker, and its handler runs after both, so the picker
        // ends up enabled exactly when expiry is on.
        endTimeEnableCheck.setSelected(sch.isExpireEnable());
        try {
            // A null expire time clears the picker; otherwise a new Date is built from the
            // millisecond value.
            expireTimePicker.setSelectedDate(sch.getExpireTime() == null ? null : new Date(sch.getExpireTime().getTime()));
        } catch (ParseException ex) {
            // A date the picker rejects is only logged, and loading goes on with the rest of the
            // schedule.
            log.error(ex.toString());
        }
        endTimeEnableCheckActionPerformed(null);

        ShBasicAttr at = sch.getBasicAttr(true);
        // The postpone flag is set first, then its handler runs so the delay field and button take
        // the matching enabled state.
        delayEnableCheck.setSelected(at.isPostponeEnable());
        delayEnableCheckActionPerformed(null);
        // The count is shown as a plain decimal string; for example, 30 becomes "30".
        delayField.setText(Integer.toString(at.getPostponeNumber()));
        // One loader and one tab for each recur mode. Only the pane passed to setSelectedComponent
        // decides which tab shows, not the order of the cases.
        switch (at.getRecurMode()) {
            case week:
                loadShWeekAttr(sch);
                tabPane.setSelectedComponent(weekPane);
                break;
            case mon:
                loadShMonthAttr(sch);
                tabPane.setSelectedComponent(monPane);
                break;
            case year:
                loadShYearAttr(sch);
                tabPane.setSelectedComponent(yearPane);
                break;
            case min:
                loadShMinAttr(sch);
                tabPane.setSelectedComponent(minPane);
                break;
            case hour:
                loadShHourAttr(sch);
                tabPane.setSelectedComponent(hourPane);
                // Runs after loading, so the time-point panel's visibility and the 00:00 fallback
                // follow the loaded checkbox.
                assignsRunTimeInHourCheckActionPerformed(null);
                break;
            case day:
                loadShDayAttr(sch);
                tabPane.setSelectedComponent(dayPane);
                break;

        }
    }

    /**
     * Loads the weekday flags Sunday first; for example, "0100010" checks Monday and Friday. A
     * null flag string becomes "null" plus padding under string concatenation, so no day is
     * checked. Finally it copies the start time.
     */
    private void loadShWeekAttr(ShSchedule sch) {
        ShWeekAttr at = sch.getWeekAttr();
        // The enable flag is set before its handler runs below, so the day checkboxes take the
        // matching enabled state.
        weekdaySelectEnableCheck.setSelected(at.isWeekDateEnable());
        // padded so that a short flag string leaves the missing days unchecked
        char[] enables = (at.getWeekDateAttr() + "       ").toCharArray();
        // Only the character '1' checks a day; '0', a padding space or any other character leaves
        // it unchecked.
        sundayCheck.setSelected(enables[0] == '1');
        mondayCheck.setSelected(enables[1] == '1');
        tuesdayCheck.setSelected(enables[2] == '1');
        wendesdayCheck.setSelected(enables[3] == '1');
        thursdayCheck.setSelected(enables[4] == '1');
        fridayCheck.setSelected(enables[5] == '1');
        saturdayCheck.setSelected(enables[6] == '1');
        // The handler runs after every checkbox is set, so it enables or disables them according
        // to the loaded flag.
        weekdaySelectEnableCheckActionPerformed(null);
        runAtDayTimeField_week.setText(sch.getStartTimeInDay());
    }

    /**
     * Loads the month flags January first, padded to twelve characters. For example,
     * "100000000001" checks only January and December, and a shorter string leaves the missing
     * months unchecked. It then selects the day-choice sub-tab, fills all three day-choice combos
     * and copies the start time.
     */
    private void loadShMonthAttr(ShSchedule sch) {
        ShMonthAttr at = sch.getMonthAttr();
        monSelEnableCheck.setSelected(at.isMonthControlEnable());
        char[] enables = (at.getMonthEnableString() + "            ").toCharArray();
        // As with weekdays, only '1' checks a month; a null string reads as "null" and checks
        // none.
        januaryCheck.setSelected(enables[0] == '1');
        febraryCheck.setSelected(enables[1] == '1');
        marchCheck.setSelected(enables[2] == '1');
        aprilCheck.setSelected(enables[3] == '1');
        mayCheck.setSelected(enables[4] == '1');
        juneCheck.setSelected(enables[5] == '1');
        julyCheck.setSelected(enables[6] == '1');
        augestCheck.setSelected(enables[7] == '1');
        septemberCheck.setSelected(enables[8] == '1');
        octoberCheck.setSelected(enables[9] == '1');
        novemberCheck.setSelected(enables[10] == '1');
        decemberCheck.setSelected(enables[11] == '1');
        // Only the exact value idxByWeekDay selects the weekday sub-tab; idxByDay, null or any
        // other value falls back to the day-number sub-tab.
        if ("idxByWeekDay".equals(at.getMonthDateControlMode())) {
            runAtTab_mon.setSelectedComponent(idxByWeekDay_mon);
        } else {
            runAtTab_mon.setSelectedComponent(idxByDayPane_mon);
        }


        // dayIndexField is editable, so any stored string shows. The two weekday combos are not
        // editable, and JComboBox leaves their selection unchanged when the stored string is not
        // one of their entries.
        dayIndexField.setSelectedItem(at.getRunAtDayInMonth());
        weekdayIndexBox.setSelectedItem(at.getRunAtWeekIdx());
        weekdayEnumBox.setSelectedItem(at.getRunAtWeekDateName());
        // Brings the month checkboxes' enabled state in line with the enable flag loaded above.
        monSelEnableCheckActionPerformed(null);
        runAtDayTimeField_mon.setText(sch.getStartTimeInDay());
    }

    private void loadShYearAttr(ShSchedule sch) {
        // The interval number is boxed as an Integer, the type update casts the spinner's value
        // back to.
        yearIntervalSpinner.setValue(sch.getBasicAttr(true).getIntervalNumber());
    }

    private void loadShMinAttr(ShSchedule sch) {
        // The spinner shows the stored minute interval; update reads it back through the same
        // Integer cast.
        minIntervalSpinner.setValue(sch.getBasicAttr(true).getIntervalNumber());
    }

    /**
     * Restores the hour interval, then parses the help info as a ';'-separated key/value string.
     * The keys are the names update writes, and any missing key falls back to the default given
     * here.
     */
    private void loadShHourAttr(ShSchedule sch) {
        hourIntervalSpinner.setValue(sch.getBasicAttr(true).getIntervalNumber());
        SimpleStringMapComposer m = new SimpleStringMapComposer(sch.getHelpInfo(), ";", false);
        // Both checkbox keys default to "true", so a schedule with no help info shows the
        // time-point checkbox selected with a 00:00 offset.
        assignsRunTimeInHourCheck.setSelected(Numtool.parseBoolean(m.getVal("assignsRunTimeInHourCheck", "true")));
        runPointInHourField.setText(m.getVal("runPointInHourField", "00:00"));
        runOnOvertimeFirstCheck.setSelected(Numtool.parseBoolean(m.getVal("runOnOvertimeFirstCheck", "true")));
    }

    private void loadShDayAttr(ShSchedule sch) {
        // The day tab is the only one whose start time is loaded with setValue instead of setText.
        dayIntervalSpinner.setValue(sch.getBasicAttr(true).getIntervalNumber());
        runAtDayTimeField_day.setValue(sch.getStartTimeInDay());

    }

    /**
     * Months in calendar order, January first: the same order update uses when it builds the month
     * flag string.
     */
    private JCheckBox[] getAllMonChecks() {
        return new JCheckBox[]{januaryCheck, febraryCheck, marchCheck, aprilCheck, mayCheck, juneCheck, julyCheck, augestCheck, septemberCheck, octoberCheck, novemberCheck, decemberCheck};
    }

    /**
     * Sunday first, matching the character order of the weekday flag string in update and
     * loadShWeekAttr.
     */
    private JCheckBox[] getAllWeekdayChecks() {
        return new JCheckBox[]{sundayCheck, mondayCheck, tuesdayCheck, wendesdayCheck, thursdayCheck, fridayCheck, saturdayCheck};
    }

    /**
     * Writes the panel into a schedule. It marks the schedule as recurring, then branches on the
     * selected tab's title, so the tab showing decides the recur mode and only that tab's widgets
     * are saved. Each branch records the interval unit as the name of the matching RecurMode
     * constant.
     */
    void update(ShSchedule sch) {
        sch.setExecModeId(SchConst.FreqMode.Recur.toString());
        ShBasicAttr basicAttr = sch.getBasicAttr(true);
        // The branches below modify basicAttr after it has already been set on the schedule.
        sch.setBasicAttr(basicAttr);
        int idx = tabPane.getSelectedIndex();
        // The title is compared with the literals below, which must equal the titles given to
        // addTab. A title that matches no branch leaves only the exec mode and the basic attribute
        // written.
        String title = tabPane.getTitleAt(idx);
        if ("分钟".equals(title)) {
            // The cast needs an Integer, which the spinner's default number model supplies; the
            // same holds for the other interval spinners.
            int interval = ((Integer) minIntervalSpinner.getValue());
            basicAttr.setIntervalNumber(interval);
            ShBasicAttr.RecurMode recurMode = ShBasicAttr.RecurMode.min;
            basicAttr.setIntervalTimeUnit(recurMode.toString());
        } else if ("小时".equals(title)) {
            int interval = ((Integer) hourIntervalSpinner.getValue());
            basicAttr.setIntervalNumber(interval);
            ShBasicAttr.RecurMode recurMode = ShBasicAttr.RecurMode.hour;
            basicAttr.setIntervalTimeUnit(recurMode.toString());
            //help info settings
            SimpleStringMapComposer m = new SimpleStringMapComposer();
            m.putVal("assignsRunTimeInHourCheck", assignsRunTimeInHourCheck.isSelected());
            m.putVal("runOnOvertimeFirstCheck", runOnOvertimeFirstCheck.isSelected());
            m.putVal("runPointInHourField", runPointInHourField.getText());
            sch.setHelpInfo(m.toString());
        } else if ("天".equals(title)) {
            int interval = ((Integer) dayIntervalSpinner.getValue());
            basicAttr.setIntervalNumber(interval);
            ShBasicAttr.RecurMode recurMode = ShBasicAttr.RecurMode.day;
            basicAttr.setIntervalTimeUnit(recurMode.toString());
            sch.setStartTimeInDay((String) runAtDayTimeField_day.getValue());
        } else if ("星期".equals(title)) {
            //basic table settings
            ShBasicAttr.RecurMode recurMode = ShBasicAttr.RecurMode.week;
            basicAttr.setIntervalTimeUnit(recurMode.toString());
            //week attr settings
            ShWeekAttr at = new ShWeekAttr(sch.getDomainId(), sch.getFlowId(), sch.getSaveSerial(), sch.getNodeId());
            // A new week attribute is built from the schedule's domain, flow, save serial and node
            // ids on every save from this tab.
            at.setWeekDateEnable(weekdaySelectEnableCheck.isSelected());
            // Seven characters, Sunday first; with Monday and Friday checked the result is
            // "0100010".
            StringBuilder sb = new StringBuilder();
            sb.append((sundayCheck.isSelected() ? '1' : '0'));
            sb.append((mondayCheck.isSelected() ? '1' : '0'));
            sb.append((tuesdayCheck.isSelected() ? '1' : '0'));
            sb.append((wendesdayCheck.isSelected() ? '1' : '0'));
            sb.append((thursdayCheck.isSelected() ? '1' : '0'));
            sb.append((fridayCheck.isSelected() ? '1' : '0'));
            sb.append((saturdayCheck.isSelected() ? '1' : '0'));
            // Saved whatever the enable flag says, so turning weekday selection off keeps the
            // chosen days for later.
            at.setWeekDateAttr(sb.toString());
            sch.setWeekAttr(at);
            // The week tab's own time field supplies the start time; each tab keeps a separate
            // one.
            sch.setStartTimeInDay((String) runAtDayTimeField_week.getValue());
        } else if ("月".equals(title)) {
            //basic settings
            ShBasicAttr.RecurMode recurMode = ShBasicAttr.RecurMode.mon;
            basicAttr.setIntervalTimeUnit(recurMode.toString());
            //month attr settings
            ShMonthAttr at = new ShMonthAttr(sch.getDomainId(), sch.getFlowId(), sch.getSaveSerial(), sch.getNodeId());

            // A new month attribute is filled the same way as the week one, starting with the
            // month enable flag.
            at.setMonthControlEnable(monSelEnableCheck.isSelected());
            // Twelve characters, January first; with January and December checked the result is
            // "100000000001".
            StringBuilder sb = new StringBuilder();
            sb.append((januaryCheck.isSelected() ? '1' : '0'));
            sb.append((febraryCheck.isSelected() ? '1' : '0'));
            sb.append((marchCheck.isSelected() ? '1' : '0'));
            sb.append((aprilCheck.isSelected() ? '1' : '0'));
            sb.append((mayCheck.isSelected() ? '1' : '0'));
            sb.append((juneCheck.isSelected() ? '1' : '0'));
            sb.append((julyCheck.isSelected() ? '1' : '0'));
            sb.append((augestCheck.isSelected() ? '1' : '0'));
            sb.append((septemberCheck.isSelected() ? '1' : '0'));
            sb.append((octoberCheck.isSelected() ? '1' : '0'));
            sb.append((novemberCheck.isSelected() ? '1' : '0'));
            sb.append((decemberCheck.isSelected() ? '1' : '0'));
            at.setMonthEnableString(sb.toString());
            // Always true from this panel; the sub-tab read next decides how the day is picked.
            at.setRunAtDayEnable(true);
            int idxm = runAtTab_mon.getSelectedIndex();
            String titlem = runAtTab_mon.getTitleAt(idxm);
            String monthDateControlMode;
            // Only the second sub-tab's title maps to idxByWeekDay. Any other title stores
            // idxByDay, the value loadShMonthAttr also treats as its default.
            if ("按星期日期".equals(titlem)) {
                monthDateControlMode = "idxByWeekDay";
            } else {
                monthDateControlMode = "idxByDay";
            }
            at.setMonthDateControlMode(monthDateControlMode);
            // All three day choices are stored whichever sub-tab is selected, so switching the
            // mode later still finds both kinds of values.
            at.setRunAtDayInMonth((String) dayIndexField.getSelectedItem());
            at.setRunAtWeekIdx((String) weekdayIndexBox.getSelectedItem());
            at.setRunAtWeekDateName((String) weekdayEnumBox.getSelectedItem());

            sch.setMonthAttr(at);
            sch.setStartTimeInDay((String) runAtDayTimeField_mon.getValue());
        } else if ("年".equals(title)) {
            // Unlike the week and month branches, the year branch writes the interval number from
            // its spinner.
            int interval = ((Integer) yearIntervalSpinner.getValue());
            basicAttr.setIntervalNumber(interval);
            ShBasicAttr.RecurMode recurMode = ShBasicAttr.RecurMode.year;
            basicAttr.setIntervalTimeUnit(recurMode.toString());
            ShYearAttr at = new ShYearAttr(sch.getDomainId(), sch.getFlowId(), sch.getSaveSerial(), sch.getNodeId());

            StringBuffer sb = new StringBuffer();
            // Joins the list entries in display order, each followed by ';'. Entries "a" and "b"
            // give "a;b;", and cutting the last character leaves "a;b".
            for (int i = 0; i < daysInYearList.getElementCount(); i++) {
                Object o = daysInYearList.getElementAt(i);
                sb.append(o).append(';');
            }
            // drop the trailing separator
            Stringtool.reduceLength(sb, 1);
            at.setDateInYear(sb.toString());
            // The year tab's own time field supplies the start time.
            sch.setStartTimeInDay((String) runAtDayTimeField_year.getValue());
            // The message dialog opens after the year fields are collected, on every save made
            // from this tab.
            Wftool.messageDialog("不支持", 0, "按年定制的计划任务暂时不支持。请不要按年定制，否则可能引起执行故障。\n\n如有需求，请向开发小组反映。");
        }

    }
}
