/*
 * A GUI test drives the studio from its menu to the file-table metadata manager and creates a
 * metadata entry whose name ends in a time-based number. It switches the entry's file type to
 * Excel and opens the copy-from-database dialog. There it refreshes the database tree, picks the
 * EMP table and checks the table's column grid. It copies the structure through the tree popup and
 * confirms, then saves and reads the stored metadata back by name to compare its column names.
 * Open dialogs are closed after each test.
 */
package com.dormelio.studio.meta.file.gui;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static com.dormelio.agent.DesignerSupport.button;
import static com.dormelio.studio.StudioFixture.press;
import static org.junit.Assert.*;

import com.dormelio.agent.dagent.fb.DatabaseObjectStructViewForm;
import com.dormelio.db.meta.file.model.Meta_FileTableDataModel;
import com.dormelio.studio.StudioFixture;

import java.util.Arrays;

import javax.swing.JDialog;
import javax.swing.JTable;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTreeFixture;
import org.jdesktop.swingx.JXTree;
import org.junit.After;
import org.junit.Test;

/** an Excel file table takes its columns from a table picked in the database structure browser. */
public class FileTableStructFromDbTest
{
    @After
    public void tearDown()
    {
        closeDialogs();
    }

    @Test
    public void excelColumnsCopiedFromTableAreSaved() throws Exception
    {
        frame();
        StudioFixture.menu("帮助", "文件表元数据管理");
        MF_FileFormatPanel panel = (MF_FileFormatPanel) ((JDialog) StudioFixture.dialogTitled("元数据-文本数据管理器").target()).getContentPane();
        press(panel.miNewMeta);
        JOptionPaneFixture o = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot());
        // The suffix is the current time in milliseconds modulo 100000, so it lies in 0 to 99999;
        // a clock ending in ...1234567 gives "demo.ft.Emp34567".
        String name = "demo.ft.Emp" + System.currentTimeMillis() % 100000;
        // The text is set on the event dispatch thread through GuiActionRunner, as all component
        // reads and writes in this test are.
        GuiActionRunner.execute(() -> o.textBox().target().setText(name));
        press(o.okButton().target());
        GuiActionRunner.execute(() -> panel.fileTypeBox.setSelectedItem("Excel文件"));
        press((javax.swing.JButton) button(panel.excelFormatPanel, "从DB复制结构..."));

        DialogFixture d = findDialogWith(DatabaseObjectStructViewForm.class);
        assertEquals("请选择表结构", d.target().getTitle());
        JXTree t = refreshDbTree(d.target());
        int row = treeRow(t, "表", ".EMP(");
        JTreeFixture tf = new JTreeFixture(robot(), t);
        tf.clickRow(row);
        // The column grid is told apart from other tables as a showing JTable whose model has
        // exactly 5 columns; its 6 rows are then expected to match the six column names checked at
        // the end.
        JTable grid = (JTable) robot().finder().find(d.target(), c -> c instanceof JTable && c.isShowing() && ((JTable) c).getModel().getColumnCount() == 5);
        assertEquals(6, GuiActionRunner.execute(() -> grid.getRowCount()).intValue());
        tf.showPopupMenuAt(row).menuItemWithPath("复制结构").click();
        d.close();
        // Closing the dialog raises a "询问" question; it is answered yes before the Excel format
        // table is expected to hold the six copied rows.
        press(pane("询问").yesButton().target());
        assertEquals(6, GuiActionRunner.execute(() -> panel.excelFormatPanel.jtm.getRowCount()).intValue());

        press((javax.swing.JButton) button(panel, "保存"));
        press(JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot()).okButton().target());
        // The saved entry is read back by the generated name, so the check covers the stored data
        // and not the panel. Both sides go into TreeSets, so order does not matter and duplicates
        // collapse.
        Meta_FileTableDataModel m = Meta_FileTableDataModel.fromPojo(MF_FileTableDirTreeModel.getPojo(name, false));
        assertEquals(new java.util.TreeSet<Object>(Arrays.asList("EMPNO", "ENAME", "JOB", "HIREDATE", "SAL", "DEPTNO")),
                new java.util.TreeSet<Object>(m.getExcelDataModel().getColumns().keySet()));
    }
}
