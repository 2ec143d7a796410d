/*
 * Lets a user fill in a template's arguments in a two-column table, render the template's text
 * panes with those values through Templtool, and keep named sets of argument values in the
 * database as TlArgsUsingBuffer rows. wfinit must run first: it stores the template and its panes,
 * fills the table with default values and loads the saved set names into argsBufferBox. Picking a
 * name loads its values into the table, the save button replaces that set's rows with the table,
 * and the delete button removes them after a confirmation.
 */
package com.dormelio.studio.templ.gui;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.pub.tools.Timetool;
import com.dormelio.studio.templ.gui.old.TemplateTextPane_old;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlArgsUsingBuffer;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.pool.CodeTemplatePool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

public class TestOutputCodeDialog extends VisualTestOutputCodeDialog {

    static final Log log = LogFactory.getLog();

    /**
     * One session manager shared by every instance of the dialog; each database action here opens
     * its own session through it and closes it before returning.
     */
    static final WfSessionManager wfSessionManager = Htool.getBcaSessionManager(null);

    /**
     * Stays null until getTableModel builds it; the other methods read this field directly, so
     * they depend on getTableModel having run before them.
     */
    DefaultTableModel tableModel;

    TlTemplateReg templ;

    /**
     * A TreeMap, so panes are visited in key order. Only wfinit fills it, and it adds without
     * clearing, so a second call keeps earlier panes and replaces those with equal keys.
     */
    Map<String, TemplateTextPane_old> contents = new TreeMap<String, TemplateTextPane_old>();

    /**
     * Shared error buffer: each handler that uses it first sets its length to zero, so it holds
     * only the messages of the latest action.
     */
    StringBuffer errInfo = new StringBuffer();

    public TestOutputCodeDialog(Frame owner, String title, boolean modal) {
        super(owner, title, modal);
        vsplit.setDividerLocation(100);
    }

    /**
     * Must run before any handler, because they all read templ; the table is filled from the
     * template's arguments before the saved set names are loaded.
     */
    public void wfinit(TlTemplateReg templ, Map<String, TemplateTextPane_old> contents) {
        this.templ = templ;
        this.contents.putAll(contents);

        initJTableFromArgList(templ.getArgs());
        loadSavedSolutions();

        argsBufferBox.setSelectedItem("");
    }

    void initJTableFromArgList(Map<String, TlArgsReg> args) {
        // Rows are removed from the last index down, so each removal leaves the indexes still to
        // be removed unchanged.
        for (int i = tableModel.getRowCount() - 1; i >= 0; i--) {
            tableModel.removeRow(i);
        }
        // One row per argument in the map's iteration order, with column 0 the name and column 1
        // its default value; an empty map leaves the table empty.
        for (TlArgsReg arg : args.values()) {
            String[] values = new String[2];
            values[0] = arg.getArgName();
            values[1] = arg.getDefaultValue();
            tableModel.addRow(values);
        }
    }

    @Override
    public void createButton_actionPerformed(ActionEvent e) {
        tabPane.removeAll();

        // Each table row becomes an env entry through putVelocityEnvArg, with column 0 as the name
        // and column 1 as the text value; templ is passed along with them.
        Map<String, Object> env = new HashMap<String, Object>();
        for (int row = 0; row < tableModel.getRowCount(); row++) {
            Templtool.putVelocityEnvArg(templ, (String) tableModel.getValueAt(row, 0), (String) tableModel.getValueAt(row, 1), env);
        }

        // Cleared so that createCodeByTemplate appends only this run's errors.
        errInfo.setLength(0);
        for (Iterator iterator = contents.values().iterator(); iterator.hasNext();) {
            TemplateTextPane_old cp = (TemplateTextPane_old) iterator.next();
            TemplateTextPane_old outPane = new TemplateTextPane_old();
            String out = Templtool.createCodeByTemplate(cp.getText(), env, errInfo);
            outPane.setText(out);
            throw new RuntimeException("此处为3.2.0改造:2006-07-12。未完成");
        }

        CodeTemplatePool.getPool().regTemplateUsing(templ.getTemplId(), this.getClass(), "test");
        if (errInfo.length() != 0) {
            JOptionPane.showMessageDialog(this, "错误信息：\n" + errInfo.toString(), "错误", JOptionPane.ERROR_MESSAGE);
        }
    }

    @Override
    public void exitButton_actionPerformed(ActionEvent e) {
        setVisible(false);
    }

    @Override
    DefaultTableModel getTableModel() {
        if (tableModel == null) {
            String[] colNames = { "参数名称", "参数值" };

            tableModel = new DefaultTableModel(colNames, 0) {
                @Override
                public boolean isCellEditable(int row, int column) {
                    // Only the value column is editable; names in column 0 come from the template
                    // and are matched by name when a saved set is loaded or saved.
                    return (column == 0) ? false : true;// 第一列为常量
                }
            };
        }

        return tableModel;
    }

    /**
     * Returns false with no dialog if no session opens or the query fails; in the failure case the
     * cause is in errInfo and the log. Names are only appended to argsBufferBox, never removed, so
     * a second call adds them again.
     */
    boolean loadSavedSolutions() {

        errInfo.setLength(0);

        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return false;
        }
        try {
            wfSessionManager.loadBStudioPoClasses();

            // distinct is needed because a saved set has one row per argument: a set with 3
            // argument rows still yields its name once. The two placeholders are bound below in
            // the same order, domain id then template id.
            String hql = String.format("select distinct t.solutionName from %s t" + " where t.templDomainId=?" + " and t.templId=?" + " order by t.solutionName",
                    TlArgsUsingBuffer.class.getName());
            Query qry = session.createQuery(hql);
            qry.setInteger(0, templ.getTemplDomainId());
            qry.setInteger(1, templ.getTemplId());

            List<String> datas = qry.list();

            // Closed as soon as the rows are read; the loop below works only on the returned list.
            Htool.closeSession(session, errInfo);
            argsBufferBox.setSelectedItem("");
            for (String d : datas) {
                if (SGlobal.debugLogEnable) {
                    log.debug("%s", d.toString());
                }
                argsBufferBox.addItem(d);
            }
            if (SGlobal.debugLogEnable) {
                log.debug("queryTlArgsUsingBuffer ok.");
            }
            return true;
        } catch (Exception ex) {
            errInfo.append(String.format("queryTlArgsUsingBuffer  failed. %s : %s.", ex.getClass().getName(), ex.toString()));

            Htool.closeSession(session, errInfo);
            log.error(errInfo.toString());

            return false;
        }
    }

    @Override
    public void saveArgUsingBufButton_actionPerformed(ActionEvent e) {
        errInfo.setLength(0);

        String solutionName = (String) argsBufferBox.getSelectedItem();
        if (Stringtool.isStringEmpty(solutionName, false)) {
            JOptionPane.showMessageDialog(this, "参数缓冲未选定，放弃保存", "失败", JOptionPane.ERROR_MESSAGE);
            return;
        }

        Session session = wfSessionManager.getSession(null);
        if (session == null) {
            return;
        }
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            // Saving replaces the solution: its old rows are deleted and the table is inserted in
            // one transaction. If an insert fails, the rollback also restores the old rows.
            String hql = String.format("delete from %s t where t.templDomainId=? and t.templId=? and t.solutionName=?", TlArgsUsingBuffer.class.getName());
            Query delQry = session.createQuery(hql);
            delQry.setInteger(0, templ.getTemplDomainId());
            delQry.setInteger(1, templ.getTemplId());
            delQry.setString(2, solutionName);
            delQry.executeUpdate();

            // One row per table row under the same solutionName: a 3-row table saves 3 rows, each
            // stamped with the system time read at that row.
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                TlArgsUsingBuffer tlArgsUsingBuffer = new TlArgsUsingBuffer(templ.getTemplDomainId(), templ.getTemplId(), (String) tableModel.getValueAt(row, 0), solutionName, (String) tableModel
                        .getValueAt(row, 1), Timetool.getSysTimestamp());
                session.save(tlArgsUsingBuffer);
            }

            Htool.closeSessionWithCommit(tx, session, errInfo);

            // The count shown is the table's row count, which equals the number of rows inserted.
            String s = String.format("保存参数方案成功：模板<%s>,参数方案<%s>,参数数量：<%d>", templ.getTemplName(), solutionName, tableModel.getRowCount());
            if (SGlobal.debugLogEnable) {
                log.debug(s);
            }

            JOptionPane.showMessageDialog(this, s, "信息", JOptionPane.INFORMATION_MESSAGE);

        } catch (Exception ex) {
            // tx is still null here if beginTransaction itself threw; it is passed on as it is.
            errInfo.append(String.format("saveTlArgsUsingBuffer failed. %s : %s.", ex.getClass().getName(), ex.toString()));

            Htool.closeSessionWithRollback(tx, session, errInfo);
            String s = String.format("保存参数方案失败：模板<%s>,参数方案<%s>,参数数量：<%d>。\n错误信息：%s", templ.getTemplName(), solutionName, tableModel.getRowCount(), errInfo.toString());
            log.error(s);
            JOptionPane.showMessageDialog(this, s, "错误信息", JOptionPane.ERROR_MESSAGE);
        }

    }

    @Override
    public void argsBufferBox_actionPerformed(ActionEvent e) {
        // Runs on every selection change, including the setSelectedItem calls made in this class,
        // so a blank selection must return early.
        String solutionName = (String) argsBufferBox.getSelectedItem();
        if (Stringtool.isStringEmpty(solutionName, false))
            return;

        errInfo.setLength(0);

        Session session = wfSessionManager.getSession(errInfo);
        if (session == null) {
            return;
        }
        try {
            wfSessionManager.loadBStudioPoClasses();

            // Reads every argument row of the chosen set for this template; the three placeholders
            // are bound in order below.
            String hql = String.format("from %s t" + " where t.templDomainId=?" + " and t.templId=?" + " and t.solutionName=?", TlArgsUsingBuffer.class.getName());
            Query qry = session.createQuery(hql);
            qry.setInteger(0, templ.getTemplDomainId());
            qry.setInteger(1, templ.getTemplId());
            qry.setString(2, solutionName);

            List<TlArgsUsingBuffer> datas = qry.list();

            Htool.closeSession(session, errInfo);
            LinkedHashMap<String, TlArgsReg> newArgs = new LinkedHashMap<String, TlArgsReg>();
            // The map is new, but the TlArgsReg objects are the template's own, so they are not
            // changed here; saved values are written into the table only.
            newArgs.putAll(templ.getArgs());
            // Saved values keyed by argument name; if a name appeared in more than one row, the
            // last row read would win.
            Map<String, String> savedValues = new HashMap<String, String>();
            for (TlArgsUsingBuffer d : datas) {
                savedValues.put(d.getArgName(), d.getArgValue());
            }

            // Rebuilding from the template first resets every value to its default, so values
            // typed before the selection are dropped. Example: arguments a and b with defaults 1
            // and 2, and saved rows a=5 and z=7, give a=5 and b=2.
            initJTableFromArgList(newArgs);
            for (int row = 0; row < tableModel.getRowCount(); row++) {
                // Saved names no longer among the template's arguments are skipped. Arguments with
                // no saved row keep the template's default.
                String argName = (String) tableModel.getValueAt(row, 0);
                if (savedValues.containsKey(argName)) {
                    tableModel.setValueAt(savedValues.get(argName), row, 1);
                }
            }

            if (SGlobal.debugLogEnable) {
                log.debug("queryTlArgsUsingBuffer ok.");
            }
        } catch (Exception ex) {
            errInfo.append(String.format("queryTlArgsUsingBuffer  failed. %s : %s.", ex.getClass().getName(), ex.toString()));

            Htool.closeSession(session, errInfo);
            log.error(errInfo.toString());
        }

    }

    @Override
    public void deleteArgUsingBufButton_actionPerformed(ActionEvent e) {
        errInfo.setLength(0);

        String solutionName = (String) argsBufferBox.getSelectedItem();
        if (Stringtool.isStringEmpty(solutionName, false)) {
            JOptionPane.showMessageDialog(this, "参数缓冲未选定，放弃删除", "失败", JOptionPane.ERROR_MESSAGE);
            return;
        }

        // Only an explicit Yes goes on; No or closing the confirmation leaves the data as it is.
        int confirmButton = JOptionPane.showConfirmDialog(this, "参数值方案<" + solutionName + ">将被删除。确认吗？", "删除确认", JOptionPane.YES_NO_OPTION);
        if (confirmButton != JOptionPane.YES_OPTION)
            return;

        Session session = wfSessionManager.getSession(null);
        if (session == null) {
            return;
        }
        Transaction tx = null;
        try {
            tx = session.beginTransaction();
            String hql = String.format("delete from %s t where t.templDomainId=? and t.templId=? and t.solutionName=?", TlArgsUsingBuffer.class.getName());
            Query delQry = session.createQuery(hql);
            delQry.setInteger(0, templ.getTemplDomainId());
            delQry.setInteger(1, templ.getTemplId());
            delQry.setString(2, solutionName);
            delQry.executeUpdate();
            // The item is removed from argsBufferBox only after the commit has succeeded, so a
            // failed delete keeps the name listed.
            tx.commit();
            Htool.closeSession(session, errInfo);

            argsBufferBox.removeItem(solutionName);

            String s = String.format("删除参数方案成功：模板<%s>,参数方案<%s>", templ.getTemplName(), solutionName);
            if (SGlobal.debugLogEnable) {
                log.debug(s);
            }

            JOptionPane.showMessageDialog(this, s, "信息", JOptionPane.INFORMATION_MESSAGE);

        } catch (Exception ex) {
            errInfo.append(String.format("saveTlArgsUsingBuffer failed. %s : %s.", ex.getClass().getName(), ex.toString()));

            // tx is null here if beginTransaction threw, and the name stays in argsBufferBox.
            Htool.closeSessionWithRollback(tx, session, errInfo);
            String s = String.format("删除参数方案失败：模板<%s>,参数方案<%s>。\n错误信息：%s", templ.getTemplName(), solutionName, errInfo.toString());
            log.error(s);
            JOptionPane.showMessageDialog(this, s, "错误信息", JOptionPane.ERROR_MESSAGE);
        }
    }

}
