/*
 * Tests the bindable query designer against the sample database. In the first test a select with
 * one ? placeholder is typed in and sample rows are fetched. Fetching the bind lists then yields
 * one input per placeholder and one output per selected column, and the test checks what OK stores
 * and what a reload brings back. The second test points the subject at a connection alias that
 * does not exist, checks the error text, and shows that OK on the still-empty designer warns and
 * leaves the node unchanged.
 */
package com.dormelio.agent.dagent.fb;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static org.junit.Assert.*;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.DialogFixture;
import javax.swing.SwingUtilities;

import org.assertj.swing.fixture.JOptionPaneFixture;
import org.junit.After;
import org.junit.Test;

import static com.dormelio.studio.StudioFixture.press;

/** the bindable query designer on the sample database. */
public class DbQueryDesignerTest
{
    @After
    public void tearDown()
    {
        closeDialogs();
    }

    @Test
    public void queryWithBoundVariableIsStoredOnTheNode() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "BQuery", 120, 120);
        DialogFixture d = design(n, BQueryDesignDialog.class);
        BQueryDesignDialog q = panelIn(d, BQueryDesignDialog.class);
        String sql = "select t.ENAME, t.SAL from EMP t where t.DEPTNO = ?";
        // q is reassigned later in the test, so the lambdas and the anonymous Condition need this
        // final copy.
        final BQueryDesignDialog fq = q;
        GuiActionRunner.execute(() -> fq.sqlPane.setText(sql));
        press(q.fetchSampleButton);
        // Fetching sample data asks for confirmation first; the pane lookup waits up to 20 seconds
        // because the query runs against the database.
        press(JOptionPaneFinder.findOptionPane().withTimeout(20000).using(robot()).yesButton().target());
        // Waits until the sample table has two columns, one each for ENAME and SAL, before the
        // bind lists are fetched.
        org.assertj.swing.timing.Pause.pause(new org.assertj.swing.timing.Condition("sample fetched") {
            public boolean test()
            {
                return fq.sampleDataTable.getColumnCount() == 2;
            }
        }, 20000);
        press(q.fetchBindListButton);
        // One input row for the single ? and two output rows for the two selected columns.
        assertEquals(1, q.inputBindingTable.getRowCount());
        assertEquals(2, q.outputBindingTable.getRowCount());
        createSceneVars(q.createSceneVarsButton);
        applyExpression(q.inputBindingTable, 0, q.inputExpressPane, q.applyInputExpressButton, "me.deptNo");
        closeWith(d.target(), q.okButton);
        assertEquals(sql, GuiActionRunner.execute(() -> n.properties.getPropValAsString("sql")));
        // The input binding is keyed by the placeholder's position, "1", not by a name.
        assertEquals("me.deptNo", n.runtimePropBindList_Input.get("1").getInputBindingTargetExpress());
        assertEquals(2, n.runtimePropBindList_Output.size());
        // Scene-variable creation also added a col_ENAME property to the node for the ENAME
        // output.
        assertTrue(n.properties.containsKey("col_ENAME"));

        WfNodeRt back = saveAndReload(n);
        assertEquals(sql, back.properties.getPropValAsString("sql"));
        d = design(back, BQueryDesignDialog.class);
        q = panelIn(d, BQueryDesignDialog.class);
        assertEquals(sql, q.sqlPane.getText());
        assertEquals("me.deptNo", q.inputBindingTable.getValueAt(0, 1));
        assertEquals(2, q.outputBindingTable.getRowCount());
        press(q.cancelButton);
        press(pane("请注意").yesButton().target());
    }

    @Test
    public void nodeWhoseDataConnectionIsMissingSaysSoAndStillOpens() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        // Sets an alias that names no configured connection.
        GuiActionRunner.execute(() -> subj.properties.setProp("alias", "nosuch"));
        WfNodeRt n = dropNode(subj, "BQuery", 120, 220);
        // Opening the designer shows modal panes that would block until answered, so it is queued
        // on the event dispatch thread while the test thread goes on to answer them.
        SwingUtilities.invokeLater(() -> canvas().designSelectionCell());
        JOptionPaneFixture err = pane("错误");
        assertTrue(String.valueOf(err.target().getMessage()).contains("连接<nosuch>不存在"));
        press(err.okButton().target());
        DialogFixture d = findDialogWith(BQueryDesignDialog.class);
        BQueryDesignDialog q = panelIn(d, BQueryDesignDialog.class);
        closeWith(d.target(), q.okButton);
        // nothing was designed: OK warns of the empty statement and leaves the node as it was
        press(pane("警告").okButton().target());
        // The stored statement stays the empty string and no input bindings appear.
        assertEquals("", n.properties.getPropValAsString("sql"));
        assertTrue(n.runtimePropBindList_Input.isEmpty());
    }
}
