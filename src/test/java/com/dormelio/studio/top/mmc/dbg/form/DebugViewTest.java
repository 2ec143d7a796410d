/*
 * Drives the studio's debug view with AssertJ Swing against flows and instances made directly
 * through the client APIs. flowWithInstances registers a flow whose node A connects to B and C,
 * saves and uploads a build, and starts n top instances. Each test then filters the flow
 * directory, clicks the flow, and works the instance tree, the runtime path table or the watch
 * table through popup menus and option panes. Results are checked in the tree and table rows and
 * again through BweClientApi. Each test opens the debug view in @Before and returns to modelling
 * in @After; the helpers share the static robot, and option() keeps the last pane in lastPane so
 * successive dialogs are told apart.
 */
package com.dormelio.studio.top.mmc.dbg.form;

import static org.junit.Assert.*;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.*;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.studio.StudioFixture;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import com.dormelio.bwe.WfInstance;
import com.dormelio.api.pub.Ret;
import com.dormelio.studio.top.flow.FlowDirForm;
import com.dormelio.studio.top.mmc.dbg.BcaDbgTreeTopComponent;

import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.assertj.swing.core.Robot;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.assertj.swing.fixture.JTreeFixture;
import org.assertj.swing.timing.Pause;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** the debug view over instances the stand-in's engine holds. */
public class DebugViewTest
{
    /** A flow A -> B, A -> C stored in the base, deployed, with n instances; returns {flowId, instId...}. */
    public static int[] flowWithInstances(String name, int n) throws Exception
    {
        // Every later step depends on the id drawn here: the registration, the build, each node
        // and each connection carry it, and it is returned as r[0].
        WfBaseClientApi base = new WfBaseClientApi();
        StringBuffer err = new StringBuffer();
        int id = base.getNextFlowId(err);
        LocalResContainer c = new LocalResContainer(base);
        WfFlowRegRt flow = new WfFlowRegRt(c, new WfFlowReg(0, id, name));
        // Each setup call is asserted, so a failed save stops the test here rather than somewhere
        // in the UI.
        assertTrue(base.updateFlowRegAttribute(flow, err).isRetSuccess());
        WfFlowBuildRt fvb = new WfFlowBuildRt(new WfFlowBuild(0, id, 0, 0));
        fvb.initEnv(flow);
        String[] nodes = { "A", "B", "C" };
        // Nodes get ids i + 1, so A is 1, B is 2 and C is 3; the connections below rely on that
        // numbering.
        for (int i = 0; i < nodes.length; i++) {
            WfNodeRt nd = new WfNodeRt(fvb, new WfNode(0, id, 0, i + 1, nodes[i], 0, "sys", nodes[i] + "标签", null, true, "", "", i, ""));
            nd.setBasicProperties();
            fvb.addWfNode(nd);
        }
        // i = 2 gives connection 1, A_B, from node 1 to node 2, and i = 3 gives connection 2, A_C,
        // from node 1 to node 3.
        for (int i = 2; i <= 3; i++) {
            WfConnection2 p = new WfConnection2();
            p.setFlowId(id);
            p.setConnectionId(i - 1);
            p.setConnectionName("A_" + nodes[i - 1]);
            p.setSourceNodeId(1);
            p.setDestNodeId(i);
            p.setSnRetvalues("");
            fvb.addWfConnection(new WfConnectionRt(p));
        }
        // One-element out-parameter: updateFlowBuild writes the save serial into it, and the
        // upload and every instance creation then use serial[0].
        int[] serial = new int[1];
        assertTrue(base.updateFlowBuild(fvb, new LinkedHashMap<String, WfFlowPageRt>(), true, serial).isRetSuccess());
        BweClientApi bwe = new BweClientApi();
        assertTrue(bwe.uploadFlowVerBuild(id, serial[0]).isRetSuccess());
        // Slot 0 holds the flow id and slots 1..n hold the instance ids, so n = 2 gives {flowId,
        // inst1, inst2} and n = 0 gives just {flowId}.
        int[] r = new int[n + 1];
        r[0] = id;
        for (int i = 1; i <= n; i++) {
            WfProperties args = new WfProperties();
            // Each instance gets its own value of x: v1, v2 and so on.
            args.setProp("x", "v" + i, 's');
            r[i] = bwe.createTopInstance(id, serial[0], 0, args, new ArrayList<String>(), new StringBuffer());
            assertTrue(r[i] > 0);
        }
        return r;
    }

    static FrameFixture frame;
    static Robot robot;
    /**
     * Counts the instances of this class made so far; JUnit 4 makes one instance per test method,
     * so the first test gets the letter a, the next b.
     */
    static int runs;
    /** This run's tag in the flow names: a re-run makes flows of its own, as the base takes a flow name once. */
    final String r = String.valueOf((char) ('a' + runs++));

    @Before
    public void debugView() throws Exception
    {
        frame = StudioFixture.studio();
        robot = StudioFixture.robot;
        // Opened afresh for every test, because @After leaves the studio in the modelling view.
        StudioFixture.menu("工作视图", "调试");
    }

    @After
    public void back()
    {
        // a pane left up by a failed step would block the next test
        for (javax.swing.JOptionPane p : robot.finder().findAll(c -> c instanceof javax.swing.JOptionPane && c.isShowing()).toArray(new javax.swing.JOptionPane[0]))
            GuiActionRunner.execute(() -> javax.swing.SwingUtilities.getWindowAncestor(p).dispose());
        StudioFixture.menu("工作视图", "建模");
    }

    /** Rows of a tree as the user sees them (display text). */
    static List<String> rows(JTree t)
    {
        // Read on the event thread; getRowCount counts only visible rows, so children of collapsed
        // nodes are left out.
        return GuiActionRunner.execute(() -> {
            List<String> l = new ArrayList<String>();
            for (int i = 0; i < t.getRowCount(); i++)
                l.add(t.getPathForRow(i).getLastPathComponent().toString());
            return l;
        });
    }

    static int row(JTree t, String text)
    {
        // Exact match on display text; a miss fails with the current rows in the message.
        int i = rows(t).indexOf(text);
        assertTrue(text + " in " + rows(t), i >= 0);
        return i;
    }

    /**
     * The pane that option() handed out last, compared by identity.
     */
    static javax.swing.JOptionPane lastPane;

    /** The next message/confirm pane (not the one handled just before, which may still be closing). */
    static JOptionPaneFixture option()
    {
        // Matches any pane except lastPane and waits up to 20 s for one to appear.
        JOptionPaneFixture o = JOptionPaneFinder.findOptionPane(new org.assertj.swing.core.GenericTypeMatcher<javax.swing.JOptionPane>(javax.swing.JOptionPane.class) {
            protected boolean isMatching(javax.swing.JOptionPane p)
            {
                return p != lastPane;
            }
        }).withTimeout(20000).using(robot);
        lastPane = o.target();
        return o;
    }

    /** Presses that button of the next pane as a click would. */
    static void answer(java.util.function.Function<JOptionPaneFixture, org.assertj.swing.fixture.JButtonFixture> b)
    {
        // b picks the button from the next pane, e.g. JOptionPaneFixture::yesButton, so successive
        // calls must follow the order in which the application raises its panes.
        StudioFixture.press(b.apply(option()).target());
    }

    /** Filters the directory to one flow and clicks it; returns the panel. */
    static BcaDbg_InstTreePanel focusFlow(String flowName)
    {
        BcaDbg_InstTreePanel p = panel();
        filter(flowName);
        // The leaf row shows only the part after the last dot, so "dbgb3a.ListFlow" is clicked as
        // "ListFlow"; a name without a dot is used whole, since lastIndexOf then gives -1.
        new JTreeFixture(robot, p.flowDirTree).clickRow(row(p.flowDirTree, flowName.substring(flowName.lastIndexOf('.') + 1)));
        return p;
    }

    static void filter(String text)
    {
        // The first JTextField inside the debug tree component is taken as the filter box.
        JTextField f = (JTextField) robot.finder().find(BcaDbgTreeTopComponent.getDefault(), c -> c instanceof JTextField);
        new org.assertj.swing.fixture.JTextComponentFixture(robot, f).deleteText().enterText(text).pressAndReleaseKeys(java.awt.event.KeyEvent.VK_ENTER);
        // Lets the tree finish reloading for the new filter before any rows are read.
        robot.waitForIdle();
    }

    static String instRow(BcaDbg_InstTreePanel p, int instId)
    {
        // Instance rows begin with the id and "(", so id 12 matches "12(..." but not "112(...";
        // the result is null when no row has that id, which the kill checks rely on.
        for (String r : rows(p.instTree))
            if (r.startsWith(instId + "("))
                return r;
        return null;
    }

    @Test
    public void filterShowsMatchingFlowsAndCountsTheirInstances() throws Exception
    {
        flowWithInstances("dbgb1" + r + ".CountFlow", 2);
        flowWithInstances("dbgb1" + r + ".OtherFlow", 0);
        BcaDbg_InstTreePanel p = panel();
        // With the filter narrowed to the CountFlow name, only that leaf and its folder remain
        // under the root.
        filter(r + ".Count");
        assertEquals(Arrays.asList("流程目录", "dbgb1" + r, "CountFlow"), rows(p.flowDirTree));
        JTreeFixture t = new JTreeFixture(robot, p.flowDirTree);
        t.clickRow(0);
        // Turns counts on: the root and the flow show 2, while the folder row shows none.
        StudioFixture.press(t.showPopupMenuAt(0).menuItemWithPath("显示实例数").target());
        assertEquals(Arrays.asList("流程目录 (2)", "dbgb1" + r, "CountFlow (2)"), rows(p.flowDirTree));
        t.clickRow(0);
        // The same item again turns counts off, so the last listing has plain names.
        StudioFixture.press(t.showPopupMenuAt(0).menuItemWithPath("显示实例数").target());
        filter("dbgb1" + r);
        assertEquals(Arrays.asList("流程目录", "dbgb1" + r, "CountFlow", "OtherFlow"), rows(p.flowDirTree));
    }

    @Test
    public void focusListsTheInstancesAndOpensOneWithItsPaths() throws Exception
    {
        int[] f = flowWithInstances("dbgb3" + r + ".ListFlow", 2);
        BcaDbg_InstTreePanel p = focusFlow("dbgb3" + r + ".ListFlow");
        // Row 0 heads the instance list and carries the full flow name.
        assertEquals("实例目录(dbgb3" + r + ".ListFlow)", rows(p.instTree).get(0));
        assertNotNull(instRow(p, f[1]));
        assertNotNull(instRow(p, f[2]));
        // Clicking the second instance opens it in the work panel.
        new JTreeFixture(robot, p.instTree).clickRow(row(p.instTree, instRow(p, f[2])));
        robot.waitForIdle();
        BcaDbg_InstWorkPanel w = workPanel();
        JTableFixture paths = new JTableFixture(robot, w.runtimePathTable);
        // A fresh instance has one runtime path, standing on start node A, shown in column 1.
        paths.requireRowCount(1);
        assertEquals("A", paths.valueAt(org.assertj.swing.data.TableCell.row(0).column(1)));
        // The click also makes this instance the debug session's top instance.
        assertEquals(f[2], com.dormelio.studio.top.mmc.dbg.GlobalDebugData.getInstance().getTopInstance().instanceId);
    }

    @Test
    public void locateSelectsTheActiveFlowAndListsItsInstances() throws Exception
    {
        int[] f = flowWithInstances("dbgb4" + r + ".LocFlow", 1);
        BcaDbg_InstTreePanel p = panel();
        filter("dbgb4" + r);
        WfFlowRegRt flow = com.dormelio.studio.app.BStudioApp.getApp().localResContainer.getFlow("dbgb4" + r + ".LocFlow", true);
        // locateToFlow runs on the event thread and has to select the leaf and list its instances
        // without any click in the directory.
        GuiActionRunner.execute(() -> BcaDbgTreeTopComponent.getDefault().locateToFlow(flow));
        assertEquals("LocFlow", GuiActionRunner.execute(() -> p.flowDirTree.getSelectionPath().getLastPathComponent().toString()));
        assertNotNull(instRow(p, f[1]));
    }

    static BcaDbg_InstWorkPanel workPanel()
    {
        return (BcaDbg_InstWorkPanel) robot.finder().find(c -> c instanceof BcaDbg_InstWorkPanel && c.isShowing());
    }

    @Test
    public void killRemovesTheInstanceFromTheEngineAndTheList() throws Exception
    {
        int[] f = flowWithInstances("dbgb6" + r + ".KillFlow", 2);
        BcaDbg_InstTreePanel p = focusFlow("dbgb6" + r + ".KillFlow");
        JTreeFixture t = new JTreeFixture(robot, p.instTree);
        // Clicked and then selected, so the row is the tree's selection when the popup opens on
        // it.
        t.clickRow(row(p.instTree, instRow(p, f[1])));
        t.selectRow(row(p.instTree, instRow(p, f[1])));
        StudioFixture.press(t.showPopupMenuAt(row(p.instTree, instRow(p, f[1]))).menuItemWithPath("kill实例").target());
        // Kill raises two confirmations and then a result message, answered in that order.
        answer(JOptionPaneFixture::yesButton);
        answer(JOptionPaneFixture::yesButton);
        answer(JOptionPaneFixture::okButton);
        assertNull(instRow(p, f[1]));
        assertNotNull(instRow(p, f[2]));
        // The engine no longer returns the killed instance but still returns the other one.
        assertNull(new BweClientApi().getInstance(f[1], new Ret()));
        assertNotNull(new BweClientApi().getInstance(f[2], new Ret()));
    }

    @Test
    public void safeShutdownEndsTheSelectedInstanceThenAll() throws Exception
    {
        int[] f = flowWithInstances("dbgb7" + r + ".SafeFlow", 3);
        BcaDbg_InstTreePanel p = focusFlow("dbgb7" + r + ".SafeFlow");
        JTreeFixture t = new JTreeFixture(robot, p.instTree);
        t.clickRow(row(p.instTree, instRow(p, f[1])));
        t.selectRow(row(p.instTree, instRow(p, f[1])));
        StudioFixture.press(t.showPopupMenuAt(row(p.instTree, instRow(p, f[1]))).menuItemWithPath("安全关闭实例").target());
        // Safe shutdown of one instance asks once and then reports.
        answer(JOptionPaneFixture::yesButton);
        answer(JOptionPaneFixture::okButton);
        assertNull(instRow(p, f[1]));
        assertNull(new BweClientApi().getInstance(f[1], new Ret()));
        t.clickRow(row(p.instTree, instRow(p, f[2])));
        t.selectRow(row(p.instTree, instRow(p, f[2])));
        // With f[1] gone, the all-instances item is used from f[2]'s row; it must also end f[3],
        // which was never selected.
        StudioFixture.press(t.showPopupMenuAt(row(p.instTree, instRow(p, f[2]))).menuItemWithPath("安全关闭所有实例").target());
        answer(JOptionPaneFixture::yesButton);
        // The result pane reports the number of instances scheduled to exit.
        JOptionPaneFixture o = option();
        assertTrue(String.valueOf(o.target().getMessage()).startsWith("预约退出的实例总数:"));
        StudioFixture.press(o.okButton().target());
        // No instance summary remains on the flow.
        assertTrue(new BweClientApi().getAllInstanceSummaryOnFlow(f[0], new Ret()).isEmpty());
    }

    @Test
    public void killPathAndJumpPath() throws Exception
    {
        int[] f = flowWithInstances("dbgb9" + r + ".PathFlow", 2);
        BcaDbg_InstTreePanel p = focusFlow("dbgb9" + r + ".PathFlow");
        JTreeFixture t = new JTreeFixture(robot, p.instTree);
        // jump instance 1's path from A to B
        t.clickRow(row(p.instTree, instRow(p, f[1])));
        robot.waitForIdle();
        JTableFixture paths = new JTableFixture(robot, workPanel().runtimePathTable);
        // The path row is selected on the event thread so that the popup acts on path 0.
        GuiActionRunner.execute(() -> paths.target().setRowSelectionInterval(0, 0));
        StudioFixture.press(paths.showPopupMenuAt(org.assertj.swing.data.TableCell.row(0).column(0)).menuItemWithPath("路径跳转").target());
        DialogFixture d = WindowFinder.findDialog(BcaDbg_JumpToForm.class).withTimeout(5000).using(robot);
        // From A the jump offers two targets; the first is taken, and the check below expects the
        // path to stand on B afterwards.
        javax.swing.JList<?> l = d.list().requireItemCount(2).target();
        GuiActionRunner.execute(() -> l.setSelectedIndex(0));
        StudioFixture.press(d.button(JButtonMatcher.withText("确认跳转")).target());
        JOptionPaneFixture o = option();
        assertTrue(String.valueOf(o.target().getMessage()).startsWith("跳转成功"));
        StudioFixture.press(o.okButton().target());
        WfInstance i1 = new BweClientApi().getInstance(f[1], new Ret());
        assertEquals("B", i1.getRuntimePath(1).getCurrentNode().getNodeName());
        // kill instance 2's only path
        t.clickRow(row(p.instTree, instRow(p, f[2])));
        robot.waitForIdle();
        // The table now shows instance 2's single path.
        GuiActionRunner.execute(() -> paths.target().setRowSelectionInterval(0, 0));
        StudioFixture.press(paths.showPopupMenuAt(org.assertj.swing.data.TableCell.row(0).column(0)).menuItemWithPath("终止路径").target());
        answer(JOptionPaneFixture::yesButton);
        answer(JOptionPaneFixture::okButton);
        // Ending the only path empties the table and ends the instance, which the engine then no
        // longer returns.
        paths.requireRowCount(0);
        assertNull(new BweClientApi().getInstance(f[2], new Ret()));
    }

    /** a variable dragged from the variable tree onto the watch table shows the engine's value, "(无效)" once the instance is gone. */
    @Test
    public void watchShowsTheValueOfADroppedVariable() throws Exception
    {
        String name = "dbgb11" + r + ".WatchFlow";
        int[] f = flowWithInstances(name, 1);
        BcaDbg_InstTreePanel p = focusFlow(name);
        new JTreeFixture(robot, p.instTree).clickRow(row(p.instTree, instRow(p, f[1])));
        robot.waitForIdle();
        BcaDbg_InstWorkPanel w = workPanel();
        JTree vars = w.flowVarsTreePane.getTree();
        // The flow group is expanded first, so the variable row is visible to row() and to the
        // drag.
        GuiActionRunner.execute(() -> vars.expandRow(row(vars, "流程变量 (flow)")));
        new JTreeFixture(robot, vars).drag(row(vars, "flowName : String"));
        // Dropping one variable gives exactly one watch row.
        new JTableFixture(robot, w.watchTable).drop().requireRowCount(1);
        if (!w.miWatchEnable.isSelected()) // a re-run finds it on
            StudioFixture.press(w.miWatchEnable);
        // Column 2 of the watch row must show the variable's value, here the flow's name.
        watched(w, name);
        Ret ret = new Ret();
        // Killed through the API rather than the UI, so the watch has to notice the change by
        // itself.
        new BweClientApi().killInstance(f[1], f[0], ret);
        assertTrue(ret.getInfoString(), ret.isRetSuccess());
        watched(w, "(无效)");
        // Turns watching back off; only a run that stops before this line leaves it on, the case
        // the check above handles.
        StudioFixture.press(w.miWatchEnable);
    }

    static void watched(BcaDbg_InstWorkPanel w, String value)
    {
        // Polls until column 2 of watch row 0 equals value, reading the cell on the event thread,
        // and fails after 10 s.
        Pause.pause(new org.assertj.swing.timing.Condition("watched " + value) {
            public boolean test()
            {
                return value.equals(GuiActionRunner.execute(() -> w.watchTable.getValueAt(0, 2)));
            }
        }, 10000);
    }

    static BcaDbg_InstTreePanel panel()
    {
        // The first tree panel found, whether or not it is showing.
        return (BcaDbg_InstTreePanel) StudioFixture.robot.finder().find(c -> c instanceof BcaDbg_InstTreePanel);
    }
}
