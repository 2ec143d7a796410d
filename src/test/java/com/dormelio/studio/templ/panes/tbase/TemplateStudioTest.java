/*
 * GUI tests for the template studio share one frame and robot, set up once before all tests: the
 * template work view is opened and the first entry of the template-domain list is chosen. Helpers
 * find tree rows by their node texts joined with "/", send synthetic clicks, open the tree popup,
 * answer input and message boxes, and query stored records by HQL. Each test builds folders,
 * templates, arguments and routes through these popups, then checks both the tree or editors and
 * the rows in the store. The tests rely on rows such as "meta", "flow" and "debug" and on the
 * template "BcaActTemplate" being present. Stray windows are closed after each test, and the 建模
 * view is restored after the class.
 */
package com.dormelio.studio.templ.panes.tbase;

import static org.junit.Assert.*;

import com.dormelio.agent.DesignerSupport;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.studio.StudioFixture;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateTextSave;
import com.dormelio.templ.pub.AbstractStudioApp;

import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** the template studio from the 工作视图 menu, against the stand-in's template store. */
public class TemplateStudioTest
{
    /**
     * Shared by every test and helper; set in open() before any test runs.
     */
    static FrameFixture frame;
    static Robot robot;

    @BeforeClass
    public static void open() throws Exception
    {
        frame = StudioFixture.studio();
        robot = StudioFixture.robot;
        StudioFixture.menu("工作视图", "模板");
        // The menu step must have made the template directory pane visible before its domain
        // button can be pressed.
        assertTrue(GuiActionRunner.execute(() -> TemplateDirPane.getInstance().isShowing()));
        StudioFixture.press(TemplateDirPane.getInstance().templDomainSelectButton);
        JDialog d = (JDialog) StudioFixture.dialogTitled("选择模板域").target();
        // Index 0 of the domain list is chosen; the label check below then requires it to be
        // "系统模板".
        GuiActionRunner.execute(() -> ((JList<?>) robot.finder().find(d, c -> c instanceof JList)).setSelectedIndex(0));
        StudioFixture.press(button(d, "确定"));
        assertEquals("(当前模板域：系统模板)", GuiActionRunner.execute(() -> TemplateDirPane.getInstance().currentDomainLabel.getText()));
    }

    @AfterClass
    public static void back()
    {
        StudioFixture.menu("工作视图", "建模");
    }

    @After
    public void closeStray()
    {
        DesignerSupport.closeStray();
    }

    /**
     * Narrows the component found by text to AbstractButton for the callers here.
     */
    static AbstractButton button(Container in, String text)
    {
        return (AbstractButton) DesignerSupport.button(in, text);
    }

    static JTree tree()
    {
        return TemplateDirPane.getInstance().templTree;
    }

    /** the row whose node texts below the root read path ("a/b/c"); the root is "" */
    static TreePath find(JTree tr, String path)
    {
        // Runs on the event dispatch thread. getRowCount() is read again on each pass, so rows
        // that appear below an expanded row are expanded too, and the whole tree gets opened.
        return GuiActionRunner.execute(() -> {
            for (int i = 0; i < tr.getRowCount(); i++)
                tr.expandRow(i);
            for (int i = 0; i < tr.getRowCount(); i++) {
                TreePath tp = tr.getPathForRow(i);
                StringBuilder sb = new StringBuilder();
                // Starting at k = 1 skips the root and joins each node's toString with "/"; root >
                // meta > tst reads "meta/tst", and the root row itself reads "", so find(tr, "")
                // matches only a visible root.
                for (int k = 1; k < tp.getPathCount(); k++)
                    sb.append(k > 1 ? "/" : "").append(tp.getPathComponent(k));
                if (sb.toString().equals(path))
                    return tp;
            }
            // Reached when no row matches, so a misspelt or missing path fails the test here.
            throw new AssertionError("no row " + path);
        });
    }

    /** selects the row and gives it the mouse click a user makes (button 1 or 3, count 1 or 2) */
    static Point click(JTree tr, String path, int button, int count)
    {
        TreePath tp = find(tr, path);
        Point p = GuiActionRunner.execute(() -> {
            tr.setSelectionPath(tp);
            tr.scrollPathToVisible(tp);
            Rectangle r = tr.getPathBounds(tp);
            // The click point is 10 pixels in from the row's left edge at half its height; bounds
            // (20, 40, 80, 16) give (30, 48).
            Point q = new Point(r.x + 10, r.y + r.height / 2);
            // The MOUSE_CLICKED event goes straight to the tree's listeners by dispatchEvent
            // rather than through the robot. The modifier mask follows the button (3 is right,
            // anything else is left), and the count gives single or double clicks.
            tr.dispatchEvent(new MouseEvent(tr, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                    button == 3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK, q.x, q.y, count, false, button));
            return q;
        });
        // Lets the work queued by the click listeners settle before the caller goes on.
        robot.waitForIdle();
        // The point is returned so that popups and drags start from the clicked row.
        return p;
    }

    /** selects a tree row, shows the tree's popup on it and runs the item */
    static void popup(String path, JMenuItem item)
    {
        Point p = click(tree(), path, 1, 1);
        // The pane's own popup is shown at the clicked point, so the item pressed next belongs to
        // a menu opened over the selected row.
        GuiActionRunner.execute(() -> TemplateDirPane.getInstance().pop.show(tree(), p.x, p.y));
        StudioFixture.press(item);
    }

    static TemplateDirPane dir()
    {
        return TemplateDirPane.getInstance();
    }

    static TemplateBaseEditPanel ed()
    {
        return TemplateBaseEditPanel.getInstance();
    }

    /** answers the input box with that text */
    static void input(String text)
    {
        JOptionPaneFixture o = StudioFixture.pane("请输入");
        // The single text field inside the box is filled on the event dispatch thread before OK is
        // pressed.
        GuiActionRunner.execute(() -> ((JTextField) robot.finder().find(o.target(), c -> c instanceof JTextField)).setText(text));
        StudioFixture.press(o.okButton().target());
    }

    /** presses OK on the message holding that text */
    static void ok(String text)
    {
        StudioFixture.press(StudioFixture.pane(text).okButton().target());
    }

    static <T> List<T> query(String hql)
    {
        // A "bca" handle is taken for each query and freed in the finally block, so it is released
        // even when the success assertion fails.
        PersistClientApi ps = new PersistClientApi();
        Ret ret = new Ret();
        int h = ps.getHandle("bca", ret);
        try {
            // T is not checked here; a caller expecting the wrong entity type fails only when it
            // casts an element.
            List<T> l = ps.hqlQuery(h, hql, ret);
            // The Ret text is the failure message, so a failed query reports what the API
            // returned.
            assertTrue(ret.toString(), ret.isRetSuccess());
            return l;
        } finally {
            ps.freeHandle(h, ret);
        }
    }

    static String rows()
    {
        return rows(tree());
    }

    static String rows(JTree tr)
    {
        return GuiActionRunner.execute(() -> {
            StringBuilder sb = new StringBuilder();
            // Each visible row is written as its TreePath string, such as "[root, meta, del]".
            // Callers search for texts like "del]", where the bracket anchors the match to a row
            // ending in that node, so "delx]" does not count.
            for (int i = 0; i < tr.getRowCount(); i++)
                sb.append(tr.getPathForRow(i)).append('\n');
            return sb.toString();
        });
    }

    /** a template in the folder with the arguments and one content "body", its content opened */
    static void newTemplate(String folder, String name, String... args)
    {
        // The template is made under the folder first; each argument and then the "body" content
        // hang off the new template row, which shows "参数" and "内容" children.
        popup(folder, dir().miNewTempl);
        input(name);
        for (String a : args) {
            popup(folder + "/" + name, dir().miNewArg);
            input(a);
        }
        popup(folder + "/" + name, dir().miNewContent);
        input("body");
        // A double click (count 2) on the content row opens it in the content editor.
        click(tree(), folder + "/" + name + "/内容/body", 1, 2);
    }

    static String text(javax.swing.text.JTextComponent c)
    {
        return GuiActionRunner.execute(() -> c.getText());
    }

    @Test
    public void templateWithTwoArgumentsIsSavedAndRenders() throws Exception
    {
        popup("meta", dir().miNewFolder);
        input("tst");
        newTemplate("meta/tst", "Greet", "who", "what");
        // The two placeholders must match the argument names made just above.
        GuiActionRunner.execute(() -> ed().contentEditor.setText("Hello ${who}, ${what}!"));
        StudioFixture.press(ed().saveButton);
        ok("已保存。");

        StudioFixture.press(ed().testButton);
        TemplateTestDialog td = (TemplateTestDialog) WindowFinder.findDialog(TemplateTestDialog.class).withTimeout(15000).using(robot).target();
        // For each name-value pair, the row whose first column holds the name is selected before
        // loadSelectedArgToEdit(), so the value typed next goes to that argument.
        for (String[] v : new String[][] { { "who", "World" }, { "what", "fine" } })
            GuiActionRunner.execute(() -> {
                for (int r = 0; r < td.argsTable.getRowCount(); r++)
                    if (v[0].equals(td.argsTable.getValueAt(r, 0)))
                        td.argsTable.setRowSelectionInterval(r, r);
                td.loadSelectedArgToEdit();
                td.argValuePane.setText(v[1]);
            });
        StudioFixture.press(td.createButton);
        // Both placeholders are replaced: "Hello ${who}, ${what}!" with who=World and what=fine.
        assertEquals("Hello World, fine!", text(td.outputTextPane));
        // the output saved to a file chosen in the file dialog
        File out = new File(Files.createTempDirectory("templ").toFile(), "greet.txt");
        StudioFixture.press(td.miOutToFile);
        // Polls for a showing JFileChooser for up to 15000 ms before failing.
        Pause.pause(new Condition("file chooser") {
            public boolean test()
            {
                return !robot.finder().findAll(c -> c instanceof JFileChooser && c.isShowing()).isEmpty();
            }
        }, 15000);
        JFileChooser fc = (JFileChooser) robot.finder().find(c -> c instanceof JFileChooser && c.isShowing());
        // Choosing the file and approving it on the event dispatch thread stands in for the user's
        // confirm.
        GuiActionRunner.execute(() -> { fc.setSelectedFile(out); fc.approveSelection(); });
        robot.waitForIdle();
        // The file must hold exactly the rendered output, read as UTF-8.
        assertEquals("Hello World, fine!", new String(Files.readAllBytes(out.toPath()), "UTF-8"));
        StudioFixture.press(td.closeButton);

        // Exactly one saved text is expected for "Greet"; its content is stored zipped, so it is
        // unzipped before comparing with the editor text.
        List<TlTemplateTextSave> saves = query("from TlTemplateTextSave t where t.templId in (select r.templId from TlTemplateReg r where r.templName='Greet')");
        assertEquals(1, saves.size());
        assertEquals("Hello ${who}, ${what}!", Ziptool.unzipByteArrayToString(saves.get(0).getContentText()));
        // The tree folder "meta/tst" is stored with the path "/meta/tst", and both arguments are
        // registered under it.
        assertEquals(2, query("from TlArgsReg t where t.templId in (select r.templId from TlTemplateReg r where r.path='/meta/tst')").size());
    }

    @Test
    public void deletedFolderTakesItsTemplatesAndNothingElse()
    {
        popup("meta", dir().miNewFolder);
        input("del");
        popup("meta", dir().miNewFolder);
        input("delx");
        popup("meta/del", dir().miNewTempl);
        input("InDel");
        popup("meta/delx", dir().miNewTempl);
        input("InDelx");
        // "delx" is made next to "del" so that deleting "del" can be shown to leave a folder whose
        // name starts the same way alone.
        popup("meta/del", dir().miDelete);
        StudioFixture.press(StudioFixture.pane("").yesButton().target());
        assertEquals(0, query("from TlFolder t where t.path='/meta/del'").size());
        assertEquals(0, query("from TlTemplateReg t where t.templName='InDel'").size());
        assertEquals(1, query("from TlFolder t where t.path='/meta/delx'").size());
        assertEquals(1, query("from TlTemplateReg t where t.templName='InDelx'").size());
        // No tree row may still end in the deleted folder.
        assertFalse(rows().contains("del]"));
        // an underscore in the deleted folder's name matches no other folder
        popup("meta", dir().miNewFolder);
        input("d_l");
        popup("meta", dir().miNewFolder);
        input("dxl");
        popup("meta/dxl", dir().miNewFolder);
        input("in");
        popup("meta/dxl/in", dir().miNewTempl);
        input("InDxl");
        popup("meta/d_l", dir().miDelete);
        StudioFixture.press(StudioFixture.pane("").yesButton().target());
        assertEquals(1, query("from TlTemplateReg t where t.templName='InDxl'").size());
        assertEquals(1, query("from TlFolder t where t.path='/meta/dxl/in'").size());
    }

    @Test
    public void aTemplateNameThatExistsIsRefused()
    {
        popup("flow", dir().miNewTempl);
        // The name is already in the store, so the refusal message follows. The input box then
        // comes back and is cancelled, and the store still holds only one such template.
        input("BcaActTemplate");
        ok("模版<BcaActTemplate>已存在。请重新输入。");
        StudioFixture.press(StudioFixture.pane("请输入").cancelButton().target());
        assertEquals(1, query("from TlTemplateReg t where t.templName='BcaActTemplate'").size());
    }

    @Test
    public void aVelocityErrorIsReportedByTheTest()
    {
        newTemplate("debug", "Broken");
        // "#if($x " is an unclosed directive, so rendering it must raise the "模板展开错误" message
        // instead of producing output.
        GuiActionRunner.execute(() -> ed().contentEditor.setText("#if($x "));
        StudioFixture.press(ed().saveButton);
        ok("已保存。");
        StudioFixture.press(ed().testButton);
        TemplateTestDialog td = (TemplateTestDialog) WindowFinder.findDialog(TemplateTestDialog.class).withTimeout(15000).using(robot).target();
        StudioFixture.press(td.createButton);
        ok("模板展开错误");
        StudioFixture.press(td.closeButton);
    }

    /** 显示跟节点 shows and hides the root; 重命名 does nothing */
    @Test
    public void rootIsShownAndHidden()
    {
        popup("meta", dir().miRootVisible);
        // Once the root is visible, find(tree(), "") can match the root row.
        assertTrue(GuiActionRunner.execute(() -> tree().isRootVisible()));
        assertNotNull(find(tree(), ""));
        // Renaming is run to show it changes nothing; the root is then hidden from its own row.
        popup("meta", dir().miRename);
        popup("", dir().miRootVisible);
        assertFalse(GuiActionRunner.execute(() -> tree().isRootVisible()));
    }

    /** an argument dragged from the tree drops into the editor as ${name} */
    @Test
    public void argumentDragsAsAVelocityPlaceholder()
    {
        newTemplate("flow", "Drag", "who");
        GuiActionRunner.execute(() -> ed().contentEditor.setText(""));
        // Up to three drags are tried, stopping as soon as the placeholder appears; the assertion
        // after the loop still requires the text to be exactly "${who}".
        for (int i = 0; i < 3 && !text(ed().contentEditor).contains("${who}"); i++) {
            Point p = click(tree(), "flow/Drag/参数/who", 1, 1);
            StudioFixture.drag(tree(), p, ed().contentEditor, new Point(40, 20));
        }
        assertEquals("${who}", text(ed().contentEditor));
        // a node other than an argument clicked after it drags nothing
        Point p = click(tree(), "flow/Drag", 1, 1);
        StudioFixture.drag(tree(), p, ed().contentEditor, new Point(40, 20));
        assertEquals("${who}", text(ed().contentEditor));
    }

    /** 转为Unix格式, 转换转义符号, 纵向布局 and the external editor (a script given in the settings) */
    @Test
    public void editorTextUtilities() throws Exception
    {
        newTemplate("debug", "Utils");
        GuiActionRunner.execute(() -> {
            // "a\r\nb" has one carriage return (0x0d), which the conversion must remove to leave
            // "a\nb".
            ed().contentEditor.setText("a\r\nb");
            ed().archetypeEditor.setText("$x");
        });
        StudioFixture.press(ed().miToUnixFormat);
        ok("0x0d字符已移除");
        assertEquals("a\nb", text(ed().contentEditor));
        StudioFixture.press(ed().miSymbolSet);
        // The escape step rewrites "$x" as "_SH_DOLLAR_x".
        assertEquals("_SH_DOLLAR_x", text(ed().archetypeEditor));
        StudioFixture.press(ed().splitByVerButton);
        assertEquals(javax.swing.JSplitPane.VERTICAL_SPLIT, (int) GuiActionRunner.execute(() -> ed().jSplitPane2.getOrientation()));
        // The horizontal split is restored so later tests find the editor as before.
        StudioFixture.press(ed().splitByHorButton);

        File sh = File.createTempFile("editor", ".sh");
        // The script writes "edited" into the file passed as its first argument; trim() drops the
        // newline echo adds.
        Files.write(sh.toPath(), "#!/bin/sh\necho edited > \"$1\"\n".getBytes());
        sh.setExecutable(true);
        AbstractStudioApp.getApp().getStudioConfig().saveExternalEditor(sh.getPath());
        StudioFixture.press(ed().miContentEdit);
        // Answering yes lets the externally edited text replace the content editor's text.
        StudioFixture.press(StudioFixture.pane("内容文本将被更新").yesButton().target());
        assertEquals("edited", text(ed().contentEditor).trim());
    }

    /**
     * The argument editor saves; archetype text made an argument (an empty name refused, a name that
     * exists replaced); 转换 makes the content from the archetype; 比较... runs the compare tool
     * of the settings (none set: asks; then a script that copies into a folder) on the old and new texts.
     */
    @Test
    public void archetypeBecomesArgumentAndContent() throws Exception
    {
        newTemplate("meta", "Conv", "who");
        // A double click on the argument opens the argument editor, whose default value "Ann" is
        // saved and then checked in the store.
        click(tree(), "meta/Conv/参数/who", 1, 2);
        TemplateArgsPane ap = ed().templateArgsPane;
        GuiActionRunner.execute(() -> ap.defaultValueText.setText("Ann"));
        StudioFixture.press(ap.saveButton);
        ok("已保存：参数<who>");
        assertEquals("Ann", ((TlArgsReg) query("from TlArgsReg t where t.argName='who' and t.templId in (select r.templId from TlTemplateReg r where r.templName='Conv')").get(0)).getDefaultValue());
        click(tree(), "meta/Conv/内容/body", 1, 2);

        GuiActionRunner.execute(() -> {
            ed().contentEditor.setText("");
            ed().archetypeEditor.setText("Hello Tom!");
            // select(6, 9) picks "Tom" out of "Hello Tom!" (indexes 6 to 8) as the archetype text
            // for the new argument.
            ed().archetypeEditor.select(6, 9);
        });
        StudioFixture.press(ed().miTransferToArg);
        TemplateArgsPane np = (TemplateArgsPane) robot.finder().find((JDialog) StudioFixture.dialogTitled("新建模板参数").target(), c -> c instanceof TemplateArgsPane);
        // OK with no name must be refused first; the name "who" then clashes with the existing
        // argument, and answering yes replaces it, storing "Tom" as its archetype text.
        StudioFixture.press(np.okButton);
        ok("参数名不能为空。");
        GuiActionRunner.execute(() -> np.argNameField.setText("who"));
        StudioFixture.press(np.okButton);
        StudioFixture.press(StudioFixture.pane("参数<who>已存在").yesButton().target());
        List<TlArgsReg> l = query("from TlArgsReg t where t.argName='who' and t.templId in (select r.templId from TlTemplateReg r where r.templName='Conv')");
        assertEquals("Tom", l.get(0).getTxtInArchetype());

        // Converting "Hello Tom!" with "Tom" bound to who must yield "Hello ${who}!".
        StudioFixture.press(ed().tranFromArchetypeButton);
        JDialog rd = (JDialog) StudioFixture.dialogTitled("模板更新：Conv").target();
        StudioFixture.press(button(rd, "比较..."));
        // With no compare tool set, the question is answered no.
        StudioFixture.press(StudioFixture.pane("没有定义比较工具").noButton().target());
        File dir = Files.createTempDirectory("compare").toFile();
        // the tool lies in a folder whose name has a space
        File tool = new File(Files.createTempDirectory("compare tool").toFile(), "cmp.sh");
        // The script copies its two file arguments into the target folder; its own path contains a
        // space, so the tool must be run with the path kept whole.
        Files.write(tool.toPath(), ("#!/bin/sh\ncp \"$1\" \"$2\" " + dir.getPath() + "\n").getBytes("UTF-8"));
        tool.setExecutable(true);
        AbstractStudioApp.getApp().getStudioConfig().saveExternalCompareTool(tool.getPath());
        StudioFixture.press(button(rd, "比较..."));
        File nf = new File(dir, "body.new.txt");
        // Waits up to 15000 ms until "body.new.txt" has content and "body.old.txt" exists.
        Pause.pause(new Condition("compared files") {
            public boolean test()
            {
                return nf.length() > 0 && new File(dir, "body.old.txt").exists();
            }
        }, 15000);
        assertEquals("Hello ${who}!", new String(Files.readAllBytes(nf.toPath()), "UTF-8"));
        // "替换" must put the converted text into the content editor and close the update dialog.
        StudioFixture.press(button(rd, "替换"));
        assertEquals("Hello ${who}!", text(ed().contentEditor));
        assertFalse(GuiActionRunner.execute(() -> rd.isShowing()));
    }

    /** route folders and diagrams in the 组织路线图 pane */
    @Test
    public void routeFolderAndDiagramAreMadeOpenedAndDeleted()
    {
        StudioFixture.press(button(frame.target(), "组织路线图"));
        final com.dormelio.studio.templ.panes.troute.TRouteDirPane rp = com.dormelio.studio.templ.panes.troute.TRouteDirPane.getInstance();
        // The route tree is found inside the route pane, apart from the template tree.
        JTree rt = (JTree) robot.finder().find(rp, c -> c instanceof JTree);
        // The empty path is the root row, so this tree's root must be a visible row.
        routeNew(rt, "", "新建目录", "r1");
        routeNew(rt, "", "新建目录", "r1x");
        routeNew(rt, "r1", "新建路线图", "route1");
        List<com.dormelio.templ.po.TRouteDiaglamReg> l = query("from TRouteDiaglamReg t where t.trouteName='route1'");
        assertEquals(1, l.size());
        // The route made under "r1" is stored with the path "/r1".
        assertEquals("/r1", l.get(0).getPath());
        routeNew(rt, "r1x", "新建路线图", "route2");
        // A double click on a route opens the route diagram panel.
        click(rt, "r1/route1", 1, 2);
        assertTrue(GuiActionRunner.execute(() -> com.dormelio.studio.templ.top.TemplateWorkTopComponent.getDefault().getTrouteDiagramPanel().isShowing()));
        // Deleting folder "r1" must remove "route1" and leave "route2" under "r1x".
        routePopup(rt, "r1", "删除文件夹");
        assertEquals(0, query("from TRouteDiaglamReg t where t.trouteName='route1'").size());
        assertEquals(1, query("from TRouteDiaglamReg t where t.trouteName='route2'").size());
        routePopup(rt, "r1x/route2", "删除");
        assertEquals(0, query("from TRouteDiaglamReg t where t.trouteName='route2'").size());
        // The base panel and the "模版库" pane are shown again so that later tests find the template
        // tree.
        GuiActionRunner.execute(() -> com.dormelio.studio.templ.top.TemplateWorkTopComponent.getDefault().showBasePanel());
        StudioFixture.press(button(frame.target(), "模版库"));
    }

    /** the filter field of the 组织路线图 pane keeps the routes whose names match */
    @Test
    public void routeFilterKeepsTheMatchingRoutes()
    {
        StudioFixture.press(button(frame.target(), "组织路线图"));
        JTree rt = (JTree) robot.finder().find(com.dormelio.studio.templ.panes.troute.TRouteDirPane.getInstance(), c -> c instanceof JTree);
        JTextField f = (JTextField) robot.finder().find(com.dormelio.studio.templ.panes.troute.TRouteDirPane.getInstance(), c -> c instanceof JTextField);
        routeNew(rt, "", "新建目录", "rf");
        routeNew(rt, "rf", "新建路线图", "alpha");
        routeNew(rt, "rf", "新建路线图", "beta");
        // postActionEvent fires the field's action as Enter would; only routes whose names match
        // "alp" stay in the tree.
        GuiActionRunner.execute(() -> { f.setText("alp"); f.postActionEvent(); });
        String shown = rows(rt);
        assertTrue(shown, shown.contains("rf, alpha]") && !shown.contains("beta]"));
        // The filter is cleared before "rf" is deleted, so every row is shown again.
        GuiActionRunner.execute(() -> { f.setText(""); f.postActionEvent(); });
        routePopup(rt, "rf", "删除文件夹");
        GuiActionRunner.execute(() -> com.dormelio.studio.templ.top.TemplateWorkTopComponent.getDefault().showBasePanel());
        StudioFixture.press(button(frame.target(), "模版库"));
    }

    /** the new folder or route named so, through the popup of the route row */
    static void routeNew(JTree rt, String path, String item, String name)
    {
        routePopup(rt, path, item);
        input(name);
    }

    /** a right click on the route row opens its popup; the item runs */
    static void routePopup(JTree rt, String path, String item)
    {
        // The right click (button 3) opens the row's popup; the menu item is then found as a
        // showing JMenuItem with exactly that text.
        click(rt, path, 3, 1);
        StudioFixture.press((JMenuItem) robot.finder().find(c -> c instanceof JMenuItem && item.equals(((JMenuItem) c).getText()) && c.isShowing()));
    }

    /** the template picker hands the chosen content, with its template, to its observers */
    @Test
    public void pickerHandsOnTheSelectedContent()
    {
        final java.util.List<Object> got = new java.util.ArrayList<Object>();
        // The picker is built on the event dispatch thread for domain 1, and an observer records
        // each argument handed out.
        TemplateDirPane_4_Select p = GuiActionRunner.execute(() -> {
            TemplateDirPane_4_Select sp = new TemplateDirPane_4_Select();
            sp.openTemplateDomain(1);
            sp.getObservable().addObserver((o, arg) -> got.add(arg));
            return sp;
        });
        GuiActionRunner.execute(() -> {
            // The row of "FileTable.Parser.Frame" is selected; if several rows end that way, the
            // last one wins.
            for (int i = 0; i < p.jtree.getRowCount(); i++)
                if (p.jtree.getPathForRow(i).toString().endsWith("FileTable.Parser.Frame]"))
                    p.jtree.setSelectionRow(i);
            p.showSelectedRowInfo();
            p.jtree.expandPath(p.jtree.getSelectionPath());
            // The template row is expanded and the first child of its first child is selected;
            // showSelectedRowInfo() then announces that content node.
            p.jtree.setSelectionPath(p.jtree.getSelectionPath().pathByAddingChild(((javax.swing.tree.TreeNode) p.jtree.getSelectionPath().getLastPathComponent()).getChildAt(0).getChildAt(0)));
            p.showSelectedRowInfo();
        });
        // Only the last notification is read; it is a Map whose node type must be Content and
        // whose template and content text must be set.
        java.util.Map<?, ?> t = (java.util.Map<?, ?>) got.get(got.size() - 1);
        assertEquals(TemplateTreeModel.TemplTreeNodeType.Content, t.get("TemplTreeNodeType"));
        assertEquals("FileTable.Parser.Frame", ((com.dormelio.templ.po.TlTemplateReg) t.get("TlTemplateReg")).getTemplName());
        assertNotNull(((com.dormelio.templ.po.TlTemplateTextReg) t.get("TlTemplateTextReg")).getContentText());
    }
}
