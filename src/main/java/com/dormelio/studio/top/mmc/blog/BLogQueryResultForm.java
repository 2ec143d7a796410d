/*
 * Lists business-log node trails in a table and, when one is picked, fills the detail panels for
 * it. fillResult loads trails, optionally filtered by flow name, into a model whose first column
 * holds each WflogNodeTrail bean. The handlers read that bean back, re-query it by nodeLogSerial
 * and push it to the basic, input-binding and output-binding panels, then build a parser-specific
 * viewer in the business panel. Delete removes the selected trails together with their binding
 * records. wfinit has to run after construction, because it swaps in the work panel's table and
 * sets blogTool, which every lookup here needs.
 */
package com.dormelio.studio.top.mmc.blog;

import com.dormelio.agent.I_NodeLogViewer;
import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.blog.impl.BLogTool;
import com.dormelio.pub.blog.po.WflogInstance;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeBindO;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.blog.po.WflogParserReg;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.db.ParaBindedHql;
import com.dormelio.pub.gui.jtablex.I_TableRowSelectionListener;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.gui.jtablex.TableColumnAliasUtil;
import com.dormelio.pub.gui.jtablex.TableColumnNameCollectionUtil;
import com.dormelio.pub.gui.jtablex.TableModelWithAliasCol;
import com.dormelio.pub.tools.Jaxbtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.pub.tools.Toolfunc;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.service.ps.PoUpdateAction;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.event.KeyEvent;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.hibernate.Hibernate;
import org.jdesktop.swingx.JXTable;

public class BLogQueryResultForm extends javax.swing.JPanel {
    final static Log log = LogFactory.getLog();
    final BStudioApp app = BstudioGlobal.getApp();
    /**
     * Set only at the end of wfinit; getRowData, fillResult and the row handlers all dereference
     * it, so wfinit must come first.
     */
    private BLogTool blogTool;

    class BLogQueryResultTableModel extends TableModelWithAliasCol<WflogNodeTrail> {
        List<String> filterFlowNames = new ArrayList<>();

        BLogQueryResultTableModel() {
            int col = 0;
            // Columns are numbered in insertion order by col++, and the header array is built from
            // this map. The first column, width 0, receives the bean itself from getRowData, which
            // is why the handlers fetch a trail with getValueAt(row, 0).
            columnAliasMap.put("hiddenColumn", new TableColumnAliasUtil(col++, "隐藏列", "hiddenColumn", 0));
            columnAliasMap.put("nodeLogSerial", new TableColumnAliasUtil(col++, "序列号", "nodeLogSerial", 60));
            columnAliasMap.put("factExecTime", new TableColumnAliasUtil(col++, "时间", "factExecTime", 120));
            columnAliasMap.put("flowName", new TableColumnAliasUtil(col++, "流程", "flowName", 120));
            columnAliasMap.put("inst_node", new TableColumnAliasUtil(col++, "实例/节点", "inst_node", 120));
            columnAliasMap.put("state", new TableColumnAliasUtil(col++, "状态", "state", 50));
            columnAliasMap.put("summary", new TableColumnAliasUtil(col++, "摘要", "summary", 200));

            TableColumnNameCollectionUtil columnCollectionUtil = new TableColumnNameCollectionUtil(columnAliasMap);
            super.setColumnIdentifiers(columnCollectionUtil.getColumnNameArray());
        }

        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return false;
        }

        public boolean loadAllDatas() {
            return true;
        }

        @Override
        public Object[] getRowData(final WflogNodeTrail t) {
            // Each row costs one instance lookup by instanceId to find its flow name; a missing
            // instance gives an empty name, which is still recorded in the cookie.
            WflogInstance inst = blogTool.queryInstanceLog(t.getInstanceId());

            String flowName = inst == null ? "" : inst.getFlowName();
            BcaDbg_BLogCookie.getInst().getHostFlowNames().add(flowName);

            // Element order must match the column numbers above; for example instance 12 at node
            // approve shows in the fifth column as 12,approve.
            return new Object[]{t, t.getNodeLogSerial(),
                    Timetool.getTimeString(t.getFactExecTime()),
                    flowName,
                    String.format("%d,%s", t.getInstanceId(), t.getNodeName()),
                    t.getState(),
                    t.getSummary()};
        }

        public String getDeleteWarnMessage(Collection<WflogNodeTrail> deleteTargets) {
            return "删除所选日志?";
        }

        /**
         * No default bean is provided, and with the switches below the model allows deletion but
         * neither appending nor saving.
         */
        @Override
        public WflogNodeTrail createDefaultBean() {
            return null;
        }

        public boolean isAppendEnable() {
            return false;
        }

        public boolean isSaveEnable() {
            return false;
        }

        public boolean isDeleteEnable() {
            return true;
        }

        public boolean isAutoUpdateRow() {
            return false;
        }

    }

    final BLogQueryResultTableModel tableModel = new BLogQueryResultTableModel();
    final JTableWorkPanel<WflogNodeTrail> tableMapPanel = new JTableWorkPanel<WflogNodeTrail>(tableModel, false, true);


    public BLogQueryResultForm() {
        initComponents();
    }


    private void blogsTableKeyReleased(java.awt.event.KeyEvent evt) {
        // Delete asks for confirmation first; declining leaves both the database and the table
        // untouched.
        if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
            boolean b = Wftool.confirmDialog("小心", "删除选择的日志。确认吗?");
            if (!b) return;

            deleteSelectedBLogs();
        }
    }

    private void blogsTableMouseClicked(java.awt.event.MouseEvent evt) {
        // Acts only on a left double click. The detail panel is cleared before the row check, so
        // it ends up empty even when nothing is selected.
        if (SwingUtilities.isLeftMouseButton(evt) && evt.getClickCount() > 1) {
            clearBlogDetailPanel();
            int row = blogsTable.getSelectedRow();
            if (row == -1) return;

            WflogNodeTrail t = (WflogNodeTrail) tableModel.getValueAt(row, 0);
            // The row's cached bean is replaced by a fresh copy loaded by nodeLogSerial; the
            // result is null if no trail matches or the query throws.
            t = queryAgain(t);

            BcaDbg_BLogBasicPanel bLogBasicPanel = BLogBasicAttrTopComponent.getDefault().getBlogBasicPanel();
            if (bLogBasicPanel != null) {
                bLogBasicPanel.rebind(t);
            } else {
                log.error("bLogBasicPanel is null");
            }

            // These panels are rebound before the null check, so a null trail reaches them too;
            // the output panel, for one, then shows an empty table.
            BLogInputBindingTopComponent.getDefault().rebind(t);
            BLogOutputBindingTopComponent.getDefault().rebind(t);

            if (t == null) return;
            // The trail's parserId selects the parser registration; without one no business view
            // is built and the cleared panel stays empty.
            WflogParserReg parser = blogTool.getLogParserReg(t.getParserId());

            // 挑选并展示视角面板。
            if (parser == null) {
                return;
            }

            StringBuffer errInfo = new StringBuffer();
            // The viewer is created by class name through the application class pool; a result
            // that is not a JComponent is ignored.
            Object o = app.getClassPool().getNewInstance(parser.getLogViewerClass(), errInfo, log);
            if (o instanceof JComponent) {
                BLogBusinessAttrTopComponent detailContainer = BLogBusinessAttrTopComponent.getDefault();
                detailContainer.removeAll();

                detailContainer.add((JComponent) o, BorderLayout.CENTER);
                SwingUtilities.updateComponentTreeUI(detailContainer);

                errInfo.setLength(0);
                if (parser != null && o instanceof I_NodeLogViewer) {
                    // The log body in objText is unpacked with the JAXB tool for the parser's
                    // package and handed to the viewer; with no tool for that package the viewer
                    // is shown without a bean.
                    Jaxbtool tool = Jaxbtool.getJaxbtool(parser.getJaxbIndexPkg());
                    if (tool != null) {
                        Object logBean = tool.unzipUnmarshal(t.getObjText());
                        I_NodeLogViewer v = (I_NodeLogViewer) o;
                        v.viewLogBean(logBean);
                    }
                } else {
                    log.error("obj <%s> is not instanceof %s, view failure.", o, I_NodeLogViewer.class.getName());
                }
            }
        }
    }

    private void clearBlogDetailPanel() {
        BLogBusinessAttrTopComponent form01 = BLogBusinessAttrTopComponent.getDefault();
        form01.removeAll();
        form01.updateUI();
        SwingUtilities.updateComponentTreeUI(form01);
    }

    private void deleteSelectedBLogs() {
        Queue<WflogNodeTrail> q = new ConcurrentLinkedQueue<WflogNodeTrail>();
        Queue<ParaBindedHql> hqls = new ConcurrentLinkedQueue<>();
        TreeSet<Integer> rows = new TreeSet<>();
        for (int row : blogsTable.getSelectedRows()) {
            // Selected view indices are converted to model indices, since the table may be sorted;
            // the model index drives both the bean lookup and the later row removal.
            row = blogsTable.convertRowIndexToModel(row);
            WflogNodeTrail t = (WflogNodeTrail) tableModel.getValueAt(row, 0);
            q.add(t);
            // Two HQL deletes are queued per trail, removing its input and its output binding
            // records by nodeLogSerial.
            hqls.add(new ParaBindedHql(String.format("delete from %s t where t.nodeLogSerial=%d",
                    WflogNodeBindI.class.getName(), t.getNodeLogSerial()), null));

            hqls.add(new ParaBindedHql(String.format("delete from %s t where t.nodeLogSerial=%d",
                    WflogNodeBindO.class.getName(), t.getNodeLogSerial()), null));
            rows.add(row);
        }

        PersistClientApi api = BstudioGlobal.getApp().getPersistClientApi();
        assert api != null && api.isReady();
        Ret ret = new Ret();
        int handle = api.getHandle("bcalog", ret);
        try {
            // Trails are deleted first; if that fails the method returns before the binding
            // deletes and before touching the table, and the finally block still frees the handle.
            api.updatePoCollection(handle, PoUpdateAction.Delete, q, ret);
            if (!ret.isRetSuccess()) return;
            api.hqlsUpdate(handle, hqls, ret);
            assert ret.isRetSuccess();

            // Rows go highest index first so that a removal does not shift the ones still pending:
            // for selected rows {2, 5}, removing 2 first would move the old row 5 to 4, while
            // removing 5 then 2 hits both.
            while (!rows.isEmpty()) {
                Integer row = rows.last();
                tableModel.removeRow(row);
                rows.remove(row);
            }

        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        } finally {
            api.freeHandle(handle, ret);
        }
    }

    /**
     * 填充日志查询结果。
     */
    public void fillResult(List<WflogNodeTrail> datas, List<String> filterFlowNames) {
        // The table is cleared even when datas is null, so the message appears over an empty
        // table.
        this.tableModel.setRowCount(0);

        if (null == datas) {
            Wftool.messageDialog(false, "日志轨迹清单为空。可能是WflogNodeTrail查询失败，请查找运行日志。");
            return;
        }

        tableModel.filterFlowNames = filterFlowNames;

        for (WflogNodeTrail t : datas) {
            WflogInstance inst = blogTool.queryInstanceLog(t.getInstanceId());

            String flowName = inst == null ? "" : inst.getFlowName();
            BcaDbg_BLogCookie.getInst().getHostFlowNames().add(flowName);
            // A null or empty filter admits every trail; otherwise only trails whose flow name is
            // listed are added. Names are recorded in the cookie before this test, so with filter
            // [A] a trail of flow B is recorded but not shown.
            if (null != filterFlowNames && !filterFlowNames.isEmpty()) {
                if (!filterFlowNames.contains(flowName)) continue;
            }

            this.tableModel.addRow(t);
        }
    }

    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        blogsTable = new JXTable();

        setLayout(new java.awt.BorderLayout());

        blogsTable.setModel(this.tableModel);
        blogsTable.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseClicked(java.awt.event.MouseEvent evt) {
                blogsTableMouseClicked(evt);
            }
        });
        blogsTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                blogsTableKeyReleased(evt);
            }
        });
        jScrollPane1.setViewportView(blogsTable);

        add(jScrollPane1, java.awt.BorderLayout.SOUTH);
    }// </editor-fold>//GEN-END:initComponents

    // 按序列号重新查询日志轨迹。
    private WflogNodeTrail queryAgain(WflogNodeTrail t) {
        // Returns the first trail with the same nodeLogSerial, or null when none is found or the
        // query throws; the handle is freed in every case.
        PersistClientApi api = BstudioGlobal.getApp().getPersistClientApi();
        assert api != null && api.isReady();
        Ret ret = new Ret();
        int handle = api.getHandle("bcalog", ret);
        try {
            String hql = String.format("from %s t where t.nodeLogSerial=?", WflogNodeTrail.class.getName());
            HqlParameters p = new HqlParameters();
            p.addParameter(Hibernate.LONG, t.getNodeLogSerial());
            List<WflogNodeTrail> datas = api.hqlQuery(handle, hql, p, ret);
            return (datas == null || datas.isEmpty()) ? null : datas.get(0);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
            return null;
        } finally {
            api.freeHandle(handle, ret);
        }
    }


    public void wfinit() {
        // The work panel is added and wired to onBlogRowSelect before the generated scroll pane is
        // removed and blogsTable is repointed.
        add(tableMapPanel, BorderLayout.CENTER);
        tableMapPanel.addRowSelectionListener(new I_TableRowSelectionListener<WflogNodeTrail>() {
            @Override
            public void onRowSelect(int row, WflogNodeTrail e) {
                onBlogRowSelect(row, e);
            }
        });
        this.remove(jScrollPane1);
        Uitool.setTableColumnWidths(blogsTable, new int[]{60, 130, 120, 100, 60, 300});
        // The user works in tableMapPanel's table: the Delete key and the deletion act on it.
        blogsTable = tableMapPanel.getJtable();
        blogsTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyReleased(java.awt.event.KeyEvent evt) {
                blogsTableKeyReleased(evt);
            }
        });

        Timestamp todayStart = Timetool.getStartTimeToday();
        Timetool.addDays(todayStart, 1);

        PersistClientApi api = BstudioGlobal.getApp().getPersistClientApi();
        Ret ret = new Ret();
        assert api != null && api.isReady();
        int handle = api.getHandle("bcalog", ret);
        try {
            // Ensures the bcalog handle has the embedded log PO classes loaded; a failure is only
            // logged, and blogTool is still set below.
            api.checkPoClassLoaded(handle, BLogTool.getInstance(api, null).getEmbededPoClasses(), ret);
        } catch (Exception ex) {
            log.error(Toolfunc.getCallLocation(ex.getStackTrace()) + ":" + ex.getMessage(), ex);
        } finally {
            api.freeHandle(handle, ret);
        }
        this.blogTool = BLogTool.getInstance(api, null);
    }

    /**
     * Runs the same clear, re-query, rebind and viewer steps as the double-click handler, with the
     * reported row index used directly on tableModel.
     */
    private void onBlogRowSelect(int row, WflogNodeTrail e) {
            clearBlogDetailPanel();
        if (row == -1) return;

        WflogNodeTrail t = (WflogNodeTrail) tableModel.getValueAt(row, 0);
        t = queryAgain(t);

        BcaDbg_BLogBasicPanel bLogBasicPanel = BLogBasicAttrTopComponent.getDefault().getBlogBasicPanel();
        if (bLogBasicPanel != null) {
            bLogBasicPanel.rebind(t);
        } else {
            log.error("bLogBasicPanel is null");
        }

        BLogInputBindingTopComponent.getDefault().rebind(t);
        BLogOutputBindingTopComponent.getDefault().rebind(t);

        if(t == null) return;
        WflogParserReg parser = blogTool.getLogParserReg(t.getParserId());

        // 挑选并展示视角面板。
        //
        if (parser == null) {
            return;
        }

        StringBuffer errInfo = new StringBuffer();
        Object o = app.getClassPool().getNewInstance(parser.getLogViewerClass(), errInfo, log);
        if (o instanceof JComponent) {
            BLogBusinessAttrTopComponent detailContainer = BLogBusinessAttrTopComponent.getDefault();
            detailContainer.removeAll();

            detailContainer.add((JComponent) o, BorderLayout.CENTER);
            SwingUtilities.updateComponentTreeUI(detailContainer);

            errInfo.setLength(0);
            if (parser != null && o instanceof I_NodeLogViewer) {
                Jaxbtool tool = Jaxbtool.getJaxbtool(parser.getJaxbIndexPkg());
                if (tool != null) {
                    Object logBean = tool.unzipUnmarshal(t.getObjText());
                    I_NodeLogViewer v = (I_NodeLogViewer) o;
                    v.viewLogBean(logBean);
                }
            } else {
                log.error("obj <%s> is not instanceof %s, view failure.", o, I_NodeLogViewer.class.getName());
            }
        }
    }


    // Variables declaration - do not modify//GEN-BEGIN:variables
    JXTable blogsTable;
    javax.swing.JScrollPane jScrollPane1;
    // End of variables declaration//GEN-END:variables
}
