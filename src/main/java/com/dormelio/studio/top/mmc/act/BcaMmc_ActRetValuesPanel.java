/*
 * Edits the return values of one workflow activity. A table lists every stored entry with its
 * connection style, pop-up priority and help text, and a form below shows the selected entry.
 * rebind loads the entries for an activity through the persistence API, and each add, delete,
 * reorder or save writes that change back at once through updateRetValue. The table model keeps a
 * map from return value to entry, and the table's first column is the key into it, so rows and map
 * must stay in step. Reordering swaps the priorities of neighbouring entries and rewrites both
 * rows.
 */
package com.dormelio.studio.top.mmc.act;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfActRetValuesReg;
import com.dormelio.kernel.po.WfConnectionStyleReg;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.gui.util.CompObjBinder;
import com.dormelio.pub.gui.util.WfComboModel;
import com.dormelio.pub.pif.I_Validatable;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.table.DefaultTableModel;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Hibernate;
import org.jdesktop.layout.GroupLayout;
import org.jdesktop.swingx.JXTable;

public class BcaMmc_ActRetValuesPanel extends JPanel {
	/**
	 * A read-only table whose rows mirror retValueMaps; every lookup goes from a model row's first
	 * column to the map.
	 */
	class ActRetValuesTableModel extends DefaultTableModel {

		/**
		 * Declaring Integer for the priority column lets the table sort and render it as a number;
		 * the order must match the column titles and rebindRow.
		 */
		final Class[] classes = new Class[] {String.class, String.class, Integer.class, String.class};

		/**
		 * Keyed by return value, and null until the first rebind. After a load it is a
		 * LinkedHashMap, so iteration follows the query's priority order.
		 */
		Map<String, WfActRetValuesReg> retValueMaps;
		/**
		 * The lowest priority handed out so far; new entries get 10 less than this.
		 */
		int priorityPointer = 110;

		ActRetValuesTableModel() {
			super(new Object[][] {}, new String[] { "返回值", "连接风格",
					"弹出优先级", "帮助信息" });
		}

		/**
		 * The precondition is that rebind has run, so the map exists. The entry is stored in the
		 * map and persisted with Save before its row appears, and the new row is then selected so
		 * the form shows it.
		 */
		private void addRetValueReg(WfActRetValuesReg d) {
			assert (this.retValueMaps != null);
			this.retValueMaps.put(d.getRetVal(), d);
			updateRetValue(d, PoUpdateAction.Save);
			// The placeholder cells are overwritten straight away by rebindRow with the entry's
			// real values.
			addRow(new Object[] { "", "", ' ',  ""});
			rebindRow(retValuesTableModel.getRowCount() - 1, d);
			Uitool.selectJTableRow(propTable, getRowCount() - 1);
			rebindSelectedRow();
		}
		
		/**
		 * Expects model row indices, not view indices; the TreeSet also drops duplicate indices.
		 */
		private void deletePropReg(int[] rows) {
			TreeSet<Integer> trows = new TreeSet();
			for (int row : rows) {
				trows.add(row);
			}
			// remove from the highest row down so lower row indices stay valid
			while (!trows.isEmpty()) {
				Integer row = trows.last();
				WfActRetValuesReg d = getRetValueReg((String) this.getValueAt(row,
						0));
				// A row whose first column has no map entry is left in the table, but its index is
				// still taken out of the set so the loop ends.
				if (d != null) {
					updateRetValue(d, PoUpdateAction.Delete);
					this.retValueMaps.remove(d.getRetVal());
					removeRow(row);
				}
				trows.remove(row);
			}
			// The selected row may have just been removed, so the form is refreshed or cleared.
			rebindSelectedRow();
		}

		@Override
		public Class getColumnClass(int columnIndex) {
			return this.classes[columnIndex];
		}
		
		/**
		 * For example, with loaded priorities 100 and 90 the pointer is 90, so the next new entry
		 * gets 80; on an empty table the first entry gets 100.
		 */
		private int getNextPriority() {
			priorityPointer -= 10;
			return priorityPointer;
		}
		
		private WfActRetValuesReg getPropRegByRowNo(int row) {
			return getRetValueReg((String) getValueAt(row, 0));
		}

		private WfActRetValuesReg getRetValueReg(String v) {
			return (this.retValueMaps == null) ? null : this.retValueMaps.get(v);
		}
		
		WfActRetValuesReg getWfActPropRegAtRow(int row) {
			String key = (String) getValueAt(row, 0);
			if (key == null || this.retValueMaps == null) {
				return null;
			}
			return this.retValueMaps.get(key);
		}

		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		/**
		 * Clears the rows and resets the pointer first, so reloading for another activity does not
		 * keep the old activity's rows or priority floor.
		 */
		private void rebind(WfActRegRt act) {
			setRowCount(0);
			priorityPointer = 110;
			
			// A handle is taken for each query and released in the finally block, even when the
			// query throws.
			int handle = api.getHandle("bca", ret);
			assert (handle > 0);
			try {
				// Sorting by priority descending puts the highest pop-up priority in the first
				// row, and the up and down buttons rely on that order.
				String hql = String.format(
						"from %s t where t.subjectTemplateId=? and t.activityId=? order by t.popPriority desc",
						WfActRetValuesReg.class.getName());
				HqlParameters p = new HqlParameters();
				p.addParameter(Hibernate.STRING, act.getSubjectTemplateId());
				p.addParameter(Hibernate.STRING, act.getActivityId());
				retValueMaps = api.hqlQuery(handle, hql, p, "retVal",
						LinkedHashMap.class, ret);
				assert ret.isRetSuccess();

				for (WfActRetValuesReg d: retValueMaps.values()) {
					this.addRow(new Object[] {
							d.getRetVal(), d.getConnectionStyleID(),
							d.getPopPriority(), d.getHelpInfo()});
					// Keeps the pointer at the smallest loaded priority, but never above its reset
					// value of 110.
					this.priorityPointer = Math.min(this.priorityPointer, d.getPopPriority());
				}
				
			} finally {
				api.freeHandle(handle, ret);
			}
			
		}
		
		/**
		 * Writes the entry's four values into the given model row, in the same column order as the
		 * classes array.
		 */
		private void rebindRow(int row, WfActRetValuesReg d) {
			int col = 0;
			this.setValueAt(d.getRetVal(), row, col++);
			this.setValueAt(d.getConnectionStyleID(), row, col++);
			this.setValueAt(d.getPopPriority(), row, col++);
			this.setValueAt(d.getHelpInfo(), row, col++);
		}
		
	}
	
	static final Log log = LogFactory.getLog();
	static List<WfConnectionStyleReg> codeMaps = null;
	final BStudioApp app = BstudioGlobal.getApp();
	/**
	 * Rebuilt each time a row is selected, and null until the first selection; savePropButton
	 * writes through it.
	 */
	CompObjBinder<WfActRetValuesReg> binder;

	/**
	 * Holds the connection style IDs loaded in wfinit; the binder ties the selected entry's
	 * connectionStyleID to it.
	 */
	WfComboModel<String, String> connectionStyleModel = new WfComboModel<String, String>();
	final PersistClientApi api = app.getPersistClientApi();
	/**
	 * A single status object shared by every API call in this panel; each call overwrites it.
	 */
	final Ret ret = new Ret();

	/**
	 * The activity last passed to rebind; new entries copy their properties from it.
	 */
	WfActRegRt bindingAct;
	JComboBox connectionStyleBox;
	JButton delPropButton;
	JEditorPane helpInfoText;

	JLabel jLabel21;
	JLabel jLabel23;
	JLabel jLabel26;
	JLabel jLabel7;
	JPanel jPanel1;
	JPanel jPanel2;
	JScrollPane jScrollPane1;
	JScrollPane jScrollPane2;
	JToolBar jToolBar3;
	JButton newPropButton;

	JTextField popPriorityField;

	JButton propDownButton;

	JXTable propTable;

	JButton propUpButton;

	JButton renPropButton;

	JTextField retValueField;

	JButton savePropButton;
	
	JButton sourceButton;
	/**
	 * Created during field initialisation, so it already exists when initComponents attaches it to
	 * propTable.
	 */
	final ActRetValuesTableModel retValuesTableModel = new ActRetValuesTableModel();
	
	/** Creates new form BcaMmc_ActRetValuesPanel */
	public BcaMmc_ActRetValuesPanel() {
		initComponents();
		// Must follow initComponents, because wfinit sizes propTable's columns and fills the combo
		// model that initComponents has attached.
		wfinit();
	}

	/**
	 * Deletes only after the user confirms the dialog.
	 */
	private void delPropButtonActionPerformed(ActionEvent evt) {
		boolean b = Wftool.confirmDialog("小心", "删除所选返回值。确定吗？");
		if (b) {
			int[] rows = this.propTable.getSelectedRows();
			for (int i = 0; i < rows.length; i++) {
				// The JXTable may be sorted, so view indices are converted to model indices before
				// the model is touched.
				rows[i] = this.propTable.convertRowIndexToModel(rows[i]);
			}
			this.retValuesTableModel.deletePropReg(rows);
		}
	}

	private void initComponents() {
		jPanel1 = new JPanel();
		jToolBar3 = new JToolBar();
		newPropButton = new JButton();
		delPropButton = new JButton();
		propUpButton = new JButton();
		propDownButton = new JButton();
		renPropButton = new JButton();
		sourceButton = new JButton();
		jScrollPane1 = new JScrollPane();
		propTable = new JXTable();
		jPanel2 = new JPanel();
		jLabel7 = new JLabel();
		retValueField = new JTextField();
		jLabel21 = new JLabel();
		connectionStyleBox = new JComboBox();
		jLabel23 = new JLabel();
		popPriorityField = new JTextField();
		jLabel26 = new JLabel();
		jScrollPane2 = new JScrollPane();
		helpInfoText = new JEditorPane();
		savePropButton = new JButton();

		setLayout(new BorderLayout());

		jPanel1.setLayout(new BorderLayout());

		newPropButton.setIcon(Wftool.getIcon("new.gif", Const.WfIconType.Toolbar
				));
		newPropButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				newPropButtonActionPerformed(evt);
			}
		});

		jToolBar3.add(newPropButton);

		delPropButton.setIcon(Wftool.getIcon("delete.gif", Const.WfIconType.Toolbar
				));
		delPropButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				delPropButtonActionPerformed(evt);
			}
		});

		jToolBar3.add(delPropButton);

		propUpButton.setIcon(Wftool.getIcon("up.gif", Const.WfIconType.Toolbar));
		propUpButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				propUpButtonActionPerformed(evt);
			}
		});

		jToolBar3.add(propUpButton);

		propDownButton.setIcon(Wftool.getIcon("down.gif", Const.WfIconType.Toolbar));
		propDownButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				propDownButtonActionPerformed(evt);
			}
		});

		jToolBar3.add(propDownButton);

		renPropButton.setIcon(Wftool.getIcon("rename.gif", Const.WfIconType.Toolbar
				));
		renPropButton.setEnabled(false);
		renPropButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				renPropButtonActionPerformed(evt);
			}
		});

		jToolBar3.add(renPropButton);

		sourceButton.setIcon(Wftool.getIcon("source.gif", Const.WfIconType.Toolbar
				));
		sourceButton.setEnabled(false);
		sourceButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				sourceButtonActionPerformed(evt);
			}
		});

		jToolBar3.add(sourceButton);

		jPanel1.add(jToolBar3, BorderLayout.NORTH);

		propTable.setModel(this.retValuesTableModel);
		// Both key release and mouse click refresh the form, so keyboard navigation through the
		// table also updates it.
		propTable.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent evt) {
				propTableKeyReleased(evt);
			}
		});
		propTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				propTableMouseClicked(evt);
			}
		});

		jScrollPane1.setViewportView(propTable);

		jPanel1.add(jScrollPane1, BorderLayout.CENTER);

		jLabel7.setText("返回值:");

		// The return value is the map key, so the form shows it read-only; changing it would break
		// the lookup from the table row.
		retValueField.setEditable(false);

		jLabel21.setText("语法风格:");

		connectionStyleBox.setModel(this.connectionStyleModel);


		jLabel23.setText("弹出优先级:");

		// Priority is read-only in the form and changes only through the up and down buttons,
		// which swap it between neighbours.
		popPriorityField.setEditable(false);

		jLabel26.setText("帮助信息:");

		jScrollPane2.setViewportView(helpInfoText);

		savePropButton.setIcon(Wftool.getIcon("save.gif", Const.WfIconType.Toolbar
				));
		savePropButton.setText("保存");
		savePropButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				savePropButtonActionPerformed(evt);
			}
		});

		org.jdesktop.layout.GroupLayout jPanel2Layout = new org.jdesktop.layout.GroupLayout(
				jPanel2);
		jPanel2.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(jPanel2Layout
				.createParallelGroup(org.jdesktop.layout.GroupLayout.LEADING)
				.add(
						jPanel2Layout
								.createSequentialGroup()
								.addContainerGap()
								.add(
										jPanel2Layout
												.createParallelGroup(
														org.jdesktop.layout.GroupLayout.LEADING)
												.add(jScrollPane2, GroupLayout.PREFERRED_SIZE,
														529,
														GroupLayout.PREFERRED_SIZE)
												.add(
														jPanel2Layout
																.createParallelGroup(org.jdesktop.layout.GroupLayout.TRAILING, false)
																.add(
																		org.jdesktop.layout.GroupLayout.LEADING, jPanel2Layout
																				.createSequentialGroup()
																				.add(
																						jLabel7)
																				.addPreferredGap(
																						org.jdesktop.layout.LayoutStyle.RELATED)
																				.add(
																						retValueField))
																.add(
																		org.jdesktop.layout.GroupLayout.LEADING, jPanel2Layout
																				.createSequentialGroup()
																				.add(
																						jLabel23)
																				.addPreferredGap(
																						org.jdesktop.layout.LayoutStyle.RELATED)
																				.add(
																						popPriorityField))
																.add(
																		org.jdesktop.layout.GroupLayout.LEADING, jPanel2Layout
																				.createSequentialGroup()
																				.add(
																						jLabel21)
																				.addPreferredGap(
																						org.jdesktop.layout.LayoutStyle.RELATED)
																				.add(
																						connectionStyleBox,
																						0,
																						GroupLayout.DEFAULT_SIZE,
																						Short.MAX_VALUE))
																.add(
																		org.jdesktop.layout.GroupLayout.LEADING, jPanel2Layout
																				.createSequentialGroup()
																				.add(
																						jLabel26)
																				.add(
																						122,
																						122,
																						122)
																				.add(
																						savePropButton))))
								.addContainerGap()));
		jPanel2Layout.setVerticalGroup(jPanel2Layout.createParallelGroup(
				org.jdesktop.layout.GroupLayout.LEADING).add(
				jPanel2Layout.createSequentialGroup().addContainerGap().add(
						jPanel2Layout.createParallelGroup(
								org.jdesktop.layout.GroupLayout.BASELINE)
								.add(jLabel7).add(
										retValueField,
										GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
								org.jdesktop.layout.LayoutStyle.RELATED).add(
								jPanel2Layout.createParallelGroup(
										org.jdesktop.layout.GroupLayout.BASELINE)
										.add(jLabel21).add(
												connectionStyleBox,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
								org.jdesktop.layout.LayoutStyle.RELATED).add(
								jPanel2Layout.createParallelGroup(
										org.jdesktop.layout.GroupLayout.BASELINE)
										.add(jLabel23).add(
												popPriorityField,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
								org.jdesktop.layout.LayoutStyle.RELATED).add(
								jPanel2Layout.createParallelGroup(
										org.jdesktop.layout.GroupLayout.BASELINE)
										.add(jLabel26).add(
												savePropButton,
												GroupLayout.PREFERRED_SIZE, 21,
												GroupLayout.PREFERRED_SIZE))
						.addPreferredGap(
								org.jdesktop.layout.LayoutStyle.RELATED).add(
								jScrollPane2,
								GroupLayout.PREFERRED_SIZE,
								134,
								GroupLayout.PREFERRED_SIZE)
						.addContainerGap(GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE)));

		jPanel1.add(jPanel2, BorderLayout.SOUTH);

		add(jPanel1, java.awt.BorderLayout.CENTER);

	}

	/**
	 * Asks for a new return value name, creates an entry for the bound activity with the next
	 * lower priority, and adds it to the table.
	 */
	private void newPropButtonActionPerformed(ActionEvent evt) {
		I_Validatable validatable = new I_Validatable() {

			@Override
			public boolean validate(Object obj, int maxTryTimes, int times,
					Object... args) {
				// Rejects a name that is already in the map, so the map and the table never hold
				// two rows with the same key.
				boolean b = retValuesTableModel.getRetValueReg((String) obj) != null;
				if (b) {
					Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
							"活动返回值<%s>已经存在。%s", obj,
							(maxTryTimes == times) ? "" : "请重新输入返回值名.");
				}
				return !b;
			}
		};
		// Allows up to 3 attempts at a valid name.
		String s = Wftool.inputDialog(
				"输入",
				JOptionPane.QUESTION_MESSAGE,
				"",
				validatable,
				3,
				"请输入活动返回值：");

		// A cancelled or empty input creates nothing.
		if (Stringtool.isStringEmpty(s)) {
			return;
		}
		assert (bindingAct != null);

		WfActRetValuesReg d = new WfActRetValuesReg();
		try {
			// Copies properties with matching names from the activity, such as the template and
			// activity ids the load query filters on.
			PropertyUtils.copyProperties(d, bindingAct);
		} catch (Exception ex) {
			// A copy failure is only logged, and the entry is still created with whatever was
			// copied.
			log.error(ex);
		}
		d.setRetVal(s);
		d.setPopPriority(retValuesTableModel.getNextPriority());
		retValuesTableModel.addRetValueReg(d);
	}

	/**
	 * Moves each selected entry one row down by swapping its priority with the entry below.
	 */
	private void propDownButtonActionPerformed(ActionEvent evt) {
		int[] rows = this.propTable.getSelectedRows();
		// getSelectedRows is ascending, so its last element is the lowest selected row; if that
		// row is already the last one, nothing moves.
		if (rows.length == 0 || rows[rows.length - 1] == this.retValuesTableModel
				.getRowCount() - 1) {
			return;
		}

		List<WfActRetValuesReg> updateBuffer = new ArrayList();

		int[] resultSelectionRows = new int[rows.length];
		// Works from the bottom up so a contiguous block moves as a whole. For selected rows 1 and
		// 2, row 2 swaps with 3 first, then row 1 swaps with 2, which by then holds the entry that
		// came from row 3.
		for (int i = rows.length - 1; i >= 0; i--) {
			int row = rows[i];
			int modelRow = this.propTable.convertRowIndexToModel(row);
			int remoteModelRow = this.propTable.convertRowIndexToModel(row + 1);
			WfActRetValuesReg data = this.retValuesTableModel
					.getPropRegByRowNo(modelRow);
			assert (data != null);
			int swapSerial = data.getPopPriority();

			WfActRetValuesReg remoteData = this.retValuesTableModel
					.getPropRegByRowNo(remoteModelRow);
			assert (remoteData != null);
			// For example, priorities 90 at row 1 and 80 at row 2 become 80 and 90, which keeps
			// the descending order after the two rows are rewritten.
			data.setPopPriority(remoteData.getPopPriority());
			remoteData.setPopPriority(swapSerial);

			// The moved entry now appears one row lower and its neighbour one row higher; the map
			// needs no change because its keys are unchanged.
			this.retValuesTableModel.rebindRow(remoteModelRow, data);
			this.retValuesTableModel.rebindRow(modelRow, remoteData);
			resultSelectionRows[i] = row + 1;

			updateBuffer.add(data);
			updateBuffer.add(remoteData);
		}

		// All swaps are finished before anything is persisted, so each entry is written with its
		// final priority.
		for (WfActRetValuesReg d : updateBuffer) {
			updateRetValue(d, PoUpdateAction.Update);
		}

		this.propTable.clearSelection();
		for (int row : resultSelectionRows) {
			// The toggle flag adds each row to the selection instead of replacing it, so the whole
			// moved block is selected again.
			this.propTable.changeSelection(row, 0, true, false);
		}

		rebindSelectedRow();
	}

	private void propTableKeyReleased(KeyEvent evt) {
		rebindSelectedRow();
	}

	private void propTableMouseClicked(MouseEvent evt) {
		rebindSelectedRow();
	}

	/**
	 * The mirror of the down move: it runs top-down and swaps each selected entry with the one
	 * above.
	 */
	private void propUpButtonActionPerformed(ActionEvent evt) {
		int[] rows = this.propTable.getSelectedRows();

		List<WfActRetValuesReg> updateBuffer = new ArrayList();

		int[] resultSelectionRows = new int[rows.length];
		for (int i = 0; i < rows.length; i++) {
			int row = rows[i];
			// Selected rows are ascending, so row 0 can only be the first one; returning here
			// leaves every row untouched.
			if (row == 0) {
				return;
			}
			int modelRow = this.propTable.convertRowIndexToModel(row);
			int remoteModelRow = this.propTable.convertRowIndexToModel(row - 1);

			WfActRetValuesReg data = this.retValuesTableModel
					.getPropRegByRowNo(modelRow);
			assert (data != null);
			int swapSerial = data.getPopPriority();

			WfActRetValuesReg remoteData = this.retValuesTableModel
					.getPropRegByRowNo(remoteModelRow);
			assert (remoteData != null);
			data.setPopPriority(remoteData.getPopPriority());
			remoteData.setPopPriority(swapSerial);

			this.retValuesTableModel.rebindRow(remoteModelRow, data);
			this.retValuesTableModel.rebindRow(modelRow, remoteData);
			resultSelectionRows[i] = row - 1;

			updateBuffer.add(data);
			updateBuffer.add(remoteData);
		}

		for (WfActRetValuesReg d : updateBuffer) {
			updateRetValue(d, PoUpdateAction.Update);
		}

		this.propTable.clearSelection();
		for (int row : resultSelectionRows) {
			this.propTable.changeSelection(row, 0, true, false);
		}

		rebindSelectedRow();
	}

	/**
	 * Entry point for showing an activity: it records the activity, reloads the table, then
	 * refreshes the form for whatever is now selected.
	 */
	void rebind(WfActRegRt act) {
		this.bindingAct = act;
		this.retValuesTableModel.rebind(act);
		rebindSelectedRow();
	}

	/**
	 * Shows the selected entry in the form. When there is no selection, or the row has no map
	 * entry, an existing binder is given null and nothing new is bound.
	 */
	private void rebindSelectedRow() {
		int row = this.propTable.getSelectedRow();
		if (row == -1) {
			if (this.binder != null) {
				this.binder.rebind(null, true);
			}
			return;
		}
		WfActRetValuesReg data = retValuesTableModel.getWfActPropRegAtRow(this.propTable.convertRowIndexToModel(row));

		if (data == null) {
			if (this.binder != null) {
				this.binder.rebind(null, true);
			}
			return;
		}
		
		// A new binder is created for each selected entry, so the form always edits the object
		// held in the map.
		this.binder = new CompObjBinder<WfActRetValuesReg>(data);
		this.binder.bind("retVal", this.retValueField);
		this.binder.bind("connectionStyleID",  this.connectionStyleModel);
		this.binder.bind("popPriority", this.popPriorityField);
		this.binder.bind("helpInfo", this.helpInfoText);
		
		try {
			this.binder.loadAll();
		} catch (Exception ex) {
			log.error(ex);
		}
	}

	private void renPropButtonActionPerformed(ActionEvent evt) {
	}

	/**
	 * Copies the form back into the bound entry, refreshes its table row if one is selected, and
	 * persists the entry with Update.
	 */
	private void savePropButtonActionPerformed(ActionEvent evt) {
		if (this.binder != null) {
			this.binder.saveAll();
			int row = this.propTable.getSelectedRow();
			if (row != -1) {
				retValuesTableModel.rebindRow(this.propTable.convertRowIndexToModel(row), (WfActRetValuesReg) this.binder.getBindedObj());
			}
			updateRetValue((WfActRetValuesReg) this.binder.getBindedObj(), PoUpdateAction.Update);
		}
	}

	private void sourceButtonActionPerformed(ActionEvent evt) {
	}

	/**
	 * Each call takes its own handle and frees it in the finally block. A failed update only shows
	 * an error dialog; the in-memory map and table keep the change.
	 */
	private void updateRetValue(WfActRetValuesReg data, PoUpdateAction act) {
		int handle = api.getHandle("bca", ret);
		assert (handle > 0);
		try {
			api.updatePo(handle, act, data, ret);
			if (!ret.isRetSuccess()) {
				Wftool.messageDialog("错误",
						JOptionPane.INFORMATION_MESSAGE, "错误:" + ret.toString());
			}
		} finally {
			api.freeHandle(handle, ret);
		}
	}

	private void wfinit() {
		// The four widths follow the column order of the table model.
		Uitool.setTableColumnWidths(this.propTable, new int[] { 150, 200, 70, 120 });

		int handle = api.getHandle("bca", ret);
		assert (handle > 0);

		try {
			String hql = String.format(
						"from %s t order by t.connectionStyleID",
						WfConnectionStyleReg.class.getName());
			// Connection styles are read once per panel, ordered by ID, and the result is kept
			// only long enough to fill the combo model.
			List<WfConnectionStyleReg> codeMaps = api.hqlQuery(handle, hql, ret);

			for (WfConnectionStyleReg d : codeMaps) {
				// The style ID serves as both the stored value and the displayed text.
				this.connectionStyleModel.addElement(d.getConnectionStyleID(),  d.getConnectionStyleID());
			}
		} finally {
			api.freeHandle(handle, ret);
		}

	}
}
