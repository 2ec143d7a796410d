/*
 * Registers one flow in the base through WfBaseClientApi, starts the studio through StudioFixture,
 * and checks three things. It checks the login outcome StudioFixture recorded, the main window's
 * title and flow tree, and how the work-view menu switches views and menus.
 */
package com.dormelio.studio;

import static org.junit.Assert.*;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfFlowReg;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.studio.top.flow.FlowDirForm;
import com.dormelio.studio.top.mmc.BcaResTreeTopComponent;
import com.dormelio.studio.top.mmc.blog.BLogMainTopComponent;
import com.dormelio.studio.top.mmc.dbg.BcaDbgTreeTopComponent;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.tree.TreeModel;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.FrameFixture;
import org.jdesktop.swingx.JXLoginPane;
import org.junit.BeforeClass;
import org.junit.Test;

/** start, log in, the four work views. */
public class StudioStartTest
{
    static FrameFixture frame;

    @BeforeClass
    public static void start() throws Exception
    {
        StudioFixture.standIn();
        // a flow registered in the base before the studio starts
        WfBaseClientApi base = new WfBaseClientApi();
        StringBuffer err = new StringBuffer();
        // A new flow id from the base is registered under the name demo.start.StartFlow; the tree
        // check later looks for "StartFlow".
        int id = base.getNextFlowId(err);
        base.updateFlowRegAttribute(new WfFlowRegRt(new LocalResContainer(base), new WfFlowReg(0, id, "demo.start.StartFlow")), err);
        frame = StudioFixture.studio();
    }

    @Test
    public void wrongPasswordKeepsTheLoginDialogUp()
    {
        assertEquals(JXLoginPane.Status.FAILED, StudioFixture.wrongPasswordStatus);
        assertTrue(StudioFixture.loginDialogStayedUp);
        assertTrue(StudioFixture.loginButtonTexts.toString(), StudioFixture.loginButtonTexts.containsAll(java.util.List.of("Login", "Cancel")));
    }

    @Test
    public void mainWindowListsTheFlowsOfTheBase()
    {
        // The title must hold two rmi addresses, the first ending in /WfBase and the second in
        // /Bwe.
        assertTrue(frame.target().getTitle(), frame.target().getTitle().matches("BCA studio:rmi://.*/WfBase/rmi://.*/Bwe"));
        TreeModel m = FlowDirForm.getInst().getJTree().getModel();
        assertTrue(treeText(m, m.getRoot()), treeText(m, m.getRoot()).contains("StartFlow"));
    }

    @Test
    public void workViewMenuSwitchesTheViews()
    {
        // The 调试 view must show its tree and drop the 流程 menu; going back to 建模 must bring back
        // both 流程 and 运行.
        frame.menuItemWithPath("工作视图", "调试").click();
        assertTrue(BcaDbgTreeTopComponent.getDefault().isShowing());
        assertFalse(menus().contains("流程"));
        frame.menuItemWithPath("工作视图", "管理").click();
        assertTrue(BcaResTreeTopComponent.getInstance().isShowing());
        frame.menuItemWithPath("工作视图", "业务日志").click();
        assertTrue(BLogMainTopComponent.getDefault().isShowing());
        frame.menuItemWithPath("工作视图", "建模").click();
        assertTrue(FlowDirForm.getInst().isShowing());
        assertTrue(menus().containsAll(java.util.Arrays.asList("流程", "运行")));
    }

    /**
     * Reads the texts of the menu bar's top-level menus on the event thread.
     */
    static List<String> menus()
    {
        return GuiActionRunner.execute(() -> {
            List<String> l = new ArrayList<String>();
            JMenuBar b = ((javax.swing.JFrame) frame.target()).getJMenuBar();
            for (int i = 0; i < b.getMenuCount(); i++) {
                JMenu menu = b.getMenu(i);
                l.add(menu.getText());
            }
            return l;
        });
    }

    /**
     * Writes the tree depth-first, each child after a '/'; a root with child A, which has child x,
     * and a child B gives "root/A/x/B".
     */
    static String treeText(TreeModel m, Object n)
    {
        StringBuilder sb = new StringBuilder(String.valueOf(n));
        for (int i = 0; i < m.getChildCount(n); i++) {
            sb.append('/').append(treeText(m, m.getChild(n, i)));
        }
        return sb.toString();
    }
}
