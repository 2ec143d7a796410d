/*
 * GUI tests of the ETL node designer. Each test makes a new flow with an ETL node, opens its
 * design dialog, and builds tables, maps and properties by calling the canvas and its graph model
 * on the event thread or by pressing menu items and buttons. It then checks the data model, the
 * design after a save and reload, or the source the designer publishes. open() must run first
 * because it sets the node, dialog and canvas fields that every helper reads. cancel() closes the
 * dialog at the end, and tearDown closes anything left over.
 */
package com.dormelio.agent.dagent.de.fb.etl;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static org.assertj.swing.core.matcher.JButtonMatcher.withText;
import static org.assertj.swing.edt.GuiActionRunner.execute;
import static org.junit.Assert.*;

import com.dormelio.agent.dagent.de.fb.etl.canvas.EtlCanvas;
import com.dormelio.agent.dagent.de.fb.etl.canvas.EtlGraphModel;
import com.dormelio.agent.dagent.de.fb.etl.cell.EtlTableCell;
import com.dormelio.agent.dagent.de.fb.etl.port.EtlMapPort;
import com.dormelio.agent.dagent.de.fb.etl.wiz.transferWiz.TransferBean;
import com.dormelio.agent.dagent.de.fb.etl.wiz.transferWiz.TransferBeanSaver;
import com.dormelio.agent.dagent.etl.model.EtlConst.EtlPortType;
import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.agent.dagent.etl.model.EtlTransferPortID;
import com.dormelio.agent.dagent.etl.model.EtlVarPortID;
import com.dormelio.agent.dagent.etl.pub.Detools;
import com.dormelio.agent.dagent.fb.DatabaseObjectTreePane;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.unit.Meta_NamedQryElement;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.studio.meta.file.gui.MF_FileTableDirTreeModel;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.AbstractButton;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.After;
import org.junit.Test;

/** the ETL designer of a node dropped on a new flow, on tables of the sample database. */
public class EtlNodeDesignerTest
{
    /**
     * The node under test. It is replaced by the reloaded node after saveAndReload.
     */
    WfNodeRt node;
    /**
     * The open design dialog. It is replaced whenever the designer is opened again.
     */
    DialogFixture d;
    /**
     * The canvas of the current dialog. It must be looked up again after each reopen, because gm()
     * reads its model.
     */
    EtlCanvas canvas;

    /**
     * Runs after every test, failed ones included, so a dialog left showing cannot block the next
     * test.
     */
    @After
    public void tearDown()
    {
        closeDialogs();
    }

    /** tables, a transfer and a variable mapped, a condition set; stored on OK, restored after a reload. */
    @Test
    public void designIsDrawnStoredAndRestored() throws Exception
    {
        open();
        assertTrue(d.target().getTitle(), d.target().getTitle().startsWith("设计ETL节点"));
        EtlTableCell[] t2 = sourceAndTarget();
        EtlTableCell emp = t2[0], his = t2[1];
        // A string naming the cell kind is dropped to create a transfer cell, then a variable
        // cell. Both are placed between the two tables, at x 440.
        drop(new StringSelection("create new EtlTransferCell"), 440, 300);
        drop(new StringSelection("create new EtlVarCell"), 440, 380);
        EtlDataModel m = gm().getEtlDataModel();
        // The design holds exactly one transfer and one variable, so the first key of each map is
        // its id.
        int tid = m.getEtlTransferBeans().keySet().iterator().next(), vid = m.getEtlVarsBeans().keySet().iterator().next();
        // The transfer cell, the parent of its out port, is marked as a target through its own
        // menu.
        popup(gm().findEtlPort(EtlPortType.TransferPort, new EtlTransferPortID(tid, Const.Direction.Out)).getParent(), "设为目标");
        EtlMapPort tin = gm().findEtlPort(EtlPortType.TransferPort, new EtlTransferPortID(tid, Const.Direction.In));
        EtlMapPort tout = gm().findEtlPort(EtlPortType.TransferPort, new EtlTransferPortID(tid, Const.Direction.Out));
        EtlMapPort var = gm().findEtlPort(EtlPortType.VarPort, new EtlVarPortID(vid));
        // These five maps are a direct column map, ENAME through the transfer into NOTE, and SAL
        // through the variable into NEW_SAL, for 1 + 2 + 2 = 5 maps.
        map(out(emp, "EMPNO"), in(his, "EMPNO"));
        map(out(emp, "ENAME"), tin);
        map(tout, in(his, "NOTE"));
        map(out(emp, "SAL"), var);
        map(var, in(his, "NEW_SAL"));
        // EMPNO of SAL_HIS already has a map, so this one is refused and the count below stays 5.
        map(out(emp, "JOB"), in(his, "EMPNO")); // a column takes one map only
        assertEquals(5, m.getEtlMapBeans().size());
        // Mapping ENAME into the transfer gives it a default insert expression that names the
        // field f_ename.
        assertEquals(" /* insert: f_ename */", m.getEtlTransferBeans().get(tid).getProperties().getPropValAsString("expression"));
        editProperty(emp, "criteria", "SAL > 1000");
        editProperty(tout.getParent(), "expression", "\"调薪 \" + f_ename");
        // OK stores the design into the node. The wait for the dialog to close comes before
        // saving, so the toolbar save runs without a modal window open.
        StudioFixture.press(d.button(withText("确定")).target());
        waitClosed(d.target());

        WfNodeRt back = saveAndReload(node);
        // The node is updated so that the helpers after the reload refer to the reloaded node.
        node = back;
        d = design(back, EtlDesignDialog.class);
        canvas = (EtlCanvas) robot().finder().find(d.target(), c -> c instanceof EtlCanvas);
        m = gm().getEtlDataModel();
        // The reloaded design must keep both tables, all five lines, the condition, the edited
        // expression and the variable's default name "var" plus its id.
        assertEquals(2, m.getEtlTableBeans().size());
        assertEquals(5, gm().getEtlMapEdges().size());
        assertEquals("SAL > 1000", m.getEtlTableBean("sample", "EMP").getProperties().getPropValAsString("criteria"));
        assertEquals("\"调薪 \" + f_ename", m.getEtlTransferBeans().get(tid).getProperties().getPropValAsString("expression"));
        assertEquals("var" + vid, m.getEtlVarsBeans().get(vid).getProperties().getPropValAsString("varName"));
        cancel();
    }

    /** "选择DB" adds the connection's tree; a table taken from it is put on the canvas once only. */
    @Test
    public void tableFromTheChosenConnectionIsPutOnTheCanvas() throws Exception
    {
        open();
        Container tasks = (Container) robot().finder().find(d.target(), c -> c instanceof org.jdesktop.swingx.JXTaskPane
                && "数据库".equals(((org.jdesktop.swingx.JXTaskPane) c).getTitle()));
        // The first item of the 数据库 task pane's menu opens the source-choice dialog.
        StudioFixture.press((AbstractButton) ((javax.swing.JComponent) tasks).getComponentPopupMenu().getComponent(0));
        DialogFixture sel = StudioFixture.dialogTitled("ETL:数据源选择");
        // The connection is chosen on the event thread, as a Swing list requires.
        execute(() -> ((javax.swing.JList<?>) robot().finder().find(sel.target(), c -> c instanceof javax.swing.JList)).setSelectedValue("sample", false));
        StudioFixture.press(sel.button(withText("确定")).target());
        DatabaseObjectTreePane tp = (DatabaseObjectTreePane) robot().finder().find(d.target(), c -> c instanceof DatabaseObjectTreePane);
        javax.swing.JTree tree = (javax.swing.JTree) robot().finder().find(tp, c -> c instanceof javax.swing.JTree);
        // The root row is selected and the tree's menu is shown, so that its item can be found and
        // pressed.
        JPopupMenu pm = execute(() -> {
            tree.setSelectionRow(0);
            tree.getComponentPopupMenu().show(tree, 5, 5);
            return tree.getComponentPopupMenu();
        });
        StudioFixture.press((AbstractButton) button(pm, "刷新元数据"));
        // The root sits at row 0, so any row found for EMP is above 0.
        int row = treeRow(tree, "表", "EMP");
        assertTrue(row > 0);
        // With EMP's row selected, this takes what a drag of that row would carry.
        Transferable t = execute(() -> {
            tree.setSelectionRow(row);
            return tp.getTransferableObject();
        });
        drop(t, 20, 20);
        EtlTableCell emp = cell("sample", "EMP");
        assertEquals(6, emp.getBean().getColumns().size());
        // Checks the laid-out height of the EMP cell after its six columns were added.
        assertEquals(162, execute(() -> (int) org.jgraph.graph.GraphConstants.getBounds(emp.getAttributes()).getHeight()).intValue());
        // Dropping the same table again brings up a 警告 message. After it is answered, the design
        // still holds only one table.
        drop(t, 300, 20);
        StudioFixture.press(pane("警告").okButton().target());
        assertEquals(1, gm().getEtlDataModel().getEtlTableBeans().size());
        cancel();
    }

    /** deleting a table takes its mapping lines and their maps with it. */
    @Test
    public void deletedTableTakesItsMapsAlong() throws Exception
    {
        open();
        EtlTableCell[] t2 = sourceAndTarget();
        EtlTableCell emp = t2[0], his = t2[1];
        map(out(emp, "EMPNO"), in(his, "EMPNO"));
        map(out(emp, "SAL"), in(his, "OLD_SAL"));
        assertEquals(2, his.getBean().getInMapBeans().size());
        // The cell is selected first, as a right-click on it would leave it selected, and then 删除
        // is run.
        execute(() -> canvas.setSelectionCell(emp));
        popup(emp, "删除");
        // Only SAL_HIS is left: no map beans, no lines, no in-maps on SAL_HIS, and one root cell
        // on the canvas.
        assertEquals(1, gm().getEtlDataModel().getEtlTableBeans().size());
        assertTrue(gm().getEtlDataModel().getEtlMapBeans().isEmpty());
        assertTrue(gm().getEtlMapEdges().isEmpty());
        assertTrue(his.getBean().getInMapBeans().isEmpty());
        assertEquals(1, execute(() -> canvas.getRoots().length).intValue());
        cancel();
    }

    /** a table turned to another by 变更连接属性 and 更新元数据 loses mapped columns; reopened, the design deletes their maps once confirmed. */
    @Test
    public void mapsOfVanishedColumnsAreDeletedOnReopen() throws Exception
    {
        open();
        EtlTableCell[] t2 = sourceAndTarget();
        EtlTableCell emp = t2[0], his = t2[1];
        // DEPTNO exists in DEPT as well, while ENAME does not. So after the switch, one of these
        // two maps refers to a vanished column.
        map(out(emp, "DEPTNO"), in(his, "EMPNO"));
        map(out(emp, "ENAME"), in(his, "NOTE"));
        execute(() -> canvas.setSelectionCell(emp));
        popup(emp, "变更连接属性");
        DialogFixture f = StudioFixture.dialogTitled("变更连接属性:EMP");
        // The text field that holds "EMP" is the table name. It is set to DEPT.
        execute(() -> ((JTextComponent) robot().finder().find(f.target(), c -> c instanceof javax.swing.JTextField
                && "EMP".equals(((javax.swing.JTextField) c).getText()))).setText("DEPT"));
        StudioFixture.press(f.button(withText("确定")).target());
        waitClosed(f.target());
        // 更新元数据 rereads the columns of DEPT and shows a message, which answer() dismisses.
        popup(emp, "更新元数据");
        answer();
        assertEquals("[DEPTNO, DNAME, LOC]", emp.getBean().getColumns().keySet().toString());
        StudioFixture.press(d.button(withText("确定")).target());
        waitClosed(d.target());
        // The designer is opened with invokeLater because it first shows a modal prompt, which
        // would block a call made through execute.
        SwingUtilities.invokeLater(() -> { // as a double-click on the node
            canvas().setSelectionCell(canvas().getModel().getWfNodeCell(node.getNodeId()));
            canvas().designSelectionCell();
        });
        // Answering yes to 提示 confirms deleting the maps of vanished columns.
        StudioFixture.press(pane("提示").yesButton().target());
        d = findDialogWith(EtlDesignDialog.class);
        canvas = (EtlCanvas) robot().finder().find(d.target(), c -> c instanceof EtlCanvas);
        // Of the two maps, ENAME→NOTE is gone and DEPTNO→EMPNO is kept, so 2 − 1 = 1 map and 1
        // line remain.
        assertEquals(1, gm().getEtlDataModel().getEtlMapBeans().size());
        assertEquals(1, gm().getEtlMapEdges().size());
        cancel();
    }

    /** the source of a two-table design, its condition applied, is generated; published, it compiles on the server. */
    @Test
    public void generatedSourceIsPublished() throws Exception
    {
        open();
        EtlTableCell[] t2 = sourceAndTarget();
        EtlTableCell emp = t2[0], his = t2[1];
        map(out(emp, "EMPNO"), in(his, "EMPNO"));
        map(out(emp, "HIREDATE"), in(his, "CHG_TIME"));
        map(out(emp, "SAL"), in(his, "NEW_SAL"));
        map(out(emp, "ENAME"), in(his, "NOTE"));
        editProperty(emp, "criteria", "SAL > 1000");
        // A one-element array serves as an out parameter, so publish can hand back the generated
        // source as well as the message.
        String[] text = new String[1];
        String msg = publish(text);
        // The select lists the source columns in the order they were mapped, with the condition in
        // the where clause. The insert has one placeholder for each of the four mapped target
        // columns.
        assertTrue(text[0], text[0].contains("\"select EMPNO,HIREDATE,SAL,ENAME from PUBLIC.EMP where SAL > 1000\""));
        assertTrue(text[0], text[0].contains("insert into PUBLIC.SAL_HIS (EMPNO,CHG_TIME,NEW_SAL,NOTE) values (?,?,?,?)"));
        assertTrue(msg, msg.contains("发布成功"));
        cancel();
    }

    /** a map between columns of other types fails to compile until the line is given a conversion (drawn red). */
    @Test
    public void mapOfDifferingTypesNeedsAConversion() throws Exception
    {
        open();
        EtlTableCell[] t2 = sourceAndTarget();
        EtlTableCell emp = t2[0], his = t2[1];
        map(out(emp, "EMPNO"), in(his, "EMPNO"));
        // SAL is a BigDecimal and NOTE is a String, so this map connects different types.
        map(out(emp, "SAL"), in(his, "NOTE"));
        // NOTE has a single in-map, so the first map found for its port is the SAL map.
        EtlMapBean mb = gm().getEtlDataModel().findInMaps(in(his, "NOTE").getPortID()).iterator().next();
        assertEquals("java.math.BigDecimal", mb.getProperties().getPropValAsString("varType"));
        assertEquals("java.lang.String", mb.getProperties().getPropValAsString("insertVarType"));
        String msg = publish(null);
        assertTrue(msg, msg.contains("发布失败"));
        // The line is looked up by the map's connection id.
        EtlMapEdge e = gm().getEtlMapEdges().get(mb.getConnectionId());
        // invokeLater is used because the conversion dialog is modal and would block an execute
        // call.
        SwingUtilities.invokeLater(() -> {
            canvas.setSelectionCell(e);
            canvas.designSelectionCell(); // a double-click on the line
        });
        DialogFixture x = StudioFixture.dialogTitled("转换表达式");
        // The conversion refers to the source column as f_sal, the same f_ plus lower-case column
        // form as f_ename above.
        execute(() -> ((JTextComponent) robot().finder().find(x.target(), c -> c instanceof javax.swing.JTextArea)).setText("String.valueOf(f_sal)"));
        StudioFixture.press(x.button(withText("确定")).target());
        waitClosed(x.target());
        assertEquals("String.valueOf(f_sal)", mb.getProperties().getPropValAsString("convertExpress"));
        // A line that carries a conversion is drawn red.
        assertEquals(java.awt.Color.red, e.getLineColor());
        msg = publish(null);
        assertTrue(msg, msg.contains("发布成功"));
        cancel();
    }

    /** a stored file table dropped as the file-table tree hands it on; 更新元数据 reads it again by name. */
    @Test
    public void fileTableIsPutOnTheCanvasAndReadAgain() throws Exception
    {
        open();
        com.dormelio.db.meta.file.model.Meta_FileTableDataModel m = new com.dormelio.db.meta.file.model.Meta_FileTableDataModel();
        // A name suffix made from the clock keeps repeated runs from saving over the same file
        // table.
        m.setFileTableMetaName("demo.ft.EtlLines" + System.nanoTime() % 100000);
        com.dormelio.db.meta.unit.Meta_DbColumn c = new com.dormelio.db.meta.unit.Meta_DbColumn();
        c.setSqlName("id");
        c.setSqlTypeName("String");
        m.getTextDataModel().getColumns().put("id", c);
        // The column list is rebuilt after the column is put into the map.
        m.getTextDataModel().rebuildColumnList();
        // The save is posted to run later on the event thread because it shows a modal 保存成功
        // message. That message is answered on the next line.
        execute(() -> SwingUtilities.invokeLater(() -> new MF_FileTableDirTreeModel(new com.dormelio.pub.gui.WfTreeNode(
                com.dormelio.pub.gui.WfTreeNode.TreeNodeType.Branch, "文件表")).saveMetaFileTable(m)));
        StudioFixture.press(StudioFixture.pane("保存成功").okButton().target());
        // The list is tagged "FileTables" and holds the stored table's object, as the file-table
        // tree's drag hands it on.
        TransferableArrayList<Object> l = new TransferableArrayList<>("FileTables");
        l.add(MF_FileTableDirTreeModel.getPojo(m.getWholeClassName(), false));
        drop(l, 20, 20);
        EtlTableBean b = gm().getEtlDataModel().getEtlTableBeans().values().iterator().next();
        assertEquals("[id]", b.getColumns().keySet().toString());
        // 更新元数据 reads the file table again by its name, so the same single column id must remain.
        popup(gm().getEtlTableCell(b.getTableId()), "更新元数据");
        assertEquals("[id]", b.getColumns().keySet().toString());
        cancel();
    }

    /** the dynamic query of the tree, given its SQL and structure, becomes a source table of the query's columns; "编辑" cancelled keeps it. */
    @Test
    public void dynamicQueryBecomesASourceTable() throws Exception
    {
        open();
        Meta_NamedQryElement q = new Meta_NamedQryElement("", new com.dormelio.service.meta.dialect.GeneralMetaTool());
        // This name makes the drop open the SQL structure dialog instead of adding a stored table.
        q.setName("__dyn_query__");
        TransferableArrayList<Object> l = new TransferableArrayList<>("DataObjects");
        l.getProperties().setProperty("alias", "sample");
        l.add(q);
        drop(l, 20, 20);
        DialogFixture x = StudioFixture.dialogTitled("SQL查询结构获取");
        // The dialog has two text panes. The one nearest the top of the screen takes the SQL.
        execute(() -> ((JTextComponent) robot().finder().findAll(x.target(), c -> c instanceof javax.swing.JTextPane).stream()
                .min(java.util.Comparator.comparingInt(c -> c.getLocationOnScreen().y)).get()) // the upper pane holds the SQL
                .setText("select e.EMPNO, d.DNAME from EMP e join DEPT d on e.DEPTNO = d.DEPTNO"));
        StudioFixture.press(x.button(withText("获取结构")).target());
        StudioFixture.press(x.button(withText("推荐实体名称")).target());
        StudioFixture.press(x.button(withText("确定")).target());
        waitClosed(x.target());
        EtlTableBean b = gm().getEtlDataModel().getEtlTableBeans().values().iterator().next();
        // The columns are the two select items, in order, with their table aliases dropped.
        assertEquals("[EMPNO, DNAME]", b.getColumns().keySet().toString());
        assertTrue(b.getTableName(), b.getTableName().startsWith("qry_"));
        assertTrue(b.isSourceFlag());
        assertTrue(b.getProperties().getPropValAsString("sql").startsWith("select e.EMPNO"));
        String name = b.getTableName();
        // Opening 编辑 and cancelling it must leave the name and both columns unchanged.
        popup(gm().getEtlTableCell(b.getTableId()), "编辑"); // opened again and cancelled: nothing changes
        DialogFixture y = StudioFixture.dialogTitled("SQL查询结构获取");
        StudioFixture.press(y.button(withText("取消")).target());
        waitClosed(y.target());
        assertEquals(name, b.getTableName());
        assertEquals(2, b.getColumns().size());
        // 输入绑定到...: the query bound to a flow variable stays bound when the query is edited again
        propertyMenu(gm().getEtlTableCell(b.getTableId()), "sql", "输入绑定到...");
        DialogFixture v = WindowFinder.findDialog(com.dormelio.pub.gui.FlowVarsSelectDialog.class).withTimeout(10000).using(robot());
        javax.swing.JTree vars = (javax.swing.JTree) robot().finder().find(v.target(), c -> c instanceof javax.swing.JTree);
        // getRowCount is read again on every pass, so rows that appear as branches expand are
        // expanded too. The flowName variable's row is then selected.
        execute(() -> {
            for (int r = 0; r < vars.getRowCount(); r++)
                vars.expandRow(r);
            for (int r = 0; r < vars.getRowCount(); r++)
                if (vars.getPathForRow(r).getLastPathComponent().toString().startsWith("flowName "))
                    vars.setSelectionRow(r);
        });
        StudioFixture.press(v.button(withText("确定")).target());
        // The binding replaces the SQL in the sql property with a reference to the flow variable.
        assertEquals("@bind:flow.flowName", b.getProperties().getPropValAsString("sql"));
        popup(gm().getEtlTableCell(b.getTableId()), "编辑");
        DialogFixture z = StudioFixture.dialogTitled("SQL查询结构获取");
        execute(() -> ((JTextComponent) robot().finder().findAll(z.target(), c -> c instanceof javax.swing.JTextPane).stream()
                .min(java.util.Comparator.comparingInt(c -> c.getLocationOnScreen().y)).get()).setText("select e.EMPNO, e.ENAME from EMP e"));
        StudioFixture.press(z.button(withText("获取结构")).target());
        StudioFixture.press(z.button(withText("确定")).target());
        waitClosed(z.target());
        // Editing the query again puts the new SQL into tsql, while sql keeps the binding.
        assertEquals("select e.EMPNO, e.ENAME from EMP e", b.getProperties().getPropValAsString("tsql"));
        assertEquals("@bind:flow.flowName", b.getProperties().getPropValAsString("sql"));
        cancel();
    }

    /** Generates the source (toolbar), publishes it and answers the message; returns the message, the source in text[0]. */
    String publish(String[] text)
    {
        // The toolbar button is found by its tooltip, because it has no text.
        StudioFixture.press((AbstractButton) robot().finder().find(d.target(), c -> c instanceof AbstractButton
                && "生成ETL源码并编译发布".equals(((AbstractButton) c).getToolTipText())));
        // The source window's title is built from the package and class names that Detools derives
        // from the flow and node names.
        DialogFixture src = StudioFixture.dialogTitled("ETL脚本:" + Detools.getEtlPackageName(node.flowBuild.getFlowName(), node.getNodeName()) + "."
                + Detools.getEtlClassName(node.getNodeName()));
        // The source is read only when the caller passed an array for it.
        if (text != null)
            text[0] = execute(() -> ((JTextComponent) robot().finder().find(src.target(), c -> c instanceof javax.swing.JTextArea)).getText());
        StudioFixture.press((AbstractButton) button(src.target(), "发布"));
        String msg = answer();
        // The source window is cancelled if it is still showing after the message, and then the
        // helper waits until it has closed.
        if (src.target().isShowing())
            StudioFixture.press((AbstractButton) button(src.target(), "取消"));
        waitClosed(src.target());
        return msg;
    }

    /** the wizard matches EMP of one connection to EMP of another, column by column, and draws the maps. */
    @Test
    public void batchWizardMapsTablesOfTwoConnections() throws Exception
    {
        EtlTableCell src = twoConnections(), dst = cell("dw", "EMP");
        DialogFixture w = wizard();
        // The wizard pairs the tables first and then their columns. Its message reports the number
        // of matched columns, six for EMP against EMP.
        StudioFixture.press(w.button("matchTableMapButton").target());
        StudioFixture.press(w.button("matchAllCollMapButton").target());
        assertEquals("合计匹配的列数：6", answer());
        StudioFixture.press(w.button(withText("创建ETL映射")).target());
        waitClosed(w.target());
        // Creating the maps draws one line for each matched column. It also marks the wizard's
        // source table as the source and its destination table as the target.
        assertEquals(6, gm().getEtlMapEdges().size());
        assertTrue(src.getBean().isSourceFlag() && dst.getBean().isTargetFlag());
        assertEquals(6, dst.getBean().getInMapBeans().size());
        cancel();
    }

    /** a conversion rule read into the rule editor is given by the wizard to the maps of its types and columns. */
    @Test
    public void conversionRuleIsAppliedByTheWizard() throws Exception
    {
        twoConnections();
        // The rule applies to maps from BigDecimal to BigDecimal whose destination column matches
        // SAL. ${field} stands for the source field.
        TransferBean rule = new TransferBean("java.math.BigDecimal", "java.math.BigDecimal", "${field}.setScale(2)");
        rule.setDPattern("SAL");
        TransferBeanSaver saver = new TransferBeanSaver();
        saver.getBeans().add(rule);
        // A temporary file holds the serialized rules, so the test needs no rule file of its own.
        String file = java.io.File.createTempFile("etlrules", ".ser").getPath();
        com.dormelio.pub.tools.Filetool.saveSerializeFile(file, saver); // a rule file saved by the editor before
        DialogFixture w = wizard();
        StudioFixture.press(w.button("transferSettingsButton").target());
        DialogFixture r = StudioFixture.dialogTitled("映射表达式向导");
        execute(() -> r.textBox("mapFileField").target().setText(file));
        StudioFixture.press(r.button("readButton").target());
        StudioFixture.press(r.button("closeButton").target());
        waitClosed(r.target());
        StudioFixture.press(w.button("matchTableMapButton").target());
        StudioFixture.press(w.button("matchAllCollMapButton").target());
        answer();
        StudioFixture.press(w.button(withText("创建ETL映射")).target());
        waitClosed(w.target());
        StringBuilder sb = new StringBuilder();
        for (EtlMapEdge e : gm().getEtlMapEdges().values())
            sb.append(e.getMapBean().getProperties().getPropValAsString("convertExpress")).append(e.getLineColor().equals(java.awt.Color.black) ? ";" : "!");
        // Six lines are checked. Five have no conversion and are black, giving ";". The SAL line
        // has ${field} replaced by f_sal and a colour other than black, giving
        // "f_sal.setScale(2)!". The order follows the iteration order of the edge map's values.
        assertEquals(";;;;f_sal.setScale(2)!;", sb.toString());
        cancel();
    }

    /** A design on a new node with EMP of the sample database and EMP of a second connection "dw" to it; returns the first. */
    EtlTableCell twoConnections() throws Exception
    {
        open();
        LocalMetaDataContainer meta = BstudioGlobal.getApp().getLocalMetaDataContainer();
        HibDataConnect s = meta.getHibDataConnect("sample", false, new Ret());
        // The second connection, dw, copies the database type, dialect and connection arguments of
        // sample. So it reaches the same database, and EMP exists under both names.
        HibDataConnect dw = new HibDataConnect(1, "dw", "数据仓库", s.getDbTypeString(), null, 2, s.getDialect(), "", false, true, true, false, "");
        dw.setArgValues(s.getArgValues());
        // The new connection has to be saved before getTablesFromDataConnect can list its tables
        // in table().
        assertTrue(meta.saveHdcProperties(dw).isRetSuccess()); // as the manager's connection panel saves a new one
        EtlTableCell src = table("sample", "EMP", 20, 20);
        table("dw", "EMP", 520, 20);
        return src;
    }

    /** The batch-mapping wizard (toolbar 批量映射), from sample to dw. */
    DialogFixture wizard()
    {
        StudioFixture.press(d.button(withText("批量映射")).target());
        DialogFixture w = StudioFixture.dialogTitled("ETL批量匹配向导");
        // The source and destination connections are chosen on the event thread before the wizard
        // is used.
        execute(() -> {
            w.comboBox("sourceAliasBox").target().setSelectedItem("sample");
            w.comboBox("destAliasBox").target().setSelectedItem("dw");
        });
        return w;
    }

    /** Presses OK on the message showing; returns its text. */
    static String answer()
    {
        // The pane is kept so that its message can still be read after OK has closed it. The
        // search waits up to 20 seconds.
        javax.swing.JOptionPane op = (javax.swing.JOptionPane) org.assertj.swing.finder.JOptionPaneFinder.findOptionPane()
                .withTimeout(20000).using(robot()).target();
        StudioFixture.press(new org.assertj.swing.fixture.JOptionPaneFixture(robot(), op).okButton().target());
        return String.valueOf(op.getMessage());
    }

    void open() throws Exception
    {
        // Each call makes a new flow, with an ETL node at 320,120 on a 'dagent' subject. It then
        // opens that node's designer and fills the three fields.
        node = dropNode(newFlowWithSubject("dagent"), "ETL", 320, 120);
        d = design(node, EtlDesignDialog.class);
        canvas = (EtlCanvas) robot().finder().find(d.target(), c -> c instanceof EtlCanvas);
    }

    void cancel()
    {
        StudioFixture.press(d.button(withText("取消")).target());
        // Cancelling asks for confirmation in a 小心 message, which is answered yes.
        StudioFixture.press(pane("小心").yesButton().target());
        waitClosed(d.target());
    }

    EtlGraphModel gm()
    {
        return canvas.getModel();
    }

    /** Hands what a drag carries to the canvas's drop target, the graph model, as a drop at (x,y). */
    void drop(Transferable t, int x, int y)
    {
        // The fake drop event returns the given transferable, and its acceptDrop and dropComplete
        // do nothing, so no real drag session is needed. It is posted with invokeLater so that a
        // modal dialog opened by the drop does not block the test thread. waitForIdle then lets
        // the drop run.
        SwingUtilities.invokeLater(() -> gm().drop(new DropTargetDropEvent(canvas.getDropTarget().getDropTargetContext(), new Point(x, y),
                DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
            public Transferable getTransferable()
            {
                return t;
            }

            public void acceptDrop(int a)
            {
            }

            public void dropComplete(boolean ok)
            {
            }
        }));
        robot().waitForIdle();
    }

    /** Drops the table as the database tree's drag carries it; returns its cell. */
    EtlTableCell table(String alias, String name, int x, int y)
    {
        TransferableArrayList<Object> l = new TransferableArrayList<>("DataObjects");
        l.getProperties().setProperty("alias", alias);
        // Only tables of that name on the connection are added. If none exists, the list stays
        // empty.
        for (Meta_TableElement t : BstudioGlobal.getApp().getLocalMetaDataContainer().getTablesFromDataConnect(alias, false).values())
            if (name.equals(t.getName()))
                l.add(t);
        drop(l, x, y);
        // This returns null when the drop created no bean for the alias and name.
        return cell(alias, name);
    }

    EtlTableCell cell(String alias, String name)
    {
        return execute(() -> {
            EtlTableBean b = gm().getEtlDataModel().getEtlTableBean(alias, name);
            return b == null ? null : gm().getEtlTableCell(b.getTableId());
        });
    }

    EtlMapPort out(EtlTableCell c, String col)
    {
        // Ports are keyed by column name. A name the table lacks gives null.
        return c.getOutPorts().get(col);
    }

    EtlMapPort in(EtlTableCell c, String col)
    {
        return c.getInPorts().get(col);
    }

    /** A line drawn in connect mode from port to port. */
    void map(EtlMapPort s, EtlMapPort t)
    {
        execute(() -> canvas.connect(s, t, true));
    }

    /** The item of the cell's right-click menu, run as a click on it runs it. */
    void popup(Object cell, String item)
    {
        // The menu is built for the cell but not shown. Its items are found by button(), which
        // looks through the menu's direct children.
        JPopupMenu pm = execute(() -> canvas.createPopupMenu(new Point(), cell));
        StudioFixture.press((AbstractButton) button(pm, item));
    }

    static Component button(Container in, String text)
    {
        // The items of a menu that is not shown would fail the finder's isShowing test, so a
        // menu's direct children are searched first. Any other container goes to the finder.
        for (Component c : in instanceof JPopupMenu ? ((JPopupMenu) in).getComponents() : new Component[0])
            if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))
                return c;
        return robot().finder().find(in, c -> c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) && c.isShowing());
    }

    /** EMP put on the canvas as the source, SAL_HIS as the target. */
    EtlTableCell[] sourceAndTarget()
    {
        // The two tables are placed 500 pixels apart, and then they are marked as source and
        // target through their menus.
        EtlTableCell emp = table("sample", "EMP", 20, 20), his = table("sample", "SAL_HIS", 520, 20);
        popup(emp, "设为源");
        popup(his, "设为目标");
        return new EtlTableCell[] { emp, his };
    }

    /** Selects the cell, picks the property's row and that item of the property sheet's menu. */
    void propertyMenu(Object cell, String key, String item)
    {
        // The property table is the one inside the designer's property panel. This keeps it apart
        // from other tables in the dialog.
        JTable t = (JTable) robot().finder().find(d.target(), c -> c instanceof JTable && SwingUtilities.getAncestorOfClass(
                com.dormelio.agent.dagent.de.fb.etl.prop.EtlPropertyPanel.class, c) != null);
        JPopupMenu pm = execute(() -> {
            // Selecting the cell makes the property panel show that cell's properties. The key's
            // row is then selected, so the menu item acts on that property.
            canvas.setSelectionCell(cell);
            for (int r = 0; r < t.getRowCount(); r++)
                if (key.equals(t.getValueAt(r, 0)))
                    t.setRowSelectionInterval(r, r);
            t.getComponentPopupMenu().show(t, 5, 5);
            return t.getComponentPopupMenu();
        });
        StudioFixture.press((AbstractButton) button(pm, item));
    }

    /** "编辑属性" of the cell's property, the text applied. */
    void editProperty(Object cell, String key, String text)
    {
        // 编辑属性 opens a dialog titled 属性: plus the key. The text is set there and applied with 应用.
        propertyMenu(cell, key, "编辑属性");
        DialogFixture e = StudioFixture.dialogTitled("属性:" + key);
        execute(() -> ((JTextComponent) robot().finder().find(e.target(), c -> c instanceof javax.swing.JTextArea)).setText(text));
        StudioFixture.press((AbstractButton) button(e.target(), "应用"));
        waitClosed(e.target());
    }

    static void waitClosed(Window w)
    {
        // Polls until the window is no longer showing. After 20 seconds, Pause fails the test.
        Pause.pause(new Condition("closed " + w) {
            public boolean test()
            {
                return !w.isShowing();
            }
        }, 20000);
    }
}
