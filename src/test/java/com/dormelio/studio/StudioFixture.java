/*
 * Starts one StandInServer on a free loopback port, then the studio through BStudioApp.main, and
 * logs in. The first login attempt uses a wrong password, and what the login pane did is recorded
 * before the right password is entered. studio() calls standIn(), and both are synchronized and
 * only build when their field is null, so repeated calls in one JVM return the same server and
 * frame. The other helpers find dialogs and option panes, press buttons and menu items on the
 * event thread, and drag the mouse. They use the static robot and frame, so studio() must have run
 * first.
 */
package com.dormelio.studio;

import static org.junit.Assert.*;

import com.dormelio.api.local.ClientApiConfig;
import com.dormelio.standin.StandInServer;
import com.dormelio.studio.app.BStudioApp;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import org.assertj.swing.core.BasicRobot;
import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.jdesktop.swingx.JXLoginPane;

/**
 * The stand-in server on a free loopback port and the studio started as its main() starts it,
 * logged in with the seed user: once per test JVM, shared by the GUI tests.
 */
public final class StudioFixture
{
    /**
     * Every service listed here is pointed at the same port, so the one server answers all of
     * them.
     */
    static final String[] SERVICES = { ClientApiConfig.Base, ClientApiConfig.Bwe, ClientApiConfig.Persist,
            ClientApiConfig.Meta, ClientApiConfig.DAgent, ClientApiConfig.Timer, ClientApiConfig.WfUtil,
            ClientApiConfig.Weixin };

    public static StandInServer server;
    public static Robot robot;
    public static FrameFixture frame;
    /** Status the login pane showed after a wrong password, before the right one was given. */
    public static JXLoginPane.Status wrongPasswordStatus;
    public static boolean loginDialogStayedUp;
    public static final java.util.List<String> loginButtonTexts = new java.util.ArrayList<>();

    public static synchronized StandInServer standIn() throws Exception
    {
        if (server == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
                port = s.getLocalPort();
            }
            for (String sv : SERVICES) {
                // The properties are named "bca.<service>.port" and are set before studio() starts
                // the application.
                System.setProperty("bca." + sv + ".port", Integer.toString(port));
            }
            // Each JVM gets a new temporary directory for the server's data.
            File dir = Files.createTempDirectory("standin").toFile();
            server = StandInServer.start(port, dir);
        }
        return server;
    }

    public static synchronized FrameFixture studio() throws Exception
    {
        if (frame == null) {
            standIn();
            robot = BasicRobot.robotWithCurrentAwtHierarchy();
            // main runs on its own daemon thread, so the test thread can go on to find the login
            // dialog, and the thread does not keep the JVM alive.
            Thread t = new Thread(() -> BStudioApp.main(new String[0]), "studio-main");
            t.setDaemon(true);
            t.start();
            // The login dialog is the showing JDialog that contains a JXLoginPane; the wait is up
            // to 60 s.
            DialogFixture login = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
                protected boolean isMatching(JDialog d)
                {
                    return d.isShowing() && !robot.finder().findAll(d, c -> c instanceof JXLoginPane).isEmpty();
                }
            }).withTimeout(60000).using(robot);
            final JXLoginPane pane = (JXLoginPane) robot.finder().find(login.target(), c -> c instanceof JXLoginPane);
            login(login, "bca", "wrong");
            // Waits up to 20 s for the pane to report FAILED after the wrong password.
            Pause.pause(new Condition("login failed") {
                public boolean test()
                {
                    return pane.getStatus() == JXLoginPane.Status.FAILED;
                }
            }, 20000);
            // The status, whether the dialog still shows, and the showing button texts are kept
            // for StudioStartTest to assert.
            wrongPasswordStatus = pane.getStatus();
            loginDialogStayedUp = login.target().isShowing();
            for (java.awt.Component b : robot.finder().findAll(login.target(), c -> c instanceof javax.swing.JButton && c.isShowing()))
                loginButtonTexts.add(((javax.swing.JButton) b).getText());
            login(login, "bca", "bca");
            // After the right password, waits up to 120 s for the NStudioFrame window.
            frame = WindowFinder.findFrame(NStudioFrame.class).withTimeout(120000).using(robot);
        }
        return frame;
    }

    /** The value of an object's own field, private ones included. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object o, String name) throws Exception
    {
        // Only fields declared on the runtime class itself are found, so a superclass field throws
        // NoSuchFieldException; a wrong T fails only where the value is used.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The showing dialog with that title. */
    public static DialogFixture dialogTitled(String title)
    {
        return dialogMatching(title::equals);
    }

    /** The showing dialog whose title begins with that text. */
    public static DialogFixture dialogTitledFrom(String start)
    {
        return dialogMatching(t -> t.startsWith(start));
    }

    /**
     * Waits up to 20 s for a showing JDialog whose title is not null and passes the test.
     */
    static DialogFixture dialogMatching(java.util.function.Predicate<String> title)
    {
        return WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog d)
            {
                return d.isShowing() && d.getTitle() != null && title.test(d.getTitle());
            }
        }).withTimeout(20000).using(robot);
    }

    /** Runs a menu item as a click would, without opening the menus, which robot clicks under Xvfb sometimes miss. */
    public static void menu(String... path)
    {
        // the click a user makes on a menu also brings the window to the front
        if (!org.assertj.swing.edt.GuiActionRunner.execute(() -> frame.target().isFocused())) {
            // The content pane must use a BorderLayout; the component in its SOUTH area is
            // clicked.
            robot.click(org.assertj.swing.edt.GuiActionRunner.execute(() -> ((java.awt.BorderLayout) ((javax.swing.JFrame) frame.target()).getContentPane().getLayout())
                    .getLayoutComponent(java.awt.BorderLayout.SOUTH)));
        }
        press(frame.menuItemWithPath(path).target());
    }

    /** Closes the open menus and clicks the item on the event thread, modal dialogs it opens left up. */
    public static void press(javax.swing.AbstractButton b)
    {
        // execute returns as soon as invokeLater has queued the click, so a modal dialog opened by
        // doClick holds the event thread, not the test. clearSelectedPath closes any open menu
        // first.
        org.assertj.swing.edt.GuiActionRunner.execute(() -> {
            javax.swing.SwingUtilities.invokeLater(() -> {
                javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
                b.doClick();
            });
            return null;
        });
        robot.waitForIdle();
    }

    /** the showing option pane whose message holds that text (the newest when several) */
    public static org.assertj.swing.fixture.JOptionPaneFixture pane(String text)
    {
        // A one-element array lets the anonymous Condition hand back the pane it found.
        javax.swing.JOptionPane[] found = new javax.swing.JOptionPane[1];
        Pause.pause(new Condition("option pane " + text) {
            public boolean test()
            {
                // found[0] is overwritten by each match, so the last pane in finder order wins;
                // Pause fails the test if none appears within 20 s.
                for (java.awt.Component c : robot.finder().findAll(c -> c instanceof javax.swing.JOptionPane && c.isShowing()
                        && String.valueOf(((javax.swing.JOptionPane) c).getMessage()).contains(text)))
                    found[0] = (javax.swing.JOptionPane) c;
                return found[0] != null;
            }
        }, 20000);
        return new org.assertj.swing.fixture.JOptionPaneFixture(robot, found[0]);
    }

    /** press on one component, move in steps, release on another: a real drag and drop */
    public static void drag(java.awt.Component from, java.awt.Point p, java.awt.Component to, java.awt.Point q)
    {
        // Moving from a point 2 px off first gives a mouse-moved event at p before the press.
        robot.moveMouse(from, new java.awt.Point(p.x + 2, p.y + 2));
        robot.moveMouse(from, p);
        Pause.pause(300);
        robot.pressMouse(org.assertj.swing.core.MouseButton.LEFT_BUTTON);
        // Four 4-px diagonal steps move 16 px away from p while the button is held, so the drag
        // starts on the source.
        for (int i = 1; i <= 4; i++) {
            robot.moveMouse(from, new java.awt.Point(p.x + 4 * i, p.y + 4 * i));
            Pause.pause(100);
        }
        // Approaches q from 20 px up and to the left in 5-px steps; the last step, at i = 0, lands
        // exactly on q.
        for (int i = 4; i >= 0; i--) {
            robot.moveMouse(to, new java.awt.Point(q.x - 5 * i, q.y - 5 * i));
            Pause.pause(100);
        }
        robot.releaseMouse(org.assertj.swing.core.MouseButton.LEFT_BUTTON);
        robot.waitForIdle();
        Pause.pause(300);
    }

    /**
     * The user field is the showing JTextField that is not a JPasswordField. Both fields are
     * cleared first, so the second login replaces the wrong password, and Enter submits.
     */
    static void login(DialogFixture d, String user, String password)
    {
        d.textBox(new GenericTypeMatcher<JTextField>(JTextField.class) {
            protected boolean isMatching(JTextField f)
            {
                return !(f instanceof JPasswordField) && f.isShowing();
            }
        }).deleteText().enterText(user);
        d.textBox(new GenericTypeMatcher<JTextField>(JTextField.class) {
            protected boolean isMatching(JTextField f)
            {
                return f instanceof JPasswordField;
            }
        }).deleteText().enterText(password).pressAndReleaseKeys(java.awt.event.KeyEvent.VK_ENTER);
    }

    static void assertShowing(java.awt.Component c)
    {
        assertTrue(c + " shows", c.isShowing());
    }
}
