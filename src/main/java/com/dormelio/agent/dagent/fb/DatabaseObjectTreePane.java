/*
 * Shows the database objects of one named connection as a Swing tree. It has a query branch
 * holding an SQL-input entry, plus branches for tables, views, procedures and named queries that
 * can each be switched on or off. refreshDbObjects looks up the connection for the current alias
 * and has the inner model reload each visible branch from the local metadata container, then
 * notifies observers and the optional refresh responder. The filter pane above the tree calls the
 * model's onDockCompAction to refilter the visible branches by name. Selection changes, drags and
 * the copy menu all publish the same TransferableArrayList built from the metadata objects of the
 * selected nodes.
 */
package com.dormelio.agent.dagent.fb;

import static com.dormelio.pub.gui.WfTreeNode.TreeNodeType.Branch;
import static com.dormelio.pub.gui.WfTreeNode.TreeNodeType.Leaf;

import com.dormelio.api.pub.I_ProcessCallback;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.unit.I_TableLevelDbObj;
import com.dormelio.db.meta.unit.Meta_NamedQryElement;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_SQLElement;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.kernel.LocalMetaDataContainer;
import com.dormelio.pub.gui.WfTreeCellRender;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.util.DK_FilterPane_NT;
import com.dormelio.pub.gui.util.I_DockCompActionListener;
import com.dormelio.pub.gui.util.I_HasObservable;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.gui.util.TransferableHashMap;
import com.dormelio.pub.gui.util.WfObservable;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Ostool;
import com.dormelio.pub.tools.Regxtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.dialect.GeneralMetaTool;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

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
import java.util.Enumeration;
import java.util.Observable;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.swing.JOptionPane;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * 数据库对象树
 */
public class DatabaseObjectTreePane extends javax.swing.JPanel implements
		DragSourceListener, DragGestureListener, I_HasObservable {

	public static final Log log = LogFactory.getLog();
	public static final Font defFont = new Font("宋体", Font.PLAIN, 12);

	/**
	 * Shared error buffer, emptied at the start of each DDL request; it collects the text shown in
	 * the failure dialog and is also passed to the external-editor launch.
	 */
	final StringBuffer errInfo = new StringBuffer();
	final AbstractStudioApp app = AbstractStudioApp.getApp();
	final LocalMetaDataContainer localMetaDataContainer = app
			.getLocalMetaDataContainer();

	/**
	 * Connection alias used to look up the HibDataConnect on refresh; it is also stamped as the
	 * "alias" property on every transferable list.
	 */
	private String alias = "";
	/**
	 * Stays null until refreshDbObjects finds a connection for the alias; while it is null, the
	 * model's refresh empties the tree and loads nothing.
	 */
	HibDataConnect workingHdc = null;
	DragSource dragSource = new DragSource();
	/**
	 * Created lazily by the first mouse click on the tree.
	 */
	DragGestureRecognizer dragGestureRecognizer = null;
	TreeSelectionListener localTreeListener = new DbObjTreeSelectionListener();
	/**
	 * Result holder reused by the connection lookup and the procedure reload; each call overwrites
	 * what the previous one left.
	 */
	final Ret ret = new Ret();
	/**
	 * These four flags decide which top branches rebuildTopNodes attaches, which branches refresh
	 * loads, and which branches a filter change rebuilds.
	 */
	boolean tableVisible = false;
	boolean viewVisible = false;
	boolean procVisible = false;
	boolean namedQueryVisible = false;

	final WfObservable observable = new WfObservable(); // 通知对象
	final WfTreeNode rootNode = new WfTreeNode(Branch, "");
	final DbObjTreeModel treeModel = new DbObjTreeModel(rootNode);
	/**
	 * Optional callback told whether a refresh succeeded; when it is null, notification is
	 * skipped.
	 */
	private I_DbObjTreeRefreshResponser dbObjTreeRefreshResponser;

	/**
	 * Keeps fixed branch nodes whose leaf children are rebuilt from cached metadata maps each time
	 * a branch is loaded or filtered.
	 */
	class DbObjTreeModel extends DefaultTreeModel implements
			I_DockCompActionListener {

		final WfTreeNode QuerysNode = new WfTreeNode(Branch, "Query");
		final WfTreeNode tablesNode = new WfTreeNode(Branch, "表");
		final WfTreeNode viewsNode = new WfTreeNode(Branch, "视图");
		final WfTreeNode proceduresNode = new WfTreeNode(Branch, "存储过程");
		final WfTreeNode namedQueryNode = new WfTreeNode(Branch, "命名查询");

		/**
		 * The maps hold metadata keyed by name from the latest load and stay null until first
		 * loaded, in which case the filter methods leave their branch empty. Because they are
		 * TreeMaps, leaves appear in sorted key order.
		 */
		TreeMap<String, Meta_TableElement> tables;
		/**
		 * Last filter applied to any branch; each load reapplies it, so reloaded data keeps the
		 * current filter. It starts empty so that the first load shows everything.
		 */
		private String recentFilterString = "";
		TreeMap<String, Meta_ViewElement> views;
		TreeMap<String, Meta_ProcElement> procedures = null;
		TreeMap<String, Meta_ViewElement> namedQueryList = null;

		/**
		 * Builds the query branch with its SQL-input leaf and attaches four branches to the root;
		 * rebuildTopNodes later replaces this set according to the visibility flags.
		 */
		DbObjTreeModel(WfTreeNode rootTreeNode) {
			super(rootTreeNode);

			Meta_SQLElement sqlInputLabel = new Meta_SQLElement();
			sqlInputLabel.setDisplayText("SQL输入");
			WfTreeNode tn = new WfTreeNode(Leaf, sqlInputLabel, "table.gif");
			tn.setDisplayText(sqlInputLabel.getDisplayText());
			QuerysNode.add(tn);

			rootTreeNode.add(QuerysNode);
			rootTreeNode.add(tablesNode);
			rootTreeNode.add(viewsNode);
			rootTreeNode.add(proceduresNode);

		}

		/**
		 * Empties every branch currently attached to the root, the query branch included, but
		 * leaves the branch nodes attached. It fires no model event, so callers must notify the
		 * view themselves.
		 */
		private void clear() {
			Enumeration children = root.children();
			while (children.hasMoreElements()) {
				WfTreeNode tn = (WfTreeNode) children.nextElement();
				tn.removeAllChildren();
			}

		}

		/**
		 * Matches each lowercased procedure name in full against a regex that Regxtool.getRegularX
		 * builds from the lowercased filter; an empty filter skips the regex and keeps every
		 * procedure. The finally block fires nodeStructureChanged on every exit, including the
		 * early return, so the view always drops the removed children.
		 */
		private void filterProcedureList(String filterString) {
			try {
				this.recentFilterString = filterString;
				proceduresNode.removeAllChildren();
				if (procedures == null) {
					return;

				}
				Pattern namePattern = Pattern.compile(Regxtool
						.getRegularX(filterString.toLowerCase(), true));
				for (Meta_ProcElement sp : this.procedures.values()) {
					if ((filterString.length() == 0)
							|| namePattern.matcher(
									sp.getProcedureName().toLowerCase())
									.matches()) {
						WfTreeNode tn = new WfTreeNode(Leaf, sp, "table.gif");
						tn.setDisplayText(sp.getWholeSqlName());
						this.proceduresNode.add(tn);
					}
				}
			} finally {
				nodeStructureChanged(this.proceduresNode);
			}
		}

		private void filterNamedQueryList(String filterString) {
			try {
				this.recentFilterString = filterString;
				this.namedQueryNode.removeAllChildren();
				if (namedQueryList == null) {
					return;

				}
				// Placed before the filter loop, so this dynamic-query leaf is shown whatever the
				// filter, as long as the map is non-null.
				Meta_NamedQryElement queryElement = new Meta_NamedQryElement("",
						new GeneralMetaTool());
				queryElement.setName("__dyn_query__");
				WfTreeNode tn0 = new WfTreeNode(Leaf, queryElement, "view.gif");
				tn0.setDisplayText(queryElement.getWholeSqlName());
				this.namedQueryNode.add(tn0);

				Pattern namePattern = Pattern.compile(Regxtool
						.getRegularX(filterString.toLowerCase(), true));
				for (Meta_ViewElement view : namedQueryList.values()) {
					if ((filterString.length() == 0)
							|| namePattern
									.matcher(view.getName().toLowerCase())
									.matches()) {
						WfTreeNode tn = new WfTreeNode(Leaf, view, "view.gif");
						tn.setDisplayText(view.getWholeSqlName());
						this.namedQueryNode.add(tn);
					}
				}
			} finally {
				nodeStructureChanged(this.namedQueryNode);
			}
		}

		/**
		 * Matching uses getName while the leaf shows the schema-prefixed name with its comment, so
		 * the filter tests a different text from the one the user sees.
		 */
		private void filterTableList(String filterString) {
			try {
				this.recentFilterString = filterString;
				tablesNode.removeAllChildren();
				if (tables == null) {
					return;
				}
				Pattern namePattern = Pattern.compile(Regxtool
						.getRegularX(filterString.toLowerCase(), true));
				for (Meta_TableElement te : this.tables.values()) {
					if ((filterString.length() == 0)
							|| namePattern
									.matcher(te.getName().toLowerCase())
									.matches()) {
						WfTreeNode tn = new WfTreeNode(Leaf, te, "table.gif");
						tn.setDisplayText(te.getSchemaPrefixedSqlName_comment());
						this.tablesNode.add(tn);
					}
				}
			} finally {
				nodeStructureChanged(this.tablesNode);
			}
		}

		/**
		 * Same scheme as the table filter: views are matched on getName and displayed by their
		 * schema-prefixed SQL name.
		 */
		private void filterViewList(String filterString) {
			try {
				this.recentFilterString = filterString;
				this.viewsNode.removeAllChildren();
				if (views == null) {
					return;
				}
				Pattern namePattern = Pattern.compile(Regxtool
						.getRegularX(filterString.toLowerCase(), true));
				for (Meta_ViewElement sp : this.views.values()) {
					if ((filterString.length() == 0)
							|| namePattern.matcher(
									sp.getName().toLowerCase()).matches()) {
						WfTreeNode tn = new WfTreeNode(Leaf, sp, "view.gif");
						tn.setDisplayText(sp.getSchemaPrefixedSqlName());
						this.viewsNode.add(tn);
					}
				}
			} finally {
				nodeStructureChanged(this.viewsNode);
			}
		}

		/**
		 * A failed reload is only logged; the branch is still rebuilt from whatever map came back.
		 * The assert is checked only when assertions are enabled.
		 */
		private void loadProcedures() {
			procedures = localMetaDataContainer
					.reloadProceduresFromDataConnect(getAlias(), ret);
			if (!ret.isRetSuccess()) {
				log.error("reloadProceduresFromDataConnect error: %s",
						ret.toString());
			}
			assert (procedures != null);
			this.filterProcedureList(recentFilterString);

		}

		private void loadTables() {
			this.tables = localMetaDataContainer
					.reloadTablesFromDataConnect(getAlias());
			// When assertions are disabled, a null map is still handled, because filterTableList
			// then leaves the branch empty.
			assert (tables != null);
			filterTableList(recentFilterString);
		}

		private void loadViews() {
			views = localMetaDataContainer.reloadViewsFromDataConnect(getAlias());
			assert (views != null);
			this.filterViewList(recentFilterString);
		}

		/**
		 * Installs a new empty map, so after a load this branch holds only the dynamic-query leaf
		 * added by filterNamedQueryList.
		 */
		private void loadNamedQueryList() {
			namedQueryList = new TreeMap<String, Meta_ViewElement>();
			this.filterNamedQueryList(recentFilterString);
		}

		/**
		 * Gives the filter a leading "*" unless it already has one, for example "emp" becomes
		 * "*emp" and "*emp" stays as it is. Because of this, filter text arriving here is never
		 * empty. Hidden branches keep their old children, and the tree is expanded afterwards so
		 * that matches are visible. The originater argument is not used.
		 */
		public void onDockCompAction(String originater, String filter) {
			assert (filter instanceof String);
			if(!filter.startsWith("*")) {
				filter = "*" + filter;
			}
			if (tableVisible) {
				filterTableList(filter);
			}
			if (viewVisible) {
				filterViewList(filter);
			}
			if (procVisible) {
				this.filterProcedureList(filter);
			}
			if (namedQueryVisible) {
				this.filterNamedQueryList(filter);
			}

			jtree.expandAll();
		}

		/**
		 * The query branch is always attached first and the others follow in a fixed order.
		 * Children of the branch nodes are kept, so reattaching a branch shows its earlier leaves
		 * again.
		 */
		private void rebuildTopNodes() {
			rootNode.removeAllChildren();
			rootNode.add(QuerysNode);
			if (tableVisible)
				rootNode.add(tablesNode);
			if (viewVisible)
				rootNode.add(viewsNode);
			if (procVisible)
				rootNode.add(proceduresNode);
			if (namedQueryVisible)
				rootNode.add(this.namedQueryNode);
			nodeStructureChanged(rootNode);
		}

		/**
		 * Clears first, so stale leaves disappear even when there is no connection or the
		 * connection test fails. Each failure path returns before anything is loaded.
		 */
		private void refresh() {
			try {
				clear();
				if (workingHdc == null) {
					return;
				}

				Ret connRet = localMetaDataContainer
						.testRemoteDbConnection(getAlias());
				if (!connRet.isRetSuccess()) {
					Wftool.messageDialog(false,
							"连接错误:" + connRet.getInfoString());
					return;
				}

				// Adds the SQL-input leaf again, because clear() removed the query branch's
				// children.
				Meta_SQLElement sqlInputLabel = new Meta_SQLElement();
				sqlInputLabel.setDisplayText("SQL输入");
				WfTreeNode tn = new WfTreeNode(Leaf, sqlInputLabel, "table.gif");
				tn.setDisplayText(sqlInputLabel.getDisplayText());
				QuerysNode.add(tn);

				if (tableVisible) {
					loadTables();
				}
				if (viewVisible) {
					loadViews();
				}
				if (procVisible) {
					loadProcedures();
				}
				if (namedQueryVisible) {
					loadNamedQueryList();
				}

			} finally {
				// Runs on every exit path, including the early returns, so the view always matches
				// the cleared or reloaded model.
				nodeChanged(root);
				nodeStructureChanged(root);
			}
		}
	}

	/**
	 * On each selection change, passes the transferable for the current selection to observers;
	 * when nothing is selected that value is null.
	 */
	class DbObjTreeSelectionListener implements TreeSelectionListener {

		public DbObjTreeSelectionListener() {
		}

		public void valueChanged(TreeSelectionEvent e) {
			observable.notifyObservers(getTransferableObject());
		}
	}

	/**
	 * Creates new form DatabaseObjectTreePane
	 */
	public DatabaseObjectTreePane() {
		initComponents();
	}

	/**
	 * The parameter hides the field of the same name; wfinit passes the field in.
	 */
	public void addTreeSelectionListener(TreeSelectionListener localTreeListener) {
		jtree.getSelectionModel().addTreeSelectionListener(localTreeListener);
	}

	public void clear() {
		treeModel.clear();
		treeModel.nodeStructureChanged(rootNode);
	}

	@Override
	public void dragDropEnd(DragSourceDropEvent dsde) {
	}

	@Override
	public void dragEnter(DragSourceDragEvent dsde) {
	}

	@Override
	public void dragExit(DragSourceEvent dse) {
	}

	/**
	 * Starts a copy drag that carries the same list the selection listener publishes; an
	 * InvalidDnDOperationException is caught and the gesture is dropped.
	 */
	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		try {
			dragSource.startDrag(dge, DragSource.DefaultCopyDrop,
					this.getTransferableObject(), this);
		} catch (java.awt.dnd.InvalidDnDOperationException ex) {
		}
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	public String getAlias() {
		return alias;
	}

	public Observable getObservable() {
		return this.observable;
	}

	/**
	 * jtree的选中Path中的可传递信息
	 * 
	 * @return
	 */
	public TransferableArrayList getTransferableObject() {
		// Returns null when nothing is selected. Otherwise it returns a list named "DataObjects"
		// that carries the alias property and holds only user objects of the five metadata types.
		// Branch nodes hold strings and are skipped, so selecting only branches yields an empty
		// list.
		TreePath tps[] = jtree.getSelectionPaths();
		if (tps == null)
			return null;
		TransferableArrayList<Object> datas = new TransferableArrayList<Object>(
				"DataObjects");
		datas.getProperties().setProperty("alias", alias);
		for (TreePath tp : tps) {
			WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
			Object userObj = tn.getUserObject();
			if (userObj instanceof Meta_TableElement) {
				Meta_TableElement t = (Meta_TableElement) userObj;
				datas.add(t);
			} else if (userObj instanceof Meta_ViewElement) {
				Meta_ViewElement t = (Meta_ViewElement) userObj;
				datas.add(t);
			} else if (userObj instanceof Meta_NamedQryElement) {
				Meta_NamedQryElement t = (Meta_NamedQryElement) userObj;
				datas.add(t);
			} else if (userObj instanceof Meta_ProcElement) {
				Meta_ProcElement t = (Meta_ProcElement) userObj;
				datas.add(t);
			} else if (userObj instanceof Meta_SQLElement) {
				Meta_SQLElement t = (Meta_SQLElement) userObj;
				datas.add(t);
			}
		}
		return datas;
	}

	@SuppressWarnings("unchecked")
	private void initComponents() {

		// The tree is built on the shared treeModel field, which field initializers have already
		// created. Model methods that touch jtree therefore work only after this method has run.
		pop = new javax.swing.JPopupMenu();
		miCopyStruct = new javax.swing.JMenuItem();
		miDDL = new javax.swing.JMenuItem();
		miRefreshMeta = new javax.swing.JMenuItem();
		jScrollPane1 = new javax.swing.JScrollPane();
		jtree = new org.jdesktop.swingx.JXTree(this.treeModel);
		nameFilterPane = new DK_FilterPane_NT();

		pop.addPopupMenuListener(new javax.swing.event.PopupMenuListener() {
			public void popupMenuCanceled(
					javax.swing.event.PopupMenuEvent evt) {
			}

			public void popupMenuWillBecomeInvisible(
					javax.swing.event.PopupMenuEvent evt) {
			}

			public void popupMenuWillBecomeVisible(
					javax.swing.event.PopupMenuEvent evt) {
				popPopupMenuWillBecomeVisible(evt);
			}
		});

		miCopyStruct.setText("复制结构");
		miCopyStruct.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miCopyStructActionPerformed(evt);
			}
		});
		pop.add(miCopyStruct);

		miDDL.setText("获取DDL");
		miDDL.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miDDLActionPerformed(evt);
			}
		});
		pop.add(miDDL);

		miRefreshMeta.setText("刷新元数据");
		miRefreshMeta.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				miRefreshMetaActionPerformed(evt);
			}
		});
		pop.add(miRefreshMeta);

		setLayout(new java.awt.BorderLayout());

		jtree.setCellRenderer(new WfTreeCellRender());
		jtree.setComponentPopupMenu(pop);
		jtree.addMouseListener(new java.awt.event.MouseAdapter() {
			public void mouseClicked(java.awt.event.MouseEvent evt) {
				jtreeMouseClicked(evt);
			}
		});
		jtree.addMouseMotionListener(new java.awt.event.MouseMotionAdapter() {
			public void mouseMoved(java.awt.event.MouseEvent evt) {
				jtreeMouseMoved(evt);
			}
		});
		jtree.addInputMethodListener(new java.awt.event.InputMethodListener() {
			public void caretPositionChanged(
					java.awt.event.InputMethodEvent evt) {
			}

			public void inputMethodTextChanged(
					java.awt.event.InputMethodEvent evt) {
				jtreeInputMethodTextChanged(evt);
			}
		});
		jScrollPane1.setViewportView(jtree);

		add(jScrollPane1, java.awt.BorderLayout.CENTER);

		nameFilterPane.setMinimumSize(new java.awt.Dimension(100, 10));
		add(nameFilterPane, java.awt.BorderLayout.PAGE_START);
	}

	public void onClose() {
		this.getNameFilterPane().stop();
	}

	/**
	 * With nothing selected, both items stay disabled. Refresh is enabled only when the root
	 * itself is selected, and DDL only for table or procedure leaves.
	 */
	private void popPopupMenuWillBecomeVisible(PopupMenuEvent evt) {
		boolean ddlEnable = false;
		boolean refreEnabled = false;
		TreePath tp = jtree.getSelectionPath();
		if (tp != null) {
			WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
			Object o = tn.getUserObject();
			if (tn == rootNode) {
				refreEnabled = true;
			} else if (o instanceof Meta_TableElement) {
				ddlEnable = true;
			} else if (o instanceof Meta_ProcElement) {
				ddlEnable = true;
			} else if (o instanceof Meta_ProcElement) {
				ddlEnable = true;
			}
		}

		miRefreshMeta.setEnabled(refreEnabled);
		miDDL.setEnabled(ddlEnable);

	}

	private void miRefreshMetaActionPerformed(java.awt.event.ActionEvent evt) {
		this.refreshDbObjects();
	}

	/**
	 * The popup enables this item only for a table or procedure selection, so the selection path
	 * is assumed to be present. An empty DDL result, for any reason, shows errInfo in an error
	 * dialog.
	 */
	private void miDDLActionPerformed(java.awt.event.ActionEvent evt) {
		TreePath tp = jtree.getSelectionPath();
		WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
		Object o = tn.getUserObject();
		String ddl = "";
		String filename = "";
		this.errInfo.setLength(0);
		if (o instanceof Meta_TableElement) {
			Meta_TableElement t = (Meta_TableElement) o;
			ddl = app
					.getLocalMetaDataContainer()
					.getMetaClientApi()
					.getDDL(this.workingHdc.alias, DbConst.DbObjType.Table, t.getWholeSqlName(),"", errInfo);
			filename = t.getWholeSqlName();
		} else if (o instanceof Meta_ProcElement) {
			Meta_ProcElement t = (Meta_ProcElement) o;
			ddl = app
					.getLocalMetaDataContainer()
					.getMetaClientApi()
					.getDDL(this.workingHdc.alias, DbConst.DbObjType.Procedure,
							t.getWholeSqlName(),"", errInfo);
			filename = t.getWholeSqlName();
		}
		if (Stringtool.isStringEmpty(ddl)) {
			Wftool.messageDialog("获取DDL失败", JOptionPane.ERROR_MESSAGE,
					errInfo.toString());
		} else {
			// For example, a table whose whole SQL name is ORDERS is written to
			// ./temp/ddl.ORDERS.sql, and that file name is handed to the external editor.
			String dir = "./temp";
			String fn = String.format("ddl.%s.sql", filename);
			Filetool.saveStringToTextFile(dir + "/" + fn, ddl);
			// the temporary DDL file is removed once the external editor ends
			I_ProcessCallback callback = new I_ProcessCallback() {
				public void onInputStream(String text) {
				}

				public void onErrorStream(String text) {
				}

				public void onProcessFinish(String response, Object... args) {
					removeFile();
				}

				public void onProcessAbort(String response, Object... args) {
					removeFile();
				}

				public void onRunningException(Exception ex, Object... args) {
					removeFile();
				}

				void removeFile() {
					Filetool.deleteFile("./temp/" + fn);
				}
			};
			Ostool.runShell(true, "./temp", 0, callback, errInfo, log,
					app.getExternalEditor(), fn);
		}
	}

	/**
	 * Puts on the clipboard the same list used for dragging; with no selection, the clipboard is
	 * left unchanged.
	 */
	private void miCopyStructActionPerformed(java.awt.event.ActionEvent evt) {
		java.awt.datatransfer.Clipboard clipboard = java.awt.Toolkit
				.getDefaultToolkit().getSystemClipboard();
		TransferableArrayList datas = this.getTransferableObject();
		if (datas == null)
			return;
		clipboard.setContents(datas, null);
	}

	private void jtreeInputMethodTextChanged(java.awt.event.InputMethodEvent evt) {
	}

	private void jtreeMouseClicked(java.awt.event.MouseEvent evt) {

		// The recognizer is created on the first click only, so drags are recognized only after the
		// tree has been clicked once.
		if (dragGestureRecognizer == null)
			dragGestureRecognizer = dragSource
					.createDefaultDragGestureRecognizer(jtree,
							DnDConstants.ACTION_COPY, this);
	}

	/**
	 * Only table-level objects get a tooltip, their whole SQL name. The finally block always
	 * assigns the tip, so moving off such a node sets an empty tooltip and clears the previous
	 * one.
	 */
	private void jtreeMouseMoved(java.awt.event.MouseEvent evt) {
		String tip = "";
		TreePath tp = jtree.getPathForLocation(evt.getPoint().x,
				evt.getPoint().y);
		try {
			if (tp == null) {
				return;
			}
			Object comp = tp.getLastPathComponent();
			if ((comp == null) || (!(comp instanceof WfTreeNode))) {
				return;
			}
			WfTreeNode tn = (WfTreeNode) comp;
			Object o = tn.getUserObject();
			if (o instanceof I_TableLevelDbObj) {
				I_TableLevelDbObj e = (I_TableLevelDbObj) o;
				tip = e.getWholeSqlName();
			}
		} finally {
			jtree.setToolTipText(tip);
		}
	}

	/**
	 * The model refresh runs before the null check, so a missing connection still empties the tree
	 * before the error dialog and failure callback. On success, observers receive a map named
	 * "refreshDbObjects" holding workingHdc, and the responder is then told about the success.
	 */
	public boolean refreshDbObjects() {
		localMetaDataContainer.checkReady(new StringBuffer());
		workingHdc = localMetaDataContainer.getHibDataConnect(alias, true, ret);
		treeModel.refresh();
		jtree.expandAll();

		if (workingHdc == null) {
			Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
					"连接<%s>不存在。", this.alias);
			if (this.dbObjTreeRefreshResponser != null) {
				this.dbObjTreeRefreshResponser.onTreeRefreshFailure();
			}
			return false;
		}

		TransferableHashMap<String, Object> m = new TransferableHashMap<String, Object>(
				"refreshDbObjects");
		m.put("workingHdc", workingHdc);
		this.getObservable().notifyObservers(m);

		if (this.dbObjTreeRefreshResponser != null) {
			this.dbObjTreeRefreshResponser.onTreeRefreshSuccess();
		}
		return true;
	}

	/**
	 * Only relabels the root; the tree keeps its old objects and connection until the next
	 * refreshDbObjects.
	 */
	public void setAlias(String alias) {
		this.alias = alias;
		rootNode.setUserObject("数据连接: " + alias);
		treeModel.nodeChanged(rootNode);
	}

	/**
	 * Changes only which branches are attached; no metadata is loaded until the next refresh.
	 */
	public void setVisibleChildren(boolean tableVisible, boolean viewVisible,
			boolean procVisible, boolean namedQueryVisible) {
		this.tableVisible = tableVisible;
		this.viewVisible = viewVisible;
		this.procVisible = procVisible;
		this.namedQueryVisible = namedQueryVisible;
		treeModel.rebuildTopNodes();
	}

	/**
	 * Makes the model the filter pane's click listener, so typing a filter reaches
	 * onDockCompAction, and connects selection changes to observers.
	 */
	public void wfinit() {
		this.getNameFilterPane().wfinit("Name", true);
		this.getNameFilterPane().setCompClickListener(treeModel);
		this.addTreeSelectionListener(this.localTreeListener);
	}

	private javax.swing.JScrollPane jScrollPane1;
	private org.jdesktop.swingx.JXTree jtree;


	private javax.swing.JMenuItem miCopyStruct;
	private javax.swing.JMenuItem miDDL;
	private javax.swing.JMenuItem miRefreshMeta;
	/**
	 * Declared as JPanel but always assigned a DK_FilterPane_NT in initComponents, which is what
	 * makes the cast in getNameFilterPane hold.
	 */
	private javax.swing.JPanel nameFilterPane;

	private javax.swing.JPopupMenu pop;
	private void setNameFilterPane(DK_FilterPane_NT nameFilterPane) {
		this.nameFilterPane = nameFilterPane;
	}

	private DK_FilterPane_NT getNameFilterPane() {
		return (DK_FilterPane_NT) this.nameFilterPane;
	}




	public I_DbObjTreeRefreshResponser getDbObjTreeRefreshResponser() {
		return dbObjTreeRefreshResponser;
	}

	public void setDbObjTreeRefreshResponser(
			I_DbObjTreeRefreshResponser dbObjTreeRefreshResponser) {
		this.dbObjTreeRefreshResponser = dbObjTreeRefreshResponser;
	}

	/**
	 *  选中存储过程节点
	 * @param names 要选中的节点对应的名字，可指定多个名字，与procedure对象中的procedureName、wholeSqlName属性比较
	 */
	public void selectProcedure(String[] names) {
		// Walks only the rows currently shown, so procedures under a collapsed branch are not
		// found. The TreeSet keeps the matching rows unique and in ascending order, so rows[0] is
		// the topmost match and is the row scrolled into view. With no match, an empty row array
		// is passed and nothing is scrolled.
		Set<Integer> selection = new TreeSet<Integer>();
		 for (int row = 0; row < jtree.getRowCount(); row++) {
			 TreePath tp = jtree.getPathForRow(row);
			 WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
			 Object o = tn.getUserObject();
			 if (o instanceof Meta_ProcElement) {
				 Meta_ProcElement e = (Meta_ProcElement) o;
				 if (Stringtool.isStringArrayContains(names, e.getProcedureName(),false) || Stringtool.isStringArrayContains(names, e.getWholeSqlName(),false)){
					 selection.add(row);
				 }
			 }
		 }
		 int[] rows = new int[selection.size()];
		 int i = 0;
		 for (Integer k : selection) {
			 rows[i] = k;
			 i++;
		 }
		 jtree.setSelectionRows(rows);
		 if (rows.length != 0)
			 jtree.scrollRowToVisible(rows[0]);
	}

	/**
	 * refresh meta
	 */
	public void refreshMeta() {
		// Runs the same path as the popup's refresh item, passing a null event that the handler
		// does not read, and ignores whether the refresh succeeded.
		this.miRefreshMetaActionPerformed(null);		
	}
}
