/*
 * Tests the stored-procedure designer on two sample procedures: RAISE_SAL, and EMPS_OF_DEPT, which
 * returns a cursor. The designer's toolbar buttons are found by tooltip, and its parameter
 * bindings live in a six-column JXTable that a procedure dragged from the tree's 存储过程 branch fills
 * with one row per parameter. The first test checks that two inputs and one output are bound to
 * me.para_ variables and survive a reload. The second answers the cursor prompts, which bring up
 * the procedure test dialog and run the procedure with one input value. It then confirms the
 * scene-variable dialog and checks that only the scalar input is kept as a binding.
 */
package com.dormelio.agent.dagent.fb;

import static com.dormelio.agent.dagent.fb.DbDesignerFixture.*;
import static com.dormelio.studio.StudioFixture.press;
import static org.junit.Assert.*;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;

import javax.swing.JButton;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.fixture.DialogFixture;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTree;
import org.junit.After;
import org.junit.Test;

/** the stored-procedure designer (and its procedure test for a cursor, which shows the cursor's rows) binds the sample procedure's in and out parameters to scene variables. */
public class DbProcedureDesignerTest
{
    @After
    public void tearDown()
    {
        closeDialogs();
    }

    /**
     * ComponentFinder.find fails when no component or more than one matches, so each tooltip must
     * name exactly one button in the dialog.
     */
    static JButton tool(DialogFixture d, String tip)
    {
        return (JButton) robot().finder().find(d.target(), c -> c instanceof JButton && tip.equals(((JButton) c).getToolTipText()));
    }

    /**
     * The binding table is told apart from other tables in the dialog only by having six columns;
     * it is looked up afresh on each call, so a new dialog after a reload is searched too.
     */
    static JXTable bindings(DialogFixture d)
    {
        return (JXTable) robot().finder().find(d.target(), c -> c instanceof JXTable && ((JXTable) c).getColumnCount() == 6);
    }

    @Test
    public void procedureParametersAreBoundAndKeptOverReload() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "BProcedure", 120, 420);
        DialogFixture d = design(n, BProcedureDesignDialog.class);
        JXTree t = refreshDbTree(d.target());
        dragTreeRow(t, treeRow(t, "存储过程", "RAISE_SAL"), bindings(d));
        // RAISE_SAL gives three parameter rows; the count is read on the event dispatch thread and
        // unboxed with intValue for assertEquals.
        assertEquals(3, GuiActionRunner.execute(() -> bindings(d).getRowCount()).intValue());
        createSceneVars(tool(d, "自动创建情景变量"));
        // An information pane follows scene-variable creation and must be dismissed before the
        // save button can be pressed.
        press(pane("信息").okButton().target());
        closeWith(d.target(), tool(d, "保存退出"));
        assertTrue(n.properties.getPropValAsString("procName").endsWith("RAISE_SAL"));
        // The three parameters split into two inputs and one output.
        assertEquals(2, n.runtimePropBindList_Input.size());
        assertEquals(1, n.runtimePropBindList_Output.size());
        for (WfNodeRuntimePropBindI pb : n.runtimePropBindList_Input.values())
            assertEquals("me.para_" + pb.getRuntimePropKey(), pb.getInputBindingTargetExpress());
        String out = n.runtimePropBindList_Output.values().iterator().next().getOutputBindingTargetVar();
        assertTrue(out, out.startsWith("me.para_"));
        // The node's business description names the output variable after an arrow, so the
        // description is rebuilt from the bindings.
        assertTrue(n.getPojo().getBusinessDesc(), n.getPojo().getBusinessDesc().contains("-> " + out));

        WfNodeRt back = saveAndReload(n);
        DialogFixture d2 = design(back, BProcedureDesignDialog.class);
        assertEquals(3, GuiActionRunner.execute(() -> bindings(d2).getRowCount()).intValue());
        // In the reloaded designer, column 5 of the first model row holds the output variable, so
        // the out binding is shown again after the reload.
        assertEquals(out, GuiActionRunner.execute(() -> bindings(d2).getModel().getValueAt(0, 5)));
        press(tool(d2, "取消设计退出"));
        press(pane("请注意").yesButton().target());
    }

    @Test
    public void cursorProcedureIsTestedWithAValueBeforeItsVariablesAreMade() throws Exception
    {
        WfSubjectRt subj = newFlowWithSubject("dagent");
        WfNodeRt n = dropNode(subj, "BProcedure", 220, 420);
        DialogFixture d = design(n, BProcedureDesignDialog.class);
        JXTree t = refreshDbTree(d.target());
        dragTreeRow(t, treeRow(t, "存储过程", "EMPS_OF_DEPT"), bindings(d));
        // Creating variables for a cursor procedure asks twice; the yes on the 游标绑定提示 pane leads
        // to the TestProcedureDialog looked up next.
        press(tool(d, "自动创建情景变量"));
        press(pane("确认").yesButton().target());
        press(pane("游标绑定提示").yesButton().target());
        // one row per parameter, the cursor first (the return value); a value given, then run
        DialogFixture td = findDialogWith(TestProcedureDialog.class);
        // The \S* allows any qualifier between the alias and the procedure name in the title.
        assertTrue(td.target().getTitle(), td.target().getTitle().matches("存储过程测试：sample/\\S*EMPS_OF_DEPT"));
        JXTable paras = (JXTable) robot().finder().find(td.target(), c -> c instanceof JXTable);
        // Column 3 shows the parameter's database type, column 4 its Java class, and column 5
        // takes the value to run with; "20" is written into the Integer input on row 1.
        assertEquals("REF CURSOR", GuiActionRunner.execute(() -> paras.getValueAt(0, 3)));
        assertEquals("java.lang.Integer", GuiActionRunner.execute(() -> paras.getValueAt(1, 4)));
        GuiActionRunner.execute(() -> paras.setValueAt("20", 1, 5));
        press((JButton) com.dormelio.agent.DesignerSupport.button(td.target(), "执行"));
        // the cursor's rows, department 20's employees, in 输出值 of the return row
        String rows = String.valueOf(GuiActionRunner.execute(() -> paras.getValueAt(0, 7)));
        // The check both requires two employee numbers and rules out a third, so a cursor that
        // ignored the input and returned every row would fail.
        assertTrue(rows, rows.contains("7369") && rows.contains("7566") && !rows.contains("7499"));
        // Closing the test dialog lets creation go on to the scene-variable dialog found next.
        td.close();
        // the cursor gets its own page; the scalar input its scene variable
        DialogFixture sv = findDialogWith(com.dormelio.agent.gui.SceneVarCreatingDialog.class);
        sv.tabbedPane().requireTabTitles("输入绑定", "游标绑定:P0");
        closeWith(sv.target(), (JButton) com.dormelio.agent.DesignerSupport.button(sv.target(), "确定"));
        press(pane("信息").okButton().target());
        closeWith(d.target(), tool(d, "保存退出"));
        WfNodeRt back = saveAndReload(n);
        assertTrue(back.properties.getPropValAsString("procName").endsWith("EMPS_OF_DEPT"));
        // Only the scalar input remains as a binding; the cursor gets no output binding.
        assertEquals(1, back.runtimePropBindList_Input.size());
        WfNodeRuntimePropBindI in = back.runtimePropBindList_Input.values().iterator().next();
        assertEquals("me.para_" + in.getRuntimePropKey(), in.getInputBindingTargetExpress());
        assertTrue(back.runtimePropBindList_Output.isEmpty());
    }
}
