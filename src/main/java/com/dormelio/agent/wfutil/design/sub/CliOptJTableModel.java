/*
 * Table model of CLI options backed by a UtilAct_CLI_Model. loadData remembers the model and adds
 * its options as rows. saveListToUpModel replaces the model's option list with the current rows,
 * so it only works after loadData. The long name, argument flag and note are edited in cells,
 * while the option name and variable name are not cell-editable.
 */
package com.dormelio.agent.wfutil.design.sub;

import com.dormelio.agent.wfutil.model.UtilAct_CLI_Model;
import com.dormelio.agent.wfutil.model.beans.CliOpt;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Stringtool;

import java.util.Collection;

/**
 * 选项清单表格: 0 隐藏的行对象, 1 选项名, 2 长选项名, 3 带参数, 4 变量名(由选项名和是否带参数得出, 只读), 5 备注。
 */
public class CliOptJTableModel extends TableModelWithAliasCol<CliOpt> {
	UtilAct_CLI_Model upModel;

	public CliOptJTableModel() {
		int col = 0;
		columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(col++, "隐藏列", "hiddenColumn", 0));
		columnAliasMap.put("optName", new TableColumnAliasUtil(col++, "选项名", "optName", 60));
		columnAliasMap.put("longOpt", new TableColumnAliasUtil(col++, "长选项名", "longOpt", 80));
		columnAliasMap.put("hasArgFlag", new TableColumnAliasUtil(col++, "带参数", "hasArgFlag", 50));
		columnAliasMap.put("sceneVarName", new TableColumnAliasUtil(col++, "变量名", "sceneVarName", 100));
		columnAliasMap.put("note", new TableColumnAliasUtil(col++, "备注", "note", 80));
		TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(columnAliasMap);
		super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
	}

	public boolean loadAllDatas() {
		return false;
	}

	@Override
	public Object[] getRowData(CliOpt o) {
		// Column 4 shows getSceneVarName, which the class comment says follows from the option
		// name and argument flag, so it must be refreshed when either changes.
		return new Object[] { o, o.getOptName(), o.getLongOpt(), Boolean.valueOf(o.isHasArgFlag()), o.getSceneVarName(),
				o.getNote() };
	}

	@Override
	public Class<?> getColumnClass(int col) {
		// Declaring column 3 as Boolean lets JTable draw it as a check box.
		return col == 3 ? Boolean.class : Object.class;
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return col == 2 || col == 3 || col == 5;
	}

	public String getDeleteWarnMessage(Collection<CliOpt> deleteTargets) {
		if (deleteTargets.isEmpty())
			return "";
		StringBuffer sb = new StringBuffer();
		for (CliOpt h : deleteTargets) {
			sb.append(h).append(", ");
		}
		Stringtool.reduceLength(sb, 2);
		return String.format("删除如下CLI选项:%s\n确认吗?", sb.toString());
	}

	@Override
	public CliOpt createDefaultBean() {
		// A new row starts with empty names and note and no argument.
		return new CliOpt("", "", false, "");
	}

	public boolean isAppendEnable() {
		return true;
	}

	public boolean isSaveEnable() {
		return true;
	}

	public boolean isDeleteEnable() {
		return true;
	}

	public boolean isAutoUpdateRow() {
		return true;
	}

	public boolean updateCellToBean(int row, int col) {
		CliOpt e = getBeanByRow(row);
		if (e == null)
			return false;
		Object val = getValueAt(row, col);
		switch (col) {
		case 2:
			e.setLongOpt(val == null ? "" : val.toString());
			break;
		case 3:
			// Anything other than Boolean.TRUE, including null, clears the flag.
			e.setHasArgFlag(Boolean.TRUE.equals(val));
			// 变量名随之改变
			fillRow(row, getRowData(e));
			break;
		case 5:
			e.setNote(val == null ? "" : val.toString());
			break;
		default:
			return false;
		}
		return true;
	}

	public void loadData(UtilAct_CLI_Model model) {
		this.upModel = model;
		super.addAll(model.getOptions());
	}

	/** 用表格的当前各行替换模型的选项清单, loadData 须先运行 */
	public void saveListToUpModel() {
		// Clears the list and then adds the rows, so the option order follows the current row
		// order, including rows moved up or down.
		upModel.getOptions().clear();
		upModel.getOptions().addAll(super.getDatas());
	}
}
