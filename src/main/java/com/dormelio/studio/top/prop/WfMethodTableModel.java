/*
 * Table model with two columns that are never editable in place: the method identifier and the
 * script body. Rows come either from a bean's methods map or from a connection's single on-pass
 * method. The source object is kept as bindBean so that updateMethod can write an edited script
 * back to it and raise the owning flow build's modify flag when the body changes.
 */
package com.dormelio.studio.top.prop;

import com.dormelio.kernel.BcaSuperBean;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.pub.tools.Ooptool;
import com.dormelio.pub.util.WfMethodUnit;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import javax.swing.table.DefaultTableModel;

public class WfMethodTableModel extends DefaultTableModel {
    
    static Log log = LogFactory.getLog();
    
    public WfMethodTableModel() {
        // The data is null and there are two column names, so the model starts with no rows.
        super((Object[][])null, new String[]{"方法","脚本"});
    }

    private void addMethod(WfMethodUnit mu) {
        addRow(new String[] {mu.getIdentifier(), mu.body});
    }
    
    @Override        
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }
    
    public void clear() {
        // Both load methods call this first, so stale rows never remain. A null source leaves an
        // empty table with a null bindBean.
        setRowCount(0);
        bindBean = null;
    }
    
    private Object bindBean;
    public Object getBindBean() { return bindBean; }

    private void initComponents() {}
    
    public void loadProperties(BcaSuperBean bean) {
        
        clear();
        bindBean = bean;
        if (bean == null) {
            return;
        }
        bean.getTemplateView();
        for (WfMethodUnit pu : bean.methods.values()) {
            addMethod(pu);
        }
    }
    
    public void loadProperties(WfConnectionRt wfc) {
        
        clear();
        bindBean = wfc;
        if (wfc == null) {
            return;
        }
        // A connection contributes exactly one row, its on-pass method.
        addMethod(wfc.getOnPassMethod());
    }
    
    void updateMethod(String mid, String text) {
        // Dispatches on the runtime type of bindBean. An unknown identifier is logged and ignored.
        // A null or unexpected bindBean reaches the warning at the end.
        if (bindBean instanceof BcaSuperBean) {
            BcaSuperBean sbean = (BcaSuperBean) bindBean;
            WfMethodUnit mu = sbean.methods.get(mid);
            if (mu == null) {
                log.warn("MethodId <%s> not found in %s, updateMethod failure.", mid, sbean);
                return;
            }
            // The body is compared before setBody, so the flag is raised only on a real change.
            // text must not be null here.
            if (!text.equals(mu.body)) {
                sbean.flowBuild.setModifyFlag(true);
            }
            mu.setBody(text);
            return;
        }
        if (bindBean instanceof WfConnectionRt) {
            WfConnectionRt wfc = (WfConnectionRt) bindBean;
            WfMethodUnit mu = wfc.methods.get(mid);
            if (mu == null) {
                log.warn("MethodId <%s> not found in %s, updateMethod failure.", mid, wfc);
                return;
            }
            if (!text.equals(mu.body)) {
                wfc.getFlowBuild().setModifyFlag(true);
            }
            mu.setBody(text);
            // For a connection, the connection is also notified with the method id after the new
            // body is set.
            wfc.onMethodChanging(mid);
            return;
        }
        log.warn("Unknown bean type: <%s>, updateMethod failure.", Ooptool.getClassNameX(bindBean, false));
    }
}
