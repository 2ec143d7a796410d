/*
 * Shows a modal dialog listing every process the process registry returns, with a live status per
 * process. refresh() clears the table, disables the refresh button and starts a SwingWorker. The
 * worker's background thread reads the process map and probes each process over RMI with probe().
 * Its done() then fills the table on the event thread, counts online rows and re-enables the
 * button. work() must run first: it installs this panel in the dialog, starts the first refresh
 * and then shows the dialog.
 */
package com.dormelio.studio.top.tools.state;

import com.dormelio.api.local.WfProcessRegApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfProcessReg;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.WfProcessBean;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.pub.AbstractStudioApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.rmi.Naming;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingWorker;
import javax.swing.table.DefaultTableModel;

/**
 * 服务器状态管理器：列出进程注册表中登记的所有运行期进程，并逐个探测其状态。
 */
@SuppressWarnings("serial")
public class BcaServerStateForm extends JPanel {

    static final Log log = LogFactory.getLog();

    /**
     * Status goes in column 6 and memory in column 7. done() reads row[6] to count online
     * processes, so that index must change if columns are reordered.
     */
    static final String[] COLS = { "进程ID", "进程名称", "主机", "RMI端口", "RMI名称", "主类", "状态", "内存(已用/最大 MB)" };

    final AbstractStudioApp app = AbstractStudioApp.getApp();

    /**
     * The dialog is modal and owned by the main frame. The close button disposes it.
     */
    final JDialog dialog = new JDialog(app.getMainFrame(), "服务器状态", true);

    /**
     * Cells are read-only, so only refresh() changes the rows.
     */
    final DefaultTableModel tableModel = new DefaultTableModel(COLS, 0) {
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }
    };

    final JTable table = new JTable(tableModel);
    final JLabel regLabel = new JLabel(" ");
    final JLabel stateLabel = new JLabel(" ");
    final JButton refreshButton = new JButton("刷新");
    final JButton closeButton = new JButton("关闭");

    public BcaServerStateForm() {
        initComponents();
    }

    private void initComponents() {
        setLayout(new BorderLayout(4, 4));
        setBorder(BorderFactory.createEmptyBorder(6, 6, 6, 6));
        add(regLabel, BorderLayout.NORTH);
        // Sorting reorders the view only. Model rows stay in the iteration order of the registry
        // map.
        table.setAutoCreateRowSorter(true);
        add(new JScrollPane(table), BorderLayout.CENTER);
        JPanel south = new JPanel(new BorderLayout());
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(refreshButton);
        buttons.add(closeButton);
        south.add(stateLabel, BorderLayout.CENTER);
        south.add(buttons, BorderLayout.EAST);
        add(south, BorderLayout.SOUTH);
        refreshButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                refresh();
            }
        });
        closeButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
    }

    // 显示模态对话框（打开时即刷新一次）
    public void work() {
        dialog.setContentPane(this);
        dialog.setBounds(app.getCenterBounds(820, 420));
        // refresh() runs before setVisible because setVisible on a modal dialog blocks until the
        // dialog closes. The worker fills the table while the dialog is open.
        refresh();
        dialog.setVisible(true);
    }

    /**
     * 从进程注册表取所有进程，在后台逐个探测状态后填表。
     */
    public void refresh() {
        // Disabling the button keeps it from starting a second worker until done() re-enables it.
        refreshButton.setEnabled(false);
        stateLabel.setText("正在查询进程注册表...");
        // Rows are cleared up front, so the table stays empty if the query fails.
        tableModel.setRowCount(0);
        new SwingWorker<List<Object[]>, Void>() {
            // The background thread fills this status object and done() reads it afterwards to
            // tell a registry failure from an empty result.
            final Ret ret = new Ret();
            // regUrl stays empty if the background work throws before reading the URL, and the
            // label then shows no address.
            String regUrl = "";

            @Override
            protected List<Object[]> doInBackground() {
                List<Object[]> rows = new ArrayList<Object[]>();
                WfProcessRegApi regApi = app.getWfBaseClientApi();
                regUrl = regApi.getUrl();
                Map<Integer, WfProcessBean> processes = regApi.getAllProcesses(ret);
                // On a failed call or a null map an empty list is returned. done() shows an error
                // only when ret reports failure; a successful call with a null map shows 0
                // registered, 0 online.
                if (!ret.isRetSuccess() || processes == null) {
                    return rows;
                }
                // Processes are probed one after another, so a refresh takes as long as all RMI
                // lookups together.
                for (WfProcessBean p : processes.values()) {
                    String[] state = probe(p);
                    rows.add(new Object[] { p.getProcessId(), p.getProcessName(), p.getIp(), p.getRmiPort(),
                            p.getRmiName(), p.getMainClass(), state[0], state[1] });
                }
                return rows;
            }

            @Override
            protected void done() {
                refreshButton.setEnabled(true);
                regLabel.setText("进程注册表: " + regUrl);
                List<Object[]> rows;
                try {
                    // get() rethrows anything thrown in doInBackground, wrapped in an exception.
                    // The message goes to the status label and no rows are added.
                    rows = get();
                } catch (Exception ex) {
                    log.error(ex);
                    stateLabel.setText("查询失败: " + ex);
                    return;
                }
                if (!ret.isRetSuccess()) {
                    stateLabel.setText("查询失败: " + ret.getInfo());
                    Wftool.messageDialogFmt(false, "无法取得进程注册表中的进程:\n%s", ret.getInfoString());
                    return;
                }
                int online = 0;
                for (Object[] row : rows) {
                    tableModel.addRow(row);
                    // Both online variants from probe() start with this prefix and are counted.
                    // No-response and unknown-object rows are not counted.
                    if (String.valueOf(row[6]).startsWith("在线")) {
                        online++;
                    }
                }
                stateLabel.setText(String.format("共 %d 个登记进程，%d 个在线。", rows.size(), online));
            }
        }.execute();
    }

    /**
     * 探测一个进程：返回 {状态, 内存}。
     */
    static String[] probe(WfProcessBean p) {
        // Any exception from lookup, heartBeat or the memory call is caught below and reported as
        // no response. If the remote object implements both interfaces, the I_WfRemote branch
        // wins.
        String url = p.getUrl();
        try {
            Remote r = Naming.lookup(url);
            if (r instanceof I_WfRemote) {
                I_WfRemote wfr = (I_WfRemote) r;
                // heartBeat runs first. If it throws, the memory query is skipped and the process
                // shows as no response.
                wfr.heartBeat();
                String mem = "";
                SRDU rdu = wfr.getMemoryInfo();
                if (rdu != null && rdu.isRetSuccess() && rdu.getRetObject() instanceof long[]) {
                    long[] m = (long[]) rdu.getRetObject(); // max, total, free
                    // Used memory is total minus free. Both values are shifted right by 20, which
                    // divides bytes by 1048576 and truncates to MB. For example, max 2147483648,
                    // total 536870912 and free 134217728 give "384 / 2,048". Digit grouping
                    // follows the default locale, and an array with fewer than three entries
                    // throws and is reported as no response.
                    mem = String.format("%,d / %,d", (m[1] - m[2]) >> 20, m[0] >> 20);
                }
                return new String[] { "在线", mem };
            }
            if (r instanceof I_WfProcessReg) {
                return new String[] { "在线(进程注册管理)", "" };
            }
            return new String[] { "未知对象: " + r.getClass().getName(), "" };
        } catch (Exception ex) {
            // A failed probe is logged only at debug level, so it is invisible at higher log
            // levels.
            log.debug("probe <%s> : %s", url, ex.toString());
            return new String[] { "无响应", "" };
        }
    }
}
