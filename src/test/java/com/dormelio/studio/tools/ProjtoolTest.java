package com.dormelio.studio.tools;

import static org.junit.Assert.*;

import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.kernel.LocalResContainer;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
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
import org.junit.Test;

/** studio-core I1: the Projtool command line, run as its own program against the stand-in. */
public class ProjtoolTest
{
    static final String[] SERVICES = { "base", "bwe", "persist", "meta", "dagent", "timer", "wfutil", "weixin" };

    static int projtool(int port, String... args) throws Exception
    {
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
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(File.createTempFile("projtool", ".log")).start();
        assertTrue("Projtool ended", p.waitFor(120, TimeUnit.SECONDS));
        return p.exitValue();
    }

    /** I1: with no engine to reach, Projtool ends with status 1. */
    @Test
    public void endsWithStatusOneWhenTheEngineCannotBeReached() throws Exception
    {
        int dead;
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        assertEquals(1, projtool(dead, "/Act:etlBatchSiz_FixToString", "/Flow:any.Flow"));
    }

    /** I1: /Act:etlBatchSiz_FixToString turns the ETL nodes' numeric batchSize into text, saves a new build and deploys it. */
    @Test
    public void batchSizeFixSavesAndUploadsTheFlow() throws Exception
    {
        FrameFixture frame = StudioFixture.studio();
        String flow = "proj.tool.EtlFlow";
        frame.button(new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton b)
            {
                return "新建一个流程".equals(b.getToolTipText()) && b.isShowing();
            }
        }).click();
        JOptionPaneFinder.findOptionPane().withTimeout(10000).using(StudioFixture.robot).textBox().deleteText().enterText(flow);
        JOptionPaneFinder.findOptionPane().using(StudioFixture.robot).okButton().click();
        final FlowModel fm = GuiActionRunner.execute(() -> BstudioGlobal.getActiveFlowModel());
        final Jaxbtool jt = Jaxbtool.getJaxbtool(EtlDataModel.class.getPackage().getName());
        GuiActionRunner.execute(() -> {
            WfFlowBuildRt fb = fm.getFlowBuild();
            WfActRegRt act = BStudioApp.getApp().getLocalResContainer().getActivityTemplateByID("dagent", "ETL");
            FlowCanvas c = fm.getCanvasPages().values().iterator().next();
            EtlDataModel m = new EtlDataModel();
            m.getProperties().setProp("batchSize", 500, 'i');
            c.getModel().createWfNodeCell(fb.getSubjects("sys").get(0), act, 80, 80).getWfNode().setJaxbText(jt.zipMarshal(m));
        });
        frame.button(new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton b)
            {
                return "保存当前流程".equals(b.getToolTipText()) && b.isShowing();
            }
        }).click();
        JOptionPaneFinder.findOptionPane().withTimeout(20000).using(StudioFixture.robot).okButton().click();
        int saved = fm.getFlowBuild().getSaveSerial();

        assertEquals(0, projtool(Integer.getInteger("bca.base.port"),
                "/Act:etlBatchSiz_FixToString", "/Flow:" + flow));

        LocalResContainer rc = new LocalResContainer(new WfBaseClientApi());
        WfFlowRegRt reg = rc.getFlow(flow, true);
        WfFlowBuildRt fvb = rc.getFlowVerBuild(reg.getFlowId(), 0, true);
        assertTrue(fvb.getSaveSerial() > saved);
        WfNodeRt n = fvb.nodes.values().stream().filter(x -> "ETL".equals(x.getActivityId())).findFirst().get();
        Object size = ((EtlDataModel) jt.unzipUnmarshal(n.getJaxbText())).getProperties().getPropUnit("batchSize").getVal();
        assertEquals("500", size);
    }
}
