/*
 * Table model that shows the steps of one instance trail as read-only rows, one row per step, with
 * sequence number, behaviour type, description and formatted time. reloadTrail empties the table
 * and fetches the trail through the shared client API: live by instance id when online, or from a
 * saved file by directory and file name otherwise. It keeps a copy of the full step list and adds
 * only the steps whose type passes the five show flags. The setters change these flags, but the
 * flags are read only while rows are being added, so a change shows up on the next reloadTrail.
 * Saving, creating, appending and deleting are all switched off.
 */
package com.dormelio.studio.top.flow.dbg;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.itrail.BcaITrailType;
import com.dormelio.kernel.itrail.BcaInstTrail;
import com.dormelio.kernel.itrail.actbeans.I_BcaITrailActBean;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.mmc.bwe.BweConShareBean;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Timetool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class BcaDbg_TrailStepModel extends TableModelWithAliasCol<I_BcaITrailActBean> {
	/**
	 * Shared bean whose client API supplies the trail in reloadTrail.
	 */
	BweConShareBean bweConShareBean = BweConShareBean.getBean();

	/** 各字段的 显示宽度 */
	final int[] colWidths = new int[] { 60, 80, 160, 130 };
	
	List<I_BcaITrailActBean> datas = null;
	
	public BcaDbg_TrailStepModel() {
		super();

		// i++ gives each column its position in declaration order, 0 to 4, which must match the
		// element order of the array built in getRowData.
		int i = 0;
		// Column 0 has width 0 and carries the step bean itself, so each row can be mapped back to
		// its bean without the bean being shown.
		columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(i++, "隐藏列", "hiddenColumn",
				0));
		columnAliasMap.put("序列号", new TableColumnAliasUtil(i++, "序列号", "序列号",
				60));
		columnAliasMap.put("行为", new TableColumnAliasUtil(i++, "行为", "行为",
				80));
		columnAliasMap.put("描述", new TableColumnAliasUtil(i++, "描述", "描述",
				160));
		columnAliasMap.put("时间", new TableColumnAliasUtil(i++, "时间", "时间",
				130));

		TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(
				columnAliasMap);
		// Header names are taken from the alias map only after all five entries are in, so any new
		// alias must be added before this call.
		super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
	}

	public boolean isAutoUpdateRow() {
		return false;
	}

	public boolean loadAllDatas() {
		return false;
	}

	@Override
	public Ret saveBean(int rowViewIndex, I_BcaITrailActBean bean) {
		throw new UnsupportedOperationException("不支持保存.");
	}

	@Override
	public I_BcaITrailActBean createDefaultBean() {
		throw new UnsupportedOperationException("不允许创建.");
	}

	public boolean isDeleteEnable() {
		return false;
	}

	public String getDeleteWarnMessage(Collection<I_BcaITrailActBean> deleteTargets) {
		return "";
	}

	@Override
	public Object[] getRowData(I_BcaITrailActBean bean) {
		// Array positions follow the column indexes set in the constructor; the time is turned
		// into text here, so the table holds a string rather than the raw time value.
		return new Object[] {
				bean,
				bean.getStepSerial(),
				bean.getILogType(),
				bean.getDesc(),
				Timetool.getChineseTimeStr(bean.getTrailActTime())
		};
	}

	public boolean isSaveEnable() {
		return false;
	}
	
	public boolean isAppendEnable() {
		return false;
	}
	
	/**
	 * 重新装载 以展示trail ; 如果在线,则从 bweClientApi 获取; 如果 历史,则从 文件 中获取 ;
	 */
	public BcaInstTrail reloadTrail(LogFtrailReg selectedReg, boolean isOnline) {
		// The table is emptied before any check, so a null registration or a trail that cannot be
		// fetched leaves an empty table and returns null.
		clear();

		if (selectedReg == null)
			return null;

		// ret is handed to the fetch call to collect its outcome; this method does not read it and
		// reports failure only through a null return.
		Ret ret = new Ret();
		BcaInstTrail instTrail = null;

		if (isOnline) {
			instTrail = this.bweConShareBean.bweClientApi.getInstTrail(selectedReg.getInstId(), ret);
		} else if (selectedReg != null) {
			instTrail = this.bweConShareBean.bweClientApi.getInstTrailFromFile(selectedReg.getDirName(), selectedReg.getFileName(), ret);
		}

		if (instTrail == null)
			return null;

		// datas keeps every step of the trail, including the ones the filter below leaves out of
		// the table.
		datas = new ArrayList<I_BcaITrailActBean>(instTrail.getTrailActList());

		for (I_BcaITrailActBean step : datas) {
			if (isNowStepShowEnable(step.getILogType())) {
				this.addRow(step);
			}
		}

		return instTrail;
	}
	
	private boolean instTrailEnable = true;
	private boolean rouTrailEnable = true;
	private boolean nodeTrailEnable = true;
	private boolean connectionTrailEnable = true;
	private boolean snapshotTrailEnable = true;
	

	/**
	 * Maps each step type to its show flag, pairing create/destroy and enter/leave types; any type
	 * not listed falls through to true and is always shown.
	 */
	private boolean isNowStepShowEnable(BcaITrailType logType) {
		switch (logType) {
		case CreateInst:
		case DestroyInst:
			return instTrailEnable;
		case CreateRoute:
		case DestroyRoute:
			return rouTrailEnable;
		case EnterNode:
		case LeftNode:
			return nodeTrailEnable;
		case PassConnection:
			return connectionTrailEnable;
		case PropSnapshot:
			return snapshotTrailEnable;
		default:
			break;
		}
		return true;
	}

	public void setInstTrailEnable(boolean instTrailEnable) {
		this.instTrailEnable = instTrailEnable;
	}

	public void setRouTrailEnable(boolean rouTrailEnable) {
		this.rouTrailEnable = rouTrailEnable;
	}

	public void setNodeTrailEnable(boolean nodeTrailEnable) {
		this.nodeTrailEnable = nodeTrailEnable;
	}

	public void setConnectionTrailEnable(boolean connectionTrailEnable) {
		this.connectionTrailEnable = connectionTrailEnable;
	}

	public void setSnapshotTrailEnable(boolean snapshotTrailEnable) {
		this.snapshotTrailEnable = snapshotTrailEnable;
	}
}
