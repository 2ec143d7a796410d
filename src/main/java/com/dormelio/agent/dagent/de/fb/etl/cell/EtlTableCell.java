/*
 * Represents one table, view, file table or named query on the ETL canvas as a graph cell and
 * keeps its column ports in step with the table bean's columns. The refreshMeta methods load
 * column metadata from the local metadata container, a file-table pojo or a dynamic SQL dialog,
 * and replace the bean's columns. rebuildInPorts and rebuildOutPorts then create one port per
 * column, keyed by column SQL name, on the left edge for a target table and on the right edge for
 * a source table. The source and target setters change the bean flag, rebuild or clear the
 * matching ports, and notify the graph model.
 */
package com.dormelio.agent.dagent.de.fb.etl.cell;

import com.dormelio.agent.dagent.de.fb.etl.canvas.EtlDlg_DynSql;
import com.dormelio.agent.dagent.de.fb.etl.canvas.EtlGraphModel;
import com.dormelio.agent.dagent.de.fb.etl.port.EtlMapPort;
import com.dormelio.agent.dagent.etl.model.EtlColPortID;
import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.agent.dagent.etl.pub.Detools;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.file.model.Meta_FileTableDataModel;
import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.db.meta.unit.MF_FileTableAttr;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.db.meta.unit.Meta_NamedQryElement;
import com.dormelio.db.meta.unit.Meta_Table;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.service.meta.dialect.GeneralMetaTool;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.flow.cell.AbstractBcaCell;
import com.dormelio.studio.meta.file.gui.MF_FileTableDirTreeModel;
import com.dormelio.studio.pub.graph.GItemType;
import com.dormelio.studio.tools.BstudioGlobal;

import java.awt.Dimension;
import java.awt.Point;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jgraph.graph.GraphConstants;

public class EtlTableCell extends AbstractBcaCell {
	/**
	 * Row height in pixels, used both for the preferred height and for each port's vertical
	 * offset, so ports line up with column rows.
	 */
	final static int TABLE_ROW_HIGHT = 20;

	final EtlGraphModel graphModel;
	final EtlTableBean etlTable;
	/**
	 * Insertion order follows column order; keys are column SQL names. Out ports exist only while
	 * the bean is a source, in ports only while it is a target.
	 */
	private final Map<String, EtlMapPort> outPorts = new LinkedHashMap<>();
	private final Map<String, EtlMapPort> inPorts = new LinkedHashMap<>();

	/**
	 * The online flag stays false until a refresh succeeds. Metadata is fetched only when the bean
	 * has no columns, so a bean that already carries columns keeps them without any lookup.
	 */
	public EtlTableCell(EtlGraphModel graphModel, EtlTableBean etlTable, Object privateObject) {
		this.graphModel = graphModel;
		this.etlTable = etlTable;
		this.etlTable.setOnlineMetaFlag(false);

		if (this.etlTable.getColumns().isEmpty()) {
			refreshMeta(false, privateObject);
		}

	}

	/**
	 * Detaches every port from this cell before emptying the map; the graph model is not notified
	 * here, so callers do that.
	 */
	public void clearInPorts() {
		for (EtlMapPort port : inPorts.values()) {
			port.removeFromParent();
		}
		this.inPorts.clear();
	}

	public void clearOutPorts() {
		for (EtlMapPort port : outPorts.values()) {
			port.removeFromParent();
		}
		this.outPorts.clear();
	}

	public EtlTableBean getBean() {
		return etlTable;
	}

	public int getCellId() {
		return etlTable.getTableId();
	}

	public EtlTableBean getEtlTable() {
		return etlTable;
	}

	public GItemType getGItemType() {
		return GItemType.EtlTable;
	}

	public Map<String, EtlMapPort> getInPorts() {
		return inPorts;
	}

	public Map<String, EtlMapPort> getOutPorts() {
		return outPorts;
	}

	/**
	 * Returns null when no port has that column name, or when the direction is neither In nor Out.
	 */
	public EtlMapPort getPort(EtlColPortID cpid) {
		switch (cpid.getDirection()) {
		case In:
			return inPorts.get(cpid.getColName());
		case Out:
			return outPorts.get(cpid.getColName());
		}
		return null;
	}

	/**
	 * 表控件大小
	 */
	public Dimension getPreferredSize() {
		// Width is fixed at 400; height covers each column plus two extra rows and 2 px, e.g. 5
		// columns give (5+2)*20+2 = 142.
		return new Dimension(400, (this.etlTable.getColumns().size() + 2) * TABLE_ROW_HIGHT + 2);
	}

	public boolean isTargetFlag() {
		return etlTable.isTargetFlag();
	}

	public void onClose() {
	}

	public void onRemove() {
	}

	/**
	 * Ports are created only for a target table, but the model is notified either way so cleared
	 * ports disappear from the view.
	 */
	public void rebuildInPorts() {
		clearInPorts();
		if (etlTable.isTargetFlag()) {
			int i = 0;
			for (Object colObj : etlTable.getColumns().values()) {
				// Every column value must be a Meta_DbColumn; any other type throws
				// ClassCastException.
				I_WfColumn col = (Meta_DbColumn) colObj;
				EtlMapPort port = new EtlMapPort(
						EtlConst.EtlPortType.ColPort,
						Const.Direction.In);
				port.setPortID(new EtlColPortID(this.etlTable
						.getTableId(), col.getSqlName(),
						Const.Direction.In));

				// i is incremented before the offset is computed, so the first port sits at y =
				// 1*20+20+5 = 45 and the second at 65.
				i++;
				GraphConstants.setAbsolute(port.getAttributes(), true);
				Point p = new Point(0, (i * TABLE_ROW_HIGHT) + TABLE_ROW_HIGHT + 5);
				GraphConstants.setOffset(port.getAttributes(), p);
				add(port);
				this.inPorts.put(col.getSqlName(), port);
			}

		}

		graphModel.cellsChanged(new Object[] { this });
	}

	public void rebuildOutPorts() {
		clearOutPorts();
		if (etlTable.isSourceFlag()) {
			int total = etlTable.getColumns().size();
			int i = 0;
			for (Object colObj : etlTable.getColumns().values()) {
				I_WfColumn col = (Meta_DbColumn) colObj;
				EtlMapPort port = new EtlMapPort(
						EtlConst.EtlPortType.ColPort,
						Const.Direction.Out);
				port.setPortID(new EtlColPortID(this.etlTable
						.getTableId(), col.getSqlName(),
						Const.Direction.Out));

				@SuppressWarnings("unused")
				int h = (int) (((i + 0.5) * 1000) / total);
				i++;

				GraphConstants.setAbsolute(port.getAttributes(), true);
				
				// x equals the preferred width (400), placing out ports on the right edge at the
				// same heights as the in ports.
				Point p = new Point(this.getPreferredSize().width, (i * TABLE_ROW_HIGHT) + TABLE_ROW_HIGHT + 5);
				GraphConstants.setOffset(port.getAttributes(), p);
				add(port);
				this.outPorts.put(col.getSqlName(), port);
			}
		}
		graphModel.cellsChanged(new Object[] { this });
	}

	@SuppressWarnings("deprecation")
	public void refreshMeta(boolean alertEnable, Object privateObject) {
		BStudioApp app = BstudioGlobal.getApp();
		app.checkLocalMetaContainerReady();
		// Loads the alias's table and view lists before the per-type detail lookup below.
		app.localMetaDataContainer.getTablesFromDataConnect(
						etlTable.getAlias(), true);
		app.localMetaDataContainer.getViewsFromDataConnect(
						etlTable.getAlias(), true);
		assert Detools.isLogicTable(etlTable.getDbObjType());

		Meta_Table tableMeta = null;
		// Each branch passes its result to an overloaded refreshMeta, which either replaces the
		// columns or reports the failure.
		switch (etlTable.getDbObjType()) {
		case Table:
			SGlobal.traceLogEnable = true;
			Timetool.logCodePointX("refreshMeta");
			tableMeta = app.localMetaDataContainer
					.getTableDetailInfoFromDataConnect(this.etlTable.getAlias(),
							this.etlTable.getSchema(),
							this.etlTable.getCatalog(),
							this.etlTable.getTableName(), true);
			Timetool.logCodePointX("refreshMeta");
			refreshMeta(tableMeta, alertEnable);
			Timetool.logCodePointX("refreshMeta");
			break;

		case View:
			tableMeta = app.localMetaDataContainer
					.getViewDetailInfoFromDataConnect(this.etlTable.getAlias(),
							this.etlTable.getSchema(),
							this.etlTable.getCatalog(),
							this.etlTable.getTableName(), true);
			refreshMeta(tableMeta, alertEnable);
			break;
		case FileTable: {
			MetaFileTable pojo = MF_FileTableDirTreeModel.getPojo(
					etlTable.getTableName(), alertEnable);
			refreshMeta(pojo, alertEnable);
			break;
		}
		case NamedQry: {
			// privateObject must be a Meta_NamedQryElement or null. With null, a dynamic-query
			// element is built from the stored "tsql" property, and its marker name makes
			// createTableMeta open the SQL dialog.
			Meta_NamedQryElement qe = (Meta_NamedQryElement) privateObject;
			if (qe == null) {
				qe = new Meta_NamedQryElement("", new GeneralMetaTool());
				// 动态查询标志, createTableMeta 据此弹出动态SQL对话框
				qe.setName("__dyn_query__");
				qe.setTsql(etlTable.getProperties()
						.getPropValAsString("tsql"));
			}
			tableMeta = createTableMeta(this.etlTable.getAlias(), qe);
			// The table name becomes the query element's name, so a dynamic query is named
			// "__dyn_query__".
			this.etlTable.setTableName(qe.getName());
			etlTable.getSchemaPrefixedTableName();
			etlTable.getProperties().setProp("tsql", qe.getTsql());
			String sql = etlTable.getProperties().getPropValAsString("sql");
			// The "sql" property is replaced with the query text unless it begins with "@bind".
			if (!sql.startsWith("@bind")) {
				etlTable.getProperties().setProp("sql", qe.getTsql());
			}

			refreshMeta(tableMeta, alertEnable);

			// A named query is always made a source; when the flag was off, this builds the out
			// ports.
			this.setSourceFlag(true);
			break;
		}
		default:
			assert false;
		}

		// The reminder is shown whenever alerting is on, whether or not the lookup succeeded.
		if (alertEnable) {
			Wftool.messageDialog(true,
					"如果表或视图的列减少了，导致ETL映射匹配丢失的话，请点击确定，再打开界面进入本界面，在提示\"链接将被删除\"是选择\"是\"。");
		}
	}

	/**
	 * A null table or an empty column list leaves the existing columns untouched and clears the
	 * online flag. Otherwise the columns are replaced in metadata order, keyed by SQL name. Ports
	 * are not rebuilt here.
	 */
	public void refreshMeta(Meta_Table tableMeta, boolean alertEnable) {
		if (tableMeta != null && !tableMeta.getColumns().isEmpty()) {
			etlTable.getColumns().clear();
			for (I_WfColumn col : tableMeta.getColumns()) {
				assert col instanceof Meta_DbColumn;
				Meta_DbColumn dbCol = (Meta_DbColumn) col;
				etlTable.getColumns().put(dbCol.getSqlName(), dbCol);
			}
			if (SGlobal.debugLogEnable) {
				log.debug("表<%s:%s>元数据已装载最新信息.",
						new Object[] { etlTable.getAlias(),
								etlTable.getTableName() });
			}
			etlTable.setOnlineMetaFlag(true);
		} else {
			// A failure is shown in a dialog when alerting is on, and is only logged as a warning
			// otherwise.
			if (alertEnable) {
				Wftool.messageDialogFmt("失败", JOptionPane.ERROR_MESSAGE,
						"查找表<%s:%s>元数据失败. 元数据更新被跳过. 编辑的元数据可能不是最新的. 请查看日志并定位故障.",
						new Object[] { etlTable.getAlias(),
								etlTable.getTableName() });
			} else {
				log.warn("查找表<%s:%s>元数据失败. 元数据更新被跳过. 编辑的元数据可能不是最新的. 请查看日志并定位故障.",
						new Object[] { etlTable.getAlias(),
								etlTable.getTableName() });
			}
			etlTable.setOnlineMetaFlag(false);
		}
	}

	/**
	 * Same as the Meta_Table overload, except that on success the file table id and name are also
	 * recorded in the bean's file-table attributes before the columns are replaced.
	 */
	private void refreshMeta(MetaFileTable pojo, boolean alertEnable) {
		Meta_FileTableDataModel dm = pojo == null ? null : Meta_FileTableDataModel.fromPojo(pojo);
		if (pojo != null && !dm.getFileDataModel().getColumns().isEmpty()) {
			assert dm != null;
			MF_FileTableAttr fattr = this.etlTable.checkFileTableAttr();
			fattr.setFileTableMetaId(pojo.getFileTableId());
			fattr.setTableName(pojo.getFileTableName());

			etlTable.getColumns().clear();
			for (Object colObj : dm.getFileDataModel().getColumns().values()) {
				I_WfColumn col = (Meta_DbColumn) colObj;
				assert col instanceof Meta_DbColumn;
				Meta_DbColumn dbCol = (Meta_DbColumn) col;
				etlTable.getColumns().put(dbCol.getSqlName(), dbCol);
			}
			if (SGlobal.debugLogEnable) {
				log.debug("表<%s:%s>元数据已装载最新信息.", new Object[] {
						etlTable.getAlias(), etlTable.getTableName() });
			}
			etlTable.setOnlineMetaFlag(true);
		} else {
			if (alertEnable) {
				Wftool.messageDialogFmt("失败", JOptionPane.ERROR_MESSAGE,
						"查找表<%s:%s>元数据失败. 元数据更新被跳过. 编辑的元数据可能不是最新的. 请查看日志并定位故障.",
						new Object[] { etlTable.getAlias(),
								etlTable.getTableName() });
			} else {
				log.warn("查找表<%s:%s>元数据失败. 元数据更新被跳过. 编辑的元数据可能不是最新的. 请查看日志并定位故障.",
						new Object[] { etlTable.getAlias(),
								etlTable.getTableName() });
			}
			etlTable.setOnlineMetaFlag(false);
		}
	}

	/**
	 * Does nothing when the flag is unchanged, so ports are not rebuilt. After a column change,
	 * call rebuildOutPorts directly.
	 */
	public void setSourceFlag(boolean sourceFlag) {
		if (etlTable.isSourceFlag() == sourceFlag) {
			return;
		}
		etlTable.changeSourceFlag(sourceFlag);
		if (sourceFlag) {
			rebuildOutPorts();
		} else {
			clearOutPorts();
			graphModel.cellsChanged(new Object[] { this });
		}
	}

	public void setTargetFlag(boolean targetFlag) {
		if (etlTable.isTargetFlag() == targetFlag) {
			return;
		}
		etlTable.changeTargetFlag(targetFlag);
		if (targetFlag) {
			rebuildInPorts();
		} else {
			clearInPorts();
			graphModel.cellsChanged(new Object[] { this });
		}
	}

	/**
	 * Returns null for any element not named "__dyn_query__". For the dynamic one it shows the SQL
	 * dialog and returns the metadata it grabbed, or null after logging any exception from it.
	 */
	private Meta_Table createTableMeta(String alias, Meta_NamedQryElement qe) {
		if ("__dyn_query__".equals(qe.getName())) {
			EtlDlg_DynSql dlg = new EtlDlg_DynSql(alias, qe);
			dlg.setIbatisWizEnable(false);
			dlg.setBounds(Layouttool.getCenterBounds(dlg.getPreferredSize()));
			dlg.setVisible(true);

			try {
				return dlg.getGrabbedMeta();
			} catch (Exception ex) {
				log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":"
						+ ex.getMessage(), ex);
				return null;
			}
		}
		return null;
	}
}
