/*
 * Drives the studio's main frame through its 系统 and 帮助 menus with AssertJ Swing and checks the
 * exit prompt, the server state dialog, the Studio配置 settings dialog and the about box. All tests
 * share one frame and robot taken from StudioFixture, so a test must leave no dialog open;
 * closeDialogs disposes any showing dialog after each test. start keeps the bytes of
 * config/bstudio.properties under the start directory, or null when the file is absent.
 * restoreConfig then writes those bytes back, or deletes the file, and reloads the application's
 * config, so the settings tests may overwrite that file freely. The helpers below the tests find
 * option panes, close them through their value, and match buttons, titled panels and text fields.
 */
package com.dormelio.studio;

import static org.junit.Assert.*;

import com.dormelio.pub.tools.Systool;
import com.dormelio.standin.StandInServer;
import com.dormelio.studio.app.BStudioApp;

import java.awt.Dialog;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JFileChooserFinder;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** exit, server state, studio settings, about box: the 系统 and 帮助 menus. */
public class StudioSystemMenuTest
{
    /**
     * The studio frame, shared by every test of the class and set once in start.
     */
    static FrameFixture frame;
    static Robot robot;
    static File cfgFile;
    static byte[] cfgSaved;

    @BeforeClass
    public static void start() throws Exception
    {
        frame = StudioFixture.studio();
        robot = StudioFixture.robot;
        cfgFile = new File(Systool.getStartDir(), "config/bstudio.properties");
        // Null stands for "no file existed"; restoreConfig then deletes whatever the settings
        // tests wrote, instead of restoring bytes.
        cfgSaved = cfgFile.isFile() ? Files.readAllBytes(cfgFile.toPath()) : null;
    }

    @AfterClass
    public static void restoreConfig() throws Exception
    {
        // When start failed before cfgFile was set there is nothing to put back.
        if (cfgFile == null) {
            return;
        }
        if (cfgSaved != null) {
            Files.write(cfgFile.toPath(), cfgSaved);
        }
        else {
            cfgFile.delete();
        }
        // The restored file is read again so the running studio's in-memory settings match it for
        // whatever uses the shared application later.
        BStudioApp.getApp().getStudioConfig().reload();
    }

    /** no dialog of a test outlives it */
    @org.junit.After
    public void closeDialogs()
    {
        // Runs on the event thread; only showing dialogs are disposed, so a dialog left up by a
        // failed assertion is not found by the next test's finders.
        GuiActionRunner.execute(() -> {
            for (java.awt.Window w : java.awt.Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    static void ok(final JOptionPaneFixture p)
    {
        // Setting the pane's value instead of clicking a button closes the dialog JOptionPane
        // built for it, since that dialog listens for the value change; the wait, up to 10 s,
        // keeps a later optionPane() call from finding this same pane again.
        GuiActionRunner.execute(() -> p.target().setValue(JOptionPane.OK_OPTION));
        Pause.pause(new Condition("closed") {
            public boolean test()
            {
                return !p.target().isShowing();
            }
        }, 10000);
    }

    static JOptionPaneFixture optionPane()
    {
        // Waits up to 20 s for a showing option pane; slow work such as a template reload may come
        // before it.
        return JOptionPaneFinder.findOptionPane().withTimeout(20000).using(robot);
    }

    static String message(JOptionPaneFixture p)
    {
        // String.valueOf copes with a message that is not a String; the read is made on the event
        // thread.
        return GuiActionRunner.execute(() -> String.valueOf(p.target().getMessage()));
    }

    /** 退出 and the close box ask first; declining keeps the studio (accepting calls BStudioApp.shutdownApp). */
    @Test
    public void exitAsksFirstAndDecliningKeepsTheWindowOpen()
    {
        // The menu item and, further down, the window's close box must both lead to the same
        // question.
        frame.menuItemWithPath("系统", "退出").click();
        JOptionPaneFixture p = optionPane();
        assertTrue(message(p), message(p).contains("真的要退出BCA-Studio"));
        p.noButton().click();
        assertTrue(frame.target().isShowing());

        frame.close();
        p = optionPane();
        assertTrue(message(p).contains("真的要退出BCA-Studio"));
        p.noButton().click();
        assertTrue(frame.target().isShowing());
        // Displayable as well as showing: declining must not have disposed the frame.
        assertTrue(frame.target().isDisplayable());
    }

    /** the server state manager lists every registered process and marks an unreachable one. */
    @Test
    public void serverStateListsTheRegisteredProcesses() throws Exception
    {
        StandInServer s = StudioFixture.server;
        // The port was just free and its probe socket is closed, so nothing should answer there
        // and this process should be listed as 无响应.
        int dead = s.registerProcess("gone", StandInServer.LOOPBACK, freePort(), "gone", "x.Gone");
        try {
            frame.menuItemWithPath("系统", "服务器状态管理").click();
            DialogFixture d = StudioFixture.dialogTitled("服务器状态");
            final JTable t = d.table().target();
            // Counted after the registration, so n includes the unreachable process.
            final int n = s.getProcesses().size();
            // The table is filled after the dialog opens; wait up to 20 s until it has one row per
            // registered process.
            Pause.pause(new Condition("rows") {
                public boolean test()
                {
                    return t.getRowCount() == n;
                }
            }, 20000);
            String text = d.label(new GenericTypeMatcher<JLabel>(JLabel.class) {
                protected boolean isMatching(JLabel l)
                {
                    return l.getText() != null && l.getText().startsWith("共");
                }
            }).text();
            // With three registered processes, one of them the unreachable one, the summary must
            // read "共 3 个登记进程，2 个在线。"; every other process is expected to answer.
            assertEquals(String.format("共 %d 个登记进程，%d 个在线。", n, n - 1), text);
            for (int i = 0; i < n; i++) {
                String name = String.valueOf(t.getValueAt(i, 1));
                // Column 1 holds the process name and column 6 its state: 无响应 for the process
                // registered above, 在线 for each other row.
                assertEquals(name, "gone".equals(name) ? "无响应" : "在线", t.getValueAt(i, 6));
            }
            d.button(withText("关闭")).click();
            assertFalse(d.target().isShowing());
        }
        finally {
            // Unregistered in finally so a failed assertion does not leave the unreachable process
            // listed for later tests.
            s.unregisterProcess(dead);
        }
    }

    /** fields from the settings, locate a tool, save (read back as the next start reads it), close. */
    @Test
    public void settingsDialogSavesTheExternalTools() throws Exception
    {
        DialogFixture d = openSettings();
        JTextField edit = (JTextField) d.textBox(fieldAfter("编辑工具:")).target();
        assertEquals(BStudioApp.getApp().getStudioConfig().getExternalEditor(), edit.getText());
        // A real file, so that the chooser accepts the selection and the field receives its
        // absolute path.
        File tool = File.createTempFile("editor", ".sh");
        // Entered with its quotes; the config keeps them as typed, while the dialog shows the path
        // without them when opened again.
        d.textBox(fieldAfter("编辑工具:")).deleteText().enterText("\"/opt/ed/ed.sh\"");
        StudioFixture.press(d.textBox(fieldAfter("比较工具:")).showPopupMenu().menuItemWithPath("定位...").target());
        JFileChooserFixture fc = JFileChooserFinder.findFileChooser().withTimeout(10000).using(robot);
        // Selection and approval are made on the event thread rather than typed into the chooser.
        GuiActionRunner.execute(() -> {
            fc.target().setSelectedFile(tool);
            fc.target().approveSelection();
        });
        assertEquals(tool.getAbsolutePath(), d.textBox(fieldAfter("比较工具:")).text());
        d.button(withText("保存")).click();
        d.button(withText("关闭")).click();
        assertFalse(d.target().isShowing());

        // Only the presence of an ASCII key name is checked, so this decoding is enough.
        String saved = new String(Files.readAllBytes(cfgFile.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(saved, saved.contains("basic.externalCompareTool"));
        // A new BStudioConfig reads the file the way the next start of the studio does.
        BStudioConfig again = new BStudioConfig();
        assertEquals(tool.getAbsolutePath(), again.getExternalCompareTool());
        assertEquals("\"/opt/ed/ed.sh\"", again.getExternalEditor());
        // the next opening shows the path without its quotes
        d = openSettings();
        assertEquals("/opt/ed/ed.sh", d.textBox(fieldAfter("编辑工具:")).text());
        d.button(withText("关闭")).click();
    }

    /** cancelling the chooser leaves the field as it was. */
    @Test
    public void settingsLocateCancelKeepsTheField()
    {
        DialogFixture d = openSettings();
        // Emptied first, so a cancelled chooser must leave the field empty.
        d.textBox(fieldAfter("比较工具:")).deleteText();
        StudioFixture.press(d.textBox(fieldAfter("比较工具:")).showPopupMenu().menuItemWithPath("定位...").target());
        JFileChooser c = JFileChooserFinder.findFileChooser().withTimeout(10000).using(robot).target();
        GuiActionRunner.execute(() -> c.cancelSelection());
        assertEquals("", d.textBox(fieldAfter("比较工具:")).text());
        d.button(withText("关闭")).click();
    }

    /** 系统配置 重新装入 reads the file again; a file that fails to load is reported. */
    @Test
    public void settingsReloadReadsTheFileAndReportsAFailure() throws Exception
    {
        // Overwrites the config file; restoreConfig puts the original back after the class.
        Files.write(cfgFile.toPath(), "basic.externalEditor=/usr/bin/vi\n".getBytes(StandardCharsets.ISO_8859_1));
        DialogFixture d = openSettings();
        // Both the 系统配置 and 模版库 panels have a 重新装入 button, so the titled panel selects which one
        // is pressed.
        d.panel(titled("系统配置")).button(withText("重新装入")).click();
        JOptionPaneFixture p = optionPane();
        assertEquals("装入成功", message(p));
        ok(p);
        assertEquals("/usr/bin/vi", BStudioApp.getApp().getStudioConfig().getExternalEditor());

        // An include of a file that does not exist must fail the load, and the error pane must
        // name that file.
        Files.write(cfgFile.toPath(), "include=missing-part.properties\n".getBytes(StandardCharsets.ISO_8859_1));
        d.panel(titled("系统配置")).button(withText("重新装入")).click();
        p = optionPane();
        p.requireErrorMessage();
        assertTrue(message(p), message(p).contains("missing-part.properties"));
        ok(p);
        d.button(withText("关闭")).click();
    }

    /** 模版库 重新装入 reloads the local pool, and when ticked each registered process's templates. */
    @Test
    public void settingsReloadTemplatesOnEveryProcess() throws Exception
    {
        StandInServer s = StudioFixture.server;
        // Counted before the unreachable process is registered, so n is the number of processes
        // expected to reload their templates.
        int n = s.getProcesses().size();
        int dead = s.registerProcess("gone", StandInServer.LOOPBACK, freePort(), "gone", "x.Gone");
        try {
            DialogFixture d = openSettings();
            d.panel(titled("模版库")).button(withText("重新装入")).click();
            JOptionPaneFixture p = optionPane();
            assertEquals("bstudio:模板装入成功", message(p));
            ok(p);

            d.checkBox(withText("重装服务器模板")).check();
            d.panel(titled("模版库")).button(withText("重新装入")).click();
            // The first pane reports the local pool; then a confirmation pane is answered 是.
            ok(optionPane());
            JOptionPaneFixture c = optionPane();
            c.yesButton().click();
            // Waits until the confirmation is gone so the next optionPane() finds the result pane,
            // not this one.
            Pause.pause(new Condition("confirmed") {
                public boolean test()
                {
                    return !c.target().isShowing();
                }
            }, 10000);
            p = optionPane();
            p.requireErrorMessage();
            // The result message is split at "失败信息:": the part before it names each reloaded
            // process once, the part after it holds the failures.
            String[] parts = message(p).split("失败信息:");
            // Each of the n reachable processes contributes one "reloadTemplates <" to the part
            // before the failure text.
            assertEquals(message(p), n, count(parts[0], "reloadTemplates <"));
            assertTrue(parts[1], parts[1].contains("ConnectException") || parts[1].contains("NotBound"));
            ok(p);
            d.button(withText("关闭")).click();
        }
        finally {
            s.unregisterProcess(dead);
        }
    }

    /** the about box shows the splash image, centred by BStudioApp.getCenterBounds. */
    @Test
    public void aboutBoxIsCentred()
    {
        frame.menuItemWithPath("帮助", "关于BCA-Studio").click();
        DialogFixture d = StudioFixture.dialogTitled("关于BCA....");
        // the size BStudioApp.getCenterBounds gives (Xvfb, with no window manager, may not keep the position)
        assertEquals(BStudioApp.getApp().getCenterBounds(d.target().getPreferredSize()).getSize(), d.target().getSize());
        // The about box is modal, so it must be closed before the frame takes input again.
        assertTrue(((Dialog) d.target()).isModal());
        assertNotNull(d.label(new GenericTypeMatcher<JLabel>(JLabel.class) {
            protected boolean isMatching(JLabel l)
            {
                return l.getIcon() != null;
            }
        }).target());
        d.close();
        // close disposes the dialog, not just hides it.
        assertFalse(d.target().isDisplayable());
    }

    static DialogFixture openSettings()
    {
        // The settings dialog is opened from the menu each time; tests close it with its 关闭
        // button.
        frame.menuItemWithPath("系统", "Studio配置").click();
        return StudioFixture.dialogTitled("Studio配置");
    }

    static int count(String s, String part)
    {
        int n = 0;
        // The search resumes one character after each hit, so overlapping hits count: count("aaa",
        // "aa") is 2, and a string without the part gives 0.
        for (int i = s.indexOf(part); i >= 0; i = s.indexOf(part, i + 1)) {
            n++;
        }
        return n;
    }

    static int freePort() throws Exception
    {
        // Port 0 lets the system pick a free port; the socket is closed when the try ends, leaving
        // a port with nothing listening on it.
        try (java.net.ServerSocket ss = new java.net.ServerSocket(0)) {
            return ss.getLocalPort();
        }
    }

    static <T extends javax.swing.AbstractButton> GenericTypeMatcher<T> withText(final String text)
    {
        // AbstractButton.class is a Class<AbstractButton>, so it is cast through Class<?> to fit
        // the matcher's type parameter.
        @SuppressWarnings("unchecked")
        Class<T> c = (Class<T>) (Class<?>) javax.swing.AbstractButton.class;
        return new GenericTypeMatcher<T>(c) {
            protected boolean isMatching(T b)
            {
                // Only showing buttons match, so buttons with the same text in hidden windows do
                // not make the lookup ambiguous.
                return text.equals(b.getText()) && b.isShowing();
            }
        };
    }

    static GenericTypeMatcher<javax.swing.JPanel> titled(final String title)
    {
        return new GenericTypeMatcher<javax.swing.JPanel>(javax.swing.JPanel.class) {
            protected boolean isMatching(javax.swing.JPanel p)
            {
                // Only a panel whose border is a TitledBorder with exactly this title matches.
                return p.getBorder() instanceof javax.swing.border.TitledBorder
                        && title.equals(((javax.swing.border.TitledBorder) p.getBorder()).getTitle());
            }
        };
    }

    /** the text field on the same row as the label */
    static GenericTypeMatcher<JTextField> fieldAfter(final String label)
    {
        return new GenericTypeMatcher<JTextField>(JTextField.class) {
            protected boolean isMatching(JTextField f)
            {
                // Only siblings in the field's own parent are checked; the label and field are on
                // one row when their vertical spans overlap, for example a label at y 10, height
                // 20 and a field at y 5, height 25.
                for (java.awt.Component c : f.getParent().getComponents()) {
                    if (c instanceof JLabel && label.equals(((JLabel) c).getText()) && c.getY() <= f.getY() + f.getHeight()
                            && f.getY() <= c.getY() + c.getHeight()) {
                        // A matching label still yields no match when the field is not showing.
                        return f.isShowing();
                    }
                }
                return false;
            }
        };
    }
}
