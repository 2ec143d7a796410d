/*
 * Static helpers for the management-view tests, built on AssertJ Swing. open sets the shared frame
 * and robot that every other helper uses, so it must be called first. tree expands one task pane
 * and collapses the rest, path and waitPath find nodes by their text, and click, select and popup
 * act on those nodes on the event thread. optionPane, okMessage, input and choose answer the modal
 * dialogs that the actions open. Lookups match only showing components, and each wait polls for up
 * to 20 seconds before failing.
 */
package com.dormelio.studio.top.mmc;

import static org.junit.Assert.*;

import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.studio.StudioFixture;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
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
    /**
     * Set only by open; null until then, which breaks every helper.
     */
    static FrameFixture frame;
    static Robot robot;

    static FrameFixture open() throws Exception
    {
        // Returns the studio frame; the helpers below keep using the same frame and robot.
        frame = StudioFixture.studio();
        robot = StudioFixture.robot;
        StudioFixture.menu("工作视图", "管理");
        return frame;
    }

    static void backToModelling()
    {
        StudioFixture.menu("工作视图", "建模");
    }

    /** The tree of the task pane with this title, the pane expanded, the others closed as a click on their titles would. */
    static JXTree tree(final String paneTitle)
    {
        JXTaskPane pane = null;
        // Each pane found is set expanded only when its title matches; if none matches, pane stays
        // null.
        for (Component c : robot.finder().findAll(BcaResTreeTopComponent.getInstance(), c -> c instanceof JXTaskPane)) {
            final JXTaskPane o = (JXTaskPane) c;
            final boolean open = paneTitle.equals(o.getTitle());
            if (open)
                pane = o;
            GuiActionRunner.execute(() -> o.setExpanded(open));
        }
        // The first JXTree inside the chosen pane.
        final JXTree t = (JXTree) robot.finder().find(pane, c -> c instanceof JXTree);
        // Waits until the tree has a visible area and at least one row, so that later clicks can
        // reach it.
        waitFor("pane open", () -> GuiActionRunner.execute(() -> t.getVisibleRect().height > 0 && t.getRowCount() > 0));
        robot.waitForIdle();
        return t;
    }

    static TreePath path(final JTree tree, final String text)
    {
        // Searched on the event thread, starting at the model root.
        return GuiActionRunner.execute(() -> find(tree, new TreePath(tree.getModel().getRoot()), text));
    }

    /** The deepest node with this text: a subject rather than the directory of the same name above it. */
    private static TreePath find(JTree tree, TreePath p, String text)
    {
        // Depth first, with children searched before the node itself, so a deeper match wins;
        // among siblings the first in child order wins.
        WfTreeNode n = (WfTreeNode) p.getLastPathComponent();
        for (Enumeration<?> e = n.children(); e.hasMoreElements();) {
            TreePath r = find(tree, p.pathByAddingChild(e.nextElement()), text);
            if (r != null)
                return r;
        }
        return text.equals(n.toString()) ? p : null;
    }

    static TreePath waitPath(final JTree tree, final String text)
    {
        // Polls for up to 20 seconds; if the node never appears the pause fails the test.
        Pause.pause(new Condition("tree node " + text) {
            public boolean test()
            {
                return path(tree, text) != null;
            }
        }, 20000);
        return path(tree, text);
    }

    /** Selects the node (expanding its parents) and gives the tree the click on it, on the event thread. */
    static void click(final JTree tree, final TreePath p, MouseButton b, int times)
    {
        GuiActionRunner.execute(() -> {
            Rectangle r = select(tree, p);
            // Click counts rise 1, 2 and so on, so times=2 arrives as a single click followed by a
            // double click.
            for (int i = 1; i <= times; i++)
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        r.x + Math.min(r.width / 2, 20), r.y + r.height / 2, i, false, b == MouseButton.LEFT_BUTTON ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3));
            return null;
        });
        robot.waitForIdle();
    }

    static Rectangle select(JTree tree, TreePath p)
    {
        // Collapses every row but the root from the bottom up, so the indexes still to visit stay
        // valid; then only the target's parent is expanded.
        for (int i = tree.getRowCount() - 1; i > 0; i--)
            tree.collapseRow(i);
        tree.expandPath(p.getParentPath());
        tree.setSelectionPath(p);
        tree.scrollPathToVisible(p);
        // The bounds are read after scrolling, for the caller to click or open a popup over.
        return tree.getPathBounds(p);
    }

    /** Selects the node and chooses the popup item with this text: the tree's own popup shown as a right-click shows it, or a right-click the tree handles. */
    static void popup(final JTree tree, String node, String item)
    {
        final TreePath p = waitPath(tree, node);
        // Trees with no component popup build their menu from the right-click themselves, so they
        // get a real click.
        if (tree.getComponentPopupMenu() == null)
            click(tree, p, MouseButton.RIGHT_BUTTON, 1);
        else
            GuiActionRunner.execute(() -> {
                Rectangle r = select(tree, p);
                // The menu is shown 10 pixels inside the node's left edge, as a right-click there
                // would show it.
                tree.getComponentPopupMenu().show(tree, r.x + 10, r.y + r.height / 2);
                return null;
            });
        // Searched across all windows, because the popup is not inside the tree.
        final JMenuItem mi = (JMenuItem) robot.finder().find(
                c -> c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()) && c.isShowing());
        // A disabled item fails with its text instead of being pressed without effect.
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
        // The message is read before OK closes the pane.
        String m = String.valueOf(o.target().getMessage());
        StudioFixture.press(o.okButton().target());
        return m;
    }

    static void input(String text)
    {
        JOptionPaneFixture o = optionPane();
        // The first text field in the pane receives the text; the pane is then confirmed with OK.
        JTextField f = (JTextField) robot.finder().find(o.target(), c -> c instanceof JTextField);
        GuiActionRunner.execute(() -> f.setText(text));
        StudioFixture.press(o.okButton().target());
    }

    /** Picks the file in the file chooser now up and presses its approve button. */
    static void choose(final java.io.File f)
    {
        // Waits up to 20 seconds for a showing chooser.
        waitFor("file chooser", () -> !robot.finder().findAll(c -> c instanceof JFileChooser && c.isShowing()).isEmpty());
        final JFileChooser fc = find(null, JFileChooser.class);
        GuiActionRunner.execute(() -> fc.setSelectedFile(f));
        // The approve button is found by the chooser's own approve text, so the same code serves
        // open and save dialogs.
        StudioFixture.press(button(fc, fc.getApproveButtonText()));
    }

    static JButton button(Container in, final String text)
    {
        return (JButton) robot.finder().find(in,
                c -> c instanceof JButton && text.equals(((JButton) c).getText()) && c.isShowing());
    }

    static <T extends Component> T find(Container in, Class<T> type)
    {
        // With a null container every window is searched.
        return type.cast(in == null ? robot.finder().find(c -> type.isInstance(c) && c.isShowing())
                : robot.finder().find(in, c -> type.isInstance(c) && c.isShowing()));
    }

    static void waitFor(String what, final Callable<Boolean> c)
    {
        Pause.pause(new Condition(what) {
            public boolean test()
            {
                try {
                    // An exception counts as not yet met, so the wait goes on.
                    return c.call();
                } catch (Exception ex) {
                    return false;
                }
            }
        }, 20000);
    }

    static Component editor()
    {
        // The panel now shown in the editor top component.
        return BcaMmcEditorTopComponent.getDefault().activePanel;
    }

}
