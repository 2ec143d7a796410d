/*
 * Table model listing the columns of a Meta_FileDataModel, one row per Meta_DbColumn, and keeping
 * that model's name-keyed column map in step as rows are saved or removed. initDataModel must run
 * first: it stores the data model that saveBean, removeBeanEx and removeExternalBean use, and
 * fills the rows from its map. saveDataModel instead rebuilds a given model's map from all current
 * rows at once.
 */
package com.dormelio.studio.meta.file.gui;

import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.file.model.Meta_FileDataModel;
import com.dormelio.db.meta.unit.Meta_DbColumn;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Stringtool;

import java.util.Collection;

/**
 * 用途: 管理表字段信息表格的表格模型
 */
public class MF_FileCol_JTM extends TableModelWithAliasCol<Meta_DbColumn> {

	/**
	 * Widths for the name and type columns; the hidden column is given width 0.
	 */
	final int colWidths[] = new int[] { 150, 120 };

	/**
	 * 方法描述: 初始化表格的列定义。
	 */
	public MF_FileCol_JTM() {
		// Indexes come from col++ in put order: hidden column 0, name 1, type 2.
		int col = 0;
		columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(col++, "隐藏列", "hiddenColumn", 0));

		columnAliasMap.put("字段名称", new TableColumnAliasUtil(col++, "字段名称", "字段名称", colWidths[0]));
		columnAliasMap.put("数据类型", new TableColumnAliasUtil(col++, "数据类型", "数据类型", colWidths[1]));

		TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(columnAliasMap);
		super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
	}

	Meta_FileDataModel dataModel;

	@Override
	public void addRow(Object[] rowData) {
		super.addRow(rowData);
	}

	/**
	 * 方法描述: 创建一个默认的可用于添加到该表格模型形成一个新的行的对象的实例。 : (无)
	 * 
	 * @返回值 : Meta_DbColumn 一个默认的可用于添加到该表格模型形成一个新的行的对象的实例。
	 */
	@Override
	public Meta_DbColumn createDefaultBean() {
		Meta_DbColumn b = new Meta_DbColumn();
		b.setSqlTypeName("String");

		return b;
	}

	/**
	 * 方法描述: 将外部对象的内部数据填充到指定的表格模型的指定的行。 : (无)
	 * 
	 * @返回值 : void
	 */
	@Override
	public void fillRow(int row, Meta_DbColumn e) {
		fillRow(row, getRowData(e));
	}

	/**
	 * 方法描述: 获得在删除操作时，提示给操作人员有关要删除的内容的信息文本。 : (无)
	 * 
	 * @返回值 : String 提示给操作人员有关要删除的内容的信息文本。
	 */
	public String getDeleteWarnMessage(Collection<Meta_DbColumn> beans) {
		return "";
	}

	@Override
	public Object[] getRowData(Meta_DbColumn bean) {
		// Element 0 is the bean itself for the hidden column; the type cell shows
		// getSqlTypeNameWithLenInfo rather than the bare type name, and the flags follow as a
		// fourth element.
		return new Object[] { bean, bean.getSqlName(), bean.getSqlTypeNameWithLenInfo(), bean.getFlags() };
	}

	public void initDataModel(Meta_FileDataModel dataModel) {
		this.dataModel = dataModel;
		// Existing rows are cleared first, so a second call replaces the list instead of appending
		// to it.
		setRowCount(0);

		for (Meta_DbColumn bean : dataModel.getColumns().values()) {
			addRow(bean);
		}
	}

	/**
	 * 方法描述: 判断用户是否赋予了向该对象列表中添加项的权利。 : (无)
	 * 
	 * @返回值 : boolean 用户是否赋予了向该对象列表中添加项的权利。
	 */
	public boolean isAppendEnable() {
		return true;
	}

	public boolean isAutoUpdateRow() {
		return true;
	}

	/**
	 * 方法描述: 判断指定变参所指向的表格单元格是否可以被编辑。 : (无)
	 * 
	 * @返回值 : boolean 单元格是否可以被编辑
	 */
	@Override
	public boolean isCellEditable(int row, int column) {
		return true;
	}

	/**
	 * 方法描述: 判断用户是否赋予了在该对象列表中删除项的权利。 : (无)
	 * 
	 * @返回值 : boolean 用户是否赋予了在该对象列表中删除项的权利。
	 */
	public boolean isDeleteEnable() {
		return true;
	}

	/**
	 * 方法描述: 判断用户是否赋予了发送更新指定的行关联的对象的权利。 : (无)
	 * 
	 * @返回值 : boolean 用户是否赋予了发送更新指定的行关联的对象的权利。
	 */
	public boolean isSaveEnable() {
		return true;
	}

	/**
	 * 方法描述: 判断是否需要系统一次加载所有子对象数据，并判断是否系统进行分段分页获取数据。 : (无)
	 * 
	 * @返回值 : boolean 是否需要系统一次加载所有子对象数据，
	 * 
	 */
	public boolean loadAllDatas() {
		return true;
	} // End of Method loadAllDatas.

	/**
	 * 方法描述: 从对象池中删除参数指定的对象 : (无)
	 * 
	 * @返回值 : Meta_DbColumn 被删除的对象
	 */
	@Override
	protected Meta_DbColumn removeBeanEx(Meta_DbColumn e) {
		// The map is keyed by the current sqlName, and rebuildColumnList runs after the map
		// changes.
		dataModel.getColumns().remove(e.getSqlName());
		dataModel.rebuildColumnList();
		return super.removeBeanEx(e);
	}

	protected Meta_DbColumn removeExternalBean(Meta_DbColumn e) {
		return dataModel.deleteColumn(e);
	}

	/**
	 * 方法描述: 用于保存待进行更新操作的内部对象中的数据。 : (无)
	 * 
	 * @返回值 : Ret 保存结果
	 */
	@Override
	public Ret saveBean(int row, Meta_DbColumn e) {
		// Stored under the bean's current name, so a bean with the same name as an existing entry
		// replaces it in the map.
		dataModel.getColumns().put(e.getSqlName(), e);
		dataModel.rebuildColumnList();
		return Ret.getSuccessRet();
	}

	public void saveDataModel(Meta_FileDataModel v) {
		// The map is cleared first, so rows whose name is empty are dropped from the model, and
		// when two rows share a name only the later one remains.
		v.getColumns().clear();

		for (Meta_DbColumn e : super.getDatas()) {
			if (Stringtool.isStringEmpty(e.getSqlName(), true)) {
				// 字段名未设置
				continue;
			}

			v.getColumns().put(e.getSqlName(), e);
		}

		v.rebuildColumnList();
	}

}
