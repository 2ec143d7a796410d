/*
 * Shows a node log entry's input and output parameter bindings in two read-only tables, stacked in
 * a vertical split. rebind() clears both tables and obtains a persistence handle on
 * BLogTool.DATA_SOURCE. It then runs two HQL queries keyed by the node log serial, each ordered by
 * display serial, and fills one table from each result. A failed query is logged without stopping
 * the other, and the handle is freed in a finally block.
 */
package com.dormelio.studio.top.mmc.blog;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.impl.BLogTool;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeBindO;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.table.DefaultTableModel;

import org.hibernate.Hibernate;

/**
 * 业务日志：节点的输入/输出参数绑定（上下两个表）。
 */
@SuppressWarnings("serial")
public class BcaDbg_BLogNodeBindingPanel extends JPanel {

    final static Log log = LogFactory.getLog();

    /**
     * Four columns share one layout: display serial, runtime key, an expression or target column
     * whose title differs per table, and runtime value. Every cell is read-only.
     */
    static class BindingTableModel extends DefaultTableModel {
        BindingTableModel(String exprTitle) {
            super(new Object[][] {}, new String[] { "序号", "参数键", exprTitle, "运行值" });
        }

        @Override
        public Class<?> getColumnClass(int columnIndex) {
            // Declaring column 0 as Integer makes JTable render and sort the display serial as a
            // number; all other columns are strings.
            return columnIndex == 0 ? Integer.class : String.class;
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }

    final BindingTableModel inModel = new BindingTableModel("输入表达式");
    final BindingTableModel outModel = new BindingTableModel("绑定目标");

    public BcaDbg_BLogNodeBindingPanel() {
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout());
        SimpleJTablePanel inPanel = new SimpleJTablePanel(inModel);
        SimpleJTablePanel outPanel = new SimpleJTablePanel(outModel);
        inPanel.setName("输入参数");
        outPanel.setName("输出参数");
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, inPanel, outPanel);
        // A resize weight of 0.5 splits extra height evenly, so both tables keep equal share as
        // the panel grows.
        split.setResizeWeight(0.5);
        split.setBorder(null);
        add(split, BorderLayout.CENTER);
    }

    /**
     * 读出节点日志t的输入、输出绑定并显示；null 清空。
     */
    @SuppressWarnings("unchecked")
    public void rebind(WflogNodeTrail t) {
        // Both tables are cleared before the null check, so a null entry leaves them empty and
        // rows from a previously shown node never linger.
        inModel.setRowCount(0);
        outModel.setRowCount(0);
        if (t == null) {
            return;
        }
        PersistClientApi api = AbstractStudioApp.getApp().getPersistClientApi();
        Ret ret = new Ret();
        // The handle must be paired with freeHandle. If acquisition fails, the method returns
        // before the try block, so nothing is freed.
        int handle = api.getHandle(BLogTool.DATA_SOURCE, ret);
        if (!ret.isRetSuccess()) {
            log.error("getHandle(%s) failure: %s", BLogTool.DATA_SOURCE, ret.getInfo());
            return;
        }
        try {
            HqlParameters p = new HqlParameters();
            // The single positional parameter binds the node log serial as a Hibernate long. The
            // same parameter object serves both queries, since each has exactly one '?'
            // placeholder.
            p.addParameter(Hibernate.LONG, t.getNodeLogSerial());
            String hql = String.format("from %s t where t.nodeLogSerial=? order by t.dispSerial",
                    WflogNodeBindI.class.getName());
            // The query returns a raw List, which is why the method suppresses unchecked warnings.
            List<WflogNodeBindI> ins = api.hqlQuery(handle, hql, p, ret);
            if (ret.isRetSuccess() && ins != null) {
                for (WflogNodeBindI b : ins) {
                    inModel.addRow(new Object[] { b.getDispSerial(), b.getRuntimePropKeyI(),
                            b.getInputBindingTargetExpress(), b.getRuntimeValue() });
                }
            } else {
                // A failed input query only logs, and control continues to the output query, so
                // one table can still fill when the other fails.
                log.error("查询输入绑定失败: %s", ret.getInfo());
            }
            hql = String.format("from %s t where t.nodeLogSerial=? order by t.dispSerial",
                    WflogNodeBindO.class.getName());
            List<WflogNodeBindO> outs = api.hqlQuery(handle, hql, p, ret);
            if (ret.isRetSuccess() && outs != null) {
                for (WflogNodeBindO b : outs) {
                    outModel.addRow(new Object[] { b.getDispSerial(), b.getRuntimePropKeyO(),
                            b.getOutputBindingTargetVar(), b.getRuntimeValue() });
                }
            } else {
                log.error("查询输出绑定失败: %s", ret.getInfo());
            }
        } catch (Exception ex) {
            log.error(ex);
        } finally {
            // Runs on success, on logged failures and when a query throws, so the handle is
            // released on every path after it was obtained.
            api.freeHandle(handle, ret);
        }
    }
}
