/*
 * Swing panel showing the flow directory as a filterable tree of directory and flow nodes, backed
 * by a FlowDirTreeModel whose root is hidden. Text typed in the filter pane arrives through update
 * and is kept in recentFilterString, which is passed to later refreshes and deletes so the tree
 * keeps matching the current filter. Mouse clicks focus nodes through the model, open flows on
 * double-click or from a popup menu, and decide which popup to show. Dragging selected flow nodes
 * exports their names. Node kinds are read from the "FlowDirTreeNodeType" client property, and a
 * flow node's user object is its flow name.
 */
package com.dormelio.studio.top.flow;

import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.DK_FilterPane_NT;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.LinkedList;
import java.util.Observable;
import java.util.Observer;
import java.util.Queue;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

public class FlowDirForm extends JPanel implements Observer, DragGestureListener, DragSourceListener {
	//================================================================
	@SuppressWarnings("unused")
	final static Log log = LogFactory.getLog();
	//================================================================
	//--------------------------  TRUCK  -----------------------------
	private final FlowDirTreeModel model  = new FlowDirTreeModel(new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "流程目录",
			Wftool.getIcon("flow.gif", Const.WfIconType.Toolbar)));
	private javax.swing.JMenuItem deleteItem;
	private javax.swing.JMenuItem exportItem;
	private com.dormelio.pub.gui.util.DK_FilterPane_NT filterPane;
	private javax.swing.JPopupMenu flowDirPop;
	private javax.swing.JPopupMenu flowPopupMenu;
	private javax.swing.JScrollPane jScrollPane1;
	private JXTree jtree;
	private javax.swing.JMenuItem miDeleteMyFlows;
	private javax.swing.JMenuItem miExpMyFlows;
	private javax.swing.JMenuItem miRefreshDir;
	private javax.swing.JMenuItem moveItem;
	private javax.swing.JMenuItem openItem;
	private javax.swing.JMenuItem readonlyOpenItem;
	private javax.swing.JMenuItem renameMenuItem;
	private javax.swing.JPopupMenu rootPop;
	/**
	 * Last filter text received in update. It starts empty and is reused by refresh and delete, so
	 * they filter the tree the same way.
	 */
	private String recentFilterString = "";
	private static FlowDirForm inst = null;
	/**
	 * Creates the single form on the first call. The constructor is private, so this is the only
	 * way to obtain one.
	 */
	public static FlowDirForm getInst() {
		if (inst == null) {
			inst = new FlowDirForm();
		}
		return inst;
	}

	//================================================================
	//--------------------------  METHOD  ----------------------------
	/** Creates new form FlowDirForm */
	private FlowDirForm() {
		// Field initializers run before this body, so the model exists when initComponents builds
		// the tree on it, and dragSource exists when wfinit registers the drag recognizer.
		initComponents();
		wfinit();
	}

	private void deleteItemActionPerformed(ActionEvent evt) {
		Queue<String> flowNames = getSelectedFlowNames();
		// Nothing is removed when no flow node is selected; getSelectedFlowNames ignores directory
		// nodes in the selection.
		if (flowNames == null || flowNames.isEmpty()) {
			return;
		} 
		model.removeFlow(flowNames, recentFilterString);
		// Re-expands every node after the model change, as the refresh paths do, so the whole
		// filtered directory stays visible.
		Uitool.expandAllJTreeNode(jtree);
	}

	private void exportItemActionPerformed(ActionEvent evt) {//GEN-FIRST:event_exportItemActionPerformed
	}//GEN-LAST:event_exportItemActionPerformed

	private void flowPopupMenuPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
		// Open is enabled only for flow nodes; directory nodes and any other type leave it
		// disabled. With no usable selection the menu state is left unchanged.
		TreePath tp = jtree.getSelectionPath();
		WfTreeNode tn = Uitool.getWfTreeNode_onPossible(tp);
		if (tn == null) return;
		switch ((FlowDirTreeNodeType) tn.getClientProperty("FlowDirTreeNodeType")) {
		case Dir:
			openItem.setEnabled(false);
			break;
		case Flow:
			openItem.setEnabled(true);
			break;
		default:
			openItem.setEnabled(false);
		}
	}

	public FlowDirTreeModel getFlowDirModel() { return model; }

	/**
	 * Never returns null: with no selection it returns an empty queue. Only nodes marked Flow
	 * contribute, in selection order, so selecting one directory and two flows yields two names.
	 */
	Queue<String> getSelectedFlowNames(){
		TreePath[] tps = jtree.getSelectionPaths();
		Queue<String> q = new LinkedList<String>();
		if (tps == null) return q;
		for (TreePath tp : tps) {
			WfTreeNode tn = Uitool.getWfTreeNode_onPossible(tp);
			if (tn == null) continue;
			if (FlowDirTreeNodeType.Flow == (FlowDirTreeNodeType) tn.getClientProperty("FlowDirTreeNodeType")) {
				q.add((String) tn.getUserObject());
			}
		}
		return q;
	}
	
	@SuppressWarnings("unchecked")
	private void initComponents() {
		// The flow popup serves selected flow leaves, and rootPop serves clicks on empty tree
		// space. Move, read-only open, rename and export are created disabled; only open is
		// toggled later.
		flowPopupMenu = new JPopupMenu();
		openItem = new JMenuItem();
		deleteItem = new JMenuItem();
		moveItem = new JMenuItem();
		readonlyOpenItem = new JMenuItem();
		renameMenuItem = new JMenuItem();
		exportItem = new JMenuItem();
		rootPop = new JPopupMenu();
		miRefreshDir = new JMenuItem();
		flowDirPop = new JPopupMenu();
		miExpMyFlows = new JMenuItem();
		miDeleteMyFlows = new JMenuItem();
		jScrollPane1 = new JScrollPane();
		jtree = new JXTree(model);
		filterPane = new DK_FilterPane_NT();

		flowPopupMenu.setName("flowPopupMenu"); // NOI18N
		flowPopupMenu.addPopupMenuListener(new PopupMenuListener() {
			public void popupMenuCanceled(PopupMenuEvent evt) {
			}

			public void popupMenuWillBecomeInvisible(PopupMenuEvent evt) {
			}

			public void popupMenuWillBecomeVisible(PopupMenuEvent evt) {
				flowPopupMenuPopupMenuWillBecomeVisible(evt);
			}
		});

		openItem.setText("打开"); // NOI18N
		openItem.setName("openItem"); // NOI18N
		openItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				openItemActionPerformed(evt);
			}
		});
		flowPopupMenu.add(openItem);

		deleteItem.setText("删除"); // NOI18N
		deleteItem.setName("deleteItem"); // NOI18N
		deleteItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteItemActionPerformed(evt);
			}
		});
		flowPopupMenu.add(deleteItem);

		moveItem.setText("移动"); // NOI18N
		moveItem.setEnabled(false);
		moveItem.setName("moveItem"); // NOI18N
		moveItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				moveItemActionPerformed(evt);
			}
		});
		flowPopupMenu.add(moveItem);

		readonlyOpenItem.setText("只读打开"); // NOI18N
		readonlyOpenItem.setEnabled(false);
		readonlyOpenItem.setName("readonlyOpenItem"); // NOI18N
		readonlyOpenItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				readonlyOpenItemActionPerformed(evt);
			}
		});
		flowPopupMenu.add(readonlyOpenItem);

		renameMenuItem.setText("重命名"); // NOI18N
		renameMenuItem.setEnabled(false);
		renameMenuItem.setName("renameMenuItem"); // NOI18N
		renameMenuItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				renameMenuItemActionPerformed(evt);
			}
		});
		flowPopupMenu.add(renameMenuItem);

		exportItem.setText("导出"); // NOI18N
		exportItem.setEnabled(false);
		exportItem.setName("exportItem"); // NOI18N
		exportItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				exportItemActionPerformed(evt);
			}
		});
		flowPopupMenu.add(exportItem);

		rootPop.setName("rootPop"); // NOI18N

		miRefreshDir.setText("刷新目录"); // NOI18N
		miRefreshDir.setName("miRefreshDir"); // NOI18N
		miRefreshDir.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				miRefreshDirActionPerformed(evt);
			}
		});
		rootPop.add(miRefreshDir);

		flowDirPop.setName("flowDirPop"); // NOI18N

		miExpMyFlows.setText("导出目录所有流程"); // NOI18N
		miExpMyFlows.setName("miExpMyFlows"); // NOI18N
		miExpMyFlows.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				miExpMyFlowsActionPerformed(evt);
			}
		});
		flowDirPop.add(miExpMyFlows);

		miDeleteMyFlows.setText("删除目录所有流程"); // NOI18N
		miDeleteMyFlows.setName("miDeleteMyFlows"); // NOI18N
		miDeleteMyFlows.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				miDeleteMyFlowsActionPerformed(evt);
			}
		});
		flowDirPop.add(miDeleteMyFlows);

		setLayout(new BorderLayout());

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		jtree.setName("jtree"); // NOI18N
		jtree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				jtreeMouseClicked(evt);
			}
		});
		jtree.addMouseMotionListener(new MouseMotionAdapter() {
			public void mouseMoved(MouseEvent evt) {
				jtreeMouseMoved(evt);
			}
		});
		jtree.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				jtreeKeyReleased(evt);
			}
		});
		jScrollPane1.setViewportView(jtree);

		add(jScrollPane1, BorderLayout.CENTER);

		filterPane.setName("filterPane"); // NOI18N
		add(filterPane, BorderLayout.NORTH);
	}

	private void jtreeMouseMoved(MouseEvent evt) {
		// The tip starts empty and the finally block always applies it, so hovering over blank
		// space or a directory node clears the previous flow name.
		String tip = "";
		TreePath tp = jtree.getPathForLocation(evt.getPoint().x,evt.getPoint().y);
		try {
			if (tp == null) {
				return;
			}
			Object o = tp.getLastPathComponent();
			if (o == null || !(o instanceof WfTreeNode)) {
				return;
			}
			
			WfTreeNode tn = (WfTreeNode) o;
			// The client property is compared by identity, which is exact for enum constants.
			if (FlowDirTreeNodeType.Flow != tn.getClientProperty("FlowDirTreeNodeType")) {
				return;
			}
			tip = (String) tn.getUserObject();
		} finally {
			jtree.setToolTipText(tip);
		}
	}

	private void miExpMyFlowsActionPerformed(ActionEvent evt) {
		// Exceptions from the model's export are logged as class name and message and are not
		// rethrown, so the menu action never fails outward.
		String dir = Filetool.chooserDir("exp/flow","BCA Flow export dir","flw",true);
		assert dir != null;
		try {
			WfTreeNode tn = Uitool.getWfTreeNode_onPossible(jtree.getSelectionPath());
			model.miExpMyFlows(tn, dir);
		} catch (Exception ex) {
			log.error("%s : %s", new Object[]{ex.getClass().getName(),ex.getMessage()});
		}
	}

	private void miDeleteMyFlowsActionPerformed(ActionEvent evt) {

	}

	private void jtreeKeyReleased(KeyEvent evt) {
		// Keyboard navigation reports the newly selected node to the model; the node may be null
		// when nothing is selected.
		WfTreeNode tn = Uitool.getWfTreeNode_onPossible(jtree.getSelectionPath());
		model.onTreeNodeFocus(tn);
	}

	private void jtreeMouseClicked(java.awt.event.MouseEvent evt) {
		// Clicks are resolved by position, not by the current selection. For example, a right
		// click below the last row finds no node and shows rootPop.
		final TreePath tp = jtree.getPathForLocation(evt.getX(), evt.getY());
		final WfTreeNode tn  =Uitool.getWfTreeNode_onPossible(tp);
		if (tn == null) {
			if (SwingUtilities.isRightMouseButton(evt)) {
				rootPop.show(jtree,evt.getX(),evt.getY());
			}
			return;
		}
		
		if (SwingUtilities.isRightMouseButton(evt)) {
			if (tn.isLeaf()) {
				// Right-clicking an unselected leaf replaces the selection with it, while
				// right-clicking inside an existing multi-selection keeps that selection, so
				// delete acts on every selected flow. Right clicks on non-leaf nodes show no menu.
				if (!jtree.isPathSelected(tp)) jtree.setSelectionPath(tp);
				flowPopupMenu.show(jtree,evt.getX(),evt.getY());
			}
		} else if (SwingUtilities.isLeftMouseButton(evt)) {
			// A left click always focuses the node in the model. The flow opens only when the
			// click count exceeds one and the model returned a flow registration.
			WfFlowRegRt flow = model.onTreeNodeFocus(tn);
			if (evt.getClickCount() > 1) {
				if (flow !=null)
					openFlow(flow);
			}
		}
	}

	private void miRefreshDirActionPerformed(ActionEvent evt) {//GEN-FIRST:event_miRefreshDirActionPerformed
		// Refreshes with the current filter rather than clearing it.
		model.refreshDir(recentFilterString, false);
		Uitool.expandAllJTreeNode(jtree);
	}

	private void moveItemActionPerformed(ActionEvent evt) {
	}

	private void openFlow(final WfFlowRegRt flow) {
		assert flow!=null;
		BStudioApp app = BstudioGlobal.getApp();
		// The name is stored as recentEditFlow, and the config file is written, only when
		// Stringtool.isStringHasWideChar reports false for it.
		if (!Stringtool.isStringHasWideChar(flow.getFlowName())) {
			app.cfg.updateBasicSetting("recentEditFlow", flow.getFlowName());
			app.cfg.writeFile();
		}

		//------------------------------------------------------------
		I_FlowCanvasContainer container  =BstudioGlobal.getFlowWorkSheet();
		// The worksheet container is opened and activated before a model is created in it. The new
		// model becomes the globally active one only after startWorkSpace returns.
		container.open();
		container.requestActive();
		FlowModel flowModel = container.createFlowModel(flow.getFlowName());
		// The two code-point logs under the same key bracket the startWorkSpace call.
		Timetool.logCodePointX("BStudioSpeed");
		flowModel.startWorkSpace(flow.getFlowName(), 1, true, false);
		Timetool.logCodePointX("BStudioSpeed");
		BstudioGlobal.setActiveFlowModel(flowModel);
	}

	private void openItemActionPerformed(ActionEvent evt) {
		TreePath tp = jtree.getSelectionPath();
		WfTreeNode tn = Uitool.getWfTreeNode_onPossible(tp);
		if (tn == null) return;
		
		// Unlike a double-click, a node that yields no flow registration here produces an error
		// dialog naming the node's user object.
		WfFlowRegRt flow = model.onTreeNodeFocus(tn);
		if (flow != null) {
			openFlow(flow);
		} else {
			Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE, "流程打开失败:%s", new Object[]{tn.getUserObject()});
		}
	}

	private void readonlyOpenItemActionPerformed(ActionEvent evt) {
	}

	private void renameMenuItemActionPerformed(ActionEvent evt) {
	}

	public void update(Observable o, Object arg) {
		// Observer callback from the filter pane's observable; the argument is the filter text. It
		// is stored before refreshing so later deletes and refreshes reuse it.
		assert arg instanceof String;
		String s  =(String) arg;
		recentFilterString  =s;		
		model.refreshDir(recentFilterString, false);
		Uitool.expandAllJTreeNode(jtree);
	}

	void wfinit() {
		WfTreeCellRender render  =new WfTreeCellRender();
		render.setLeafIcon(Wftool.getIcon("flow.gif",
				Const.WfIconType.Toolbar));
		jtree.setCellRenderer(render);
		// The first load uses a null filter because no filter text has arrived yet. The root is
		// hidden, so top-level directories appear as the tree's roots.
		model.refreshDir(null, false);
		jtree.expandAll();
		jtree.setRootVisible(false);
		// The form observes the filter pane before that pane is initialized, so any notification
		// raised during filterPane.wfinit already reaches update.
		filterPane.getObservable().addObserver(this);
		filterPane.wfinit("",false);
		// Drags from the tree are recognized for copy only, and this form acts as both gesture
		// listener and drag source listener.
		dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(jtree, DnDConstants.ACTION_COPY, this);
	}

	public JXTree getJTree() { return jtree; }
	
	//================================================================
	//--------------------------  智能拖放 ----------------------------
	DragSource dragSource = new DragSource ();
	DragGestureRecognizer dragGestureRecognizer = null;
	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		// Starts a copy drag carrying the selected flow names. An InvalidDnDOperationException
		// from startDrag is swallowed, so a refused drag simply does not start.
		try {
			TransferableArrayList<String> o  =getTransferableObject();
			if (o!=null)
				dragSource.startDrag(dge, DragSource.DefaultCopyDrop, o, this);
		} catch (InvalidDnDOperationException ex) {
		}
	}
	
	private TransferableArrayList<String> getTransferableObject() {
		// The list is labeled "FlowNamesList". With no selection it is returned empty; otherwise
		// it holds the user object of each selected Flow node, skipping directories.
		TransferableArrayList<String> list  =new TransferableArrayList<String>("FlowNamesList");
		TreePath[] tps = jtree.getSelectionPaths();
		if (tps==null)
			return list;
		else {
			for (TreePath tp : tps) {
				WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
				FlowDirTreeNodeType nt  =  (FlowDirTreeNodeType) tn.getClientProperty("FlowDirTreeNodeType");
				if (nt==FlowDirTreeNodeType.Flow) {
					String flowName  = (String) tn.getUserObject();
					list.add(flowName);
				}
			}
			return list;
		}
	}

	/**
	 * No drag feedback or cleanup is done in these source callbacks.
	 */
	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
		
	}
	
}
