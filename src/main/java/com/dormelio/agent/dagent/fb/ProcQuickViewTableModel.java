/*
 * Keeps a read-only, three-column list of a stored procedure's parameters up to date by observing
 * drag-and-drop and focus events. It reads and writes all shared state through the procedure
 * designer it was built with: the workspace, the selected procedure, the title field and the node.
 * A dropped list tagged "DataObjects" fills the rows from the first procedure element in it,
 * looking its metadata up through the designer's current workspace. A map tagged
 * "refreshDbObjects" switches that workspace and, when no procedure is selected yet, loads the one
 * named on the node.
 */
package com.dormelio.agent.dagent.fb;

import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.I_ProcPara;
import com.dormelio.db.meta.unit.Meta_ProcElement;
import com.dormelio.db.meta.unit.Meta_Procedure;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.gui.util.TransferableHashMap;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.studio.app.BStudioApp;

import java.util.Observable;
import java.util.Observer;

import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

/**
 * 过程参数预览表
 */
public class ProcQuickViewTableModel extends DefaultTableModel implements
		Observer {
	final I_ProcedureDesigner pform;

	public ProcQuickViewTableModel(final I_ProcedureDesigner pform) {
		super(new Object[][] {}, new String[] { "参数名", "参数类型", "IO" });
		this.pform = pform;
	}

	/**
	 * Every cell is read-only because the table only previews parameters.
	 */
	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	/**
	 * Rows are cleared first, so an early return for a missing workspace or a failed lookup leaves
	 * an empty table. Only the first Meta_ProcElement in the list is shown: for a list of [text,
	 * A, B] the loop shows A and stops. The procedure loaded here stays in a local variable and is
	 * not handed back to the designer.
	 */
	private void refreshQuickView(final TransferableArrayList t) {
		setRowCount(0);

		final JTextField quickViewTitle = pform.getQuickViewTitle();
		Meta_Procedure selectedProcedure = pform.getSelectedProcedure();
		final HibDataConnect workingHdc = pform.getWorkingHdc();

		// 目前未加载工作区时，直接返回
		if (workingHdc == null)
			return;

		final BStudioApp app = BStudioApp.getApp();

		// An empty drop also blanks the title, but the rows are already cleared above.
		if (t.isEmpty()) {
			quickViewTitle.setText("");
			return;
		}

		for (final Object o : t) {
			if (o instanceof Meta_ProcElement) {
				Meta_ProcElement proc = (Meta_ProcElement) o;
				quickViewTitle.setText(String.format("过程<%s>参数预览",
						proc.getWholeSqlName()));

				final Ret ret = new Ret();
				selectedProcedure = app.getLocalMetaDataContainer()
						.getProcedureDetailInfoFromDataConnect(
								workingHdc.getAlias(), proc.getWholeSqlName(),
								true, ret);

				// 获取元数据失败时提示错误
				if (selectedProcedure == null) {
					// The lookup's Ret text is appended so the cause shows in the dialog; the
					// title keeps the new name while the rows stay empty.
					Wftool.messageDialog("错误", JOptionPane.ERROR_MESSAGE,
							"获取存储过程<" + proc.getWholeSqlName()
									+ ">元数据失败。请查看日志，定位故障:\n"
									+ ret.toString());
					return;
				}

				// Adds one row per parameter in the map's iteration order: name, data type name,
				// then I/O type name.
				for (final I_ProcPara para : selectedProcedure
						.getParametersMap().values()) {
					addRow(new Object[] { para.getName(),
							para.getDataTypeName(), para.getParaTypeName() });
				}
				break;
			}
		}
	}

	@Override
	public void update(Observable o, Object arg) {
		// 拖拽过来的过程
		if (arg instanceof TransferableArrayList) {
			final TransferableArrayList t = (TransferableArrayList) arg;
			if (t.getDndIdentify().equals("DataObjects"))
				refreshQuickView(t);
		}
		// 设计器获得焦点
		else if (arg instanceof TransferableHashMap) {
			final TransferableHashMap t = (TransferableHashMap) arg;
			if (t.getDndIdentify().equals("refreshDbObjects")) {
				Meta_Procedure selectedProcedure = pform.getSelectedProcedure();
				final WfNodeRt wfNode = pform.getWfNode();
				final BStudioApp app = BStudioApp.getApp();
				// 首先激活工作区
				pform.setWorkingHdc((HibDataConnect) t.get("workingHdc"));
				final HibDataConnect workingHdc = pform.getWorkingHdc();
				if (workingHdc == null)
					return;

				// 目前既未打开过程，节点上又未设置过程的情况下，无须刷新参数界面
				if (selectedProcedure == null) {
					final String procName = wfNode.properties
							.getPropValAsString("procName");
					if (procName.length() == 0)
						return;
					final Ret ret = new Ret();
					selectedProcedure = app.getLocalMetaDataContainer()
							.getProcedureDetailInfoFromDataConnect(
									workingHdc.getAlias(), procName, true, ret);
					pform.setSelectedProcedure(selectedProcedure);
				}
			}
		}
	}
}
