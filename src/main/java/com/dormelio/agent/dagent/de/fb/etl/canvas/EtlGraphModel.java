/*
 * Backs an ETL design canvas as a JGraph model, keeping the EtlDataModel beans (tables, transfers,
 * variables and maps) in step with the cells and edges drawn for them. loadGraphics unmarshals a
 * stored design from the workflow node, builds one cell per bean and then reconnects every map
 * bean as an edge; drop builds new cells from dragged metadata or command strings; connect
 * validates ports and creates both edge and map bean; the delete methods remove beans from the
 * data model and the matching cells and edges from the graph. The four id-keyed maps and
 * loadingFromJaxbFlag are the shared state. setEtlCanvas and loadGraphics must run before cells
 * are created or connected, because flowCanvas and etlDataModel are null until then.
 */
package com.dormelio.agent.dagent.de.fb.etl.canvas;

import com.dormelio.agent.dagent.de.fb.etl.EtlMapEdge;
import com.dormelio.agent.dagent.de.fb.etl.cell.EtlTableCell;
import com.dormelio.agent.dagent.de.fb.etl.cell.EtlTransferCell;
import com.dormelio.agent.dagent.de.fb.etl.cell.EtlVarCell;
import com.dormelio.agent.dagent.de.fb.etl.port.EtlMapPort;
import com.dormelio.agent.dagent.de.fb.etl.prop.EtlPropertyPanel;
import com.dormelio.agent.dagent.etl.model.EtlColPortID;
import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.agent.dagent.etl.model.EtlDataModel;
import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.agent.dagent.etl.model.EtlTableBean;
import com.dormelio.agent.dagent.etl.model.EtlTransferBean;
import com.dormelio.agent.dagent.etl.model.EtlTransferPortID;
import com.dormelio.agent.dagent.etl.model.EtlVarBean;
import com.dormelio.agent.dagent.etl.model.EtlVarPortID;
import com.dormelio.agent.dagent.etl.model.JgCellPaintInfo;
import com.dormelio.agent.dagent.etl.pub.Detools;
import com.dormelio.api.pub.Ret;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.I_WfColumn;
import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.db.meta.unit.Meta_NamedQryElement;
import com.dormelio.db.meta.unit.Meta_TableElement;
import com.dormelio.db.meta.unit.Meta_ViewElement;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.util.TransferableArrayList;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.tools.Ziptool;
import com.dormelio.pub.util.UniqueArrayList;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.service.meta.hibernate.HibDataConnect;
import com.dormelio.studio.flow.cell.AbstractBcaCell;
import com.dormelio.studio.tools.Jgtool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JOptionPane;

import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;

public class EtlGraphModel extends DefaultGraphModel  implements DropTargetListener {

	static final Log log = LogFactory.getLog();
	
	private final AbstractStudioApp app;
	private final I_EtlCanvasContainer canvasContainer;
	/**
	 * Set only through setEtlCanvas; every create and connect method dereferences it to insert
	 * into the layout cache.
	 */
	private EtlCanvas flowCanvas;

	/**
	 * Assigned only in loadGraphics, so acceptsTarget, connect and the create methods need a
	 * loaded design first.
	 */
	private EtlDataModel etlDataModel;
	final StringBuffer errInfo = new StringBuffer();
	
	/**
	 * Filled under the cell id but looked up and removed by the bean's table id, so a cell's id
	 * must equal its bean's id; the transfer and var maps follow the same rule.
	 */
	private final Map<Integer, EtlTableCell> tableCells = new HashMap<Integer, EtlTableCell>();
	private final Map<Integer, EtlTransferCell> transferCells = new HashMap<Integer, EtlTransferCell>();
	private final Map<Integer, EtlVarCell> varCells = new HashMap<Integer, EtlVarCell>();
	/**
	 * Keyed by map connection id, the same id the delete methods receive from the data model.
	 */
	private final Map<Integer, EtlMapEdge> etlMapEdges = new HashMap<Integer, EtlMapEdge>();
	
	private WfNodeRt wfNode = null; //当部件装载ETL设计时被设置

	/**
	 * Only the container is kept here; the canvas and data model arrive later through setEtlCanvas
	 * and loadGraphics.
	 */
	public EtlGraphModel(I_EtlCanvasContainer canvasContainer) {
		super();
		app = AbstractStudioApp.getApp();
		
		this.canvasContainer = canvasContainer;
	}
	
	/**
	 * 仅允许选择<b>OutPort类器件</b>
	 */
	@Override
	public boolean acceptsSource(Object edge, Object port) {
		// Any EtlMapPort that can output is a valid start for column, transfer and var ports;
		// every other object is refused, and the edge argument is not consulted.
		if (port instanceof EtlMapPort) {
			EtlMapPort mp = (EtlMapPort) port;
			if (!mp.canOutput())
				return false;
			switch (mp.getPortType()) {
			case ColPort:
			case TransferPort:
				return true;
			case VarPort:
				return true;
			default:
				return false;
			}
		}
		return false;
	}
	
	/**
	 * 仅允许选择<b>InPort类器件</b>
	 */
	@Override
	public boolean acceptsTarget(Object e, Object port) {
		if (port instanceof EtlMapPort) {
			EtlMapPort mp = (EtlMapPort) port;
			if (!mp.canInput())
				return false;
			switch (mp.getPortType()) {
			case ColPort:
				// A column or var input is accepted only while findInMaps reports no map for its
				// port id, limiting it to one incoming mapping; transfer inputs take any number.
				return etlDataModel.findInMaps(mp.getPortID()).isEmpty();
			case TransferPort:
				return true;
			case VarPort:
				return etlDataModel.findInMaps(mp.getPortID()).isEmpty();
			default:
				return false;
			}
		}
		return false;
	}

	/**
	 * 通知所有表单元已变化
	 * 
	 */
	public void allCellsChanged() {
		// Only table cells are refreshed; transfer and var cells are not part of this
		// notification.
		this.cellsChanged(tableCells.values().toArray());
	}

	/**
	 * 创建一条连接线, mapBean为null时新建ETL Map Bean.<br/>
	 * 
	 * @param sp
	 * @param tp
	 * @param mapBean
	 * @param skipAcceptChecking
	 *            true则跳过<b>acceptsSource()/acceptsTarget()</b>校验
	 * @return
	 */
	public EtlMapEdge connect(EtlMapPort sp, EtlMapPort tp, EtlMapBean mapBean, boolean skipAcceptChecking) {
		// The edge is built before validation because acceptsSource and acceptsTarget take it as
		// an argument; when validation fails it is returned without being inserted or recorded.
		EtlMapEdge edge = new EtlMapEdge(mapBean);
		// && binds tighter than ||, so either the skip flag is set or both port checks must pass.
		if (skipAcceptChecking || acceptsSource(edge, sp) && acceptsTarget(edge, tp)) {
			GraphConstants.setLineEnd(edge.getAttributes(), 1); //箭头
			GraphConstants.setEndFill(edge.getAttributes(), true);
			GraphConstants.setLabelAlongEdge(edge.getAttributes(), true);

			// A drawn connection arrives without a bean, so the data model creates one from the
			// two port types and ids.
			if (mapBean == null) {
				mapBean = etlDataModel.createMapBean(sp.getPortType(), sp.getPortID(), tp.getPortType(), tp.getPortID());
				edge.setMapBean(mapBean);
			}

			// Only a column source sets up metadata: a var target takes the source column's
			// metadata into the var bean, any other target takes it into the map bean.
			switch (sp.getPortType()) {
			case ColPort:
				EtlTableCell scell = (EtlTableCell) sp.getParent();
				EtlColPortID pbean = (EtlColPortID) sp.getPortID();
				I_WfColumn scol = scell.getBean().getColumns().get(pbean.getColName()); 
				if(tp.getPortType() == EtlConst.EtlPortType.VarPort) {
					EtlVarBean varBean = (EtlVarBean) etlDataModel.findEtlBean(tp.getPortType(), tp.getPortID());
					assert varBean != null;
					Detools.initVarWithSourceColMeta(varBean, scol);
				} else {
					Detools.initMapWithSourceColMeta(mapBean, scol, tp.getPortType());
				}
				break;
			}
			
			switch (tp.getPortType()) {
			case ColPort:
				// Skipped while loadGraphics runs, so a loaded map bean is not reinitialised from
				// the current target column.
				if(!loadingFromJaxbFlag ) {
					EtlTableCell tableCell = (EtlTableCell) tp.getParent();
					EtlColPortID portId = (EtlColPortID) tp.getPortID();
					I_WfColumn tcol = tableCell.getBean().getColumns().get(portId.getColName()); 
					Detools.initMapWithDestColMeta(mapBean, tcol, sp.getPortType());
				}
				break;
			}
			
			// Interactive connections to a transfer append an insert note to its expression;
			// loading leaves stored expressions untouched.
			if(tp.getPortType() == EtlConst.EtlPortType.TransferPort && !loadingFromJaxbFlag) {
				fillTargetTransferExpress_onMapAction(sp, tp, mapBean, "insert:");
			}
			
			GraphConstants.setLineColor(edge.getAttributes(), edge.getLineColor());
			this.flowCanvas.getGraphLayoutCache().insertEdge(edge, sp, tp);
			
			EtlMapBean etlBean2 = edge.getMapBean();
			// Recording the edge under its connection id is what lets deleteEtlMapLine and the
			// bean deletions find it later.
			etlMapEdges.put(etlBean2.getConnectionId(), edge);
		}else {
			log.error("connect (%s)->(%s) failure. for acceptsSource && acceptsTarget failure.", sp, tp);
		}

		return edge;
	}

	/**
	 * Resolves both ends of a stored map to live ports through the three cell maps; any missing
	 * cell or port is logged and yields null, which connectAllEdgeBeans treats as a broken link.
	 */
	public EtlMapEdge connectEtlMap(EtlMapBean bean) {
		EtlMapPort sport = null;
		EtlMapPort tport = null;
		// An Unknown or other port type leaves the port null, so the final check below reports it.
		switch (bean.getSourcePortType()) {
		case ColPort:
			EtlColPortID sbean = (EtlColPortID) bean.getSourcePortID();
			EtlTableCell scell = tableCells.get(sbean.getTableId());
			if (scell == null) {
				log.error("EtlTableCell<%d>未找到,装载映射<%d>失败.", sbean.getTableId(), bean.getConnectionId());
				return null;
			}

			// A column source uses the table's out-ports keyed by column name, while a column
			// target below uses the in-ports.
			sport = (EtlMapPort) scell.getOutPorts().get(sbean.getColName());
			if (sport == null) {
				log.error("EtlOutPort<%s>未找到,装载映射<%d>失败.", sbean.getColName(), bean.getConnectionId());
				return null;
			}

			break;
		case TransferPort:
			EtlTransferPortID sTransferPortID = (EtlTransferPortID) bean.getSourcePortID();
			EtlTransferCell sTransferCell = transferCells.get(sTransferPortID.getTransferId());
			if (sTransferCell == null) {
				log.error("EtlTransferCell<%d>未找到,装载映射<%d>失败.", sTransferPortID.getTransferId(), bean.getConnectionId());
				return null;
			}

			sport = sTransferCell.getOutPort();
			if (sport == null) {
				log.error("EtlOutPort<%s>未找到,装载映射<%d>失败.", sTransferPortID.getTransferId(), bean.getConnectionId());
				return null;
			}

			break;
		case VarPort:
			EtlVarPortID sVarPortID = (EtlVarPortID) bean.getSourcePortID();
			EtlVarCell sVarCell = varCells.get(sVarPortID.getVarId());
			if (sVarCell == null) {
				log.error("EtlVarCell<%d>未找到,装载映射<%d>失败.", sVarPortID.getVarId(), bean.getConnectionId());
				return null;
			}

			// A var cell has a single port, used here as source and below as target.
			sport = sVarCell.getPort();
			if (sport == null) {
				log.error("EtlOutPort<%s>未找到,装载映射<%d>失败.", sVarPortID.getVarId(), bean.getConnectionId());
				return null;
			}
			
			break;
		default:
			break;
		}

		switch (bean.getTargetPortType()) {
		case ColPort:
			EtlColPortID tbean = (EtlColPortID) bean.getTargetPortID();
			EtlTableCell tcell = tableCells.get(tbean.getTableId());
			if (tcell == null) {
				log.error("EtlTableCell<%d>未找到,装载映射<%d>失败.", tbean.getTableId(), bean.getConnectionId());
				return null;
			}

			tport = (EtlMapPort) tcell.getInPorts().get(tbean.getColName());
			if (tport == null) {
				log.error("EtlInPort<%s>未找到,装载映射<%d>失败.", tbean.getColName(), bean.getConnectionId());
				return null;
			}

			break;
		case TransferPort:
			EtlTransferPortID tTransferPortID = (EtlTransferPortID) bean.getTargetPortID();
			EtlTransferCell tTransferCell = transferCells.get(tTransferPortID.getTransferId());
			if (tTransferCell == null) {
				log.error("EtlTransferCell<%d>未找到,装载映射<%d>失败.", tTransferPortID.getTransferId(), bean.getConnectionId());
				return null;
			}

			tport = tTransferCell.getInPort();
			if (tport == null) {
				log.error("EtlInPort<%s>未找到,装载映射<%d>失败.", tTransferPortID.getTransferId(), bean.getConnectionId());
				return null;
			}

			break;
		case VarPort:
			EtlVarPortID tVarPortID = (EtlVarPortID) bean.getTargetPortID();
			EtlVarCell tVarCell = varCells.get(tVarPortID.getVarId());
			if (tVarCell == null) {
				log.error("EtlVarCell<%d>未找到,装载映射<%d>失败.", tVarPortID.getVarId(), bean.getConnectionId());
				return null;
			}

			tport = tVarCell.getPort();
			if (tport == null) {
				log.error("EtlInPort<%s>未找到,装载映射<%d>失败.", tVarPortID.getVarId(), bean.getConnectionId());
				return null;
			}

			break;
		default:
			break;
		}

		if (sport != null && tport != null) {
			// Validation is skipped so stored maps reconnect regardless of the one-incoming-map
			// rule that acceptsTarget applies.
			return this.connect(sport, tport, bean, true);
		}

		log.error("%s端口未找到,装载映射<%d>失败.", sport == null ? "源" : "目的", bean.getConnectionId());
		return null;
	}

	/**
	 * 
	 * @param etlTable
	 * @param x
	 * @param y
	 * @param privateObject
	 *            拖入的元数据对象, 可为null
	 * @return
	 */
	private EtlTableCell createTableCell(EtlTableBean etlTable, double x, double y, Object privateObject) {
		// Registers the cell, sizes it to its preferred size at the given point, inserts it and
		// brings it to the front, then builds the column ports; privateObject is the dragged
		// metadata, or null when loading.
		EtlTableCell cell = new EtlTableCell(this, etlTable, privateObject);

		tableCells.put(cell.getCellId(), cell);

		Dimension dim = cell.getPreferredSize();
		cell.getAttributes()
				.applyMap(Jgtool.createBounds((int) x, (int) y, (int) dim.width, (int) dim.height, Color.blue));

		this.flowCanvas.getGraphLayoutCache().insert(cell);
		this.flowCanvas.getGraphLayoutCache().toFront(new Object[] { cell });

		cell.rebuildInPorts();
		cell.rebuildOutPorts();
		
		return cell;
	}

	/**
	 * Creates a bean and cell for a dropped table-like object, returning the existing cell when
	 * one already matches alias, schema, catalog and name, or null when metadata lookup fails.
	 */
	private EtlTableCell createTableCell(String alias, String schema, String catalog, String tableName, DbConst.DbObjType dbObjType, double x, double y,
			Object privateObject) {

		assert Detools.isLogicTable(dbObjType);

		EtlTableCell cell = getEtlTableCell(alias, schema, catalog, tableName);
		if (cell != null) {
			Wftool.messageDialogFmt("警告", JOptionPane.WARNING_MESSAGE,
					"表<%s>对象已创建.一个ETL画板中不允许创建2个表.", tableName);
			return cell;
		}

		EtlTableBean etlTable = etlDataModel.createEtlTable(alias, schema, catalog, tableName, dbObjType, privateObject);
		if (etlTable == null) {
			Wftool.messageDialogFmt("错误", JOptionPane.ERROR_MESSAGE,
					"查找表<%s>的元数据失败.请查看日志并定位故障.", tableName);
			return null;
		}
		
		// The meta picker is set only when a data connection is found for the alias.
		Ret r = new Ret();
		HibDataConnect hdc = this.app.getLocalMetaDataContainer().getHibDataConnect(alias, false, r);
		if(hdc!=null) {
			etlTable.setMetaPicker(hdc.checkMetaGrabberBuild_b());			
		}
		
		cell = createTableCell(etlTable, x, y, privateObject);
		return cell;
	}
	
	/**
	 * New transfers get a fresh bean from the data model, then share the cell-building path used
	 * when loading.
	 */
	private EtlTransferCell createTransferCell(double x, double y) {
		EtlTransferBean etlTable = etlDataModel.createEtlTransfer();
		EtlTransferCell cell = createTransferCell(etlTable, x, y);
		return cell;
	}
	
	private EtlTransferCell createTransferCell(EtlTransferBean etlTransfer, double x, double y) {
		EtlTransferCell cell = new EtlTransferCell(this, etlTransfer);

		transferCells.put(cell.getCellId(), cell);

		Dimension dim = cell.getPreferredSize();
		cell.getAttributes().applyMap(Jgtool.createBounds((int) x, (int) y, (int) dim.width, (int) dim.height, Color.blue));

		this.flowCanvas.getGraphLayoutCache().insert(cell);
		this.flowCanvas.getGraphLayoutCache().toFront(new Object[] { cell });

		cell.rebuildInPort();
		cell.rebuildOutPort();
		
		return cell;
	}

	/**
	 * New variables get a fresh bean from the data model, then share the cell-building path used
	 * when loading.
	 */
	private EtlVarCell createVarCell(double x, double y) {
		EtlVarBean varBean = etlDataModel.createEtlVar();
		EtlVarCell cell = createVarCell(varBean, x, y);
		return cell;
	}
	
	private EtlVarCell createVarCell(EtlVarBean etlVar, double x, double y) {
		EtlVarCell cell = new EtlVarCell(this, etlVar);

		varCells.put(cell.getCellId(), cell);

		Dimension dim = cell.getPreferredSize();
		cell.getAttributes()
				.applyMap(Jgtool.createBounds((int) x, (int) y, (int) dim.width, (int) dim.height, Color.blue));

		this.flowCanvas.getGraphLayoutCache().insert(cell);
		this.flowCanvas.getGraphLayoutCache().toFront(new Object[] { cell });

		cell.rebuildPort();
		
		return cell;
	}
	
	/**
	 * Removes the map bean and its edge; when no edge was recorded only the bean is removed.
	 */
	public EtlMapEdge deleteEtlMapLine(EtlMapBean mapBean) {
		etlDataModel.removeEtlMapBean(mapBean);

		EtlMapEdge e = etlMapEdges.remove(mapBean.getConnectionId());
		if(e!=null)
			this.remove(new Object []{e});
		
		// Ports are looked up again and may be null; fillTargetTransferExpress_onMapAction then
		// appends nothing.
		if(mapBean.getTargetPortType()==EtlConst.EtlPortType.TransferPort) {
			EtlMapPort sp = findEtlPort(mapBean.getSourcePortType(), mapBean.getSourcePortID());
			EtlMapPort tp = findEtlPort(mapBean.getTargetPortType(), mapBean.getTargetPortID());
			fillTargetTransferExpress_onMapAction(sp, tp, mapBean, "remove:");
		}
		
		return e;
	}

	/**
	 * The data model removes the table and collects the ids of its related maps; a UniqueArrayList
	 * keeps each id once, so no edge is removed twice.
	 */
	public EtlTableCell deleteTableBean(EtlTableBean etlTable) {
		List<Object> cellsToRemove = new ArrayList<>();
		List<Integer> relatedMapIds = new UniqueArrayList();
		etlDataModel.removeEtlTableBean(etlTable, relatedMapIds);

		EtlTableCell e = tableCells.remove(etlTable.getTableId());
		assert e != null;
		cellsToRemove.add(e);
		// Ports are cleared before the cell and all its edges leave the graph in one remove call.
		e.clearInPorts();
		e.clearOutPorts();
		
		for(Integer mid : relatedMapIds) {
			EtlMapEdge edge = etlMapEdges.remove(mid);
			// An id with no edge is only logged at debug level and skipped.
			if(edge==null) {
				if(SGlobal.debugLogEnable)
					log.debug("EtlMapEdge <%d> not found on delete Table<%d>.", mid, etlTable.getTableId());
				continue;
			}
			assert edge != null;
			etlDataModel.removeEtlMapBean(edge.getBean());
			cellsToRemove.add(edge);
		}
		
		this.remove(cellsToRemove.toArray());
		return e;
	}
	
	/**
	 * Same sequence as deleteTableBean, for a transfer and its single in and out ports.
	 */
	public EtlTransferCell deleteTransferBean(EtlTransferBean transferBean) {
		List<Object> cellsToRemove = new ArrayList<>();
		List<Integer> relatedMapIds = new UniqueArrayList();
		etlDataModel.removeEtlTransferBean(transferBean, relatedMapIds);

		EtlTransferCell e = transferCells.remove(transferBean.getTransferId());
		assert e != null;
		cellsToRemove.add(e);
		e.clearInPort();
		e.clearOutPort();
		
		for(Integer mid : relatedMapIds) {
			EtlMapEdge edge = etlMapEdges.remove(mid);
			if(edge==null) {
				if(SGlobal.debugLogEnable)
					log.debug("EtlMapEdge <%d> not found on delete Table<%d>.", mid, transferBean.getTransferId());
				continue;
			}
			assert edge != null;
			etlDataModel.removeEtlMapBean(edge.getBean());
			cellsToRemove.add(edge);
		}
		
		this.remove(cellsToRemove.toArray());
		return e;
	}
	
	/**
	 * Same sequence as deleteTableBean, for a variable and its single port.
	 */
	public EtlVarCell deleteVarBean(EtlVarBean varBean) {
		List<Object> cellsToRemove = new ArrayList<>();
		List<Integer> relatedMapIds = new UniqueArrayList();
		etlDataModel.removeEtlVarBean(varBean, relatedMapIds);

		EtlVarCell e = varCells.remove(varBean.getVarId());
		assert e != null;
		cellsToRemove.add(e);
		e.clearPort();
		
		for(Integer mid : relatedMapIds) {
			EtlMapEdge edge = etlMapEdges.remove(mid);
			if(edge==null) {
				if(SGlobal.debugLogEnable)
					log.debug("EtlMapEdge <%d> not found on delete Var<%d>.", mid, varBean.getVarId());
				continue;
			}
			assert edge != null;
			etlDataModel.removeEtlMapBean(edge.getBean());
			cellsToRemove.add(edge);
		}
		
		this.remove(cellsToRemove.toArray());
		return e;
	}
	
	/******** DropTarget ********/
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}
	
	@Override
	public void dragExit(DropTargetEvent dte) {
	}
	
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}
	@Override
	public void drop(DropTargetDropEvent dtde) {
		try {
			Transferable tr = dtde.getTransferable();
			DataFlavor[] flavors = tr.getTransferDataFlavors();
			for (int i = 0; i < flavors.length; i++) {
				if (flavors[i].isMimeTypeEqual("application/x-java-serialized-object")) {
					Object tmp;
					dtde.acceptDrop(DnDConstants.ACTION_COPY);

					tmp = tr.getTransferData(flavors[i]);
					if(tmp instanceof TransferableArrayList) {
						TransferableArrayList list = (TransferableArrayList) tmp;
						
						// One alias covers every item in the list; file tables use a fixed alias
						// instead.
						String alias = (String) list.getProperties().getProperty("alias"); //拖出的元数据拥有同一别名
						
						int location_x = dtde.getLocation().x, location_y = dtde.getLocation().y;
						for (Iterator<?> iterator = list.iterator(); iterator.hasNext();) {
							Object e = (Object) iterator.next();
							AbstractBcaCell cell; 
							if (e instanceof Meta_TableElement) {
								Meta_TableElement te = (Meta_TableElement) e;
								cell = createTableCell(alias, te.getSchema(), te.getCatalog(), te.getName(), DbConst.DbObjType.Table, location_x, location_y, te);
								
							} else if (e instanceof Meta_ViewElement) {
								Meta_ViewElement te = (Meta_ViewElement) e;
								cell = createTableCell(alias, te.getSchema(), te.getCatalog(), te.getName(), DbConst.DbObjType.View, location_x, location_y, te);
								
							} else if (e instanceof Meta_NamedQryElement) {
								Meta_NamedQryElement te = (Meta_NamedQryElement) e;
								cell = createTableCell(alias, te.getSchema(), te.getCatalog(), te.getName(), DbConst.DbObjType.NamedQry, location_x, location_y, te);
								
							} else if (e instanceof MetaFileTable) {
								MetaFileTable ft = (MetaFileTable) e;
								cell = createTableCell("(FileTable)", "", "", ft.getFileTableName(), DbConst.DbObjType.FileTable, location_x, location_y, ft);
								
							} else {
								log.error("TransferableArrayList中有未支持的对象类型：%s", e.getClass());
								continue;
							}
							
							// A failed creation leaves the next item at the same position.
							if (cell == null) {
								continue;
							}
							assert cell != null;
							Rectangle2D b = GraphConstants.getBounds(cell.getAttributes());
							// Items stack downward with a 20-pixel gap: dropped at y=100 with a
							// first cell 180 high, the second goes to y=300. A duplicate returns
							// the existing cell, whose height still advances y.
							location_y += (b.getHeight() + 20);
						}
						
					}else if(tmp instanceof String) {
						if("create new EtlTransferCell".equals(tmp)) {
							createTransferCell(dtde.getLocation().x, dtde.getLocation().y);
						}else if("create new EtlVarCell".equals(tmp)){
							createVarCell(dtde.getLocation().x, dtde.getLocation().y);
						}
					}else {
						log.warn("unknown transfered object in DND:%s. ignored.", tmp.getClass().getName());
					}

					dtde.dropComplete(true);
					return;
				}
			}

			dtde.dropComplete(false);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e);
			try {
				dtde.dropComplete(false);
			} catch (Exception e3) {
			}
		}
	}
	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}
	/******** DropTarget ********/
	
	/**
	 * 在目标部件的表达式末尾追加变量插入/删除的注释
	 * @param sp
	 * @param tp
	 * @param mapBean
	 * @param text
	 */
	private void fillTargetTransferExpress_onMapAction(EtlMapPort sp, EtlMapPort tp, EtlMapBean mapBean,
			String text) {
		// The variable name comes from the map bean for a column source and from the var bean for
		// a var source; a transfer or null source leaves it empty, and then nothing is appended.
		String newVarName = "";
		if (sp != null) {
			switch (sp.getPortType()) {
			case ColPort:
				newVarName = mapBean.getProperties().getPropValAsString("varName");
				break;
			case VarPort:
				EtlVarBean varBean = (EtlVarBean) etlDataModel.findEtlBean(sp.getPortType(), sp.getPortID());
				assert varBean != null;
				
				newVarName = varBean.getProperties().getPropValAsString("varName");
				break;
			}
		}

		if (tp != null && newVarName != null && newVarName.length() != 0) {
			EtlTransferBean transferBean = (EtlTransferBean) etlDataModel.findEtlBean(tp.getPortType(), tp.getPortID());
			assert transferBean != null;

			String expression = transferBean.getProperties().getPropValAsString("expression");
			expression += String.format(" /* %s %s */", text, newVarName);
			transferBean.getProperties().setProp("expression", expression);

			// The shared property panel is pointed at this model and reloaded so it shows the new
			// expression.
			EtlPropertyPanel p = EtlPropertyPanel.getInstance();
			p.setEtlGraphModel(this);
			p.reloadProperties();
		}
	}

	/**
	 * Returns null when the owning cell is not registered or the type is unknown; a var port id
	 * selects the cell only, since a var has one port.
	 */
	public EtlMapPort findEtlPort(EtlConst.EtlPortType portType, Object portID) {
		switch (portType) {
		case ColPort:
			EtlColPortID cpid = (EtlColPortID) portID;
			EtlTableCell tableCell = tableCells.get(cpid.getTableId());
			return tableCell == null? null : tableCell.getPort(cpid);
		case TransferPort:
			EtlTransferPortID tpid = (EtlTransferPortID) portID;
			EtlTransferCell transferCell = transferCells.get(tpid.getTransferId());
			return transferCell == null? null : transferCell.getPort(tpid);
		case VarPort:
			EtlVarPortID vpid = (EtlVarPortID) portID;
			EtlVarCell varCell = varCells.get(vpid.getVarId());
			return varCell == null? null : varCell.getPort();
		}
		return null;
	}

	public AbstractStudioApp getApp() {
		return app;
	}

	public I_EtlCanvasContainer getCanvasContainer() {
		return canvasContainer;
	}

	public EtlCanvas getEtlCanvas() {
		return flowCanvas;
	}
	
	public EtlDataModel getEtlDataModel() {
		return etlDataModel;
	}

	public Map<Integer, EtlMapEdge> getEtlMapEdges() {
		return etlMapEdges;
	}

	public EtlTableCell getEtlTableCell(int tableId) {
		return tableCells.get(tableId);
	}
	
	/**
	 * Linear scan returning the first cell whose alias, schema, catalog and table name all match
	 * under Toolfunc.isObjectEquals.
	 */
	public EtlTableCell getEtlTableCell(String alias, String schema, String catalog, String name) {
		for(EtlTableCell cell : tableCells.values()) {
			boolean b = Toolfunc.isObjectEquals(cell.getBean().getAlias(), alias, true);
			b &= Toolfunc.isObjectEquals(cell.getBean().getSchema(), schema, true);
			b &= Toolfunc.isObjectEquals(cell.getBean().getCatalog(), catalog, true);
			b &= Toolfunc.isObjectEquals(cell.getBean().getTableName(), name, true);
			if(b)
				return cell;
		}
		return null;
	}

	public WfNodeRt getWfNode() {
		return wfNode;
	}

	/**
	 * True only during loadGraphics; connect reads it to skip target-column setup and expression
	 * notes.
	 */
	private boolean loadingFromJaxbFlag = false;
	/**
	 * 从部件中装载ETL设计并创建图元
	 * 
	 * @param wfNode
	 */
	public void loadGraphics(WfNodeRt wfNode) {
		// Set first so every connect made while loading sees it.
		this.loadingFromJaxbFlag=true;
		this.wfNode = wfNode;
		byte[] bytes = wfNode.getPojo().getJaxbText();

		// Null or empty bytes skip unmarshalling; a fresh model is then created when none exists
		// yet.
		if (!(bytes == null || bytes.length == 0)) {
			Jaxbtool t = Jaxbtool.getJaxbtool(EtlDataModel.class.getPackage().getName()); //ETL设计器专用Jaxbtool

			StringBuffer errInfo = new StringBuffer();
			Ziptool.unzipByteArrayToString(bytes, errInfo);
			
			etlDataModel = (EtlDataModel) t.unzipUnmarshal(bytes);
			etlDataModel.modiBatchSizeToString();
		}

		if (etlDataModel == null) {
			etlDataModel = new EtlDataModel();
		}
		// Runs for both loaded and new models before any cell is built.
		etlDataModel.rebuildPointers();

		// All three kinds of cells are created before any edge, since connectEtlMap finds ports
		// through the cell maps.
		for (EtlTableBean bean : etlDataModel.getEtlTableBeans().values()) {
			bean.checkProperties();
			
			createTableCell(bean, bean.getPaintInfo().getX(), bean.getPaintInfo().getY(), null);
		}
		
		for (EtlTransferBean bean : etlDataModel.getEtlTransferBeans().values()) {
			createTransferCell(bean, bean.getPaintInfo().getX(), bean.getPaintInfo().getY());
		}
		
		for (EtlVarBean bean : etlDataModel.getEtlVarsBeans().values()) {
			createVarCell(bean, bean.getPaintInfo().getX(), bean.getPaintInfo().getY());
		}

		connectAllEdgeBeans();
		
		loadingFromJaxbFlag=false;
	}

	/**
	 * Failed maps are collected and removed after the loop, not while iterating the map values.
	 * They are removed from the data model only if the user confirms the dialog; otherwise the
	 * beans stay without an edge.
	 */
	private void connectAllEdgeBeans() {
		List<EtlMapBean> removeReq = new ArrayList<EtlMapBean>();
		for (EtlMapBean bean : etlDataModel.getEtlMapBeans().values()) {
			EtlMapEdge e = connectEtlMap(bean);
			if (e == null) {
				removeReq.add(bean);
			}
		}
		
		if(!removeReq.isEmpty()) {
			StringBuffer sb = new StringBuffer();
			for(EtlMapBean bean : removeReq) {
				// Each failed map becomes one line, its source port id, "->" and target port id.
				sb.append(bean.getSourcePortID()).append("->").append(bean.getTargetPortID()).append('\n');
			}
			
			boolean b = Wftool.confirmDialogFmt("提示", 
					"因创建链接失败(原因可能是表结构经过了更新)，如下链接将被删除:\n%s\n确认吗?", sb.toString());
			if(b) {
				for(EtlMapBean bean : removeReq) {
					etlDataModel.getEtlMapBeans().remove(bean.getConnectionId());
				}				
			}
		}
	}

	/**
	 * 以调试日志输出表属性
	 * @param bean
	 */
	@SuppressWarnings("unused")
	private void logTableBeanProp(EtlTableBean bean) {
		// Each property is written as key=value|display serial followed by a comma, and logged
		// only when debug logging is enabled.
		StringBuffer sb = new StringBuffer();
		for(WfPropUnit p : bean.getProperties().values()) {
			sb.append(p.getKey()).append('=').append(p.getVal()).append('|').append(p.getDispSerial()).append(", ");
		}
		
		if(SGlobal.debugLogEnable) {
			log.debug("table <%s><%s> prop: %s", bean.getSchemaPrefixedTableName(), bean.getDbObjType(), sb.toString());				
		}
	}

	
	/**
	 * 遍历所有Table,刷新表列.
	 */
	public void refreshAllMetas() {
		// Each table cell refreshes its metadata and is then notified on its own.
		for (EtlTableCell cell : tableCells.values()) {
			cell.refreshMeta(false, null);
			cellsChanged(new Object[] { cell });
		}
	}

	public void setEtlCanvas(EtlCanvas flowCanvas) {
		this.flowCanvas = flowCanvas;
	}
	
	/**
	 * Copies each cell's current bounds into a fresh paint info on its bean, and each edge's
	 * current end ports back into its map bean, so the beans match what the canvas shows.
	 */
	public void updateCellsDrawProperty() {
		for(EtlTableCell cell : tableCells.values()) {
			Rectangle2D r = GraphConstants.getBounds(cell.getAttributes());
			cell.getEtlTable().setPaintInfo(new JgCellPaintInfo());
			cell.getEtlTable().getPaintInfo().setX(r.getX());
			cell.getEtlTable().getPaintInfo().setY(r.getY());
			cell.getEtlTable().getPaintInfo().setW(r.getWidth());
			cell.getEtlTable().getPaintInfo().setH(r.getHeight());
		}
		for(EtlTransferCell cell : transferCells.values()) {
			Rectangle2D r = GraphConstants.getBounds(cell.getAttributes());
			cell.getBean().setPaintInfo(new JgCellPaintInfo());
			cell.getBean().getPaintInfo().setX(r.getX());
			cell.getBean().getPaintInfo().setY(r.getY());
			cell.getBean().getPaintInfo().setW(r.getWidth());
			cell.getBean().getPaintInfo().setH(r.getHeight());
		}
		for(EtlVarCell cell : varCells.values()) {
			Rectangle2D r = GraphConstants.getBounds(cell.getAttributes());
			cell.getBean().setPaintInfo(new JgCellPaintInfo());
			cell.getBean().getPaintInfo().setX(r.getX());
			cell.getBean().getPaintInfo().setY(r.getY());
			cell.getBean().getPaintInfo().setW(r.getWidth());
			cell.getBean().getPaintInfo().setH(r.getHeight());
		}
		
		for (EtlMapEdge edge : etlMapEdges.values()) {
			Port sp = (Port) edge.getSource();
			Port tp = (Port) edge.getTarget();
	
			assert sp instanceof EtlMapPort;
			assert tp instanceof EtlMapPort;
	
			EtlMapPort esp = (EtlMapPort) sp;
			EtlMapPort etp = (EtlMapPort) tp;
	
			// A missing end port is recorded as Unknown with a null id.
			edge.getMapBean().setSourcePortType(esp ==null? EtlConst.EtlPortType.Unknown : esp.getPortType());
			edge.getMapBean().setSourcePortID(esp ==null? null : esp.getPortID());
			edge.getMapBean().setTargetPortType(etp ==null? EtlConst.EtlPortType.Unknown : etp.getPortType());
			edge.getMapBean().setTargetPortID(etp ==null? null : etp.getPortID());
		}
	}

}
