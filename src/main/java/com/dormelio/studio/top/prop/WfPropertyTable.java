/*
 * Shows an editable two-column property sheet: column 0 holds a property key, or its display name
 * when propertyNameTextMode is on, and column 1 holds its value. For each row it looks up the
 * WfPropertyView and picks an editor, a renderer and a tooltip from that view's custom plugin,
 * edit style or variable type. getCellEditor records the row, column and starting value of the
 * cell being edited. editingStopped then turns the editor value into a stored string, truncates it
 * through checkVal and hands it to the model, which writes it into the bound bean and the table.
 * stopEditing clears that shared editing state.
 */
package com.dormelio.studio.top.prop;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.pub.collections.StringEntryMap;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.StringEntry;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.templ.pub.I_PropEditStyle;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.sql.Timestamp;

import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.jdesktop.swingx.JXTable;

public class WfPropertyTable extends JXTable {

	protected static final Log log = LogFactory.getLog();
	/**
	 * Row and column of the cell whose editor is cached in recentEditor; -1 means no cell, and
	 * stopEditing sets them back to -1.
	 */
	private int recentEditingRow = -1, recentEditingColumn = -1;
	private TableCellEditor recentEditor = null;
	/**
	 * Value the cell held when getCellEditor was last called; setValueAt compares against it to
	 * raise valuesChangedFlag.
	 */
	private Object recentEditingCellValue = "";
	private boolean valuesChangedFlag = false;

	public WfPropertyTable() {
		this(new WfPropertyTableModel());
	}

	protected WfPropertyTable(TableModel model) {
		super(model);
		initComponents();
		wfinit();
	}

	@Override
	public void editingCanceled(javax.swing.event.ChangeEvent e) {
		super.editingCanceled(e);
		assert e.getSource() instanceof TableCellEditor;
		TableCellEditor ce = (TableCellEditor) e.getSource();
	}

	/**
	 * 编辑之后保存，写入bean和model
	 * 
	 * @param e
	 */
	@Override
	public void editingStopped(javax.swing.event.ChangeEvent e) {
		// The superclass call commits the editor value into the cell and removes the editor; the
		// lines below then overwrite the cell with the stored form of that value.
		super.editingStopped(e);
		assert e.getSource() instanceof TableCellEditor;
		TableCellEditor ce = (TableCellEditor) e.getSource();
		// The selected row is taken as the edited row; with no selection nothing is written back
		// to the bean.
		int row = getSelectedRow();
		if (row == -1)
			return;
		String key = Toolfunc.toStringX(getValueAt(row, 0));
		WfPropertyView pv = getWfPropertyView(row);
		if (pv != null) {
			switch (pv.getEditStyle()) {
			case ComboBox:
			case EditableComboBox:
				// Combo boxes show entry values but the bean stores entry keys, so the shown text
				// is mapped back: with an entry whose key is "1" and value "Yes", choosing "Yes"
				// stores "1".
				String val = getValFromComboxMap(pv.getVarEnumOnCombox(), ce.getCellEditorValue());
				val = getModel().checkVal(val);
				getModel().updateProperty(key, val);
				// The view row is used directly as the model row, which holds only because wfinit
				// turns sorting off.
				getModel().setValueAt(val, row, 1);
				return;
			}
		}
		// other types
		String val;
		val = Toolfunc.toStringX(ce.getCellEditorValue());
		val = getModel().checkVal(val);
		getModel().updateProperty(key, val);
		getModel().setValueAt(val, row, 1);
	}

	/**
	 * Editor for variable type 'b': a non-editable combo offering only "true" and "false".
	 */
	private javax.swing.table.TableCellEditor getBooleanEditor() {
		JComboBox box = new JComboBox();
		box.addItem("true");
		box.addItem("false");
		javax.swing.DefaultCellEditor te = new javax.swing.DefaultCellEditor(box);
		return te;
	}

	/**
	 * 用于设置模型属性的编辑器，只有值列可编辑
	 * 
	 * @param row
	 * @param column
	 * @return
	 */
	@Override
	public javax.swing.table.TableCellEditor getCellEditor(int row, int column) {
		// Only the value column can be edited; the name column gets no editor.
		if (column != 1)
			return null;
		AbstractStudioApp app = AbstractStudioApp.getApp();
		// Recorded on every call, cache hits included, so setValueAt compares against the value
		// the cell had when this edit began.
		recentEditingCellValue = getValueAt(row, column);
		// A second request for the same cell reuses the editor built last time.
		if (row == recentEditingRow && column == recentEditingColumn) {
			assert recentEditor != null;
			return recentEditor;
		}
		assert column == 1;
		WfPropertyView pv = getWfPropertyView(row);
		if (pv == null) {
			// Without a view the row falls back to a plain String editor, and the cached cell is
			// not updated.
			log.warn("WfPropertyView not found on %s. editstyle load failed.", getValueAt(row, 0));
			return getDefaultEditor(String.class);
		}
		recentEditor = null;
		// custom plugin
		if (!Stringtool.isStringEmpty(pv.getEditStyleCustomPlugin())) {
			StringBuffer errInfo = new StringBuffer();
			Object custEditor = app.getClassPool().getNewInstance(pv.getEditStyleCustomPlugin(), errInfo, log);
			if (custEditor instanceof I_PropEditStyle) {
				I_PropEditStyle style = (I_PropEditStyle) custEditor;
				BcaSuperBean nodeOrSubj = null;
				// initEnv runs only when the bound object is a BcaSuperBean; otherwise the
				// plugin's editor is used without it.
				if (getModel().getBindBean() instanceof BcaSuperBean) {
					nodeOrSubj = (BcaSuperBean) getModel().getBindBean();
					style.initEnv(nodeOrSubj.flowBuild, nodeOrSubj, pv);
				} else {
					log.warn("propertyPane.bindObject (%s) is not instanceof %s. getCellEditor ignored.",
							getModel().getBindBean(), BcaSuperBean.class.getName());
				}
				recentEditor = style.getCellEditor();
			} else {
				String s;
				if (custEditor == null)
					s = errInfo.toString();
				else
					s = String.format("editStyleCustomPlugin %s does not implement %s. TableCellEditor cannot get from this plugin. fetch ignored.",
							custEditor.getClass().getName(), I_PropEditStyle.class.getName());
				// When the plugin cannot be created or has the wrong type, the message is shown
				// and the built-in edit style below is used instead.
				Wftool.messageDialog(false, s);
			}
		}
		if (recentEditor == null) {
			switch (pv.getEditStyle()) {
			case ComboBox:
			case EditableComboBox:
				StringEntryMap m = pv.getVarEnumOnCombox();
				javax.swing.JComboBox comboBox = new javax.swing.JComboBox();
				for (StringEntry e : m.getEntryList())
					comboBox.addItem(e.getVal());
				// Both combo styles share this branch; only EditableComboBox lets the user type a
				// value that is not in the list.
				comboBox.setEditable(pv.getEditStyle() == WfPropertyView.EditStyleDef.EditableComboBox);
				recentEditor = new javax.swing.DefaultCellEditor(comboBox);
				break;
			case CheckBox:
				recentEditor = new javax.swing.DefaultCellEditor(new javax.swing.JCheckBox(pv.getValEnumsOnCheckbox().getText()));
				break;
			case PluginDialog:
				recentEditor = new com.dormelio.bstudio.propsheet.PropCellEditor_Plugin(new com.dormelio.bstudio.propsheet.PluginPropCellPanel(getValueAt(row, column).toString(),
						pv.getEditorPlugin(), getModel().getBindBean(), pv.getPropKey()));
				break;
			case Password:
				recentEditor = new com.dormelio.bstudio.propsheet.PropCellEditor_Password(new com.dormelio.bstudio.propsheet.PasswordPropCellForm(getValueAt(row, column).toString(),
						getModel().getBindBean(), pv.getPropKey()));
				break;
			default:
				// For other styles the variable type decides: 'b' gets the true/false combo; 'd',
				// 'f', 'i', 'l' and 't' get the table's default editors for Double, Float,
				// Integer, Long and Timestamp; any other code gets the String editor.
				switch (pv.getVarType()) {
				case 'b':
					recentEditor = getBooleanEditor();
					break;
				case 'd':
					recentEditor = getDefaultEditor(Double.class);
					break;
				case 'f':
					recentEditor = getDefaultEditor(Float.class);
					break;
				case 'i':
					recentEditor = getDefaultEditor(Integer.class);
					break;
				case 'l':
					recentEditor = getDefaultEditor(Long.class);
					break;
				case 't':
					recentEditor = getDefaultEditor(Timestamp.class);
					break;
				case 's':
				default:
					recentEditor = getDefaultEditor(String.class);
				}
			}

		}
		// Remembering the cell makes the next request for it a cache hit and lets setValueAt
		// detect changes to it.
		recentEditingRow = row;
		recentEditingColumn = column;
		return recentEditor;
	}

	/**
	 * 用于设置模型属性的渲染器，密码属性以密码框显示
	 * 
	 * @param row
	 * @param column
	 * @return
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		if (column == 0)
			return getDefaultRenderer(String.class);
		WfPropertyView pv = getWfPropertyView(row);
		if (pv != null) {
			switch (pv.getEditStyle()) {
			case Password:
				// Password values are drawn masked in a fresh JPasswordField, and a new renderer
				// is built on each call.
				return new TableCellRenderer() {
					@Override
					public Component getTableCellRendererComponent(JTable table, Object value,
							boolean isSelected, boolean hasFocus, int row, int column) {
						return new JPasswordField((String) value);
					}
				};
			}
		}
		TableColumn tableColumn = getColumnModel().getColumn(column);
		TableCellRenderer renderer;
		renderer = tableColumn.getCellRenderer();
		if (renderer == null) {
			// The model reports Object for the value column, so the value's runtime class picks
			// the renderer; an Integer value, for example, gets the default Integer renderer.
			Class c = getColumnClass(column);
			if (c.equals(Object.class)) {
				Object o = getValueAt(row, column);
				if (o != null)
					c = getValueAt(row, column).getClass();
			}
			renderer = getDefaultRenderer(c);
		}
		return renderer;
	}

	@Override
	public WfPropertyTableModel getModel() {
		return (WfPropertyTableModel) super.getModel();
	}

	/**
	 * In text mode this returns the display name, not the key; it returns null when no row is
	 * selected.
	 */
	private String getSelectedRowKey() {
		int row = this.getSelectedRow();
		if (row == -1)
			return null;
		return Toolfunc.toStringX(getValueAt(row, 0)); // key
	}

	/**
	 * 
	 * @param varEnumOnCombox 下拉框的键值列表
	 * @param cellEditorValue 编辑框的值
	 * @return 对应的键，未找到时返回编辑框的值本身
	 */
	private String getValFromComboxMap(StringEntryMap varEnumOnCombox, Object cellEditorValue) {
		// Returns the key of the first entry whose value equals the editor value.
		for (StringEntry se : varEnumOnCombox.getEntryList())
			if (se.getVal().equals(cellEditorValue))
				return se.getKey();
		// A value that matches no entry, such as text typed into an editable combo, is stored as
		// typed.
		log.error("cellEditorValue <%s> is not defined in varEnumOnCombox.getEntryList(). use itself instead.", cellEditorValue);
		return Toolfunc.toStringX(cellEditorValue);
	}

	/**
	 * @param row
	 * @param col
	 * @return null值将返回""以免引起空指针报错
	 */
	@Override
	public Object getValueAt(int row, int col) {
		Object o = super.getValueAt(row, col);
		return o == null ? "" : o;
	}

	private WfPropertyView getWfPropertyView(int row) {
		// In text mode column 0 holds the display name, so the view is found by its second key;
		// otherwise it is found by the property key.
		String key = (String) getValueAt(row, 0);
		if (BstudioGlobal.getBStudioConfig().getCfgBean().propertyNameTextMode)
			return ((WfPropertyView) getModel().getViewMap().getByK2(key));
		else
			return ((WfPropertyView) getModel().getViewMap().getByK1(key));
	}

	/**
	 * 编辑（修改）之后，记录值是否已改变
	 * 
	 * @param aValue
	 * @param row
	 * @param column
	 */
	@Override
	public void setValueAt(Object aValue, int row, int column) {
		if (aValue == null)
			aValue = "";
		super.setValueAt(aValue, row, column);
		if (row == recentEditingRow && column == recentEditingColumn) {
			assert recentEditingCellValue != null;
			// Only the cached cell is tracked: if it held "5", setting "6" raises the flag and
			// setting "5" again does not.
			if (!recentEditingCellValue.equals(aValue))
				valuesChangedFlag = true;
		}
	}

	/**
	 * 强制结束编辑并重置编辑状态
	 */
	public void stopEditing() {
		// A running edit is committed if the editor accepts it and discarded otherwise; the cached
		// editor and change tracking are then reset so the next edit starts fresh.
		if (isEditing() && !getCellEditor().stopCellEditing())
			getCellEditor().cancelCellEditing();
		recentEditingRow = recentEditingColumn = -1;
		recentEditor = null;
		recentEditingCellValue = "";
		valuesChangedFlag = false;
	}

	private void wfinit() {
		// Sorting stays off because view row indexes are used directly as model row indexes when
		// edited values are written back.
		setSortable(false);
		// swingx's NumberEditorExt needs a Number column class, and the value column is Object
		setDefaultEditor(Number.class, new NumberEditor());
	}

	private void initComponents() {
		addMouseMotionListener(new MouseMotionAdapter() {
			@Override
			public void mouseMoved(MouseEvent evt) {
				formMouseMoved(evt);
			}
		});
	}

	private void formMouseMoved(MouseEvent evt) {
		int row = rowAtPoint(evt.getPoint());
		if (row == -1)
			setToolTipText("");
		else {
			WfPropertyTableModel tm = getModel();
			String key = (String) tm.getValueAt(row, 0);
			String label = "";
			String vtString = "";
			String livePeriod = "";
			WfPropertyView pv = getWfPropertyView(row);
			if (pv != null) {
				key = pv.getPropKey();
				if (!key.equals(pv.getDispName()))
					label = "(" + pv.getDispName() + ")";
				vtString = pv.getWholeVarTypeString();
				// The live period is appended only for views whose live period code is 's'.
				livePeriod = pv.getLivePeriod() == 's' ? "(" + pv.getLivePeriodString() + ")" : "";
			}
			String s = vtString + ' ' + key + label + livePeriod;
			// The heading is cut to 100 characters before the value line is added; the whole text
			// is then converted to HTML for a multi-line tooltip.
			s = Stringtool.leftSubstr(s, 100);
			s += "\nval:" + tm.getValueAt(row, 1);
			s = Stringtool.toHtml(s, 10, 100, "...");
			setToolTipText(Stringtool.toHtml(s));
		}
	}
}
