/*
 * Shows the subject template directory in a tree and acts as the drag source for templates.
 * Dragging a selected leaf packs its template id into a TransferableHashMap tagged
 * "SubjectTemplate", the form SubjectsForm.drop looks for. The drag recognizer is registered only
 * on the first click that lands on a node, so drags start working after that click. Right-clicking
 * empty space opens a menu that reloads the directory from the server.
 */
package com.dormelio.studio.top.flow;

import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.TransferableHashMap;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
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
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

public class SubjectDirForm extends JPanel implements DragSourceListener, DragGestureListener {

	static Log log = LogFactory.getLog();
	private static SubjectDirForm inst = null;

	/**
	 * Created lazily on first call; every later call returns the same form.
	 */
	public static SubjectDirForm getInst() {
		if (inst == null) {
			inst = new SubjectDirForm();
		}
		return inst;
	}

	private final SubjDirModel model;

	JScrollPane jScrollPane1;
	JXTree jtree;
	JMenuItem miReloadDir;
	JPopupMenu pop;

	/**
	 * The model is built before initComponents because the tree is constructed from it. The
	 * renderer set here replaces the plain one from initComponents so that leaves get the subject
	 * icon. The tree is filled and expanded before the root is hidden.
	 */
	private SubjectDirForm() {
		WfTreeNode root = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "主体模板");
		root.setIcon(Wftool.getIcon("dir.gif", Const.WfIconType.Toolbar));
		this.model = new SubjDirModel(root);
		initComponents();
		WfTreeCellRender render = new WfTreeCellRender();
		render.setLeafIcon(Wftool.getIcon("DefaultSubject.gif", Const.WfIconType.Subject));
		this.jtree.setCellRenderer(render);
		this.model.refresh();
		Uitool.expandAllJTreeNode(this.jtree);
		this.jtree.setRootVisible(false);

	}

	/**
	 * One drag source serves both the gesture recognizer and startDrag.
	 */
	DragSource dragSource = new DragSource();

	/**
	 * Stays null until the first click on a node.
	 */
	DragGestureRecognizer dragGestureRecognizer = null;

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
	}

	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		// Uses the current selection rather than the gesture point, and only leaves, which are
		// templates, can be dragged.
		TreePath path = this.jtree.getSelectionPath();
		if (path == null) return;
		WfTreeNode n = (WfTreeNode) path.getLastPathComponent();
		if (!n.isLeaf()) return;
		try {
			TransferableHashMap<String, String> m = new TransferableHashMap<String, String>("SubjectTemplate");
			m.put("SubjectTemplateID", (String) n.getClientProperty("ID"));
			// Registers this form as the drag listener. If the drag can't be started, the
			// exception is swallowed and nothing is dragged.
			this.dragSource.startDrag(dge, DragSource.DefaultCopyDrop, m, this);
		}
		catch (InvalidDnDOperationException ex) {
		}
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	public SubjDirModel getModel() {
		return this.model;
	}

	private void initComponents() {
		this.pop = new JPopupMenu();
		this.miReloadDir = new JMenuItem();
		this.jScrollPane1 = new JScrollPane();
		this.jtree = new JXTree(this.model);

		this.pop.setName("pop");

		this.miReloadDir.setText("重装目录");
		this.miReloadDir.setName("miReloadDir");
		this.miReloadDir.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				miReloadDirActionPerformed(evt);
			}
		});
		this.pop.add(this.miReloadDir);

		setLayout(new BorderLayout());

		this.jScrollPane1.setName("jScrollPane1");
		this.jtree.setCellRenderer(new WfTreeCellRender());
		this.jtree.setName("jtree");
		this.jtree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				jtreeMouseClicked(evt);
			}
		});
		this.jScrollPane1.setViewportView(this.jtree);

		add(this.jScrollPane1, BorderLayout.CENTER);
	}

	private void jtreeMouseClicked(MouseEvent evt) {
		// A click that lands on no node only matters for the right button, which opens the reload
		// menu.
		TreePath tp = this.jtree.getPathForLocation(evt.getX(), evt.getY());
		WfTreeNode tn;
		tn = Uitool.getWfTreeNode_onPossible(tp);
		if (tn == null) {
			if (SwingUtilities.isRightMouseButton(evt)) {
				this.pop.show(this.jtree, evt.getX(), evt.getY());
			}
			return;
		}

		// Registered once, and only after a click on a node; before that no drag gesture is
		// recognized.
		if (this.dragGestureRecognizer == null) {
			this.dragGestureRecognizer = this.dragSource.createDefaultDragGestureRecognizer(this.jtree, DnDConstants.ACTION_COPY, this);
		}

	}

	private void miReloadDirActionPerformed(ActionEvent evt) {
		this.model.reloadDirFromRemote();
		// Re-expands the tree because refresh rebuilt the whole structure.
		this.jtree.expandAll();
	}
}
