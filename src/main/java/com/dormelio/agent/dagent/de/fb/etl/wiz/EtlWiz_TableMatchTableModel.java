/*
 * Shows the data model's table matches as a read-only grid, one row per EtlWiz_TableMatchBean. A
 * hidden first column carries the bean itself, followed by source table, destination table,
 * distance and similar rate. loadAllDatas rebuilds the rows from the data model; saveBean reports
 * success and saveDataModel does nothing.
 */
package com.dormelio.agent.dagent.de.fb.etl.wiz;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;

import java.util.Collection;

public class EtlWiz_TableMatchTableModel extends TableModelWithAliasCol<EtlWiz_TableMatchBean> {
	final EtlWiz_DataModel dataModel;
	final int[] colWidths = {150, 150, 80, 80};


	public EtlWiz_TableMatchTableModel( EtlWiz_DataModel dataModel ) {
		super();

		int col = 0;
		// Each index comes from col++ in put order, so these puts must stay in the same order as
		// the values built in getRowData; width 0 keeps the bean column hidden.
		columnAliasMap.put( "hiddenColumn", new TableColumnAliasUtil( col++, "隐藏列", "hiddenColumn", 0 ) );
		columnAliasMap.put( "源表", new TableColumnAliasUtil( col++, "源表", "源表", 150 ) );
		columnAliasMap.put( "目标表", new TableColumnAliasUtil( col++, "目标表", "目标表", 150 ) );
		columnAliasMap.put( "字符距离", new TableColumnAliasUtil( col++, "字符距离", "字符距离", 80 ) );
		columnAliasMap.put( "相似率", new TableColumnAliasUtil( col++, "相似率", "相似率", 80 ) );

		TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil( columnAliasMap );
		super.setColumnIdentifiers( columnCollectionUtil.getColumnNameArray() );
		this.dataModel = dataModel;
	}


	@Override
	public void addRow( Object[] rowData ) {
		super.addRow( rowData );
	}


	@Override
	public EtlWiz_TableMatchBean createDefaultBean() {
		EtlWiz_TableMatchBean b = new EtlWiz_TableMatchBean( dataModel );
		return b;
	}

	@Override
	public Class getColumnClass( int columnIndex ) {
		// Every column, including the numeric distance and rate, is reported as String.
		return String.class;
	}

	public String getDeleteWarnMessage( Collection<EtlWiz_TableMatchBean> beans ) {
		return "";
	}

	/**
	 * 取行对应的数据,列序号是从0开始即包含隐藏列
	 */
	public Object[] getRowData( EtlWiz_TableMatchBean bean ) {
		// Index 0 is the bean so a row can be mapped back to its object.
		return new Object[]{bean, bean.getStable(), bean.getDtable(), bean.getDistance(), bean.getSimilarRate()};
	}

	public boolean isAppendEnable() {
		return false;
	}

	public boolean isAutoUpdateRow() {
		return true;
	}

	public boolean isCellEditable( int row, int column ) {
		return false;
	}

	public boolean isDeleteEnable() {
		return true;
	}

	public boolean isSaveEnable() {
		return true;
	}

	public boolean loadAllDatas() {
		// Clearing first keeps a reload from duplicating rows.
		setRowCount( 0 );

		for( EtlWiz_TableMatchBean bean : dataModel.getTableMatchs() ) {
			addRow( bean );
		}

		return true;
	}

	public Ret saveBean( int row, EtlWiz_TableMatchBean e ) {
		Ret result = Ret.getSuccessRet();
		return result;
	}

	public void saveDataModel() {
	}
}
