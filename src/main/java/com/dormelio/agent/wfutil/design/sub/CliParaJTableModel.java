/*
 * Table model listing the CLI parameters of a UtilAct_CLI_Model, one CliPara per row. Column 0
 * holds the bean itself, and columns 1 to 4 hold its name, variable name, type and note. loadData
 * stores the source model and appends its args, and updateCellToBean copies edited cells back into
 * the row's bean. saveListToUpModel writes the row list back into that same model, so loadData
 * must run before it.
 */
package com.dormelio.agent.wfutil.design.sub;

import com.dormelio.agent.wfutil.model.UtilAct_CLI_Model;
import com.dormelio.agent.wfutil.model.beans.CliPara;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Stringtool;

import java.util.Collection;

public class CliParaJTableModel extends TableModelWithAliasCol<CliPara> {
	UtilAct_CLI_Model upModel;

	public CliParaJTableModel() {
		// col++ numbers the columns 0 to 4 in put order; getRowData and updateCellToBean rely on
		// that order.
		int col = 0;
		columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(col++,
				"隐藏列", "hiddenColumn", 0));
		columnAliasMap.put("argName", new TableColumnAliasUtil(col++, "参数名称",
				"argName", 80));
		columnAliasMap.put("argVarname", new TableColumnAliasUtil(col++,
				"参数变量名", "argVarname", 80));
		columnAliasMap.put("vartype", new TableColumnAliasUtil(col++, "参数变量类型",
				"vartype", 80));
		columnAliasMap.put("note", new TableColumnAliasUtil(col++, "备注", "note",
				80));
		TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(
				columnAliasMap);
		super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
	}

	final Ret ret = new Ret();

	public boolean loadAllDatas() {
		return false;
	}

	@Override
	public Object[] getRowData(CliPara o) {
		// Index 0 is the bean itself, which updateCellToBean reads back to find which object to
		// change.
		return new Object[] { 
				o,
				o.getArgName() /* . argName */,
				o.getArgVarname() /* .argVarname*/, o.getVartype() /* .vartype*/,
				o.getNote() /* .note */
				};

	}

	public String getDeleteWarnMessage(Collection<CliPara> deleteTargets) {
		if (deleteTargets.isEmpty())
			return "";
		StringBuffer sb = new StringBuffer();
		for (CliPara h : deleteTargets) {
			sb.append(h).append(", ");
		}
		Stringtool.reduceLength(sb, 2);
		return String.format("删除如下CLI参数:%s\n确认吗?", sb.toString());
	}

	@Override
	public CliPara createDefaultBean() {
		// Type 's' matches what the row editor form selects when no bean is bound.
		CliPara b = new CliPara("", "", 's', "");
		return b;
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

	@Override
	protected void addBeanAux(CliPara e) {
	}

	public boolean updateCellToBean(int row, int col) {
		CliPara e = (CliPara) getValueAt(row, 0);
		Object val = getValueAt(row, col);
		switch (col) {
		// Edits to column 1 are not copied to the bean and return false.
		case 1:
			return false;
		case 2:
			e.setArgVarname((String) val);
			break;
		case 3:
			// A typed string keeps only its first char, e.g. "int" becomes 'i'; an empty string
			// returns false and the bean keeps its old type.
			if (val instanceof String) {
				if (((String) val).isEmpty())
					return false;
				val = ((String) val).charAt(0);
			}
			e.setVartype((Character) val);
			break;
		case 4:
			e.setNote((String) val);
			break;
		default:
			return false;
		}
		saveBeanAux(row, e);
		return true;

	}

	@Override
	protected void saveBeanAux(int row, CliPara e) {
	}

	@Override
	protected CliPara removeBeanEx(CliPara e) {
		return e;
	}

	public void loadData(UtilAct_CLI_Model model) {
		this.upModel = model;
		super.addAll(model.getArgs());
	}

	
	/**
	 * Replaces rather than merges: the model's args list is cleared and refilled with the rows in
	 * table order, so removed rows drop out of it.
	 */
	public void saveListToUpModel(){
		upModel.getArgs().clear();
		upModel.getArgs().addAll(super.getDatas());
	}
}
