/*
 * Tests the bindable SQL designer's handling of tables dropped from the database tree. In the
 * first test EMP is dropped and the paste helper opens; it is set to update, given SAL as the
 * target column and EMPNO as the where column, and writes an UPDATE with two placeholders. The
 * statement, its two bindings and a where_ property are checked on the node, in the property sheet
 * after a reload, and in a reopened designer. A second drop, answered no and then cancelled, must
 * leave the SET.SAL binding's data type unchanged. The second test drops a table from the tree
 * after removing it from the database, which must give an error and a bare select.
 */
package com.dormelio.agent.dagent.fb;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static com.dormelio.studio.StudioFixture.press;
import static org.junit.Assert.*;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JListFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.jdesktop.swingx.JXTree;
import org.junit.After;
import org.junit.Test;

/** the bindable SQL designer; a table dropped on it opens the paste helper, which writes an update; a table gone gives a bare select. */
public class DbSqlDesignerTest
{
    @After
    public void tearDown()
    {
        closeDialogs();
    }

    /**
     * Selects the item by clicking it, then drags from five pixels inside that item's cell,
     * halfway down, onto the target list.
     */
    static void dragItem(javax.swing.JList<?> from, String item, java.awt.Component to)
    {
        new JListFixture(robot(), from).clickItem(item);
        java.awt.Rectangle r = GuiActionRunner.execute(() -> from.getCellBounds(from.getSelectedIndex(), from.getSelectedIndex()));
        dragFrom(from, new java.awt.Point(r.x + 5, r.y + r.height / 2), to);
    }

    @Test
    public void updatePastedFromTableIsStoredWithItsBindings() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "BSql", 120, 320);
        DialogFixture d = design(n, BSqlDesignDialog.class);
        BSqlDesignDialog p = panelIn(d, BSqlDesignDialog.class);
        JXTree t = refreshDbTree(d.target());
        // Dropping a table on the statement pane asks 确认; answering yes leads to the paste helper
        // dialog found next.
        dragTreeRow(t, treeRow(t, "表", ".EMP("), p.sqlPane);
        press(pane("确认").yesButton().target());
        DialogFixture pd = findDialogWith(BSqlPastePanel.class);
        BSqlPastePanel pp = panelIn(pd, BSqlPastePanel.class);
        // The update radio makes the helper write an UPDATE; SAL then goes to the target columns
        // and EMPNO, on the where tab, to the where columns.
        press(pp.updateRadio);
        dragItem(pp.usableColumnsList, "SAL", pp.targetColumnsList);
        GuiActionRunner.execute(() -> pp.jTabbedPane1.setSelectedComponent(pp.whereColumnsSP));
        dragItem(pp.usableColumnsList, "EMPNO", pp.whereColumnsList);
        closeWith(pd.target(), pp.okButton);
        String sql = p.sqlPane.getText();
        // Whitespace is collapsed so line breaks in the written statement do not matter; \S*
        // allows a qualifier before EMP, and both values become ? placeholders.
        assertTrue(sql, sql.replaceAll("\\s+", " ").matches("UPDATE \\S*EMP t SET t.SAL = \\? WHERE t.EMPNO = \\?"));
        // Two bindings: SET.SAL on row 0, which gets me.newSal, and WHERE.EMPNO, which keeps its
        // default me.where_EMPNO.
        assertEquals(2, p.inputBindingTable.getRowCount());
        applyExpression(p.inputBindingTable, 0, p.inputExpressPane, p.applyInputExpressButton, "me.newSal");
        closeWith(d.target(), p.okButton);
        // The node stores the statement trimmed, so it is compared with the pane text trimmed.
        assertEquals(sql.trim(), n.properties.getPropValAsString("sql"));
        assertEquals("me.newSal", n.runtimePropBindList_Input.get("SET.SAL").getInputBindingTargetExpress());
        assertEquals("me.where_EMPNO", n.runtimePropBindList_Input.get("WHERE.EMPNO").getInputBindingTargetExpress());
        assertTrue(n.properties.containsKey("where_EMPNO"));

        WfNodeRt back = saveAndReload(n);
        // the property sheet of the node shows the statement
        com.dormelio.agent.DesignerSupport.select(back);
        int row = com.dormelio.agent.DesignerSupport.propRow("sql");
        assertEquals(sql.trim(), GuiActionRunner.execute(() -> com.dormelio.agent.DesignerSupport.propTable().getValueAt(row, 1)));
        d = design(back, BSqlDesignDialog.class);
        BSqlDesignDialog p2 = panelIn(d, BSqlDesignDialog.class);
        assertEquals(sql.trim(), p2.sqlPane.getText());
        // Read through the model, so the binding table's view order does not change which row is
        // checked.
        assertEquals("me.where_EMPNO", GuiActionRunner.execute(() -> p2.inputBindingTable.getModel().getValueAt(1, 1)));
        press(p2.cancelButton);
        press(pane("请注意").yesButton().target());
        // a table dropped again, the scene variables kept and the paste cancelled: OK keeps the bindings as they were
        d = design(back, BSqlDesignDialog.class);
        BSqlDesignDialog p3 = panelIn(d, BSqlDesignDialog.class);
        JXTree t3 = refreshDbTree(d.target());
        dragTreeRow(t3, treeRow(t3, "表", ".EMP("), p3.sqlPane);
        press(pane("确认").noButton().target());
        press(panelIn(findDialogWith(BSqlPastePanel.class), BSqlPastePanel.class).cancelButton);
        closeWith(d.target(), p3.okButton);
        // The reloaded node, designed again with the paste cancelled, must keep the same data type
        // for SET.SAL as the node first designed.
        assertEquals(n.runtimePropBindList_Input.get("SET.SAL").getRuntimePropDataType(),
                back.runtimePropBindList_Input.get("SET.SAL").getRuntimePropDataType());
    }

    @Test
    public void tableGoneSinceTheTreeWasReadGivesABareSelect() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "BSql", 220, 320);
        DialogFixture d = design(n, BSqlDesignDialog.class);
        BSqlDesignDialog p = panelIn(d, BSqlDesignDialog.class);
        JXTree t = refreshDbTree(d.target());
        // The table is removed straight through JDBC after the tree was read, so the tree still
        // lists SAL_HIS; try-with-resources closes the connection.
        try (java.sql.Connection c = java.sql.DriverManager.getConnection(
                com.dormelio.standin.SampleDb.getUrl(com.dormelio.studio.StudioFixture.server.getDataDir()), "sa", "")) {
            c.createStatement().execute("drop table SAL_HIS");
        }
        dragTreeRow(t, treeRow(t, "表", ".SAL_HIS("), p.sqlPane);
        press(pane("确认").yesButton().target());
        JOptionPaneFixture err = pane("错误");
        // The error names the missing table.
        assertEquals("表<SAL_HIS>未找到", err.target().getMessage());
        press(err.okButton().target());
        // Without the table's columns the designer falls back to a select of every column from the
        // qualified name.
        assertTrue(p.sqlPane.getText(), p.sqlPane.getText().matches("Select \\* from \\S*SAL_HIS"));
        closeWith(d.target(), p.okButton);
        assertEquals(p.sqlPane.getText(), n.properties.getPropValAsString("sql"));
        // The bare select has no placeholders, so no input bindings are stored.
        assertTrue(n.runtimePropBindList_Input.isEmpty());
    }
}
