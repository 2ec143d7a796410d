/*
 * Design model of one ETL node, bound with JAXB. It keeps tables, transfers, variables and
 * mappings in four insertion-ordered maps keyed by id, plus node-level properties. Every create
 * method takes the next value of the single counter lastId, so ids are unique across all four
 * kinds. Table beans keep the ids of mappings that enter or leave them. attachMapPointers
 * maintains those lists on creation, and rebuildPointers rebuilds them and lastId after
 * unmarshalling. Removing a table, transfer or variable also removes every mapping touching it and
 * reports their ids. The var-name methods resolve the variable a mapping reads into or takes its
 * value from.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.agent.dagent.etl.pub.Detools;
import com.dormelio.db.DbConst;
import com.dormelio.db.meta.po.MetaFileTable;
import com.dormelio.db.meta.unit.MF_FileTableAttr;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.db.meta.unit.Meta_NamedQryElement;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * ETL节点设计模型(以zip的JAXB文本保存在节点中). 表/转换/变量/映射按id保存.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class EtlDataModel extends AbstractEtlPropBean {

	static final Log log = LogFactory.getLog();

	private String targetClassName;
	private String targetPackageName;
	/** 最近分配的对象id, 各类对象共用 */
	private int lastId;

	/**
	 * Keyed by the bean's own id. LinkedHashMap keeps creation order, so iteration and saved XML
	 * follow the order objects were added.
	 */
	private LinkedHashMap<Integer, EtlTableBean> etlTableBeans = new LinkedHashMap<Integer, EtlTableBean>();
	private LinkedHashMap<Integer, EtlTransferBean> etlTransferBeans = new LinkedHashMap<Integer, EtlTransferBean>();
	private LinkedHashMap<Integer, EtlVarBean> etlVarsBeans = new LinkedHashMap<Integer, EtlVarBean>();
	private LinkedHashMap<Integer, EtlMapBean> etlMapBeans = new LinkedHashMap<Integer, EtlMapBean>();

	public EtlDataModel() {
		// Fills defaults for a new model. After unmarshalling, rebuildPointers runs the same check
		// again for properties missing from older files.
		checkProperties();
	}

	private void checkProperties() {
		// Defaults are stored as strings, batchSize included, so they can be replaced by binding
		// text later.
		checkProp("batchSize", "1000");
		checkProp("transactionEnable", "false");
		checkProp("recordErrorPolicy", EtlConst.EtlRecordErrorPolicy.AbortAll.toString());
		checkProp("exlogClass", "");
		checkProp("imports", "");
		checkProp("initSource", "");
		checkProp("closeSource", "");
		checkProp("auxCode", "");
	}

	@Override
	public EtlConst.EtlPropEditMode getPropEditMode(String propName) {
		// Null names and names not listed below both return null, meaning the property has no edit
		// mode here.
		if (propName == null)
			return null;
		switch (propName) {
		case "batchSize":
		case "exlogClass":
			return EtlConst.EtlPropEditMode.General;
		case "transactionEnable":
			return EtlConst.EtlPropEditMode.BooleanBox;
		case "recordErrorPolicy":
			return EtlConst.EtlPropEditMode.RecErrPolicyBox;
		case "imports":
		case "initSource":
		case "closeSource":
		case "auxCode":
			return EtlConst.EtlPropEditMode.EditDialog;
		default:
			return null;
		}
	}

	private int nextId() {
		// Pre-increment: a new model's first object gets id 1, so 0 and negative values never name
		// an object.
		return ++lastId;
	}

	// 创建
	// -------------------------------------------------------------------------

	/**
	 * 创建表对象. privateObject为拖入的元数据对象(可为null); 名称为空或类型不是逻辑表时返回null.
	 */
	public EtlTableBean createEtlTable(String alias, String schema, String catalog, String name,
			DbConst.DbObjType type, Object privateObject) {
		// The check runs before nextId, so a rejected table consumes no id.
		if (Stringtool.isStringEmpty(name) || type == null || !Detools.isLogicTable(type)) {
			log.error("创建ETL表失败: <%s:%s>(%s)", alias, name, type);
			return null;
		}
		EtlTableBean t = new EtlTableBean(nextId(), alias, schema, catalog, name, type);
		switch (type) {
		case NamedQry:
			// A named query is marked as a source. Its SQL goes into both tsql and sql, with a
			// null SQL stored as "".
			t.changeSourceFlag(true);
			if (privateObject instanceof Meta_NamedQryElement) {
				String tsql = ((Meta_NamedQryElement) privateObject).getTsql();
				t.getProperties().setProp("tsql", tsql == null ? "" : tsql);
				t.getProperties().setProp("sql", tsql == null ? "" : tsql);
			}
			break;
		case FileTable:
			if (privateObject instanceof MetaFileTable) {
				MetaFileTable ft = (MetaFileTable) privateObject;
				// File-table attributes are filled only when the dropped object is file-table
				// metadata. Otherwise the bean keeps whatever the constructor set.
				MF_FileTableAttr fattr = t.checkFileTableAttr();
				fattr.setFileTableMetaId(ft.getFileTableId());
				fattr.setTableName(ft.getFileTableName());
			}
			break;
		default:
			break;
		}
		// Registered only after type-specific setup, so the map never holds a half-built table.
		etlTableBeans.put(t.getTableId(), t);
		return t;
	}

	public EtlTransferBean createEtlTransfer() {
		EtlTransferBean b = new EtlTransferBean(nextId());
		etlTransferBeans.put(b.getTransferId(), b);
		return b;
	}

	public EtlVarBean createEtlVar() {
		EtlVarBean b = new EtlVarBean(nextId());
		// Default name is "var" plus the id. A variable created with id 7 is named "var7".
		b.getProperties().setProp("varName", "var" + b.getVarId());
		etlVarsBeans.put(b.getVarId(), b);
		return b;
	}

	public EtlMapBean createMapBean(EtlConst.EtlPortType sourcePortType, Object sourcePortID,
			EtlConst.EtlPortType targetPortType, Object targetPortID) {
		EtlMapBean m = new EtlMapBean(nextId());
		m.setSourcePortType(sourcePortType);
		m.setSourcePortID(sourcePortID);
		m.setTargetPortType(targetPortType);
		m.setTargetPortID(targetPortID);
		// Stored before attachMapPointers runs. Attaching only records the mapping id on tables
		// that already exist in etlTableBeans.
		etlMapBeans.put(m.getConnectionId(), m);
		attachMapPointers(m);
		return m;
	}

	/** 列到列的映射 */
	public EtlMapBean createMapBean(int sourceTableId, String sourceCol, int targetTableId, String targetCol) {
		// Column ends get fixed directions: the source is Out and the target is In. findInMaps and
		// equality both depend on that direction.
		return createMapBean(EtlConst.EtlPortType.ColPort, new EtlColPortID(sourceTableId, sourceCol, Const.Direction.Out),
				EtlConst.EtlPortType.ColPort, new EtlColPortID(targetTableId, targetCol, Const.Direction.In));
	}

	// 查找
	// -------------------------------------------------------------------------

	/** 端口所属的bean(表/转换/变量); 未找到为null */
	public Object findEtlBean(EtlConst.EtlPortType portType, Object portID) {
		if (portType == null || portID == null)
			return null;
		// portID must be the id class matching portType, for example EtlColPortID for ColPort; any
		// other pairing throws ClassCastException.
		switch (portType) {
		case ColPort:
			return etlTableBeans.get(((EtlColPortID) portID).getTableId());
		case TransferPort:
			return etlTransferBeans.get(((EtlTransferPortID) portID).getTransferId());
		case VarPort:
			return etlVarsBeans.get(((EtlVarPortID) portID).getVarId());
		default:
			return null;
		}
	}

	/** 以该端口为目标的映射 */
	public Collection<EtlMapBean> findInMaps(Object portID) {
		List<EtlMapBean> l = new ArrayList<EtlMapBean>();
		for (EtlMapBean m : etlMapBeans.values()) {
			// Relies on the id class's equals. For column ids this includes direction, so only
			// In-direction ids match mapping targets.
			if (portID != null && portID.equals(m.getTargetPortID()))
				l.add(m);
		}
		return l;
	}

	public EtlTableBean getEtlTableBean(String alias, String tableName) {
		for (EtlTableBean t : etlTableBeans.values()) {
			// An empty alias matches only tables whose alias is also empty. The table name must
			// match exactly, and the first hit in creation order wins.
			if (Stringtool.isStringEmpty(alias) ? Stringtool.isStringEmpty(t.getAlias()) : alias.equals(t.getAlias())) {
				if (tableName != null && tableName.equals(t.getTableName()))
					return t;
			}
		}
		return null;
	}

	// 删除
	// -------------------------------------------------------------------------

	public void removeEtlMapBean(EtlMapBean m) {
		if (m == null)
			return;
		etlMapBeans.remove(m.getConnectionId());
		// Boxing the id into Integer makes the list calls below remove the element with that
		// value, not the element at that index.
		Integer id = m.getConnectionId();
		// Only tables keep mapping-id lists, so transfers and variables need no clean-up here.
		for (EtlTableBean t : etlTableBeans.values()) {
			t.getInMapBeans().remove(id);
			t.getOutMapBeans().remove(id);
		}
	}

	/** 删除表, 关联映射的id放入relatedMapIds, 映射同时删除 */
	public void removeEtlTableBean(EtlTableBean t, List<Integer> relatedMapIds) {
		// relatedMapIds must be non-null; the ids of the removed mappings are appended to it.
		etlTableBeans.remove(t.getTableId());
		removeRelatedMaps(EtlConst.EtlPortType.ColPort, t.getTableId(), relatedMapIds);
	}

	public void removeEtlTransferBean(EtlTransferBean t, List<Integer> relatedMapIds) {
		etlTransferBeans.remove(t.getTransferId());
		removeRelatedMaps(EtlConst.EtlPortType.TransferPort, t.getTransferId(), relatedMapIds);
	}

	public void removeEtlVarBean(EtlVarBean v, List<Integer> relatedMapIds) {
		etlVarsBeans.remove(v.getVarId());
		removeRelatedMaps(EtlConst.EtlPortType.VarPort, v.getVarId(), relatedMapIds);
	}

	private void removeRelatedMaps(EtlConst.EtlPortType type, int ownerId, List<Integer> relatedMapIds) {
		// Loops over an array copy because removeEtlMapBean deletes from etlMapBeans, which would
		// make a live iterator throw ConcurrentModificationException.
		for (EtlMapBean m : etlMapBeans.values().toArray(new EtlMapBean[0])) {
			// A mapping is removed when either end belongs to the owner. A mapping touching the
			// owner at both ends is still added to the list only once.
			if ((m.getSourcePortType() == type && ownerId == getOwnerId(type, m.getSourcePortID()))
					|| (m.getTargetPortType() == type && ownerId == getOwnerId(type, m.getTargetPortID()))) {
				relatedMapIds.add(m.getConnectionId());
				removeEtlMapBean(m);
			}
		}
	}

	private static int getOwnerId(EtlConst.EtlPortType type, Object portID) {
		// A null port id gives -1. Ids start at 1, so it never matches a real owner.
		if (portID == null)
			return -1;
		switch (type) {
		case ColPort:
			return ((EtlColPortID) portID).getTableId();
		case TransferPort:
			return ((EtlTransferPortID) portID).getTransferId();
		case VarPort:
			return ((EtlVarPortID) portID).getVarId();
		default:
			return -1;
		}
	}

	// 维护
	// -------------------------------------------------------------------------

	private void attachMapPointers(EtlMapBean m) {
		// Only column ends are tracked on tables. The contains checks keep the lists free of
		// duplicates when a mapping is attached again.
		if (m.getSourcePortType() == EtlConst.EtlPortType.ColPort && m.getSourcePortID() != null) {
			EtlTableBean t = etlTableBeans.get(((EtlColPortID) m.getSourcePortID()).getTableId());
			if (t != null && !t.getOutMapBeans().contains(m.getConnectionId()))
				t.getOutMapBeans().add(m.getConnectionId());
		}
		if (m.getTargetPortType() == EtlConst.EtlPortType.ColPort && m.getTargetPortID() != null) {
			EtlTableBean t = etlTableBeans.get(((EtlColPortID) m.getTargetPortID()).getTableId());
			if (t != null && !t.getInMapBeans().contains(m.getConnectionId()))
				t.getInMapBeans().add(m.getConnectionId());
		}
	}

	/** 重建表对映射的引用与id计数, 补齐属性(装载后调用) */
	public void rebuildPointers() {
		// Clears every table's lists before re-attaching all mappings, so stale ids saved with the
		// tables are dropped. lastId becomes the largest of its old value and all ids. Example:
		// lastId saved as 0 but ids 3, 5 and 9 loaded gives 9, so the next object gets 10.
		checkProperties();
		int max = lastId;
		for (EtlTableBean t : getEtlTableBeans().values()) {
			t.getInMapBeans().clear();
			t.getOutMapBeans().clear();
			max = Math.max(max, t.getTableId());
		}
		for (EtlTransferBean b : getEtlTransferBeans().values()) {
			b.checkProperties();
			max = Math.max(max, b.getTransferId());
		}
		for (EtlVarBean b : getEtlVarsBeans().values()) {
			b.checkProperties();
			max = Math.max(max, b.getVarId());
		}
		for (EtlMapBean m : getEtlMapBeans().values()) {
			m.checkProperties();
			attachMapPointers(m);
			max = Math.max(max, m.getConnectionId());
		}
		lastId = max;
	}

	/** JAXB装载后回调 */
	void afterUnmarshal(Unmarshaller u, Object parent) {
		// JAXB calls this method by reflection after filling the object, so loaded models always
		// have rebuilt pointers and counters.
		rebuildPointers();
	}

	/** 旧模型的batchSize以数值保存, 统一改为字符串(以便绑定 @bind:xxx) */
	public void modiBatchSizeToString() {
		// Example: a numeric batchSize of 500 becomes "500", and a null value becomes "". A
		// missing entry gets "1000". A value that is already a String is left unchanged.
		WfPropUnit p = getProperties().getPropUnit("batchSize");
		if (p == null) {
			properties.setProp("batchSize", "1000", 's');
		} else if (!(p.getVal() instanceof String)) {
			properties.setProp("batchSize", p.getVal() == null ? "" : p.getVal().toString(), 's');
		}
	}

	// 变量名
	// -------------------------------------------------------------------------

	/**
	 * 从源表读取时保存列值的变量名及其Java类型. 映射到变量部件时为该变量.
	 */
	public void getColOutVarName(EtlMapBean m, StringBuffer name, StringBuffer type) {
		// Both buffers are emptied first, so they can be reused across calls.
		name.setLength(0);
		type.setLength(0);
		String n, t;
		// A mapping into a variable reads into that variable. If the variable is not found, the
		// name and type start empty and the fallbacks below apply.
		if (m.getTargetPortType() == EtlConst.EtlPortType.VarPort) {
			EtlVarBean v = (EtlVarBean) findEtlBean(m.getTargetPortType(), m.getTargetPortID());
			n = v == null ? "" : v.getProperties().getPropValAsString("varName");
			t = v == null ? "" : v.getProperties().getPropValAsString("varType");
		} else {
			n = m.getProperties().getPropValAsString("varName");
			t = m.getProperties().getPropValAsString("varType");
		}
		Meta_DbColumn col = getSourceColumn(m);
		// An empty name falls back to a name derived from the source column's SQL name. It stays
		// empty when there is no column.
		if (n.isEmpty() && col != null)
			n = Detools.getVarNameOfCol(col.getSqlName());
		if (t.isEmpty())
			t = col != null && !Stringtool.isStringEmpty(col.getJavaVarType()) ? col.getJavaVarType() : "java.lang.String";
		name.append(n);
		type.append(t);
	}

	/**
	 * 插入目标时取值的变量名: 列映射为其读出变量, 变量部件为该变量; 其他为空.
	 */
	public void getColInVarName(EtlMapBean m, StringBuffer name) {
		name.setLength(0);
		// Transfer sources and other port types fall to default and leave the buffer empty.
		switch (m.getSourcePortType()) {
		case ColPort: {
			String n = m.getProperties().getPropValAsString("varName");
			if (n.isEmpty()) {
				Meta_DbColumn col = getSourceColumn(m);
				if (col != null)
					n = Detools.getVarNameOfCol(col.getSqlName());
			}
			name.append(n);
			break;
		}
		case VarPort: {
			EtlVarBean v = (EtlVarBean) findEtlBean(m.getSourcePortType(), m.getSourcePortID());
			if (v != null)
				name.append(v.getProperties().getPropValAsString("varName"));
			break;
		}
		default:
			break;
		}
	}

	private Meta_DbColumn getSourceColumn(EtlMapBean m) {
		// Only column-sourced mappings have a source column. A missing table or column name also
		// gives null.
		if (m.getSourcePortType() != EtlConst.EtlPortType.ColPort || m.getSourcePortID() == null)
			return null;
		EtlColPortID pid = (EtlColPortID) m.getSourcePortID();
		EtlTableBean t = etlTableBeans.get(pid.getTableId());
		return t == null ? null : t.getColumns().get(pid.getColName());
	}

	// getter/setter
	// -------------------------------------------------------------------------

	public Map<Integer, EtlTableBean> getEtlTableBeans() {
		// Recreated when JAXB leaves the field null. These getters, not the fields, are what
		// rebuildPointers iterates.
		if (etlTableBeans == null)
			etlTableBeans = new LinkedHashMap<Integer, EtlTableBean>();
		return etlTableBeans;
	}

	public Map<Integer, EtlTransferBean> getEtlTransferBeans() {
		if (etlTransferBeans == null)
			etlTransferBeans = new LinkedHashMap<Integer, EtlTransferBean>();
		return etlTransferBeans;
	}

	public Map<Integer, EtlVarBean> getEtlVarsBeans() {
		if (etlVarsBeans == null)
			etlVarsBeans = new LinkedHashMap<Integer, EtlVarBean>();
		return etlVarsBeans;
	}

	public Map<Integer, EtlMapBean> getEtlMapBeans() {
		if (etlMapBeans == null)
			etlMapBeans = new LinkedHashMap<Integer, EtlMapBean>();
		return etlMapBeans;
	}

	public String getTargetClassName() {
		return targetClassName;
	}

	public void setTargetClassName(String targetClassName) {
		this.targetClassName = targetClassName;
	}

	public String getTargetPackageName() {
		return targetPackageName;
	}

	public void setTargetPackageName(String targetPackageName) {
		this.targetPackageName = targetPackageName;
	}
}
