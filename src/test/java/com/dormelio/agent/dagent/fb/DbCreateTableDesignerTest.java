/*
 * Fills the CreateTable designer with a SQL template and a padded table name, ticks its checkbox
 * and closes it with OK, then checks the node's properties. It then saves and reloads the flow,
 * reopens the designer on the reloaded node and checks that the form shows the same three values
 * again.
 */
package com.dormelio.agent.dagent.fb;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static org.junit.Assert.*;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;

import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JTextComponentFixture;
import org.junit.After;
import org.junit.Test;

/** the dynamic create-table designer keeps its template in the node's JAXB text. */
public class DbCreateTableDesignerTest
{
    @After
    public void tearDown()
    {
        closeDialogs();
    }

    @Test
    public void templateAndTableNameSurviveReload() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "CreateTable", 320, 220);
        DialogFixture d = design(n, CreateTableDesignForm.class);
        CreateTableDesignForm p = panelIn(d, CreateTableDesignForm.class);
        String tmpl = "create table ${tableName} (ID NUMBER(6))";
        new JTextComponentFixture(robot(), p.sqlTemplatePane).enterText(tmpl);
        // deleteText clears any default name first; the spaces around TMP_A check that the stored
        // name is trimmed to "TMP_A".
        new JTextComponentFixture(robot(), p.targetTableNameField).deleteText().enterText("  TMP_A ");
        // checkBox() needs exactly one checkbox in the dialog; it is read back below as
        // dropExistTableCheck.
        d.checkBox().check();
        closeWith(d.target(), p.okButton);
        assertEquals("TMP_A", n.properties.getPropValAsString("tableName"));
        assertTrue(n.properties.getPropValAsBoolean("dropOnExist"));

        // The returned node is a different object with the same name, so what follows reads saved
        // state, not the node edited above.
        WfNodeRt back = saveAndReload(n);
        d = design(back, CreateTableDesignForm.class);
        p = panelIn(d, CreateTableDesignForm.class);
        assertEquals(tmpl, p.sqlTemplatePane.getText());
        assertEquals("TMP_A", p.targetTableNameField.getText());
        assertTrue(p.dropExistTableCheck.isSelected());
        // Cancel closes without writing anything back to the node.
        closeWith(d.target(), p.cancelButton);
    }
}
