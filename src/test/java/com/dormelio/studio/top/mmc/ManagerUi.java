package com.dormelio.studio.top.mmc;

import static org.junit.Assert.*;

import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.studio.StudioFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.assertj.swing.core.MouseButton;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTree;

/** Helpers of the manager-view tests: the left task panes, their trees, popups and option panes. */
final class ManagerUi
{
    static FrameFixture frame;
    static Robot robot;

    static FrameFixture open() throws Exception
    {
        frame = StudioFixture.studio();
        robot = StudioFixture.robot;
        StudioFixture.menu("工作视图", "管理");
        return frame;
    }

    static void backToModelling()
    {
        StudioFixture.menu("工作视图", "建模");
    }

    /** The tree of the task pane with this title, the pane expanded. */
    static JXTree tree(final String paneTitle)
    {
        // the other panes closed, as a user would, so that the tree fits on the screen
        for (Component c : robot.finder().findAll(BcaResTreeTopComponent.getInstance(), c -> c instanceof JXTaskPane)) {
            final JXTaskPane o = (JXTaskPane) c;
            if (!paneTitle.equals(o.getTitle()) && GuiActionRunner.execute(() -> o.isExpanded())) {
                robot.click(o, new Point(30, 10));
                waitFor("pane closed", () -> !o.isExpanded());
                robot.waitForIdle();
            }
        }
        final JXTaskPane pane = (JXTaskPane) robot.finder().find(BcaResTreeTopComponent.getInstance(),
                c -> c instanceof JXTaskPane && paneTitle.equals(((JXTaskPane) c).getTitle()));
        if (!GuiActionRunner.execute(() -> pane.isExpanded())) {
            robot.click(pane, new Point(30, 10));
            robot.waitForIdle();
            waitFor("pane open", () -> ((JXTree) robot.finder().find(pane, c -> c instanceof JXTree)).getVisibleRect().height > 0);
        }
        return (JXTree) robot.finder().find(pane, c -> c instanceof JXTree);
    }

    static TreePath path(final JTree tree, final String text)
    {
        return GuiActionRunner.execute(() -> find(tree, new TreePath(tree.getModel().getRoot()), text));
    }

    private static TreePath find(JTree tree, TreePath p, String text)
    {
        WfTreeNode n = (WfTreeNode) p.getLastPathComponent();
        if (text.equals(n.toString()))
            return p;
        for (Enumeration<?> e = n.children(); e.hasMoreElements();) {
            TreePath r = find(tree, p.pathByAddingChild(e.nextElement()), text);
            if (r != null)
                return r;
        }
        return null;
    }

    static TreePath waitPath(final JTree tree, final String text)
    {
        Pause.pause(new Condition("tree node " + text) {
            public boolean test()
            {
                return path(tree, text) != null;
            }
        }, 20000);
        return path(tree, text);
    }

    /** Selects the node (expanding its parents) and clicks it. */
    static void click(final JTree tree, final TreePath p, MouseButton b, int times)
    {
        Rectangle r = GuiActionRunner.execute(() -> {
            for (int i = tree.getRowCount() - 1; i > 0; i--)
                tree.collapseRow(i);
            tree.expandPath(p.getParentPath());
            tree.setSelectionPath(p);
            tree.scrollPathToVisible(p);
            return tree.getPathBounds(p);
        });
        robot.waitForIdle();
        robot.click(tree, new Point(r.x + Math.min(r.width / 2, 20), r.y + r.height / 2), b, times);
        robot.waitForIdle();
    }

    /** Right-clicks the node and chooses the popup item with this text (a component popup or one the tree shows). */
    static void popup(JTree tree, String node, String item)
    {
        click(tree, waitPath(tree, node), MouseButton.RIGHT_BUTTON, 1);
        final JMenuItem mi = (JMenuItem) robot.finder().find(
                c -> c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()) && c.isShowing());
        assertTrue(item + " enabled", mi.isEnabled());
        StudioFixture.press(mi);
    }

    static JOptionPaneFixture optionPane()
    {
        return JOptionPaneFinder.findOptionPane().withTimeout(20000).using(robot);
    }

    /** Reads the message of the option pane now shown and closes it with OK. */
    static String okMessage()
    {
        JOptionPaneFixture o = optionPane();
        String m = String.valueOf(o.target().getMessage());
        o.okButton().click();
        return m;
    }

    static void input(String text)
    {
        JOptionPaneFixture o = optionPane();
        o.textBox().deleteText().enterText(text);
        o.okButton().click();
    }

    static JButton button(Container in, final String text)
    {
        return (JButton) robot.finder().find(in,
                c -> c instanceof JButton && text.equals(((JButton) c).getText()) && c.isShowing());
    }

    static <T extends Component> T find(Container in, Class<T> type)
    {
        return type.cast(robot.finder().find(in, c -> type.isInstance(c) && c.isShowing()));
    }

    static void waitFor(String what, final Callable<Boolean> c)
    {
        Pause.pause(new Condition(what) {
            public boolean test()
            {
                try {
                    return c.call();
                } catch (Exception ex) {
                    return false;
                }
            }
        }, 20000);
    }

    static Component editor()
    {
        return BcaMmcEditorTopComponent.getDefault().activePanel;
    }

}
