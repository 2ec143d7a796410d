/*
 * Read-only table model listing a flow's instance trail records (LogFtrailReg), with a hidden
 * column 0 that carries the record and six visible columns. reloadInst empties the table and
 * fetches trails from one of two sources: live trails through the shared BWE client, or stored
 * trails through an HQL query on the "bcalog" persistence handle. It then adds them in descending
 * trail-serial order. Creating, appending, deleting and saving rows are all switched off.
 */
package com.dormelio.studio.top.mmc.dbg.model;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.mmc.bwe.BweConShareBean;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.top.flow.dbg.InstTrailPlayBack_HisCriteriaBean;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.hibernate.Hibernate;

public class BcaDbg_InstTableModel extends TableModelWithAliasCol<LogFtrailReg> {

    BweConShareBean bweConShareBean = BweConShareBean.getBean();

    final int[] colWidths = new int[]{80, 80, 200, 120, 120, 120};

    public BcaDbg_InstTableModel() {

        int col = 0;
        // Each col++ yields the index before colWidths[col - 2] is read, so column 1 (轨迹id) gets
        // colWidths[0]=80 and column 6 (业务序列号) gets colWidths[5]=120, while the hidden column has
        // width 0.
        columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(col++, "隐藏列", "hiddenColumn", 0));
        columnAliasMap.put("轨迹id", new TableColumnAliasUtil(col++, "轨迹id", "轨迹id", colWidths[col - 2]));
        columnAliasMap.put("实例id", new TableColumnAliasUtil(col++, "实例id", "实例id", colWidths[col - 2]));
        columnAliasMap.put("输入参数", new TableColumnAliasUtil(col++, "输入参数", "输入参数", colWidths[col - 2]));
        columnAliasMap.put("开始时间", new TableColumnAliasUtil(col++, "开始时间", "开始时间", colWidths[col - 2]));
        columnAliasMap.put("结束时间", new TableColumnAliasUtil(col++, "结束时间", "结束时间", colWidths[col - 2]));
        columnAliasMap.put("业务序列号", new TableColumnAliasUtil(col++, "业务序列号", "业务序列号", colWidths[col - 2]));

        TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(columnAliasMap);
        super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
    }

    @Override
    public LogFtrailReg createDefaultBean() {
        throw new UnsupportedOperationException("不允许创建.");
    }

    public String getDeleteWarnMessage(Collection<LogFtrailReg> deleteTargets) {
        return "";
    }

    @Override
    public Object[] getRowData(LogFtrailReg p) {
        // Values must follow the constructor's column order: the record itself goes in hidden
        // column 0, then the six visible values follow, with both times formatted by Timetool.
        return new Object[]{
                    p,
                    p.getInstTrailSerial(),
                    p.getInstId(),
                    p.getInargsInfo(),
                    Timetool.getChineseTimeStr(p.getStartTime()),
                    Timetool.getChineseTimeStr(p.getEndTime()),
                    p.getBserial()
                };
    }

    public boolean isAppendEnable() {
        return false;
    }

    public boolean isAutoUpdateRow() {
        return false;
    }

    public boolean isDeleteEnable() {
        return false;
    }

    public boolean isSaveEnable() {
        return false;
    }

    public boolean loadAllDatas() {
        return false;
    }

    /**
     * 重新加载流程的在线或历史轨迹列表, 表中按轨迹序号倒序显示
     */
    public List<LogFtrailReg> reloadInst(WfFlowRegRt flow, int trailType_online1_his2, InstTrailPlayBack_HisCriteriaBean hisCriteriaBean) {
        // The table is cleared before the checks, so a null flow or an unready connection leaves
        // an empty table and returns null.
        clear();

        if (flow == null || !bweConShareBean.checkWorkConnectionsReady(true)) {
            return null;
        }

        List<LogFtrailReg> list = null;

        // Only 2 loads history, and any other value loads online trails. hisCriteriaBean is read
        // only on the history path, where it must be non-null.
        if (trailType_online1_his2 == 2) {
            list = getHistoryTrails(flow, hisCriteriaBean);
        } else {
            list = bweConShareBean.bweClientApi.getOnlineTrails(flow.getFlowId(), ret);
        }

        if (list != null) {
            // TreeMap keys ascend, so keying by Integer.MAX_VALUE - serial orders rows by
            // descending serial. For example, serials 3 and 7 give keys MAX-3 and MAX-7, so 7 is
            // shown first. Equal serials collapse to the last record put.
            Map<Integer, LogFtrailReg> m = new TreeMap<Integer, LogFtrailReg>();
            for (LogFtrailReg reg : list) {
                m.put(Integer.MAX_VALUE - reg.getInstTrailSerial(), reg);
            }

            this.addAll(m.values());
        }

        // Returns the fetched list in its source order, not the sorted rows added to the table.
        return list;
    }

    @Override
    public Ret saveBean(int row, LogFtrailReg e) {
        throw new UnsupportedOperationException("不支持保存.");
    }

    /**
     * One result holder shared by every client call in this class.
     */
    final Ret ret = new Ret();

    private List<LogFtrailReg> getHistoryTrails(WfFlowRegRt flow, InstTrailPlayBack_HisCriteriaBean hisCriteriaBean) {
        BStudioApp app = BStudioApp.getApp();
        app.checkPersistClientReady();
        PersistClientApi ps = app.getPersistClientApi();

        int handle = ps.getHandle("bcalog", ret);

        String hql;
        HqlParameters p = new HqlParameters();
        // Parameters are added in the order of the ? placeholders. The time window is half-open:
        // startTime >= starttime and < endtime.
        if (!hisCriteriaBean.timeConditionEnable) {
            hql = String.format("from %s t where t.flowName=? order by t.instTrailSerial desc", LogFtrailReg.class.getName());
            p.addParameter(Hibernate.STRING, flow.getFlowName());

        } else {
            hql = String.format("from %s t where t.flowName=? and t.startTime>=? and t.startTime<? "
                    + "order by t.instTrailSerial desc", LogFtrailReg.class.getName());
            p.addParameter(Hibernate.STRING, flow.getFlowName());
            p.addParameter(Hibernate.TIMESTAMP, hisCriteriaBean.starttime);
            p.addParameter(Hibernate.TIMESTAMP, hisCriteriaBean.endtime);
        }

        List<LogFtrailReg> list = ps.hqlQuery(handle, hql, p, ret);
        log.debug("getHistoryTrails:hql=<%s>, p=<%s>", new Object[]{hql, p});

        // The handle taken above is released once the query has returned its list.
        ps.freeHandle(handle, ret);

        return list;
    }
}
