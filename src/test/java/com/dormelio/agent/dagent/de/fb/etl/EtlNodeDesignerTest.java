package com.dormelio.agent.dagent.de.fb.etl;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.junit.Assert.*;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;

import org.assertj.swing.fixture.DialogFixture;
import org.junit.After;
import org.junit.Test;

/** dagent J14: the ETL designer opens from the node, stores its model on OK and opens it again after a reload. */
public class EtlNodeDesignerTest
{
    @After
    public void tearDown()
    {
        closeDialogs();
    }

    @Test
    public void etlModelIsStoredOnTheNodeAndReopened() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "ETL", 320, 120);
        DialogFixture d = design(n, EtlDesignDialog.class);
        assertTrue(d.target().getTitle(), d.target().getTitle().startsWith("设计ETL节点"));
        closeWith(d.target(), d.button(withText("确定")).target());
        assertNotNull(n.getPojo().getJaxbText());
        assertTrue(n.getPojo().getJaxbText().length > 0);

        WfNodeRt back = saveAndReload(n);
        assertNotNull(back.getPojo().getJaxbText());
        d = design(back, EtlDesignDialog.class);
        d.button(withText("取消")).click();
        pane("小心").yesButton().click();
    }
}
