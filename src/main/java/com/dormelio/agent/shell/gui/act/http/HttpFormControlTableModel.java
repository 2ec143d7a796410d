/*
 * Table model for the list of HTTP form controls, where each row shows one HttpFormControlBean.
 * Rows are loaded from, and written back to, the controlBeans map of an HttpFormControlModel.
 * initDataModel must run before any save or delete, since those use the stored model.
 * saveDataModel rebuilds the map from the current rows.
 */
package com.dormelio.agent.shell.gui.act.http;

import com.dormelio.agent.shell.model.HttpFormControlBean;
import com.dormelio.agent.shell.model.HttpFormControlModel;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Stringtool;

import java.util.Collection;

public class HttpFormControlTableModel extends TableModelWithAliasCol<HttpFormControlBean> {
	public HttpFormControlTableModel() {
		int col = 0;
		// Column order is fixed by the incrementing col counter: 0 is a zero-width hidden column,
		// followed by name, input binding and output binding. getRowData must return its values in
		// this same order.
		columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(col++, "隐藏列", "hiddenColumn", 0));
		columnAliasMap.put("控件名称", new TableColumnAliasUtil(col++, "控件名称", "控件名称", 150));
		columnAliasMap.put("输入绑定", new TableColumnAliasUtil(col++, "输入绑定", "输入绑定", 120));
		columnAliasMap.put("输出绑定", new TableColumnAliasUtil(col++, "输出绑定", "输出绑定", 120));

		TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(columnAliasMap);
		super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
	}

	public boolean loadAllDatas() {
		return true;
	}

	final int[] colWidths = { 150, 120, 120 };

	@Override
	public Object[] getRowData(HttpFormControlBean bean) {
		return new Object[] { bean, bean.getControlName(), bean.getInputBinding(), bean.getOutputBinding() };
	}

	public String getDeleteWarnMessage(Collection<HttpFormControlBean> beans) {
		return "";
	}

	protected HttpFormControlBean removeExternalBean(HttpFormControlBean e) {
		return dataModel.deleteBean(e);
	}

	@Override
	public HttpFormControlBean createDefaultBean() {
		HttpFormControlBean b = new HttpFormControlBean("", "", "");
		return b;
	}

	public boolean isAppendEnable() {
		return true;
	}

	public boolean isAutoUpdateRow() {
		return true;
	}

	public boolean isSaveEnable() {
		return true;
	}

	public boolean isDeleteEnable() {
		return true;
	}

	@Override
	public Ret saveBean(int row, HttpFormControlBean e) {
		dataModel.controlBeans.put(e.getControlName(), e);
		return Ret.getSuccessRet();
	}

	HttpFormControlModel dataModel;

	/**
	 * Refills the visible rows from the given model and keeps it for later saves.
	 */
	public void initDataModel(HttpFormControlModel dataModel) {
		this.dataModel = dataModel;
		this.setRowCount(0);
		for (HttpFormControlBean e : dataModel.controlBeans.values())
			addRow(getRowData(e));
	}

	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	public void saveDataModel() {
		// The map is cleared first so that rows removed from the table drop out of it. Rows whose
		// control name the helper finds empty are skipped, and when names repeat the later row
		// wins.
		dataModel.controlBeans.clear();
		for (HttpFormControlBean e : super.getDatas()) {
			if (Stringtool.isStringEmpty(e.getControlName(), true))
				continue;
			dataModel.controlBeans.put(e.getControlName(), e);
		}
	}

	@Override
	public void addRow(Object[] rowData) {
		super.addRow(rowData);
	}
}
