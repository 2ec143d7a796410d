/*
 * Read-only table model that lists a table's columns as rows of name, SQL type with length and
 * flags, for the table vertex panel.
 */
package com.dormelio.agent.dagent.de.fb.etl.renderer;

import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;

import java.util.Collection;

public class EtlTableRendererModel extends TableModelWithAliasCol<I_WfColumn> {

	public EtlTableRendererModel(){
		super();
		
		// col++ gives the three columns the indexes 0, 1 and 2 in the order they are put, with
		// widths 233, 100 and 60.
		int col=0;
		
		columnAliasMap.put(		"字段名",		new TableColumnAliasUtil(col++,		"字段名", "字段名",   		233)		);
		columnAliasMap.put(		"数据类型",		new TableColumnAliasUtil(col++,		"数据类型", "数据类型",		100)		);
		columnAliasMap.put(		"标志",		new TableColumnAliasUtil(col++,		"标志", "标志",		60)		);
		
		TableColumnNameCollectionUtil columnCollectionUtil=new TableColumnNameCollectionUtil(this.columnAliasMap);


		//设置表格的标题
		super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());

	}

	public void addDataRow(I_WfColumn col){
		super.addRow(this.getRowData(col));
	}

	/**
	 * Every cell is reported as a String, matching the three strings built in getRowData.
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public boolean loadAllDatas() {
		return false;
	}

	/**
	 * Array order must match the column indexes set in the constructor: name, type with length,
	 * flags.
	 */
	@Override
	public Object[] getRowData(I_WfColumn col) {

		return new String[]{
				col.getSqlName(),
				col.getSqlTypeNameWithLenInfo(),
				col.getFlags()
				};
	}

	public String getDeleteWarnMessage(Collection<I_WfColumn> deleteTargets) {
		return "不允许删除";
	}

	/**
	 * Appending, saving and deleting are all disabled in this model, so no default bean is needed
	 * and null is returned.
	 */
	@Override
	public I_WfColumn createDefaultBean() {
		return null;
	}

	public boolean isAppendEnable() {
		return false;
	}

	public boolean isSaveEnable() {
		return false;
	}

	public boolean isDeleteEnable() {
		return false;
	}

	public boolean isAutoUpdateRow() {
		return false;
	}

}
