/*
 * Lets the user build a parameterized INSERT, UPDATE or DELETE statement for one table by dragging
 * column names from a list of that table's columns into a target-column list and a
 * condition-column list. work() shows the panel in a modal dialog and returns the button that
 * closed it. createSql() reads the selected radio button and the two lists, in list order, and
 * emits SQL with "?" placeholders. It also refills recommendSceneVars with one binding per
 * placeholder, numbered in SQL order. The constructor must run initComponents before wfinit, and
 * work() must set wfNode before createSql runs, because every binding reads the node's ids.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfNodeRuntimePropBindI;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Insets;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle;

import org.jdesktop.swingx.JXList;

public class BSqlPastePanel extends JPanel implements DragSourceListener, DragGestureListener {
	public final static Log log = LogFactory.getLog();
	/**
	 * Table metadata, dereferenced in the constructor by wfinit; it supplies the column names,
	 * each column's SQL and Java types, and the table's SQL name.
	 */
	final Meta_Table tm;
	DragSource dragSource = new DragSource();
	/**
	 * Created lazily on the first mouse click in usableColumnsList; until then no drag gesture is
	 * recognized on that list.
	 */
	DragGestureRecognizer dragGestureRecognizer = null;
	/**
	 * Two drop targets feed targetColumnsListModel and two feed whereColumnsListModel, one on each
	 * scroll pane and one on each list inside it.
	 */
	DropTarget dropTarget01;
	DropTarget dropTarget02;
	DropTarget dropTarget03;
	DropTarget dropTarget04;
	ButtonGroup buttonGroup1;
	JButton cancelButton;
	JRadioButton deleteRadio;
	JRadioButton insertRadio;
	JLabel jLabel1;
	JPanel jPanel2;
	JPanel jPanel3;
	JScrollPane jScrollPane1;
	JScrollPane jScrollPane2;
	JTabbedPane jTabbedPane1;
	JToolBar jToolBar1;
	JPanel mainPanel;
	JButton okButton;
	JToggleButton previewButton;
	JPanel previewPanel;
	JTextPane sqlPreviewPane;
	JScrollPane targetColumnSP;
	JXList targetColumnsList;
	JRadioButton updateRadio;
	JXList usableColumnsList;
	JXList whereColumnsList;
	JScrollPane whereColumnsSP;
	/**
	 * usableColumnsListModel is filled once from tm; the target and condition models grow by drops
	 * and shrink with the Delete key, and createSql walks them in element order.
	 */
	final DefaultListModel usableColumnsListModel = new DefaultListModel();
	final DefaultListModel targetColumnsListModel = new DefaultListModel();
	final DefaultListModel whereColumnsListModel = new DefaultListModel();
	/**
	 * Set by work() before the dialog appears; createSql reads its domain, flow, save serial and
	 * node ids into every binding it creates.
	 */
	WfNodeRt wfNode;
	/** 对话框中的操作按钮结果 */
	Const.DialogButton exitButton = Const.DialogButton.Cancel;
	/**
	 * Created anew by each work() call; the button handlers hide it so that work() can return.
	 */
	JDialog dlg;

	/**
	 * initComponents creates the lists and scroll panes that wfinit then fills and registers as
	 * drop targets, so this order is required.
	 */
	public BSqlPastePanel(Meta_Table tm) {
		this.tm = tm;
		initComponents();
		wfinit();
	}

	/**
	 * Hiding the modal dialog makes the blocked setVisible(true) call in work() return.
	 */
	private void cancelButtonActionPerformed(ActionEvent evt) {
		exitButton = Const.DialogButton.Cancel;
		dlg.setVisible(false);
	}

	/**
	 * 创建SQL，并将涉及到的自由变量加入到 {@link #recommendSceneVars} 集合中 。
	 *
	 * @return 指定的SQL串
	 */
	public String createSql() {
		final StringBuffer fields = new StringBuffer();
		final StringBuffer criteria = new StringBuffer();
		final StringBuffer symbols = new StringBuffer();
		// Cleared first so repeated previews do not pile up bindings; afterwards the list holds
		// only this call's placeholders.
		recommendSceneVars.clear();

		// The radios share buttonGroup1, so at most one branch applies; insert is selected
		// initially.
		if (updateRadio.isSelected()) {//UPDATE
			// An UPDATE with no target columns yields an empty string and no bindings.
			if (targetColumnsListModel.isEmpty()) {
				return "";
			}
			fields.append("\nSET ");
			// Each item is followed by sepa, and after the loop reduceLength is passed the length
			// of the separator the last item ends with.
			String sepa = ", \n";
			// The counter carries on into the WHERE loop, so SET a, b with WHERE id gives indexes
			// 1, 2 and 3 under keys "SET.a", "SET.b" and "WHERE.id".
			int symbolIdx = 0;
			for (Enumeration e = targetColumnsListModel.elements(); e.hasMoreElements(); ) {
				String colName = (String) e.nextElement();
				fields.append(String.format("  t.%s = ?%s", colName, sepa));
				//产生变量
				final I_WfColumn col = tm.getColumn(colName);
				// Asserts run only with -ea; without them a name unknown to tm leaves col null and
				// the getSqlTypeName call below throws NullPointerException.
				assert col != null;

				final String key = "SET." + colName;
				symbolIdx++;
				String addInfo = "";
				// SET bindings target "me.col_" and WHERE bindings target "me.where_", so a column
				// used in both clauses gets two distinct keys and targets.
				final String inputBindTarget = "me.col_" + colName;
				WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(),
						wfNode.getSaveSerial(), wfNode.getNodeId(),
						key, col.getSqlTypeName(), col.getJavaVarType(),
						inputBindTarget,
						symbolIdx, "d", "SqlField", addInfo, "");
				recommendSceneVars.add(pb);
			}
			Stringtool.reduceLength(fields, sepa.length());
			// With no condition columns, criteria stays empty and the UPDATE carries no WHERE
			// clause.
			if (!whereColumnsListModel.isEmpty()) {
				criteria.append("\nWHERE ");
				sepa = " and\n";
				for (Enumeration e = whereColumnsListModel.elements(); e.hasMoreElements(); ) {
					String colName = (String) e.nextElement();
					criteria.append(String.format("  t.%s = ?%s", colName, sepa));
					//产生变量
					final I_WfColumn col = tm.getColumn(colName);
					assert col != null;

					final String key = "WHERE." + colName;
					symbolIdx++;
					String addInfo = "";
					final String inputBindTarget = "me.where_" + colName;
					WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(),
							wfNode.getSaveSerial(), wfNode.getNodeId(),
							key, col.getSqlTypeName(), col.getJavaVarType(),
							inputBindTarget,
							symbolIdx, "d", "SqlField", addInfo, "");
					recommendSceneVars.add(pb);
				}
				Stringtool.reduceLength(criteria, sepa.length());
			}
			// The table gets alias t, matching the "t." prefix on every column in both clauses.
			return String.format("UPDATE %s t %s %s", tm.getSqlName(), fields.toString(), criteria.toString());
		} else if (deleteRadio.isSelected()) {
			// With no condition columns, DELETE returns a statement with no WHERE clause and
			// records no bindings.
			if (!whereColumnsListModel.isEmpty()) {
				criteria.append("\nWHERE ");
				int symbolIdx = 0;
				final String sepa = " and\n";
				for (Enumeration e = whereColumnsListModel.elements(); e.hasMoreElements(); ) {
					String colName = (String) e.nextElement();
					criteria.append(String.format("  t.%s = ?%s", colName, sepa));
					//产生变量
					final I_WfColumn col = tm.getColumn(colName);
					assert col != null;

					// Unlike UPDATE, DELETE keys are bare column names and the bind target uses
					// the "me.col_" prefix, numbered from 1.
					final String key = colName;
					symbolIdx++;
					String addInfo = "";
					final String inputBindTarget = "me.col_" + colName;
					WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(),
							wfNode.getSaveSerial(), wfNode.getNodeId(),
							key, col.getSqlTypeName(), col.getJavaVarType(),
							inputBindTarget,
							symbolIdx, "d", "SqlField", addInfo, "");
					recommendSceneVars.add(pb);

				}
				Stringtool.reduceLength(criteria, sepa.length());
			}
			return String.format("DELETE %s t %s", tm.getSqlName(), criteria.toString());
		} else if (insertRadio.isSelected()) {
			// An INSERT with no target columns yields an empty string and no bindings.
			if (targetColumnsListModel.isEmpty()) {
				return "";
			}
			int symbolIdx = 0;
			for (Enumeration e = targetColumnsListModel.elements(); e.hasMoreElements(); ) {
				String colName = (String) e.nextElement();

				// fields and symbols grow together, one "?" per column, so the column list and the
				// VALUES list always have the same length.
				fields.append(String.format("%s, ", colName));
				symbols.append("?, ");

				//产生变量
				final I_WfColumn col = tm.getColumn(colName);
				assert col != null;

				final String key = colName;
				symbolIdx++;
				String addInfo = "";
				final String inputBindTarget = "me.col_" + colName;
				WfNodeRuntimePropBindI pb = new WfNodeRuntimePropBindI(wfNode.getDomainId(), wfNode.getFlowId(),
						wfNode.getSaveSerial(), wfNode.getNodeId(),
						key, col.getSqlTypeName(), col.getJavaVarType(),
						inputBindTarget,
						symbolIdx, "d", "SqlField", addInfo, "");
				recommendSceneVars.add(pb);
			}
			// 2 is the length of the ", " each item ends with.
			Stringtool.reduceLength(fields, 2);
			Stringtool.reduceLength(symbols, 2);
			// For table T with columns a and b this produces "INSERT INTO T (a, b) \nVALUES \n(?,
			// ?)", with bindings a=1 and b=2.
			return String.format("INSERT INTO %s (%s) \nVALUES \n(%s)", tm.getSqlName(), fields.toString(), symbols.toString());
		}
		// Reached only if none of the three radios is selected.
		return "";
	}

	/**
	 * Shows only the condition tab; target-list entries stay in their model, but the DELETE branch
	 * of createSql ignores them.
	 */
	private void deleteRadioActionPerformed(ActionEvent evt) {
		jTabbedPane1.removeAll();
		jTabbedPane1.addTab("删除条件列", whereColumnsSP);

	}


	/**
	 * The DragSourceListener callbacks here do nothing; the panel needs no source-side feedback.
	 */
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
	 * Packs the current selection of usableColumnsList as strings into the transfer object, which
	 * onDrop unpacks on the receiving list.
	 */
	@Override
	public void dragGestureRecognized(DragGestureEvent dge) {
		TransferableArrayList datas = new TransferableArrayList("DataObjects");
		for (Object v : usableColumnsList.getSelectedValues()) {
			datas.add((String) v);
		}
		// If the drag cannot start, the exception is swallowed and nothing happens.
		try {
			dragSource.startDrag(dge, DragSource.DefaultCopyDrop, datas, this);
		} catch (InvalidDnDOperationException idoe) {
			// ignore if the drag doesn't start
		}
	}

	@Override
	public void dragOver(DragSourceDragEvent dsde) {
	}

	@Override
	public void dropActionChanged(DragSourceDragEvent dsde) {
	}

	/**
	 * Filled only by createSql; the getter hands out this same list instance rather than a copy.
	 */
	private final List<WfNodeRuntimePropBindI> recommendSceneVars = new ArrayList<WfNodeRuntimePropBindI>();

	/**
	 * 由 {@link #createSql()} 产生的推荐场景变量存储在此集合中。
	 *
	 * @return 给定的场景变量
	 */
	public List<WfNodeRuntimePropBindI> getRecommendSceneVars() {
		// Callers see later changes, because the next createSql call clears and refills this list.
		return recommendSceneVars;
	}

	/** This method is called from within the constructor to initialize the form. WARNING: Do NOT modify
	 * this code. The content of this method is always regenerated by the Form Editor.
	 */
	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		buttonGroup1 = new ButtonGroup();
		jPanel3 = new JPanel();
		mainPanel = new JPanel();
		jScrollPane1 = new JScrollPane();
		usableColumnsList = new JXList();
		jLabel1 = new JLabel();
		jPanel2 = new JPanel();
		insertRadio = new JRadioButton();
		updateRadio = new JRadioButton();
		deleteRadio = new JRadioButton();
		jTabbedPane1 = new JTabbedPane();
		targetColumnSP = new JScrollPane();
		targetColumnsList = new JXList();
		whereColumnsSP = new JScrollPane();
		whereColumnsList = new JXList();
		previewPanel = new JPanel();
		jScrollPane2 = new JScrollPane();
		sqlPreviewPane = new JTextPane();
		jToolBar1 = new JToolBar();
		okButton = new JButton();
		cancelButton = new JButton();
		previewButton = new JToggleButton();

		setLayout(new BorderLayout());

		// A CardLayout swaps between the "mainPanel" and "previewPanel" cards;
		// previewButtonActionPerformed shows them by these exact names.
		jPanel3.setLayout(new CardLayout());

		usableColumnsList.setModel(usableColumnsListModel);
		// The first click on the list creates the drag gesture recognizer; see
		// usableColumnsListMouseClicked.
		usableColumnsList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				usableColumnsListMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(usableColumnsList);

		jLabel1.setText("SQL动作:");

		jPanel2.setBorder(BorderFactory.createEtchedBorder());

		buttonGroup1.add(insertRadio);
		// Insert is the default action, which wfinit mirrors by calling insertRadioActionPerformed
		// to set up matching tabs.
		insertRadio.setSelected(true);
		insertRadio.setText("插入");
		insertRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		insertRadio.setMargin(new Insets(0, 0, 0, 0));
		insertRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				insertRadioActionPerformed(evt);
			}
		});
		jPanel2.add(insertRadio);

		buttonGroup1.add(updateRadio);
		updateRadio.setText("更新");
		updateRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		updateRadio.setMargin(new Insets(0, 0, 0, 0));
		updateRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				updateRadioActionPerformed(evt);
			}
		});
		jPanel2.add(updateRadio);

		buttonGroup1.add(deleteRadio);
		deleteRadio.setText("删除");
		deleteRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		deleteRadio.setMargin(new Insets(0, 0, 0, 0));
		deleteRadio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				deleteRadioActionPerformed(evt);
			}
		});
		jPanel2.add(deleteRadio);

		targetColumnsList.setModel(targetColumnsListModel);
		targetColumnsList.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				targetColumnsListKeyReleased(evt);
			}
		});
		targetColumnSP.setViewportView(targetColumnsList);

		// These two initial tabs are replaced as soon as wfinit runs insertRadioActionPerformed.
		jTabbedPane1.addTab("插入(更新)目标列:", targetColumnSP);

		whereColumnsList.setModel(whereColumnsListModel);
		whereColumnsList.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				whereColumnsListKeyReleased(evt);
			}
		});
		whereColumnsSP.setViewportView(whereColumnsList);

		jTabbedPane1.addTab("条件列", whereColumnsSP);

		GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
		mainPanel.setLayout(mainPanelLayout);
		mainPanelLayout.setHorizontalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(mainPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
										.addGroup(mainPanelLayout.createSequentialGroup()
												.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 160, Short.MAX_VALUE)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 224, Short.MAX_VALUE))
										.addGroup(mainPanelLayout.createSequentialGroup()
												.addComponent(jLabel1)
												.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
												.addComponent(jPanel2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
								.addContainerGap())
		);
		mainPanelLayout.setVerticalGroup(
				mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(mainPanelLayout.createSequentialGroup()
								.addContainerGap()
								.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
										.addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
										.addComponent(jPanel2, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(mainPanelLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
										.addComponent(jTabbedPane1, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE)
										.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 222, Short.MAX_VALUE))
								.addContainerGap())
		);

		jPanel3.add(mainPanel, "mainPanel");

		previewPanel.setLayout(new BorderLayout());

		jScrollPane2.setViewportView(sqlPreviewPane);

		previewPanel.add(jScrollPane2, BorderLayout.CENTER);

		jPanel3.add(previewPanel, "previewPanel");

		add(jPanel3, BorderLayout.CENTER);

		// ResourceBundle.getBundle throws MissingResourceException if the bundle or a key is
		// absent.
		ResourceBundle bundle = ResourceBundle.getBundle("com/dormelio/agent/dagent/fb/Bundle"); // NOI18N
		okButton.setText(bundle.getString("BSqlPastePanel.okButton.text_1")); // NOI18N
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				okButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(okButton);

		cancelButton.setText(bundle.getString("BSqlPastePanel.cancelButton.text_1")); // NOI18N
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				cancelButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(cancelButton);

		previewButton.setText(bundle.getString("BSqlPastePanel.previewButton.text_1")); // NOI18N
		previewButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				previewButtonActionPerformed(evt);
			}
		});
		jToolBar1.add(previewButton);

		add(jToolBar1, BorderLayout.NORTH);
	}// </editor-fold>//GEN-END:initComponents

	/**
	 * Shows only the target-column tab; condition-list entries are kept but ignored for INSERT.
	 */
	private void insertRadioActionPerformed(ActionEvent evt) {
		jTabbedPane1.removeAll();
		jTabbedPane1.addTab("插入目标列", targetColumnSP);
	}

	private void okButtonActionPerformed(ActionEvent evt) {
		exitButton = Const.DialogButton.Ok;
		dlg.setVisible(false);
	}

	/**
	 * Accepts the drop as a copy and uses the first flavor with the Java serialized-object MIME
	 * type. A TransferableArrayList payload adds each string that is not already in the model, so
	 * dropping [a, b] onto [a] gives [a, b]. The drop counts as complete once that flavor is
	 * found, even if the payload is some other type. If no flavor matches, or any exception is
	 * thrown, it is reported as failed.
	 */
	void onDrop(DropTargetDropEvent dtde, DefaultListModel model) {
		try {
			dtde.acceptDrop(DnDConstants.ACTION_COPY);
			Transferable tr = dtde.getTransferable();
			DataFlavor[] flavors = tr.getTransferDataFlavors();

			for (int i = 0; i < flavors.length; i++) {
				if (flavors[i].isMimeTypeEqual(DataFlavor.javaSerializedObjectMimeType)) {
					Object o = tr.getTransferData(flavors[i]);
					if (o instanceof TransferableArrayList) {
						@SuppressWarnings("unchecked")
						TransferableArrayList<String> list = (TransferableArrayList<String>) o;
						for (String s : list) {
							if (SGlobal.debugLogEnable) {
								log.debug("%s : index: %d", s, model.indexOf(s));
							}
							if (model.indexOf(s) == -1) {
								model.addElement(s);
							}
						}
					}
					dtde.dropComplete(true);
					return;
				}
			}
			dtde.dropComplete(false);
		} catch (Exception e) {
			dtde.dropComplete(false);
		}
	}

	/**
	 * Only drop is handled, routing into the target model; the other callbacks give no drag-over
	 * feedback.
	 */
	DropTargetListener targetDropListener = new DropTargetListener() {

		public void dragEnter(DropTargetDragEvent dtde) {
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void dragOver(DropTargetDragEvent dtde) {
		}

		public void drop(DropTargetDropEvent dtde) {
			onDrop(dtde, targetColumnsListModel);
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}
	};
	/**
	 * Same as targetDropListener, but it routes drops into the condition-column model.
	 */
	DropTargetListener whereDropListener = new DropTargetListener() {

		public void dragEnter(DropTargetDragEvent dtde) {
		}

		public void dragExit(DropTargetEvent dte) {
		}

		public void dragOver(DropTargetDragEvent dtde) {
		}

		public void drop(DropTargetDropEvent dtde) {
			onDrop(dtde, whereColumnsListModel);
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
		}
	};

	/**
	 * The SQL is rebuilt every time preview is switched on, so recommendSceneVars also changes
	 * with each preview.
	 */
	private void previewButtonActionPerformed(ActionEvent evt) {
		CardLayout lay = (CardLayout) jPanel3.getLayout();
		if (previewButton.isSelected()) {
			lay.show(jPanel3, "previewPanel");
			sqlPreviewPane.setText(createSql());
		} else {
			lay.show(jPanel3, "mainPanel");
		}
	}

	/**
	 * The Delete key removes the selected entries from the target list through Uitool.
	 */
	private void targetColumnsListKeyReleased(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
			Uitool.removeJListSelectionItems(targetColumnsList, targetColumnsListModel);
		}
	}

	/**
	 * UPDATE needs both lists, so both tabs are shown.
	 */
	private void updateRadioActionPerformed(ActionEvent evt) {
		jTabbedPane1.removeAll();
		jTabbedPane1.addTab("更新目标列", targetColumnSP);
		jTabbedPane1.addTab("更新条件列", whereColumnsSP);
	}

	/**
	 * The recognizer is created only once; later clicks reuse it.
	 */
	private void usableColumnsListMouseClicked(MouseEvent evt) {
		if (dragGestureRecognizer == null) {
			dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(
					usableColumnsList, DnDConstants.ACTION_COPY, this);
		}
	}

	/**
	 * Loads the usable list with tm's column SQL names in tm's order and registers both scroll
	 * panes and both lists as drop targets. The tab setup is then forced to match the default
	 * insert radio; passing null is harmless because that handler never reads its event.
	 */
	private void wfinit() {
		for (I_WfColumn col : tm.getColumns()) {
			usableColumnsListModel.addElement(col.getSqlName());
		}
		dropTarget01 = new DropTarget(targetColumnSP, targetDropListener);
		dropTarget02 = new DropTarget(targetColumnsList, targetDropListener);
		dropTarget03 = new DropTarget(whereColumnsSP, whereDropListener);
		dropTarget04 = new DropTarget(whereColumnsList, whereDropListener);

		insertRadioActionPerformed(null);
	}

	private void whereColumnsListKeyReleased(KeyEvent evt) {
		if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
			Uitool.removeJListSelectionItems(whereColumnsList, whereColumnsListModel);
		}
	}

	/**
	 * 工作函数，它封闭了所有关于对话框的操作步骤。
	 *
	 * @param wfNode 工作流运行期节点对象
	 *
	 * @return Ok按钮或Cancel按钮事件的值 。
	 */
	Const.DialogButton work(WfNodeRt wfNode) {
		// Stores the node, then blocks in the modal setVisible(true) until OK or Cancel hides the
		// dialog. The dialog is disposed afterwards, and the result is whatever exitButton holds
		// at that moment.
		final BStudioApp app = BstudioGlobal.getApp();
		this.wfNode = wfNode;
		assert wfNode != null;
		dlg = new JDialog(app.getMainFrame(), true);
		dlg.setContentPane(this);
		dlg.setBounds(app.getCenterBounds(600, 300));
		dlg.setVisible(true);
		dlg.dispose();
		return exitButton;
	}
}
