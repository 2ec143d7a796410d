/*
 * Shows the input bindings recorded for one workflow log node trail in a read-only four-column
 * table. rebind is the entry point. checkModel builds the model and table panel on first use, and
 * the rows are cleared. For a non-null trail, a handle on the bcalog store is taken from the
 * persistence API, and an HQL query selects that node's bindings ordered by display serial. Each
 * result becomes one row. Query errors are logged, and the handle is freed in every case.
 */
package com.dormelio.studio.top.mmc.blog;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BcaStudioViewState;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.io.Serializable;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.hibernate.Hibernate;

public final class BLogInputBindingTopComponent extends JPanel {

    class InputBindingTableModel extends DefaultTableModel {

        /**
         * Column classes by index, one per header; getColumnClass reads this array, so the serial
         * column reports Integer and the other three report String.
         */
        Class[] types = new Class[]{
            java.lang.Integer.class, java.lang.String.class,
            java.lang.String.class, java.lang.String.class
        };

        InputBindingTableModel() {
            super(new Object[][]{},
                    new String[]{
                        "序号", "参数键", "输入表达式", "运行值"
                    });
        }

        /**
         * Values go in header order: serial, parameter key, input expression, runtime value.
         */
        private void addRow(WflogNodeBindI b) {
            addRow(new Object[]{b.getDispSerial(),
                                b.getRuntimePropKeyI(),
                                b.getInputBindingTargetExpress(),
                                b.getRuntimeValue()});
        }

        @Override
        public Class getColumnClass(int columnIndex) {
            return types[columnIndex];
        }

        /**
         * Every cell is read-only, whatever the row or column.
         */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }
    final static Log log = LogFactory.getLog();
    private static BLogInputBindingTopComponent instance;

    public static synchronized BLogInputBindingTopComponent getDefault() {
        if (instance == null) {
            instance = new BLogInputBindingTopComponent();
        }
        return instance;
    }
    /**
     * Taken from the global holder when the singleton is built; rebind gets the persistence API
     * from it.
     */
    final BStudioApp app = BstudioGlobal.getApp();
    InputBindingTableModel model;
    SimpleJTablePanel simpleJTablePanel;
    private static final String PREFERRED_ID = "BLogInputBindingTopComponent";

    /**
     * Idempotent: the first call creates the model and adds its table panel to the center, and
     * later calls return at once. The model therefore stays null until rebind or checkModel runs.
     */
    public void checkModel() {
        if (model != null)
            return;

        model = new InputBindingTableModel();
        simpleJTablePanel = new SimpleJTablePanel(model);
        add(simpleJTablePanel, BorderLayout.CENTER);

        SwingUtilities.updateComponentTreeUI(this);
    }

    private BLogInputBindingTopComponent() {
        initComponents();
        setName("输入参数");
        setToolTipText("这是一个 BLogInputBinding 窗口");
    }

    public void componentClosed() {
    }

    public void componentOpened() {
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    public boolean isEnablesInView(BcaStudioViewState view) {
        return BcaStudioViewState.BLogView == view;
    }

    protected String preferredID() {
        return PREFERRED_ID;
    }

    final static class ResolvableHelper implements Serializable {

        private static final long serialVersionUID = 1L;

        public Object readResolve() {
            return BLogInputBindingTopComponent.getDefault();
        }
    }

    public Object writeReplace() {
        return new ResolvableHelper();
    }

    void rebind(WflogNodeTrail t) {
        checkModel();
        // Cleared before the null check, so passing null leaves the table empty.
        model.setRowCount(0);
        if (t == null)
            return;

        PersistClientApi api = app.getPersistClientApi();
        // Checked only when assertions are enabled.
        assert api != null && api.isReady();

        Ret ret = new Ret();
        // Obtained before the try so that the finally block can release it whether the query
        // succeeds or throws.
        int handle = api.getHandle("bcalog", ret);

        try {
            // 查询节点输入绑定
            String hql = String.format("from %s t where t.nodeLogSerial=? order by t.dispSerial", WflogNodeBindI.class.getName());

            HqlParameters p = new HqlParameters();
            // Binds the trail's node log serial as a LONG to the query's single positional
            // parameter.
            p.addParameter(Hibernate.LONG, t.getNodeLogSerial());

            List<WflogNodeBindI> datas01 = api.hqlQuery(handle, hql, p, ret);
            assert ret.isRetSuccess();

            // Clears again right before filling, so the table holds only this trail's rows.
            model.setRowCount(0);
            for (WflogNodeBindI b : datas01)
                model.addRow(b);
        } 
        catch (Exception ex) {
            // 报告异常
            log.error(ex);
        } finally {
            // 释放句柄
            api.freeHandle(handle, ret);
        }
    }
}
