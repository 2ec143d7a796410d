/*
 * Drives the flow modelling view: the subjects panel and its activity palette, the flow canvas,
 * the property and method sheets, and the dialogs opened from canvas popups and Ctrl keys. Each
 * test creates its own flow through newFlow, with a name that ends in a nanoTime remainder. Nodes
 * are made by dragging palette icons onto the canvas and connections by two clicks in connect
 * mode. Results are checked on the active WfFlowBuildRt model and, after save, on a copy that
 * reopen reads back through a new LocalResContainer. Drags, double clicks and message waits are
 * retried or polled because input events are lost under load. Key strokes are posted as KeyEvents
 * to the canvas itself, and closeLeftMessages disposes any option pane a test left showing.
 */
package com.dormelio.studio.flow.canvas;

import static org.junit.Assert.*;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.agent.DesignerSupport;
import com.dormelio.pub.gui.BcaScriptEditPane;
import com.dormelio.pub.gui.TextEditPanel;
import com.dormelio.pub.gui.util.JListSelectPane;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.flow.canvas.dialog.IndividualVarsDefinePanel;
import com.dormelio.studio.flow.canvas.dialog.PasteSubjectSelectPanel;
import com.dormelio.studio.flow.cell.WfConnectionEdge;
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
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import com.dormelio.bstudio.action.I_NodeDesigner;
import com.dormelio.kernel.po.WfActReg;
import com.dormelio.studio.top.FlowLifeTest;
import com.dormelio.studio.top.prop.WfMethodTable;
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

/** subjects, palette and the flow canvas, driven on flows made for the tests. */
public class ModellingCanvasTest
{
    /**
     * Frame and robot are shared by every test and set once in start.
     */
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
        // Matches the showing button by its exact tooltip; the finder fails when no button matches
        // or when more than one does.
        return (AbstractButton) robot.finder().find(frame.target(),
                c -> c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText()) && c.isShowing());
    }

    /** toolbar 新建: name the flow in the input box; the sys subject comes with it. */
    static WfFlowBuildRt newFlow(String name)
    {
        // The toolbar button opens an input pane that asks for the flow's name.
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
        // The idle wait lets the new flow's canvas be built before tests look it up.
        robot.waitForIdle();
        // Tests assert directly on this model object's nodes and connections maps.
        return GuiActionRunner.execute(() -> BstudioGlobal.getActiveWfFlowBuild());
    }

    static boolean isOpen(String name)
    {
        return GuiActionRunner.execute(() -> {
            WfFlowBuildRt fb = BstudioGlobal.getActiveWfFlowBuild();
            // The flow counts as open only once its sys subject exists, because sys is created
            // with every new flow.
            return fb != null && name.equals(fb.getFlowName()) && fb.getSubject("sys") != null;
        });
    }

    static void answerInput(String text)
    {
        JOptionPaneFixture p = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
        // The pane's first text field takes the answer, set on the event thread before OK is
        // pressed.
        JTextField f = (JTextField) robot.finder().find(p.target(), c -> c instanceof JTextField);
        GuiActionRunner.execute(() -> f.setText(text));
        StudioFixture.press(p.okButton().target());
    }

    static String closeMessage()
    {
        JOptionPaneFixture p = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
        // Returns the message text and closes the pane; dispose follows the press in case the
        // click was lost.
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
                // The pane must be showing and contain the text; the finder waits up to 10 s for
                // it.
                return o.isShowing() && String.valueOf(o.getMessage()).contains(text);
            }
        }).withTimeout(10000).using(robot).okButton().target());
    }

    static FlowCanvas canvas()
    {
        // Exactly one showing FlowCanvas is expected; the lookup fails on none or on several.
        return (FlowCanvas) robot.finder().find(c -> c instanceof FlowCanvas && c.isShowing());
    }

    static SubjectCollapsiblePane subjectPane(String name)
    {
        // Looked up by title inside SubjectsForm only.
        return (SubjectCollapsiblePane) robot.finder().find(SubjectsForm.getInst(),
                c -> c instanceof SubjectCollapsiblePane && name.equals(((SubjectCollapsiblePane) c).getTitle()));
    }

    /** expand the subject's pane (a click on it) and drag its activity's icon to x,y of the canvas */
    static WfNodeRt dropActivity(String subject, String actId, int x, int y)
    {
        SubjectCollapsiblePane pane = subjectPane(subject);
        // A click at (20, 10) toggles the pane, so it is clicked only while collapsed; a second
        // click would fold it again.
        if (!pane.isExpanded())
            robot.click(pane, new Point(20, 10));
        // Gives the expansion time to lay out the icons before they are searched.
        Pause.pause(500);
        // The icon is matched by the activity id that actOf reads from it.
        WfActImage img = (WfActImage) robot.finder().find(pane, c -> c instanceof WfActImage && actId.equals(actOf(c)));
        WfFlowBuildRt fb = GuiActionRunner.execute(() -> BstudioGlobal.getActiveWfFlowBuild());
        // The node count before the drag is what the retry loop and the assertion compare against.
        int before = fb.nodes.size();
        // a drag under a loaded X server is sometimes lost: try again
        for (int i = 0; i < 3 && before == fb.nodes.size(); i++)
            StudioFixture.drag(img, new Point(8, 8), canvas(), new Point(x, y));
        assertEquals("a node was dropped", before + 1, fb.nodes.size());
        // The dropped node is the canvas's selection, and its bean is returned.
        return GuiActionRunner.execute(() -> ((WfNodeCell) canvas().getSelectionCell()).getBean());
    }

    public static String actOf(Component img)
    {
        try {
            // The icon keeps its activity in a private field named act, read through reflection; a
            // missing field surfaces as an AssertionError.
            java.lang.reflect.Field f = WfActImage.class.getDeclaredField("act");
            f.setAccessible(true);
            return ((com.dormelio.kernel.po.WfActRegRt) f.get(img)).getActivityId();
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    static Point centerOf(Object cell)
    {
        // The centre comes from the bounds stored in the graph model's attributes for that cell.
        Rectangle2D r = GraphConstants.getBounds(canvas().getModel().getAttributes(cell));
        return new Point((int) r.getCenterX(), (int) r.getCenterY());
    }

    static WfNodeCell cellOf(WfNodeRt n)
    {
        return GuiActionRunner.execute(() -> {
            // The node is matched by identity, so a removed node gives null, which tests use to
            // prove a deletion.
            for (Object o : canvas().getRoots())
                if (o instanceof WfNodeCell && ((WfNodeCell) o).getBean() == n)
                    return (WfNodeCell) o;
            return null;
        });
    }

    /** the key with Ctrl (Delete: alone) posted to the canvas; a dialog it opens is left up */
    static void ctrlKey(int code)
    {
        FlowCanvas c = canvas();
        GuiActionRunner.execute(() -> {
            // The event is dispatched through invokeLater, so execute returns before the dispatch
            // and a modal dialog opened by the key cannot block the test thread.
            javax.swing.SwingUtilities.invokeLater(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(),
                    code == KeyEvent.VK_DELETE ? 0 : InputEvent.CTRL_DOWN_MASK, code, KeyEvent.CHAR_UNDEFINED)));
            return null;
        });
        // Lets the posted key be handled before the test asserts on its result.
        robot.waitForIdle();
    }

    static void save()
    {
        robot.click(toolButton("保存当前流程"));
        // A successful save reports in a pane whose message starts with 保存成功.
        assertTrue(closeMessage().startsWith("保存成功"));
    }

    /** the flow as a fresh client reads it back from the base */
    static WfFlowBuildRt reopen(String flowName)
    {
        // A new client container reads the flow from the base, independent of the studio's
        // in-memory model.
        LocalResContainer rc = new LocalResContainer(new WfBaseClientApi());
        WfFlowRegRt f = rc.getFlow(flowName, true);
        return rc.getFlowVerBuild(f.getFlowId(), 0, true);
    }

    /** the 数据 template leaf of the subject tree dragged onto the subjects panel, named in the prompt */
    static void dropSubject(String name)
    {
        // The only tree in SubjectDirForm; the template leaf is a row whose path has four elements
        // and whose last element reads 数据.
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
        // Scrolled into view first, so its bounds lie on screen for the click and the drag.
        Rectangle lr = GuiActionRunner.execute(() -> { tree.scrollPathToVisible(leaf); return tree.getPathBounds(leaf); });
        // The click selects the leaf before it is dragged.
        robot.click(tree, new Point(lr.x + 5, lr.y + lr.height / 2));
        // The drop target is the scroll pane named jScrollPane1 directly under SubjectsForm.
        JScrollPane target = (JScrollPane) robot.finder().find(SubjectsForm.getInst(), c -> c instanceof JScrollPane && "jScrollPane1".equals(c.getName()) && c.getParent() == SubjectsForm.getInst());
        // Up to three drags, stopping as soon as a pane shows: the name prompt that answerInput
        // then fills.
        for (int i = 0; i < 3 && robot.finder().findAll(c -> c instanceof JOptionPane && c.isShowing()).isEmpty(); i++)
            StudioFixture.drag(tree, new Point(lr.x + 5, lr.y + lr.height / 2), target, new Point(300, 60));
        answerInput(name);
    }

    static void subjectPopup(String subject, String item)
    {
        SubjectCollapsiblePane pane = subjectPane(subject);
        // The component popup is shown on the event thread at (30, 10) of the pane instead of by a
        // right click.
        GuiActionRunner.execute(() -> pane.getComponentPopupMenu().show(pane, 30, 10));
        StudioFixture.press((JMenuItem) robot.finder().find(c -> c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()) && c.isShowing()));
    }

    /** sys is kept; a subject's popup renames it (a taken name refused) and deletes it with its nodes. */
    @Test
    public void subjectPopupRenamesAndDeletesASubjectWithItsNodes()
    {
        // The nanoTime remainder makes a clash with a flow saved by an earlier run unlikely.
        WfFlowBuildRt fb = newFlow("demo.canvas.Subj" + System.nanoTime() % 100000);
        // Deleting sys is refused with a message.
        subjectPopup("sys", "删除");
        closeMessage("sys主体不可以删除");
        dropSubject("db1");
        WfNodeRt n = dropActivity("db1", "BSql", 150, 150);
        // The two nodes are joined, so deleting the subject below must drop the connection along
        // with the nodes.
        connect(fb, n, dropActivity("db1", "BSql", 350, 150));
        subjectPopup("db1", "重命名");
        // Renaming to sys is refused because the name is taken, and db1 keeps its name.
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
        // The delete confirmation names the nodes the subject takes with it.
        assertTrue(String.valueOf(p.target().getMessage()).contains(n.getNodeName()));
        StudioFixture.press(p.yesButton().target());
        robot.waitForIdle();
        assertNull(fb.getSubject("db2"));
        assertNull(fb.getNode(n.getNodeName()));
        assertNull(cellOf(n));
        // No WfConnectionEdge may be left among the canvas roots.
        assertFalse(GuiActionRunner.execute(() -> java.util.Arrays.stream(canvas().getRoots()).anyMatch(c -> c instanceof WfConnectionEdge)));
    }

    @Test
    public void subjectFromTemplateNodesByDropAndAConnectionSurviveSaveAndReopen() throws Exception
    {
        String name = "demo.canvas.Drop" + System.nanoTime() % 100000;
        WfFlowBuildRt fb = newFlow(name);
        assertNotNull(fb.getSubject("sys"));
        // the 数据 template leaf dragged onto the subjects panel, named in the prompt
        dropSubject("db1");
        // A subject made from the 数据 leaf carries the template id dagent.
        assertEquals("dagent", fb.getSubject("db1").getSubjectTemplateId());
        assertNotNull(subjectPane("db1"));
        // two nodes from the sys palette
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 100, 100);
        WfNodeRt b = dropActivity("sys", "AsynSubFlow", 300, 100);
        assertEquals("sys", a.getSubjectName());
        WfConnectionRt c = connect(fb, a, b);
        save();
        // The reread copy has its own objects, so nodes and the connection are looked up by name.
        WfFlowBuildRt back = reopen(name);
        assertNotNull(back.getSubject("db1"));
        assertEquals("SyncSubFlow", back.getNode(a.getNodeName()).getActivityId());
        assertEquals("AsynSubFlow", back.getNode(b.getNodeName()).getActivityId());
        WfConnectionRt bc = back.getConnection(c.getConnectionName());
        // Ends are compared by the ids of the reread nodes.
        assertEquals(back.getNode(a.getNodeName()).getNodeId(), bc.getSourceNodeId());
        assertEquals(back.getNode(b.getNodeName()).getNodeId(), bc.getDestNodeId());
    }

    /** connect mode, press on the two ports */
    static WfConnectionRt connect(WfFlowBuildRt fb, WfNodeRt a, WfNodeRt b)
    {
        // Connect mode, a click on the centre of the source and then of the destination, then
        // select mode again so later clicks select instead of connecting.
        robot.click(toolButton("连接"));
        robot.click(canvas(), centerOf(cellOf(a)));
        robot.click(canvas(), centerOf(cellOf(b)));
        robot.click(toolButton("选择"));
        // The flow must have had no connection before, since exactly one is expected afterwards.
        assertEquals(1, fb.connections.size());
        return fb.connections.values().iterator().next();
    }

    /** the canvas popup as a right click on that cell (null: the empty canvas) makes it, and its item pressed */
    static void canvasPopup(Object cell, String item)
    {
        // createPopupMenu builds the popup for that cell at (400, 300), null meaning the empty
        // canvas, and it is shown there on the event thread.
        GuiActionRunner.execute(() -> canvas().createPopupMenu(new Point(400, 300), cell).show(canvas(), 400, 300));
        StudioFixture.press((JMenuItem) robot.finder().find(c -> c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()) && c.isShowing()));
    }

    static int rowOf(JTable t, String key)
    {
        return GuiActionRunner.execute(() -> {
            // Compares column 0 of the model row by row and returns the first matching index, or
            // -1 when no row holds the key.
            for (int r = 0; r < t.getRowCount(); r++)
                if (key.equals(t.getModel().getValueAt(r, 0)))
                    return r;
            return -1;
        });
    }

    static void popup(WfNodeRt n, String item)
    {
        // The left click selects the node first; the right click then opens the node's popup.
        robot.click(canvas(), centerOf(cellOf(n)));
        robot.click(canvas(), centerOf(cellOf(n)), MouseButton.RIGHT_BUTTON, 1);
        StudioFixture.press((JMenuItem) robot.finder().find(c -> c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()) && c.isShowing()));
    }

    @After
    public void closeLeftMessages()
    {
        // The pause and idle wait let late panes appear before the sweep.
        Pause.pause(500);
        robot.waitForIdle();
        for (Component c : robot.finder().findAll(c -> c instanceof JOptionPane && c.isShowing()))
            dispose(c);
    }

    /** a message box whose button click was lost under load is closed by its window */
    static void dispose(Component pane)
    {
        GuiActionRunner.execute(() -> {
            // The pane's window is disposed instead of a button clicked.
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
        // The click on an empty spot deselects, so the click on the node changes the selection and
        // the sheets show that node.
        robot.click(canvas(), new Point(500, 250));
        robot.click(canvas(), centerOf(cellOf(a)));
        editValue("subFlowName", "demo.canvas.Child");
        // The help text sits in the text component three levels below HelpSheet_nb and describes
        // the selected node's activity.
        assertEquals("启动子流程, 不等待", ((JTextComponent) robot.finder().find(c -> c instanceof JTextComponent
                && c.getParent().getParent().getParent() instanceof com.dormelio.studio.top.prop.HelpSheet_nb)).getText());
        assertEquals("demo.canvas.Child", a.getPropValAsString("subFlowName"));
        save();
        assertEquals("demo.canvas.Child", reopen(name).getNode(a.getNodeName()).getPropValAsString("subFlowName"));
    }

    /** the method sheet of a node dropped from the palette lists its activity's onEnter() and onLeft(). */
    @Test
    public void droppedNodeShowsItsMethodsOnTheMethodSheet()
    {
        newFlow("demo.canvas.Meth" + System.nanoTime() % 100000);
        WfNodeCell cell = cellOf(dropActivity("sys", "SyncSubFlow", 120, 120));
        // The node is still selected from its drop, so the selection is cleared before it is set
        // again to make it change.
        GuiActionRunner.execute(() -> canvas().clearSelection());
        GuiActionRunner.execute(() -> canvas().setSelectionCell(cell));
        WfMethodTable mt = (WfMethodTable) robot.finder().find(x -> x instanceof WfMethodTable);
        assertTrue(rowOf(mt, "onEnter()") >= 0);
        assertTrue(rowOf(mt, "onLeft()") >= 0);
    }

    /** the value of that key double-clicked in the property sheet, the text typed and Enter */
    static void editValue(String key, String text)
    {
        // Column 1 holds the value; a double click opens the editor, the text replaces the old
        // value and Enter commits it.
        JTable t = (JTable) robot.finder().find(c -> c instanceof WfPropertyTable && c.isShowing());
        int r = rowOf(t, key);
        assertTrue(key + " row shows", r >= 0);
        Rectangle cr = GuiActionRunner.execute(() -> t.getCellRect(r, 1, true));
        robot.click(t, new Point(cr.x + 5, cr.y + cr.height / 2), MouseButton.LEFT_BUTTON, 2);
        JTextComponentFixture ed = new JTextComponentFixture(robot, (JTextComponent) GuiActionRunner.execute(() -> t.getEditorComponent()));
        ed.deleteText().enterText(text).pressAndReleaseKeys(KeyEvent.VK_ENTER);
    }

    /** a connection's priority, an integer property, is edited in the sheet. */
    @Test
    public void connectionPriorityIsEditedInTheSheet()
    {
        WfFlowBuildRt fb = newFlow("demo.canvas.Prio" + System.nanoTime() % 100000);
        WfConnectionRt c = connect(fb, dropActivity("sys", "SyncSubFlow", 100, 100), dropActivity("sys", "AsynSubFlow", 300, 100));
        // The edge cell is found through the model's nodeEdges map, keyed by connection id.
        GuiActionRunner.execute(() -> canvas().setSelectionCell(canvas().getModel().nodeEdges.get(c.getConnectionId())));
        editValue("priority", "7");
        // The text "7" typed in the sheet must land as the integer 7 in the connection's pojo.
        assertEquals(7, c.getPojo().getPriority());
    }

    @Test
    public void doubleClickRunsTheDesignerAndReportsAMissingOrWrongDesignerClass()
    {
        newFlow("demo.canvas.Design" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        // The designer dialog opened for the node must be titled for the 同步子流程 activity.
        DialogFixture d = DesignerSupport.designer(a);
        assertTrue(d.target().getTitle().startsWith("设计 同步子流程 节点"));
        d.close();
        // The registration belongs to the activity, so the changed plugin name is put back in
        // finally.
        WfActReg reg = a.activityTemplate.getActReg();
        String plugin = reg.getDesignPlugin();
        try {
            // A class name that cannot be loaded must be reported as a failure of DesignNodeAction
            // naming the node.
            reg.setDesignPlugin("demo.NoSuchDesigner");
            assertTrue(doubleClickForMessage(a).contains("DesignNodeAction on node " + a.getNodeName() + " failed"));
            // java.lang.Object loads but is not an I_NodeDesigner, which gives the second message.
            reg.setDesignPlugin("java.lang.Object");
            assertTrue(doubleClickForMessage(a).contains("does not implements " + I_NodeDesigner.class.getName()));
        } finally {
            reg.setDesignPlugin(plugin);
        }
    }

    /** double-clicks the node till a message shows (a click under load is lost now and then) and closes it */
    static String doubleClickForMessage(WfNodeRt n)
    {
        // Up to three double clicks; after each the loop waits up to 25 times 200 ms, 5 s, for a
        // pane.
        for (int i = 0; i < 3 && robot.finder().findAll(c -> c instanceof JOptionPane && c.isShowing()).isEmpty(); i++) {
            robot.click(canvas(), centerOf(cellOf(n)), MouseButton.LEFT_BUTTON, 2);
            for (int w = 0; w < 25 && robot.finder().findAll(c -> c instanceof JOptionPane && c.isShowing()).isEmpty(); w++)
                Pause.pause(200);
        }
        return closeMessage();
    }

    @Test
    public void popupRenamesAndDeletesANode()
    {
        WfFlowBuildRt fb = newFlow("demo.canvas.Pop" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        popup(a, "重命名");
        answerInput("callChild");
        // The rename is awaited for up to 5 s before the node is looked up under its new name.
        Pause.pause(new Condition("renamed") {
            public boolean test()
            {
                return fb.getNode("callChild") != null;
            }
        }, 5000);
        // The same node object is kept and only its name changes.
        assertSame(a, fb.getNode("callChild"));
        popup(a, "删除");
        // 删除 from the node popup removes the node with no confirmation.
        assertNull(fb.getNode("callChild"));
        assertNull(cellOf(a));
    }

    /** 进入子流程: a node without subFlowName is reported; with one, 否 opens the sub-flow unsaved. */
    @Test
    public void popupEntersTheSubFlowOfASubFlowNode()
    {
        String sub = "demo.canvas.Sub" + System.nanoTime() % 100000;
        newFlow(sub);
        // Saved so the flow exists in the base when the caller's node enters it.
        save();
        newFlow("demo.canvas.Caller" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        popup(a, "进入子流程");
        closeMessage("subFlowName属性为空");
        // With subFlowName set, the same menu item asks whether to save instead of reporting the
        // empty property.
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

    /** 情景变量管理: 新建 and 保存 add a variable to the node's own views and properties; a taken name is refused. */
    @Test
    public void sceneVariableManagerAddsAVariableToTheNode() throws Exception
    {
        newFlow("demo.canvas.Vars" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        popup(a, "情景变量管理");
        JDialog d = varsDialog();
        try {
            IndividualVarsDefinePanel panel = varsPanel(d, 0);
            newVar(panel, "lv1");
            // The second 保存 with the same name is refused with a message.
            newVar(panel, "lv1");
            closeMessage("变量 lv1 已经存在");
            // One saved variable appears both in the node's custom views and in its properties.
            assertTrue(a.custPropViewList.containsKey("lv1"));
            assertTrue(a.properties.containsKey("lv1"));
        } finally {
            // Disposed in finally so the dialog does not stay in front of later tests.
            GuiActionRunner.execute(() -> d.dispose());
        }
    }

    /** Ctrl+F: an unknown name is reported; a node's exact name selects that node and closes the search. */
    @Test
    public void ctrlFSelectsTheNodeOfThatName()
    {
        newFlow("demo.canvas.Find" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 100, 100);
        dropActivity("sys", "AsynSubFlow", 300, 100);
        FlowCanvas c = canvas();
        ctrlKey(KeyEvent.VK_F);
        // The search dialog is found by its class, WfFindCellDialog.
        JDialog d = (JDialog) WindowFinder.findDialog(WfFindCellDialog.class).withTimeout(10000).using(robot).target();
        javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) robot.finder().find(d, x -> x instanceof javax.swing.JComboBox);
        // The combo's value is set directly and then 查找 is pressed; an unknown name is reported.
        GuiActionRunner.execute(() -> box.setSelectedItem("nosuch"));
        StudioFixture.press((AbstractButton) DesignerSupport.button(d, "查找"));
        closeMessage("对象未找到:nosuch");
        GuiActionRunner.execute(() -> box.setSelectedItem(a.getName()));
        StudioFixture.press((AbstractButton) DesignerSupport.button(d, "查找"));
        // A hit closes the search dialog and selects the node's cell.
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
        // The paste adds one node, and the pasted copy becomes the selection.
        assertEquals(2, fb.nodes.size());
        WfNodeRt copy = GuiActionRunner.execute(() -> ((WfNodeCell) canvas().getSelectionCell()).getBean());
        assertNotSame(a, copy);
        assertEquals("SyncSubFlow", copy.getActivityId());
        // The copy keeps the activity and the property value set on the original.
        assertEquals("demo.X", copy.getPropValAsString("subFlowName"));
    }

    /** a data subject's node copied and pasted in the same flow keeps its subject, with no subject mapping. */
    @Test
    public void ctrlCAndCtrlVInTheSameFlowKeepTheNodesSubject()
    {
        WfFlowBuildRt fb = newFlow("demo.canvas.Same" + System.nanoTime() % 100000);
        dropSubject("db1");
        WfNodeRt a = dropActivity("db1", "BSql", 120, 120);
        GuiActionRunner.execute(() -> canvas().setSelectionCell(cellOf(a)));
        ctrlKey(KeyEvent.VK_C);
        ctrlKey(KeyEvent.VK_V);
        // A subject mapping panel, should one show, is disposed; both nodes must still belong to
        // db1.
        for (Component p : robot.finder().findAll(c -> c instanceof PasteSubjectSelectPanel && c.isShowing()))
            dispose(p);
        assertEquals(2, fb.nodes.size());
        assertTrue(fb.nodes.values().stream().allMatch(n -> "db1".equals(n.getSubjectName())));
    }

    /** a connection renamed; its designer keeps the chosen return value and condition; its on-pass script edited; all saved. */
    @Test
    public void connectionIsRenamedDesignedAndItsScriptEdited() throws Exception
    {
        String name = "demo.canvas.Conn" + System.nanoTime() % 100000;
        WfFlowBuildRt fb = newFlow(name);
        WfConnectionRt c = connect(fb, dropActivity("sys", "SyncSubFlow", 100, 100), dropActivity("sys", "AsynSubFlow", 300, 100));
        // Fetched once; the same edge object stays valid after the rename.
        Object edge = GuiActionRunner.execute(() -> canvas().getModel().nodeEdges.get(c.getConnectionId()));
        canvasPopup(edge, "重命名");
        answerInput("toB");
        robot.waitForIdle();
        assertSame(c, fb.getConnection("toB"));
        canvasPopup(edge, "设计连接");
        JDialog d = (JDialog) StudioFixture.dialogTitledFrom("定制连接:toB").target();
        // The designer's available-values list and its condition editor.
        JList<?> avail = StudioFixture.field(robot.finder().find(d, x -> x instanceof JListSelectPane), "availList");
        JEditorPane criteria = StudioFixture.field(d.getContentPane(), "criteriaEditPane");
        // << is pressed before ERROR is picked in the available list and moved with >; the
        // assertion below expects ERROR as the whole value.
        StudioFixture.press((AbstractButton) DesignerSupport.button(d, "<<"));
        GuiActionRunner.execute(() -> {
            avail.setSelectedValue("ERROR", false);
            criteria.setText("n > 1");
        });
        StudioFixture.press((AbstractButton) DesignerSupport.button(d, ">"));
        // preview shows a message containing the condition text.
        StudioFixture.press((AbstractButton) DesignerSupport.button(d, "preview"));
        assertTrue(closeMessage().contains("n > 1"));
        StudioFixture.press((AbstractButton) DesignerSupport.button(d, "ok"));
        assertEquals("ERROR", c.getSnRetvalues());
        // the connection's on-pass method, double-clicked in the method sheet
        robot.click(canvas(), new Point(500, 300));
        GuiActionRunner.execute(() -> canvas().setSelectionCell(edge));
        WfMethodTable mt = (WfMethodTable) robot.finder().find(x -> x instanceof WfMethodTable);
        GuiActionRunner.execute(() -> {
            // Row 0 is taken as the on-pass method; the double click is posted through invokeLater
            // so the modal script editor it opens does not block execute.
            mt.setRowSelectionInterval(0, 0);
            java.awt.Rectangle r = mt.getCellRect(0, 0, true);
            javax.swing.SwingUtilities.invokeLater(() -> mt.dispatchEvent(new java.awt.event.MouseEvent(mt, java.awt.event.MouseEvent.MOUSE_CLICKED,
                    System.currentTimeMillis(), 0, r.x + 2, r.y + 2, 2, false, java.awt.event.MouseEvent.BUTTON1)));
        });
        JDialog m = (JDialog) WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog g)
            {
                // The script editor's dialog is recognised by the BcaScriptEditPane it holds.
                return g.isShowing() && !robot.finder().findAll(g, x -> x instanceof BcaScriptEditPane).isEmpty();
            }
        }).withTimeout(10000).using(robot).target();
        BcaScriptEditPane script = (BcaScriptEditPane) robot.finder().find(m, x -> x instanceof BcaScriptEditPane);
        GuiActionRunner.execute(() -> script.setText("log(\"passed\");"));
        StudioFixture.press((AbstractButton) DesignerSupport.button(m, "确定"));
        save();
        WfConnectionRt back = reopen(name).getConnection("toB");
        assertEquals("ERROR", back.getSnRetvalues());
        assertEquals("n > 1", back.getExpression());
        // Return value, condition and on-pass script must all survive the save and the reread.
        assertEquals("log(\"passed\");", back.getOnPassMethod().body);
    }

    /** on the empty canvas: 检查补充属性 gives a node back its lost template property; 重命名 renames the flow in the base. */
    @Test
    public void canvasPopupFixesLostPropertiesAndRenamesTheFlow()
    {
        String name = "demo.canvas.Old" + System.nanoTime() % 100000;
        WfFlowBuildRt fb = newFlow(name);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        // The template property is removed, so 检查补充属性 reports it as node.subFlowName and adds it
        // back.
        GuiActionRunner.execute(() -> a.properties.remove("subFlowName"));
        canvasPopup(null, "检查补充属性");
        closeMessage(a.getNodeName() + ".subFlowName");
        assertTrue(a.properties.containsKey("subFlowName"));
        canvasPopup(null, "检查补充属性");
        // A second check finds nothing left to repair.
        closeMessage("没有需要修复的属性");
        canvasPopup(null, "重命名");
        // Renaming the flow first asks 是/否 and then asks for the new name.
        StudioFixture.press(JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot).yesButton().target());
        answerInput(name + "New");
        robot.waitForIdle();
        assertEquals(name + "New", fb.getFlowName());
        // The renamed flow is read from the base under its new name, with its node.
        assertNotNull(reopen(name + "New").getNode(a.getNodeName()));
    }

    /** a moved node's label follows it (left edge, 40 px below its top), redrawn, and copy and cut follow the selection. */
    @Test
    public void movingANodeMovesItsLabel()
    {
        newFlow("demo.canvas.Label" + System.nanoTime() % 100000);
        WfNodeCell cell = cellOf(dropActivity("sys", "SyncSubFlow", 120, 120));
        Rectangle2D[] dirty = new Rectangle2D[2];
        Rectangle2D moved = GuiActionRunner.execute(() -> {
            // copy is forced on first, so the final assertion passes only if the edit brings copy
            // back in line with the selection.
            canvas().copy.setEnabled(true);
            // The label's bounds before the move; the edit below must redraw both them and the new
            // place.
            dirty[0] = GraphConstants.getBounds(cell.getBindLabelCell().getAttributes());
            Rectangle2D r = GraphConstants.getBounds(cell.getAttributes());
            // The node moves 200 right and 100 down: a node at (100, 90) goes to (300, 190), and
            // its label should then sit at x 300, y 230.
            Rectangle2D to = new Rectangle2D.Double(r.getX() + 200, r.getY() + 100, r.getWidth(), r.getHeight());
            java.util.Map<Object, Object> attrs = new java.util.HashMap<>();
            GraphConstants.setBounds(attrs, to);
            canvas().getGraphLayoutCache().edit(java.util.Collections.singletonMap(cell, attrs));
            // The region the canvas marked for redraw by this edit.
            dirty[1] = canvas().getOffscreenDirty();
            return to;
        });
        Rectangle2D label = GraphConstants.getBounds(cell.getBindLabelCell().getAttributes());
        // the label's old and new places are both redrawn
        assertTrue(dirty[1].contains(dirty[0]) && dirty[1].contains(label));
        assertEquals(moved.getX(), label.getX(), 0.5);
        assertEquals(moved.getY() + 40, label.getY(), 0.5);
        assertEquals(!canvas().isSelectionEmpty(), canvas().copy.isEnabled());
    }

    /** the panel of that tab (the flow node's dialog) or the one panel (any other node's) */
    static IndividualVarsDefinePanel varsPanel(JDialog d, int tab)
    {
        // A dialog without tabs has exactly one panel; otherwise the tab is selected and its
        // component is the panel.
        if (robot.finder().findAll(d, x -> x instanceof JTabbedPane).isEmpty())
            return (IndividualVarsDefinePanel) robot.finder().find(d, x -> x instanceof IndividualVarsDefinePanel);
        JTabbedPane tabs = (JTabbedPane) robot.finder().find(d, x -> x instanceof JTabbedPane);
        GuiActionRunner.execute(() -> tabs.setSelectedIndex(tab));
        return (IndividualVarsDefinePanel) GuiActionRunner.execute(() -> tabs.getComponentAt(tab));
    }

    static JDialog varsDialog()
    {
        return (JDialog) WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog g)
            {
                return g.isShowing() && !robot.finder().findAll(g, c -> c instanceof IndividualVarsDefinePanel).isEmpty();
            }
        }).withTimeout(10000).using(robot).target();
    }

    /** 新建 + name + 保存 on that panel */
    static void newVar(IndividualVarsDefinePanel p, String name) throws Exception
    {
        // 新建 clears the form, the name goes into varNameField, and 保存 stores the variable.
        JTextField f = StudioFixture.field(p, "varNameField");
        StudioFixture.press((AbstractButton) DesignerSupport.button(p, "新建"));
        GuiActionRunner.execute(() -> f.setText(name));
        StudioFixture.press((AbstractButton) DesignerSupport.button(p, "保存"));
    }

    /** selects the variable's row as a click on it does */
    static void pickVar(IndividualVarsDefinePanel p, String name) throws Exception
    {
        JTable t = StudioFixture.field(p, "varsTable");
        GuiActionRunner.execute(() -> {
            // changeSelection moves the row selection; the posted MOUSE_CLICKED at (2, 2) then
            // lets the panel react as it does to a real click.
            int r = rowOf(t, name);
            t.changeSelection(r, 0, false, false);
            t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 2, 2, 1, false));
        });
    }

    /** on the flow node: its 输入 tab defines a flow input argument; the flow's sheet shows it on its 输入 card. */
    @Test
    public void flowInputArgumentShowsOnTheSheetsInputCard() throws Exception
    {
        String name = "demo.canvas.Args" + System.nanoTime() % 100000;
        WfFlowBuildRt fb = newFlow(name);
        // The canvas popup on the empty canvas opens the flow node's dialog, where tab 1 is 输入.
        canvasPopup(null, "情景变量管理");
        JDialog d = varsDialog();
        try {
            newVar(varsPanel(d, 1), "inA");
        } finally {
            GuiActionRunner.execute(() -> d.dispose());
        }
        robot.waitForIdle();
        // With nothing selected the sheet shows the flow itself, including its inArgsButton.
        GuiActionRunner.execute(() -> canvas().clearSelection());
        AbstractButton in = (AbstractButton) robot.finder().find(c -> c instanceof AbstractButton && "inArgsButton".equals(c.getName()));
        assertTrue(in.isShowing());
        StudioFixture.press(in);
        // The input-argument table is recognised by its grandparent, named spInArgs.
        JTable t = (JTable) robot.finder().find(c -> c instanceof JTable && c.isShowing() && c.getParent().getParent().getName() != null
                && "spInArgs".equals(c.getParent().getParent().getName()));
        assertTrue(rowOf(t, "inA") >= 0);
        save();
        // Once saved, the argument is a property of the reread flow's input-arguments node.
        assertTrue(reopen(name).getInArgsNode().properties.containsKey("inA"));
    }

    /** 插入 before the selected row, 上移, 重命名 (a taken name refused), 删除, and 复制/粘贴 to another node with 前导替换. */
    @Test
    public void sceneVariablesAreInsertedMovedRenamedCopiedAndDeleted() throws Exception
    {
        newFlow("demo.canvas.Vars2" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 100, 100);
        WfNodeRt b = dropActivity("sys", "AsynSubFlow", 300, 100);
        popup(a, "情景变量管理");
        JDialog d = varsDialog();
        try {
            IndividualVarsDefinePanel p = varsPanel(d, 0);
            newVar(p, "v1");
            newVar(p, "v2");
            pickVar(p, "v1");
            JTextField f = StudioFixture.field(p, "varNameField");
            // With v1 selected, 插入 places the new variable before it, giving v0, v1, v2 in the key
            // order of custPropViewList.
            StudioFixture.press((AbstractButton) DesignerSupport.button(p, "插入"));
            GuiActionRunner.execute(() -> f.setText("v0"));
            StudioFixture.press((AbstractButton) DesignerSupport.button(p, "保存"));
            assertEquals(java.util.Arrays.asList("v0", "v1", "v2"), new java.util.ArrayList<>(a.custPropViewList.keySet()));
            pickVar(p, "v2");
            // 上移 moves v2 one place up, above v1.
            StudioFixture.press((AbstractButton) DesignerSupport.button(p, "上移"));
            assertEquals(java.util.Arrays.asList("v0", "v2", "v1"), new java.util.ArrayList<>(a.custPropViewList.keySet()));
            pickVar(p, "v1");
            StudioFixture.press((AbstractButton) DesignerSupport.button(p, "重命名"));
            answerInput("v2");
            closeMessage("变量 v2 已存在");
            // v1 is still selected after the refused rename, so this rename applies to it and
            // turns v1 into v3.
            StudioFixture.press((AbstractButton) DesignerSupport.button(p, "重命名"));
            answerInput("v3");
            assertTrue(a.properties.containsKey("v3") && !a.properties.containsKey("v1"));
            pickVar(p, "v0");
            StudioFixture.press((AbstractButton) DesignerSupport.button(p, "删除"));
            assertFalse(a.custPropViewList.containsKey("v0") || a.properties.containsKey("v0"));
            pickVar(p, "v3");
            // v3 is copied here and pasted into the other node's dialog below.
            StudioFixture.press((AbstractButton) DesignerSupport.button(p, "复制"));
        } finally {
            GuiActionRunner.execute(() -> d.dispose());
        }
        popup(b, "情景变量管理");
        JDialog e = varsDialog();
        try {
            IndividualVarsDefinePanel q = varsPanel(e, 0);
            // With old leading text v and new leading text w, pasting v3 gives w3 in the second
            // node's views and properties.
            StudioFixture.press((AbstractButton) DesignerSupport.button(q, "前导替换"));
            GuiActionRunner.execute(() -> {
                ((JTextField) StudioFixture.field(q, "oldLeadingField")).setText("v");
                ((JTextField) StudioFixture.field(q, "newLeadingField")).setText("w");
                return null;
            });
            StudioFixture.press((AbstractButton) DesignerSupport.button(q, "粘贴"));
            assertTrue(b.custPropViewList.containsKey("w3") && b.properties.containsKey("w3"));
        } finally {
            GuiActionRunner.execute(() -> e.dispose());
        }
    }

    /** 活动信息 names the node's activity; 编辑jaxb文本 writes the edited text back, zipped, once confirmed. */
    @Test
    public void popupShowsActivityInfoAndEditsTheJaxbText()
    {
        newFlow("demo.canvas.Jaxb" + System.nanoTime() % 100000);
        WfNodeRt a = dropActivity("sys", "SyncSubFlow", 120, 120);
        canvasPopup(cellOf(a), "活动信息");
        JOptionPaneFixture p = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
        // The pane's text area must start with 活动:SyncSubFlow(.
        assertTrue(((JTextArea) robot.finder().find(p.target(), c -> c instanceof JTextArea)).getText().startsWith("活动:SyncSubFlow("));
        StudioFixture.press(p.okButton().target());
        // The node stores its jaxb text zipped; the known text <a/> is set so the editor must show
        // it unzipped.
        GuiActionRunner.execute(() -> a.setJaxbText(Ziptool.zipStringToByteArray("<a/>", new StringBuffer())));
        canvasPopup(cellOf(a), "编辑jaxb文本");
        JDialog d = (JDialog) StudioFixture.dialogTitledFrom("jaxb文本编辑器:" + a.getNodeName()).target();
        TextEditPanel t = (TextEditPanel) d.getContentPane();
        assertEquals("<a/>", GuiActionRunner.execute(() -> t.getText()));
        GuiActionRunner.execute(() -> t.setText("<b/>"));
        StudioFixture.press((AbstractButton) DesignerSupport.button(d, "确定"));
        // 确定 asks for confirmation; only after 是 is the edited text zipped back into the node and
        // the dialog closed.
        StudioFixture.press(JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot).yesButton().target());
        assertEquals("<b/>", Ziptool.unzipByteArrayToString(a.getJaxbText(), new StringBuffer()));
        assertFalse(d.isShowing());
    }

    /** Ctrl+X, then paste into another flow: the data subject mapped to one of its template there, the connection with its nodes; Delete removes it. */
    @Test
    public void cutNodesArePastedIntoAnotherFlowUnderTheMappedSubject()
    {
        WfFlowBuildRt from = newFlow("demo.canvas.CutFrom" + System.nanoTime() % 100000);
        dropSubject("db1");
        WfNodeRt a = dropActivity("db1", "BSql", 100, 100);
        WfNodeRt b = dropActivity("sys", "SyncSubFlow", 300, 100);
        connect(from, a, b);
        // Every root is selected, so the cut leaves the source flow with neither nodes nor
        // connections.
        GuiActionRunner.execute(() -> canvas().setSelectionCells(canvas().getRoots()));
        ctrlKey(KeyEvent.VK_X);
        assertEquals(0, from.nodes.size() + from.connections.size());
        WfFlowBuildRt to = newFlow("demo.canvas.CutTo" + System.nanoTime() % 100000);
        // The target flow has its own data subject, db2, to map the pasted node's subject onto.
        dropSubject("db2");
        ctrlKey(KeyEvent.VK_V);
        JDialog d = (JDialog) WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog g)
            {
                return g.isShowing() && !robot.finder().findAll(g, c -> c instanceof PasteSubjectSelectPanel).isEmpty();
            }
        }).withTimeout(10000).using(robot).target();
        try {
            // Row 0, column 1 of the mapping table picks the target subject for the pasted node's
            // subject.
            JTable map = (JTable) robot.finder().find(d, c -> c instanceof JTable);
            GuiActionRunner.execute(() -> {
                map.editCellAt(0, 1);
                ((javax.swing.JComboBox<?>) map.getEditorComponent()).setSelectedItem("db2"); // the choice ends the edit
            });
            // 应用 pastes under the chosen mapping; the dialog is disposed in finally in case it
            // stays up.
            StudioFixture.press((AbstractButton) DesignerSupport.button(d, "应用"));
        } finally {
            GuiActionRunner.execute(() -> d.dispose());
        }
        assertEquals(2, to.nodes.size());
        // The data node lands under db2, and the connection arrives with its two nodes.
        assertTrue(to.nodes.values().stream().anyMatch(n -> "BSql".equals(n.getActivityId()) && "db2".equals(n.getSubjectName())));
        assertEquals(1, to.connections.size());
        WfConnectionRt c = to.connections.values().iterator().next();
        GuiActionRunner.execute(() -> canvas().setSelectionCell(canvas().getModel().nodeEdges.get(c.getConnectionId())));
        // Delete, sent without Ctrl, removes only the selected connection and leaves both nodes.
        ctrlKey(KeyEvent.VK_DELETE);
        assertEquals(0, to.connections.size());
        assertEquals(2, to.nodes.size());
    }
}
