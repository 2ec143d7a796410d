/*
 * Drives the BDelete designer. It refreshes the database tree, drags the DEPT table onto the SQL
 * pane and expects a delete keyed on DEPTNO with one placeholder. It then fetches one input
 * binding, creates scene variables, binds the row to me.deptNo and closes with OK. After a save
 * and reload it reopens the designer and presses OK again, and the SQL, the binding expression and
 * its mapped Java type must all be unchanged.
 */
package com.dormelio.agent.dagent.fb;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.junit.Assert.*;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;

import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JButtonFixture;
import org.jdesktop.swingx.JXTree;
import org.junit.After;
import org.junit.Test;

/** the delete designer; a table dropped gives a delete by its key, kept over reopen and OK. */
public class DbDeleteDesignerTest
{
    @After
    public void tearDown()
    {
        closeDialogs();
    }

    @Test
    public void deleteWithConditionSurvivesReloadAndSecondOk() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "BDelete", 220, 120);
        DialogFixture d = design(n, BDeleteDesignDialog.class);
        BDeleteDesignDialog p = panelIn(d, BDeleteDesignDialog.class);
        // Runs 刷新元数据 on the tree root so the 表 branch has rows to expand.
        JXTree t = refreshDbTree(d.target());
        // treeRow expands each row labelled 表, then returns the first row containing ".DEPT(", or
        // -1 when none matches.
        dragTreeRow(t, treeRow(t, "表", ".DEPT("), p.sqlPane);
        // (?s) lets the trailing \s* take newlines, and \S* accepts any prefix, so "delete X.DEPT
        // where DEPTNO = ?\n" matches.
        assertTrue(p.sqlPane.getText(), p.sqlPane.getText().matches("(?s)delete \\S*DEPT where DEPTNO = \\?\\s*"));
        new JButtonFixture(robot(), p.fetchBindListButton).click();
        // One placeholder gives exactly one binding row.
        assertEquals(1, p.inputBindingTable.getRowCount());
        createSceneVars(p.createSceneVarsButton);
        // Row 0 is selected before the expression is typed, so 应用 writes it to that row.
        applyExpression(p.inputBindingTable, 0, p.inputExpressPane, p.applyInputExpressButton, "me.deptNo");
        closeWith(d.target(), p.okButton);
        String sql = n.properties.getPropValAsString("sql");
        assertTrue(sql, sql.contains("DEPT where DEPTNO = ?"));
        // The binding is keyed by the string "1", the first placeholder.
        assertEquals("me.deptNo", n.runtimePropBindList_Input.get("1").getInputBindingTargetExpress());

        // reopened after a reload and closed with OK, the binding stays as it was
        WfNodeRt back = saveAndReload(n);
        d = design(back, BDeleteDesignDialog.class);
        p = panelIn(d, BDeleteDesignDialog.class);
        assertEquals(sql, p.sqlPane.getText());
        // A second OK on the reloaded node must keep the existing binding rather than reset it.
        closeWith(d.target(), p.okButton);
        assertEquals("me.deptNo", back.runtimePropBindList_Input.get("1").getInputBindingTargetExpress());
        assertEquals("java.lang.String", back.runtimePropBindList_Input.get("1").getMappedJavaType());
    }
}
