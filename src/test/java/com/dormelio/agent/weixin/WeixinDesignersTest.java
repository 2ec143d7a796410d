/*
 * Drives the WeChat node designers of a studio flow through AssertJ Swing and checks what they
 * store. Every test starts a flow with DesignerSupport.newFlow and adds nodes. It opens a node's
 * designer and changes it on the event thread with GuiActionRunner or through robot clicks, then
 * closes it. Most tests then read the node back through saveAndReload or by unpacking its
 * serialized model. menuForm and add are shared by the three web-menu tests, closeDesigner serves
 * the tests that only open a dialog, and tidy runs after every test.
 */
package com.dormelio.agent.weixin;

import static org.junit.Assert.*;

import com.dormelio.agent.DesignerSupport;
import com.dormelio.agent.weixin.api.BcaWeixinClientApi;
import com.dormelio.agent.weixin.design.sub.WxNewsColBindingPanel;
import com.dormelio.agent.weixin.design.webmenu.WxWebMenuMainForm;
import com.dormelio.agent.weixin.model.WxAct_WebMenu_Model;
import com.dormelio.agent.weixin.model.beans.WxWebMenuItem;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.studio.StudioFixture;

import java.util.Arrays;

import javax.swing.JTable;
import javax.swing.JTextField;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.DialogFixture;
import org.junit.After;
import org.junit.Test;

/** the WeChat node designers and cell editors. */
public class WeixinDesignersTest
{
    /**
     * Runs after every test, passed or failed, so whatever a failing test leaves behind goes
     * through DesignerSupport.closeStray before the next test opens its own dialogs.
     */
    @After
    public void tidy()
    {
        DesignerSupport.closeStray();
    }

    /**
     * Hides the dialog on the event thread rather than pressing one of its buttons, so nothing is
     * confirmed through the designer's own controls; waiting for idle lets the hide and its queued
     * events finish before the next step.
     */
    static void closeDesigner(DialogFixture d)
    {
        GuiActionRunner.execute(() -> d.target().setVisible(false));
        DesignerSupport.robot().waitForIdle();
    }

    /** the four placeholder designers open on their nodes, show their title and close. */
    @Test
    public void placeholderDesignersOpenAndClose() throws Exception
    {
        DesignerSupport.newFlow("WxPh");
        // The four actions share one flow; each gets its own node and dialog, which is hidden
        // before the next one is opened.
        for (String act : Arrays.asList("WxAct_AllocRes", "WxAct_DownFile", "WxAct_UpFile", "WxAct_UserInfo")) {
            WfNodeRt n = DesignerSupport.addNode("weixin", act);
            DialogFixture d = DesignerSupport.designer(n);
            // The title doubles as the failure message, so a mismatch shows what the designer put
            // there.
            assertTrue(d.target().getTitle(), d.target().getTitle().contains(n.getNodeName()));
            closeDesigner(d);
        }
    }

    /** the template-message designer asks the WeChat agent for the templates of the subject's enterprise code. */
    @Test
    public void sendTemplateMessage() throws Exception
    {
        DesignerSupport.newFlow("WxMsg");
        WfNodeRt n = DesignerSupport.addNode("weixin", "WxAct_SendTemplMsg");
        // The enterprise code is set on the node's subject before the dialog opens, since the
        // designer's template request uses the subject's code.
        GuiActionRunner.execute(() -> n.getMySubject().properties.setProp("enpCode", "demo"));
        DialogFixture d = DesignerSupport.designer(n);
        assertTrue(d.target().getTitle().contains("发送模版消息"));
        closeDesigner(d);
        // Besides the dialog, the same agent call is made directly: connectServer first, then the
        // list for demo, which must be non-empty and leave r successful; r's info text is the
        // failure message.
        Ret r = new Ret();
        BcaWeixinClientApi api = new BcaWeixinClientApi();
        api.connectServer();
        assertFalse(api.getMsgTemplateList("demo", r).isEmpty());
        assertTrue(r.getInfoString(), r.isRetSuccess());
    }

    /** the news-reply designer, a query designer, keeps the news bindings and sets the subject's column prefix. */
    @Test
    public void newsReplyDesigner() throws Exception
    {
        DesignerSupport.newFlow("WxNews");
        WfNodeRt n = DesignerSupport.addNode("weixin", "WxAct_NewsReply");
        DialogFixture d = DesignerSupport.designer(n);
        assertTrue(d.target().getTitle(), d.target().getTitle().contains("微信图文"));
        WxNewsColBindingPanel p = (WxNewsColBindingPanel) DesignerSupport.robot().finder().find(d.target(), c -> c instanceof WxNewsColBindingPanel);
        // sqlPane is private in the query design form, so it is read by reflection; the dialog's
        // content pane must be that form, or f.get throws IllegalArgumentException.
        java.lang.reflect.Field f = com.dormelio.agent.dagent.td.design.TdAct_Query_DesignForm.class.getDeclaredField("sqlPane");
        f.setAccessible(true);
        javax.swing.JEditorPane sql = (javax.swing.JEditorPane) f.get(((javax.swing.JDialog) d.target()).getContentPane());
        // Both values are set in one event-thread call before the confirm button, found by its
        // tooltip 确定, is pressed.
        GuiActionRunner.execute(() -> {
            sql.setText("select title from news");
            p.setValueByKey("Title", "col_title"); // as a drop of that output column does
        });
        StudioFixture.press((javax.swing.AbstractButton) DesignerSupport.robot().finder().find(d.target(),
                c -> c instanceof javax.swing.JButton && "确定".equals(((javax.swing.JButton) c).getToolTipText())));
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        assertEquals("col_title", r.getPropValAsString("bindTarget_Title"));
        assertEquals("select title from news", r.getPropValAsString("sql"));
        // The subject's prefix is expected to be col_, the part of the bound column col_title up
        // to and including the underscore.
        assertEquals("col_", r.getSubject().getPropValAsString("rtpropLeading"));
    }

    static WxWebMenuMainForm menuForm(DialogFixture d)
    {
        // The cast holds because the predicate accepts only a WxWebMenuMainForm inside the dialog.
        return (WxWebMenuMainForm) DesignerSupport.robot().finder().find(d.target(), c -> c instanceof WxWebMenuMainForm);
    }

    static void add(WxWebMenuMainForm f, int times)
    {
        // The add-row control is a label with tooltip 增行; the robot clicks it so rows come from
        // the form's own add path, which the limit test depends on.
        java.awt.Component plus = DesignerSupport.robot().finder().find(f, c -> c instanceof javax.swing.JLabel
                && "增行".equals(((javax.swing.JLabel) c).getToolTipText()));
        for (int i = 0; i < times; i++)
            DesignerSupport.robot().click(plus);
    }

    /** a web menu of three items with a title and footer, kept after a save and reload. */
    @Test
    public void webMenuOfThreeItems() throws Exception
    {
        DesignerSupport.newFlow("WxMenu");
        WfNodeRt n = DesignerSupport.addNode("weixin", "WxAct_WebMenu");
        DialogFixture d = DesignerSupport.designer(n);
        WxWebMenuMainForm f = menuForm(d);
        add(f, 3);
        GuiActionRunner.execute(() -> {
            for (int i = 0; i < 3; i++) {
                // Rows are filled through their beans in the table model, not through cell
                // editors.
                WxWebMenuItem it = (WxWebMenuItem) f.modle().getBeanByRow(i);
                it.setMenuKey("k" + i);
                it.setMenuText("菜单" + i);
            }
        });
        // Copied into a list so it can be indexed; the first showing text field is taken as the
        // title and the last as the footer, in the order the finder returns them.
        java.util.List<java.awt.Component> tf = new java.util.ArrayList<>(DesignerSupport.robot().finder().findAll(f,
                c -> c instanceof JTextField && c.isShowing()));
        GuiActionRunner.execute(() -> {
            ((JTextField) tf.get(0)).setText("欢迎");
            ((JTextField) tf.get(tf.size() - 1)).setText("回复数字选择");
        });
        // Closing with 完成 writes the model into the node's jaxb text, which saveAndReload then
        // persists and reads back.
        DesignerSupport.closeBy(f, "完成");
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        WxAct_WebMenu_Model m = (WxAct_WebMenu_Model) Serialtool.popObject(r.getPojo().getJaxbText());
        // Comparing the key set as a list checks order as well: the items map keeps k0, k1, k2 in
        // the order they were entered.
        assertEquals(Arrays.asList("k0", "k1", "k2"), new java.util.ArrayList<>(m.getItems().keySet()));
        assertEquals("欢迎", m.getTitle());
        assertEquals("回复数字选择", m.getFoot());
    }

    /** rules: an eleventh item is not added; items with an empty name fold into one. */
    @Test
    public void webMenuLimitAndEmptyNames() throws Exception
    {
        DesignerSupport.newFlow("WxMenu11");
        WfNodeRt n = DesignerSupport.addNode("weixin", "WxAct_WebMenu");
        DialogFixture d = DesignerSupport.designer(n);
        WxWebMenuMainForm f = menuForm(d);
        // Eleven clicks but ten rows expected: the eleventh add is refused.
        add(f, 11);
        assertEquals(10, (int) GuiActionRunner.execute(() -> f.modle().getRowCount()));
        GuiActionRunner.execute(() -> {
            for (int i = 0; i < 10; i++) {
                WxWebMenuItem it = (WxWebMenuItem) f.modle().getBeanByRow(i);
                // Rows 0 and 1 get a blank key, rows 2 to 9 get keys k2 to k9.
                it.setMenuKey(i < 2 ? " " : "k" + i);
                it.setMenuText("菜单" + i);
            }
        });
        DesignerSupport.closeBy(f, "完成");
        // Read from the node itself, not reloaded: closing the form already wrote the model.
        WxAct_WebMenu_Model m = (WxAct_WebMenu_Model) Serialtool.popObject(n.getPojo().getJaxbText());
        assertEquals(9, m.getItems().size()); // the two empty names fold into one item
        // The blank key " " is found under "", and the merged item there is not valid.
        assertFalse(m.getItems().get("").isValid());
    }

    /** once an invalid row is painted red, a valid unselected row is painted in the table's colour again. */
    @Test
    public void webMenuPaintsOnlyInvalidRowsRed() throws Exception
    {
        DesignerSupport.newFlow("WxMenuRed");
        DialogFixture d = DesignerSupport.designer(DesignerSupport.addNode("weixin", "WxAct_WebMenu"));
        WxWebMenuMainForm f = menuForm(d);
        // Row 0 is filled below; row 1 stays empty and so is invalid.
        add(f, 2);
        java.awt.Color c = GuiActionRunner.execute(() -> {
            WxWebMenuItem it = (WxWebMenuItem) f.modle().getBeanByRow(0);
            it.setMenuKey("k0");
            it.setMenuText("菜单0");
            // Validity flags are recomputed after the bean change so the renderer sees them.
            f.modle().refreshValidFlags();
            javax.swing.JTable t = f.tab().getJtable();
            // With no selection, the selection colour cannot hide the background being checked.
            t.clearSelection();
            // Row 1 is rendered first, so row 0's colour, returned afterwards, shows the renderer
            // drops red for a valid row.
            assertEquals(java.awt.Color.red, t.prepareRenderer(t.getCellRenderer(1, 1), 1, 1).getBackground());
            return t.prepareRenderer(t.getCellRenderer(0, 1), 0, 1).getBackground();
        });
        assertNotEquals(java.awt.Color.red, c);
        // Closed with 关闭, since this test checks only painting and keeps nothing.
        DesignerSupport.closeBy(f, "关闭");
    }

    /** the three enumerated cell editors give the value chosen in the property sheet. */
    @Test
    public void enumeratedCellEditors() throws Exception
    {
        DesignerSupport.newFlow("WxCell");
        WfNodeRt res = DesignerSupport.addNode("weixin", "WxAct_AllocRes");
        WfNodeRt up = DesignerSupport.addNode("weixin", "WxAct_UpFile");
        WfNodeRt msg = DesignerSupport.addNode("weixin", "WxAct_SendTemplMsg");
        // qrcType gets the explicit value p; the other two properties take the last item of their
        // lists.
        pick(res, "qrcType", "p");
        pick(up, "fileType", null);
        pick(msg, "apiType", null);
        // One save and reload covers the whole flow; the other two nodes are found by name through
        // the reloaded node's flowBuild.
        WfNodeRt r = DesignerSupport.saveAndReload(res);
        assertEquals("p", r.getPropValAsString("qrcType"));
        assertFalse(r.flowBuild.getNode(up.getNodeName()).getPropValAsString("fileType").isEmpty());
        assertFalse(r.flowBuild.getNode(msg.getNodeName()).getPropValAsString("apiType").isEmpty());
    }

    /** Chooses the value (null: the last item of the editor's list) in the property's editor. */
    static void pick(WfNodeRt n, String key, String value)
    {
        // The editor handed to the callback is cast to a combo box; with value null,
        // getItemAt(getItemCount() - 1) picks the last item, e.g. index 2 of three.
        DesignerSupport.editProp(n, key, e -> {
            javax.swing.JComboBox<?> box = (javax.swing.JComboBox<?>) e;
            box.setSelectedItem(value != null ? value : box.getItemAt(box.getItemCount() - 1));
        });
    }
}
