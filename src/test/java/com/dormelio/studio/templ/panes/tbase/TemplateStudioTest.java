package com.dormelio.studio.templ.panes.tbase;

import static org.junit.Assert.*;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.studio.StudioFixture;
import com.dormelio.templ.po.TlTemplateTextSave;

import java.awt.Point;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.MouseButton;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JPopupMenuFixture;
import org.assertj.swing.fixture.JTreeFixture;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** templ-meta A1-A12, A17: the template studio from the 工作视图 menu, against the stand-in's template store. */
public class TemplateStudioTest
{
    static FrameFixture frame;
    static Robot robot;

    @BeforeClass
    public static void open() throws Exception
    {
        frame = StudioFixture.studio();
        robot = StudioFixture.robot;
        StudioFixture.menu("工作视图", "模板");
        assertTrue(TemplateDirPane.getInstance().isShowing());
        frame.button(button("模板域")).click();
        DialogFixture d = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog d)
            {
                return "选择模板域".equals(d.getTitle()) && d.isShowing();
            }
        }).withTimeout(10000).using(robot);
        d.list().selectItem(0);
        d.button(button("确定")).click();
        assertEquals("(当前模板域：系统模板)", TemplateDirPane.getInstance().currentDomainLabel.getText());
    }

    @AfterClass
    public static void back()
    {
        StudioFixture.menu("工作视图", "建模");
    }

    static GenericTypeMatcher<JButton> button(final String text)
    {
        return new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton b)
            {
                return text.equals(b.getText()) && b.isShowing();
            }
        };
    }

    static JTreeFixture tree()
    {
        return new JTreeFixture(robot, TemplateDirPane.getInstance().templTree);
    }

    /** right-click on a tree row (selecting it) and pick a popup item */
    static void popup(String path, String... items)
    {
        JTreeFixture t = tree();
        t.clickPath(path);
        final JTree tr = t.target();
        Point p = GuiActionRunner.execute(() -> {
            java.awt.Rectangle r = tr.getPathBounds(tr.getSelectionPath());
            return new Point(r.x + 5, r.y + r.height / 2);
        });
        robot.click(tr, p, MouseButton.RIGHT_BUTTON, 1);
        javax.swing.JPopupMenu m = null;
        for (int i = 0; i < 50 && (m = robot.findActivePopupMenu()) == null; i++)
            org.assertj.swing.timing.Pause.pause(100);
        new JPopupMenuFixture(robot, m).menuItemWithPath(items).click();
    }

    static JOptionPaneFixture optionPane()
    {
        return JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
    }

    static void input(String text)
    {
        JOptionPaneFixture o = optionPane();
        o.textBox().deleteText().enterText(text);
        o.okButton().click();
    }

    static <T> List<T> query(String hql)
    {
        PersistClientApi ps = new PersistClientApi();
        Ret ret = new Ret();
        int h = ps.getHandle("bca", ret);
        try {
            List<T> l = ps.hqlQuery(h, hql, ret);
            assertTrue(ret.toString(), ret.isRetSuccess());
            return l;
        } finally {
            ps.freeHandle(h, ret);
        }
    }

    static String rows()
    {
        return GuiActionRunner.execute(() -> {
            StringBuilder sb = new StringBuilder();
            JTree tr = TemplateDirPane.getInstance().templTree;
            for (int i = 0; i < tr.getRowCount(); i++)
                sb.append(tr.getPathForRow(i)).append('\n');
            return sb.toString();
        });
    }

    @Test
    public void templateWithTwoArgumentsIsSavedAndRenders() throws Exception
    {
        popup("meta", "新建", "目录");
        input("tst");
        popup("meta/tst", "新建", "模版");
        input("Greet");
        popup("meta/tst/Greet", "新建", "参数");
        input("who");
        popup("meta/tst/Greet", "新建", "参数");
        input("what");
        popup("meta/tst/Greet", "新建", "内容");
        input("body");
        tree().doubleClickPath("meta/tst/Greet/内容/body");
        final TemplateBaseEditPanel ed = TemplateBaseEditPanel.getInstance();
        GuiActionRunner.execute(() -> ed.contentEditor.setText("Hello ${who}, ${what}!"));
        frame.button(button("保存")).click();
        optionPane().requireMessage("已保存。").okButton().click();

        frame.button(button("测试")).click();
        DialogFixture d = WindowFinder.findDialog(TemplateTestDialog.class).withTimeout(10000).using(robot);
        TemplateTestDialog td = (TemplateTestDialog) d.target();
        d.table().cell("who").click();
        GuiActionRunner.execute(() -> td.argValuePane.setText("World"));
        d.table().cell("what").click();
        GuiActionRunner.execute(() -> td.argValuePane.setText("fine"));
        d.button(button("创建文本")).click();
        assertEquals("Hello World, fine!", GuiActionRunner.execute(() -> td.outputTextPane.getText()));
        d.button(button("关闭")).click();

        List<TlTemplateTextSave> saves = query("from TlTemplateTextSave t where t.templId in (select r.templId from TlTemplateReg r where r.templName='Greet')");
        assertEquals(1, saves.size());
        assertEquals("Hello ${who}, ${what}!", Ziptool.unzipByteArrayToString(saves.get(0).getContentText()));
        assertEquals(2, query("from TlArgsReg t where t.templId in (select r.templId from TlTemplateReg r where r.path='/meta/tst')").size());
    }

    @Test
    public void deletedFolderTakesItsTemplatesAndNothingElse()
    {
        popup("meta", "新建", "目录");
        input("del");
        popup("meta", "新建", "目录");
        input("delx");
        popup("meta/del", "新建", "模版");
        input("InDel");
        popup("meta/delx", "新建", "模版");
        input("InDelx");
        popup("meta/del", "删除");
        optionPane().yesButton().click();
        assertEquals(0, query("from TlFolder t where t.path='/meta/del'").size());
        assertEquals(0, query("from TlTemplateReg t where t.templName='InDel'").size());
        assertEquals(1, query("from TlFolder t where t.path='/meta/delx'").size());
        assertEquals(1, query("from TlTemplateReg t where t.templName='InDelx'").size());
        assertFalse(rows().contains("del]"));
    }

    @Test
    public void aTemplateNameThatExistsIsRefused()
    {
        popup("flow", "新建", "模版");
        input("BcaActTemplate");
        JOptionPaneFinder.findOptionPane(new GenericTypeMatcher<javax.swing.JOptionPane>(javax.swing.JOptionPane.class) {
            protected boolean isMatching(javax.swing.JOptionPane o)
            {
                return o.isShowing() && o.getMessageType() == javax.swing.JOptionPane.ERROR_MESSAGE;
            }
        }).withTimeout(10000).using(robot).requireMessage("模版<BcaActTemplate>已存在。请重新输入。").okButton().click();
        optionPane().cancelButton().click();
        assertEquals(1, query("from TlTemplateReg t where t.templName='BcaActTemplate'").size());
    }

    @Test
    public void aVelocityErrorIsReportedByTheTest()
    {
        popup("debug", "新建", "模版");
        input("Broken");
        popup("debug/Broken", "新建", "内容");
        input("body");
        tree().doubleClickPath("debug/Broken/内容/body");
        GuiActionRunner.execute(() -> TemplateBaseEditPanel.getInstance().contentEditor.setText("#if($x "));
        frame.button(button("保存")).click();
        optionPane().okButton().click();
        frame.button(button("测试")).click();
        DialogFixture d = WindowFinder.findDialog(TemplateTestDialog.class).withTimeout(10000).using(robot);
        d.button(button("创建文本")).click();
        JOptionPaneFixture o = optionPane();
        assertTrue(o.target().getMessage().toString(), o.target().getMessage().toString().contains("模板展开错误"));
        o.okButton().click();
        d.button(button("关闭")).click();
    }

    /** B1-B6: route folders and diagrams in the 组织路线图 pane */
    @Test
    public void routeFolderAndDiagramAreMadeOpenedAndDeleted()
    {
        frame.button(button("组织路线图")).click();
        final com.dormelio.studio.templ.panes.troute.TRouteDirPane rp = com.dormelio.studio.templ.panes.troute.TRouteDirPane.getInstance();
        JTreeFixture rt = new JTreeFixture(robot, (JTree) robot.finder().find(rp, c -> c instanceof JTree));
        org.assertj.swing.timing.Pause.pause(new org.assertj.swing.timing.Condition("route pane shows") {
            public boolean test()
            {
                return rp.isShowing() && rp.getHeight() > 100;
            }
        }, 5000);
        routePopup(rt, 0, "新建目录");
        input("r1");
        routePopup(rt, 0, "新建目录");
        input("r1x");
        rt.expandRow(0);
        routePopup(rt, rt.target().getRowForPath(rt.target().getNextMatch("r1", 0, javax.swing.text.Position.Bias.Forward)), "新建路线图");
        input("route1");
        List<com.dormelio.templ.po.TRouteDiaglamReg> l = query("from TRouteDiaglamReg t where t.trouteName='route1'");
        assertEquals(1, l.size());
        assertEquals("/r1", l.get(0).getPath());
        routePopup(rt, rt.target().getRowForPath(rt.target().getNextMatch("r1x", 0, javax.swing.text.Position.Bias.Forward)), "新建路线图");
        input("route2");
        rt.doubleClickRow(rt.target().getRowForPath(rt.target().getNextMatch("route1", 0, javax.swing.text.Position.Bias.Forward)));
        assertTrue(com.dormelio.studio.templ.top.TemplateWorkTopComponent.getDefault().getTrouteDiagramPanel().isShowing());
        routePopup(rt, rt.target().getRowForPath(rt.target().getNextMatch("r1", 0, javax.swing.text.Position.Bias.Forward)), "删除文件夹");
        assertEquals(0, query("from TRouteDiaglamReg t where t.trouteName='route1'").size());
        assertEquals(1, query("from TRouteDiaglamReg t where t.trouteName='route2'").size());
        routePopup(rt, rt.target().getRowForPath(rt.target().getNextMatch("route2", 0, javax.swing.text.Position.Bias.Forward)), "删除");
        assertEquals(0, query("from TRouteDiaglamReg t where t.trouteName='route2'").size());
        com.dormelio.studio.templ.top.TemplateWorkTopComponent.getDefault().showBasePanel();
        frame.button(button("模版库")).click();
    }

    static void routePopup(JTreeFixture rt, int row, String item)
    {
        rt.clickRow(row);
        final JTree tr = rt.target();
        Point p = GuiActionRunner.execute(() -> {
            java.awt.Rectangle r = tr.getRowBounds(row);
            return new Point(r.x + 5, r.y + r.height / 2);
        });
        robot.click(tr, p, MouseButton.RIGHT_BUTTON, 1);
        javax.swing.JPopupMenu m = null;
        for (int i = 0; i < 50 && (m = robot.findActivePopupMenu()) == null; i++)
            org.assertj.swing.timing.Pause.pause(100);
        new JPopupMenuFixture(robot, m).menuItemWithPath(item).click();
    }

    /** C1: the template picker hands the chosen content, with its template, to its observers */
    @Test
    public void pickerHandsOnTheSelectedContent()
    {
        final java.util.List<Object> got = new java.util.ArrayList<Object>();
        TemplateDirPane_4_Select p = GuiActionRunner.execute(() -> {
            TemplateDirPane_4_Select sp = new TemplateDirPane_4_Select();
            sp.openTemplateDomain(1);
            sp.getObservable().addObserver((o, arg) -> got.add(arg));
            return sp;
        });
        GuiActionRunner.execute(() -> {
            for (int i = 0; i < p.jtree.getRowCount(); i++)
                if (p.jtree.getPathForRow(i).toString().endsWith("FileTable.Parser.Frame]"))
                    p.jtree.setSelectionRow(i);
            p.showSelectedRowInfo();
            p.jtree.expandPath(p.jtree.getSelectionPath());
            p.jtree.setSelectionPath(p.jtree.getSelectionPath().pathByAddingChild(((javax.swing.tree.TreeNode) p.jtree.getSelectionPath().getLastPathComponent()).getChildAt(0).getChildAt(0)));
            p.showSelectedRowInfo();
        });
        java.util.Map<?, ?> t = (java.util.Map<?, ?>) got.get(got.size() - 1);
        assertEquals(TemplateTreeModel.TemplTreeNodeType.Content, t.get("TemplTreeNodeType"));
        assertEquals("FileTable.Parser.Frame", ((com.dormelio.templ.po.TlTemplateReg) t.get("TlTemplateReg")).getTemplName());
        assertNotNull(((com.dormelio.templ.po.TlTemplateTextReg) t.get("TlTemplateTextReg")).getContentText());
    }
}
