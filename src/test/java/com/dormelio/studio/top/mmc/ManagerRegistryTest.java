/*
 * Drives the studio's management view through its left-hand trees, popups and editor panels, then
 * checks each outcome by reading the persisted data back through the client APIs rather than
 * through the UI. Tests use the statically imported ManagerUi helpers to pick a task pane tree,
 * choose popup items and answer input and option panes. The static stored* helpers here query data
 * connections, subject templates, activity registry rows and agents. The class setup switches to
 * the management view once and teardown clears the editor and returns to modelling, so all tests
 * share one frame and one persistent store. Objects created here carry a j9 prefix, and some tests
 * delete preexisting entries such as IvrPlay and bcautil.
 */
package com.dormelio.studio.top.mmc;

import static com.dormelio.studio.top.mmc.ManagerUi.*;
import static org.junit.Assert.*;

import com.dormelio.agent.DesignerSupport;
import com.dormelio.api.local.MetaClientApi;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.LocalDeployContainer;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfActReg;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfActRetValuesReg;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.templ.WfActPropReg;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.flow.canvas.ModellingCanvasTest;
import com.dormelio.studio.pub.ui.SubjectCollapsiblePane;
import com.dormelio.studio.pub.ui.WfActImage;
import com.dormelio.studio.top.flow.SubjectDirForm;
import com.dormelio.studio.top.flow.SubjectsForm;
import com.dormelio.studio.top.mmc.act.BcaMmc_ActPanel;
import com.dormelio.studio.top.mmc.act.BcaMmc_ActPropEditPanel;
import com.dormelio.studio.top.mmc.act.BcaMmc_ActRetValuesPanel;

import java.awt.Container;
import java.io.File;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.MouseButton;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.hibernate.Hibernate;
import org.jdesktop.swingx.JXTree;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** data connections, and the subject/activity registry with its editor, read back from the stand-in. */
public class ManagerRegistryTest
{
    /**
     * Runs once for the class; every ManagerUi helper reads the frame and robot that open() sets.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        // Sets ManagerUi.frame and ManagerUi.robot and switches to the 管理 view, so it must run
        // before any test touches the trees.
        open();
    }

    @AfterClass
    public static void end()
    {
        // Clears the editor on the event thread before leaving the view, so no editor panel stays
        // active for later test classes.
        GuiActionRunner.execute(() -> BcaMmcEditorTopComponent.getDefault().clear());
        backToModelling();
    }

    /**
     * Looks up a data connection by alias straight from the metadata container; the delete tests
     * expect null once the alias is gone.
     */
    static HibDataConnect storedHdc(String alias)
    {
        // A new container is built on every call, so this helper reuses nothing from an earlier
        // read.
        return new LocalMetaDataContainer(new MetaClientApi()).getHibDataConnect(alias, true, new Ret());
    }

    static WfSubjectTemplateReg storedSubject(String id)
    {
        // A fresh resource container per call: its subject templates are loaded from the base
        // store before the lookup.
        LocalResContainer c = new LocalResContainer(new WfBaseClientApi());
        // Must run before getSubjectTemplateByID; without it the container has no templates to
        // search.
        c.loadSubjectTemplatesFromWfBase();
        return c.getSubjectTemplateByID(id);
    }

    /**
     * Returns every row of the given registry entity for one subject and activity, for example all
     * WfActRetValuesReg rows of dagent/CreateTable.
     */
    static <T> List<T> stored(Class<T> po, String subj, String act)
    {
        PersistClientApi api = new PersistClientApi();
        Ret ret = new Ret();
        // Opens a persistence handle on the "bca" store; the same Ret collects the outcome of
        // getHandle, hqlQuery and freeHandle.
        int h = api.getHandle("bca", ret);
        HqlParameters p = new HqlParameters();
        p.addParameter(Hibernate.STRING, subj);
        p.addParameter(Hibernate.STRING, act);
        // The entity name comes from the class's full name and the two positional parameters bind
        // in the order added, subject first, then activity; any entity with subjectTemplateId and
        // activityId fields fits this query.
        List<T> l = api.hqlQuery(h, "from " + po.getName() + " t where t.subjectTemplateId=? and t.activityId=?", p, ret);
        // The handle is freed before the assertion, so a failed query result still releases it.
        api.freeHandle(h, ret);
        // The Ret's text becomes the failure message, showing why the query or handle call failed.
        assertTrue(ret.toString(), ret.isRetSuccess());
        return l;
    }

    /** The subject tree loaded from the stand-in, as its root's popup loads it (it starts empty). */
    static JXTree subjects()
    {
        // 主体&活动 is the title of the task pane that holds the subject tree.
        JXTree t = tree("主体&活动");
        // The tree is filled only by this reload from the directory root's popup.
        popup(t, "BCA系统-主体目录", "重新装载主体目录");
        // okMessage also closes the confirmation, which leaves the tree ready for the caller.
        assertTrue(okMessage().contains("主体目录已刷新"));
        return t;
    }

    /** The registration editor of the activity, opened by a click on its node. */
    static BcaMmc_ActPanel act(JXTree t, String act)
    {
        // A single left click on the node replaces the active editor panel with the activity's
        // registration panel.
        click(t, waitPath(t, act), MouseButton.LEFT_BUTTON, 1);
        // The search is limited to showing components inside the current editor, so panels of
        // earlier editors are not matched.
        return find((Container) editor(), BcaMmc_ActPanel.class);
    }

    /**
     * Presses the button kept in the named field of a panel, for panels whose buttons have no
     * stable text.
     */
    static void press(Object panel, String field) throws Exception
    {
        StudioFixture.press((AbstractButton) StudioFixture.field(panel, field));
    }

    static void yes(String message)
    {
        // Waits up to 20 seconds for the option pane.
        JOptionPaneFixture o = optionPane();
        // The pane's message is also the failure text, so a wrong confirmation shows what was
        // asked.
        assertTrue(String.valueOf(o.target().getMessage()), String.valueOf(o.target().getMessage()).contains(message));
        // Answers the confirmation with Yes; a pane without a Yes button fails here.
        StudioFixture.press(o.yesButton().target());
    }

    /** list, create (a taken name refused), edit, clone and delete a data connection. */
    @Test
    public void dataConnectionCreateEditCloneDelete()
    {
        // 数据连接 is the pane holding the connection tree; sample is a connection that already
        // exists.
        JXTree t = tree("数据连接");
        click(t, waitPath(t, "sample"), MouseButton.LEFT_BUTTON, 1);
        // Clicking a connection makes its manager panel the active editor, filled from the stored
        // connection.
        BcaMmc_HdcManagerPanel panel = (BcaMmc_HdcManagerPanel) editor();
        assertEquals("sample", panel.aliasField.getText());

        // An alias that is already taken is refused with a message rather than creating a second
        // connection.
        popup(t, "沉寂连接", "创建数据连接");
        input("sample");
        assertTrue(okMessage().contains("已存在"));

        popup(t, "沉寂连接", "创建数据连接");
        input("j9db");
        waitPath(t, "j9db");
        // A newly created connection is stored as inactive until it is edited.
        assertFalse(storedHdc("j9db").isActiveFlag());
        // The editor is read again because creating the connection replaced the active panel.
        panel = (BcaMmc_HdcManagerPanel) editor();
        assertEquals("j9db", panel.aliasField.getText());
        // The panel is looked up inside the event-thread task, so the edit goes to whatever panel
        // is active when it runs.
        GuiActionRunner.execute(() -> ((BcaMmc_HdcManagerPanel) editor()).txtNameField.setText("J9 库"));
        GuiActionRunner.execute(() -> {
            ((BcaMmc_HdcManagerPanel) editor()).argModel.addRow(new Object[] { "url", "jdbc:h2:mem:j9" });
        });
        // Saving writes the text name and the argument rows; both are checked against the store
        // below.
        StudioFixture.press(panel.saveButton);
        assertTrue(okMessage().contains("已保存"));
        HibDataConnect s = storedHdc("j9db");
        assertEquals("J9 库", s.getTxtName());
        assertEquals("jdbc:h2:mem:j9", s.getArgValues().getProperty("url"));

        // Cloning asks for a new alias and copies the argument values.
        popup(t, "j9db", "克隆连接");
        input("j9db2");
        waitPath(t, "j9db2");
        HibDataConnect c = storedHdc("j9db2");
        // The clone takes its new alias as its text name instead of the source's J9 库.
        assertEquals("j9db2", c.getTxtName());
        assertEquals("jdbc:h2:mem:j9", c.getArgValues().getProperty("url"));

        popup(t, "j9db2", "删除");
        assertTrue(okMessage().contains("已删除"));
        // The delete is checked in the store first and in the tree after.
        assertNull(storedHdc("j9db2"));
        // The node removal is polled for up to 20 seconds, because the store check above may pass
        // before the tree refreshes.
        waitFor("node removed", () -> path(t, "j9db2") == null);
    }

    /**
     * reload the tree, a new subject (a taken name refused), a new activity with its
     * two return values, its registration edited, a property added, source generated, then deleted.
     */
    @Test
    public void subjectAndActivityRegistered() throws Exception
    {
        // The reloaded subject tree holds the 代理 directory, under which new subjects are created.
        JXTree t = subjects();
        popup(t, "代理", "新建主体");
        input("dagent");
        // The refused name leaves an input pane open again, so the next input answers it.
        assertTrue(okMessage().contains("已经存在"));
        input("j9subj");
        waitPath(t, "j9subj");
        // A subject created under the 代理 directory stores that directory as its xpath.
        assertEquals("/代理", storedSubject("j9subj").getXpath());

        popup(t, "j9subj", "新建活动");
        input("j9act");
        // Creating the activity does not open it; act clicks its node to open the registration
        // editor.
        final BcaMmc_ActPanel ap = act(t, "j9act");
        // Activities of a subject are keyed by activity id.
        WfActRegRt act = storedSubject("j9subj").activities.getByK1("j9act");
        assertNotNull(act);
        // A new activity starts with two return values registered.
        assertEquals(2, stored(WfActRetValuesReg.class, "j9subj", "j9act").size());

        // a key typed into 包主目录 of the new activity fills the icon path
        JTextField home = (JTextField) StudioFixture.field(ap, "pkgHomeField");
        GuiActionRunner.execute(() -> {
            home.setText("j9.pkg");
            // A synthetic key release fires the field's key listener, which derives the icon path:
            // j9.pkg with activity j9act becomes /j9/pkg/act/j9act.gif.
            home.dispatchEvent(new java.awt.event.KeyEvent(home, java.awt.event.KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, java.awt.event.KeyEvent.VK_G, 'g'));
        });
        // The derived path is read on the event thread after the listener has run.
        assertEquals("/j9/pkg/act/j9act.gif", GuiActionRunner.execute(() -> ((JTextField) StudioFixture.field(ap, "tempIconPathField")).getText()));

        // the editor, its labels from the bundle; a saved name
        assertNotNull(robot.finder().find(ap, c -> c instanceof JLabel && "活动名称:".equals(((JLabel) c).getText())));
        JTextField name = (JTextField) StudioFixture.field(ap, "activityNameField");
        GuiActionRunner.execute(() -> name.setText("J9 活动"));
        StudioFixture.press(button(ap, "保存"));
        assertTrue(okMessage().contains("保存"));
        // The first stored registry row of the activity carries the saved name.
        assertEquals("J9 活动", stored(WfActReg.class, "j9subj", "j9act").get(0).getActivityName());

        // a property
        JTabbedPane tabs = find(ap, JTabbedPane.class);
        // Properties are edited on the 属性注册 tab; its panel is found only once the tab is showing.
        GuiActionRunner.execute(() -> tabs.setSelectedIndex(tabs.indexOfTab("属性注册")));
        BcaMmc_ActPropEditPanel pp = find(ap, BcaMmc_ActPropEditPanel.class);
        press(pp, "newPropButton");
        input("j9var");
        List<WfActPropReg> props = stored(WfActPropReg.class, "j9subj", "j9act");
        assertEquals(1, props.size());
        // A property created from the dialog gets the default type "s".
        assertEquals("s", props.get(0).getVarType());

        // generated source
        GuiActionRunner.execute(() -> tabs.setSelectedIndex(tabs.indexOfTab("注册信息")));
        StudioFixture.press(button(ap, "生成源代码"));
        // The generator first asks for confirmation; only after Yes does its dialog open.
        StudioFixture.press(optionPane().yesButton().target());
        // The dialog is matched by title and by being shown, waiting up to 20 seconds.
        final DialogFixture d = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog g)
            {
                return "生成活动源代码".equals(g.getTitle()) && g.isShowing();
            }
        }).withTimeout(20000).using(robot);
        // The content pane is the container whose named fields hold the package and target
        // directory.
        final Object form = ((JDialog) d.target()).getContentPane();
        // A fresh temporary directory, so no earlier output can satisfy the wait below.
        final File dir = java.nio.file.Files.createTempDirectory("j9src").toFile();
        GuiActionRunner.execute(() -> {
            ((JTextField) StudioFixture.field(form, "pkgField")).setText("j9.gen");
            ((JTextField) StudioFixture.field(form, "saveDirField")).setText(dir.getPath());
            return null;
        });
        StudioFixture.press(button((Container) d.target(), "生成"));
        robot.waitForIdle();
        // Generation writes the file asynchronously, so the test polls until j9act_Impl.java
        // appears anywhere under the directory.
        waitFor("source written", () -> impl(dir) != null);
        String src = new String(java.nio.file.Files.readAllBytes(impl(dir).toPath()), "UTF-8");
        // The generator places the class in a subpackage act of the entered package, so j9.gen
        // becomes j9.gen.act.
        assertTrue(src, src.contains("package j9.gen.act;") && src.contains("j9act_Impl"));
        // the note window the generator shows
        GuiActionRunner.execute(() -> {
            // Every showing window other than the main frame is disposed, closing the generator's
            // note window so it cannot catch the next test's dialog lookups.
            for (java.awt.Window w : java.awt.Window.getWindows())
                if (w.isShowing() && w != frame.target())
                    w.dispose();
        });
    }

    /** seen from the modelling view: after 重装目录 the new subject is in its tree and the new activity on the palette of a subject made from it. */
    @Test
    public void registeredActivityShowsOnTheModellingPalette() throws Exception
    {
        // Registers a subject with one activity in the management view; the rest of the test
        // checks it from the modelling side.
        JXTree t = subjects();
        popup(t, "代理", "新建主体");
        input("j9pal");
        waitPath(t, "j9pal");
        popup(t, "j9pal", "新建活动");
        input("j9palAct");
        act(t, "j9palAct");
        // Everything after the view switch runs inside try, so the finally block always returns to
        // the management view the other tests expect.
        try {
            backToModelling();
            JTree dir = (JTree) robot.finder().find(SubjectDirForm.getInst(), c -> c instanceof JTree);
            // The reload item is pressed through its field on the subject directory form.
            StudioFixture.press((AbstractButton) StudioFixture.field(SubjectDirForm.getInst(), "miReloadDir"));
            assertTrue(okMessage().contains("重装成功"));
            // Row scan on the event thread; only visible rows are checked, so the new subject must
            // appear among them.
            assertTrue(GuiActionRunner.execute(() -> {
                for (int r = 0; r < dir.getRowCount(); r++)
                    if ("j9pal".equals(dir.getPathForRow(r).getLastPathComponent().toString()))
                        return true;
                return false;
            }));
            DesignerSupport.newFlow("Pal");
            // Adds a node of the new subject to a new flow, so its pane appears on the modelling
            // palette.
            DesignerSupport.addNode("j9pal", null);
            // The palette pane of the added subject is the one whose title is not sys.
            SubjectCollapsiblePane pane = (SubjectCollapsiblePane) robot.finder().find(SubjectsForm.getInst(), c -> c instanceof SubjectCollapsiblePane
                    && !"sys".equals(((SubjectCollapsiblePane) c).getTitle()));
            // Expanding the pane and showing its activity icons fills it with WfActImage
            // components.
            GuiActionRunner.execute(() -> { // as a click on its title does
                pane.setExpanded(true);
                pane.setActIconsVisible(true);
            });
            // The palette must hold an icon whose activity is j9palAct.
            assertFalse(robot.finder().findAll(pane, c -> c instanceof WfActImage && "j9palAct".equals(ModellingCanvasTest.actOf(c))).isEmpty());
        } finally {
            // Reopens the management view even when an assertion above failed.
            open();
        }
    }

    /** a connection imported from its file under a new alias, also after a right-click with nothing selected; a file of another object refused. */
    @Test
    public void dataConnectionImported() throws Exception
    {
        // A temporary file is used as the import source.
        File f = File.createTempFile("j9db", ".hdc");
        // The stored sample connection is serialized into the file, so the import reads a real
        // connection object.
        Filetool.saveSerializeFile(f.getPath(), storedHdc("sample"));
        JXTree t = tree("数据连接");
        // Shows and hides the tree's popup with no node selected, checking that import still works
        // after a right-click on empty space.
        GuiActionRunner.execute(() -> {
            t.clearSelection();
            t.getComponentPopupMenu().show(t, 5, 5);
            t.getComponentPopupMenu().setVisible(false);
            return null;
        });
        popup(t, "sample", "导入连接");
        choose(f);
        input("j9imp");
        waitPath(t, "j9imp");
        HibDataConnect c = storedHdc("j9imp");
        assertEquals("j9imp", c.getTxtName());
        // The import keeps the argument values of the file and takes the new alias as its text
        // name.
        assertEquals(storedHdc("sample").getArgValues(), c.getArgValues());
        // After import the active editor shows the imported connection.
        assertEquals("j9imp", ((BcaMmc_HdcManagerPanel) editor()).aliasField.getText());

        // A String serialized into the same file makes it a file of another object type, which the
        // import refuses.
        Filetool.saveSerializeFile(f.getPath(), "j9");
        popup(t, "sample", "导入连接");
        choose(f);
        assertTrue(okMessage().contains("不是"));
    }

    /** an activity, then a subject with its activities, deleted from the popup after a confirmation. */
    @Test
    public void activityAndSubjectDeleted()
    {
        JXTree t = subjects();
        popup(t, "IvrPlay", "删除");
        // The confirmation names the activity as subject.activity, here ivr.IvrPlay.
        yes("ivr.IvrPlay");
        // The registry rows of the activity are gone from the store, not just its tree node.
        assertTrue(stored(WfActReg.class, "ivr", "IvrPlay").isEmpty());
        assertNull(path(t, "IvrPlay"));
        // The node 文本 stands for the subject bcautil; deleting it also removes the rows of its
        // activities.
        popup(t, "文本", "删除");
        yes("bcautil");
        assertNull(storedSubject("bcautil"));
        assertTrue(stored(WfActReg.class, "bcautil", "UtilAct_TextCreator").isEmpty());
        assertNull(path(t, "文本"));
    }

    /** an activity exported to a file, imported under another subject with its properties and return values; again refused. */
    @Test
    public void activityExportedAndImported() throws Exception
    {
        JXTree t = subjects();
        // Opening BSql gives the panel whose export button writes the activity to a file.
        BcaMmc_ActPanel ap = act(t, "BSql");
        File f = new File(java.nio.file.Files.createTempDirectory("j9act").toFile(), "BSql.xml");
        press(ap, "expActButton");
        choose(f);
        // Export completes asynchronously, so the test waits for the file.
        waitFor("exported", () -> f.isFile());
        // The activity is imported twice under the shell subject; the second import must be
        // refused.
        for (int i = 0; i < 2; i++) {
            popup(t, "外壳", "导入活动");
            choose(f);
            // The confirmation names both the target subject and the activity.
            yes("在主体<shell>下导入活动<BSql>");
        }
        // The refusal appears only after the second confirmation.
        assertTrue(okMessage().contains("不可以重复导入"));
        // One registry row with two properties and two return values shows the refused import
        // added no duplicate rows.
        assertEquals(1, stored(WfActReg.class, "shell", "BSql").size());
        assertEquals(2, stored(WfActPropReg.class, "shell", "BSql").size());
        assertEquals(2, stored(WfActRetValuesReg.class, "shell", "BSql").size());
    }

    /**
     * Finds a return value of dagent/CreateTable by its value, or null when none matches.
     */
    static WfActRetValuesReg retValue(String v)
    {
        // A linear scan over a fresh query, so each call sees the current store.
        for (WfActRetValuesReg r : stored(WfActRetValuesReg.class, "dagent", "CreateTable"))
            if (v.equals(r.getRetVal()))
                return r;
        return null;
    }

    /** a return value added (a taken one refused), edited, moved up and deleted. */
    @Test
    public void activityReturnValues() throws Exception
    {
        BcaMmc_ActPanel ap = act(subjects(), "CreateTable");
        JTabbedPane tabs = find(ap, JTabbedPane.class);
        // Return values are edited on the 返回值注册 tab; its panel must be showing to be found.
        GuiActionRunner.execute(() -> tabs.setSelectedIndex(tabs.indexOfTab("返回值注册")));
        Object rp = find(ap, BcaMmc_ActRetValuesPanel.class);
        press(rp, "newPropButton");
        // SUCCESS is already registered, so it is refused and the input pane shows again.
        input("SUCCESS");
        assertTrue(okMessage().contains("已经存在"));
        input("j9ret");
        javax.swing.text.JTextComponent help = (javax.swing.text.JTextComponent) StudioFixture.field(rp, "helpInfoText");
        GuiActionRunner.execute(() -> help.setText("J9 返回"));
        press(rp, "savePropButton");
        assertEquals("J9 返回", retValue("j9ret").getHelpInfo());
        // A new return value gets popup priority -10.
        assertEquals(-10, retValue("j9ret").getPopPriority());
        // Moving up swaps priorities with the value above: j9ret goes from -10 to 0 and ERROR from
        // 0 to -10.
        press(rp, "propUpButton");
        assertEquals(0, retValue("j9ret").getPopPriority());
        assertEquals(-10, retValue("ERROR").getPopPriority());
        // The delete applies to the selected value, which is still j9ret after the move.
        press(rp, "delPropButton");
        yes("删除所选返回值");
        assertNull(retValue("j9ret"));
    }

    /**
     * Reads the agent with this id from a fresh deployment container; null when there is no such
     * agent.
     */
    static WfAgentReg storedAgent(String id)
    {
        return new LocalDeployContainer(new PersistClientApi()).getAgents(true, new StringBuffer()).get(id);
    }

    /** the deployment manager registers an agent under a process (a taken name refused), saves an edit and deletes it. */
    @Test
    public void agentRegisteredEditedDeleted() throws Exception
    {
        // 代理部署 under 一般性管理 opens the deployment form, whose own tree lists agents under processes.
        JXTree g = tree("一般性管理");
        click(g, waitPath(g, "代理部署"), MouseButton.LEFT_BUTTON, 1);
        Object form = editor();
        // The form's tree is taken from its jtree field, not from the left task panes.
        JXTree t = (JXTree) StudioFixture.field(form, "jtree");
        popup(t, "standin", "新建执行代理");
        input("bwe");
        // bwe is an agent name already taken, so creation is refused and the input pane shows
        // again.
        assertTrue(okMessage().contains("已存在"));
        input("j9agent");
        JTextField ip = (JTextField) StudioFixture.field(form, "ipAddrField");
        waitFor("agent shown", () -> GuiActionRunner.execute(() -> ip.isShowing() && "127.0.0.1".equals(ip.getText())));
        GuiActionRunner.execute(() -> ip.setText("127.0.0.2"));
        press(form, "saveAgentRegButton");
        assertTrue(okMessage().contains("保存成功"));
        assertEquals("127.0.0.2", storedAgent("j9agent").getIpAddr());
        // The agent is stored under the process node it was created from.
        assertEquals("standin", storedAgent("j9agent").getAgentProcess());
        // The node label keeps the address the agent was created with, even after the saved edit
        // to 127.0.0.2.
        popup(t, "j9agent(127.0.0.1)", "删除");
        yes("j9agent");
        assertNull(storedAgent("j9agent"));
        assertNull(path(t, "j9agent(127.0.0.1)"));
    }

    static File impl(File dir) throws Exception
    {
        // try-with-resources closes the directory walk; the first match anywhere under dir is
        // returned, or null when none is found.
        try (java.util.stream.Stream<java.nio.file.Path> w = java.nio.file.Files.walk(dir.toPath())) {
            return w.filter(p -> p.endsWith("j9act_Impl.java")).map(java.nio.file.Path::toFile).findFirst().orElse(null);
        }
    }
}
