/*
 * Drives the util, shell, text-creation and IVR designers with AssertJ Swing and checks the
 * properties and models they keep. Every test starts a flow and adds a node, then opens its
 * designer or a property-sheet plugin. It sets private fields reached by reflection or clicks
 * buttons found by text or tooltip, closes the dialog, and mostly reads the node back through
 * saveAndReload. Message boxes raised along the way are found by answer and confirmed by ok, which
 * picks Yes or OK by the box's option type. One web-service test serves a WSDL from a local
 * HttpServer and checks the stub class written under flowclasses; the other points at port 1 on
 * the loopback address.
 */
package com.dormelio.agent.wfutil;

import static org.junit.Assert.*;

import com.dormelio.agent.DesignerSupport;
import com.dormelio.agent.gui.SceneVarCreatingDialog;
import com.dormelio.agent.ivr.IvrUtil;
import com.dormelio.agent.ivr.fb.Ivr_DtmfLen_LeadingMap_Panel;
import com.dormelio.agent.ivr.plugin.fb.IvrExprWizForm;
import com.dormelio.agent.ivr.plugin.fb.IvrFileLocater;
import com.dormelio.agent.ivr.plugin.fb.IvrVoiceFilesForm;
import com.dormelio.agent.shell.model.HttpFormControlBean;
import com.dormelio.agent.shell.model.HttpFormControlModel;
import com.dormelio.agent.wfutil.model.UtilAct_CLI_Model;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Serialtool;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.templ.panes.tbase.TemplateDirPane_4_Select;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.pool.CodeTemplatePool;

import java.awt.Container;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.junit.After;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** util, shell, text-creation and IVR designers and the scene-variable dialog. */
public class UtilShellIvrDesignersTest
{
    /**
     * Runs after every test, failed or not, handing whatever a test leaves behind to
     * DesignerSupport.closeStray.
     */
    @After
    public void tidy()
    {
        DesignerSupport.closeStray();
    }

    /**
     * Finds the button in the container by its text through DesignerSupport.button and clicks it
     * with the robot, so its listeners run as on a real click.
     */
    static void click(Container in, String text)
    {
        DesignerSupport.robot().click(DesignerSupport.button(in, text));
    }

    static JOptionPaneFixture answer()
    {
        // The 60-second timeout covers message boxes that appear only after slow work, such as
        // stub generation or a failing connection.
        JOptionPaneFixture op = JOptionPaneFinder.findOptionPane().withTimeout(60000).using(DesignerSupport.robot());
        return op;
    }

    static void ok(JOptionPaneFixture op)
    {
        // Yes/No boxes have no OK button, so the Yes button is pressed for them and OK for every
        // other option type.
        DesignerSupport.press(op, op.target().getOptionType() == JOptionPane.YES_NO_OPTION ? op.yesButton().target()
                : op.okButton().target());
    }

    /** a command-line model with two arguments and an option, kept after a save and reload. */
    @Test
    public void cliModelWithTwoArgumentsAndAnOption() throws Exception
    {
        DesignerSupport.newFlow("Cli");
        WfNodeRt n = DesignerSupport.addNode("wfutil", "UtilAct_CLI");
        DialogFixture d = DesignerSupport.designer(n);
        // The CLI design form is found by simple class name, and its private mainCmdField is read
        // through StudioFixture.field.
        JTextField cmd = (JTextField) StudioFixture.field(DesignerSupport.robot().finder().find(d.target(),
                c -> c.getClass().getSimpleName().equals("UtilAct_CLI_DesignForm")), "mainCmdField");
        GuiActionRunner.execute(() -> cmd.setText("backup"));
        // Buttons are found by tooltip: two clicks on 新建参数 and one on 新建选项, matching the two
        // arguments and one option asserted below.
        for (String tip : new String[] { "新建参数", "新建参数", "新建选项" })
            DesignerSupport.robot().click(DesignerSupport.robot().finder().find(d.target(),
                    c -> c instanceof JButton && tip.equals(((JButton) c).getToolTipText())));
        // The form's private okButton is clicked to store the model; saveAndReload then persists
        // it and reads it back.
        DesignerSupport.robot().click((JButton) StudioFixture.field(DesignerSupport.robot().finder().find(d.target(),
                c -> c.getClass().getSimpleName().equals("UtilAct_CLI_DesignForm")), "okButton"));
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        assertEquals("backup", r.getPropValAsString("mainCmd"));
        // The model is unpacked from the node's jaxb text with Serialtool.popObject.
        UtilAct_CLI_Model m = (UtilAct_CLI_Model) Serialtool.popObject(r.getPojo().getJaxbText());
        assertEquals(2, m.getArgs().size());
        assertEquals(1, m.getOptions().size());
    }

    /** the TextCreator2 designer opens on its node and closes. */
    @Test
    public void textCreator2Opens() throws Exception
    {
        DesignerSupport.newFlow("Tc2");
        WfNodeRt n = DesignerSupport.addNode("wfutil", "TextCreator2");
        DialogFixture d = DesignerSupport.designer(n);
        assertTrue(d.target().getTitle().contains(n.getNodeName()));
        // Hidden instead of confirmed, so the check below sees only what opening the dialog
        // leaves.
        GuiActionRunner.execute(() -> d.target().setVisible(false));
        DesignerSupport.robot().waitForIdle();
        assertNull(n.getPojo().getJaxbText()); // no control of its dialog sets Ok: it stores nothing
    }

    /**
     * A document/literal SOAP description with one operation, add, taking ints a and b and
     * returning int sum; its portType Calc, namespace urn:calc and service CalcService are the
     * values typed into the open designer.
     */
    static final String WSDL = "<?xml version='1.0' encoding='UTF-8'?>\n"
            + "<definitions xmlns='http://schemas.xmlsoap.org/wsdl/' xmlns:soap='http://schemas.xmlsoap.org/wsdl/soap/'"
            + " xmlns:tns='urn:calc' xmlns:xsd='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:calc' name='CalcService'>"
            + "<types><xsd:schema targetNamespace='urn:calc' elementFormDefault='qualified'>"
            + "<xsd:element name='add'><xsd:complexType><xsd:sequence><xsd:element name='a' type='xsd:int'/>"
            + "<xsd:element name='b' type='xsd:int'/></xsd:sequence></xsd:complexType></xsd:element>"
            + "<xsd:element name='addResponse'><xsd:complexType><xsd:sequence><xsd:element name='sum' type='xsd:int'/>"
            + "</xsd:sequence></xsd:complexType></xsd:element></xsd:schema></types>"
            + "<message name='addIn'><part name='p' element='tns:add'/></message>"
            + "<message name='addOut'><part name='p' element='tns:addResponse'/></message>"
            + "<portType name='Calc'><operation name='add'><input message='tns:addIn'/><output message='tns:addOut'/></operation></portType>"
            + "<binding name='CalcBinding' type='tns:Calc'><soap:binding style='document' transport='http://schemas.xmlsoap.org/soap/http'/>"
            + "<operation name='add'><soap:operation soapAction=''/><input><soap:body use='literal'/></input>"
            + "<output><soap:body use='literal'/></output></operation></binding>"
            + "<service name='CalcService'><port name='CalcPort' binding='tns:CalcBinding'>"
            + "<soap:address location='http://127.0.0.1:1/calc'/></port></service></definitions>";

    /** a stub made from a WSDL served here, its method picked, scene variables made for it. */
    @Test
    public void webServiceOpenAndInvoke() throws Exception
    {
        // Port 0 lets the system choose a free port, read back below through getAddress.
        HttpServer hs = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request under /calc gets the WSDL with status 200 and its UTF-8 byte length as the
        // content length.
        hs.createContext("/calc", ex -> {
            byte[] b = WSDL.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, b.length);
            ex.getResponseBody().write(b);
            ex.close();
        });
        hs.start();
        // The try/finally stops the server with no delay even when an assertion fails.
        try {
            DesignerSupport.newFlow("Ws");
            WfNodeRt open = DesignerSupport.addNode("wfutil", "WsAct_Open");
            DialogFixture d = DesignerSupport.designer(open);
            // A varying package, e.g. demo.ws.calc4821 when nanoTime ends in 4821, keeps a class
            // made by an earlier run from passing the file check.
            String pkg = "demo.ws.calc" + System.nanoTime() % 10000;
            // f holds the URL, package, interface, namespace and service fields, in the order
            // fields reads them.
            JTextField[] f = fields(d);
            GuiActionRunner.execute(() -> {
                f[0].setText("http://127.0.0.1:" + hs.getAddress().getPort() + "/calc");
                f[1].setText(pkg);
                f[2].setText("Calc");
                f[3].setText("urn:calc");
                f[4].setText("CalcService");
            });
            // Creating the stub ends in a message box; its text is kept before OK is clicked so it
            // can explain a failed file check.
            click(d.target(), "创建存根");
            JOptionPaneFixture op = answer();
            String msg = String.valueOf(op.target().getMessage());
            op.okButton().click();
            // The stub class is expected under flowclasses/ws/classes, with the package's dots
            // turned into folders, e.g. demo/ws/calc4821/Calc.class.
            assertTrue(msg, new File("flowclasses/ws/classes/" + pkg.replace('.', '/') + "/Calc.class").isFile());
            DesignerSupport.closeBy(d.target(), "确定");
            WfNodeRt inv = DesignerSupport.addNode("wfutil", "WsAct_Invoke");
            DialogFixture di = DesignerSupport.designer(inv);
            // The first combo box found in the invoke designer takes the method name add, the
            // WSDL's only operation.
            JComboBox<?> box = (JComboBox<?>) DesignerSupport.robot().finder().find(di.target(), c -> c instanceof JComboBox);
            GuiActionRunner.execute(() -> box.setSelectedItem("add"));
            // Creating and binding scene variables asks for confirmation, opens the scene-variable
            // dialog, then shows a second message; each is answered in turn.
            click(di.target(), "创建并绑定情景变量");
            ok(answer());
            DialogFixture sv = DesignerSupport.dialogWith(SceneVarCreatingDialog.class);
            DesignerSupport.closeBy(sv.target(), "确定");
            ok(answer());
            DesignerSupport.closeBy(di.target(), "确定");
            // After reload, the invoke node holds the method name, its subject holds the stub
            // package, and input bindings and inarg_ scene variables exist.
            WfNodeRt r = DesignerSupport.saveAndReload(inv);
            assertEquals("add", r.getPropValAsString("invokeFuncName"));
            assertEquals(pkg, r.getSubject().getPropValAsString("stubPkgName"));
            assertFalse(r.runtimePropBindList_Input.isEmpty());
            assertFalse(r.listSceneVars("inarg_*").isEmpty());
        } finally {
            hs.stop(0);
        }
    }

    /**
     * Reads five private text fields of the open design form, found by simple class name, through
     * reflection; the array order is the index order both web-service tests rely on.
     */
    static JTextField[] fields(DialogFixture d) throws Exception
    {
        Object p = DesignerSupport.robot().finder().find(d.target(),
                c -> c.getClass().getSimpleName().equals("WsAct_Open_DesignForm"));
        JTextField[] r = new JTextField[5];
        String[] names = { "wsUrlField", "stubPkgField", "wsInterfaceNameField", "targetNamespaceField", "wsServiceNameField" };
        for (int i = 0; i < 5; i++) {
            java.lang.reflect.Field fl = p.getClass().getDeclaredField(names[i]);
            fl.setAccessible(true);
            r[i] = (JTextField) fl.get(p);
        }
        return r;
    }

    /** error path: a WSDL that can't be read makes no stub and says so. */
    @Test
    public void unreadableWsdl() throws Exception
    {
        DesignerSupport.newFlow("WsBad");
        WfNodeRt open = DesignerSupport.addNode("wfutil", "WsAct_Open");
        DialogFixture d = DesignerSupport.designer(open);
        JTextField[] f = fields(d);
        GuiActionRunner.execute(() -> {
            // Port 1 on the loopback address is expected to refuse the connection, so no WSDL can
            // be read.
            f[0].setText("http://127.0.0.1:1/none");
            f[1].setText("demo.ws.none");
        });
        click(d.target(), "创建存根");
        JOptionPaneFixture op = answer();
        String msg = String.valueOf(op.target().getMessage());
        op.okButton().click();
        // The message must contain 失败, and no folder may be created for the package demo.ws.none.
        assertTrue(msg, msg.contains("失败"));
        assertFalse(new File("flowclasses/ws/classes/demo/ws/none").exists());
        // Closed with 取消, so the node is not confirmed.
        DesignerSupport.closeBy(d.target(), "取消");
    }

    /** the DTMF map "9:4;0:11" kept; a malformed item and a repeated prefix are dropped. */
    @Test
    public void dtmfLeadingMap() throws Exception
    {
        DesignerSupport.newFlow("Dtmf");
        WfNodeRt n = DesignerSupport.addNode("ivr", "IvrPlay");
        // Five items in: 9:4 and 0:11 are valid, x:zz has non-numeric parts, :3 has an empty
        // prefix, and 9:5 repeats prefix 9, whose first value 4 is the one kept.
        GuiActionRunner.execute(() -> n.properties.setProp("dtmfLenMap", "9:4;0:11;x:zz;:3;9:5"));
        DesignerSupport.select(n);
        // The plugin editor opens from the property sheet for the selected node; confirming it
        // writes the cleaned map back.
        DesignerSupport.openPlugin("dtmfLenMap");
        DialogFixture d = DesignerSupport.dialogWith(Ivr_DtmfLen_LeadingMap_Panel.class);
        DesignerSupport.closeBy(d.target(), "确定");
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        assertEquals("9:4;0:11", r.getPropValAsString("dtmfLenMap"));
        // Parsed directly: 9 has no colon, : has an empty prefix and length, and abc has no colon,
        // so the map is empty.
        assertEquals(0, IvrUtil.parseLeadingLenMap("9;:;abc").size());
    }

    /** the voice-file locater opens from the property sheet; cancel keeps the value. */
    @Test
    public void voiceFileLocater() throws Exception
    {
        DesignerSupport.newFlow("Ivr");
        WfNodeRt n = DesignerSupport.addNode("ivr", "IvrPlay");
        // The value is set before the plugin opens so that cancel can be checked against it; the
        // node is read directly, without a save.
        GuiActionRunner.execute(() -> n.properties.setProp("voiceFile", "welcome.wav"));
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("voiceFile");
        DialogFixture d = DesignerSupport.dialogWith(IvrFileLocater.class);
        DesignerSupport.closeBy(d.target(), "取消");
        assertEquals("welcome.wav", n.getPropValAsString("voiceFile"));
    }

    /** the expression wizard shows; a file chosen in the play folder is kept by its bare name on OK; the IVR side list opens. */
    @Test
    public void voiceFileLocatedInThePlayFolder() throws Exception
    {
        DesignerSupport.newFlow("IvrLoc");
        WfNodeRt n = DesignerSupport.addNode("ivr", "IvrPlay");
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("voiceFile");
        DialogFixture d = DesignerSupport.dialogWith(IvrFileLocater.class);
        // The expression wizard is the page showing when the locater opens.
        assertTrue(DesignerSupport.robot().finder().find(d.target(), c -> c instanceof IvrExprWizForm).isShowing());
        StudioFixture.press((AbstractButton) DesignerSupport.button(d.target(), "客户端定位"));
        // The file chooser is searched among all windows, not only inside the locater, and must be
        // showing.
        JFileChooser fc = (JFileChooser) DesignerSupport.robot().finder().find(c -> c instanceof JFileChooser && c.isShowing());
        GuiActionRunner.execute(() -> {
            // ivr/play/hello.wav is resolved against the working directory; the stored value is
            // expected to be just hello.wav.
            fc.setSelectedFile(new File("ivr/play/hello.wav").getAbsoluteFile());
            fc.approveSelection();
        });
        // The remote-locate button raises a message box; after it is confirmed, the voice-file
        // list form must be showing.
        StudioFixture.press((AbstractButton) DesignerSupport.button(d.target(), "IVR远端定位"));
        ok(answer());
        assertTrue(DesignerSupport.robot().finder().find(d.target(), c -> c instanceof IvrVoiceFilesForm).isShowing());
        DesignerSupport.closeBy(d.target(), "确定");
        assertEquals("hello.wav", n.getPropValAsString("voiceFile"));
    }

    /** an http.form with two control bindings and a forward URL. */
    @Test
    public void httpFormTwoControls() throws Exception
    {
        DesignerSupport.newFlow("Http");
        WfNodeRt n = DesignerSupport.addNode("shell", "ShellAct_HttpForm");
        DialogFixture d = DesignerSupport.designer(n);
        @SuppressWarnings("unchecked")
        JTableWorkPanel<HttpFormControlBean> p = (JTableWorkPanel<HttpFormControlBean>) DesignerSupport.robot().finder()
                .find(d.target(), c -> c instanceof JTableWorkPanel);
        GuiActionRunner.execute(() -> {
            // set once both rows are made: leaving a row writes the row editor back into it
            HttpFormControlBean a = p.createNewRow();
            HttpFormControlBean b = p.createNewRow();
            a.setControlName("user");
            a.setInputBinding("me.user");
            b.setControlName("pwd");
            b.setOutputBinding("me.pwd");
        });
        // The design panel is found by simple class name, and its private forwardUrlField is read
        // by reflection.
        Object form = DesignerSupport.robot().finder().find(d.target(), c -> c.getClass().getSimpleName().equals("ShellAct_HttpFormDesignPanel"));
        java.lang.reflect.Field ff = form.getClass().getDeclaredField("forwardUrlField");
        ff.setAccessible(true);
        JTextField fwd = (JTextField) ff.get(form);
        GuiActionRunner.execute(() -> fwd.setText("http://127.0.0.1/next"));
        DesignerSupport.closeBy(d.target(), "确定");
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        assertEquals("http://127.0.0.1/next", r.getPropValAsString("forwardUrl"));
        // The control model is zipped JAXB text, unmarshalled with a Jaxbtool built for the
        // model's package; the key order gives the rows' order, user then pwd.
        HttpFormControlModel m = (HttpFormControlModel) Jaxbtool.getJaxbtool(HttpFormControlModel.class.getPackage().getName())
                .unzipUnmarshal(r.getPojo().getJaxbText());
        assertEquals(java.util.Arrays.asList("user", "pwd"), new java.util.ArrayList<>(m.controlBeans.keySet()));
        // reopened and confirmed unchanged, the designer keeps the stored controls
        DesignerSupport.closeBy(DesignerSupport.designer(r).target(), "确定");
        m = (HttpFormControlModel) Jaxbtool.getJaxbtool(HttpFormControlModel.class.getPackage().getName())
                .unzipUnmarshal(DesignerSupport.saveAndReload(r).getPojo().getJaxbText());
        assertEquals(java.util.Arrays.asList("user", "pwd"), new java.util.ArrayList<>(m.controlBeans.keySet()));
    }

    /** the text-creation designer opens on its node; OK with no template chosen warns and stores nothing. */
    @Test
    public void textCreatorWithoutTemplate() throws Exception
    {
        DesignerSupport.newFlow("Tc");
        WfNodeRt n = DesignerSupport.addNode("bcautil", "UtilAct_TextCreator");
        DialogFixture d = DesignerSupport.designer(n);
        // Confirming with no template chosen raises a warning instead of storing anything.
        DesignerSupport.closeBy(d.target(), "确定");
        JOptionPaneFixture op = answer();
        assertTrue(String.valueOf(op.target().getMessage()).contains("没有选择模版"));
        op.okButton().click();
        assertEquals(0, n.properties.getPropValAsInt("templateId"));
    }

    /** a template content picked in the tree, applied, and its argument bound to an expression, kept after a save and reload. */
    @Test
    public void textCreatorBindsTheTemplateArgument() throws Exception
    {
        DesignerSupport.newFlow("TcArg");
        WfNodeRt n = DesignerSupport.addNode("bcautil", "UtilAct_TextCreator");
        // Takes template 1001 from the first domain whose pool has it; once t is set, later
        // domains are skipped.
        TlTemplateReg t = null;
        for (TlDomainReg dom : CodeTemplatePool.getTemplateDomains().values())
            if (t == null)
                t = CodeTemplatePool.getPool(dom.getTemplDomainId()).getTemplateReg(1001, false);
        // An argument who of type String is saved for template 1001 through a persistence handle,
        // which is freed afterwards, so the designer has an argument to bind.
        PersistClientApi ps = BStudioApp.getApp().getPersistClientApi();
        int h = ps.getHandle("bca", new Ret());
        ps.updatePo(h, PoUpdateAction.Save, new TlArgsReg(t.getTemplDomainId(), 1001, "who", "who", "String", "", "", 0, false, ""), new Ret());
        ps.freeHandle(h, new Ret());
        DialogFixture d = DesignerSupport.designer(n);
        TemplateDirPane_4_Select sel = (TemplateDirPane_4_Select) DesignerSupport.robot().finder().find(d.target(), c -> c instanceof TemplateDirPane_4_Select);
        JTree tree = (JTree) DesignerSupport.robot().finder().find(sel, c -> c instanceof JTree);
        final int domain = t.getTemplDomainId();
        // The template's domain is opened in the selection tree on the event thread before its
        // rows are searched.
        GuiActionRunner.execute(() -> sel.openTemplateDomain(domain));
        pickRow(tree, "实例创建配置XML"); // the template, whose contents then load under it
        pickRow(tree, "CreateInstXml_Frame");
        // Applying the picked content fills the argument table, whose row 0 is then selected and
        // given an expression.
        StudioFixture.press((AbstractButton) DesignerSupport.button(d.target(), "应用"));
        Object form = ((javax.swing.JDialog) d.target()).getContentPane();
        GuiActionRunner.execute(() -> {
            ((JTable) StudioFixture.field(form, "varArgMapTable")).setRowSelectionInterval(0, 0);
            ((javax.swing.JEditorPane) StudioFixture.field(form, "inputExpressPane")).setText("${me.name}");
            return null;
        });
        // << moves the expression into the selected argument row before OK stores the node.
        StudioFixture.press((AbstractButton) DesignerSupport.button(d.target(), "<<"));
        DesignerSupport.closeBy(d.target(), "确定");
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        assertEquals(1001, r.properties.getPropValAsInt("templateId"));
        // The reloaded input binding for who holds the expression typed in.
        assertEquals("${me.name}", r.runtimePropBindList_Input.get("who").getInputBindingTargetExpress());
    }

    /** Selects the tree row showing that text, as a key on the tree does. */
    static void pickRow(JTree tree, String text)
    {
        // Selects the last row whose node text matches, then sends a key release of the down arrow
        // so the tree's key listeners react as to a user's key; the key is sent even when no row
        // matched.
        GuiActionRunner.execute(() -> {
            for (int i = 0; i < tree.getRowCount(); i++)
                if (text.equals(tree.getPathForRow(i).getLastPathComponent().toString()))
                    tree.setSelectionRow(i);
            tree.dispatchEvent(new java.awt.event.KeyEvent(tree, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0,
                    java.awt.event.KeyEvent.VK_DOWN, java.awt.event.KeyEvent.CHAR_UNDEFINED));
        });
        // Waiting for idle lets whatever the key event starts, such as loading a template's
        // contents, finish before the next pickRow searches the rows.
        DesignerSupport.robot().waitForIdle();
    }
}
