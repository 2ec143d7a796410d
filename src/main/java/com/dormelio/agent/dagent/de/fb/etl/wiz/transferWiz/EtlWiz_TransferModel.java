/*
 * Swing table model whose rows are TransferBean mapping rules. The constructor fixes six columns,
 * and getRowData turns each bean into the cells for those columns. readFromFile and saveToFile
 * move the whole row list through a serialized TransferBeanSaver. The four flag methods return
 * true, and the remove, add and save hooks add no work of their own.
 */
package com.dormelio.agent.dagent.de.fb.etl.wiz.transferWiz;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Filetool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Wftool;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class EtlWiz_TransferModel extends TableModelWithAliasCol<TransferBean> {

    /**
     * 维持数据的表
     */
    final Map<Integer, TransferBean> hosts = new TreeMap<Integer, TransferBean>();
    
    public EtlWiz_TransferModel() {
        int i = 0;
        // Indices run 0 to 5 in the order of these puts. Index 0 has width 0, and getRowData fills
        // it with the bean object itself.
        columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(i++, "隐藏列", "hiddenColumn", 0));
        columnAliasMap.put("sType", new TableColumnAliasUtil(i++, "源java类型", "sType", 100));
        columnAliasMap.put("dType", new TableColumnAliasUtil(i++, "目标java类型", "dType", 100));
        columnAliasMap.put("sColNamePattern", new TableColumnAliasUtil(i++, "源字段名模型", "sColNamePattern", 100));
        columnAliasMap.put("dColNamePattern", new TableColumnAliasUtil(i++, "目标字段名模型", "dColNamePattern", 100));
        columnAliasMap.put("express", new TableColumnAliasUtil(i++, "转换表达式", "express", 200));

        TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(columnAliasMap);
        // Headers come from the alias map filled above, so any column added there must also get a
        // matching cell in getRowData.
        super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
    }

    public boolean loadAllDatas() {
        return true;
    }

    /**
     * Cells follow the constructor's column indices, 0 to 5. Reordering only one of the two sides
     * shifts every later column.
     */
    @Override
    public Object[] getRowData(TransferBean o) {
        return new Object[] { o, o.getSType(), o.getDType(), o.getSPattern(), o.getDPattern(), o.getExpress(), };
    }

    /**
     * An empty selection gives an empty string. Otherwise each bean adds "source-target; ". For
     * example, int→long and java.lang.String→byte[] give "int-long; java.lang.String-byte[]; ".
     */
    public String getDeleteWarnMessage(Collection<TransferBean> deleteTargets) {
        if (deleteTargets.isEmpty()){
            return "";
        }
        else {
            StringBuffer sb = new StringBuffer();
            for (TransferBean h : deleteTargets) {
                sb.append(h.getSType()).append('-').append(h.getDType()).append("; ");
            }
            // Called with 2, the length of the "; " that follows the last pair.
            Stringtool.reduceLength(sb, 2);
            return String.format("删除如下映射表达式:%s\n确认吗?", sb.toString());
        }
    }

    @Override
    public TransferBean createDefaultBean() {
        // New rows start with empty type and expression strings and keep TransferBean's "*"
        // default patterns.
        TransferBean b = new TransferBean("", "", "");
        return b;
    }

    public boolean isAppendEnable() {
        return true;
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
    protected TransferBean removeBeanEx(TransferBean e) {
        return e;
    }

    @Override
    protected void addBeanAux(TransferBean e) {
    }

    @Override
    protected void saveBeanAux(int row, TransferBean e) {
    }

    /**
     * Failures show a dialog instead of throwing. A null restore reports Ret's info. A file
     * holding another object type fails the cast and is reported by the catch.
     */
    public void readFromFile(String fn) {
        Ret ret = new Ret();
        try {
            TransferBeanSaver s = (TransferBeanSaver) Filetool.restoreObjFromSerialzeFile(fn, ret);
            if (s == null) {
                Wftool.messageDialog(false, "文件读入失败:" + ret.getInfoString());
                return;
            }
            for (TransferBean bean : s.getBeans()) {
                // Loaded beans are added after the rows already present, because nothing here
                // clears the table first.
                addRow(bean);
            }
        }
        catch (Exception ex) {
            Wftool.messageDialog(false, "读入错误:" + ex.toString());
        }
    }

    public void saveToFile(String fn) {
        TransferBeanSaver s = new TransferBeanSaver();
        // Only the bean fields that are not transient reach the file. After a reload, each bean
        // needs checkRuntime again before matching.
        s.setBeans(super.getDatas());
        Filetool.saveSerializeFile(fn, s);
    }
}
