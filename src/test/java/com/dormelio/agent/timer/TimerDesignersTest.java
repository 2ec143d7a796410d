/*
 * Tests the schedule designer and TimeWindowChecker. Most schedule tests put an ShSchedule on a
 * Schedule node, open the designer, press 确定, save and reload, then ask the reloaded schedule for
 * next run times. Others enter data through the absolute-time picker or the preview pane. The
 * time-window test fills the checker's tables through their popups, checks how 插入 maps a sorted
 * view row back to the model, and builds a TimeWindowChecker from the node's saved properties. Two
 * tests use ShSchedule and TimeWindowChecker directly, with no GUI.
 */
package com.dormelio.agent.timer;

import static org.junit.Assert.*;

import com.dormelio.agent.DesignerSupport;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.sch.ShAbsoluteRunTime;
import com.dormelio.pub.sch.ShBasicAttr;
import com.dormelio.pub.sch.ShMonthAttr;
import com.dormelio.pub.sch.ShSchedule;
import com.dormelio.pub.sch.ShWeekAttr;
import com.dormelio.studio.agent.timer.nd.DatePatternTable;
import com.dormelio.studio.agent.timer.nd.TimwinTable;

import java.sql.Timestamp;
import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.assertj.swing.core.MouseButton;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.junit.After;
import org.junit.Test;

/** the schedule designer and the time-window check. */
public class TimerDesignersTest
{
    /**
     * Runs after every test, failed ones too, so stray windows from one test do not block the
     * next.
     */
    @After
    public void tidy()
    {
        DesignerSupport.closeStray();
    }

    /**
     * Builds a "Recur" schedule for the node's ids, running at the given time of day, with its
     * interval unit taken from mode; the flag and timestamp are false and epoch zero, where the
     * expiry test passes true and a real limit.
     */
    static ShSchedule recur(WfNodeRt n, ShBasicAttr.RecurMode mode, String start)
    {
        ShSchedule s = new ShSchedule(n.getDomainId(), n.getFlowId(), n.getSaveSerial(), n.getNodeId(), "Recur", start, "", "",
                "", false, new Timestamp(0), "");
        s.getBasicAttr(true).setIntervalTimeUnit(mode.toString());
        return s;
    }

    /** Opens the designer on the node (given schedule already on it), answers 确定, saves and reloads. */
    static ShSchedule designOkSaveReload(WfNodeRt n, ShSchedule given) throws Exception
    {
        // The schedule is put on the node on the event dispatch thread before the designer opens,
        // so the designer starts from it.
        GuiActionRunner.execute(() -> n.setComplexData(given));
        DialogFixture d = DesignerSupport.designer(n);
        DesignerSupport.closeBy(d.target(), "确定");
        // After 确定 the node must still carry an ShSchedule, so the designer writes one back rather
        // than clearing it.
        assertTrue(n.getComplexData() instanceof ShSchedule);
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        assertTrue("schedule restored after reload: " + r.getComplexData(), r.getComplexData() instanceof ShSchedule);
        return (ShSchedule) r.getComplexData();
    }

    /**
     * Timestamp.valueOf needs yyyy-mm-dd hh:mm:ss and throws IllegalArgumentException otherwise.
     */
    static Timestamp ts(String s)
    {
        return Timestamp.valueOf(s);
    }

    /** a daily schedule at 08:30 kept through the designer, a save and a reload. */
    @Test
    public void dailyScheduleSurvivesDesignerAndReload() throws Exception
    {
        DesignerSupport.newFlow("Sch");
        WfNodeRt n = DesignerSupport.addNode("timer", "Schedule");
        ShSchedule s = designOkSaveReload(n, recur(n, ShBasicAttr.RecurMode.day, "08:30:00"));
        assertEquals("Recur", s.getExecModeId());
        // Asked at 07:00, the next run is 08:30 the same day; asked at 09:00, after that day's
        // run, it is 08:30 the next day.
        assertEquals(ts("2027-01-04 08:30:00"), s.getNextRunTime(ts("2027-01-04 07:00:00")));
        assertEquals(ts("2027-01-05 08:30:00"), s.getNextRunTime(ts("2027-01-04 09:00:00")));
    }

    /** weekly on Monday and Friday. */
    @Test
    public void weeklyScheduleOnMondayAndFriday() throws Exception
    {
        DesignerSupport.newFlow("Week");
        WfNodeRt n = DesignerSupport.addNode("timer", "Schedule");
        ShSchedule given = recur(n, ShBasicAttr.RecurMode.week, "10:00:00");
        ShWeekAttr w = new ShWeekAttr(n.getDomainId(), n.getFlowId(), n.getSaveSerial(), n.getNodeId());
        w.setWeekDateEnable(true);
        // The week string starts as seven zeros, so the two days come only from the button clicks
        // below.
        w.setWeekDateAttr("0000000");
        given.setWeekAttr(w);
        GuiActionRunner.execute(() -> n.setComplexData(given));
        DialogFixture d = DesignerSupport.designer(n);
        for (String day : Arrays.asList("星期一", "星期五"))
            DesignerSupport.robot().click(button(d, day));
        DesignerSupport.closeBy(d.target(), "确定");
        ShSchedule s = (ShSchedule) DesignerSupport.saveAndReload(n).getComplexData();
        // 2027-01-05 is a Tuesday: next Friday 01-08, then Monday 01-11
        Timestamp t1 = s.getNextRunTime(ts("2027-01-05 12:00:00"));
        assertEquals(ts("2027-01-08 10:00:00"), t1);
        // Passing the last result back gives the following run, so getNextRunTime returns a time
        // strictly after its argument.
        assertEquals(ts("2027-01-11 10:00:00"), s.getNextRunTime(t1));
    }

    /** a list of two absolute times made with the picker, kept after a save, a reload and a reopening. */
    @Test
    public void absoluteTimeListSurvives() throws Exception
    {
        DesignerSupport.newFlow("Abs");
        WfNodeRt n = DesignerSupport.addNode("timer", "Schedule");
        DialogFixture d = DesignerSupport.designer(n);
        DesignerSupport.robot().click(button(d, "绝对时间执行"));
        com.dormelio.agent.timer.gui.ScheduleAbsolutePane ap = (com.dormelio.agent.timer.gui.ScheduleAbsolutePane) DesignerSupport
                .robot().finder().find(d.target(), c -> c instanceof com.dormelio.agent.timer.gui.ScheduleAbsolutePane);
        com.sunking.swing.JDatePicker dp = (com.sunking.swing.JDatePicker) DesignerSupport.robot().finder().find(ap,
                c -> c instanceof com.sunking.swing.JDatePicker);
        // Added later time first; the runs below still come out in time order, so the order of
        // adding does not matter.
        for (String t : Arrays.asList("2027-03-01 09:15:00", "2027-02-01 18:00:00")) {
            GuiActionRunner.execute(() -> dp.setSelectedDate(ts(t)));
            DesignerSupport.robot().click(button(d, "Add"));
        }
        DesignerSupport.closeBy(d.target(), "确定");
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        // Reopening the reloaded node and pressing 确定 again must keep the same two times.
        DialogFixture d2 = DesignerSupport.designer(r);
        DesignerSupport.closeBy(d2.target(), "确定");
        ShSchedule s = (ShSchedule) r.getComplexData();
        assertEquals("AbsoluteTime", s.getExecModeId());
        assertEquals(2, s.getAbsoluteRuntimeList().size());
        Timestamp t1 = s.getNextRunTime(ts("2027-01-01 00:00:00"));
        assertEquals(ts("2027-02-01 18:00:00"), t1);
        assertEquals(ts("2027-03-01 09:15:00"), s.getNextRunTime(t1));
        // Asked at the last time itself, there is no later run, so the result is null.
        assertNull(s.getNextRunTime(ts("2027-03-01 09:15:00")));
    }

    /** the preview lists the next run times from the start time given. */
    @Test
    public void previewListsNextRunTimes() throws Exception
    {
        DesignerSupport.newFlow("Prev");
        WfNodeRt n = DesignerSupport.addNode("timer", "Schedule");
        GuiActionRunner.execute(() -> n.setComplexData(recur(n, ShBasicAttr.RecurMode.day, "08:30:00")));
        DialogFixture d = DesignerSupport.designer(n);
        DesignerSupport.robot().click(button(d, "预览"));
        com.dormelio.agent.timer.gui.SchedulePreviewPane pp = (com.dormelio.agent.timer.gui.SchedulePreviewPane) DesignerSupport.robot()
                .finder().find(d.target(), c -> c instanceof com.dormelio.agent.timer.gui.SchedulePreviewPane);
        com.sunking.swing.JDatePicker dp = (com.sunking.swing.JDatePicker) DesignerSupport.robot().finder().find(pp,
                c -> c instanceof com.sunking.swing.JDatePicker);
        // A start of 09:00, after that day's 08:30, makes the first previewed run fall on the next
        // day.
        GuiActionRunner.execute(() -> dp.setSelectedDate(ts("2027-01-04 09:00:00")));
        DesignerSupport.robot().click(button(d, "计算"));
        JTable t = (JTable) DesignerSupport.robot().finder().find(pp, c -> c instanceof JTable);
        // Column 1 of the preview table holds the run times, one per row, in order.
        assertTrue(t.getRowCount() >= 2);
        assertEquals(ts("2027-01-05 08:30:00"), t.getValueAt(0, 1));
        assertEquals(ts("2027-01-06 08:30:00"), t.getValueAt(1, 1));
        DesignerSupport.closeBy(d.target(), "取消");
    }

    /**
     * Only showing buttons are matched, because hidden panes may hold buttons with the same text
     * and the finder fails on more than one match.
     */
    static java.awt.Component button(DialogFixture d, String text)
    {
        return DesignerSupport.robot().finder().find(d.target(), c -> c instanceof javax.swing.AbstractButton
                && text.equals(((javax.swing.AbstractButton) c).getText()) && c.isShowing());
    }

    /** Rules: an expiry before the start gives no run; a month day the month lacks is skipped. */
    @Test
    public void expiryAndMissingMonthDay()
    {
        // The flag is true and the expiry falls before the time asked about, so no run is
        // returned.
        ShSchedule s = new ShSchedule(0, 0, 0, 0, "Recur", "08:00:00", "", "", "", true, ts("2027-01-01 00:00:00"), "");
        assertNull(s.getNextRunTime(ts("2027-01-02 00:00:00")));
        ShSchedule m = new ShSchedule(0, 0, 0, 0, "Recur", "08:00:00", "", "", "", false, new Timestamp(0), "");
        m.getBasicAttr(true).setIntervalTimeUnit(ShBasicAttr.RecurMode.mon.toString());
        ShMonthAttr ma = new ShMonthAttr();
        // Day 31 asked from February, which lacks it, is skipped through to the 31st of March at
        // 08:00.
        ma.setRunAtDayInMonth("31");
        m.setMonthAttr(ma);
        assertEquals(ts("2027-03-31 08:00:00"), m.getNextRunTime(ts("2027-02-01 00:00:00")));
    }

    /** a 09:00-17:00 window on weekdays, made in the designer's tables, saved on the node. */
    @Test
    public void timeWindowOnWeekdays() throws Exception
    {
        DesignerSupport.newFlow("Twc");
        WfNodeRt n = DesignerSupport.addNode("timer", "TimeWindowCheck");
        DialogFixture d = DesignerSupport.designer(n);
        // Checking 时间窗口检查 turns on the time-window check whose table is used next.
        d.checkBox(new org.assertj.swing.core.GenericTypeMatcher<javax.swing.JCheckBox>(javax.swing.JCheckBox.class) {
            protected boolean isMatching(javax.swing.JCheckBox c)
            {
                return "时间窗口检查".equals(c.getText());
            }
        }).check();
        JTableFixture t = d.table(new org.assertj.swing.core.GenericTypeMatcher<JTable>(JTable.class) {
            protected boolean isMatching(JTable c)
            {
                return c instanceof TimwinTable;
            }
        });
        // the table's popup makes a new row of 00:00:00 - 00:00:00
        DesignerSupport.robot().click(t.target().getParent(), new java.awt.Point(5, t.target().getParent().getHeight() - 5),
                MouseButton.RIGHT_BUTTON, 1);
        // The right click before this went to the table's parent near its bottom edge, because the
        // empty table has no row to click; 新建 is then taken from the menu items showing.
        DesignerSupport.robot().click(DesignerSupport.robot().finder().find(c -> c instanceof javax.swing.JMenuItem
                && "新建".equals(((javax.swing.JMenuItem) c).getText()) && c.isShowing()));
        DefaultTableModel tm = (DefaultTableModel) t.target().getModel();
        assertEquals(1, tm.getRowCount());
        assertEquals(Arrays.asList("00:00:00", "00:00:00"), Arrays.asList(tm.getValueAt(0, 0), tm.getValueAt(0, 1)));
        // 插入 on the first shown row of the sorted windows puts the new window before that row
        GuiActionRunner.execute(() -> {
            // A 12:00 row goes in at model index 0 and the sort is toggled, so view order differs
            // from model order: view row 0 is the 00:00 row, which is model row 1.
            tm.insertRow(0, new Object[] { "12:00:00", "13:00:00" });
            ((TimwinTable) t.target()).toggleSortOrder(0);
        });
        java.awt.Rectangle first = GuiActionRunner.execute(() -> t.target().getCellRect(0, 0, true));
        DesignerSupport.robot().click(t.target(), new java.awt.Point(first.x + 5, first.y + first.height / 2), MouseButton.RIGHT_BUTTON, 1);
        DesignerSupport.robot().click(DesignerSupport.robot().finder().find(c -> c instanceof javax.swing.JMenuItem
                && "插入".equals(((javax.swing.JMenuItem) c).getText()) && c.isShowing()));
        // 插入 on view row 0 put the new 00:00 window at model index 1, before the row that view row
        // 0 shows, leaving 12:00 at model index 0.
        assertEquals(Arrays.asList("12:00:00", "00:00:00", "00:00:00"), GuiActionRunner.execute(() -> Arrays.asList(tm.getValueAt(0, 0), tm.getValueAt(1, 0), tm.getValueAt(2, 0))));
        GuiActionRunner.execute(() -> {
            // Insertion may leave a cell editing; it is cancelled and the sort reset before rows
            // are removed, and row 1 goes before row 0 so the second index still points at the
            // 12:00 row, leaving the first new window alone.
            if (t.target().isEditing())
                t.target().getCellEditor().cancelCellEditing();
            ((TimwinTable) t.target()).resetSortOrder();
            tm.removeRow(1);
            tm.removeRow(0);
        });
        GuiActionRunner.execute(() -> {
            // The one remaining window is set to 09:00-17:00.
            tm.setValueAt("09:00:00", 0, 0);
            tm.setValueAt("17:00:00", 0, 1);
        });
        d.checkBox(new org.assertj.swing.core.GenericTypeMatcher<javax.swing.JCheckBox>(javax.swing.JCheckBox.class) {
            protected boolean isMatching(javax.swing.JCheckBox c)
            {
                return "星期日期检查".equals(c.getText());
            }
        }).check();
        for (String day : Arrays.asList("星期一", "星期二", "星期三", "星期四", "星期五"))
            d.checkBox(new org.assertj.swing.core.GenericTypeMatcher<javax.swing.JCheckBox>(javax.swing.JCheckBox.class) {
                protected boolean isMatching(javax.swing.JCheckBox c)
                {
                    return day.equals(c.getText());
                }
            }).check();
        // 插入 on a row of the sorted date patterns puts the new pattern before that row
        d.checkBox(new org.assertj.swing.core.GenericTypeMatcher<javax.swing.JCheckBox>(javax.swing.JCheckBox.class) {
            protected boolean isMatching(javax.swing.JCheckBox c)
            {
                return "日期检查".equals(c.getText());
            }
        }).check();
        DatePatternTable dp = (DatePatternTable) DesignerSupport.robot().finder().find(d.target(), c -> c instanceof DatePatternTable);
        DefaultTableModel dm = (DefaultTableModel) dp.getModel();
        // Model row 0 is the later pattern and row 1 the earlier; after the sort toggle, view row
        // 0 is the earlier one, model row 1.
        GuiActionRunner.execute(() -> {
            dm.addRow(new Object[] { "2027-03-01" });
            dm.addRow(new Object[] { "2027-01-01" });
            dp.toggleSortOrder(0);
        });
        java.awt.Rectangle cell = GuiActionRunner.execute(() -> dp.getCellRect(0, 0, true));
        DesignerSupport.robot().click(dp, new java.awt.Point(cell.x + 5, cell.y + cell.height / 2), MouseButton.RIGHT_BUTTON, 1);
        DesignerSupport.robot().click(DesignerSupport.robot().finder().find(c -> c instanceof javax.swing.JMenuItem
                && "插入".equals(((javax.swing.JMenuItem) c).getText()) && c.isShowing()));
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // 插入 on view row 0 put a new pattern holding today's date at model index 1, before the
        // earlier pattern; the expected value is formatted at run time as yyyy-MM-dd.
        assertEquals(Arrays.asList("2027-03-01", today, "2027-01-01"), GuiActionRunner.execute(() -> Arrays.asList(dm.getValueAt(0, 0), dm.getValueAt(1, 0), dm.getValueAt(2, 0))));
        DesignerSupport.closeBy(d.target(), "确定");
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        // The checker is built only from the reloaded node's properties, so these checks test what
        // the designer saved.
        TimeWindowChecker c = new TimeWindowChecker();
        c.setDayTimeWinRestrict(r.properties.getPropValAsBoolean("dayTimeWinRestrict"));
        c.setDayTimeWinString(r.getPropValAsString("dayTimeWinString"));
        c.setWeekdayWinRestrict(r.properties.getPropValAsBoolean("weekdayWinRestrict"));
        c.setWeekdayWinString(r.getPropValAsString("weekdayWinString"));
        // Monday to Friday are saved as the numbers 1 to 5, comma-separated.
        assertEquals("1,2,3,4,5", c.getWeekdayWinString());
        // Both ends of the window count as inside, while one second past either end does not.
        assertTrue(c.isTimeInWindow(ts("2027-01-06 09:00:00"))); // Wednesday
        assertTrue(c.isTimeInWindow(ts("2027-01-06 17:00:00")));
        assertFalse(c.isTimeInWindow(ts("2027-01-06 17:00:01")));
        assertFalse(c.isTimeInWindow(ts("2027-01-06 08:59:59")));
        // The time of day is inside the window, but Saturday fails the weekday check.
        assertFalse(c.isTimeInWindow(ts("2027-01-09 10:00:00"))); // Saturday
    }

    /** Window rules: one over midnight, a malformed window, a date pattern. */
    @Test
    public void windowOverMidnightMalformedAndDatePattern()
    {
        TimeWindowChecker c = new TimeWindowChecker();
        c.setDayTimeWinRestrict(true);
        // One window wraps past midnight and one entry is malformed; the checks show that the bad
        // entry matches nothing while the wrapping window covers 23:30 and 01:00 but not noon.
        c.setDayTimeWinString("22:00:00-02:00:00;bad");
        assertTrue(c.isTimeInWindow(ts("2027-01-06 23:30:00")));
        assertTrue(c.isTimeInWindow(ts("2027-01-07 01:00:00")));
        assertFalse(c.isTimeInWindow(ts("2027-01-07 12:00:00")));
        TimeWindowChecker p = new TimeWindowChecker();
        p.setDatePatternRestrict(true);
        // The * stands for any year, so the pattern matches that month and day in any year.
        p.setDatePatternString("*-12-25");
        assertTrue(p.isTimeInWindow(ts("2030-12-25 10:00:00")));
        assertFalse(p.isTimeInWindow(ts("2030-12-24 10:00:00")));
    }
}
