/*
 * Drives the studio's debug mode through its GUI. The class setup creates a one-node flow, saves
 * it, starts two engine instances of it and switches the mode combo to debug. The tests then read
 * the instance list, the trail steps of its first row and a playback. The frame, robot, flow
 * model, node and instance ids are static and shared by every test, so each test depends on the
 * setup having run and on the two online instances. list() brings the instance list back into view
 * before each use, and closeDialogs runs after each test so the next test finds only its own
 * windows.
 */
package com.dormelio.studio.top.flow.dbg;

import static org.junit.Assert.*;

import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.util.WfProperties;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.flow.canvas.FlowCanvas;
import com.dormelio.studio.top.flow.FlowModel;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.Color;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JPanelFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** instance list, trail steps and trail playback: the modelling view's debug mode. */
public class DebugTrailTest
{
    /**
     * The name is typed into the new-flow prompt, and the setup then waits until the active flow
     * carries this name.
     */
    static final String FLOW = "dbg.trail.TrailFlow";
    static FrameFixture frame;
    static Robot robot;
    static FlowModel fm;
    static WfNodeRt node;
    /**
     * These are the ids of the two instances the setup starts. Each is asserted positive, and the
     * online list is expected to show exactly these two rows.
     */
    static int[] inst = new int[2];

    @BeforeClass
    public static void start() throws Exception
    {
        frame = StudioFixture.studio();
        robot = StudioFixture.robot;
        // a new flow with one node, saved from the toolbar; two instances of it started in the engine
        StudioFixture.press(frame.button(tip("新建一个流程")).target());
        JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot).textBox().deleteText().enterText(FLOW);
        StudioFixture.press(JOptionPaneFinder.findOptionPane().using(robot).okButton().target());
        // The setup polls on the event thread for up to 20 s until the active model is the flow
        // just named, so the model read below is the new flow's.
        Pause.pause(new Condition("new flow active") {
            public boolean test()
            {
                return GuiActionRunner.execute(() -> BstudioGlobal.getActiveFlowModel() != null
                        && FLOW.equals(BstudioGlobal.getActiveFlowModel().getFlowBuild().getFlowName()));
            }
        }, 20000);
        // The node is created on the event thread, on the first canvas page, for the first subject
        // of "sys", at 80,80. The returned node is kept so the playback test can find its cell by
        // id.
        node = GuiActionRunner.execute(() -> {
            fm = BstudioGlobal.getActiveFlowModel();
            WfFlowBuildRt fb = fm.getFlowBuild();
            WfActRegRt act = BStudioApp.getApp().getLocalResContainer().getActivityTemplateByID("dagent", "BSql");
            FlowCanvas c = fm.getCanvasPages().values().iterator().next();
            return c.getModel().createWfNodeCell(fb.getSubjects("sys").get(0), act, 80, 80).getWfNode();
        });
        StudioFixture.press(frame.button(tip("保存当前流程")).target());
        // Saving shows a confirmation whose OK must be pressed before the flow id used below is
        // read.
        StudioFixture.press(JOptionPaneFinder.findOptionPane().withTimeout(20000).using(robot).okButton().target());
        BweClientApi bwe = new BweClientApi();
        for (int i = 0; i < 2; i++) {
            inst[i] = bwe.createTopInstance(fm.getFlow().getFlowId(), 0, 0, new WfProperties(), new ArrayList<String>(), new StringBuffer());
            assertTrue(inst[i] > 0);
        }
        // Debug mode is entered last, after the flow is saved and its instances exist.
        mode("调试");
    }

    @AfterClass
    public static void design()
    {
        // frame is null when studio() failed during setup, and then there is no combo to switch
        // back.
        if (frame != null) {
            mode("建模");
        }
    }

    static void mode(String m)
    {
        // The mode combo is picked out as the one with exactly two items whose second is the debug
        // label. selectItem then chooses by the text m.
        frame.comboBox(new GenericTypeMatcher<JComboBox>(JComboBox.class) {
            protected boolean isMatching(JComboBox b)
            {
                return b.getItemCount() == 2 && "调试".equals(b.getItemAt(1));
            }
        }).selectItem(m);
    }

    static GenericTypeMatcher<JButton> tip(final String tip)
    {
        return new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton b)
            {
                // The isShowing check excludes buttons with the same tooltip on panels that are
                // not displayed.
                return tip.equals(b.getToolTipText()) && b.isShowing();
            }
        };
    }

    /** selects the first instance and waits for its trail steps */
    static JTable selectFirst()
    {
        final JTable t = list().table().target();
        // the row is selected as a click selects it (a robot click under Xvfb may be lost)
        GuiActionRunner.execute(() -> { t.clearSelection(); t.setRowSelectionInterval(0, 0); });
        final JTable s = stepTable();
        Pause.pause(new Condition("trail steps") {
            public boolean test()
            {
                // The row count is read on the event thread and polled for up to 10 s until the
                // steps have loaded.
                return GuiActionRunner.execute(() -> s.getRowCount() > 0);
            }
        }, 10000);
        return s;
    }

    @org.junit.After
    public void closeDialogs()
    {
        GuiActionRunner.execute(() -> {
            // Only dialogs that are showing are disposed, so a test that fails with a dialog open
            // does not block the tests after it.
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof java.awt.Dialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    static JPanelFixture list()
    {
        robot.waitForIdle();
        // When the list is not displayed, the modelling view is reopened and the mode is toggled
        // out of debug and back in to rebuild the debug view.
        if (!GuiActionRunner.execute(() -> InstListForm.getInst().isShowing())) {
            StudioFixture.menu("工作视图", "建模");
            mode("建模");
            mode("调试");
            robot.waitForIdle();
        }

        return new JPanelFixture(robot, InstListForm.getInst());
    }

    static JPanelFixture steps()
    {
        return new JPanelFixture(robot, InstTrailStepForm.getInst());
    }

    static JTable stepTable()
    {
        // The step form is expected to hold one table; the finder fails the test when it finds
        // none or several.
        return (JTable) robot.finder().find(InstTrailStepForm.getInst(), c -> c instanceof JTable);
    }

    /** online instances of the active flow; a row's trail steps, with a step type filtered out. */
    @Test
    public void onlineInstancesAndTheirTrailSteps()
    {
        StudioFixture.press(list().toggleButton(withText("在线")).target());
        JTable t = list().table().target();
        assertEquals(2, t.getRowCount());
        JTable s = selectFirst();
        // The three steps of a running instance are created-instance, created-route and
        // entered-node.
        assertEquals(3, s.getRowCount()); // 创建实例, 创建路由, 进入节点
        // Pressing the route filter hides the route step (3 to 2 rows), and pressing it again
        // restores it (2 to 3 rows).
        StudioFixture.press(steps().checkBox(withText("路由")).target());
        assertEquals(2, s.getRowCount());
        StudioFixture.press(steps().checkBox(withText("路由")).target());
        assertEquals(3, s.getRowCount());
        // Selecting the third row, the entered-node step, writes that step's description to the
        // status line.
        GuiActionRunner.execute(() -> s.setRowSelectionInterval(2, 2));
        assertTrue(status(), status().startsWith("运行轨迹: ") && status().endsWith(", 进入起始节点"));
    }

    /** history: a finished instance's trail is read back from its archive file. */
    @Test
    public void historyListsFinishedInstancesFromTheirFiles()
    {
        Ret ret = new Ret();
        BweClientApi bwe = new BweClientApi();
        // A third instance is started and killed so the history has a finished instance, while the
        // online list keeps only the setup's two.
        int id = bwe.createTopInstance(fm.getFlow().getFlowId(), 0, 0, new WfProperties(), new ArrayList<String>(), new StringBuffer());
        bwe.killInstance(id, fm.getFlow().getFlowId(), ret);
        assertTrue(ret.getInfoString(), ret.isRetSuccess());
        StudioFixture.press(list().toggleButton(withText("历史")).target());
        // Switching to history opens a dialog that must be confirmed before the list loads.
        DialogFixture q = WindowFinder.findDialog(JDialog.class).withTimeout(10000).using(robot);
        StudioFixture.press(q.button(withText("确定")).target());
        JTable t = list().table().target();
        assertTrue(t.getRowCount() >= 1);
        selectFirst();
        // 创建实例, 创建路由, 进入节点, 结束路由, 结束实例
        assertEquals(5, stepTable().getRowCount());
        StudioFixture.press(list().toggleButton(withText("在线")).target());
        // Back online, the killed instance no longer appears among the rows.
        assertEquals(2, list().table().target().getRowCount());
    }

    /** playback steps through the rows and highlights the node entered; cancelling the settings plays nothing. */
    @Test
    public void playbackHighlightsTheEnteredNode()
    {
        StudioFixture.press(list().toggleButton(withText("在线")).target());
        selectFirst();
        // The first playback is cancelled in its settings dialog, and the playing flag must then
        // still be false.
        StudioFixture.press(steps().button(withText("回放")).target());
        DialogFixture d = WindowFinder.findDialog(InstTrailPlayBack_settingDialog.class).withTimeout(10000).using(robot);
        StudioFixture.press(d.button(withText("取消")).target());
        assertFalse(InstTrailStepForm.getInst().playingFlag.get());

        StudioFixture.press(steps().button(withText("回放")).target());
        d = WindowFinder.findDialog(InstTrailPlayBack_settingDialog.class).withTimeout(10000).using(robot);
        StudioFixture.press(d.radioButton(withText("从第一步开始")).target());
        d.spinner().select(100);
        StudioFixture.press(d.button(withText("回放")).target());
        // the playback thread writes this when it has stepped through every row
        Pause.pause(new Condition("played") {
            public boolean test()
            {
                return "轨迹重放完毕".equals(status()) && !InstTrailStepForm.getInst().playingFlag.get();
            }
        }, 20000);
        robot.waitForIdle();
        // the node as its view renders it takes the playback's colours
        FlowCanvas c = fm.getCanvasPages().values().iterator().next();
        // The background is read from the component that the node's cell view renders with, so the
        // check covers the colour the canvas actually draws.
        Color bg = GuiActionRunner.execute(() -> c.getGraphLayoutCache().getMapping(c.getModel().getWfNodeCell(node.getNodeId()), false)
                .getRendererComponent(c, false, false, false).getBackground());
        assertEquals(Color.BLUE, bg);
    }

    static String status()
    {
        // The status line is taken as the text field in the SOUTH slot of the main frame's
        // BorderLayout; any other layout or component type makes the casts fail.
        return GuiActionRunner.execute(() -> ((JTextField) ((java.awt.BorderLayout) BStudioApp.getApp().getMainFrame().getContentPane()
                .getLayout()).getLayoutComponent(java.awt.BorderLayout.SOUTH)).getText());
    }

    static <T extends javax.swing.AbstractButton> GenericTypeMatcher<T> withText(final String text)
    {
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>) (Class<?>) javax.swing.AbstractButton.class;
        return new GenericTypeMatcher<T>(c) {
            protected boolean isMatching(T b)
            {
                return text.equals(b.getText()) && b.isShowing();
            }
        };
    }
}
