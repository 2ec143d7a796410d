/*
 * Tests the business-log view against the log rows that flow instances leave in the "bcalog"
 * store. Each test creates flows with instances through DebugViewTest.flowWithInstances, queries
 * through the flow-filter checkbox and flow-name pane, and checks the result table, the detail
 * panels, or the log rows read back by HQL. Setup opens the studio and switches to the 业务日志 view
 * before every test; teardown closes stray windows and returns to modelling. Each test uses its
 * own flow names, and several end with an unfiltered query.
 */
package com.dormelio.studio.top.mmc.blog;

import static org.junit.Assert.*;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.top.mmc.dbg.form.DebugViewTest;
import com.sunking.swing.JDatePicker;

import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JTable;

import org.assertj.swing.core.Robot;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.data.TableCell;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.hibernate.Hibernate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** the business-log view over the trail rows the stand-in's engine writes for created instances. */
public class BusinessLogViewTest
{
    /**
     * Refreshed before every test by blogView.
     */
    static FrameFixture frame;
    static Robot robot;

    @Before
    public void blogView() throws Exception
    {
        frame = StudioFixture.studio();
        robot = StudioFixture.robot;
        StudioFixture.menu("工作视图", "业务日志");
    }

    @After
    public void back()
    {
        // Stray windows are closed before the view switch.
        com.dormelio.agent.DesignerSupport.closeStray();
        StudioFixture.menu("工作视图", "建模");
    }

    static BLogMainTopComponent main()
    {
        return BLogMainTopComponent.getDefault();
    }

    static JTableFixture results()
    {
        // A new fixture over the current result table, read on every call.
        return new JTableFixture(robot, BLogResultTableTopComponent.getDefault().getBLogResultPanel().tableMapPanel.getJtable());
    }

    /** Turns the flow filter on with the given names (null: off) and queries. */
    static JTableFixture query(String flowNames)
    {
        boolean on = flowNames != null;
        // The filter checkbox is matched by its label text.
        org.assertj.swing.fixture.JCheckBoxFixture cb = frame.checkBox(new org.assertj.swing.core.GenericTypeMatcher<javax.swing.JCheckBox>(javax.swing.JCheckBox.class) {
            protected boolean isMatching(javax.swing.JCheckBox b) { return "只显示下列流程的业务日志:".equals(b.getText()); }
        });
        // Pressed only when its state differs, since each press toggles it.
        if (cb.target().isSelected() != on)
            StudioFixture.press(cb.target());
        if (on)
            GuiActionRunner.execute(() -> pane().setText(flowNames));
        StudioFixture.press(frame.button(JButtonMatcher.withText("查询")).target());
        return results();
    }

    static JEditorPane pane()
    {
        return (JEditorPane) robot.finder().find(main(), c -> c instanceof JEditorPane);
    }

    static List<String> column(JTableFixture t, int col)
    {
        List<String> l = new ArrayList<String>();
        // Cells are read as strings, row by row.
        for (int r = 0; r < t.rowCount(); r++)
            l.add(t.valueAt(TableCell.row(r).column(col)));
        return l;
    }

    static List<?> hql(String hql, long serial)
    {
        PersistClientApi api = new PersistClientApi();
        Ret ret = new Ret();
        // The handle is freed in finally, even when the query throws.
        int h = api.getHandle("bcalog", ret);
        try {
            HqlParameters p = new HqlParameters();
            // The one LONG parameter binds the single ? of the query to the log serial.
            p.addParameter(Hibernate.LONG, serial);
            return api.hqlQuery(h, hql, p, ret);
        } finally {
            api.freeHandle(h, ret);
        }
    }

    @Test
    public void queryFiltersByFlowAndShowsTheDetailsOfARow() throws Exception
    {
        // The returned array holds instance ids at indexes 1 and 2 here; column 4 shows each as
        // "id,node", for example f[1] followed by ",A".
        int[] f = DebugViewTest.flowWithInstances("blogc1.QueryFlow", 2);
        DebugViewTest.flowWithInstances("blogc1.OtherFlow", 1);
        JTableFixture t = query("blogc1.QueryFlow");
        assertEquals(2, t.rowCount());
        assertEquals(List.of("blogc1.QueryFlow", "blogc1.QueryFlow"), column(t, 3));
        assertEquals(List.of(f[1] + ",A", f[2] + ",A"), column(t, 4));
        // Clicking the second row shows the second instance in the detail panels.
        t.cell(TableCell.row(1).column(2)).click();
        robot.waitForIdle();
        BcaDbg_BLogBasicPanel basic = BLogBasicAttrTopComponent.getDefault().getBlogBasicPanel();
        assertEquals(String.valueOf(f[2]), basic.instanceIdField.getText());
        assertEquals("A", basic.nodeNameField.getText());
        assertEquals("blogc1.QueryFlow", basic.flowNameField.getText());
        BLogInputBindingTopComponent in = BLogInputBindingTopComponent.getDefault();
        // The selected record has one input binding, whose name is x and whose value is v2.
        assertEquals(1, in.model.getRowCount());
        assertEquals("x", in.model.getValueAt(0, 1));
        assertEquals("v2", in.model.getValueAt(0, 3));
        // the unfiltered query lists the other flow too
        assertTrue(column(query(null), 3).contains("blogc1.OtherFlow"));
    }

    @Test
    public void fillHotFlowsAddsTheQueriedFlowNamesOnce() throws Exception
    {
        DebugViewTest.flowWithInstances("blogc2.HotFlow", 1);
        // The unfiltered query runs first, then the filtered one; the fill below is checked
        // against these queries.
        query(null);
        query("blogc2.HotFlow");
        JTextComponentFixture p = new JTextComponentFixture(robot, pane());
        StudioFixture.press(p.showPopupMenu().menuItemWithPath("填充热点流程").target());
        // A second fill must not add the name again.
        StudioFixture.press(p.showPopupMenu().menuItemWithPath("填充热点流程").target());
        // Splits on either CRLF or LF line ends.
        String[] lines = p.text().split("\r?\n");
        assertEquals("blogc2.HotFlow", lines[0]);
        assertEquals(1, java.util.Arrays.stream(lines).filter("blogc2.HotFlow"::equals).count());
        query(null);
    }

    @Test
    public void deleteKeyRemovesTheRecordAndItsBindings() throws Exception
    {
        DebugViewTest.flowWithInstances("blogc5.DelFlow", 2);
        JTableFixture t = query("blogc5.DelFlow");
        assertEquals(2, t.rowCount());
        // Column 1 holds the record's log serial; it keys both the trail row and its bindings.
        long serial = Long.parseLong(t.valueAt(TableCell.row(0).column(1)));
        assertEquals(1, hql("from WflogNodeBindI t where t.nodeLogSerial=?", serial).size());
        t.cell(TableCell.row(0).column(2)).click();
        // The Delete key asks for confirmation, and the record goes only after Yes.
        t.pressAndReleaseKeys(KeyEvent.VK_DELETE);
        StudioFixture.press(JOptionPaneFinder.findOptionPane().withTimeout(5000).using(robot).yesButton().target());
        robot.waitForIdle();
        assertEquals(1, t.rowCount());
        // Both the trail row and its input bindings are removed from the store.
        assertTrue(hql("from WflogNodeTrail t where t.nodeLogSerial=?", serial).isEmpty());
        assertTrue(hql("from WflogNodeBindI t where t.nodeLogSerial=?", serial).isEmpty());
        // A new query confirms that the deletion was persisted, not just removed from the table.
        assertEquals(1, query("blogc5.DelFlow").rowCount());
    }

    @Test
    public void rowLimitAndAStartAfterTheEnd() throws Exception
    {
        DebugViewTest.flowWithInstances("blogc1.LimitFlow", 3);
        // The row-limit field is the showing text field whose text is 100 at this point.
        JTextComponentFixture max = frame.textBox(new org.assertj.swing.core.GenericTypeMatcher<javax.swing.JTextField>(javax.swing.JTextField.class) {
            protected boolean isMatching(javax.swing.JTextField f) { return "100".equals(f.getText()) && f.isShowing(); }
        });
        // A limit of 1 caps the unfiltered query at one row.
        GuiActionRunner.execute(() -> max.target().setText("1"));
        assertEquals(1, query(null).rowCount());
        GuiActionRunner.execute(() -> max.target().setText("100"));
        List<JDatePicker> pickers = new ArrayList<JDatePicker>();
        for (java.awt.Component c : robot.finder().findAll(main(), c -> c instanceof JDatePicker))
            pickers.add((JDatePicker) c);
        // The first picker is the start date and the second the end date, in the order they are
        // found.
        Date start = pickers.get(0).getSelectedDate(), end = pickers.get(1).getSelectedDate();
        try {
            // Swapping the dates puts the start after the end, which must give no rows.
            GuiActionRunner.execute(() -> {
                pickers.get(0).setSelectedDate(end);
                pickers.get(1).setSelectedDate(start);
                return null;
            });
            assertEquals(0, query("blogc1.LimitFlow").rowCount());
        } finally {
            GuiActionRunner.execute(() -> {
                pickers.get(0).setSelectedDate(start);
                pickers.get(1).setSelectedDate(end);
                return null;
            });
        }
        // With the dates restored, all three instances of LimitFlow are listed.
        assertEquals(3, query("blogc1.LimitFlow").rowCount());
        // Ends with the filter off, so the next test starts from an unfiltered view.
        query(null);
    }
}
