/*
 * Table model for the wizard grid of source-to-destination column matches, showing their string
 * distance and similarity rate. tableMapRowListener refills the rows: binding a table match to it
 * clears the grid and adds one row per column mapping of that match. Cells are read-only, and
 * saving is enabled but saveBean only reports success.
 */
package com.dormelio.agent.dagent.de.fb.etl.wiz;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.jtablex.I_JTableDataHandler;
import com.dormelio.pub.gui.jtablex.I_TableRowGuiBinder;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;

import java.util.Collection;

public class EtlWiz_ColMatchTableModel extends TableModelWithAliasCol<EtlWiz_ColMapBean> {

	/**
	 * Widths of the four visible columns; the hidden column in front of them gets width 0.
	 */
	final int[] colWidths = new int[]{120,120,80,80};
	
	public EtlWiz_ColMatchTableModel() {
		super();

		int col=0;

		// col++ numbers the columns 0 to 4 in put order, so the hidden column is index 0 and the
		// four visible ones follow it.
		columnAliasMap.put(	"hiddenColumn",			new TableColumnAliasUtil(col++,	"隐藏列","hiddenColumn", 0)		);
		columnAliasMap.put(  "源列",					new TableColumnAliasUtil(col++,		"源列", "源列", 		colWidths[0])		);
		columnAliasMap.put(  "目标列",					new TableColumnAliasUtil(col++,		"目标列", "目标列", 		colWidths[1])		);
		columnAliasMap.put(  "字符距离",					new TableColumnAliasUtil(col++,		"字符距离", "字符距离", 		colWidths[2])		);
		columnAliasMap.put(  "相似率",					new TableColumnAliasUtil(col++,		"相似率", "相似率", 		colWidths[3])		);

		TableColumnNameCollectionUtil columnCollectionUtil=new TableColumnNameCollectionUtil(this.columnAliasMap);

		super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());

	}

	@Override
	public void addRow(Object[] rowData) {

		super.addRow(rowData);

	}

	@Override
	public EtlWiz_ColMapBean createDefaultBean() {
		

		EtlWiz_ColMapBean b = new  EtlWiz_ColMapBean();
		return b;
	}

	public boolean isAppendEnable() {
		return false;
	}

	public boolean isSaveEnable() {
		return true;
	}

	public boolean isDeleteEnable() {
		return false;
	}


	@Override
	public boolean isCellEditable(int row, int column) {
		return false;
	}

	/**
	 * Every column reports String, including the distance and rate cells that are filled from
	 * numeric values.
	 */
	@Override
	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	public String getDeleteWarnMessage(Collection<EtlWiz_ColMapBean> beans) {
		return "";
	}

	/** The bean itself goes into the hidden first column. */
	@Override
	public Object[] getRowData(EtlWiz_ColMapBean bean) {
		

		// Element order must match the column indexes above: a bean with scol A, dcol B, distance
		// 1 and rate 0.9 gives the row [bean, A, B, 1, 0.9].
		return new Object[]{
				bean,
				bean.getScol(),
				bean.getDcol(),
				bean.getDistance(),
				bean.getSimilarRate()
				};
	}

	public boolean isAutoUpdateRow() {
		return true;
	}

	public boolean loadAllDatas() {
		return true;
	}

	public void saveDataModel() {
	}

	@Override
	public Ret saveBean(int row, EtlWiz_ColMapBean e) {
		return Ret.getSuccessRet();
	}

	/** Shows the column matches of the table match bound to it. */
	private I_TableRowGuiBinder<EtlWiz_TableMatchBean> tableMapRowListener = new I_TableRowGuiBinder<EtlWiz_TableMatchBean>() {

		// rowNo stays -1 until the first rebind.
		int rowNo=-1;
		EtlWiz_TableMatchBean bean;
		I_JTableDataHandler dataHandler;
		
		@Override
		public EtlWiz_TableMatchBean getBindingBean() {
			return this.bean;
		}

		public int getBindingRow() {
			return rowNo;
		}

		public boolean isSaveEnable() {
			return false;
		}

		@Override
		public void rebind(int rowNo, EtlWiz_TableMatchBean e) {

			// Rows are cleared before the null check, so rebinding to null leaves the grid empty
			// while rowNo and the null bean are still recorded.
			this.rowNo=rowNo;
			this.bean=e;
			setRowCount(0);

			if( e==null ){
				return;
			}
			
			for(EtlWiz_ColMapBean m:e.getColMaps()){
				addRow(m);
			}

		}
		

		public void setTableDataHandler(I_JTableDataHandler h) {
			this.dataHandler=h;
		}

		// Returns the bound bean as it is; this method reads nothing from the grid.
		@Override
		public EtlWiz_TableMatchBean updateBean() {
			return this.bean;
		}

		public void setPkFieldsEditable(boolean b) {
		}
	};

	
	public I_TableRowGuiBinder<EtlWiz_TableMatchBean> getTableMapRowListener() {
		return tableMapRowListener;
	}

	public void setTableMapRowListener(
			I_TableRowGuiBinder<EtlWiz_TableMatchBean> tableMapRowListener) {
		this.tableMapRowListener = tableMapRowListener;
	}


}
