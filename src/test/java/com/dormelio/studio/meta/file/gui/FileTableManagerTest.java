package com.dormelio.studio.meta.file.gui;

import static org.junit.Assert.*;

import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.studio.StudioFixture;

import java.awt.Point;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.MouseButton;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JPopupMenuFixture;
import org.assertj.swing.timing.Pause;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** templ-meta E1-E15: the file-table manager from the 帮助 menu, against the stand-in. */
public class FileTableManagerTest
{
    static FrameFixture frame;
    static Robot robot;
    DialogFixture dlg;
    MF_FileFormatPanel panel;

    @Before
    public void open() throws Exception
    {
        frame = StudioFixture.studio();
        robot = StudioFixture.robot;
        frame.menuItemWithPath("帮助", "文件表元数据管理").click();
        dlg = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog d)
            {
                return "元数据-文本数据管理器".equals(d.getTitle()) && d.isShowing();
            }
        }).withTimeout(10000).using(robot);
        panel = (MF_FileFormatPanel) ((JDialog) dlg.target()).getContentPane();
    }

    @After
    public void close()
    {
        // a failed test may leave a message box up: take it down first
        for (java.awt.Window w : java.awt.Window.getWindows())
            if (w.isShowing() && w instanceof JDialog && ((JDialog) w).getContentPane().getComponentCount() > 0
                    && ((JDialog) w).getContentPane().getComponent(0) instanceof javax.swing.JOptionPane)
                GuiActionRunner.execute(() -> w.dispose());
        if (dlg != null)
            dlg.close();
    }

    static GenericTypeMatcher<JButton> button(final String text)
    {
        return new GenericTypeMatcher<JButton>(JButton.class) {
            protected boolean isMatching(JButton b)
            {
                return text.equals(b.getText()) && b.isShowing();
            }
        };
    }

    /** right-click on the tree (on the row of path, or on its empty top when null) and pick an item */
    void popup(String path, String item)
    {
        final JTree tr = panel.jtree;
        if (path != null)
            dlg.tree().clickPath(path);
        else
            GuiActionRunner.execute(() -> tr.clearSelection());
        Point p = GuiActionRunner.execute(() -> {
            if (tr.getSelectionPath() == null)
                return new Point(tr.getWidth() - 5, tr.getHeight() - 5);
            java.awt.Rectangle r = tr.getPathBounds(tr.getSelectionPath());
            return new Point(r.x + 5, r.y + r.height / 2);
        });
        robot.click(tr, p, MouseButton.RIGHT_BUTTON, 1);
        JPopupMenu m = null;
        for (int i = 0; i < 50 && (m = robot.findActivePopupMenu()) == null; i++)
            Pause.pause(100);
        new JPopupMenuFixture(robot, m).menuItemWithPath(item).click();
    }

    static JOptionPaneFixture errorPane()
    {
        return JOptionPaneFinder.findOptionPane(new GenericTypeMatcher<javax.swing.JOptionPane>(javax.swing.JOptionPane.class) {
            protected boolean isMatching(javax.swing.JOptionPane o)
            {
                return o.isShowing() && o.getMessageType() == javax.swing.JOptionPane.ERROR_MESSAGE;
            }
        }).withTimeout(10000).using(robot);
    }

    static JOptionPaneFixture optionPane()
    {
        return JOptionPaneFinder.findOptionPane().withTimeout(10000).using(robot);
    }

    static File xls(String sheet, String[][] rows) throws Exception
    {
        File f = Files.createTempFile("sample", ".xls").toFile();
        WritableWorkbook wb = Workbook.createWorkbook(f);
        WritableSheet s = wb.createSheet(sheet, 0);
        for (int r = 0; r < rows.length; r++)
            for (int c = 0; c < rows[r].length; c++)
                s.addCell(new Label(c, r, rows[r][c]));
        wb.write();
        wb.close();
        return f;
    }

    void newExcelTable(String name, File sample)
    {
        popup(null, "新建");
        JOptionPaneFixture o = optionPane();
        o.textBox().deleteText().enterText(name);
        o.okButton().click();
        dlg.comboBox(new GenericTypeMatcher<javax.swing.JComboBox>(javax.swing.JComboBox.class) {
            protected boolean isMatching(javax.swing.JComboBox b)
            {
                return b == panel.fileTypeBox;
            }
        }).selectItem("Excel文件");
        final MF_ExcelFormatPanel ep = panel.excelFormatPanel;
        JTextField f = (JTextField) robot.finder().find(ep, c -> c instanceof JTextField && ((JTextField) c).getComponentPopupMenu() != null);
        GuiActionRunner.execute(() -> f.setText(sample.getAbsolutePath()));
        dlg.button(button("读取")).click();
    }

    @Test
    public void excelTableIsAnalysedSavedReopenedCompiledAndDeleted() throws Exception
    {
        File sample = xls("orders", new String[][] { { "id", "name", "amount" }, { "1", "a", "10" }, { "2", "b", "3" } });
        newExcelTable("demo.ft.Orders", sample);
        dlg.button(button("分析生成列...")).click();
        assertEquals(3, GuiActionRunner.execute(() -> panel.excelFormatPanel.jtm.getRowCount()).intValue());
        dlg.button(button("保存")).click();
        optionPane().requireMessage("保存成功: 元数据(文件表):demo.ft.Orders").okButton().click();
        MetaFileTable ft = MF_FileTableDirTreeModel.getPojo("demo.ft.Orders", false);
        assertNotNull(ft);

        dlg.tree().doubleClickPath("元数据(文件表)-目录/demo/ft/demo.ft.Orders");
        assertEquals(3, GuiActionRunner.execute(() -> panel.excelFormatPanel.jtm.getRowCount()).intValue());
        dlg.button(button("编译")).click();
        DialogFixture src = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
            protected boolean isMatching(JDialog d)
            {
                return d.getTitle().startsWith("文件表脚本:") && d.isShowing();
            }
        }).withTimeout(10000).using(robot);
        src.button(button("发布")).click();
        JOptionPaneFixture o = optionPane();
        assertTrue(o.target().getMessage().toString(), o.target().getMessage().toString().contains("(demo.ft.Orders)发布成功"));
        o.requireInformationMessage().okButton().click();

        popup("元数据(文件表)-目录/demo/ft/demo.ft.Orders", "删除");
        optionPane().yesButton().click();
        assertNull(MF_FileTableDirTreeModel.getPojo("demo.ft.Orders", false));
    }

    void newTextTable(String name, String sampleText) throws Exception
    {
        popup(null, "新建");
        JOptionPaneFixture o = optionPane();
        o.textBox().deleteText().enterText(name);
        o.okButton().click();
        File f = Files.createTempFile("sample", ".txt").toFile();
        Files.write(f.toPath(), sampleText.getBytes("UTF-8"));
        final MF_TextFormatPanel tp = panel.textFormatPanel;
        GuiActionRunner.execute(() -> {
            tp.fieldEdgeSymbolField.setText(",");
            tp.colNamesOnFirstLineBox.setSelected(true);
            tp.sampleFileField.setText(f.getAbsolutePath());
        });
        dlg.button(button("读取")).click();
    }

    @Test
    public void textTableTakesItsColumnsFromTheSampleAndKeepsThem() throws Exception
    {
        newTextTable("demo.ft.Lines", "id,name\n1,a\n2,b\n");
        dlg.button(button("分析生成列...")).click();
        assertEquals(2, GuiActionRunner.execute(() -> panel.textFormatPanel.jtm.getRowCount()).intValue());
        dlg.button(button("保存")).click();
        optionPane().okButton().click();
        com.dormelio.db.meta.file.model.Meta_FileTableDataModel m = com.dormelio.db.meta.file.model.Meta_FileTableDataModel
                .fromPojo(MF_FileTableDirTreeModel.getPojo("demo.ft.Lines", false));
        assertEquals(1, m.getFileType());
        assertEquals(java.util.Arrays.asList("id", "name"), new java.util.ArrayList<Object>(m.getTextDataModel().getColumns().keySet()));
        assertEquals(",", m.getTextDataModel().getFieldEdgeSymbol());
        // E14: the ETL designer's file-table tree hands on the stored table
        java.util.List<?> l = GuiActionRunner.execute(() -> {
            MF_FileTableTreePanel tp = new MF_FileTableTreePanel();
            tp.refresh();
            for (int i = 0; i < tp.jtree.getRowCount(); i++)
                if (tp.jtree.getPathForRow(i).toString().endsWith("demo.ft.Lines]"))
                    tp.jtree.setSelectionRow(i);
            return tp.getTransferableObject();
        });
        assertEquals("demo.ft.Lines", ((MetaFileTable) l.get(0)).getFileTableName());
    }

    @Test
    public void anEmptySampleGivesNoColumns() throws Exception
    {
        newTextTable("demo.ft.Empty", "");
        dlg.button(button("分析生成列...")).click();
        errorPane().requireMessage("分析结构失败：失败: 没有样本数据").okButton().click();
        assertEquals(0, GuiActionRunner.execute(() -> panel.textFormatPanel.jtm.getRowCount()).intValue());
    }

    @Test
    public void aSheetThatDoesNotExistGivesNoSample() throws Exception
    {
        File sample = xls("orders", new String[][] { { "id" }, { "1" } });
        newExcelTable("demo.ft.NoSheet", sample);
        final MF_ExcelFormatPanel ep = panel.excelFormatPanel;
        final javax.swing.JComboBox idxBox = (javax.swing.JComboBox) robot.finder().find(ep,
                c -> c instanceof javax.swing.JComboBox && ((javax.swing.JComboBox) c).getItemCount() > 1 && "1".equals(((javax.swing.JComboBox) c).getItemAt(1)));
        GuiActionRunner.execute(() -> idxBox.setSelectedItem("3"));
        dlg.button(button("读取")).click();
        dlg.button(button("分析生成列...")).click();
        errorPane().requireMessage("分析结构失败：失败: 没有样本数据").okButton().click();
        GuiActionRunner.execute(() -> idxBox.setSelectedItem("1"));
        dlg.button(button("读取")).click();
        dlg.button(button("分析生成列...")).click();
        assertEquals(1, GuiActionRunner.execute(() -> ep.jtm.getRowCount()).intValue());
    }
}
