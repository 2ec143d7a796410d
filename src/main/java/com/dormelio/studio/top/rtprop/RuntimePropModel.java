/*
 * Read-only table model listing the runtime properties of a remote workflow process. loadData
 * looks up the process's RMI endpoint from its URL and checks it with heartBeat. It then fetches
 * the property map, sorts it by name and rebuilds the rows. The process it was given is kept so
 * that updateProp can later send a single property change to the same endpoint. Each row is a map
 * entry: the entry itself in a zero-width first column, then its key and its value.
 */
package com.dormelio.studio.top.rtprop;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Toolfunc;

import java.rmi.Naming;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class RuntimePropModel extends TableModelWithAliasCol<Map.Entry<String, Object>> {

    /**
     * Columns get indexes 0, 1 and 2 in the order they are registered through col++, matching the
     * element order returned by getRowData.
     */
    public RuntimePropModel() {
        int col = 0;
        columnAliasMap.put(
                "hiddenColumn",
                new TableColumnAliasUtil(
                col++,
                "隐藏列",
                "hiddenColumn",
                0));

        columnAliasMap.put(
                "key",
                new TableColumnAliasUtil(
                col++,
                "属性名称",
                "key",
                180));

        columnAliasMap.put(
                "val",
                new TableColumnAliasUtil(
                col++,
                "属性值",
                "val",
                120));

        TableColumnNameCollectionUtil columnCollectionUtil = 
                new TableColumnNameCollectionUtil(columnAliasMap);
        super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
    }
    /**
     * Entries from the last successful loadData, in key order; loadAllDatas appends each of them
     * to the table as a row.
     */
    List<Map.Entry<String, Object>> datas = new ArrayList<Map.Entry<String, Object>>();

    public boolean loadAllDatas() {
        for (Map.Entry<String, Object> bean : datas) {
            this.addRow(bean);
        }
        return true;
    }

    @Override
    public Object[] getRowData(Map.Entry<String, Object> o) {
        return new Object[]{
                o,
                o.getKey(),
                o.getValue()
            };
    }

    public String getDeleteWarnMessage(Collection<Map.Entry<String, Object>> deleteTargets) {
        return "";
    }

    @Override
    public Map.Entry<String, Object> createDefaultBean() {
        return null;
    }

    /**
     * Every editing flag here returns false and the add/save hooks are empty, so the table only
     * displays what loadData fetched.
     */
    public boolean isAppendEnable() {
        return false;
    }

    public boolean isSaveEnable() {
        return false;
    }

    public boolean isDeleteEnable() {
        return false;
    }

    public boolean isAutoUpdateRow() {
        return false;
    }

    @Override
    protected void addBeanAux(Map.Entry<String, Object> target) {
    }

    @Override
    protected void saveBeanAux(int beanNo, Map.Entry<String, Object> target) {
    }

    @Override
    protected Map.Entry<String, Object> removeBeanEx(Map.Entry<String, Object> target) {
        return target;
    }

    WfProcessBean processBean;

    /**
     * Any failure in the lookup, heartbeat, remote call or cast is logged and leaves datas and the
     * table as they were, though processBean has already been set to p.
     */
    public void loadData(WfProcessBean p) {
        try {
            processBean = p;
            String url = (p.getUrl());
            if (SGlobal.debugLogEnable) {
                log.debug("Naming.lookup(%s)....", url);
            }
            I_WfRemote rapi = (I_WfRemote) Naming.lookup(url);
            assert rapi != null;
            rapi.heartBeat();
            log.info("WfProcessBean connection ready:<%s>.", url);
            
            
            SRDU r = rapi.getRuntimeProperties();
            Map<String,Object>m = (Map<String, Object>)r.getRetObject();
            // sorted by property name
            Map<String, Object> runtimeProperties = new TreeMap<String,Object>(m);

            datas.clear();
            for (Map.Entry e : runtimeProperties.entrySet()) {
                datas.add(e);
            }

            // The table is cleared first because loadAllDatas only appends rows and would
            // otherwise add to those from an earlier load.
            super.clear();
            loadAllDatas();
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        }
    }
    
    /**
     * Needs loadData to have set processBean first. It looks the endpoint up again on every call
     * and returns the remote Ret, or a communication-failure Ret holding the exception text when
     * anything throws. It does not change the rows shown; calling loadData again re-reads them.
     */
    Ret updateProp(String prop, Object val, boolean savePersist){
        try {
            if (processBean == null) {
                return Ret.getFailureRet("processBean is null");
            }
            String url = (processBean.getUrl());
            if (SGlobal.debugLogEnable) {
                log.debug("Naming.lookup(%s)....", url);
            }
            I_WfRemote rapi = (I_WfRemote) Naming.lookup(url);
            assert rapi != null;
            rapi.heartBeat();
            log.info("WfProcessBean connection ready:<%s>.", url);
            return rapi.setRuntimeProp(prop, val, savePersist);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return Ret.getCommFailureRet(ex.toString());
        }
    }
    
}
