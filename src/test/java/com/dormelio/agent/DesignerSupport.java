package com.dormelio.agent;

import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.flow.canvas.FlowCanvas;
import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.Dialog;
import java.awt.Point;
import java.awt.Window;
import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.MouseButton;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;

/** Test helper: a new flow, a node of an activity on it, designing it by double-click, save and reload. */
public final class DesignerSupport
{
    static int seq;

    public static FrameFixture studio() throws Exception
    {
        return StudioFixture.studio();
    }

    public static Robot robot()
    {
        return StudioFixture.robot;
    }

    /** A new flow through the toolbar button, named demo.agent.&lt;name&gt;&lt;n&gt;. */
    public static WfFlowBuildRt newFlow(String name) throws Exception
    {
        FrameFixture f = studio();
        StudioFixture.menu("工作视图", "建模");
        String full = "demo.agent." + name + (++seq) + System.nanoTime() % 100000;
        JButton nb = f.button(new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton b)
            {
                return "新建一个流程".equals(b.getToolTipText()) && b.isShowing();
            }
        }).target();
        robot().click(nb);
        JOptionPaneFixture in;
        try {
            in = JOptionPaneFinder.findOptionPane().withTimeout(5000).using(robot());
        } catch (org.assertj.swing.exception.WaitTimedOutError lost) {
            javax.swing.SwingUtilities.invokeLater(nb::doClick);
            in = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot());
        }
        in.textBox().setText(full);
        press(in, in.okButton().target());
        robot().waitForIdle();
        // the flow left open may ask whether to save it first: no
        for (int i = 0; i < 100; i++) {
            WfFlowBuildRt fb = BstudioGlobal.getActiveWfFlowBuild();
            if (fb != null && full.equals(fb.getFlowName()))
                break;
            for (java.awt.Component c : robot().finder().findAll(x -> x instanceof JOptionPane && x.isShowing()
                    && String.valueOf(((JOptionPane) x).getMessage()).contains("尚未保存"))) {
                JOptionPaneFixture no = new JOptionPaneFixture(robot(), (JOptionPane) c);
                press(no, no.noButton().target());
            }
            org.assertj.swing.timing.Pause.pause(100);
        }
        robot().waitForIdle();
        return BstudioGlobal.getActiveWfFlowBuild();
    }

    /** A subject of the template (named by the prompt's suggestion) and a node of the activity on it. */
    public static WfNodeRt addNode(String subjTempl, String actId) throws Exception
    {
        WfFlowBuildRt fb = BstudioGlobal.getActiveWfFlowBuild();
        if (!"sys".equals(subjTempl) && fb.getSubjectCount(subjTempl) == 0) {
            robot().waitForIdle();
            new Thread(() -> GuiActionRunner.execute(() -> BstudioGlobal.getSubjectsPane().onDropSubject(subjTempl))).start();
            JOptionPaneFixture in = JOptionPaneFinder.findOptionPane(new GenericTypeMatcher<JOptionPane>(JOptionPane.class) {
                protected boolean isMatching(JOptionPane p)
                {
                    return p.isShowing() && String.valueOf(p.getMessage()).contains("主体名称");
                }
            }).withTimeout(10000).using(robot());
            press(in, in.okButton().target());
            org.assertj.swing.timing.Pause.pause(new org.assertj.swing.timing.Condition("subject " + subjTempl) {
                public boolean test()
                {
                    return fb.getSubjectCount(subjTempl) > 0;
                }

                protected String descriptionAddendum()
                {
                    StringBuilder sb = new StringBuilder(" in " + fb.getFlowName() + " active " + BstudioGlobal.getActiveWfFlowBuild().getFlowName());
                    for (Window w : Window.getWindows())
                        if (w.isShowing())
                            sb.append(" / ").append(w instanceof Dialog ? ((Dialog) w).getTitle() : w.getClass().getSimpleName());
                    return sb.toString();
                }
            }, 10000);
        }
        if (actId == null)
            return null;
        int k = fb.nodes.size();
        return GuiActionRunner.execute(() -> {
            WfSubjectRt s = fb.getSubjects(subjTempl).get(0);
            WfNodeCell c = canvas().getModel().createWfNodeCell(s, BstudioGlobal.getApp().localResContainer
                    .getActivityTemplateByID(subjTempl, actId), 60 + 120 * (k / 6), 40 + 70 * (k % 6));
            return (WfNodeRt) c.getBean();
        });
    }

    public static FlowCanvas canvas()
    {
        return BstudioGlobal.getActiveFlowModel().getCanvasPages().values().iterator().next();
    }

    /** Double-clicks the node on the canvas, as a user opens its designer. */
    public static void doubleClick(WfNodeRt n)
    {
        FlowCanvas c = canvas();
        Point p = GuiActionRunner.execute(() -> {
            WfNodeCell cell = c.getModel().getWfNodeCell(n.getNodeId());
            c.setSelectionCell(cell);
            Rectangle2D b = c.toScreen((Rectangle2D) c.getCellBounds(cell).clone());
            c.scrollRectToVisible(b.getBounds());
            return new Point((int) b.getCenterX(), (int) b.getCenterY());
        });
        robot().click(c, p, MouseButton.LEFT_BUTTON, 2);
    }

    /** The modal window the designer shows. */
    public static DialogFixture designer(WfNodeRt n)
    {
        GenericTypeMatcher<JDialog> m = new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog d)
            {
                return d.isShowing() && d.getModalityType() != Dialog.ModalityType.MODELESS
                        && !(d.getContentPane().getComponentCount() == 1 && d.getContentPane().getComponent(0) instanceof JOptionPane);
            }
        };
        doubleClick(n);
        try {
            return WindowFinder.findDialog(m).withTimeout(8000).using(robot());
        } catch (org.assertj.swing.exception.WaitTimedOutError lost) {
            // the clicks got lost after a modal dialog closed: once more
            doubleClick(n);
            return WindowFinder.findDialog(m).withTimeout(15000).using(robot());
        }
    }

    /** Saves through the toolbar and answers the result message; returns its text. */
    public static String save() throws Exception
    {
        JButton sb = studio().button(new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton b)
            {
                return "保存当前流程".equals(b.getToolTipText()) && b.isShowing();
            }
        }).target();
        robot().click(sb);
        JOptionPaneFixture m;
        try {
            m = JOptionPaneFinder.findOptionPane().withTimeout(8000).using(robot());
        } catch (org.assertj.swing.exception.WaitTimedOutError lost) {
            // the click got lost after a modal dialog closed
            javax.swing.SwingUtilities.invokeLater(sb::doClick);
            m = JOptionPaneFinder.findOptionPane().withTimeout(20000).using(robot());
        }
        String s = String.valueOf(m.target().getMessage());
        press(m, m.okButton().target());
        return s;
    }

    /** Saves, reopens the flow from the base and returns the reloaded node of that name. */
    public static WfNodeRt saveAndReload(WfNodeRt n) throws Exception
    {
        String msg = save();
        if (!msg.contains("成功"))
            throw new AssertionError(msg);
        String name = n.getNodeName();
        GuiActionRunner.execute(() -> BstudioGlobal.getActiveFlowModel().reloadCurrentFlow());
        robot().waitForIdle();
        return BstudioGlobal.getActiveWfFlowBuild().getNode(name);
    }

    /** Selects the node on the canvas (null: the empty canvas, which shows the flow) so the property sheet shows it. */
    public static void select(WfNodeRt n)
    {
        FlowCanvas c = canvas();
        if (n == null) {
            robot().click(c, new Point(c.getWidth() - 5, c.getHeight() - 5));
            return;
        }
        Point p = GuiActionRunner.execute(() -> {
            Rectangle2D b = c.toScreen((Rectangle2D) c.getCellBounds(c.getModel().getWfNodeCell(n.getNodeId())).clone());
            return new Point((int) b.getCenterX(), (int) b.getCenterY());
        });
        robot().click(c, p);
        robot().waitForIdle();
    }

    public static com.dormelio.studio.top.prop.WfPropertyTable propTable()
    {
        return (com.dormelio.studio.top.prop.WfPropertyTable) robot().finder().find(
                x -> x instanceof com.dormelio.studio.top.prop.WfPropertyTable && x.isShowing());
    }

    /** Row of the property (column 0 shows the key or the display name). */
    public static int propRow(String key)
    {
        com.dormelio.studio.top.prop.WfPropertyTable t = propTable();
        return GuiActionRunner.execute(() -> {
            com.dormelio.pub.util.WfPropertyView pv = ((com.dormelio.kernel.BcaSuperBean) t.getModel().getBindBean()).getPropertyView(key);
            for (int r = 0; r < t.getRowCount(); r++) {
                Object v = t.getValueAt(r, 0);
                if (key.equals(v) || (pv != null && pv.getDispName().equals(v)))
                    return r;
            }
            throw new AssertionError("no property row " + key);
        });
    }

    /** As a click on the property's value cell: the row selected, its editor started and changed, the edit ended (later, so a message it shows stays up). */
    public static void editProp(WfNodeRt n, String key, java.util.function.Consumer<java.awt.Component> change)
    {
        select(n);
        javax.swing.JTable t = propTable();
        int row = propRow(key);
        GuiActionRunner.execute(() -> {
            t.setRowSelectionInterval(row, row);
            t.editCellAt(row, 1);
            change.accept(t.getEditorComponent());
            javax.swing.SwingUtilities.invokeLater(() -> {
                if (t.getCellEditor() != null) // a combo or check box ends the edit itself on a choice
                    t.getCellEditor().stopCellEditing();
            });
        });
        robot().waitForIdle();
    }

    /** Starts editing the property's value cell and presses its plug-in button "...". */
    public static void openPlugin(String key)
    {
        com.dormelio.studio.top.prop.WfPropertyTable t = propTable();
        int r = propRow(key);
        new org.assertj.swing.fixture.JTableFixture(robot(), t).cell(org.assertj.swing.data.TableCell.row(r).column(1)).doubleClick();
        if (!t.isEditing()) // the clicks got lost after a modal dialog closed
            GuiActionRunner.execute(() -> {
                t.setRowSelectionInterval(r, r);
                t.editCellAt(r, 1);
            });
        JButton b = (JButton) robot().finder().find(t, x -> x instanceof JButton && "...".equals(((JButton) x).getText()) && x.isShowing());
        robot().click(b);
        for (int i = 0; i < 80 && !isModalShowing(); i++)
            org.assertj.swing.timing.Pause.pause(100);
        if (b.isShowing() && !isModalShowing())
            javax.swing.SwingUtilities.invokeLater(b::doClick);
    }

    /** The showing dialog that holds a component of the class. */
    public static DialogFixture dialogWith(Class<?> cls)
    {
        return WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog d)
            {
                return d.isShowing() && (cls.isInstance(d) || !robot().finder().findAll(d, x -> cls.isInstance(x)).isEmpty());
            }
        }).withTimeout(15000).using(robot());
    }

    public static java.awt.Component button(java.awt.Container in, String text)
    {
        return robot().finder().find(in, x -> x instanceof javax.swing.AbstractButton
                && text.equals(((javax.swing.AbstractButton) x).getText()) && x.isShowing());
    }

    /** Clicks the pane's button; when the click got lost (seen after another modal dialog closed), presses it. */
    public static void press(JOptionPaneFixture pane, JButton b)
    {
        robot().click(b);
        for (int i = 0; i < 20 && pane.target().isShowing(); i++)
            org.assertj.swing.timing.Pause.pause(100);
        if (pane.target().isShowing())
            javax.swing.SwingUtilities.invokeLater(b::doClick);
        robot().waitForIdle();
    }

    /** Clicks the button that closes its dialog; when the click got lost, presses it. */
    public static void closeBy(java.awt.Container in, String text)
    {
        JButton b = (JButton) button(in, text);
        Window w = javax.swing.SwingUtilities.getWindowAncestor(b);
        robot().click(b);
        for (int i = 0; i < 20 && w.isShowing(); i++)
            org.assertj.swing.timing.Pause.pause(100);
        if (w.isShowing())
            javax.swing.SwingUtilities.invokeLater(b::doClick);
        for (int i = 0; i < 100 && w.isShowing(); i++)
            org.assertj.swing.timing.Pause.pause(100);
        robot().waitForIdle();
    }

    static boolean isModalShowing()
    {
        for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isShowing() && ((Dialog) w).isModal())
                return true;
        return false;
    }

    /** Closes any window a test left open (not the main frame). */
    public static void closeStray()
    {
        if (robot() == null)
            return; // the studio was not started by this test class
        // a closed dialog can let its caller go on to open the next one: repeat until none shows
        for (int i = 0; i < 10; i++) {
            boolean any = GuiActionRunner.execute(() -> {
                boolean b = false;
                for (Window w : Window.getWindows())
                    if (w instanceof Dialog && w.isShowing()) {
                        w.dispose();
                        b = true;
                    }
                return b;
            });
            robot().waitForIdle();
            if (!any)
                org.assertj.swing.timing.Pause.pause(300);
            if (!any && i > 2)
                break;
        }
    }
}
