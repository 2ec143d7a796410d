/*
 * Drives the file-table metadata manager dialog end to end with AssertJ Swing. Each test opens the
 * dialog from the studio's 帮助 menu and creates a table through the tree popup and an input pane.
 * It then fills the text, Excel or binary format panel, presses buttons found by their text and
 * answers the option panes that follow. Finally it reads the stored model back through
 * MF_FileTableDirTreeModel.getPojo. The static robot and name counter are shared by all tests,
 * while dlg and panel are set anew before each one. Within a test, newTable comes first, and 读取
 * loads a sample before 分析生成列... can derive columns from it.
 */
package com.dormelio.studio.meta.file.gui;

import static org.junit.Assert.*;

import com.dormelio.agent.DesignerSupport;
import com.dormelio.db.meta.file.model.Meta_FileTableDataModel;
import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.studio.StudioFixture;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.JTree;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** the file-table manager from the 帮助 menu, against the stand-in. */
public class FileTableManagerTest
{
    /**
     * Static so that the static pane and ok helpers can use it; it is reassigned from
     * StudioFixture before every test.
     */
    static Robot robot;
    /**
     * Never reset, so every newTable call in the run gets a larger suffix: "demo.ft.Orders"
     * becomes "demo.ft.Orders1", and the next call gives "demo.ft.Other2". This keeps names from
     * colliding, since most tests leave their tables stored.
     */
    static int seq;
    DialogFixture dlg;
    MF_FileFormatPanel panel;

    @Before
    public void open() throws Exception
    {
        StudioFixture.studio();
        robot = StudioFixture.robot;
        StudioFixture.menu("帮助", "文件表元数据管理");
        dlg = StudioFixture.dialogTitledFrom("元数据-文本数据管理器");
        // The dialog's content pane is cast straight to the format panel, whose fields the tests
        // then reach directly.
        panel = (MF_FileFormatPanel) ((JDialog) dlg.target()).getContentPane();
    }

    @After
    public void close()
    {
        // Runs after every test, and columnsAreCopiedFromADatabaseTable also calls it by hand
        // before reopening the manager with open().
        DesignerSupport.closeStray();
    }

    /** presses the showing button of the manager with that text */
    void press(String text)
    {
        StudioFixture.press((AbstractButton) DesignerSupport.button(panel, text));
    }

    /** the showing option pane whose message holds that text */
    static JOptionPaneFixture pane(String text)
    {
        // Only showing panes match, so a hidden pane left from an earlier step is not picked up.
        // String.valueOf turns a null message into "null" instead of throwing.
        return JOptionPaneFinder.findOptionPane(new GenericTypeMatcher<JOptionPane>(JOptionPane.class) {
            protected boolean isMatching(JOptionPane o)
            {
                // The 20-second timeout gives slow steps such as saving, compiling or publishing
                // time to raise their pane.
                return o.isShowing() && String.valueOf(o.getMessage()).contains(text);
            }
        }).withTimeout(20000).using(robot);
    }

    static void ok(String text)
    {
        // Fails through the finder's timeout if no showing pane's message contains the text.
        StudioFixture.press(pane(text).okButton().target());
    }

    /** 新建 on the tree's popup with nothing selected, the name typed into the input box */
    String newTable(String name)
    {
        // The counter is incremented before it is appended, so the first name in a run ends in 1.
        String full = name + (++seq);
        // Clears the selection so that 新建 is pressed with no tree node selected.
        GuiActionRunner.execute(() -> panel.jtree.clearSelection());
        StudioFixture.press(panel.miNewMeta);
        JOptionPaneFixture o = pane("请输入元数据(文件表)名称");
        // The name field is looked up inside the option pane's own component tree.
        JTextField f = (JTextField) robot.finder().find(o.target(), c -> c instanceof JTextField);
        GuiActionRunner.execute(() -> f.setText(full));
        StudioFixture.press(o.okButton().target());
        // Checks that the editor now shows the new table's name before the caller goes on.
        assertEquals(full, GuiActionRunner.execute(() -> panel.fileTableNameField.getText()));
        return full;
    }

    /** selects the table's leaf; with 2 clicks, double-clicks it as the tree's mouse listener gets it */
    void leaf(String name, int clicks)
    {
        JTree t = panel.jtree;
        GuiActionRunner.execute(() -> {
            // getRowCount covers only visible rows, so a leaf under a collapsed node is not found
            // and the test fails.
            for (int i = 0; i < t.getRowCount(); i++)
                if (name.equals(t.getPathForRow(i).getLastPathComponent().toString())) {
                    t.setSelectionRow(i);
                    java.awt.Rectangle r = t.getRowBounds(i);
                    // The click is built by hand so that its click count is exactly the one asked
                    // for. It lands 5 pixels in from the row's left edge, at half its height, and
                    // dispatchEvent delivers it at once on the event thread.
                    t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                            java.awt.event.InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, clicks, false, java.awt.event.MouseEvent.BUTTON1));
                    return;
                }
            // Reached only when no row's last path component has a toString equal to the name.
            fail("no leaf " + name);
        });
        // Lets the work started by the click finish before the caller asserts on the panel.
        robot.waitForIdle();
    }

    void save(String name)
    {
        press("保存");
        // The confirmation must contain the exact table name after the colon, so a save under
        // another name fails here.
        ok("保存成功: 元数据(文件表):" + name);
    }

    static Meta_FileTableDataModel stored(String name)
    {
        // Reads the stored record directly, bypassing the GUI, so assertions see what was
        // persisted and not what the panel shows.
        return Meta_FileTableDataModel.fromPojo(MF_FileTableDirTreeModel.getPojo(name, false));
    }

    static File xls(String sheet, String[][] rows) throws Exception
    {
        // The temp file is not deleted here; jxl writes it in the older binary .xls format.
        File f = Files.createTempFile("sample", ".xls").toFile();
        WritableWorkbook wb = Workbook.createWorkbook(f);
        WritableSheet s = wb.createSheet(sheet, 0);
        // jxl's Label takes the column before the row, so rows[r][c] lands at row r, column c.
        // Every cell, numbers included, is written as text.
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++)
                s.addCell(new Label(c, r, rows[r][c]));
        // write must come before close, or the workbook reaches the file without its sheet.
        wb.write();
        wb.close();
        return f;
    }

    /** the Excel panel's combo box that offers that item */
    JComboBox<?> combo(String item)
    {
        // A combo box is identified by an item its model offers, with the model cast to
        // DefaultComboBoxModel. The finder's lookup fails if no combo, or more than one, in the
        // Excel panel matches.
        return (JComboBox<?>) robot.finder().find(panel.excelFormatPanel, c -> c instanceof JComboBox
                && ((javax.swing.DefaultComboBoxModel<?>) ((JComboBox<?>) c).getModel()).getIndexOf(item) >= 0);
    }

    String newExcelTable(String name, File sample)
    {
        String full = newTable(name);
        // Switching the file type to Excel makes the Excel format panel the one the later lookups
        // search.
        GuiActionRunner.execute(() -> panel.fileTypeBox.setSelectedItem("Excel文件"));
        if (sample != null) {
            // The sample-path field is the text field in the Excel panel that carries a component
            // popup menu.
            JTextField f = (JTextField) robot.finder().find(panel.excelFormatPanel,
                    c -> c instanceof JTextField && ((JTextField) c).getComponentPopupMenu() != null);
            GuiActionRunner.execute(() -> f.setText(sample.getAbsolutePath()));
            press("读取");
        }
        return full;
    }

    int excelRows()
    {
        // The column model holds one row per defined column, so this counts columns, not sample
        // rows.
        return GuiActionRunner.execute(() -> panel.excelFormatPanel.jtm.getRowCount());
    }

    @Test
    public void excelTableIsAnalysedSavedReopenedCompiledAndDeleted() throws Exception
    {
        // Header plus two data rows; analysing the header gives three columns: id, name and
        // amount.
        File sample = xls("orders", new String[][] { { "id", "name", "amount" }, { "1", "a", "10" }, { "2", "b", "3" } });
        String name = newExcelTable("demo.ft.Orders", sample);
        press("分析生成列...");
        assertEquals(3, excelRows());
        save(name);
        assertNotNull(MF_FileTableDirTreeModel.getPojo(name, false));

        // Opening another table moves the editor off this one, so the double-click below must
        // reload it from the store; the second count of 3 proves the reload.
        newTable("demo.ft.Other");
        leaf(name, 2);
        assertEquals(3, excelRows());
        press("编译");
        DialogFixture src = StudioFixture.dialogTitledFrom("文件表脚本:");
        StudioFixture.press((AbstractButton) DesignerSupport.button(src.target(), "发布"));
        JOptionPaneFixture o = pane("发布成功");
        // The publish message must name the table in parentheses right before 发布成功.
        assertTrue(String.valueOf(o.target().getMessage()).contains("(" + name + ")发布成功"));
        StudioFixture.press(o.requireInformationMessage().okButton().target());

        // A single click only selects the leaf, which the popup's delete item then acts on; 是
        // confirms, and the record is gone afterwards.
        leaf(name, 1);
        StudioFixture.press(panel.miDeleteMeta);
        StudioFixture.press(pane("删除文件表注册:" + name).yesButton().target());
        ok("删除成功");
        assertNull(MF_FileTableDirTreeModel.getPojo(name, false));
    }

    String newTextTable(String name, String sampleText) throws Exception
    {
        String full = newTable(name);
        File f = Files.createTempFile("sample", ".txt").toFile();
        // The sample is written as UTF-8 bytes; an empty string gives an empty file, as
        // anEmptySampleGivesNoColumns uses.
        Files.write(f.toPath(), sampleText.getBytes("UTF-8"));
        final MF_TextFormatPanel tp = panel.textFormatPanel;
        GuiActionRunner.execute(() -> {
            // A comma separator with names on the first line, so "id,name\n1,a\n2,b\n" analyses to
            // the columns id and name.
            tp.fieldEdgeSymbolField.setText(",");
            tp.colNamesOnFirstLineBox.setSelected(true);
            tp.sampleFileField.setText(f.getAbsolutePath());
        });
        press("读取");
        return full;
    }

    @Test
    public void textTableTakesItsColumnsFromTheSampleAndKeepsThem() throws Exception
    {
        String name = newTextTable("demo.ft.Lines", "id,name\n1,a\n2,b\n");
        press("分析生成列...");
        assertEquals(2, GuiActionRunner.execute(() -> panel.textFormatPanel.jtm.getRowCount()).intValue());
        save(name);
        Meta_FileTableDataModel m = stored(name);
        // A text table is stored with file type 1, while binaryTableStaysBinary expects 2.
        assertEquals(1, m.getFileType());
        // The stored key order must match the header order, not just hold the same names.
        assertEquals(Arrays.asList("id", "name"), new ArrayList<Object>(m.getTextDataModel().getColumns().keySet()));
        assertEquals(",", m.getTextDataModel().getFieldEdgeSymbol());
        // the ETL designer's file-table tree hands on the stored table
        java.util.List<?> l = GuiActionRunner.execute(() -> {
            // A fresh tree panel is built and refreshed without being shown, so it reads only what
            // was stored.
            MF_FileTableTreePanel tp = new MF_FileTableTreePanel();
            tp.refresh();
            // TreePath.toString ends with the last component followed by "]", which is why the
            // name is matched with a trailing bracket.
            for (int i = 0; i < tp.jtree.getRowCount(); i++)
                if (tp.jtree.getPathForRow(i).toString().endsWith(name + "]"))
                    tp.jtree.setSelectionRow(i);
            return tp.getTransferableObject();
        });
        // The first transferable object must be the stored table, carrying its name.
        assertEquals(name, ((MetaFileTable) l.get(0)).getFileTableName());
    }

    @Test
    public void cancelTakesBackEditsNotSaved() throws Exception
    {
        String name = newTextTable("demo.ft.Cancel", "a,b\n1,2\n");
        save(name);
        // This edit is never saved, so 取消 must bring the stored comma back.
        GuiActionRunner.execute(() -> panel.textFormatPanel.fieldEdgeSymbolField.setText(";"));
        press("取消");
        assertEquals(",", GuiActionRunner.execute(() -> panel.textFormatPanel.fieldEdgeSymbolField.getText()));
        // Saving after the cancel checks that the discarded ";" does not reach the store.
        save(name);
        assertEquals(",", stored(name).getTextDataModel().getFieldEdgeSymbol());
    }

    @Test
    public void excelFormatPropertiesAreKept() throws Exception
    {
        String name = newExcelTable("demo.ft.Props", xls("orders", new String[][] { { "id" } }));
        GuiActionRunner.execute(() -> {
            // Each combo is found by an item it offers, then set to that item; the sheet-name
            // combo offers "orders" only because 读取 loaded the sample.
            combo("读取指定名字的Sheet").setSelectedItem("读取指定名字的Sheet");
            combo("orders").setSelectedItem("orders");
            combo("关键单元相对坐标").setSelectedItem("关键单元相对坐标");
            combo("非空").setSelectedItem("非空");
        });
        save(name);
        // Opening another table and double-clicking back reloads the saved settings into the
        // panel.
        newTable("demo.ft.Other");
        leaf(name, 2);
        com.dormelio.db.meta.file.model.Meta_ExcelFileDataModel m = stored(name).getExcelDataModel();
        // The four stored values are joined into one string so a mismatch shows them all at once.
        assertEquals("BySheetName ByKeyUnit ByNotNull orders", m.getSheetSelectMode() + " " + m.getDataStartMode().name() + " " + m.getDataChkMode() + " " + m.getDataSheetName());
        // After the reload the combos must show the same choices the user made.
        assertEquals("读取指定名字的Sheet 关键单元相对坐标 非空", GuiActionRunner.execute(() -> combo("读取指定名字的Sheet").getSelectedItem()
                + " " + combo("关键单元相对坐标").getSelectedItem() + " " + combo("非空").getSelectedItem()));
    }

    /** 读取, 分析生成列 and 保存 log nothing about the data-start mode's combo text, and the mode chosen is stored */
    @Test
    public void excelDataStartModeIsStoredWithoutAnError() throws Exception
    {
        // System.err is swapped for an autoflushing UTF-8 buffer and restored in finally, even
        // when an assertion fails.
        java.io.ByteArrayOutputStream err = new java.io.ByteArrayOutputStream();
        java.io.PrintStream old = System.err;
        System.setErr(new java.io.PrintStream(err, true, "UTF-8"));
        try {
            String name = newExcelTable("demo.ft.Start", xls("orders", new String[][] { { "id" }, { "1" } }));
            press("分析生成列...");
            GuiActionRunner.execute(() -> combo("关键单元相对坐标").setSelectedItem("关键单元相对坐标"));
            save(name);
            assertEquals("ByKeyUnit", stored(name).getExcelDataModel().getDataStartMode().name());
        } finally {
            System.setErr(old);
        }
        // The captured log is the assertion message, so any failure prints what was written.
        assertFalse(err.toString("UTF-8"), err.toString("UTF-8").contains("dataStartMode"));
    }

    /** in 关键单元相对坐标 mode 读取 starts at the offsets from the keyword cell; a keyword not in the sheet is reported */
    @Test
    public void keywordModeReadsFromTheKeywordCell() throws Exception
    {
        // "KEY" sits at row 2, column 0. A row offset of 2 and a column offset of 1 put the data
        // start at row 4, column 1, so the first sample row reads "1" and "a".
        newExcelTable("demo.ft.Key", xls("orders", new String[][] { { "title" }, { "" }, { "KEY" }, { "", "id", "name" }, { "", "1", "a" } }));
        JTextField keyword = StudioFixture.field(panel.excelFormatPanel, "grpKeyWordPatternField");
        JTextField rowOffset = StudioFixture.field(panel.excelFormatPanel, "byGrp_xOffsetField");
        JTextField colOffset = StudioFixture.field(panel.excelFormatPanel, "byGrp_yOffsetField");
        GuiActionRunner.execute(() -> {
            combo("关键单元相对坐标").setSelectedItem("关键单元相对坐标");
            keyword.setText("KEY");
            rowOffset.setText("2");
            colOffset.setText("1");
        });
        press("读取");
        // Waits for the read to finish before the sample table is inspected.
        robot.waitForIdle();
        javax.swing.JTable sample = StudioFixture.field(panel.excelFormatPanel, "sampleJTable");
        assertEquals("1 a", GuiActionRunner.execute(() -> sample.getValueAt(0, 0) + " " + sample.getValueAt(0, 1)));
        // A keyword missing from the sheet must raise the pane, which ok answers.
        GuiActionRunner.execute(() -> keyword.setText("NOPE"));
        press("读取");
        ok("未找到相应的关键字");
    }

    /** the table's columns taken from DEPT through 从DB复制结构, with 是 or 否 to 清除原结构吗 */
    void copyDept(boolean clear)
    {
        press("从DB复制结构...");
        DialogFixture db = StudioFixture.dialogTitledFrom("请选择表结构");
        JTree t = (JTree) robot.finder().find(db.target(), c -> c instanceof JTree && c.isShowing());
        AbstractButton refresh = item(t, "刷新元数据");
        // The root is selected before 刷新元数据 is pressed.
        GuiActionRunner.execute(() -> t.setSelectionRow(0));
        StudioFixture.press(refresh);
        int row = com.dormelio.agent.dagent.fb.DbDesignerFixture.treeRow(t, "表", ".DEPT(");
        GuiActionRunner.execute(() -> t.setSelectionRow(row));
        StudioFixture.press(item(t, "复制结构"));
        // The chooser is disposed before the 清除原结构吗? pane is looked up.
        GuiActionRunner.execute(() -> db.target().dispose());
        JOptionPaneFixture o = pane("清除原结构吗?");
        // 是 replaces the table's columns with DEPT's; 否 keeps the existing ones ahead of the
        // copied ones.
        StudioFixture.press((clear ? o.yesButton() : o.noButton()).target());
    }

    String excelColumns()
    {
        return GuiActionRunner.execute(() -> {
            java.util.List<Object> l = new ArrayList<>();
            // Column 1 of the column model holds each column's name.
            for (int i = 0; i < panel.excelFormatPanel.jtm.getRowCount(); i++)
                l.add(panel.excelFormatPanel.jtm.getValueAt(i, 1));
            return l.toString();
        });
    }

    @Test
    public void columnsAreCopiedFromADatabaseTable() throws Exception
    {
        String name = newExcelTable("demo.ft.Dept", xls("dept", new String[][] { { "10", "ACCOUNTING", "NEW YORK" } }));
        copyDept(true);
        // The sample has no header, so the names come only from DEPT.
        assertEquals("[DEPTNO, DNAME, LOC]", excelColumns());
        save(name);
        assertEquals("[DEPTNO, DNAME, LOC]", stored(name).getExcelDataModel().getColumns().keySet().toString());
        // opened again in a new manager, the sample analysed: the columns keep their names
        close();
        open();
        leaf(name, 2);
        press("读取");
        press("分析生成列...");
        // Analysing the headerless sample again must keep the copied names.
        assertEquals("[DEPTNO, DNAME, LOC]", excelColumns());
    }

    /** a binary table is shown and saved as binary */
    @Test
    public void binaryTableStaysBinary() throws Exception
    {
        String name = newTable("demo.ft.Bin");
        GuiActionRunner.execute(() -> panel.fileTypeBox.setSelectedItem("二进制文件"));
        save(name);
        newTable("demo.ft.Other");
        leaf(name, 2);
        assertEquals("二进制文件", GuiActionRunner.execute(() -> panel.fileTypeBox.getSelectedItem()));
        save(name);
        // A binary table stays file type 2 even after it is reloaded and saved again.
        assertEquals(2, stored(name).getFileType());
    }

    /** with 否 to 清除原结构吗 the column the table had, its name typed but not yet taken, is kept beside the copied ones */
    @Test
    public void columnsCopiedWithoutClearingKeepTheOldOne() throws Exception
    {
        String name = newExcelTable("demo.ft.Keep", null);
        // The 新建一行 button is found by its tooltip, because it carries no text.
        StudioFixture.press((AbstractButton) robot.finder().find(panel.excelFormatPanel, c -> c instanceof AbstractButton && "新建一行".equals(((AbstractButton) c).getToolTipText())));
        // The name is only typed into the detail field; copyDept(false) must still keep NOTE as
        // the first column.
        GuiActionRunner.execute(() -> panel.excelFormatPanel.detailPanel.colNameField.setText("NOTE"));
        copyDept(false);
        assertEquals("[NOTE, DEPTNO, DNAME, LOC]", excelColumns());
        save(name);
        assertEquals("[NOTE, DEPTNO, DNAME, LOC]", stored(name).getExcelDataModel().getColumns().keySet().toString());
    }

    /** a column deleted, another added and named in the row editor: the saved list follows. */
    @Test
    public void columnListIsEditedInTheRowEditor() throws Exception
    {
        String name = newTextTable("demo.ft.Cols", "id,name,note\n1,a,x\n");
        press("分析生成列...");
        MF_TextFormatPanel tp = panel.textFormatPanel;
        javax.swing.JTable t = (javax.swing.JTable) robot.finder().find(tp, c -> c instanceof javax.swing.JTable && c.isShowing()
                && ((javax.swing.JTable) c).getModel() == tp.jtm);
        // Index 2 is the note column, so deleting it and adding amount gives [id, name, amount].
        GuiActionRunner.execute(() -> t.setRowSelectionInterval(2, 2));
        StudioFixture.press((AbstractButton) robot.finder().find(tp, c -> c instanceof AbstractButton && "删除选中的行".equals(((AbstractButton) c).getToolTipText())));
        StudioFixture.press((AbstractButton) robot.finder().find(tp, c -> c instanceof AbstractButton && "新建一行".equals(((AbstractButton) c).getToolTipText())));
        GuiActionRunner.execute(() -> tp.detailPanel.colNameField.setText("amount"));
        save(name);
        assertEquals("[id, name, amount]", stored(name).getTextDataModel().getColumns().keySet().toString());
    }

    /** names typed into new rows are kept when 新建 or another row is chosen before 保存 */
    @Test
    public void namesTypedBeforeAnotherRowIsChosenAreKept() throws Exception
    {
        String name = newTextTable("demo.ft.Rows", "id,name\n1,a\n");
        press("分析生成列...");
        MF_TextFormatPanel tp = panel.textFormatPanel;
        AbstractButton add = (AbstractButton) robot.finder().find(tp, c -> c instanceof AbstractButton && "新建一行".equals(((AbstractButton) c).getToolTipText()));
        StudioFixture.press(add);
        GuiActionRunner.execute(() -> tp.detailPanel.colNameField.setText("amount"));
        // Adding a second row while amount is still only typed must not lose it.
        StudioFixture.press(add);
        GuiActionRunner.execute(() -> tp.detailPanel.colNameField.setText("price"));
        javax.swing.JTable t = (javax.swing.JTable) robot.finder().find(tp, c -> c instanceof javax.swing.JTable && ((javax.swing.JTable) c).getModel() == tp.jtm);
        // Choosing another row before 保存 must keep price as well.
        GuiActionRunner.execute(() -> t.setRowSelectionInterval(0, 0));
        save(name);
        assertEquals("[id, name, amount, price]", stored(name).getTextDataModel().getColumns().keySet().toString());
    }

    /** the item of the tree's popup menu with that text */
    static AbstractButton item(JTree t, String text)
    {
        // Only the popup's direct children are searched; an AssertionError carrying the text is
        // thrown when none matches.
        for (java.awt.Component c : t.getComponentPopupMenu().getComponents())
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return (AbstractButton) c;
        throw new AssertionError(text);
    }

    @Test
    public void anEmptySampleGivesNoColumns() throws Exception
    {
        newTextTable("demo.ft.Empty", "");
        press("分析生成列...");
        JOptionPaneFixture o = pane("分析结构失败");
        // The error pane's message must match exactly, not just contain the text.
        o.requireErrorMessage().requireMessage("分析结构失败：失败: 没有样本数据");
        StudioFixture.press(o.okButton().target());
        // A failed analysis leaves the column model empty.
        assertEquals(0, GuiActionRunner.execute(() -> panel.textFormatPanel.jtm.getRowCount()).intValue());
    }

    @Test
    public void aSheetThatDoesNotExistGivesNoSample() throws Exception
    {
        File sample = xls("orders", new String[][] { { "id" }, { "1" } });
        newExcelTable("demo.ft.NoSheet", sample);
        // The sheet-index combo is the one offering "1". Choosing "3" points past the workbook's
        // only sheet, so no sample is read and the analysis fails.
        JComboBox<?> idxBox = combo("1");
        GuiActionRunner.execute(() -> idxBox.setSelectedItem("3"));
        press("读取");
        press("分析生成列...");
        ok("分析结构失败：失败: 没有样本数据");
        // Going back to sheet 1 reads the sample again, giving its one column, id.
        GuiActionRunner.execute(() -> idxBox.setSelectedItem("1"));
        press("读取");
        press("分析生成列...");
        assertEquals(1, excelRows());
    }
}
