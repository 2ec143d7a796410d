package com.dormelio.agent.dagent.fb;

import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.flow.canvas.FlowCanvas;
import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.MouseButton;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.jgraph.graph.GraphConstants;

/** Test helper: a new flow with a "dagent" subject, a node of an activity put on it, its designer opened by double-click. */
public final class DbDesignerFixture
{
    static int flowNo;

    public static FrameFixture frame() throws Exception
    {
        return StudioFixture.studio();
    }

    public static Robot robot()
    {
        return StudioFixture.robot;
    }

    /** A new flow (toolbar 新建) with one subject of template dagent; returns the subject. */
    public static WfSubjectRt newFlowWithSubject(String subjTempl) throws Exception
    {
        FrameFixture f = frame();
        answerNoToUnsaved();
        StudioFixture.menu("工作视图", "建模");
        StudioFixture.press(f.button(new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton b)
            {
                return "新建一个流程".equals(b.getToolTipText()) && b.isShowing();
            }
        }).target());
        JOptionPaneFixture op = pane("新建流程");
        String name = "demo.db.F" + System.currentTimeMillis() % 100000 + (flowNo++);
        op.textBox().setText(name);
        closeWith(StudioFixture.dialogTitled("新建流程").target(), op.okButton().target());
        robot().waitForIdle();
        for (int i = 0; i < 100 && !GuiActionRunner.execute(() -> BstudioGlobal.getActiveWfFlowBuild() != null
                && name.equals(BstudioGlobal.getActiveWfFlowBuild().getFlowName()) && !showing().contains("[更新]")); i++)
            Thread.sleep(100);
        SwingUtilities.invokeLater(() -> BstudioGlobal.getSubjectsPane().onDropSubject(subjTempl));
        DialogFixture nd = StudioFixture.dialogTitled("请命名");
        closeWith(nd.target(), pane("请命名").okButton().target());
        robot().waitForIdle();
        for (int i = 0; i < 100; i++) {
            WfSubjectRt found = GuiActionRunner.execute(() -> {
                for (WfSubjectRt s : BstudioGlobal.getActiveWfFlowBuild().subjects.values())
                    if (subjTempl.equals(s.getSubjectTemplateId()))
                        return s;
                return null;
            });
            if (found != null)
                return found;
            Thread.sleep(100);
        }
        throw new IllegalStateException("no subject " + subjTempl + showing());
    }

    /** Puts a node of the activity on the active canvas (as the palette drop does). */
    public static WfNodeRt dropNode(WfSubjectRt subj, String actId, int x, int y)
    {
        return GuiActionRunner.execute(() -> {
            WfActRegRt act = BstudioGlobal.getApp().localResContainer.getActivityTemplateByID(subj.getSubjectTemplateId(), actId);
            WfNodeCell c = canvas().getModel().createWfNodeCell(subj, act, x, y);
            return c.getWfNode();
        });
    }

    public static FlowCanvas canvas()
    {
        return BstudioGlobal.getActiveFlowModel().getCanvasPages().values().iterator().next();
    }

    /** Double-clicks the node's cell and returns the designer's dialog. */
    public static DialogFixture design(WfNodeRt n, Class<?> designer)
    {
        Point p = GuiActionRunner.execute(() -> {
            FlowCanvas c = canvas();
            WfNodeCell cell = c.getModel().getWfNodeCell(n.getNodeId());
            Rectangle2D r = c.toScreen((Rectangle2D) GraphConstants.getBounds(cell.getAttributes()).clone());
            c.scrollRectToVisible(r.getBounds());
            return new Point((int) r.getCenterX(), (int) r.getCenterY());
        });
        for (int i = 0;; i++) {
            robot().waitForIdle();
            robot().click(canvas(), p, MouseButton.LEFT_BUTTON, 1);
            robot().click(canvas(), p, MouseButton.LEFT_BUTTON, 2);
            try {
                return findDialogWith(designer);
            } catch (org.assertj.swing.exception.WaitTimedOutError e) {
                if (i == 2) // a double-click right after the canvas was rebuilt can get lost
                    throw e;
            }
        }
    }

    public static DialogFixture findDialogWith(Class<?> panel)
    {
        return WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog d)
            {
                return d.isShowing() && (panel.isInstance(d) || !robot().finder().findAll(d, c -> panel.isInstance(c)).isEmpty());
            }
        }).withTimeout(10000).using(robot());
    }

    /** Saves the active flow (toolbar 保存), reopens it from the base and returns the node of that name. */
    public static WfNodeRt saveAndReload(WfNodeRt n) throws Exception
    {
        StudioFixture.press(frame().button(new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton b)
            {
                return "保存当前流程".equals(b.getToolTipText()) && b.isShowing();
            }
        }).target());
        closeWith(StudioFixture.dialogTitled("信息").target(), pane("信息").okButton().target());
        String name = n.getNodeName();
        return GuiActionRunner.execute(() -> {
            BstudioGlobal.getActiveFlowModel().reloadCurrentFlow();
            for (WfNodeRt x : BstudioGlobal.getActiveWfFlowBuild().nodes.values())
                if (name.equals(x.getNodeName()) && x != n)
                    return x;
            throw new IllegalStateException("node " + name + " not reloaded");
        });
    }

    /** Clicks the button until its dialog has closed (a click right after another dialog closed can get lost). */
    public static void closeWith(java.awt.Window w, javax.swing.AbstractButton b) throws Exception
    {
        for (int i = 0; i < 5 && w.isShowing(); i++) {
            robot().waitForIdle();
            if (i < 2)
                new org.assertj.swing.fixture.JButtonFixture(robot(), (JButton) b).click();
            else // a robot click lost under Xvfb: press the same button directly
                SwingUtilities.invokeLater(b::doClick);
            for (int k = 0; k < 20 && w.isShowing(); k++)
                Thread.sleep(100);
        }
        robot().waitForIdle();
        if (w.isShowing()) {
            throw new IllegalStateException("still open:" + showing());
        }
    }

    /** Creates the scene variables: confirm, then OK in the variable dialog. */
    public static void createSceneVars(JButton b) throws Exception
    {
        StudioFixture.press(b);
        StudioFixture.press(pane("确认").yesButton().target());
        DialogFixture sv = findDialogWith(com.dormelio.agent.gui.SceneVarCreatingDialog.class);
        closeWith(sv.target(), sv.button(org.assertj.swing.core.matcher.JButtonMatcher.withText("确定")).target());
    }

    /** Selects the row of the binding table, types the expression and presses 应用. */
    public static void applyExpression(javax.swing.JTable table, int row, javax.swing.text.JTextComponent pane, JButton apply, String expr)
    {
        GuiActionRunner.execute(() -> {
            table.setRowSelectionInterval(row, row);
            pane.setText(expr);
        });
        StudioFixture.press(apply);
    }

    /** The option pane of the showing dialog with that title. */
    public static JOptionPaneFixture pane(String title)
    {
        DialogFixture d = StudioFixture.dialogTitled(title);
        return new JOptionPaneFixture(robot(), (javax.swing.JOptionPane) robot().finder().find(d.target(), c -> c instanceof javax.swing.JOptionPane));
    }

    /** Right-click on the root of the designer's database tree, "刷新元数据"; returns the tree. */
    public static org.jdesktop.swingx.JXTree refreshDbTree(java.awt.Container in)
    {
        org.jdesktop.swingx.JXTree t = (org.jdesktop.swingx.JXTree) robot().finder().find(in,
                c -> c instanceof org.jdesktop.swingx.JXTree && c.isShowing() && SwingUtilities.getAncestorOfClass(DatabaseObjectTreePane.class, c) != null);
        org.assertj.swing.fixture.JTreeFixture tf = new org.assertj.swing.fixture.JTreeFixture(robot(), t);
        tf.clickRow(0);
        tf.showPopupMenuAt(0).menuItem(new GenericTypeMatcher<javax.swing.JMenuItem>(javax.swing.JMenuItem.class) {
            protected boolean isMatching(javax.swing.JMenuItem m)
            {
                return "刷新元数据".equals(m.getText());
            }
        }).click();
        robot().waitForIdle();
        return t;
    }

    /** Row of the tree whose node text is the name, its branch expanded first. */
    public static int treeRow(javax.swing.JTree t, String branch, String name)
    {
        return GuiActionRunner.execute(() -> {
            for (int i = 0; i < t.getRowCount(); i++)
                if (branch.equals(t.getPathForRow(i).getLastPathComponent().toString()))
                    t.expandRow(i);
            for (int i = 0; i < t.getRowCount(); i++)
                if (t.getPathForRow(i).getLastPathComponent().toString().contains(name))
                    return i;
            return -1;
        });
    }

    /** Clicks the tree row (arming its drag recogniser), drags it and drops it on the target. */
    public static void dragTreeRow(javax.swing.JTree t, int row, java.awt.Component target)
    {
        org.assertj.swing.fixture.JTreeFixture tf = new org.assertj.swing.fixture.JTreeFixture(robot(), t);
        tf.clickRow(row);
        tf.drag(row);
        new org.assertj.swing.core.ComponentDragAndDrop(robot()).drop(target, centre(target));
        robot().waitForIdle();
    }

    /** Presses on the point, moves sideways so the drag starts there (a drag across a list or table selects the rows it crosses), drops on the target. */
    public static void dragFrom(java.awt.Component from, Point p, java.awt.Component target)
    {
        org.assertj.swing.core.ComponentDragAndDrop dnd = new org.assertj.swing.core.ComponentDragAndDrop(robot());
        dnd.drag(from, p);
        for (int k = 1; k <= 4; k++)
            robot().moveMouse(from, new Point(p.x + 10 * k, p.y));
        robot().waitForIdle();
        dnd.drop(target, centre(target));
        robot().waitForIdle();
    }

    static String treeText(javax.swing.JTree t)
    {
        return GuiActionRunner.execute(() -> {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < t.getRowCount(); i++)
                sb.append(t.getPathForRow(i)).append('\n');
            return sb.toString();
        });
    }

    static Thread unsavedWatcher;

    /** Whenever the flow open before had changes when another is opened ("更新"), the answer is No: do not save them. */
    static synchronized void answerNoToUnsaved()
    {
        if (unsavedWatcher != null)
            return;
        unsavedWatcher = new Thread(() -> {
            for (;;) {
                try {
                    Thread.sleep(300);
                    SwingUtilities.invokeAndWait(() -> {
                        for (java.awt.Window w : java.awt.Window.getWindows())
                            if (w.isShowing() && w instanceof JDialog && "更新".equals(((JDialog) w).getTitle()))
                                if (((JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
                                    ((javax.swing.JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).setValue(javax.swing.JOptionPane.NO_OPTION);
                    });
                } catch (Exception ex) {
                }
            }
        }, "j1415-unsaved");
        unsavedWatcher.setDaemon(true);
        unsavedWatcher.start();
    }

    /** Disposes the dialogs a failed test left open and goes back to the 建模 view. */
    public static void closeDialogs()
    {
        GuiActionRunner.execute(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && w instanceof Dialog)
                    w.dispose();
        });
    }

    static String showing()
    {
        StringBuilder sb = new StringBuilder();
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w.isShowing() && w instanceof Dialog)
                sb.append(" [").append(((Dialog) w).getTitle()).append(']');
        return sb.toString();
    }

    static Point centre(java.awt.Component c)
    {
        return new Point(c.getWidth() / 2, Math.min(c.getHeight() / 2, 30));
    }

    static <T> T panelIn(DialogFixture d, Class<T> cls)
    {
        return cls.cast(robot().finder().find(d.target(), c -> cls.isInstance(c)));
    }
}
