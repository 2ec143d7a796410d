/*
 * Drives the insert and update node designers through the GUI against the sample database and
 * checks what they store on the workflow node. Each test drops a node on a new flow and opens its
 * designer. It drags the EMP table from the refreshed database tree onto the target-table field,
 * then drags column rows onto a binding table, creates scene variables and gives the first binding
 * an expression. OK writes the table name and input bindings onto the node. A save and reload then
 * checks that a reopened designer shows them again; that designer is left with cancel and a yes on
 * the confirmation pane.
 */
package com.dormelio.agent.dagent.fb;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.junit.Assert.*;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JButtonFixture;
import org.assertj.swing.fixture.JTableFixture;
import org.jdesktop.swingx.JXTree;
import org.junit.After;
import org.junit.Test;

/** insert and update designers, tables dragged from the refreshed database tree, an expression applied to a binding row. */
public class DbInsertUpdateDesignerTest
{
    /**
     * JUnit runs this after every test, failed ones too, so dialogs left open by a failed
     * assertion do not carry over into the next test.
     */
    @After
    public void tearDown()
    {
        closeDialogs();
    }

    /**
     * Clicks the row's first cell to select it, then starts the drag five pixels inside that
     * cell's left edge, halfway down, and drops on the target. The cell rectangle is read through
     * GuiActionRunner so that Swing is queried on the event dispatch thread.
     */
    static void dragColumn(javax.swing.JTable from, int row, java.awt.Component to)
    {
        JTableFixture cols = new JTableFixture(robot(), from);
        cols.cell(org.assertj.swing.data.TableCell.row(row).column(0)).click();
        java.awt.Rectangle r = GuiActionRunner.execute(() -> from.getCellRect(row, 0, true));
        dragFrom(from, new java.awt.Point(r.x + 5, r.y + r.height / 2), to);
    }

    @Test
    public void insertOfTwoColumnsIsStoredOnTheNode() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "BInsert", 120, 220);
        DialogFixture d = design(n, BInsertDesignDialog.class);
        BInsertDesignDialog p = panelIn(d, BInsertDesignDialog.class);
        JXTree t = refreshDbTree(d.target());
        // The failure message is the whole tree text, so a missing EMP row shows what the tree did
        // hold.
        int row = treeRow(t, "表", ".EMP(");
        assertTrue(treeText(t), row > 0);
        dragTreeRow(t, row, p.targetTableNameField);
        assertTrue(p.targetTableNameField.getText(), p.targetTableNameField.getText().endsWith("EMP"));
        // EMP in the sample database gives six column rows; rows 1 and 4 are the ones bound below,
        // and the assertions on the node show them as ENAME and SAL.
        assertEquals(6, p.columnsTable.getRowCount());
        dragColumn(p.columnsTable, 1, p.inputBindingTable);
        dragColumn(p.columnsTable, 4, p.inputBindingTable);
        dragColumn(p.columnsTable, 4, p.inputBindingTable); // already there: not added again
        // Three drops but two rows: the repeated SAL drop adds nothing.
        assertEquals(2, p.inputBindingTable.getRowCount());
        // Scene variables must exist before an expression is applied; bindings left alone keep the
        // default the creation gives, as SAL shows below with me.col_SAL, while row 0 (ENAME) is
        // overwritten with me.name.
        createSceneVars(p.createSceneVarsButton);
        applyExpression(p.inputBindingTable, 0, p.inputExpressPane, p.applyInputExpressButton, "me.name");
        closeWith(d.target(), p.okButton);
        assertTrue(n.properties.getPropValAsString("tableName") + showing(), n.properties.getPropValAsString("tableName").endsWith("EMP"));
        assertEquals("me.name", n.runtimePropBindList_Input.get("ENAME").getInputBindingTargetExpress());
        assertEquals("me.col_SAL", n.runtimePropBindList_Input.get("SAL").getInputBindingTargetExpress());

        // saveAndReload returns the node as read back, so the reopened designer is checked against
        // stored data, not against the node object still in memory.
        WfNodeRt back = saveAndReload(n);
        d = design(back, BInsertDesignDialog.class);
        p = panelIn(d, BInsertDesignDialog.class);
        assertTrue(p.targetTableNameField.getText().endsWith("EMP"));
        assertEquals(2, p.inputBindingTable.getRowCount());
        // Cancel asks for confirmation in a 请注意 pane, which is answered yes so the dialog really
        // closes.
        new JButtonFixture(robot(), p.cancelButton).click();
        pane("请注意").yesButton().click();
    }

    @Test
    public void updateStoresItsSetAndWhereBindings() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "BUpdate", 220, 220);
        DialogFixture d = design(n, BUpdateDesignDialog.class);
        BUpdateDesignDialog p = panelIn(d, BUpdateDesignDialog.class);
        JXTree t = refreshDbTree(d.target());
        dragTreeRow(t, treeRow(t, "表", ".EMP("), p.targetTableNameField);
        assertEquals(6, p.columnsTable.getRowCount());
        dragColumn(p.columnsTable, 2, p.setBindingTable);
        // The first drop on the set table gives exactly one row; the next drop is then checked to
        // replace it rather than add to it.
        assertEquals(1, p.setBindingTable.getRowCount());
        dragColumn(p.columnsTable, 4, p.setBindingTable); // a drop replaces the list
        assertEquals("SAL", p.setBindingTable.getValueAt(0, 0));
        // Switches the tab so that the where table is showing and can take the drop.
        GuiActionRunner.execute(() -> p.jTabbedPane1.setSelectedComponent(p.whereBindingSP));
        dragColumn(p.columnsTable, 0, p.whereBindingTable);
        assertEquals("EMPNO", p.whereBindingTable.getValueAt(0, 0));
        createSceneVars(p.createSceneVarsButton);
        applyExpression(p.setBindingTable, 0, p.inputExpressPane, p.applyInputExpressButton, "me.newSal");
        closeWith(d.target(), p.okButton);
        assertTrue(n.properties.getPropValAsString("tableName") + showing(), n.properties.getPropValAsString("tableName").endsWith("EMP"));
        assertEquals("me.newSal", n.runtimePropBindList_Input.get("SAL").getInputBindingTargetExpress());
        // Two bindings: the SET binding keyed SAL and the where binding keyed WHERE.EMPNO, which
        // is checked after the reload.
        assertEquals(2, n.runtimePropBindList_Input.size());

        WfNodeRt back = saveAndReload(n);
        // The where binding was never edited, so it keeps the default expression made by
        // scene-variable creation.
        assertEquals("me.col_EMPNO", back.runtimePropBindList_Input.get("WHERE.EMPNO").getInputBindingTargetExpress());
        d = design(back, BUpdateDesignDialog.class);
        BUpdateDesignDialog p2 = panelIn(d, BUpdateDesignDialog.class);
        // Column 1 of a binding table shows the bound expression and column 0 the column name.
        assertEquals("me.newSal", p2.setBindingTable.getValueAt(0, 1));
        assertEquals("EMPNO", p2.whereBindingTable.getValueAt(0, 0));
        assertEquals("me.col_EMPNO", p2.whereBindingTable.getValueAt(0, 1));
        new JButtonFixture(robot(), p2.cancelButton).click();
        pane("请注意").yesButton().click();
    }
}
