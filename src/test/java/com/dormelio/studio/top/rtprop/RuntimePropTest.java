/*
 * Opens a process from the manager view's runtime tree and drives the form on the 运行期属性控制 tab.
 * Each change is checked against the server's runtime property map and, for permanent saves,
 * against its runtime.properties file. frame, robot and server are taken from StudioFixture once
 * for the class, and every test ends back in the modelling view. openProcess copes with the tree's
 * timed reloads through fixed pauses, one refresh and polling. setValue selects a key's row, types
 * the value, presses a named button and returns the result pane as its message type and text.
 */
package com.dormelio.studio.top.rtprop;

import static org.junit.Assert.*;

import com.dormelio.standin.StandInServer;
import com.dormelio.studio.StudioFixture;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JTable;
import javax.swing.JTree;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.data.TableCell;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JPanelFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.assertj.swing.fixture.JTreeFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/** a running process's runtime properties, from the manager view's process tree. */
public class RuntimePropTest
{
    static FrameFixture frame;
    static Robot robot;
    static StandInServer server;

    @BeforeClass
    public static void start() throws Exception
    {
        frame = StudioFixture.studio();
        robot = StudioFixture.robot;
        server = StudioFixture.server;
    }

    @After
    public void back()
    {
        StudioFixture.menu("工作视图", "建模");
    }

    /** double-clicks the process shown as text in the manager view's runtime tree; the property form */
    static JPanelFixture openProcess(final String text)
    {
        StudioFixture.menu("工作视图", "管理");
        // The runtime tree is told apart from the other trees by its model class.
        final JTreeFixture tree = frame.tree(new GenericTypeMatcher<JTree>(JTree.class) {
            protected boolean isMatching(JTree t)
            {
                return t.getModel() instanceof com.dormelio.studio.top.mmc.BcaResTreeModel_onRuntime;
            }
        });
        // Waits up to 20 s for the tree to show with at least its root row.
        Pause.pause(new Condition("tree") {
            public boolean test()
            {
                return GuiActionRunner.execute(() -> tree.target().isShowing() && tree.target().getRowCount() > 0);
            }
        }, 20000);
        // the 运行期 pane of the manager's directory holds the tree
        final org.jdesktop.swingx.JXTaskPane pane = (org.jdesktop.swingx.JXTaskPane) robot.finder().find(
                c -> c instanceof org.jdesktop.swingx.JXTaskPane && "运行期".equals(((org.jdesktop.swingx.JXTaskPane) c).getTitle()));
        // Expanded only when collapsed, so a pane that is already open is left as it is.
        if (!GuiActionRunner.execute(() -> pane.isExpanded())) {
            GuiActionRunner.execute(() -> pane.setExpanded(true));
        }
        // the tree reloads its processes 5 times, 2 s apart, at start and on 刷新: let it settle
        Pause.pause(11000);
        // Row 0 is expanded so that the process rows are visible to row().
        GuiActionRunner.execute(() -> tree.target().expandRow(0));
        // A process not yet listed gets one refresh followed by another settle pause.
        if (GuiActionRunner.execute(() -> row(tree.target(), text)) < 0) {
            tree.showPopupMenuAt(0).menuItemWithPath("刷新").click();
            Pause.pause(11000);
            GuiActionRunner.execute(() -> tree.target().expandRow(0));
        }
        // Re-expands row 0 on every poll, because row() sees only visible rows; fails after 30 s.
        Pause.pause(new Condition("process " + text) {
            public boolean test()
            {
                return GuiActionRunner.execute(() -> {
                    ((JTree) tree.target()).expandRow(0);
                    return row(tree.target(), text) >= 0;
                });
            }
        }, 30000);
        int r = GuiActionRunner.execute(() -> row(tree.target(), text));
        // Selected first on the event thread, then double-clicked to open the process's form.
        GuiActionRunner.execute(() -> tree.target().setSelectionRow(r));
        tree.doubleClickRow(r);

        // The showing tabbed pane that has this tab.
        frame.tabbedPane(new GenericTypeMatcher<javax.swing.JTabbedPane>(javax.swing.JTabbedPane.class) {
            protected boolean isMatching(javax.swing.JTabbedPane p)
            {
                return p.indexOfTab("运行期属性控制") >= 0 && p.isShowing();
            }
        }).selectTab("运行期属性控制");
        // Any RuntimePropForm matches, so the first one found in the frame is returned.
        JPanelFixture form = frame.panel(new GenericTypeMatcher<RuntimePropForm>(RuntimePropForm.class) {
            protected boolean isMatching(RuntimePropForm f)
            {
                return true;
            }
        });
        return form;
    }

    /**
     * Exact display-text match over the visible rows, -1 when absent; callers run it on the event
     * thread.
     */
    static int row(JTree t, String text)
    {
        for (int i = 0; i < t.getRowCount(); i++) {
            if (t.getPathForRow(i).getLastPathComponent().toString().equals(text)) {
                return i;
            }
        }
        return -1;
    }

    static int keyRow(JTable t, String key)
    {
        return GuiActionRunner.execute(() -> {
            for (int i = 0; i < t.getRowCount(); i++) {
                // Column 1 holds the key. The view row is mapped to the model, so the returned
                // view index stays right under sorting and can go straight to selectCell.
                if (key.equals(String.valueOf(t.getModel().getValueAt(t.convertRowIndexToModel(i), 1)))) {
                    return i;
                }
            }
            return -1;
        });
    }

    static String dump(JTable t)
    {
        return GuiActionRunner.execute(() -> {
            StringBuilder sb = new StringBuilder();
            // Keys in model order, each followed by ';', used only as an assertion message.
            for (int i = 0; i < t.getModel().getRowCount(); i++) {
                sb.append(t.getModel().getValueAt(i, 1)).append(';');
            }
            return sb.toString();
        });
    }

    static String setValue(JPanelFixture form, String key, String val, String button)
    {
        JTableFixture t = form.table();
        // Selects column 0 of the key's row; the field typed into next is the form's first
        // editable, showing text field.
        t.selectCell(TableCell.row(keyRow(t.target(), key)).column(0));
        form.textBox(new GenericTypeMatcher<javax.swing.JTextField>(javax.swing.JTextField.class) {
            protected boolean isMatching(javax.swing.JTextField f)
            {
                return f.isEditable() && f.isShowing();
            }
        }).deleteText().enterText(val);
        form.button(new GenericTypeMatcher<javax.swing.JButton>(javax.swing.JButton.class) {
            protected boolean isMatching(javax.swing.JButton b)
            {
                return button.equals(b.getText());
            }
        }).click();
        // Waits up to 20 s for the result pane; its type and message become e.g. "1:..." for
        // JOptionPane.INFORMATION_MESSAGE or "0:..." for ERROR_MESSAGE.
        JOptionPaneFixture p = JOptionPaneFinder.findOptionPane().withTimeout(20000).using(robot);
        String msg = GuiActionRunner.execute(() -> p.target().getMessageType() + ":" + p.target().getMessage());
        // pressed on the event thread: a robot click lost under load would leave the pane up for the next test
        StudioFixture.press(p.okButton().target());
        return msg;
    }

    /** the table shows the process's properties sorted; 更新属性 changes one for this run, 永久保存属性 also stores it. */
    @Test
    public void runtimePropertiesAreShownAndChanged() throws Exception
    {
        // The aa key sorts before the zz key, so the check z > a below shows that the table is
        // sorted by key.
        server.getRuntimeProps().put("zz.rtprop.level", 3);
        server.getRuntimeProps().put("aa.rtprop.name", "x");
        JPanelFixture form = openProcess("base(127.0.0.1)");
        JTable t = form.table().target();
        int a = keyRow(t, "aa.rtprop.name"), z = keyRow(t, "zz.rtprop.level");
        assertTrue(a >= 0 && z > a);

        String msg = setValue(form, "zz.rtprop.level", "7", "更新属性");
        assertTrue(msg, msg.startsWith(javax.swing.JOptionPane.INFORMATION_MESSAGE + ":"));
        // Compared with Integer 7, so the value must reach the map as an Integer, not as the text
        // "7".
        assertEquals(7, server.getRuntimeProps().get("zz.rtprop.level"));

        setValue(form, "aa.rtprop.name", "kept", "永久保存属性");
        assertEquals("kept", server.getRuntimeProps().get("aa.rtprop.name"));
        // Read as ISO-8859-1, the encoding java.util.Properties uses for stored files.
        String stored = new String(Files.readAllBytes(new File(server.getDataDir(), "runtime.properties").toPath()), "ISO-8859-1");
        assertTrue(stored, stored.contains("aa.rtprop.name=kept"));
        // The zz change was made with 更新属性 only, so it is absent from the file.
        assertFalse(stored, stored.contains("zz.rtprop.level"));
    }

    /** a process that can't be reached keeps the rows shown and its change is reported as an error. */
    @Test
    public void unreachableProcessReportsTheChangeAsFailed() throws Exception
    {
        server.getRuntimeProps().put("mm.rtprop.flag", "on");
        int dead;
        // Port 0 takes a free port; the socket closes when the try block ends, so nothing listens
        // on the registered port.
        try (java.net.ServerSocket ss = new java.net.ServerSocket(0)) {
            dead = server.registerProcess("gone", StandInServer.LOOPBACK, ss.getLocalPort(), "gone", "x.Gone");
        }
        try {
            openProcess("base(127.0.0.1)");
            JPanelFixture form = openProcess("gone(127.0.0.1)");
            // The rows stay shown for the unreachable process; dump() lists what the table holds
            // if the key is missing.
            assertTrue(dump(form.table().target()), keyRow(form.table().target(), "mm.rtprop.flag") >= 0);
            String msg = setValue(form, "mm.rtprop.flag", "off", "更新属性");
            // ERROR_MESSAGE is 0, so the message must start with "0:" and report a save error.
            assertTrue(msg, msg.startsWith(javax.swing.JOptionPane.ERROR_MESSAGE + ":") && msg.contains("保存错误"));
            // The failed change leaves the map as it was.
            assertEquals("on", server.getRuntimeProps().get("mm.rtprop.flag"));
        }
        finally {
            // Unregistered even when the test fails, so later tests do not see the process "gone".
            server.unregisterProcess(dead);
        }
    }
}
