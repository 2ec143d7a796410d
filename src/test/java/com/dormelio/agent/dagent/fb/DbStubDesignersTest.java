/*
 * Opens the Sqlldr and TdAct_Proc designers on nodes in a new flow, checks their title prefixes
 * and closes them without doing anything in them. It then checks that the TdAct_Proc node has no
 * JAXB text, both before and after a save and reload, and that the reloaded node has no input or
 * output bindings.
 */
package com.dormelio.agent.dagent.fb;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static org.junit.Assert.*;

import com.dormelio.agent.dagent.td.design.TdAct_Proc_DesignForm;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.After;
import org.junit.Test;

/** the Sqlldr and TD-procedure designers are unfinished: they open empty and store nothing on the node. */
public class DbStubDesignersTest
{
    @After
    public void tearDown()
    {
        closeDialogs();
    }

    /**
     * Counts null as zero, so the assertions accept both no JAXB text and an empty array.
     */
    static int len(byte[] b)
    {
        return b == null ? 0 : b.length;
    }

    @Test
    public void sqlldrAndTdProcedureOpenAndLeaveTheNodeAsItWas() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt ldr = dropNode(subj, "Sqlldr", 120, 120);
        WfNodeRt td = dropNode(subj, "TdAct_Proc", 120, 220);
        DialogFixture d = design(ldr, Sqlldr_DesignForm.class);
        assertTrue(d.target().getTitle(), d.target().getTitle().startsWith("设计 Sqlldr 节点"));
        d.close();
        d = design(td, TdAct_Proc_DesignForm.class);
        assertTrue(d.target().getTitle(), d.target().getTitle().startsWith("设计 表数据:执行存储过程"));
        d.close();
        // Lets the events queued by closing the dialogs run before the node is read.
        robot().waitForIdle();
        assertEquals(0, len(td.getPojo().getJaxbText()));

        WfNodeRt back = saveAndReload(td);
        assertEquals(0, len(back.getPojo().getJaxbText()));
        assertTrue(back.runtimePropBindList_Input.isEmpty() && back.runtimePropBindList_Output.isEmpty());
    }
}
