/*
 * Models one table on the ETL canvas, which may be a table, view, named query or file table, with
 * its connection alias, schema, name, source and target flags, column metadata and drawing
 * position. The package-private constructor sets the identity fields and then checkProperties
 * seeds the editable properties, whose set depends on the object type, and refreshes the read-only
 * tableName property. The in and out map id lists and the online-meta flag are transient, so they
 * are not written to XML and start empty or false after loading. The lazy getters for columns and
 * paint info cover fields that may be null.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.db.DbConst;
import com.dormelio.db.meta.unit.MF_FileTableAttr;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.pub.tools.Stringtool;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;

/**
 * ETL画板中的一个表(表/视图/命名查询/文件表)
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class EtlTableBean extends AbstractEtlPropBean {

	/**
	 * Pseudo alias given to file tables; getAliasX maps it to "" because it names no data
	 * connection.
	 */
	public static final String FILE_TABLE_ALIAS = "(FileTable)";

	private int tableId;
	private String alias;
	private String schema;
	private String catalog;
	private String tableName;
	private DbConst.DbObjType dbObjType;
	private boolean sourceFlag;
	private boolean targetFlag;
	private boolean metaPicker;
	private MF_FileTableAttr fileTableAttr;
	/** 列, 按SQL名, 保持元数据顺序 */
	private LinkedHashMap<String, Meta_DbColumn> columns = new LinkedHashMap<String, Meta_DbColumn>();
	private JgCellPaintInfo paintInfo = new JgCellPaintInfo();

	/** 以本表列为目标/源的映射id, 由EtlDataModel维护 */
	@XmlTransient
	private final List<Integer> inMapBeans = new ArrayList<Integer>();
	/**
	 * Ids of maps whose source is a column of this table, the counterpart of inMapBeans; both
	 * lists are final, so callers change them in place.
	 */
	@XmlTransient
	private final List<Integer> outMapBeans = new ArrayList<Integer>();
	/**
	 * Transient, so it reads back false after unmarshalling.
	 */
	@XmlTransient
	private boolean onlineMetaFlag;

	public EtlTableBean() {
	}

	/**
	 * checkProperties runs last because the properties it adds depend on dbObjType and the
	 * tableName property it refreshes depends on schema and tableName.
	 */
	EtlTableBean(int tableId, String alias, String schema, String catalog, String tableName, DbConst.DbObjType dbObjType) {
		this.tableId = tableId;
		this.alias = alias;
		this.schema = schema;
		this.catalog = catalog;
		this.tableName = tableName;
		this.dbObjType = dbObjType;
		checkProperties();
	}

	/** 补齐本类对象应有的属性 */
	public void checkProperties() {
		// Named queries additionally carry tsql and sql; file tables additionally carry fileName,
		// further down.
		if (dbObjType == DbConst.DbObjType.NamedQry) {
			checkProp("tsql", "");
			checkProp("sql", "");
		}
		// Called for its side effect: it writes the current schema-prefixed name into the
		// read-only tableName property.
		getSchemaPrefixedTableName();
		checkProp("criteria", "");
		checkProp("partition", "");
		checkProp("recordCheckSrc", "");
		// The flag is stored as the string "false" and edited with a boolean box; clearMethod
		// defaults to truncate and is edited with the truncate/delete box.
		checkProp("clearBeforeLoad", "false");
		checkProp("clearMethod", "truncate");
		checkProp("clearCriteria", "");
		if (dbObjType == DbConst.DbObjType.FileTable) {
			checkProp("fileName", "");
		}
	}

	@Override
	public EtlConst.EtlPropEditMode getPropEditMode(String propName) {
		if (propName == null)
			return null;
		switch (propName) {
		case "tsql":
		case "tableName":
			return EtlConst.EtlPropEditMode.Uneditable;
		case "partition":
			return EtlConst.EtlPropEditMode.General;
		case "clearBeforeLoad":
			return EtlConst.EtlPropEditMode.BooleanBox;
		case "clearMethod":
			return EtlConst.EtlPropEditMode.TruncDeleteBox;
		case "sql":
		case "criteria":
		case "recordCheckSrc":
		case "clearCriteria":
		case "fileName":
			return EtlConst.EtlPropEditMode.EditDialog;
		default:
			return null;
		}
	}

	public int getTableId() {
		return tableId;
	}

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	/** 实际数据连接别名; 文件表的伪别名不是数据连接, 为"" */
	public String getAliasX() {
		// Returns "" both for the file-table pseudo alias and for an empty alias, otherwise the
		// alias itself.
		return FILE_TABLE_ALIAS.equals(alias) ? "" : Stringtool.isStringEmpty(alias) ? "" : alias;
	}

	public String getSchema() {
		return schema;
	}

	public void setSchema(String schema) {
		this.schema = schema;
	}

	public String getCatalog() {
		return catalog;
	}

	public void setCatalog(String catalog) {
		this.catalog = catalog;
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * The schema is prefixed only when it is non-empty and the type is neither named query nor
	 * file table; e.g. schema SALES and table ORDERS give SALES.ORDERS for a table, but ORDERS for
	 * a named query with the same fields.
	 */
	private String getSchemaPrefixedName() {
		if (Stringtool.isStringEmpty(schema) || dbObjType == DbConst.DbObjType.NamedQry
				|| dbObjType == DbConst.DbObjType.FileTable)
			return tableName == null ? "" : tableName;
		return schema + "." + tableName;
	}

	/** schema.表名; 同时刷新(只读的)tableName属性 */
	public String getSchemaPrefixedTableName() {
		String name = getSchemaPrefixedName();
		// Keeps the tableName property in step with the fields each time the name is asked for;
		// setSchema and setTableName alone do not update it.
		getProperties().setProp("tableName", name);
		return name;
	}

	public DbConst.DbObjType getDbObjType() {
		return dbObjType;
	}

	/**
	 * Recreated when null, so callers always get a non-null map that keeps insertion order.
	 */
	public Map<String, Meta_DbColumn> getColumns() {
		if (columns == null)
			columns = new LinkedHashMap<String, Meta_DbColumn>();
		return columns;
	}

	public boolean isSourceFlag() {
		return sourceFlag;
	}

	public boolean isTargetFlag() {
		return targetFlag;
	}

	public void changeSourceFlag(boolean sourceFlag) {
		this.sourceFlag = sourceFlag;
	}

	public void changeTargetFlag(boolean targetFlag) {
		this.targetFlag = targetFlag;
	}

	public boolean isOnlineMetaFlag() {
		return onlineMetaFlag;
	}

	public void setOnlineMetaFlag(boolean onlineMetaFlag) {
		this.onlineMetaFlag = onlineMetaFlag;
	}

	/** 数据连接的元数据是否由抓取器(metaGrabber)提供 */
	public boolean isMetaPicker() {
		return metaPicker;
	}

	public void setMetaPicker(boolean metaPicker) {
		this.metaPicker = metaPicker;
	}

	/** 文件表属性, 无则创建 */
	public MF_FileTableAttr checkFileTableAttr() {
		// Creates the attributes on first use and keeps that instance, so later calls return the
		// same object for editing.
		if (fileTableAttr == null)
			fileTableAttr = new MF_FileTableAttr();
		return fileTableAttr;
	}

	public List<Integer> getInMapBeans() {
		return inMapBeans;
	}

	public List<Integer> getOutMapBeans() {
		return outMapBeans;
	}

	public JgCellPaintInfo getPaintInfo() {
		// Recreated when null, for instance after setPaintInfo(null), so drawing code can read
		// coordinates without a null check.
		if (paintInfo == null)
			paintInfo = new JgCellPaintInfo();
		return paintInfo;
	}

	public void setPaintInfo(JgCellPaintInfo paintInfo) {
		this.paintInfo = paintInfo;
	}

	@Override
	public String toString() {
		// Uses the private name builder rather than getSchemaPrefixedTableName, so printing the
		// bean does not write the tableName property.
		return String.format("%s:%s(%s)", alias, getSchemaPrefixedName(), dbObjType);
	}
}
