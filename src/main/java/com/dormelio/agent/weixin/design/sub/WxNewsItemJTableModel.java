/*
 * Table model for news items in which each row keeps its WxNewsItem bean in a hidden column 0. The
 * remaining columns show the bean's serial, title, description, picture link, jump link and output
 * index. Edits to a cell are copied back onto that bean by updateCellToBean. newsSerial_ptr tracks
 * the highest serial seen: createDefaultBean increments it for each new row, and addBeanAux raises
 * it when a bean with a larger serial is added. loadArticles and getArticles convert between the
 * bean list and the article text through Wxtools.
 */
package com.dormelio.agent.weixin.design.sub;

import com.dormelio.agent.weixin.bo.WxNewsItem;
import com.dormelio.agent.weixin.toolkit.Wxtools;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Stringtool;

import java.util.Collection;
import java.util.List;

public class WxNewsItemJTableModel extends TableModelWithAliasCol<WxNewsItem> {

	// 图文元素序列指针
	int newsSerial_ptr=0;
	
	/**
	 * The incrementing col gives each alias its column index in insertion order, 0 to 6, which
	 * must match the order of the array in getRowData.
	 */
	public WxNewsItemJTableModel() {
		int col = 0;
		// Width 0 keeps this column invisible; it carries the bean itself so that updateCellToBean
		// can reach it.
		columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(col++, "隐藏列", "hiddenColumn", 0));
		columnAliasMap.put("wxNewSrl", new TableColumnAliasUtil(col++, "图文元素序号", "wxNewSrl", 0));
		columnAliasMap.put("title", new TableColumnAliasUtil(col++, "图文消息标题", "title", 80));
		columnAliasMap.put("description", new TableColumnAliasUtil(col++, "图文消息描述", "description", 80));
		columnAliasMap.put("picUrl", new TableColumnAliasUtil(col++, "图片链接", "picUrl", 80));
		columnAliasMap.put("url", new TableColumnAliasUtil(col++, "跳转链接", "url", 80));
		columnAliasMap.put("idx", new TableColumnAliasUtil(col++, "输出顺序号", "idx", 80));

		TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(columnAliasMap);
		super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
	}

	

	final Ret ret = new Ret();

	public boolean loadAllDatas() {
		return refreshAll();
	}

	@Override
	public Object[] getRowData(WxNewsItem o) {
		// Index 0 is the bean; indexes 1 to 6 follow the alias order set in the constructor.
		return new Object[] { o,o.getWxNewSrl() ,o.getTitle() ,o.getDescription(),o.getPicUrl(),o.getUrl(),o.getIdx()};
	}
 

	public String getDeleteWarnMessage(Collection<WxNewsItem> deleteTargets) {
		// With nothing selected, an empty message is returned.
		if (deleteTargets.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (WxNewsItem h : deleteTargets) {
			sb. append( h).append(", ");
		}
		// Removes the trailing ", " left by the loop, so items A and B read "A, B".
		Stringtool.reduceLength(sb, 2);
		return String.format("删除如下微信图文元素表:%s\n确认吗?", sb.toString());
	}

	@Override
	public WxNewsItem createDefaultBean() {
		// No new bean is made once the table already has more than ten rows; for example, eleven
		// rows return null.
		if(super.getRowCount()>10) {
			return null;
		}
		
		// The serial and idx both take the incremented pointer, so with the pointer at 3 the new
		// item gets serial 4 and idx 4.
		newsSerial_ptr++;
		WxNewsItem b = new WxNewsItem(newsSerial_ptr,  "", "", "", "", newsSerial_ptr);
		return b;
	}

	/**
	 * Appending is allowed only while there are fewer than ten rows.
	 */
	public boolean isAppendEnable() {
		return super.getRowCount()<10;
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
	protected void addBeanAux(WxNewsItem e) {
		// This keeps new serials above any loaded one; adding an item with serial 5 while the
		// pointer is 2 sets it to 5, and the next default bean then gets 6.
		if(e.getWxNewSrl()>newsSerial_ptr) {
			newsSerial_ptr=e.getWxNewSrl();
		}
	}

	public boolean updateCellToBean(int row, int col) {
		// The bean is taken from hidden column 0, and the edited cell value is copied onto it.
		WxNewsItem e = (WxNewsItem) getValueAt(row, 0);
		Object val = getValueAt(row, col);
		switch (col) {
		case 1:
			// The serial column is never written back, so a serial stays fixed once assigned.
			return false;
		case 2:
			e.setTitle((String) val);break;
		case 3:
			e.setDescription((String) val);break;
		case 4:
			e.setPicUrl((String) val);break;
		case 5:
			e.setUrl((String) val);break;
		case 6:
			// The idx column must hold an Integer; any other type fails this cast.
			e.setIdx((Integer) val);break;

		default:
			return false;
		}
		// Reached only for columns 2 to 6, after the bean has been updated.
		saveBeanAux(row, e);
		return true;
	}

	@Override
	protected void saveBeanAux(int row, WxNewsItem e) {

	}

	@Override
	protected WxNewsItem removeBeanEx(WxNewsItem e) {

		return e;
	}

	public boolean refreshAll() {
		return true;
	}
	
	/**
	 * 导入文件的parse结果
	 * @param articleList
	 */
	public void loadArticles(List<WxNewsItem> articleList){
		// Clearing does not reset newsSerial_ptr, so serials created after a reload continue from
		// the highest value seen so far.
		super.clear();
		if(articleList!=null){
			super.addAll(articleList);
		}
	}
	
	/**
	 * 导出文件形式
	 * @return
	 */
	public String getArticles(){
		// Serializes all current beans in row order, using the same text format that loadNewsItem
		// parses.
		return Wxtools.createNewsItemXml(super.getDatas());
	}

	/**
	 * 获取图文数目
	 * 
	 * @return
	 */
	public String getArticleCount() {
		// Counts every row, including ones added but not yet edited.
		return Integer.toString(super.getRowCount());
	}


}
