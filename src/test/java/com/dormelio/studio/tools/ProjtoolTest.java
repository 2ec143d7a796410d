/*
 * Runs the Projtool command-line program in a separate JVM and checks its actions on a flow that
 * was first built and saved through the studio. Each action test creates an ETL flow with etlFlow
 * and runs Projtool against the base port. It then reads the stored build back through a fresh
 * resource container to check the save serial, the ETL model's properties, the patched script and
 * the class file the data agent wrote. A further test checks the exit status when no service
 * answers. Flow names carry a per-instance letter, so each test makes flows of its own.
 */
package com.dormelio.studio.tools;

import static org.junit.Assert.*;

import com.dormelio.agent.dagent.etl.model.EtlConst.EtlPortType;
import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.agent.dagent.etl.pub.Detools;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.flow.canvas.FlowCanvas;
import com.dormelio.studio.top.flow.FlowModel;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.Test;

/** the Projtool command line, run as its own program against the stand-in. */
public class ProjtoolTest
{
    /**
     * Every service named here gets the same port on the child JVM's command line, so one port
     * serves them all.
     */
    static final String[] SERVICES = { "base", "bwe", "persist", "meta", "dagent", "timer", "wfutil", "weixin" };

    static int projtool(int port, String... args) throws Exception
    {
        // The command is built from the running JVM's java binary, the headless flag, one port
        // property per service, this JVM's class path and Projtool's main class, followed by the
        // given arguments in order.
        List<String> cmd = new ArrayList<String>();
        cmd.add(System.getProperty("java.home") + "/bin/java");
        cmd.add("-Djava.awt.headless=true");
        for (String sv : SERVICES) {
            cmd.add("-Dbca." + sv + ".port=" + port);
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(Projtool.class.getName());
        for (String a : args) {
            cmd.add(a);
        }
        // Output and errors go together into a temporary log file rather than a pipe, so the child
        // never waits on an unread buffer.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(File.createTempFile("projtool", ".log")).start();
        // A child still running after 120 seconds fails the test here; otherwise its exit status
        // is returned.
        assertTrue("Projtool ended", p.waitFor(120, TimeUnit.SECONDS));
        return p.exitValue();
    }

    /** with no engine to reach, Projtool ends with status 1. */
    @Test
    public void endsWithStatusOneWhenTheEngineCannotBeReached() throws Exception
    {
        int dead;
        // Opening a server socket on port 0 takes a free port, and closing it at once leaves a
        // port on which nothing listens.
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        assertEquals(1, projtool(dead, "/Act:etlBatchSiz_FixToString", "/Flow:any.Flow"));
    }

    /**
     * JUnit makes a new instance for each test method, so this static counter gives each instance
     * the next letter: a, b, c.
     */
    static int runs;
    /** This run's tag in the flow names: a re-run makes flows of its own, as the base takes a flow name once. */
    final String r = String.valueOf((char) ('a' + runs++));
    static final Jaxbtool JT = Jaxbtool.getJaxbtool(EtlDataModel.class.getPackage().getName());

    /** A flow made in the studio with one ETL node (batchSize 500, EMP mapped to SAL_HIS, a body in its onEnter()), saved; returns its save serial. */
    static int etlFlow(String flow) throws Exception
    {
        // Drives the studio as a user would: the new-flow button, the name typed into the option
        // pane and OK. It then waits up to 20 seconds until the active flow model carries that
        // name.
        FrameFixture frame = StudioFixture.studio();
        StudioFixture.press(frame.button(tip("新建一个流程")).target());
        JOptionPaneFixture in = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(StudioFixture.robot);
        javax.swing.text.JTextComponent name = in.textBox().target();
        GuiActionRunner.execute(() -> name.setText(flow));
        StudioFixture.press(in.okButton().target());
        Pause.pause(new Condition("flow " + flow + " active") {
            public boolean test()
            {
                return GuiActionRunner.execute(() -> BstudioGlobal.getActiveFlowModel() != null
                        && flow.equals(BstudioGlobal.getActiveFlowModel().getFlowName()));
            }
        }, 20000);
        final FlowModel fm = GuiActionRunner.execute(() -> BstudioGlobal.getActiveFlowModel());
        GuiActionRunner.execute(() -> {
            WfFlowBuildRt fb = fm.getFlowBuild();
            WfActRegRt act = BStudioApp.getApp().getLocalResContainer().getActivityTemplateByID("dagent", "ETL");
            FlowCanvas c = fm.getCanvasPages().values().iterator().next();
            EtlDataModel m = new EtlDataModel();
            // The third argument marks batchSize as an integer, the form that the batch-size
            // action later turns into the text "500".
            m.getProperties().setProp("batchSize", 500, 'i');
            // EMP is marked as source and SAL_HIS as target. One map links ENAME to NOTE, with
            // both ends filled from the tables' column metadata.
            EtlTableBean emp = table(m, "EMP"), his = table(m, "SAL_HIS");
            emp.changeSourceFlag(true);
            his.changeTargetFlag(true);
            EtlMapBean mb = m.createMapBean(emp.getTableId(), "ENAME", his.getTableId(), "NOTE");
            Detools.initMapWithSourceColMeta(mb, emp.getColumns().get("ENAME"), EtlPortType.ColPort);
            Detools.initMapWithDestColMeta(mb, his.getColumns().get("NOTE"), EtlPortType.ColPort);
            // The ETL activity template of the dagent service is placed at (80, 80) on the first
            // canvas page, under the build's first sys subject.
            WfNodeRt n = c.getModel().createWfNodeCell(fb.getSubjects("sys").get(0), act, 80, 80).getWfNode();
            // The node keeps the ETL model as zipped JAXB text, which the tests later unzip with
            // the same Jaxbtool to read batchSize.
            n.setJaxbText(JT.zipMarshal(m));
            // The body joins localPath, a slash and filename; the fix action's test expects it
            // rewritten without the slash.
            n.methods.get("onEnter()").body = "String f = inArgs.localPath + \"/\" + inArgs.filename;";
        });
        StudioFixture.press(frame.button(tip("保存当前流程")).target());
        // Confirms the pane the save shows, waiting up to 20 seconds for it; the returned serial
        // is what the tests later compare against.
        StudioFixture.press(JOptionPaneFinder.findOptionPane().withTimeout(20000).using(StudioFixture.robot).okButton().target());
        return fm.getFlowBuild().getSaveSerial();
    }

    /** The sample connection's table put in the model with its columns, as the ETL designer puts a dropped table. */
    static EtlTableBean table(EtlDataModel m, String name)
    {
        LocalMetaDataContainer meta = BStudioApp.getApp().getLocalMetaDataContainer();
        // Picks the named table from the sample connection; get() throws if no table has that
        // name.
        Meta_TableElement e = meta.getTablesFromDataConnect("sample", false).values().stream().filter(x -> name.equals(x.getName())).findFirst().get();
        EtlTableBean t = m.createEtlTable("sample", e.getSchema(), e.getCatalog(), name, DbConst.DbObjType.Table, e);
        // Each column is keyed by its SQL name, which etlFlow looks up as ENAME and NOTE.
        for (I_WfColumn c : meta.getTableDetailInfoFromDataConnect("sample", e.getSchema(), e.getCatalog(), name, false).getColumns())
            t.getColumns().put(c.getSqlName(), (Meta_DbColumn) c);
        return t;
    }

    static GenericTypeMatcher<JButton> tip(String tip)
    {
        return new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton b)
            {
                return tip.equals(b.getToolTipText()) && b.isShowing();
            }
        };
    }

    /** The flow's latest build as stored in the base. */
    static WfFlowBuildRt stored(String flow)
    {
        // A new container over a new base client reads what the base holds now, not what the
        // studio keeps in memory. Version 0 asks for the latest build.
        LocalResContainer rc = new LocalResContainer(new WfBaseClientApi());
        return rc.getFlowVerBuild(rc.getFlow(flow, true).getFlowId(), 0, true);
    }

    static WfNodeRt etl(WfFlowBuildRt fvb)
    {
        // Takes the first node whose activity is ETL; get() throws when the build has none.
        return fvb.nodes.values().stream().filter(x -> "ETL".equals(x.getActivityId())).findFirst().get();
    }

    /** The class file that the data agent compiled for the flow's ETL node. */
    static File etlClass(WfFlowBuildRt fvb)
    {
        String node = etl(fvb).getNodeName();
        // The path joins the server's data directory, dagent/classes, the ETL package with dots
        // turned into slashes, and the ETL class name plus .class.
        return new File(StudioFixture.server.getDataDir(), "dagent/classes/" + Detools.getEtlPackageName(fvb.getFlowName(), node).replace('.', '/')
                + "/" + Detools.getEtlClassName(node) + ".class");
    }

    /** /Act:etlBatchSiz_FixToString turns the ETL nodes' numeric batchSize into text, saves a new build and deploys it. */
    @Test
    public void batchSizeFixSavesAndUploadsTheFlow() throws Exception
    {
        String flow = "proj.tool.EtlFlow" + r;
        int saved = etlFlow(flow);

        assertEquals(0, projtool(Integer.getInteger("bca.base.port"),
                "/Act:etlBatchSiz_FixToString", "/Flow:" + flow));

        WfFlowBuildRt fvb = stored(flow);
        // A higher serial shows that the action saved a new build. The batchSize value must now be
        // the string "500" rather than the integer 500.
        assertTrue(fvb.getSaveSerial() > saved);
        Object size = ((EtlDataModel) JT.unzipUnmarshal(etl(fvb).getJaxbText())).getProperties().getPropUnit("batchSize").getVal();
        assertEquals("500", size);
    }

    /** /Act:etlBatchBuild makes each ETL node's source and has the data agent compile it; the flow is not saved again. */
    @Test
    public void etlBatchBuildCompilesTheEtlNodesInTheDataAgent() throws Exception
    {
        String flow = "proj.tool.BuildFlow" + r;
        int saved = etlFlow(flow);

        assertEquals(0, projtool(Integer.getInteger("bca.base.port"), "/Act:etlBatchBuild", "/Flow:" + flow));

        WfFlowBuildRt fvb = stored(flow);
        assertTrue(etlClass(fvb).getPath(), etlClass(fvb).isFile());
        assertEquals(saved, fvb.getSaveSerial());
    }

    /** /Act:jiangsubFlowFix adds the input arguments, binds the ETL node to them, patches onEnter() once, compiles and saves. */
    @Test
    public void jiangsuFixBindsTheEtlNodeToNewInputArguments() throws Exception
    {
        String flow = "proj.tool.FixFlow" + r;
        int saved = etlFlow(flow);

        // Running the fix twice checks that the second run does not patch onEnter() again.
        assertEquals(0, projtool(Integer.getInteger("bca.base.port"), "/Act:jiangsubFlowFix", "/Flow:" + flow));
        assertEquals(0, projtool(Integer.getInteger("bca.base.port"), "/Act:jiangsubFlowFix", "/Flow:" + flow));

        WfFlowBuildRt fvb = stored(flow);
        assertTrue(fvb.getSaveSerial() > saved);
        assertEquals(1000, fvb.getInArgsNode().properties.getPropVal("batchSize"));
        assertTrue(fvb.getInArgsNode().custPropViewList.containsKey("localPath"));
        WfNodeRt n = etl(fvb);
        assertEquals("AbortAll", n.properties.getPropVal("recordErrorPolicy"));
        String body = n.methods.get("onEnter()").body;
        assertTrue(body, body.startsWith("String f = inArgs.localPath + inArgs.filename;"));
        // indexOf equals lastIndexOf only when the recordErrorPolicy assignment occurs no more
        // than once in the body.
        assertEquals(body, body.indexOf("me.recordErrorPolicy ="), body.lastIndexOf("me.recordErrorPolicy ="));
        EtlDataModel m = (EtlDataModel) JT.unzipUnmarshal(n.getJaxbText());
        // The ETL model's batchSize is now a binding to the new input argument, whose value of
        // 1000 the in-args node holds.
        assertEquals("@bind:inArgs.batchSize", m.getProperties().getPropVal("batchSize"));
        assertTrue(etlClass(fvb).getPath(), etlClass(fvb).isFile());
    }
}
