/*
 * Tests the flow designer's property-edit plug-ins on sub-flow, batch, manual-task and
 * create-table nodes by driving their Swing dialogs through DesignerSupport. Most tests start a
 * new flow, add nodes, and open a plug-in by property name. They find its dialog by the pane or
 * dialog class it holds, set components on the event thread through GuiActionRunner, and close it
 * by a button label. The node's properties are then checked, mostly after saveAndReload so the
 * stored form is covered too. setSpinners and firstOf59 fill duration spinners, and pickAndOk and
 * firstTree pick an entry in a locater dialog's tree.
 */
package com.dormelio.bstudio.propsheet;

import static org.junit.Assert.*;

import com.dormelio.agent.DesignerSupport;
import com.dormelio.studio.StudioFixture;
import com.dormelio.bstudio.propsheet.plugin.edit.DelayLenEditPlugin;
import com.dormelio.bstudio.propsheet.plugin.edit.FlowArgsDefindDialog;
import com.dormelio.bstudio.propsheet.plugin.edit.FlowSelectDialog;
import com.dormelio.bstudio.propsheet.plugin.edit.PropEditPlugin;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.util.TimeLenSelectPane;
import com.dormelio.studio.agent.magent.edit.MPositionLocaterDialog;
import com.dormelio.studio.agent.magent.edit.OrgnizationLocaterDialog;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.Container;

import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTree;

import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.assertj.swing.fixture.JTreeFixture;
import org.junit.After;
import org.junit.Test;

/** property-edit plug-ins, the sub-flow designers and the organisation selectors. */
public class PropertyPluginsAndSubFlowTest
{
    @After
    public void tidy()
    {
        DesignerSupport.closeStray();
    }

    /**
     * Looks up the button with that text through DesignerSupport.button and presses it with
     * StudioFixture.press, which queues the click on the event thread, so a modal dialog the click
     * opens does not block the test thread.
     */
    static void click(Container in, String text)
    {
        StudioFixture.press((javax.swing.AbstractButton) DesignerSupport.button(in, text));
    }

    /**
     * Sets every showing JSpinner in the container and tells the fields apart only by their
     * model's maximum. The one with maximum 23 gets hours, the first with maximum 59 gets minutes,
     * and every other spinner gets 0. Example: (1, 30) gives days 0, hours 1, minutes 30, seconds
     * 0 and ms 0. Every found spinner must use a SpinnerNumberModel, or the cast throws
     * ClassCastException.
     */
    static void setSpinners(Container in, int hours, int minutes)
    {
        // The finder result is copied into a list so the loop can compare a spinner's position,
        // through indexOf, with the position firstOf59 reports.
        java.util.List<java.awt.Component> l = new java.util.ArrayList<>(DesignerSupport.robot().finder().findAll(in,
                c -> c instanceof JSpinner && c.isShowing()));
        // Values are set inside GuiActionRunner.execute so the spinner models change on the event
        // thread.
        GuiActionRunner.execute(() -> {
            for (java.awt.Component c : l) {
                JSpinner sp = (JSpinner) c;
                javax.swing.SpinnerNumberModel m = (javax.swing.SpinnerNumberModel) sp.getModel();
                // the spinners: days (max 9999), hours (23), minutes/seconds (59), ms (999)
                if (m.getMaximum().equals(23))
                    sp.setValue(hours);
                else if (m.getMaximum().equals(59) && l.indexOf(c) == firstOf59(l))
                    sp.setValue(minutes);
                else
                    sp.setValue(0);
            }
        });
    }

    /**
     * Returns the index of the first spinner whose maximum is 59, or -1 when there is none;
     * setSpinners calls it once per spinner, so the list is rescanned each time.
     */
    static int firstOf59(java.util.List<java.awt.Component> l)
    {
        for (int i = 0; i < l.size(); i++)
            if (((javax.swing.SpinnerNumberModel) ((JSpinner) l.get(i)).getModel()).getMaximum().equals(59))
                return i;
        return -1;
    }

    /** 1 h 30 min as a time-length string and as 5400 seconds, kept after a save and reload. */
    @Test
    public void delayAsTextAndAsSeconds() throws Exception
    {
        DesignerSupport.newFlow("Delay");
        WfNodeRt n = DesignerSupport.addNode("sys", "SyncSubFlow");
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("waitLen");
        DialogFixture d = DesignerSupport.dialogWith(TimeLenSelectPane.class);
        // Both waitLen and waitSeconds are edited through the same TimeLenSelectPane dialog with
        // the same 1 h 30 min; only the stored form differs.
        setSpinners(d.target(), 1, 30);
        DesignerSupport.closeBy(d.target(), "确定");
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("waitSeconds");
        d = DesignerSupport.dialogWith(TimeLenSelectPane.class);
        setSpinners(d.target(), 1, 30);
        DesignerSupport.closeBy(d.target(), "确定");
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        // waitLen holds the duration as minutes, 60 + 30 = "90M". parseTimeLen returns
        // milliseconds, so 5,400,000 / 1000 = 5400. waitSeconds stores 3600 + 1800 = "5400"
        // directly.
        assertEquals("90M", r.getPropValAsString("waitLen"));
        assertEquals(5400L, TimeLenSelectPane.parseTimeLen(r.getPropValAsString("waitLen")) / 1000);
        assertEquals("5400", r.getPropValAsString("waitSeconds"));
    }

    /** Malformed durations: unreadable parts are dropped, units combine. */
    @Test
    public void malformedDuration()
    {
        // A text with no readable part parses to 0 instead of throwing.
        assertEquals(0L, TimeLenSelectPane.parseTimeLen("abc"));
        // Upper- and lower-case units both parse, and text between the parts is skipped: 1 h =
        // 3,600,000 ms plus 30 min = 1,800,000 ms gives 5,400,000.
        assertEquals(5400000L, TimeLenSelectPane.parseTimeLen("1H30M"));
        assertEquals(5400000L, TimeLenSelectPane.parseTimeLen("1h x 30m"));
        // Formatting does not split back into hours: 5,400,000 ms is written as whole minutes,
        // "90M".
        assertEquals("90M", TimeLenSelectPane.formatTimeLen(5400000L));
    }

    /** choose the sub-flow from the base, then make scene variables from its input arguments. */
    @Test
    public void chooseSubFlowAndCreateSceneVars() throws Exception
    {
        // The callee gets an input argument custId, type flag 's', on its in-args node. It is
        // saved to the base so FlowSelectDialog can list it while the caller is open; the save
        // report must contain "成功".
        WfFlowBuildRt sub = DesignerSupport.newFlow("Callee");
        String subName = sub.getFlowName();
        GuiActionRunner.execute(() -> sub.getInArgsNode().properties.setProp("custId", "", 's'));
        assertTrue(DesignerSupport.save().contains("成功"));
        DesignerSupport.newFlow("Caller");
        WfNodeRt n = DesignerSupport.addNode("sys", "SyncSubFlow");
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("subFlowName");
        DialogFixture d = DesignerSupport.dialogWith(FlowSelectDialog.class);
        JTree tree = (JTree) DesignerSupport.robot().finder().find(d.target(), c -> c instanceof JTree);
        // A row matches when the full flow name ends with the text of the row's last path
        // component; -1 means no row matched.
        int row = GuiActionRunner.execute(() -> {
            for (int i = 0; i < tree.getRowCount(); i++)
                if (subName.endsWith(String.valueOf(tree.getPathForRow(i).getLastPathComponent())))
                    return i;
            return -1;
        });
        assertTrue("flow in the tree", row >= 0);
        // Clicking selects the row; OK then writes the full flow name into subFlowName, which is
        // checked on the live node before any reload.
        new JTreeFixture(DesignerSupport.robot(), tree).clickRow(row);
        DesignerSupport.closeBy(d.target(), "确定");
        assertEquals(subName, n.getPropValAsString("subFlowName"));

        DialogFixture dd = DesignerSupport.designer(n);
        click(dd.target(), "从子流程输入输出参数创建情景变量");
        for (int i = 0; i < 2; i++) { // confirm, then the report
            JOptionPaneFixture op = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(DesignerSupport.robot());
            // Each pane is answered by its type, Yes on a yes/no question and OK on a message, and
            // each lookup waits up to 10 s.
            if (op.target().getOptionType() == javax.swing.JOptionPane.YES_NO_OPTION)
                StudioFixture.press(op.yesButton().target());
            else
                StudioFixture.press(op.okButton().target());
        }
        // The designer dialog is disposed on the event thread instead of being closed by a button.
        GuiActionRunner.execute(() -> dd.target().dispose());
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        assertEquals(subName, r.getPropValAsString("subFlowName"));
        // The callee's custId argument must appear as a custom property named inArg_custId; on
        // failure the message lists the keys that were found.
        assertTrue(r.custPropViewList.keySet().toString(), r.custPropViewList.containsKey("inArg_custId"));
    }

    /** cancel keeps the value; OK with no flow chosen keeps it too. */
    @Test
    public void noFlowChosen() throws Exception
    {
        DesignerSupport.newFlow("NoFlow");
        WfNodeRt n = DesignerSupport.addNode("sys", "SyncSubFlow");
        // An existing value is set first so both closing paths can be checked against it.
        GuiActionRunner.execute(() -> n.properties.setProp("subFlowName", "demo.x.Old"));
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("subFlowName");
        DesignerSupport.closeBy(DesignerSupport.dialogWith(FlowSelectDialog.class).target(), "取消");
        assertEquals("demo.x.Old", n.getPropValAsString("subFlowName"));
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("subFlowName");
        // OK with no tree row selected must neither clear nor replace the value.
        DesignerSupport.closeBy(DesignerSupport.dialogWith(FlowSelectDialog.class).target(), "确定");
        assertEquals("demo.x.Old", n.getPropValAsString("subFlowName"));
    }

    /** the argument dialog opens on the node and hands the value through unchanged. */
    @Test
    public void flowArgsDialogKeepsValue() throws Exception
    {
        DesignerSupport.newFlow("Args");
        WfNodeRt n = DesignerSupport.addNode("sys", "SyncSubFlow");
        GuiActionRunner.execute(() -> n.properties.setProp("inArgsDefine", "a=1"));
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("inArgsDefine");
        DialogFixture d = DesignerSupport.dialogWith(FlowArgsDefindDialog.class);
        // The argument dialog's title must contain the node's name.
        assertTrue(d.target().getTitle(), d.target().getTitle().contains(n.getNodeName()));
        DesignerSupport.closeBy(d.target(), "确定");
        assertEquals("a=1", n.getPropValAsString("inArgsDefine"));
    }

    /** a property edited as free text; cancel after a change asks before discarding. */
    @Test
    public void freeTextProperty() throws Exception
    {
        DesignerSupport.newFlow("Text");
        WfNodeRt n = DesignerSupport.addNode("magent", "ManualTask");
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("taskNote");
        DialogFixture d = DesignerSupport.dialogWith(PropEditPlugin.class);
        JTextArea ta = (JTextArea) DesignerSupport.robot().finder().find(d.target(), c -> c instanceof JTextArea);
        // A value with a line break and non-ASCII text checks that multi-line text is stored
        // unchanged.
        GuiActionRunner.execute(() -> ta.setText("第一行\nsecond"));
        DesignerSupport.closeBy(d.target(), "确定");
        assertEquals("第一行\nsecond", n.getPropValAsString("taskNote"));
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("taskNote");
        d = DesignerSupport.dialogWith(PropEditPlugin.class);
        JTextArea ta2 = (JTextArea) DesignerSupport.robot().finder().find(d.target(), c -> c instanceof JTextArea);
        GuiActionRunner.execute(() -> ta2.setText("changed"));
        // Cancel after a change raises a confirmation whose message contains "尚未保存"; answering Yes
        // drops the change, so the first value stays.
        click(d.target(), "取消");
        JOptionPaneFixture yes = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(DesignerSupport.robot());
        assertTrue(String.valueOf(yes.target().getMessage()).contains("尚未保存"));
        DesignerSupport.press(yes, yes.yesButton().target());
        assertEquals("第一行\nsecond", n.getPropValAsString("taskNote"));
    }

    /** a batch sub-flow set to async, bound to a data subject, with two @bind argument bindings. */
    @Test
    public void batchSubFlowBindings() throws Exception
    {
        DesignerSupport.newFlow("Batch");
        WfNodeRt n = DesignerSupport.addNode("sys", "SysAct_BatchSubFlow");
        // Adds a squeue subject so the batch node has a queue to bind. q is the name of the first
        // subject the active flow lists under "squeue".
        DesignerSupport.addNode("squeue", null);
        String q = BstudioGlobal.getActiveWfFlowBuild().getSubjects("squeue").get(0).getSubjectName();
        GuiActionRunner.execute(() -> {
            // The @bind values are set directly, before the designer opens; the test checks that
            // its OK and a reload keep them verbatim.
            n.properties.setProp("inArg_custId", "@bind:me.custId");
            n.properties.setProp("inArg_amount", "@bind:me.amount");
        });
        DialogFixture d = DesignerSupport.designer(n);
        // The radio button is matched by its label 异步, not by a name.
        d.radioButton(new org.assertj.swing.core.GenericTypeMatcher<javax.swing.JRadioButton>(javax.swing.JRadioButton.class) {
            protected boolean isMatching(javax.swing.JRadioButton b)
            {
                return "异步".equals(b.getText());
            }
        }).click();
        d.comboBox().selectItem(q);
        DesignerSupport.closeBy(d.target(), "确定");
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        // The async choice is stored as "a", and the chosen queue's name under bindingSQueue.
        assertEquals("a", r.getPropValAsString("syncAsynFlag"));
        assertEquals(q, r.getPropValAsString("bindingSQueue"));
        assertEquals("@bind:me.custId", r.getPropValAsString("inArg_custId"));
        assertEquals("@bind:me.amount", r.getPropValAsString("inArg_amount"));
    }

    /** a combo stores the chosen entry's key, a check box its state, a text over 998 characters is cut after a warning. */
    @Test
    public void comboCheckBoxAndOverlongTextEditors() throws Exception
    {
        DesignerSupport.newFlow("Styles");
        WfNodeRt n = DesignerSupport.addNode("sys", "SysAct_BatchSubFlow");
        WfNodeRt t = DesignerSupport.addNode("dagent", "CreateTable");
        // The combo is set by its shown text 异步, while the stored value checked below is the key
        // "a".
        DesignerSupport.editProp(n, "syncAsynFlag", e -> ((javax.swing.JComboBox<?>) e).setSelectedItem("异步"));
        DesignerSupport.editProp(t, "dropOnExist", e -> ((javax.swing.JCheckBox) e).doClick());
        // new char[1200] holds 1200 '\0' characters; replacing them gives 1200 'x' characters.
        DesignerSupport.editProp(n, "rtpropLeading", e -> ((javax.swing.JTextField) e).setText(new String(new char[1200]).replace('\0', 'x')));
        JOptionPaneFixture w = JOptionPaneFinder.findOptionPane().withTimeout(10000).using(DesignerSupport.robot());
        // The warning names the entered length, 1200; after OK the value is stored cut to 998
        // characters.
        assertTrue(String.valueOf(w.target().getMessage()).contains("属性值长度1200"));
        DesignerSupport.press(w, w.okButton().target());
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        assertEquals("a", r.getPropValAsString("syncAsynFlag"));
        assertEquals(998, r.getPropValAsString("rtpropLeading").length());
        // saveAndReload was given n, so the check box node is looked up by t's name in the
        // reloaded flow; the state after one click is stored as "true".
        assertEquals("true", r.flowBuild.getNode(t.getNodeName()).getPropValAsString("dropOnExist"));
    }

    /**
     * Picks the first row of the dialog's availableTree whose text contains the label. It moves
     * the row across with ">" and confirms with 确定; the assert fails when no row matches.
     */
    static void pickAndOk(DialogFixture d, String label)
    {
        // Matching against the availableTree field keeps any other showing JTree in the dialog
        // from being taken.
        JTree t = (JTree) DesignerSupport.robot().finder().find(d.target(), c -> c instanceof JTree && c.isShowing()
                && c == firstTree(d));
        GuiActionRunner.execute(() -> {
            // expandRow inserts the row's children below it and getRowCount grows, so nested
            // levels are opened in the same pass.
            for (int i = 0; i < t.getRowCount(); i++)
                t.expandRow(i);
        });
        int row = GuiActionRunner.execute(() -> {
            // The row matches on contains, so the label may be only part of the row text.
            for (int i = 0; i < t.getRowCount(); i++)
                if (String.valueOf(t.getPathForRow(i).getLastPathComponent()).contains(label))
                    return i;
            return -1;
        });
        assertTrue(label + " listed", row >= 0);
        new JTreeFixture(DesignerSupport.robot(), t).clickRow(row);
        click(d.target(), ">");
        DesignerSupport.closeBy(d.target(), "确定");
    }

    /**
     * Reads the availableTree field declared on the dialog's own runtime class; getDeclaredField
     * does not see superclass fields. A missing field or failed access becomes an AssertionError,
     * so the test fails instead of matching against null.
     */
    static java.awt.Component firstTree(DialogFixture d)
    {
        try {
            java.lang.reflect.Field f = d.target().getClass().getDeclaredField("availableTree");
            f.setAccessible(true);
            return (java.awt.Component) f.get(d.target());
        } catch (ReflectiveOperationException ex) {
            throw new AssertionError(ex);
        }
    }

    /** an organisation and a position picked from the stand-in's organisation data. */
    @Test
    public void organisationAndExecutor() throws Exception
    {
        DesignerSupport.newFlow("Org");
        WfNodeRt n = DesignerSupport.addNode("magent", "ManualTask");
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("organization");
        pickAndOk(DesignerSupport.dialogWith(OrgnizationLocaterDialog.class), "总部");
        DesignerSupport.select(n);
        DesignerSupport.openPlugin("executor");
        pickAndOk(DesignerSupport.dialogWith(MPositionLocaterDialog.class), "管理员");
        WfNodeRt r = DesignerSupport.saveAndReload(n);
        // The saved values are checked for hq and admin, not for the labels 总部 and 管理员 that were
        // picked in the trees.
        assertTrue(r.getPropValAsString("organization"), r.getPropValAsString("organization").contains("hq"));
        assertTrue(r.getPropValAsString("executor"), r.getPropValAsString("executor").contains("admin"));
    }
}
