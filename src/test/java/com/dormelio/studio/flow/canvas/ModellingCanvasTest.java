package com.dormelio.studio.flow.canvas;

import static org.junit.Assert.*;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.agent.DesignerSupport;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.flow.canvas.dialog.IndividualVarsDefinePanel;
import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.pub.ui.SubjectCollapsiblePane;
import com.dormelio.studio.pub.ui.WfActImage;
import com.dormelio.studio.top.flow.SubjectDirForm;
import com.dormelio.studio.top.flow.SubjectsForm;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfActReg;
import com.dormelio.studio.top.prop.WfPropertyTable;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.MouseButton;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import javax.swing.text.JTextComponent;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.jgraph.graph.GraphConstants;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** studio-core D1-D4, E1-E8: subjects, palette and the flow canvas, driven on flows made for the tests. */
public class ModellingCanvasTest
{
    static FrameFixture frame;
    static Robot robot;

    @BeforeClass
    public static void start() throws Exception
    {
        frame = StudioFixture.studio();
        robot = frame.robot();
    }

    static AbstractButton toolButton(String tip)
    {
        return (AbstractButton) robot.finder().find(frame.target(),
                c -> c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText()) && c.isShowing());
    }

    /** toolbar 新建: name the flow in the input box; the sys subject comes with it. */
    static WfFlowBuildRt newFlow(String name)
    {
        StudioFixture.press(toolButton("新建一个流程"));
        answerInput(name);
        // the flow open before is not saved: answer 否 when asked
        for (int i = 0; i < 50 && !isOpen(name); i++) {
            for (Component c : robot.finder().findAll(c -> c instanceof JOptionPane && c.isShowing()))
                if (String.valueOf(((JOptionPane) c).getMessage()).contains("需要保存吗"))
                    StudioFixture.press(new JOptionPaneFixture(robot, (JOptionPane) c).noButton().target());
            Pause.pause(200);
        }
        assertTrue("flow " + name + " open", isOpen(name));
        robot.waitForIdle();
        return GuiActionRunner.execute(() -> BstudioGlobal.getActiveWfFlowBuild());
    }

    static boolean isOpen(String name)
    {
        return GuiActionRunner.execute(() -> {
            WfFlowBuildRt fb = BstudioGlobal.getActiveWfFlowBuild();
            return fb != null && name.equals(fb.getFlowName()) && fb.getSubject("sys") != null;
        });
    }

    static void answerInput(String text)
    {
        JOptionPaneFixture p = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
        JTextField f = (JTextField) robot.finder().find(p.target(), c -> c instanceof JTextField);
        GuiActionRunner.execute(() -> f.setText(text));
        StudioFixture.press(p.okButton().target());
    }

    static String closeMessage()
    {
        JOptionPaneFixture p = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
        String s = String.valueOf(p.target().getMessage());
        StudioFixture.press(p.okButton().target());
        dispose(p.target());
        return s;
    }

    /** closes the option pane whose message holds that text, once it shows */
    static void closeMessage(String text)
    {
        StudioFixture.press(JOptionPaneFinder.findOptionPane(new GenericTypeMatcher<JOptionPane>(JOptionPane.class) {
            protected boolean isMatching(JOptionPane o)
            {
                return o.isShowing() && String.valueOf(o.getMessage()).contains(text);
            }
        }).withTimeout(10000).using(robot).okButton().target());
    }

    static FlowCanvas canvas()
    {
        return (FlowCanvas) robot.finder().find(c -> c instanceof FlowCanvas && c.isShowing());
    }

    static SubjectCollapsiblePane subjectPane(String name)
    {
        return (SubjectCollapsiblePane) robot.finder().find(SubjectsForm.getInst(),
                c -> c instanceof SubjectCollapsiblePane && name.equals(((SubjectCollapsiblePane) c).getTitle()));
    }

    /** expand the subject's pane (a click on it) and drag its activity's icon to x,y of the canvas */
    static WfNodeRt dropActivity(String subject, String actId, int x, int y)
    {
        SubjectCollapsiblePane pane = subjectPane(subject);
        if (!pane.isExpanded())
            robot.click(pane, new Point(20, 10));
        Pause.pause(500);
        WfActImage img = (WfActImage) robot.finder().find(pane, c -> c instanceof WfActImage && actId.equals(actOf(c)));
        WfFlowBuildRt fb = GuiActionRunner.execute(() -> BstudioGlobal.getActiveWfFlowBuild());
        int before = fb.nodes.size();
        // a drag under a loaded X server is sometimes lost: try again
        for (int i = 0; i < 3 && before == fb.nodes.size(); i++)
            StudioFixture.drag(img, new Point(8, 8), canvas(), new Point(x, y));
        assertEquals("a node was dropped", before + 1, fb.nodes.size());
        return GuiActionRunner.execute(() -> ((WfNodeCell) canvas().getSelectionCell()).getBean());
    }

    static String actOf(Component img)
    {
        try {
            java.lang.reflect.Field f = WfActImage.class.getDeclaredField("act");
            f.setAccessible(true);
            return ((com.dormelio.kernel.po.WfActRegRt) f.get(img)).getActivityId();
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static Point centerOf(Object cell)
    {
        Rectangle2D r = GraphConstants.getBounds(canvas().getModel().getAttributes(cell));
        return new Point((int) r.getCenterX(), (int) r.getCenterY());
    }

    static WfNodeCell cellOf(WfNodeRt n)
    {
        return GuiActionRunner.execute(() -> {
            for (Object o : canvas().getRoots())
                if (o instanceof WfNodeCell && ((WfNodeCell) o).getBean() == n)
                    return (WfNodeCell) o;
            return null;
        });
    }

    static void ctrlKey(int code)
    {
        GuiActionRunner.execute(() -> {
            canvas().dispatchEvent(new KeyEvent(canvas(), KeyEvent.KEY_PRESSED, System.currentTimeMillis(), InputEvent.CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED));
            return null;
        });
        robot.waitForIdle();
    }

    static void save()
    {
        robot.click(toolButton("保存当前流程"));
        assertTrue(closeMessage().startsWith("保存成功"));
    }

    /** the flow as a fresh client reads it back from the base */
    static WfFlowBuildRt reopen(String flowName)
    {
        LocalResContainer rc = new LocalResContainer(new WfBaseClientApi());
        WfFlowRegRt f = rc.getFlow(flowName, true);
        return rc.getFlowVerBuild(f.getFlowId(), 0, true);
    }

    /** D1/D2: the 数据 template leaf of the subject tree dragged onto the subjects panel, named in the prompt */
    static void dropSubject(String name)
    {
        JTree tree = (JTree) robot.finder().find(SubjectDirForm.getInst(), c -> c instanceof JTree);
        TreePath leaf = GuiActionRunner.execute(() -> {
            for (int r = 0; r < tree.getRowCount(); r++) {
                TreePath tp = tree.getPathForRow(r);
                if (tp.getPathCount() == 4 && "数据".equals(tp.getLastPathComponent().toString()))
                    return tp;
            }
            return null;
        });
        assertNotNull(leaf);
        Rectangle lr = GuiActionRunner.execute(() -> { tree.scrollPathToVisible(leaf); return tree.getPathBounds(leaf); });
        robot.click(tree, new Point(lr.x + 5, lr.y + lr.height / 2));
        JScrollPane target = (JScrollPane) robot.finder().find(SubjectsForm.getInst(), c -> c instanceof JScrollPane && "jScrollPane1".equals(c.getName()) && c.getParent() == SubjectsForm.getInst());
        for (int i = 0; i < 3 && robot.finder().findAll(c -> c instanceof JOptionPane && c.isShowing()).isEmpty(); i++)
            StudioFixture.drag(tree, new Point(lr.x + 5, lr.y + lr.height / 2), target, new Point(300, 60));
        answerInput(name);
    }

    static void subjectPopup(String subject, String item)
    {
        SubjectCollapsiblePane pane = subjectPane(subject);
        GuiActionRunner.execute(() -> pane.getComponentPopupMenu().show(pane, 30, 10));
        StudioFixture.press((JMenuItem) robot.finder().find(c -> c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()) && c.isShowing()));
    }

    /** D4: sys is kept; a subject's popup renames it (a taken name refused) and deletes it with its nodes. */
    @Test
    public void subjectPopupRenamesAndDeletesASubjectWithItsNodes()
    {
        WfFlowBuildRt fb = newFlow("demo.canvas.Subj" + System.nanoTime() % 100000);
        subjectPopup("sys", "删除");
        closeMessage("sys主体不可以删除");
        dropSubject("db1");
        WfNodeRt n = dropActivity("db1", "BSql", 150, 150);
        subjectPopup("db1", "重命名");
        answerInput("sys");
        closeMessage("名称<sys>已被占用");
        assertNotNull(fb.getSubject("db1"));
        subjectPopup("db1", "重命名");
        answerInput("db2");
        robot.waitForIdle();
        assertNull(fb.getSubject("db1"));
        assertNotNull(subjectPane("db2"));
        subjectPopup("db2", "删除");
        JOptionPaneFixture p = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
        assertTrue(String.valueOf(p.target().getMessage()).contains(n.getNodeName()));
        StudioFixture.press(p.yesButton().target());
        robot.waitForIdle();
        assertNull(fb.getSubject("db2"));
        assertNull(fb.getNode(n.getNodeName()));
        assertNull(cellOf(n));
    }

    @Test
    public void subjectFromTemplateNodesByDropAndAConnectionSurviveSaveAndReopen() throws Exception
    {
        String name = "demo.canvas.Drop" + System.nanoTime() % 100000;
        WfFlowBuildRt fb = newFlow(name);
        assertNotNull(fb.getSubject("sys"));
        // D1/D2: the 数据 template leaf dragged onto the subjects panel, named in the prompt
        dropSubject("db1");
        assertEquals("dagent", fb.getSubject("db1").getSubjectTemplateId());
        assertNotNull(subjectPane("db1"));
        // D3/E1: two nodes from the sys palette
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 100, 100);
        WfNodeRt b = dropActivity("sys", "AsynSubFlow", 300, 100);
        assertEquals("sys", a.getSubjectName());
        // E2: connect mode, press on the two ports
        robot.click(toolButton("连接"));
        robot.click(canvas(), centerOf(cellOf(a)));
        robot.click(canvas(), centerOf(cellOf(b)));
        robot.click(toolButton("选择"));
        assertEquals(1, fb.connections.size());
        WfConnectionRt c = fb.connections.values().iterator().next();
        save();
        WfFlowBuildRt back = reopen(name);
        assertNotNull(back.getSubject("db1"));
        assertEquals("SyncSubFlow", back.getNode(a.getNodeName()).getActivityId());
        assertEquals("AsynSubFlow", back.getNode(b.getNodeName()).getActivityId());
        WfConnectionRt bc = back.getConnection(c.getConnectionName());
        assertEquals(back.getNode(a.getNodeName()).getNodeId(), bc.getSourceNodeId());
        assertEquals(back.getNode(b.getNodeName()).getNodeId(), bc.getDestNodeId());
    }

    static int rowOf(JTable t, String key)
    {
        return GuiActionRunner.execute(() -> {
            for (int r = 0; r < t.getRowCount(); r++)
                if (key.equals(t.getModel().getValueAt(r, 0)))
                    return r;
            return -1;
        });
    }

    static void closeDialog(String titleStart)
    {
        DialogFixture d = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog d)
            {
                return d.isShowing() && d.getTitle() != null && d.getTitle().startsWith(titleStart);
            }
        }).withTimeout(10000).using(robot);
        d.close();
    }

    static void popup(WfNodeRt n, String item)
    {
        robot.click(canvas(), centerOf(cellOf(n)));
        robot.click(canvas(), centerOf(cellOf(n)), MouseButton.RIGHT_BUTTON, 1);
        StudioFixture.press((JMenuItem) robot.finder().find(c -> c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()) && c.isShowing()));
    }

    @After
    public void closeLeftMessages()
    {
        Pause.pause(500);
        robot.waitForIdle();
        for (Component c : robot.finder().findAll(c -> c instanceof JOptionPane && c.isShowing()))
            dispose(c);
    }

    /** a message box whose button click was lost under load is closed by its window */
    static void dispose(Component pane)
    {
        GuiActionRunner.execute(() -> {
            java.awt.Window w = javax.swing.SwingUtilities.getWindowAncestor(pane);
            if (w != null && w.isShowing())
                w.dispose();
            return null;
        });
        robot.waitForIdle();
    }

    @Test
    public void selectingANodeShowsItsPropertiesAndAnEditedValueIsSaved()
    {
        String name = "demo.canvas.Prop" + System.nanoTime() % 100000;
        WfFlowBuildRt fb = newFlow(name);
        WfNodeRt a = dropActivity("sys", "AsynSubFlow", 120, 120);
        robot.click(canvas(), new Point(500, 250));
        robot.click(canvas(), centerOf(cellOf(a)));
        JTable t = (JTable) robot.finder().find(c -> c instanceof WfPropertyTable && c.isShowing());
        int r = rowOf(t, "subFlowName");
        assertTrue("subFlowName row shows", r >= 0);
        Rectangle cr = GuiActionRunner.execute(() -> t.getCellRect(r, 1, true));
        robot.click(t, new Point(cr.x + 5, cr.y + cr.height / 2), MouseButton.LEFT_BUTTON, 2);
        JTextComponentFixture ed = new JTextComponentFixture(robot, (JTextComponent) GuiActionRunner.execute(() -> t.getEditorComponent()));
        ed.deleteText().enterText("demo.canvas.Child").pressAndReleaseKeys(KeyEvent.VK_ENTER);
        assertEquals("demo.canvas.Child", a.getPropValAsString("subFlowName"));
        save();
        assertEquals("demo.canvas.Child", reopen(name).getNode(a.getNodeName()).getPropValAsString("subFlowName"));
    }

    @Test
    public void doubleClickRunsTheDesignerAndReportsAMissingOrWrongDesignerClass()
    {
        newFlow("demo.canvas.Design" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        robot.click(canvas(), centerOf(cellOf(a)), MouseButton.LEFT_BUTTON, 2);
        closeDialog("设计 同步子流程 节点");
        WfActReg reg = a.activityTemplate.getActReg();
        String plugin = reg.getDesignPlugin();
        try {
            reg.setDesignPlugin("demo.NoSuchDesigner");
            robot.click(canvas(), centerOf(cellOf(a)), MouseButton.LEFT_BUTTON, 2);
            assertTrue(closeMessage().contains("DesignNodeAction on node " + a.getNodeName() + " failed"));
            reg.setDesignPlugin("java.lang.Object");
            robot.click(canvas(), centerOf(cellOf(a)), MouseButton.LEFT_BUTTON, 2);
            assertTrue(closeMessage().contains("does not implements " + I_NodeDesigner.class.getName()));
        } finally {
            reg.setDesignPlugin(plugin);
        }
    }

    @Test
    public void popupRenamesAndDeletesANode()
    {
        WfFlowBuildRt fb = newFlow("demo.canvas.Pop" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        popup(a, "重命名");
        answerInput("callChild");
        Pause.pause(new Condition("renamed") {
            public boolean test()
            {
                return fb.getNode("callChild") != null;
            }
        }, 5000);
        assertSame(a, fb.getNode("callChild"));
        popup(a, "删除");
        assertNull(fb.getNode("callChild"));
        assertNull(cellOf(a));
    }

    /** E5 进入子流程, a way into B2: a node without subFlowName is reported; with one, 否 opens the sub-flow unsaved. */
    @Test
    public void popupEntersTheSubFlowOfASubFlowNode()
    {
        String sub = "demo.canvas.Sub" + System.nanoTime() % 100000;
        newFlow(sub);
        save();
        newFlow("demo.canvas.Caller" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        popup(a, "进入子流程");
        closeMessage("subFlowName属性为空");
        GuiActionRunner.execute(() -> a.properties.setProp("subFlowName", sub));
        popup(a, "进入子流程");
        JOptionPaneFixture p = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
        assertTrue(String.valueOf(p.target().getMessage()).contains("要保存数据吗"));
        StudioFixture.press(p.noButton().target());
        // the caller, unsaved, asks again when its canvas closes: 否 here too
        for (int i = 0; i < 50 && !isOpen(sub); i++) {
            for (Component c : robot.finder().findAll(c -> c instanceof JOptionPane && c.isShowing()))
                StudioFixture.press(new JOptionPaneFixture(robot, (JOptionPane) c).noButton().target());
            Pause.pause(200);
        }
        assertTrue("sub-flow open", isOpen(sub));
    }

    /** E5 情景变量管理 opens F6: 新建 and 保存 add a variable to the node's own views and properties; a taken name is refused. */
    @Test
    public void sceneVariableManagerAddsAVariableToTheNode() throws Exception
    {
        newFlow("demo.canvas.Vars" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        popup(a, "情景变量管理");
        JDialog d = (JDialog) WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog g)
            {
                return g.isShowing() && !robot.finder().findAll(g, c -> c instanceof IndividualVarsDefinePanel).isEmpty();
            }
        }).withTimeout(10000).using(robot).target();
        IndividualVarsDefinePanel panel = (IndividualVarsDefinePanel) robot.finder().find(d, c -> c instanceof IndividualVarsDefinePanel);
        java.lang.reflect.Field nf = IndividualVarsDefinePanel.class.getDeclaredField("varNameField");
        nf.setAccessible(true);
        JTextField name = (JTextField) nf.get(panel);
        try {
            for (int i = 0; i < 2; i++) {
                StudioFixture.press((AbstractButton) DesignerSupport.button(d, "新建"));
                GuiActionRunner.execute(() -> name.setText("lv1"));
                StudioFixture.press((AbstractButton) DesignerSupport.button(d, "保存"));
            }
            closeMessage("变量 lv1 已经存在");
            assertTrue(a.custPropViewList.containsKey("lv1"));
            assertTrue(a.properties.containsKey("lv1"));
        } finally {
            GuiActionRunner.execute(() -> d.dispose());
        }
    }

    /** E6 Ctrl+F: an unknown name is reported; a node's exact name selects that node and closes the search. */
    @Test
    public void ctrlFSelectsTheNodeOfThatName()
    {
        newFlow("demo.canvas.Find" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 100, 100);
        dropActivity("sys", "AsynSubFlow", 300, 100);
        FlowCanvas c = canvas();
        GuiActionRunner.execute(() -> {
            javax.swing.SwingUtilities.invokeLater(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_F, KeyEvent.CHAR_UNDEFINED)));
            return null;
        });
        JDialog d = (JDialog) WindowFinder.findDialog(WfFindCellDialog.class).withTimeout(10000).using(robot).target();
        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) robot.finder().find(d, x -> x instanceof javax.swing.JComboBox);
        GuiActionRunner.execute(() -> box.setSelectedItem("nosuch"));
        StudioFixture.press((AbstractButton) DesignerSupport.button(d, "查找"));
        closeMessage("对象未找到:nosuch");
        GuiActionRunner.execute(() -> box.setSelectedItem(a.getName()));
        StudioFixture.press((AbstractButton) DesignerSupport.button(d, "查找"));
        assertFalse(d.isShowing());
        assertSame(cellOf(a), GuiActionRunner.execute(() -> c.getSelectionCell()));
    }

    @Test
    public void ctrlCAndCtrlVPasteACopyOfTheSelectedNode()
    {
        WfFlowBuildRt fb = newFlow("demo.canvas.Paste" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        a.properties.setProp("subFlowName", "demo.X", 's', 0);
        robot.click(canvas(), centerOf(cellOf(a)));
        // the robot's key strokes do not reach the canvas under Xvfb: the same events are posted to it
        ctrlKey(KeyEvent.VK_C);
        ctrlKey(KeyEvent.VK_V);
        assertEquals(2, fb.nodes.size());
        WfNodeRt copy = GuiActionRunner.execute(() -> ((WfNodeCell) canvas().getSelectionCell()).getBean());
        assertNotSame(a, copy);
        assertEquals("SyncSubFlow", copy.getActivityId());
        assertEquals("demo.X", copy.getPropValAsString("subFlowName"));
    }
}
