/*
 * Drives the ETL designer in the running studio. The test builds a flow with a dagent subject,
 * drops an ETL node, opens its designer by double-click and then opens the connection picker three
 * times. pick opens the picker from the popup of the pane titled 数据库, and trees counts the
 * DatabaseObjectTreePane components in the designer. OK on the first entry must add exactly one
 * tree with its alias, and picking it again or cancelling must leave that count at one.
 */
package com.dormelio.agent.dagent.fb;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static com.dormelio.studio.StudioFixture.press;
import static org.junit.Assert.*;

import com.dormelio.agent.dagent.de.fb.etl.EtlDesignDialog;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;

import javax.swing.JMenuItem;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.DialogFixture;
import org.jdesktop.swingx.JXTaskPane;
import org.junit.After;
import org.junit.Test;

/** the ETL designer's "选择DB" lists the data connections; the one picked gets its database tree, once. */
public class DbConnectionPickTest
{
    @After
    public void tearDown()
    {
        // Disposes every showing dialog, so a failed assertion does not leave the designer or
        // picker open for the next test.
        closeDialogs();
    }

    static HdcSelectionDialog pick(DialogFixture etl)
    {
        // find fails when no pane, or more than one, has this title.
        JXTaskPane db = (JXTaskPane) robot().finder().find(etl.target(), c -> c instanceof JXTaskPane && "数据库".equals(((JXTaskPane) c).getTitle()));
        // The popup's first item is read on the event thread and pressed directly, without showing
        // the menu.
        press((JMenuItem) GuiActionRunner.execute(() -> db.getComponentPopupMenu().getComponent(0)));
        // Waits up to 10 seconds for a showing dialog that is, or contains, this class.
        return (HdcSelectionDialog) findDialogWith(HdcSelectionDialog.class).target();
    }

    static int trees(DialogFixture etl)
    {
        // findAll counts every tree pane, so a duplicated tree would give 2.
        return robot().finder().findAll(etl.target(), c -> c instanceof DatabaseObjectTreePane).size();
    }

    @Test
    public void pickedConnectionGetsItsTreeOnce() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "ETL", 320, 120);
        DialogFixture d = design(n, EtlDesignDialog.class);
        HdcSelectionDialog s = pick(d);
        assertEquals("sample", GuiActionRunner.execute(() -> s.jlist.getModel().getElementAt(0)));
        GuiActionRunner.execute(() -> s.jlist.setSelectedIndex(0));
        // closeWith clicks until the dialog hides and throws if it is still open after five tries.
        closeWith(s, s.okButton);
        assertEquals(1, trees(d));
        assertEquals("sample", ((DatabaseObjectTreePane) robot().finder().find(d.target(), c -> c instanceof DatabaseObjectTreePane)).getAlias());
        // picked again: no second tree; cancelled: none
        HdcSelectionDialog s2 = pick(d);
        GuiActionRunner.execute(() -> s2.jlist.setSelectedIndex(0));
        closeWith(s2, s2.okButton);
        HdcSelectionDialog s3 = pick(d);
        GuiActionRunner.execute(() -> s3.jlist.setSelectedIndex(0));
        closeWith(s3, s3.cancelButton);
        // Cancel leaves no alias selected even though row 0 was highlighted.
        assertTrue(s3.getSelectedAliases().isEmpty());
        assertEquals(1, trees(d));
    }
}
