/*
 * Holds the property sheet's rows, a lookup of WfPropertyView per property and the set of keys
 * whose values may not be edited. loadProperties clears everything, then fills rows from either a
 * BcaSuperBean's properties or a WfConnectionRt's fixed fields, and keeps that object as the bound
 * bean. updateProperty writes an edited value back into the bound bean and sets the flow's modify
 * flag when the value really changed. Rows show the key or the display name depending on
 * propertyNameTextMode, so lookups translate display names back to keys.
 */
package com.dormelio.studio.top.prop;

import com.dormelio.kernel.AbstractTemplateView;
import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Numtool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import javax.swing.table.DefaultTableModel;

public class WfPropertyTableModel extends DefaultTableModel {

	protected static final Log log = LogFactory.getLog();
	private Object bindBean;
	/**
	 * Views indexed by property key (K1) and by display name (K2).
	 */
	private I_DupKeyMap<String, String, WfPropertyView> viewMap;
	/**
	 * Holds property keys, never display names; isCellEditable translates a name to its key before
	 * checking.
	 */
	public final Set<String> uneditableKeys = new HashSet();

	public WfPropertyTableModel() {
		super((Object[][]) null, new String[]{"属性", "值"});
		try {
			// If the map cannot be built, the error is only logged and viewMap stays null.
			viewMap = new DupKeyMap("", HashMap.class);
		} catch (Exception ex) {
			log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
		}
	}

	/**
	 *
	 * @param key
	 * @param propText DispName
	 * @param val
	 */
	public void addProperty(String key, String propText, String val) {
		addProperty(key, propText, val, WfPropertyView.EditStyleDef.TextField, true);
	}

	public void addProperty(String key, String propText, String val, WfPropertyView.EditStyleDef editStyleID, boolean editable) {
		addProperty(key, propText, val, editStyleID, 's', editable);
	}

	public void addProperty(String key, String propText, String val, WfPropertyView.EditStyleDef editStyleID, char varType, boolean editable) {
		String[] cells = {BstudioGlobal.getBStudioConfig().getCfgBean().propertyNameTextMode ? propText : key, val};
		addRow(cells);
		if (!editable)
			uneditableKeys.add(key);
		// A minimal view is registered for the row so the table can find its edit style and
		// variable type.
		WfPropertyView pv = new WfPropertyView(key, 0, propText, 's', varType, "",    "", false, true, 'c', "",
				editStyleID.toString(), "", "", false, false, "", false);
		getViewMap().put(pv);
	}

	public void addProperty(String key, String val, WfPropertyView pv, boolean editable) {
		String propText = pv == null ? key : pv.getDispName();
		String[] row = {BstudioGlobal.getBStudioConfig().getCfgBean().propertyNameTextMode ? propText : key, val};
		if (pv != null) {
			getViewMap().put(pv);
			// The view narrows editability: a live period of 's', a view that is not setable, or a
			// key in WfNodeRt.unEditableProperties makes the row read-only whatever the argument
			// says.
			editable = editable && (pv.getLivePeriod() != 's') && pv.isSetable() && !WfNodeRt.unEditableProperties.contains(key);
		}
		if (!editable)
			uneditableKeys.add(key);
		addRow(row);
	}

	public void clear() {
		// Rows, views, read-only keys and the bound object are reset together so no state from a
		// previous bean remains.
		getViewMap().clear();
		uneditableKeys.clear();
		setRowCount(0);
		bindBean = null;
	}

	public Object getBindBean() {
		return bindBean;
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		assert columnIndex == 0 || columnIndex == 1;
		switch (columnIndex) {
		case 0:
			return String.class;
		case 1:
		default:
			// The value column reports Object so the table chooses editors and renderers row by
			// row.
			return Object.class;
		}
	}

	String getPropDisplayName(AbstractTemplateView tview, String key) {
		// Returns the display name only in text mode and only when the template view defines a
		// view for the key; otherwise it returns the key.
		if (!BstudioGlobal.getBStudioConfig().getCfgBean().propertyNameTextMode)
			return key;
		if (tview == null)
			return key;
		WfPropertyView pv = (WfPropertyView) tview.finalPropertyViews.getByK1(key);
		if (pv == null)
			return key;
		return pv.getDispName();
	}

	public I_DupKeyMap<String, String, WfPropertyView> getViewMap() {
		return viewMap;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		assert columnIndex == 0 || columnIndex == 1;
		if (columnIndex == 0)
			return false;
		String key = (String) getValueAt(rowIndex, 0);
		// Text mode puts display names in column 0; they are mapped to keys because uneditableKeys
		// stores keys.
		key = BstudioGlobal.getBStudioConfig().getCfgBean().propertyNameTextMode ? getViewMap().getK1(key) : key;
		return !uneditableKeys.contains(key);
	}

	public void loadProperties(BcaSuperBean bean) {
		// The model is always emptied first; a null bean leaves the sheet empty and bound to null.
		clear();
		bindBean = bean;
		if (bean == null)
			return;
		AbstractTemplateView tview = bean.getTemplateView();
		for (com.dormelio.pub.util.WfPropUnit prop : bean.properties.values()) {
			// Basic node properties are left out while the property sheet is showing a flow.
			if (WfNodeRt.basicPropNames.contains(prop.key) && BstudioGlobal.getPropertyManager().getPropertySheet().isFlow)
				continue;
			// Without a template view the row gets no view and shows its key.
			WfPropertyView pv = tview == null ? null : (WfPropertyView) tview.finalPropertyViews.getByK1(prop.getKey());
			addProperty(prop.getKey(), prop.getValAsString(), pv, true);
		}
	}

	public void loadProperties(WfConnectionRt wfc) {
		clear();
		bindBean = wfc;
		if (wfc == null)
			return;
		/*                                      propName       propText          val                      editable:*/
		addProperty("connectionName", "连接名称", wfc.getConnectionName(), WfPropertyView.EditStyleDef.TextField, false);
		addProperty("connectionLabel", "标签", wfc.getPojo().getConnectionLabel(), WfPropertyView.EditStyleDef.TextField, true);
		addProperty("snRetValues", "源节点返回值", wfc.getSnRetvalues(), WfPropertyView.EditStyleDef.TextField, false);
		addProperty("expression", "通过表达式", wfc.getExpression(), WfPropertyView.EditStyleDef.TextField, false);
		addProperty("priority", "优先级", Integer.toString(wfc.getPojo().getPriority()), WfPropertyView.EditStyleDef.TextField, 'i', true);
		addProperty("note", "注释", wfc.getPojo().getNote(), WfPropertyView.EditStyleDef.PluginDialog, 's', true);

	}

	/**
	 * 同时写入模型及bean
	 *
	 * @param key
	 * @param value
	 */
	public void updateProperty(String key, Object value) {
		// key may be textMode.
		String key1 = BstudioGlobal.getBStudioConfig().getCfgBean().propertyNameTextMode ? (String) viewMap.getK1(key) : key;
		// If the display name has no key mapping, the key as given is used.
		if (Stringtool.isStringEmpty(key1))
			key1 = key;
		String svalue = Toolfunc.toStringX(value);
		if (bindBean instanceof BcaSuperBean) {
			BcaSuperBean bean = (BcaSuperBean) bindBean;
			// The flow is marked modified only when the stored value differs from the new one; the
			// value is written in either case.
			if (!Toolfunc.isObjectEquals(bean.properties.getPropVal(key1), svalue, true))
				bean.flowBuild.setModifyFlag(true);
			bean.properties.setProp(key1, svalue);
		} else if (bindBean instanceof WfConnectionRt) {
			WfConnectionRt wfc = (WfConnectionRt) bindBean;
			boolean modiFlag = false;
			if ("connectionName".equals(key1)) {
				modiFlag |= !Toolfunc.isObjectEquals(wfc.getPojo().getConnectionName(), svalue, true);
				wfc.getPojo().setConnectionName(svalue);
			} else if ("connectionLabel".equals(key1)) {
				modiFlag |= !Toolfunc.isObjectEquals(wfc.getPojo().getConnectionLabel(), svalue, true);
				wfc.getPojo().setConnectionLabel(svalue);
			} else if ("snRetValues".equals(key1)) {
				modiFlag |= !Toolfunc.isObjectEquals(wfc.getPojo().getSnRetvalues(), svalue, true);
				wfc.getPojo().setSnRetvalues(svalue);
			} else if ("expression".equals(key1)) {
				// The stored expression is compressed, so it is unzipped before it is compared
				// with the new text.
				modiFlag |= !Toolfunc.isObjectEquals(Ziptool.unzipByteArrayToString(wfc.getPojo().getExpression()), svalue, true);
				wfc.setExpression(svalue);
			} else if ("priority".equals(key1)) {
				modiFlag |= wfc.getPojo().getPriority() != Numtool.parseInt(svalue);
				wfc.getPojo().setPriority(Numtool.parseInt(value, 0));
			} else if ("note".equals(key1)) {
				modiFlag |= !Toolfunc.isObjectEquals(wfc.getPojo().getNote(), svalue, true);
				wfc.getPojo().setNote(svalue);
			} else {
				log.warn("unknown key: %s, updateProperty ignored.", key1);
			}
			if (modiFlag)
				wfc.getFlowBuild().setModifyFlag(true);
		} else
			log.warn("unknown object: %s, updateProperty ignored.", bindBean);
	}

	String checkVal(String svalue) {
		// A value longer than 998 characters is cut after a warning; a 1200-character value, for
		// example, keeps its first 998 characters.
		if (svalue.length() > 998) {
			String warn = String.format("属性值长度%d,已超过最大限额(998字节)，将被自动截断。\n\n注：如果需要超长属性，请在onEnter方法脚本中设置，方法脚本理论上可支持4G长度。", svalue.length());
			Wftool.messageDialog(false, warn);
			return svalue.substring(0, 998);
		}
		return svalue;
	}
}
