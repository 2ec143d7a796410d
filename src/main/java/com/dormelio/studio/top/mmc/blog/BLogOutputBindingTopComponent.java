/*
 * Shows, in a read-only four-column table, the output parameter bindings logged for one node
 * trail. rebind looks up WflogNodeBindO rows by the trail's nodeLogSerial on the bcalog handle and
 * lists them in dispSerial order. The panel is a lazily created singleton: checkModel builds the
 * table model and panel on first use, and onPush tears them down so that the next rebind builds
 * them afresh. Serialization swaps the instance for a helper that resolves back to the shared
 * singleton.
 */
package com.dormelio.studio.top.mmc.blog;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.po.WflogNodeBindO;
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

/**
 * 输出参数。
 */
public final class BLogOutputBindingTopComponent extends JPanel {
    final static Log log = LogFactory.getLog();

    private static BLogOutputBindingTopComponent instance;
    private static final String PREFERRED_ID = "BLogOutputBindingTopComponent";

    public static synchronized BLogOutputBindingTopComponent getDefault() {
        if (instance == null) {
            instance = new BLogOutputBindingTopComponent();
        }
        return instance;
    }

    final BStudioApp app = BstudioGlobal.getApp();

    /**
     * Column types follow the header order, and getColumnClass indexes this array directly, so a
     * column added to the header needs an entry here too.
     */
    class OutputBindingTableModel extends DefaultTableModel {
        Class[] types = new Class[]{
                java.lang.Integer.class, String.class, String.class, String.class
        };

        OutputBindingTableModel() {
            super(new Object[][]{}, new String[]{"序号", "参数键", "绑定目标", "运行值"});
        }

        /**
         * Maps one binding to a row in header order: serial, key, target variable, then runtime
         * value.
         */
        private void addRow(WflogNodeBindO b) {
            super.addRow(new Object[]{b.getDispSerial(), b.getRuntimePropKeyO(), b.getOutputBindingTargetVar(), b.getRuntimeValue()});
        }

        @Override
        public Class getColumnClass(int columnIndex) {
            return types[columnIndex];
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }
    }

    OutputBindingTableModel model;
    SimpleJTablePanel simpleJTablePanel;

    private BLogOutputBindingTopComponent() {
        initComponents();
        setName("输出参数");
        setToolTipText("这是一个 BLogOutputBinding 窗口");
    }

    public void componentClosed() {
    }

    public void componentOpened() {
    }

    private void initComponents() {
        setLayout(new BorderLayout());
    }

    public boolean isEnablesInView(BcaStudioViewState view) {
        return (BcaStudioViewState.BLogView == view);
    }

    /**
     * Once model exists, later calls return at once, so only the first call, or the first one
     * after onPush, adds the table panel.
     */
    public void checkModel() {
        if (model != null) {
            return;
        }

        model = new OutputBindingTableModel();
        simpleJTablePanel = new SimpleJTablePanel(model);
        this.add(simpleJTablePanel, BorderLayout.CENTER);

        SwingUtilities.updateComponentTreeUI(this);
    }

    // 清理工作。
    public void onPush() {
        // Nulling model makes the next checkModel rebuild and re-add the table, since removeAll
        // has already detached the old panel.
        removeAll();
        simpleJTablePanel = null;
        model = null;
        SwingUtilities.updateComponentTreeUI(this);
    }

    protected String preferredID() {
        return PREFERRED_ID;
    }

    public void rebind(WflogNodeTrail t) {
        checkModel();

        // Rows are cleared before the null check, so rebinding with null leaves an empty table
        // rather than the previous trail's bindings.
        model.setRowCount(0);

        if(t==null) return;

        PersistClientApi api = this.app.getPersistClientApi();
        assert api != null && api.isReady();
        Ret ret = new Ret();
        // The handle taken here is released in the finally block whether the query succeeds or
        // throws; an exception is only logged, and the table stays empty.
        int handle = api.getHandle("bcalog", ret);
        try {
            String hql = String.format("from %s t where t.nodeLogSerial=? order by t.dispSerial",
                    WflogNodeBindO.class.getName());
            HqlParameters p = new HqlParameters();
            p.addParameter(Hibernate.LONG, t.getNodeLogSerial());
            List<WflogNodeBindO> datas01 = api.hqlQuery(handle, hql, p, ret);
            assert ret.isRetSuccess();

            model.setRowCount(0);
            for (WflogNodeBindO b : datas01) {
                model.addRow(b);
            }
        } catch (Exception ex) {
            log.error(ex);
        } finally {
            api.freeHandle(handle, ret);
        }
    }

    public void switchToView(BcaStudioViewState view) {

    }
    
    /**
     * Replaces this object in the stream by ResolvableHelper.
     *
     * @return ResolvableHelper instance.
     */
    public Object writeReplace() {
        return new ResolvableHelper();
    }
    
    /**
     * Deserializes to the instance from getDefault, so reading a stored panel yields the shared
     * panel rather than a second copy.
     */
    static final class ResolvableHelper implements Serializable {
        private static final long serialVersionUID = 1L;
        public Object readResolve() {
            BLogOutputBindingTopComponent result = BLogOutputBindingTopComponent.getDefault();
            return result;
        }
    }
    
}
