/*
 * Shows the file-table tree in a JXTree and acts both as a drag source and as an observable. When
 * the tree is clicked or a key is released, it loads from the database the MetaFileTable records
 * for each selected leaf and passes the list to observers. A drag offers the same list as a copy.
 * The drag recognizer is created on the first mouse press, and refresh reloads the model and
 * expands every node.
 */
package com.dormelio.studio.meta.file.gui;

import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.I_HasObservable;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.gui.util.WfObservable;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Font;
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
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Observable;

import javax.swing.JPanel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXTree;

/**
 * <p>
 * Title: 文件表管理treePanel
 * </p>
 */
@SuppressWarnings("serial")
public class MF_FileTableTreePanel extends JPanel implements DragSourceListener, DragGestureListener,
		I_HasObservable {

	public static final Log log = LogFactory.getLog();
	/** 字体 */
	public static final Font defFont = new Font("宋体", Font.PLAIN, 12);

	final StringBuffer errInfo = new StringBuffer();
	final BStudioApp app = BStudioApp.getApp();

	/**
	 * Used both to build the gesture recognizer and to start each drag.
	 */
	DragSource dragSource = new DragSource();
	/**
	 * Stays null until the first mouse press, so only one recognizer is ever created per panel.
	 */
	DragGestureRecognizer dragGestureRecognizer = null;

	JXTree jtree;

	final WfObservable observable = new WfObservable();

	/** 根节点 */
	final WfTreeNode rootNode = new WfTreeNode(WfTreeNode.TreeNodeType.Branch, "");
	/**
	 * Built during field initialization, before the constructor body runs initComponents, which
	 * needs the model.
	 */
	final MF_FileTableDirTreeModel model = new MF_FileTableDirTreeModel(rootNode);

	/**
	 * 构造函数.
	 */
	public MF_FileTableTreePanel() {

		// jtree is null until this runs, and every listener and getTransferableObject dereference
		// it.
		initComponents();

	}

	/**
	 * Drag Source Listener methods. 拖动结束时的操作
	 * 
	 * @param dsde
	 *            DragSourceDropEvent
	 */
	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	/**
	 * Drag Source
	 * 
	 * @param dsde
	 *            DragSourceDragEvent
	 */
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	/**
	 * Drag Source Listener methods.
	 * 
	 * @param dse
	 *            DragSourceEvent
	 */
	public void dragExit(DragSourceEvent dse) {
	}

	/**
	 * Drag Gesture Listener
	 * 
	 * @param dge
	 *            DragGestureEvent
	 */
	public void dragGestureRecognized(DragGestureEvent dge) {
		// 当拖动手势被识别后，启动拖动操作
		try {
			// 开始拖动
			dragSource.startDrag(dge, DragSource.DefaultCopyDrop, getTransferableObject(), this);
		}
		// 如果拖动时候发生拖动操作无效异常,直接返回
		catch (InvalidDnDOperationException ex) {
			// The drag just ends with nothing transferred, and no error reaches the user.
			return;
		}
	}

	public void dragOver(DragSourceDragEvent dsde) {
	}

	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	public Observable getObservable() {
		return observable;
	}

	/**
	 * Returns null when nothing is selected; otherwise it returns a list containing one record per
	 * selected FileTable leaf whose row still exists, running one database query per leaf.
	 */
	public TransferableArrayList getTransferableObject() {
		TreePath[] tps = jtree.getSelectionPaths();
		if (tps == null)
			return null;
		TransferableArrayList<MetaFileTable> datas = new TransferableArrayList<MetaFileTable>("FileTables");
		for (TreePath tp : tps) {
			WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
			MF_FileTableDirTreeModel.FileTableDirTreeNodeType nodeType = (MF_FileTableDirTreeModel.FileTableDirTreeNodeType) tn
					.getClientProperty("FileTableDirTreeNodeType");
			// Root and Dir nodes add nothing, so a selection made only of directories gives an
			// empty list, not the tables beneath them.
			switch (nodeType) {
			case FileTable:
				String fileTableName = (String) tn.getUserObject();
				// Passing true makes a leaf whose row has vanished raise a warning dialog while
				// the remaining leaves are still collected.
				MetaFileTable ft = MF_FileTableDirTreeModel.getPojo(fileTableName, true);
				if (ft != null)
					datas.add(ft);
				break;
			default:
				break;
			}
		}
		return datas;
	}

	private void initComponents() {
		// The tree is built over the shared model, so nodes rebuilt by loadAll show up here.
		jtree = new JXTree(model);

		setLayout(new BorderLayout());

		jtree.setCellRenderer(new WfTreeCellRender());
		jtree.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				jtreeMouseClicked(evt);
			}

			public void mousePressed(MouseEvent evt) {
				jtreeMousePressed(evt);
			}
		});

		jtree.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent evt) {
				jtreeKeyReleased(evt);
			}
		});

		add(jtree, BorderLayout.CENTER);

	}

	private void jtreeKeyReleased(KeyEvent evt) {
		// Observers receive the current selection's list, which is null when nothing is selected.
		observable.notifyObservers(getTransferableObject());

	}

	private void jtreeMouseClicked(MouseEvent evt) {
		observable.notifyObservers(getTransferableObject());

	}

	private void jtreeMousePressed(MouseEvent evt) {
		// The drag recognizer is created on the first mouse press.
		if (dragGestureRecognizer == null)
			dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(jtree, DnDConstants.ACTION_COPY, this);
	}

	/**
	 * Rebuilds the nodes from the database, then opens every branch so all leaves are visible.
	 */
	public void refresh() {
		model.loadAll();
		jtree.expandAll();
	}

}
