/*
 * Stores how an Excel sheet is read: which sheet to use, whether data starts at a fixed cell or
 * relative to a cell matching a keyword, where a group label sits and which field it binds to, and
 * how data rows are checked. Defaults select sheet index 0 and start at cell (1, 1) without
 * checks. checkFields restores defaults for any null references and for start coordinates below 1,
 * so loaders can rely on non-null values. It also sets an empty sample file name on the parent.
 */
package com.dormelio.db.meta.file.model;

import com.dormelio.db.meta.file.model.Meta_FileTableConst.Excel_DataChkMode;
import com.dormelio.db.meta.file.model.Meta_FileTableConst.Excel_DataStartMode;
import com.dormelio.db.meta.file.model.Meta_FileTableConst.Excel_SheetSelectMode;

/**
 * Excel 文件的格式: 读哪个 Sheet, 数据从哪里开始(绝对坐标或关键单元的相对坐标), 分类标签与数据行的检验.
 * 坐标和列号都从 1 开始.
 */
public class Meta_ExcelFileDataModel extends Meta_FileDataModel {
	private static final long serialVersionUID = 1L;

	/**
	 * Together with dataSheetIdx, which starts at 0, this default picks a sheet by index.
	 */
	private Excel_SheetSelectMode sheetSelectMode = Excel_SheetSelectMode.BySheetIdx;
	private int dataSheetIdx;
	private String dataSheetName = "";
	/** Sheet 名称绑定到的字段 */
	private String sheelBindTarget = "";

	private Excel_DataStartMode dataStartMode = Excel_DataStartMode.ByCoordinate;
	/** 绝对坐标: x 列, y 行 */
	private int startCoordinate_x = 1;
	private int startCoordinate_y = 1;
	/** 关键单元: 关键字与数据相对它的行、列偏移 */
	private String grpKeywordPattern = "";
	/**
	 * Defaults place the data one column to the right of the keyword cell on the same row.
	 */
	private int byGrp_xOffset = 1;
	private int byGrp_yOffset = 0;
	/** 分类标签绑定到的字段, 标签所在的绝对列 */
	private String groupLabelBindCol = "";
	/**
	 * Zero until set; checkFields does not adjust it.
	 */
	private int grpLabelPos;

	/** 数据行检验: 检验列与方式 */
	private String dataChkCol = "";
	private Excel_DataChkMode dataChkMode = Excel_DataChkMode.NotCheck;
	/** 装载数据忽略合并的单元格 */
	private boolean dataParseSkipOnMergereCell;

	public Meta_ExcelFileDataModel() {
	}

	/** 补齐空的属性(旧数据或未设置), 使界面可以直接装载 */
	public void checkFields() {
		if (sheetSelectMode == null)
			sheetSelectMode = Excel_SheetSelectMode.BySheetIdx;
		if (dataStartMode == null)
			dataStartMode = Excel_DataStartMode.ByCoordinate;
		if (dataChkMode == null)
			dataChkMode = Excel_DataChkMode.NotCheck;
		if (dataSheetName == null)
			dataSheetName = "";
		if (sheelBindTarget == null)
			sheelBindTarget = "";
		if (grpKeywordPattern == null)
			grpKeywordPattern = "";
		if (groupLabelBindCol == null)
			groupLabelBindCol = "";
		if (dataChkCol == null)
			dataChkCol = "";
		// The sample file name belongs to the parent class and is reached through its accessors.
		if (getSampleFileName() == null)
			setSampleFileName("");
		if (startCoordinate_x < 1)
			startCoordinate_x = 1;
		if (startCoordinate_y < 1)
			startCoordinate_y = 1;
	}

	public Excel_SheetSelectMode getSheetSelectMode() {
		return sheetSelectMode;
	}

	public void setSheetSelectMode(Excel_SheetSelectMode sheetSelectMode) {
		this.sheetSelectMode = sheetSelectMode;
	}

	public int getDataSheetIdx() {
		return dataSheetIdx;
	}

	public void setDataSheetIdx(int dataSheetIdx) {
		this.dataSheetIdx = dataSheetIdx;
	}

	public String getDataSheetName() {
		return dataSheetName;
	}

	public void setDataSheetName(String dataSheetName) {
		this.dataSheetName = dataSheetName;
	}

	public String getSheelBindTarget() {
		return sheelBindTarget;
	}

	public void setSheelBindTarget(String sheelBindTarget) {
		this.sheelBindTarget = sheelBindTarget;
	}

	public Excel_DataStartMode getDataStartMode() {
		return dataStartMode;
	}

	public void setDataStartMode(Excel_DataStartMode dataStartMode) {
		this.dataStartMode = dataStartMode;
	}

	public int getStartCoordinate_x() {
		return startCoordinate_x;
	}

	public void setStartCoordinate_x(int startCoordinate_x) {
		this.startCoordinate_x = startCoordinate_x;
	}

	public int getStartCoordinate_y() {
		return startCoordinate_y;
	}

	public void setStartCoordinate_y(int startCoordinate_y) {
		this.startCoordinate_y = startCoordinate_y;
	}

	public String getGrpKeywordPattern() {
		return grpKeywordPattern;
	}

	public void setGrpKeywordPattern(String grpKeywordPattern) {
		this.grpKeywordPattern = grpKeywordPattern;
	}

	public int getByGrp_xOffset() {
		return byGrp_xOffset;
	}

	public void setByGrp_xOffset(int byGrp_xOffset) {
		this.byGrp_xOffset = byGrp_xOffset;
	}

	public int getByGrp_yOffset() {
		return byGrp_yOffset;
	}

	public void setByGrp_yOffset(int byGrp_yOffset) {
		this.byGrp_yOffset = byGrp_yOffset;
	}

	public String getGroupLabelBindCol() {
		return groupLabelBindCol;
	}

	public void setGroupLabelBindCol(String groupLabelBindCol) {
		this.groupLabelBindCol = groupLabelBindCol;
	}

	public int getGrpLabelPos() {
		return grpLabelPos;
	}

	public void setGrpLabelPos(int grpLabelPos) {
		this.grpLabelPos = grpLabelPos;
	}

	public String getDataChkCol() {
		return dataChkCol;
	}

	public void setDataChkCol(String dataChkCol) {
		this.dataChkCol = dataChkCol;
	}

	public Excel_DataChkMode getDataChkMode() {
		return dataChkMode;
	}

	public void setDataChkMode(Excel_DataChkMode dataChkMode) {
		this.dataChkMode = dataChkMode;
	}

	public boolean isDataParseSkipOnMergereCell() {
		return dataParseSkipOnMergereCell;
	}

	public void setDataParseSkipOnMergereCell(boolean dataParseSkipOnMergereCell) {
		this.dataParseSkipOnMergereCell = dataParseSkipOnMergereCell;
	}
}
