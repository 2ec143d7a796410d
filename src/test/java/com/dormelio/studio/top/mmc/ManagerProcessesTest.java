package com.dormelio.studio.top.mmc;

import static com.dormelio.studio.top.mmc.ManagerUi.*;
import static org.junit.Assert.*;

import com.dormelio.api.local.ClientApiConfig;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.standin.StandInServer;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.templ.pub.AbstractApp;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;

import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.tree.TreePath;

import org.assertj.swing.core.MouseButton;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.jdesktop.swingx.JXTree;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * the runtime process list, shutting processes down, the process control panel. Shutting a
 * process of the stand-in down stops the whole stand-in, so the shutdowns that go through run against a
 * second stand-in started here; on the shared one the confirmation is declined.
 */
public class ManagerProcessesTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        open();
    }

    @AfterClass
    public static void end()
    {
        backToModelling();
    }

    static String label(WfProcessBean p)
    {
        return p.getProcessName() + "(" + p.getIp() + ")";
    }

    static WfProcessBean process(StandInServer s, String service)
    {
        for (WfProcessBean p : s.getProcesses().values())
            if (p.getProcessName().equals(service))
                return p;
        throw new AssertionError(service);
    }

    /** the list shows every process of the stand-in; a double-click opens its panel. */
    @Test
    public void processListOpensTheControlPanelOfAProcess() throws Exception
    {
        JXTree t = tree("运行期");
        for (WfProcessBean p : StudioFixture.server.getProcesses().values())
            waitPath(t, label(p));
        click(t, waitOnPort(t, ClientApiConfig.Persist, process(StudioFixture.server, ClientApiConfig.Persist).getRmiPort()), MouseButton.LEFT_BUTTON, 2);
        final BcaMmc_RuntimeProcessPanel panel = (BcaMmc_RuntimeProcessPanel) editor();
        final JTextField max = (JTextField) StudioFixture.field(panel, "maxMemoryField");
        waitFor("memory shown", () -> max.getText().length() > 0);
        assertEquals(String.format("%,d", Runtime.getRuntime().maxMemory()), max.getText());
        assertTrue(((JTextField) StudioFixture.field(panel, "activeThreadsField")).getText().matches("\\d+"));
        StudioFixture.press(button(panel, "Runtime.gc"));
        assertTrue(okMessage(), true);
        JTabbedPane tabs = find(panel, JTabbedPane.class);
        GuiActionRunner.execute(() -> tabs.setSelectedIndex(tabs.indexOfTab("重要指标描述")));
        StudioFixture.press((javax.swing.AbstractButton) StudioFixture.field(panel, "refreshKeyDescButton"));
        robot.waitForIdle();
        assertTrue(((JTextComponent) StudioFixture.field(panel, "keyDescPane")).getText().contains("PersistService"));
    }

    /** a refresh of the list changes the tree on the event thread */
    @Test
    public void processListIsRebuiltOnTheEventThread() throws Exception
    {
        BcaResTreeModel_onRuntime m = (BcaResTreeModel_onRuntime) tree("运行期").getModel();
        java.util.List<Boolean> onEventThread = new java.util.concurrent.CopyOnWriteArrayList<>();
        m.addTreeModelListener(new javax.swing.event.TreeModelListener() {
            public void treeStructureChanged(javax.swing.event.TreeModelEvent e)
            {
                onEventThread.add(javax.swing.SwingUtilities.isEventDispatchThread());
            }

            public void treeNodesChanged(javax.swing.event.TreeModelEvent e) {}

            public void treeNodesInserted(javax.swing.event.TreeModelEvent e) {}

            public void treeNodesRemoved(javax.swing.event.TreeModelEvent e) {}
        });
        m.refresh(1, 0);
        waitFor("refreshed", () -> !onEventThread.isEmpty());
        assertFalse(onEventThread.toString(), onEventThread.contains(false));
    }

    /** the process registry asks first; declined, the shared stand-in keeps running. */
    @Test
    public void shuttingTheRegistryDownAsksFirst()
    {
        JXTree t = tree("运行期");
        popup(t, "进程", "刷新");
        shutdown(t, ClientApiConfig.Base, process(StudioFixture.server, ClientApiConfig.Base).getRmiPort());
        JOptionPaneFixture o = optionPane();
        assertTrue(String.valueOf(o.target().getMessage()).contains("进程注册管理程序"));
        StudioFixture.press(o.noButton().target());
        assertTrue(StudioFixture.server.isRunning());
        assertFalse(new WfBaseClientApi().getAllProcesses(new com.dormelio.api.pub.Ret()).isEmpty());
    }

    static StandInServer standIn() throws Exception
    {
        int port;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = s.getLocalPort();
        }
        return StandInServer.start(port, Files.createTempDirectory("standin2").toFile());
    }

    /**
     * Against other stand-ins (the base client pointed at each in turn): a plain process goes without
     * asking, and the panel of a process that is gone shows blank counters; "shutdown all" asks once for the registry.
     */
    @Test
    public void shutdownStopsOtherStandIns() throws Exception
    {
        AbstractApp app = BstudioGlobal.getApp();
        Field f = AbstractApp.class.getDeclaredField("wfBaseClientApi");
        f.setAccessible(true);
        Object shared = f.get(app);
        StandInServer[] s = new StandInServer[2];
        try {
            // a plain process
            s[0] = standIn();
            f.set(app, new WfBaseClientApi("127.0.0.1", process(s[0], ClientApiConfig.Base).getRmiPort(), ClientApiConfig.getRmiName(ClientApiConfig.Base)));
            JXTree t = tree("运行期");
            popup(t, "进程", "刷新");
            shutdown(t, ClientApiConfig.Persist, process(s[0], ClientApiConfig.Persist).getRmiPort());
            waitFor("second stand-in stopped", () -> !s[0].isRunning());
            GuiActionRunner.execute(() -> BcaMmcEditorTopComponent.getDefault().showRuntimeProcessUi()
                    .edit(process(s[0], ClientApiConfig.Persist)));
            assertEquals("", ((JTextField) StudioFixture.field(editor(), "maxMemoryField")).getText());

            // the registry asks once, the other processes go without asking
            s[1] = standIn();
            f.set(app, new WfBaseClientApi("127.0.0.1", process(s[1], ClientApiConfig.Base).getRmiPort(), ClientApiConfig.getRmiName(ClientApiConfig.Base)));
            popup(t, "进程", "shutdown all");
            JOptionPaneFixture o = optionPane();
            assertTrue(String.valueOf(o.target().getMessage()).contains("进程注册管理程序"));
            StudioFixture.press(o.yesButton().target());
            waitFor("third stand-in stopped", () -> !s[1].isRunning());
        } finally {
            f.set(app, shared);
            for (StandInServer x : s)
                if (x != null)
                    x.stop();
        }
        assertTrue(StudioFixture.server.isRunning());
        GuiActionRunner.execute(() -> BcaMmcEditorTopComponent.getDefault().clear());
    }

    /** Right-clicks the process on that port and chooses "shutdown". */
    static void shutdown(final JXTree t, String service, int port)
    {
        TreePath bp = waitOnPort(t, service, port);
        click(t, bp, MouseButton.RIGHT_BUTTON, 1);
        javax.swing.JMenuItem mi = (javax.swing.JMenuItem) robot.finder().find(c -> c instanceof javax.swing.JMenuItem
                && "shutdown".equals(((javax.swing.JMenuItem) c).getText()) && c.isShowing());
        // the tree may still be refreshing after an earlier shutdown: the node is selected again as the item runs
        GuiActionRunner.execute(() -> {
            javax.swing.SwingUtilities.invokeLater(() -> {
                javax.swing.MenuSelectionManager.defaultManager().clearSelectedPath();
                TreePath now = path(t, service + "(127.0.0.1)"); // a refresh since may have made the nodes anew
                t.setSelectionPath(now != null && ((WfProcessBean) ((WfTreeNode) now.getLastPathComponent()).getUserObject()).getRmiPort() == port ? now : bp);
                mi.doClick();
            });
            return null;
        });
    }

    static TreePath waitOnPort(final JXTree t, final String service, final int port)
    {
        final TreePath[] r = new TreePath[1];
        waitFor(service + " on " + port, () -> {
            TreePath p = path(t, service + "(127.0.0.1)");
            if (p == null)
                return false;
            WfProcessBean b = (WfProcessBean) ((WfTreeNode) p.getLastPathComponent()).getUserObject();
            r[0] = p;
            return b.getRmiPort() == port;
        });
        return r[0];
    }
}
