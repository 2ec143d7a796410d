/*
 * Shows the structure of database objects in a split view: a tree of objects for the chosen data
 * connection on the left, and a swappable content panel on the right. The constructor builds the
 * widgets, then wfinit connects to the metadata server and fills the connection combo with the
 * aliases of the active connections. Picking an alias points the tree at that connection.
 * Selecting a table in the tree while the structure toggle is on loads the table's detail and
 * shows its columns in a read-only grid. The DDL and sample-data toggles show nothing. Every
 * change removes the single currentPanel and refreshes the right side. work shows the panel in a
 * modal dialog.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.api.local.MetaClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.pub.gui.WfTreeNode;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

/**
 * 查看数据库对象结构的窗体：左侧为数据库对象树，右侧显示所选表的字段结构（序号、字段名、数据类型、标志）。
 */
public class DatabaseObjectStructViewForm extends javax.swing.JPanel {
	public static final Log log = LogFactory.getLog();
	/**
	 * Used only in wfinit, to connect and to list the active data connections.
	 */
	final MetaClientApi mapi = new MetaClientApi();
	JDialog dlg;

	public DatabaseObjectStructViewForm() {
		initComponents();
		wfinit();
	}

	/**
	 * Also called directly from wfinit with a null event. If the combo is empty, the selected item
	 * is null and is passed to the tree as is.
	 */
	private void aliasBoxActionPerformed(ActionEvent evt) {
		String alias = (String) aliasBox.getSelectedItem();
		dbTreePanel.setAlias(alias);		
		dbTreePanel.clear();
	}

	/**
	 * Removes only the swapped-in content. titleLabel stays, so the last table title remains until
	 * a new table is shown.
	 */
	private void clearContainer(){
		if(currentPanel!=null){
			contentContainer.remove(currentPanel);
			currentPanel = null;
		}
	}
	/**
	 * The DDL mode has no content, so switching to it just empties the right side.
	 */
	private void ddlButtonActionPerformed(ActionEvent evt) {
		clearContainer();
		// updateComponentTreeUI re-applies the UI delegates, revalidates and repaints, so the
		// removed panel actually disappears from the screen.
		SwingUtilities.updateComponentTreeUI(contentContainer);
	}

	private void initComponents() {

		buttonGroup1 = new ButtonGroup();
		jSplitPane1 = new JSplitPane();
		contentContainer = new JPanel();
		titleLabel = new JLabel();
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		aliasBox = new JComboBox<>();
		structButton = new JToggleButton();
		ddlButton = new JToggleButton();
		sampleDataButton = new JToggleButton();

		setLayout(new BorderLayout());
		jSplitPane1.setDividerLocation(150);
		contentContainer.setLayout(new BorderLayout());
		// The title sits at the top of the right side and is never removed; content panels are
		// swapped in below it, in CENTER.
		contentContainer.add(titleLabel, BorderLayout.PAGE_START);
		jSplitPane1.setRightComponent(contentContainer);
		add(jSplitPane1, BorderLayout.CENTER);

		jLabel1.setText("\u6570\u636e\u8fde\u63a5:");

		aliasBox.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				aliasBoxActionPerformed(evt);
			}
		});

		// The button group makes the three toggles mutually exclusive. Structure starts selected,
		// so tree selections show columns from the start.
		buttonGroup1.add(structButton);
		structButton.setSelected(true);
		structButton.setText("\u7ed3\u6784");
		structButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				structButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(ddlButton);
		ddlButton.setText("DDL");
		ddlButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				ddlButtonActionPerformed(evt);
			}
		});

		buttonGroup1.add(sampleDataButton);
		sampleDataButton.setText("\u6837\u4f8b\u6570\u636e");
		sampleDataButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				sampleDataButtonActionPerformed(evt);
			}
		});

		GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
		jPanel1.setLayout(jPanel1Layout);
		// The combo has a fixed width of 98 pixels and is followed by a 56-pixel gap before the
		// toggles; the trailing gap absorbs any extra width.
		jPanel1Layout.setHorizontalGroup(jPanel1Layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						jPanel1Layout
								.createSequentialGroup()
								.addComponent(jLabel1)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(aliasBox, GroupLayout.PREFERRED_SIZE,
										98, GroupLayout.PREFERRED_SIZE)
								.addGap(56, 56, 56).addComponent(structButton)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(ddlButton)
								.addPreferredGap(
										LayoutStyle.ComponentPlacement.RELATED)
								.addComponent(sampleDataButton)
								.addContainerGap(40, Short.MAX_VALUE)));
		jPanel1Layout
				.setVerticalGroup(jPanel1Layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								jPanel1Layout
										.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
										.addComponent(jLabel1)
										.addComponent(aliasBox,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(structButton)
										.addComponent(ddlButton)
										.addComponent(sampleDataButton)));
		add(jPanel1, BorderLayout.NORTH);
	}

	/**
	 * Like DDL, the sample-data mode has no content and only empties the right side.
	 */
	private void sampleDataButtonActionPerformed(ActionEvent evt) {
		clearContainer();
		SwingUtilities.updateComponentTreeUI(contentContainer);
	}

	/**
	 * Adds the grid but does not repaint; the tree listener's finally block refreshes the
	 * container afterwards.
	 */
	private void showStructPanel(String alias,Meta_Table tm) {
		titleLabel.setText(String.format("表 %s:%s.%s",alias,tm.getSchema(),tm.getSqlName()));
		TableStructModel jtm = new TableStructModel(tm);
		currentPanel = new JTableWorkPanel(jtm, false, true);
		// clear precedes loadAllDatas because loading only appends rows.
		jtm.clear();
		jtm.loadAllDatas();
		contentContainer.add(currentPanel, BorderLayout.CENTER);
	}

	private void structButtonActionPerformed(ActionEvent evt) {
		clearContainer();
		SwingUtilities.updateComponentTreeUI(contentContainer);
	}

	ButtonGroup buttonGroup1;
	JPanel contentContainer;
	JPanel jPanel1;
	JSplitPane jSplitPane1;
	JLabel jLabel1;
	JComboBox<String> aliasBox;
	JToggleButton ddlButton;
	JToggleButton sampleDataButton;
	JToggleButton structButton;
	JLabel titleLabel;
	final DatabaseObjectTreePane dbTreePanel = new DatabaseObjectTreePane();
	/**
	 * Holds the one component shown below the title, or null when the right side is empty.
	 */
	JPanel currentPanel = null;
	TreeSelectionListener myTreeSelectionListener = new DbObjTreeSelectionListener();

	/**
	 * The tree is placed and wired before contacting the server, so the left pane exists even if
	 * the connection fails. Returns false silently when connecting fails, or after a message
	 * dialog when listing connections fails; the constructor ignores the result.
	 */
	private boolean wfinit() {
		dbTreePanel.setAlias("");
		jSplitPane1.setLeftComponent(dbTreePanel);
		dbTreePanel.wfinit();
		dbTreePanel.setVisibleChildren(true, true, false, false);
		dbTreePanel.addTreeSelectionListener(myTreeSelectionListener);
		boolean b = mapi.connectServer().isRetSuccess();
		if (!b)
			return false;
		Ret ret = new Ret();
		java.util.Map<String, HibDataConnect> hdcs = mapi.getActiveHDCs(ret);
		if (!ret.isRetSuccess()) {
			Wftool.messageDialog(false, ret.toString());
			return false;
		}
		
		// Combo order follows the iteration order of the returned map's values.
		for(HibDataConnect hdc:hdcs.values()){
			aliasBox.addItem(hdc.getAlias());
		}
		// Applies the combo's current selection to the tree: the first alias added, or null when
		// no connection is active.
		aliasBoxActionPerformed(null);
		return true;
	}

	/**
	 * Blocks until the user closes the 800x600 centered modal dialog, then disposes it.
	 */
	public void work(String title) {
		BStudioApp app = BstudioGlobal.getApp();
		dlg = new JDialog(app.getMainFrame(), title, true);
		dlg.setBounds(app.getCenterBounds(800, 600));
		dlg.setContentPane(this);
		dlg.setVisible(true);
		dlg.dispose();
	}
	
	/**
	 * Read-only grid model with five columns, numbered 0 to 4 in insertion order by col++. The
	 * first column has width 0 and holds the column object itself, as getRowData shows.
	 */
	class TableStructModel extends TableModelWithAliasCol<I_WfColumn> {

		final Meta_Table tm;
		public TableStructModel(Meta_Table tm){
			int col = 0;
			columnAliasMap.put("hiddenColumn",new TableColumnAliasUtil(col++, "隐藏列", "hiddenColumn",0));
			columnAliasMap.put("序号", new TableColumnAliasUtil(col++, "序号", "序号",40));
			columnAliasMap.put("字段名", new TableColumnAliasUtil(col++, "字段名","字段名",150));
			columnAliasMap.put("数据类型", new TableColumnAliasUtil(col++, "数据类型","数据类型",150));
			columnAliasMap.put("标志", new TableColumnAliasUtil(col++, "标志","标志",60));
			
			TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(columnAliasMap);
			super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
			this.tm = tm;
		}

		/**
		 * Appends one row per column of the table, in the order getColumns returns them.
		 */
		public boolean loadAllDatas() {
			super.addAll(tm.getColumns());
			return true;
		}

		/**
		 * Creating, saving and deleting rows always throw, and the enable flags below all return
		 * false, so the grid is view-only.
		 */
		@Override
		public I_WfColumn createDefaultBean() {
			throw new UnsupportedOperationException("错误调用.");
		}

		@Override
		public void fillRow(int row, I_WfColumn rowdata) {
			Uitool.fillTableRow(this, row, getRowData(rowdata));			
		}

		@Override
		public Ret saveBean(int row, I_WfColumn bean) {
			throw new UnsupportedOperationException("错误调用.");
		}

		public boolean isAutoUpdateRow() {
			return false;
		}

		public boolean isAppendEnable() {
			return false;
		}

		public boolean isDeleteEnable() {
			return false;
		}

		public boolean isSaveEnable() {
			return false;
		}

		public String getDeleteWarnMessage(Collection<I_WfColumn> rows) {
			throw new UnsupportedOperationException("错误调用.");
		}

		@Override
		public Object[] getRowData(I_WfColumn col) {
			// The sequence number is indexOf + 1; for example, the third column in the table's
			// list shows 3.
			return new Object[]{col,tm.getColumns().indexOf(col)+1,col.getSqlName(),col.getSqlTypeNameWithLenInfo(),col.getFlags()};
		}
		
	}
	
	class DbObjTreeSelectionListener implements TreeSelectionListener{

		@Override
		public void valueChanged(TreeSelectionEvent e) {
			try{
				// Clearing comes first, so a selection that shows nothing leaves the right side
				// empty.
				clearContainer();
				
				BStudioApp app = BStudioApp.getApp();
				
				// Only structure mode reacts to a selection, and only tree nodes holding a
				// Table-type element produce content.
				if(structButton.isSelected()){
					TreePath tp = e.getPath();
					WfTreeNode tn = (WfTreeNode) tp.getLastPathComponent();
					if(tn.getUserObject() instanceof Meta_TableElement){						
						Meta_TableElement te = (Meta_TableElement)tn.getUserObject();
						switch(te.getDbObjType()){
						case Table:
							// The detail is fetched for the tree's current alias together with the
							// element's schema, catalog and name.
							Meta_Table tableMeta  = app.localMetaDataContainer.getTableDetailInfoFromDataConnect(dbTreePanel.getAlias(),te.getSchema(), te.getCatalog(), te.getName(), true);
							// A table with no detail gets a message and an empty right side.
							if(tableMeta==null){
								Wftool.messageDialog(false, "表未找到:"+te.getSchemaPrefixedSqlName());
								return;
							}
							showStructPanel(dbTreePanel.getAlias(), tableMeta);
							break;
						default:
						}
					}					
					return;
				}				
				if(ddlButton.isSelected()){
					return;
				}				
				if(sampleDataButton.isSelected()){
					return;
				}
			}finally{
				SwingUtilities.updateComponentTreeUI(contentContainer);
			}
		}
		
	}
}
