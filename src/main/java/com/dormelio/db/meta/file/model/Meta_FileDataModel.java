/*
 * Holds the parts of a file-table format shared by text and Excel: script and code strings, a
 * filter condition, the sample file name, and an ordered map from column name to column. Columns
 * are kept in order and keyed by their current name, so after renames rebuildColumnList must be
 * called to realign keys. analMetaFromSampleText builds columns from a sample table, reusing
 * existing columns by position and inferring each type from its non-empty cells. Subclasses that
 * treat leading sample rows as header names override getNameRowCount.
 */
package com.dormelio.db.meta.file.model;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.table.TableModel;

import com.dormelio.api.pub.Ret;
import com.dormelio.db.meta.unit.Meta_DbColumn;

/**
 * 文件格式的公共部分(文本、Excel): 列定义、过滤与检验脚本、附加代码.
 */
public abstract class Meta_FileDataModel implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * An optionally signed run of digits of any length; whether it fits in an int is checked
	 * separately.
	 */
	static final Pattern INT_PATTERN = Pattern.compile("[-+]?\\d+");
	/**
	 * Accepts forms such as "3", "3.", ".5" and "-1.2e-3".
	 */
	static final Pattern NUM_PATTERN = Pattern.compile("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?");
	/**
	 * A four-digit year, month and day separated by '-' or '/', optionally followed by hours and
	 * minutes, seconds, and a fraction.
	 */
	static final Pattern TIME_PATTERN = Pattern
			.compile("\\d{4}[-/]\\d{1,2}[-/]\\d{1,2}( \\d{1,2}:\\d{1,2}(:\\d{1,2}(\\.\\d+)?)?)?");

	private String imports = "";
	private String formatCheckScript = "";
	private String recordCheckScript = "";
	private String auxCode = "";
	/** 读过滤条件 */
	private String filterCondition = "";
	private String sampleFileName = "";
	/** 字段名 -> 列, 按列顺序 */
	private Map<String, Meta_DbColumn> columns = new LinkedHashMap<String, Meta_DbColumn>();

	/**
	 * 列改名或增删之后, 按各列当前的名字重建列表: 保持顺序, 去掉重复挂在旧名下的同一列.
	 */
	public void rebuildColumnList() {
		// Snapshot the values first, because the map is cleared and refilled from them.
		List<Meta_DbColumn> l = new ArrayList<Meta_DbColumn>(columns.values());
		// Identity-based, so the same column object under an old and a new key is kept once, while
		// distinct columns that are merely equal are not merged.
		Set<Meta_DbColumn> seen = Collections.newSetFromMap(new IdentityHashMap<Meta_DbColumn, Boolean>());
		columns.clear();
		for (Meta_DbColumn c : l) {
			if (c == null || !seen.add(c))
				continue;
			c.checkFileColumnAttr();
			// If two distinct columns now share a name, the later one replaces the earlier but
			// keeps the earlier's position in the map.
			columns.put(c.getSqlName(), c);
		}
	}

	/** 删除一列, 返回被删除的列; 不在列表中时为 null */
	public Meta_DbColumn deleteColumn(Meta_DbColumn col) {
		Meta_DbColumn removed = null;
		for (Iterator<Meta_DbColumn> it = columns.values().iterator(); it.hasNext();) {
			Meta_DbColumn c = it.next();
			// Compared by identity; every key mapped to this object is removed, and the result is
			// null when none is.
			if (c == col) {
				it.remove();
				removed = c;
			}
		}
		return removed;
	}

	/** 样本前面作列名的行数 */
	protected int getNameRowCount() {
		// No header rows by default, so all sample rows are data and columns are named colN.
		return 0;
	}

	/**
	 * 由样本数据分析出列: 列数取到最后一个有值的列; 类型由非空值推断(int/long/double/boolean/java.sql.Timestamp,
	 * 否则 String), 长度为最长的值. 已有的列按位置保留(名字与转换脚本不变), 其余新建, 命名为 colN.
	 */
	public Ret analMetaFromSampleText(TableModel tm) {
		// Fails when the sample has no columns or has no row beyond the header rows; e.g. one
		// header row with a one-row sample fails.
		if (tm == null || tm.getColumnCount() == 0 || tm.getRowCount() <= getNameRowCount())
			return Ret.getFailureRet("没有样本数据");
		int nameRows = getNameRowCount();
		int colCount = 0;
		// The column count runs to the last column with any non-empty cell, header rows included;
		// empty columns before it still count. With five columns where only index 3 is the last
		// filled, colCount is 4.
		for (int c = 0; c < tm.getColumnCount(); c++) {
			for (int r = 0; r < tm.getRowCount(); r++) {
				if (cellText(tm, r, c).length() > 0) {
					colCount = c + 1;
					break;
				}
			}
		}
		if (colCount == 0)
			return Ret.getFailureRet("样本数据全为空");

		// Existing columns are reused by position, so column 0 keeps its object and conversion
		// scripts; columns past colCount are dropped.
		List<Meta_DbColumn> old = new ArrayList<Meta_DbColumn>(columns.values());
		columns.clear();
		for (int c = 0; c < colCount; c++) {
			Meta_DbColumn col = c < old.size() ? old.get(c) : new Meta_DbColumn();
			// A header cell wins; otherwise an existing non-blank name stays, and a new or blank
			// one becomes "col" plus its 1-based position.
			String name = nameRows > 0 ? cellText(tm, 0, c) : "";
			if (name.length() > 0)
				col.setSqlName(name);
			else if (col.getSqlName() == null || col.getSqlName().trim().length() == 0)
				col.setSqlName("col" + (c + 1));
			// Name clashes are resolved by appending "_" and the 1-based position: a second "amt"
			// at position 2 becomes "amt_2", and "amt_2_2" if that is also taken.
			while (columns.containsKey(col.getSqlName()))
				col.setSqlName(col.getSqlName() + "_" + (c + 1));
			// Type inference reads only the rows after the header rows.
			analColumn(col, tm, c, nameRows);
			col.checkFileColumnAttr();
			columns.put(col.getSqlName(), col);
		}
		return Ret.getSuccessRet("分析出%d列", colCount);
	}

	private static String cellText(TableModel tm, int r, int c) {
		Object o = tm.getValueAt(r, c);
		return o == null ? "" : o.toString().trim();
	}

	private static void analColumn(Meta_DbColumn col, TableModel tm, int c, int fromRow) {
		// Each flag starts true and is cleared by the first non-empty value that fails its test,
		// so one stray text value turns a column into String.
		boolean isInt = true, isNum = true, isBool = true, isTime = true, any = false;
		boolean fitsInt = true;
		int maxLen = 0, decimals = 0;
		for (int r = fromRow; r < tm.getRowCount(); r++) {
			String s = cellText(tm, r, c);
			if (s.length() == 0)
				continue;
			any = true;
			maxLen = Math.max(maxLen, s.length());
			if (isInt && INT_PATTERN.matcher(s).matches()) {
				try {
					// A leading '+' is stripped before parsing; a value such as "3000000000" still
					// matches the pattern but overflows int, so the column becomes long.
					Integer.parseInt(s.startsWith("+") ? s.substring(1) : s);
				} catch (NumberFormatException ex) {
					fitsInt = false;
				}
			} else {
				isInt = false;
			}
			if (isNum && NUM_PATTERN.matcher(s).matches()) {
				int p = s.indexOf('.');
				if (p >= 0) {
					int e = s.toLowerCase().indexOf('e');
					// Digits between the point and any exponent: "1.250e3" gives 3, "2.5" gives 1;
					// the column keeps the largest count.
					decimals = Math.max(decimals, (e > p ? e : s.length()) - p - 1);
				}
			} else {
				isNum = false;
			}
			isBool = isBool && (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("false"));
			isTime = isTime && TIME_PATTERN.matcher(s).matches();
		}
		String type;
		int jdbcType;
		// Precedence is int or long, then double, then boolean, then Timestamp, then String;
		// values "1" and "2.5" give double because "2.5" clears isInt. A column with no values is
		// String.
		if (!any) {
			type = "String";
			jdbcType = Types.VARCHAR;
		} else if (isInt) {
			type = fitsInt ? "int" : "long";
			jdbcType = fitsInt ? Types.INTEGER : Types.BIGINT;
		} else if (isNum) {
			type = "double";
			jdbcType = Types.DOUBLE;
		} else if (isBool) {
			type = "boolean";
			jdbcType = Types.BOOLEAN;
		} else if (isTime) {
			type = "java.sql.Timestamp";
			jdbcType = Types.TIMESTAMP;
		} else {
			type = "String";
			jdbcType = Types.VARCHAR;
		}
		col.setDataType(jdbcType);
		col.setSqlTypeName(type);
		col.setJavaVarType(type);
		// Size is the longest trimmed value, at least 1, so an empty column gets size 1.
		col.setSize(Math.max(maxLen, 1));
		// Decimal digits are kept only for double columns; all other types get 0.
		col.setDecimalDigits("double".equals(type) ? decimals : 0);
	}

	public String getImports() {
		return imports;
	}

	public void setImports(String imports) {
		this.imports = imports;
	}

	public String getFormatCheckScript() {
		return formatCheckScript;
	}

	public void setFormatCheckScript(String formatCheckScript) {
		this.formatCheckScript = formatCheckScript;
	}

	public String getRecordCheckScript() {
		return recordCheckScript;
	}

	public void setRecordCheckScript(String recordCheckScript) {
		this.recordCheckScript = recordCheckScript;
	}

	public String getAuxCode() {
		return auxCode;
	}

	public void setAuxCode(String auxCode) {
		this.auxCode = auxCode;
	}

	public String getFilterCondition() {
		return filterCondition;
	}

	public void setFilterCondition(String filterCondition) {
		this.filterCondition = filterCondition;
	}

	public String getSampleFileName() {
		return sampleFileName;
	}

	public void setSampleFileName(String sampleFileName) {
		this.sampleFileName = sampleFileName;
	}

	public Map<String, Meta_DbColumn> getColumns() {
		// Returns the live map; callers that rename columns through it must then call
		// rebuildColumnList.
		return columns;
	}

	public void setColumns(Map<String, Meta_DbColumn> columns) {
		// null is replaced by an empty ordered map, so columns is never null after this call.
		this.columns = columns == null ? new LinkedHashMap<String, Meta_DbColumn>() : columns;
	}

	public String toString() {
		// Prints the class name followed by the column names, e.g. "Meta_ExcelFileDataModel[amt,
		// qty]".
		return getClass().getSimpleName() + columns.keySet();
	}
}
