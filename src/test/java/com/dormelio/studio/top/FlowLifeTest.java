/*
 * Drives one shared studio window through a flow's whole life. This covers creating and saving,
 * reopening, save-as, compiling, uploading and running, and script replace. It also covers back
 * and forward navigation, export and import, canvas modes and layout, and directory delete,
 * refresh and filter. The remaining cases are input arguments, batch-creation XML, drag-and-drop
 * sub-flows and flow-set export. The helpers click toolbar buttons, menus and dialog buttons on
 * the event thread without blocking on the modal dialogs those clicks open. Each option pane is
 * then answered by the text it holds, so every step is a click followed by the pane it must
 * produce. Results are checked both in the studio's active build and model and in what the base
 * client loads back.
 */
package com.dormelio.studio.top;

import static org.junit.Assert.*;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.remote.SRDU;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.studio.StudioFixture;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.Component;
import java.awt.Dialog;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.JComboBox;
import com.dormelio.api.local.BweClientApi;
import com.dormelio.api.local.ClientApiConfig;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.pub.util.WfProperties;
import org.assertj.swing.fixture.DialogFixture;
import org.assertj.swing.fixture.JButtonFixture;
import org.assertj.swing.finder.WindowFinder;
import javax.swing.tree.DefaultMutableTreeNode;
import java.awt.geom.Rectangle2D;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.studio.flow.canvas.FlowCanvas;
import com.dormelio.studio.flow.canvas.FlowGraphModel;
import com.dormelio.studio.top.flow.FlowDirForm;
import com.dormelio.studio.top.flow.FlowModel;
import org.assertj.swing.fixture.JTreeFixture;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.Robot;
import org.assertj.swing.edt.GuiActionRunner;
import org.assertj.swing.finder.JOptionPaneFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JOptionPaneFixture;
import org.junit.After;
import org.assertj.swing.timing.Condition;
import org.assertj.swing.timing.Pause;
import org.junit.BeforeClass;
import static org.junit.Assert.assertNotEquals;
import org.junit.Test;

/** a flow's life through the modelling view's toolbar. */
public class FlowLifeTest
{
	/**
	 * One studio frame, robot and base client are shared by every test and started once, before
	 * the first test.
	 */
	static FrameFixture frame;
	static Robot robot;
	static WfBaseClientApi base;

	@BeforeClass
	public static void start() throws Exception
	{
		frame = StudioFixture.studio();
		robot = frame.robot();
		base = new WfBaseClientApi();
	}

	/** clicks the toolbar button with that tooltip, without waiting for modal dialogs */
	static void tool(String tip)
	{
		// Only a showing button with exactly that tooltip matches; the finder fails if none or
		// several do.
		AbstractButton b = (AbstractButton) robot.finder().find(frame.target(),
				c -> c instanceof AbstractButton && tip.equals(((AbstractButton) c).getToolTipText()) && c.isShowing());
		// The click is queued with invokeLater, so the event-thread call returns at once even when
		// the click opens a modal dialog that would otherwise block it.
		GuiActionRunner.execute(() -> { javax.swing.SwingUtilities.invokeLater(b::doClick); return null; });
	}

	static JOptionPaneFixture pane()
	{
		return pane("");
	}

	/** the showing option pane whose message holds that text (the newest when several) */
	static JOptionPaneFixture pane(String text)
	{
		return StudioFixture.pane(text);
	}

	/** answers the next input box with that text */
	static void input(String text)
	{
		// The input box is found by its prompt text, and its first text field takes the answer
		// before OK closes it.
		JOptionPaneFixture p = pane("请输入");
		JTextField f = (JTextField) robot.finder().find(p.target(), c -> c instanceof JTextField);
		GuiActionRunner.execute(() -> { f.setText(text); return null; });
		ok(p);
	}

	/** presses OK (or the first option) of that pane */
	static void ok(JOptionPaneFixture p)
	{
		// The first button found in the pane is taken as OK. The wait then fails the test if the
		// pane is still showing after 20 seconds.
		JButton b = (JButton) robot.finder().findAll(p.target(), c -> c instanceof JButton).iterator().next();
		GuiActionRunner.execute(() -> { javax.swing.SwingUtilities.invokeLater(b::doClick); return null; });
		Pause.pause(new Condition("pane closes") {
			public boolean test()
			{
				return !p.target().isShowing();
			}
		}, 20000);
	}

	static void message(String text)
	{
		ok(pane(text));
	}

	static boolean existsInBase(String name)
	{
		// A successful return from the existence check means the base already holds a flow of that
		// name.
		return SRDU.isRetSuccess(base.checkFlowExistInBase(name, new StringBuffer()));
	}

	/** makes a new flow through the toolbar and saves it */
	static WfFlowBuildRt newSavedFlow(String name)
	{
		// Clearing the modify flag of the open flow lets the new-flow step run with the current
		// flow counted as unchanged.
		if (BstudioGlobal.getActiveWfFlowBuild() != null)
			BstudioGlobal.getActiveWfFlowBuild().setModifyFlag(false);
		tool("新建一个流程");
		input(name);
		// Waiting for idle lets the new flow become active before the save button acts on it; the
		// active build is returned after the save.
		robot.waitForIdle();
		tool("保存当前流程");
		message("保存成功");
		return BstudioGlobal.getActiveWfFlowBuild();
	}

	@Test
	public void newFlowIsStoredOnSaveAndAnExistingNameIsRefused()
	{
		String name = "life.a.NewFlow1";
		WfFlowBuildRt fb = newSavedFlow(name);
		assertEquals(name, fb.getFlowName());
		assertTrue(existsInBase(name));
		// the same name again is refused
		tool("新建一个流程");
		input(name);
		message("已存在");
		pane("请输入").cancelButton().click();
	}

	/** adds a node of that sys activity to the first page of the active flow */
	static WfNodeRt addNode(String actId, int x, int y)
	{
		return GuiActionRunner.execute(() -> {
			// Always uses the first canvas page and the first subject of the active build; the
			// node's activity template comes from the sys service.
			FlowCanvas c = BstudioGlobal.getActiveFlowModel().getCanvasPages().values().iterator().next();
			WfFlowBuildRt fb = BstudioGlobal.getActiveWfFlowBuild();
			WfSubjectRt sys = fb.subjects.values().iterator().next();
			return c.getModel().createWfNodeCell(sys, BstudioGlobal.getApp().localResContainer.getActivityTemplateByID("sys", actId), x, y).getWfNode();
		});
	}

	static void connect(WfNodeRt a, WfNodeRt b)
	{
		GuiActionRunner.execute(() -> {
			FlowGraphModel m = BstudioGlobal.getActiveFlowModel().getCanvasPages().values().iterator().next().getModel();
			// The node cells are looked up by node id, so the edge joins exactly the two nodes
			// passed in.
			m.connect(m.getWfNodeCell(a.getNodeId()).getPort(), m.getWfNodeCell(b.getNodeId()).getPort(), null, true);
			return null;
		});
	}

	/** selects the flow in the refreshed flow directory, returns its row */
	static int dirRow(String name)
	{
		JTree t = FlowDirForm.getInst().getJTree();
		int row = GuiActionRunner.execute(() -> {
			BstudioGlobal.getFlowDirModel().refreshDir(null, false);
			// getRowCount grows as rows expand, so the loop also reaches rows below newly shown
			// folders and leaves the whole tree expanded before the search.
			for (int i = 0; i < t.getRowCount(); i++)
				t.expandRow(i);
			for (int i = 0; i < t.getRowCount(); i++) {
				Object n = ((DefaultMutableTreeNode) t.getPathForRow(i).getLastPathComponent()).getUserObject();
				if (name.equals(n)) {
					t.scrollRowToVisible(i);
					return i;
				}
			}
			// A result of -1 means no row holds the name. The assertion below then reports the
			// base's flow names to show what the directory could have listed.
			return -1;
		});
		assertTrue(name + " in the directory " + base.getFlowNameIdMaps("bca", new String[] { "*" }, new StringBuffer()), row >= 0);
		GuiActionRunner.execute(() -> { t.setSelectionRow(row); return null; });
		return row;
	}

	/** double-clicks the flow in the flow directory */
	static void openFromDir(String name)
	{
		JTree t = FlowDirForm.getInst().getJTree();
		int row = dirRow(name);
		// a double click as the tree's mouse listener gets it
		GuiActionRunner.execute(() -> {
			java.awt.Rectangle r = t.getRowBounds(row);
			// The event goes straight to each registered mouse listener, with a click count of 2
			// at the left middle of the row, instead of through the event queue.
			for (java.awt.event.MouseListener l : t.getMouseListeners())
				l.mouseClicked(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						java.awt.event.InputEvent.BUTTON1_DOWN_MASK, r.x + 5, r.y + r.height / 2, 2, false, java.awt.event.MouseEvent.BUTTON1));
			return null;
		});
		robot.waitForIdle();
	}

	@Test
	public void savedFlowReopensWithNodesConnectionsAndPagesAndOldBuildsAreCleared()
	{
		String name = "life.a.Saved2";
		WfFlowBuildRt fb = newSavedFlow(name);
		WfNodeRt a = addNode("SyncSubFlow", 100, 80);
		WfNodeRt b = addNode("AsynSubFlow", 300, 200);
		connect(a, b);
		tool("保存当前流程");
		message("保存成功");
		int first = fb.getSaveSerial();
		tool("保存当前流程");
		message("保存成功");
		int second = BstudioGlobal.getActiveWfFlowBuild().getSaveSerial();
		// Each save gets a higher serial than the one before.
		assertTrue(second > first);
		// the older build is cleared from the base, the page image is stored
		StringBuffer err = new StringBuffer();
		// Loading the first serial returns null once the second save has cleared it from the base.
		assertNull(base.loadFlowBuild(fb.getFlowId(), first, false, err));
		// Another flow is made active first, so opening the saved one from the directory is a real
		// switch back to it.
		newSavedFlow("life.a.Other2");
		openFromDir(name);
		WfFlowBuildRt re = BstudioGlobal.getActiveWfFlowBuild();
		assertEquals(name, re.getFlowName());
		assertEquals("n" + a.getNodeName(), "n" + re.getNode(a.getNodeId()).getNodeName());
		assertNotNull(re.getNode(b.getNodeId()));
		assertEquals(1, re.connections.size());
		FlowModel fm = BstudioGlobal.getActiveFlowModel();
		assertEquals(1, fm.getCanvasPages().size());
		FlowGraphModel gm = fm.getCanvasPages().values().iterator().next().getModel();
		// The reopened page holds both node cells and one edge, and node b keeps its x of 300
		// within one pixel.
		assertEquals(2, gm.getNodeCells().size());
		assertEquals(1, gm.getNodeEdges().size());
		Rectangle2D r = fm.getCanvasPages().values().iterator().next().getCellBounds(gm.getWfNodeCell(b.getNodeId()));
		assertEquals(300, r.getX(), 1);
		// what the base holds, as a restarted studio reads it
		WfFlowBuildRt st = base.loadFlowBuild(fb.getFlowId(), second, false, err);
		// Builds also hold virtual nodes, so only the non-virtual ones are counted against the two
		// added.
		assertEquals(2, st.nodes.values().stream().filter(n -> !n.isVirtualNode()).count());
		assertEquals(1, st.connections.size());
		WfFlowPageRt page = st.flowPages.values().iterator().next();
		assertEquals(2, page.getNodeDrawInfoList().size());
		assertTrue(page.getPojo().getImage() != null && page.getPojo().getImage().length > 0);
		// with only an older save held here, the latest save is read from the base
		WfFlowRegRt flow = BstudioGlobal.getApp().getLocalResContainer().getFlow(fb.getFlowId());
		// The stored build is relabelled with the first serial and made the flow's only local
		// build. Asking for version 0 must therefore reach the base to get the second serial.
		st.getPojo().setSaveSerial(first);
		flow.getBuilds().clear();
		flow.getBuilds().put(first, st);
		assertEquals(second, flow.getFlowVerBuild(0).getSaveSerial());
	}

	static void menu(String... path)
	{
		StudioFixture.menu(path);
	}

	@Test
	public void saveAsStoresACopyUnderTheNewNameAndRefusesAnExistingOne()
	{
		newSavedFlow("life.b.Orig");
		addNode("SyncSubFlow", 50, 50);
		menu("流程", "另存为");
		input("life.a.Saved2x");
		message("保存成功");
		WfFlowBuildRt copy = BstudioGlobal.getActiveWfFlowBuild();
		assertEquals("life.a.Saved2x", copy.getFlowName());
		assertTrue(existsInBase("life.b.Orig"));
		WfFlowBuildRt stored = base.loadFlowBuild(copy.getFlowId(), copy.getSaveSerial(), false, new StringBuffer());
		assertEquals(1, stored.nodes.values().stream().filter(n -> !n.isVirtualNode()).count());
		// an existing name is refused, and nothing is saved
		menu("流程", "另存为");
		input("life.b.Orig");
		message("已存在");
		// The failure message lists the base's life flows. The active flow must still be the copy,
		// showing that nothing new was opened.
		assertEquals(base.getFlowNameIdMaps("bca", new String[] { "*life*" }, new StringBuffer()).toString(),
				"life.a.Saved2x", BstudioGlobal.getActiveWfFlowBuild().getFlowName());
	}

	static void setOnEnter(WfNodeRt n, String body)
	{
		WfMethodUnit m = new WfMethodUnit("onEnter", "void");
		m.body = body;
		// The method is stored under its identifier, which replaces any onEnter method the node
		// already has.
		n.methods.put(m.getIdentifier(), m);
	}

	static JDialog editor()
	{
		return WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
			protected boolean isMatching(JDialog d)
			{
				// Matches the showing dialog whose title starts with the editor's title, waiting
				// up to 20 seconds.
				return d.isShowing() && d.getTitle().startsWith("流程源码编辑器");
			}
		}).withTimeout(20000).using(robot).target() instanceof JDialog d2 ? d2 : null;
	}

	/** presses the editor's button with that text, without waiting for what it opens */
	static void press(JDialog ed, String text)
	{
		// The button is found by its label inside that dialog and clicked later on the event
		// thread, as tool does.
		JButton b = (JButton) robot.finder().find(ed, c -> c instanceof JButton && text.equals(((JButton) c).getText()));
		GuiActionRunner.execute(() -> { javax.swing.SwingUtilities.invokeLater(b::doClick); return null; });
	}

	static void cancel(JDialog ed)
	{
		press(ed, "取消");
	}

	@Test
	public void compileReportsTheErrorOfABrokenScriptAndKeepsTheSerial()
	{
		WfFlowBuildRt fb = newSavedFlow("life.c.Compile");
		WfNodeRt n = addNode("SyncSubFlow", 50, 50);
		setOnEnter(n, "int x = ;");
		int serial = fb.getSaveSerial();
		// cancelled without compiling: the serial is back
		tool("编译当前流程");
		cancel(editor());
		message("编译放弃");
		assertEquals(serial, fb.getSaveSerial());
		tool("编译当前流程");
		JDialog ed = editor();
		// The broken script is compiled, so a failure pane appears; cancelling afterwards still
		// restores the serial.
		press(ed, "编译");
		message("失败");
		cancel(ed);
		message("编译放弃");
		assertEquals(serial, fb.getSaveSerial());
		// a sound script compiles
		setOnEnter(n, "int x = 1;");
		tool("编译当前流程");
		press(editor(), "编译");
		message("成功");
	}

	@Test
	public void uploadDeploysTheSavedBuildAndRunCreatesAnInstance() throws Exception
	{
		WfFlowBuildRt fb = newSavedFlow("life.d.Run");
		addNode("AsynSubFlow", 50, 50);
		tool("编译流程并上载到引擎");
		message("上载成功");
		Object bwe = StudioFixture.server.getService(ClientApiConfig.Bwe);
		// The deployed builds are read through reflection from the engine service's private map,
		// keyed by flow id.
		java.lang.reflect.Field f = bwe.getClass().getDeclaredField("deployed");
		f.setAccessible(true);
		WfFlowBuildRt dep = ((java.util.Map<Integer, WfFlowBuildRt>) f.get(bwe)).get(fb.getFlowId());
		// The deployed build carries the same save serial as the saved one.
		assertEquals(fb.getSaveSerial(), dep.getSaveSerial());
		tool("运行实例");
		message("创建实例成功");
		// Exactly one instance is catalogued for the flow after one run.
		assertEquals(1, new BweClientApi().getInstCatalogOnFlow(fb.getFlowId(), new Ret()).size());
	}

	@Test
	public void scriptReplaceChangesEveryMatchItLists()
	{
		newSavedFlow("life.e.Replace");
		WfNodeRt n = addNode("SyncSubFlow", 50, 50);
		// "old" occurs once in onEnter() and once in onLeft(), so the replace must report 2
		// matches across the node's methods.
		setOnEnter(n, "log(\"old\");");
		WfMethodUnit left = new WfMethodUnit("onLeft", "void");
		left.body = "old = 1;";
		n.methods.put("onLeft()", left);
		menu("流程", "脚本查找替换");
		DialogFixture d = WindowFinder.findDialog(new GenericTypeMatcher<JDialog>(JDialog.class) {
			protected boolean isMatching(JDialog x)
			{
				return x.isShowing() && x instanceof com.dormelio.studio.flow.FlowScriptReplaceToolDialog;
			}
		}).withTimeout(10000).using(robot);
		GuiActionRunner.execute(() -> {
			StudioFixture.<JTextField>field(d.target(), "searchTargetField").setText("old");
			StudioFixture.<JTextField>field(d.target(), "replaceTextField").setText("neu");
			return null;
		});
		press((JDialog) d.target(), "替换");
		ok(pane("继续吗"));
		JOptionPaneFixture done = pane("共替换了");
		assertEquals("共替换了<2>处", String.valueOf(GuiActionRunner.execute(() -> done.target().getMessage())));
		ok(done);
		assertEquals("log(\"neu\");", ((WfMethodUnit) n.methods.get("onEnter()")).body);
		assertEquals("neu = 1;", left.body);
		// A replace marks the flow as modified. The flag is cleared at the end so later tests
		// start from an unmodified flow.
		assertTrue(BstudioGlobal.getActiveWfFlowBuild().isModifyFlag());
		d.close();
		BstudioGlobal.getActiveWfFlowBuild().setModifyFlag(false);
	}

	@Test
	public void backAndForwardReopenTheFlowsAndTheHistoryFollows()
	{
		newSavedFlow("life.f.A");
		newSavedFlow("life.f.B");
		newSavedFlow("life.f.C");
		// After three new flows, C is active, with B and A behind it on the back stack.
		JButton back = navButton(0), fwd = navButton(1);
		// The stack's text is used only as a failure message.
		String s0 = stack();
		click(back);
		assertEquals(s0, "life.f.B", BstudioGlobal.getActiveWfFlowBuild().getFlowName());
		click(back);
		assertEquals("life.f.A", BstudioGlobal.getActiveWfFlowBuild().getFlowName());
		click(fwd);
		assertEquals("life.f.B", BstudioGlobal.getActiveWfFlowBuild().getFlowName());
		// a normal open after navigating puts the flow shown last on the back stack
		openFromDir("life.f.C");
		assertEquals("life.f.C", BstudioGlobal.getActiveWfFlowBuild().getFlowName());
		String st = stack();
		click(back);
		assertEquals(st, "life.f.B", BstudioGlobal.getActiveWfFlowBuild().getFlowName());
		// the recent-flows box opens a flow too
		JComboBox<?> box = recentBox();
		// Choosing a name in the recent-flows box opens that flow.
		GuiActionRunner.execute(() -> { box.setSelectedItem("life.f.A"); return null; });
		robot.waitForIdle();
		assertEquals("life.f.A", BstudioGlobal.getActiveWfFlowBuild().getFlowName());
	}

	/** the back (0) or forward (1) button, beside the recent-flows box */
	static JButton navButton(int i)
	{
		// Relies on the back and forward buttons being the first two children of the container
		// that holds the box.
		return (JButton) recentBox().getParent().getComponent(i);
	}

	static String stack()
	{
		try {
			java.lang.reflect.Field f = com.dormelio.studio.tools.FlowNavigator.class.getDeclaredField("backwardFlowNames");
			// Read through reflection; any failure is turned into its text, since the result only
			// labels assertions.
			f.setAccessible(true);
			return String.valueOf(f.get(com.dormelio.studio.tools.FlowNavigator.getInst()));
		} catch (Exception e) {
			return e.toString();
		}
	}

	static void click(JButton b)
	{
		// A disabled button fails here; doClick on it would do nothing, and the failure would
		// surface later as a wrong flow.
		assertTrue(GuiActionRunner.execute(() -> b.isEnabled()));
		// Unlike tool, the click runs directly on the event thread, and the robot then waits until
		// the queue is idle.
		GuiActionRunner.execute(() -> { b.doClick(); return null; });
		robot.waitForIdle();
	}

	static JComboBox<?> recentBox()
	{
		// The recent-flows box is the only editable, showing combo box in the frame; the mode box
		// is found elsewhere as non-editable.
		return (JComboBox<?>) robot.finder().find(frame.target(), c -> c instanceof JComboBox && ((JComboBox<?>) c).isEditable() && c.isShowing());
	}

	/** closes what a failed test left open */
	@After
	public void closeLeftDialogs()
	{
		// The window of each showing option pane is disposed after every test, so a pane that a
		// failed test left open is not found by the next one.
		for (Component c : robot.finder().findAll(c -> c instanceof JOptionPane && c.isShowing()))
			GuiActionRunner.execute(() -> { javax.swing.SwingUtilities.getWindowAncestor(c).dispose(); return null; });
	}

	/** picks that file in the file chooser that shows next */
	static void chooseFile(java.io.File f)
	{
		// A one-element array carries the chooser out of the anonymous condition, whose captured
		// locals must be effectively final. The last showing chooser found wins.
		javax.swing.JFileChooser[] fc = new javax.swing.JFileChooser[1];
		Pause.pause(new Condition("file chooser") {
			public boolean test()
			{
				for (Component c : robot.finder().findAll(c -> c instanceof javax.swing.JFileChooser && c.isShowing()))
					fc[0] = (javax.swing.JFileChooser) c;
				return fc[0] != null;
			}
		}, 20000);
		// Setting the file and approving it closes the chooser as a user's pick would.
		GuiActionRunner.execute(() -> { fc[0].setSelectedFile(f); fc[0].approveSelection(); return null; });
	}

	@Test
	public void exportedFlowImportsBackIntoAnEqualFlow() throws Exception
	{
		WfFlowBuildRt fb = newSavedFlow("life.g.Exp");
		WfNodeRt a = addNode("SyncSubFlow", 100, 80);
		WfNodeRt b = addNode("AsynSubFlow", 300, 200);
		connect(a, b);
		tool("保存当前流程");
		message("保存成功");
		java.io.File f = java.io.File.createTempFile("life", ".bca");
		menu("流程", "导出流程");
		chooseFile(f);
		message("导出成功");
		menu("流程", "导入流程");
		chooseFile(f);
		// Import asks for a new name, then reports the save and the upload in turn.
		input("life.g.Imp");
		message("保存成功");
		message("上载成功");
		WfFlowBuildRt imp = BstudioGlobal.getActiveWfFlowBuild();
		assertEquals("life.g.Imp", imp.getFlowName());
		// The import is a separate flow with its own id.
		assertNotEquals(fb.getFlowId(), imp.getFlowId());
		WfFlowBuildRt st = base.loadFlowBuild(imp.getFlowId(), imp.getSaveSerial(), false, new StringBuffer());
		// Node names are sorted on both sides, so their order in the node map does not matter.
		assertEquals(java.util.Arrays.asList(a.getNodeName(), b.getNodeName()).stream().sorted().collect(java.util.stream.Collectors.toList()), st.nodes.values().stream()
				.filter(n -> !n.isVirtualNode()).map(WfNodeRt::getNodeName).sorted().collect(java.util.stream.Collectors.toList()));
		assertEquals(1, st.connections.size());
		assertEquals(2, st.flowPages.values().iterator().next().getNodeDrawInfoList().size());
		// the source flow is still there
		assertTrue(existsInBase("life.g.Exp"));
	}

	@Test
	public void canvasModeSwitchesThePanesAndDrawingModeShowsPorts()
	{
		newSavedFlow("life.h.Mode");
		FlowCanvas c = BstudioGlobal.getActiveFlowModel().getCanvasPages().values().iterator().next();
		tool("连接");
		robot.waitForIdle();
		// The connect tool shows the ports, and the select tool hides them again.
		assertTrue(GuiActionRunner.execute(() -> c.isPortsVisible()));
		tool("选择");
		robot.waitForIdle();
		assertFalse(GuiActionRunner.execute(() -> c.isPortsVisible()));
		// The mode box is the showing, non-editable combo box with two items whose first is the
		// modelling entry.
		JComboBox<?> mode = (JComboBox<?>) robot.finder().find(frame.target(), x -> x instanceof JComboBox && !((JComboBox<?>) x).isEditable() && x.isShowing()
				&& ((JComboBox<?>) x).getItemCount() == 2 && "建模".equals(((JComboBox<?>) x).getItemAt(0)));
		GuiActionRunner.execute(() -> { mode.setSelectedItem("调试"); return null; });
		robot.waitForIdle();
		// The debugging mode must show the instance list, and switching back must show the
		// subjects pane.
		assertTrue(com.dormelio.studio.top.flow.dbg.InstListForm.class.getName(), GuiActionRunner.execute(() -> !robot.finder().findAll(frame.target(),
				x -> x instanceof com.dormelio.studio.top.flow.dbg.InstListForm && x.isShowing()).isEmpty()));
		GuiActionRunner.execute(() -> { mode.setSelectedItem("建模"); return null; });
		robot.waitForIdle();
		assertTrue(GuiActionRunner.execute(() -> BstudioGlobal.getSubjectsPane().isShowing()));
	}

	@Test
	public void alignAndSpreadMoveTheSelectedNodes()
	{
		newSavedFlow("life.i.Align");
		// Three nodes are placed at y 50, 150 and 100 and at x 100, 200 and 400.
		WfNodeRt[] n = { addNode("SyncSubFlow", 100, 50), addNode("SyncSubFlow", 200, 150), addNode("SyncSubFlow", 400, 100) };
		FlowCanvas c = BstudioGlobal.getActiveFlowModel().getCanvasPages().values().iterator().next();
		GuiActionRunner.execute(() -> {
			c.setSelectionCells(java.util.Arrays.stream(n).map(x -> c.getModel().getWfNodeCell(x.getNodeId())).toArray());
			return null;
		});
		tool("水平对齐");
		robot.waitForIdle();
		for (WfNodeRt x : n)
			assertEquals(50, c.getCellBounds(c.getModel().getWfNodeCell(x.getNodeId())).getY(), 0.5);
		tool("水平拉伸");
		robot.waitForIdle();
		// The middle node's x becomes 250, the midpoint of 100 and 400, within one pixel.
		assertEquals(250, c.getCellBounds(c.getModel().getWfNodeCell(n[1].getNodeId())).getX(), 1);
		BstudioGlobal.getActiveWfFlowBuild().setModifyFlag(false);
	}

	@Test
	public void deleteFromTheDirectoryRemovesTheFlowFromTheBase() throws Exception
	{
		newSavedFlow("life.j.Gone");
		newSavedFlow("life.j.Stay");
		int gone = dirRow("life.j.Gone");
		// Stay is selected last, so the right click on Gone's row below shows that the menu
		// follows the clicked row, not the selection.
		dirRow("life.j.Stay");
		JTree t = FlowDirForm.getInst().getJTree();
		// a right click on the other flow's row, as the tree's mouse listener gets it: the menu acts on that flow
		GuiActionRunner.execute(() -> {
			java.awt.Rectangle r = t.getRowBounds(gone);
			// Button 3 with the popup-trigger flag set, delivered to each mouse listener at Gone's
			// row.
			for (java.awt.event.MouseListener l : t.getMouseListeners())
				l.mouseClicked(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						java.awt.event.InputEvent.BUTTON3_DOWN_MASK, r.x + 2, r.y + 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
			return null;
		});
		// The delete menu item is taken from the form's private field instead of being found on
		// screen.
		java.lang.reflect.Field f = FlowDirForm.class.getDeclaredField("deleteItem");
		f.setAccessible(true);
		StudioFixture.press((JMenuItem) f.get(FlowDirForm.getInst()));
		// Two confirmations come first, then the result message, before the base and the directory
		// are checked.
		ok(pane("删除流程[life.j.Gone]"));
		ok(pane("再次提示"));
		message("被删除");
		assertFalse(existsInBase("life.j.Gone"));
		assertTrue(existsInBase("life.j.Stay"));
		String tree = GuiActionRunner.execute(() -> DirText.text(FlowDirForm.getInst().getJTree().getModel()));
		assertFalse(tree, tree.contains("Gone"));
	}

	/** 刷新目录 drops a flow removed from the base behind the studio; the filter keeps the matching flows alone. */
	@Test
	public void refreshAndFilterRebuildTheDirectoryFromTheBase() throws Exception
	{
		WfFlowBuildRt gone = newSavedFlow("life.m.Elsewhere");
		newSavedFlow("life.m.Kept");
		newSavedFlow("life.m.Other");
		JTree t = FlowDirForm.getInst().getJTree();
		assertTrue(GuiActionRunner.execute(() -> DirText.text(t.getModel())).contains("Elsewhere"));
		// The flow is removed through the base client alone, so the studio's directory still shows
		// it until it is refreshed.
		assertTrue(base.removeFlowReg(gone.getFlowId()).isRetSuccess());
		// a right click on the empty space right of the first row, as the tree's mouse listener gets it
		GuiActionRunner.execute(() -> {
			for (java.awt.event.MouseListener l : t.getMouseListeners())
				l.mouseClicked(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
						java.awt.event.InputEvent.BUTTON3_DOWN_MASK, t.getWidth() - 2, 2, 1, true, java.awt.event.MouseEvent.BUTTON3));
			return null;
		});
		StudioFixture.press((JMenuItem) robot.finder().find(c -> c instanceof JMenuItem && "刷新目录".equals(((JMenuItem) c).getText()) && c.isShowing()));
		String tree = GuiActionRunner.execute(() -> DirText.text(t.getModel()));
		assertFalse(tree, tree.contains("Elsewhere"));
		assertTrue(tree, tree.contains("Kept"));
		JTextField filter = (JTextField) robot.finder().find(FlowDirForm.getInst(),
				c -> c instanceof JTextField && c.getParent() instanceof com.dormelio.pub.gui.util.DK_FilterPane_NT);
		// Typing the filter text and pressing Enter leaves only matching flows; the clear button
		// then brings the others back.
		new org.assertj.swing.fixture.JTextComponentFixture(robot, filter).deleteText().enterText("m.Kep").pressAndReleaseKeys(java.awt.event.KeyEvent.VK_ENTER);
		robot.waitForIdle();
		tree = GuiActionRunner.execute(() -> DirText.text(t.getModel()));
		assertTrue(tree, tree.contains("Kept") && !tree.contains("Other"));
		StudioFixture.press((JButton) robot.finder().find(FlowDirForm.getInst(), c -> c instanceof JButton && "清除".equals(((JButton) c).getText())));
		tree = GuiActionRunner.execute(() -> DirText.text(t.getModel()));
		assertTrue(tree, tree.contains("Other"));
	}

	static class DirText
	{
		static String text(javax.swing.tree.TreeModel m)
		{
			return text(m, m.getRoot());
		}

		static String text(javax.swing.tree.TreeModel m, Object n)
		{
			// Depth first: each node's text, then '/' and the text of each child in order. A root
			// with children A (holding x) and B gives root/A/x/B.
			StringBuilder sb = new StringBuilder(String.valueOf(n));
			for (int i = 0; i < m.getChildCount(n); i++)
				sb.append('/').append(text(m, m.getChild(n, i)));
			return sb.toString();
		}
	}

	@Test
	public void inputArgumentsGivenBeforeTheRunReachTheInstance() throws Exception
	{
		WfFlowBuildRt fb = newSavedFlow("life.k.Args");
		addNode("AsynSubFlow", 50, 50);
		// count is an integer input argument with value 1 before the run.
		fb.getInArgsNode().properties.setProp("count", "1", 'i');
		tool("保存当前流程");
		message("保存成功");
		menu("运行", "实例输入参数定义");
		JDialog d = (JDialog) WindowFinder.findDialog(com.dormelio.studio.act.debug.InArgsValueOnDebugDialog.class).withTimeout(10000).using(robot).target();
		// The table and the value field are private, so reflection reaches them.
		java.lang.reflect.Field tf = d.getClass().getDeclaredField("argsTable");
		tf.setAccessible(true);
		javax.swing.JTable table = (javax.swing.JTable) tf.get(d);
		java.lang.reflect.Field vf = d.getClass().getDeclaredField("argValue");
		vf.setAccessible(true);
		javax.swing.text.JTextComponent val = (javax.swing.text.JTextComponent) vf.get(d);
		GuiActionRunner.execute(() -> { table.setRowSelectionInterval(0, 0); val.setText("7"); return null; });
		assertEquals("count", GuiActionRunner.execute(() -> table.getValueAt(0, 0)));
		// Assigning 7 to the selected first row and confirming stores it in the studio's debug
		// configuration, checked below.
		press(d, "赋值");
		press(d, "确定");
		Pause.pause(new Condition("dialog hides") {
			public boolean test()
			{
				return !d.isShowing();
			}
		}, 10000);
		assertEquals("7", BstudioGlobal.getBStudioConfig().getDebugConfig().loadArgInput(fb.getFlowId(), fb.getInArgsNode().properties).get("count").getValAsString());
		tool("运行实例");
		JOptionPaneFixture p = pane("创建实例成功");
		String m = String.valueOf(GuiActionRunner.execute(() -> p.target().getMessage()));
		ok(p);
		// The regex keeps the digits of the last <number> in the message; (?s) lets .* cross line
		// breaks.
		long instId = Long.parseLong(m.replaceAll("(?s).*<(\\d+)>.*", "$1"));
		WfProperties v = new BweClientApi().getVarValues(fb.getFlowId(), instId, java.util.Arrays.asList("count"), new java.util.ArrayList<String>(), new Ret());
		// The instance's count is the integer 7 given before the run, not the saved 1.
		assertEquals(7, v.get("count").val);
		d.dispose();
	}

	/** the batch instance-creation XML holds one instance per count, the chosen argument numbered by start and step. */
	@Test
	public void instanceCreationXmlNumbersTheChosenArgumentPerInstance() throws Exception
	{
		WfFlowBuildRt fb = newSavedFlow("life.n.Xml");
		fb.getInArgsNode().properties.setProp("code", "c", 's');
		fb.getInArgsNode().properties.setProp("city", "nj", 's');
		tool("保存当前流程");
		message("保存成功");
		menu("运行", "实例输入参数定义");
		JDialog d = (JDialog) WindowFinder.findDialog(com.dormelio.studio.act.debug.InArgsValueOnDebugDialog.class).withTimeout(10000).using(robot).target();
		try {
			press(d, "生成批量实例创建XML");
			JDialog f = (JDialog) StudioFixture.dialogTitled("实例创建xml内容生成器").target();
			Object form = f.getContentPane();
			// Asks for three instances in group g1, stepping by 2, with code as the numbered
			// argument.
			GuiActionRunner.execute(() -> {
				((JTextField) StudioFixture.field(form, "instGrpField")).setText("g1");
				((javax.swing.JSpinner) StudioFixture.field(form, "instancesField")).setValue(3);
				((javax.swing.JSpinner) StudioFixture.field(form, "stepField")).setValue(2);
				((JComboBox) StudioFixture.field(form, "dynInArgNameBox")).setSelectedItem("code");
				return null;
			});
			press(f, "创建");
			JDialog x = (JDialog) StudioFixture.dialogTitled("流程life.n.Xml:批量实例创建的xml配置").target();
			com.dormelio.pub.gui.TextEditPanel text = (com.dormelio.pub.gui.TextEditPanel) robot.finder().find(x,
					c -> c instanceof com.dormelio.pub.gui.TextEditPanel);
			String xml = GuiActionRunner.execute(() -> text.getText());
			// Splitting on the instance tag gives one more piece than there are instances.
			assertEquals(xml, 3, xml.split("<instance ").length - 1);
			assertTrue(xml, xml.contains("flowGrpId=\"g1\" flowName=\"life.n.Xml\" instIdx=\"5\""));
			// The numbers run 1, 3 and 5, each a step of 2 from the one before, padded to three
			// digits.
			for (String n : new String[] { "001", "003", "005" })
				assertTrue(xml, xml.contains("<arg name=\"code\">Arg_" + n + "</arg>"));
			// The city argument keeps its fixed value in all three instances.
			assertEquals(xml, 3, xml.split("<arg name=\"city\">nj</arg>").length - 1);
		} finally {
			// Closes any stray designer windows even when an assertion fails.
			com.dormelio.agent.DesignerSupport.closeStray();
		}
	}

	@Test
	public void flowsDraggedOntoTheCanvasBecomeSubFlowNodes()
	{
		newSavedFlow("life.l.Sub");
		WfFlowBuildRt main = newSavedFlow("life.l.Main");
		JTree t = FlowDirForm.getInst().getJTree();
		int row = dirRow("life.l.Sub");
		java.awt.Rectangle r = GuiActionRunner.execute(() -> t.getRowBounds(row));
		FlowCanvas c = BstudioGlobal.getActiveFlowModel().getCanvasPages().values().iterator().next();
		org.assertj.swing.core.ComponentDragAndDrop dnd = new org.assertj.swing.core.ComponentDragAndDrop(robot);
		// Dragging the Sub row from the directory onto the canvas at (200, 100) opens the sub-flow
		// dialog.
		dnd.drag(t, new java.awt.Point(r.x + 10, r.y + r.height / 2));
		dnd.drop(c, new java.awt.Point(200, 100));
		JDialog d = (JDialog) WindowFinder.findDialog(com.dormelio.studio.flow.canvas.dialog.DndSubFlowsDialog.class).withTimeout(10000).using(robot).target();
		press(d, "创建");
		robot.waitForIdle();
		WfNodeRt n = main.nodes.values().stream().filter(x -> !x.isVirtualNode()).findFirst().get();
		assertEquals("SyncSubFlow", n.getActivityId());
		// The new node's activity is SyncSubFlow, and its subFlowName property names the dragged
		// flow.
		assertEquals("life.l.Sub", n.properties.get("subFlowName").val);
		main.setModifyFlag(false);
	}

	@Test
	public void flowSetExportCarriesTheSubFlowsAndImportsOverTheStoredOnes() throws Exception
	{
		WfFlowBuildRt sub = newSavedFlow("life.m.Sub");
		addNode("AsynSubFlow", 50, 50);
		tool("保存当前流程");
		message("保存成功");
		WfFlowBuildRt main = newSavedFlow("life.m.Main");
		addNode("SyncSubFlow", 50, 50).properties.setProp("subFlowName", "life.m.Sub");
		tool("保存当前流程");
		message("保存成功");
		java.io.File x = java.io.File.createTempFile("life", ".bcax"), t = java.io.File.createTempFile("life", ".bcatxt");
		menu("流程", "导出流程集合");
		chooseFile(x);
		// The export message lists the sub-flow carried in the set.
		message("life.m.Sub");
		menu("流程", "导出文本格式(不支持导入)");
		chooseFile(t);
		message("导出成功");
		// The text export is read as GBK and must name both the main flow's node and the sub-flow.
		String txt = new String(java.nio.file.Files.readAllBytes(t.toPath()), "GBK");
		assertTrue(txt, txt.contains("nSyncSubFlow1") && txt.contains("life.m.Sub"));
		menu("流程", "导入流程集合");
		chooseFile(x);
		// Importing over flows already in the base asks for confirmation, then once for each of
		// the two life.m flows, then shows a result.
		ok(pane("确认吗"));
		ok(pane("life.m."));
		ok(pane("life.m."));
		message("");
		robot.waitForIdle();
		for (String name : new String[] { "life.m.Main", "life.m.Sub" }) {
			Object[] reg = base.loadFlowReg(name, new StringBuffer());
			assertNotNull(name, reg);
		}
		assertEquals("life.m.Main", BstudioGlobal.getActiveWfFlowBuild().getFlowName());
		assertEquals(1, BstudioGlobal.getActiveWfFlowBuild().nodes.values().stream().filter(n -> !n.isVirtualNode()).count());
	}
}
