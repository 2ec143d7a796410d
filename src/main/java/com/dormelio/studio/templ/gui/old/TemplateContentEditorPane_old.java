/*
 * Edits all text contents of one template. wfinit reads the template's content rows from the
 * database in content id order, stores them in the template's content collection, and opens one
 * TemplateTextPane_old tab per row. Those panes are also indexed in contentPanes by content name,
 * which is also the tab title. The argument list acts as a drag source: dragging a name yields the
 * text "${name}" for the text panes to drop in. Deletes go through updateContentData before the UI
 * is changed, and failures are collected in the shared errInfo buffer and logged.
 */
package com.dormelio.studio.templ.gui.old;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.gui.util.I_TextReplaceImplementer;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Stringtool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.pub.wfconst.Const;
import com.dormelio.studio.templ.gui.TemplateManagerPane;
import com.dormelio.studio.templ.gui.TestOutputCodeDialog;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.datatransfer.StringSelection;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragGestureRecognizer;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceDragEvent;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DragSourceEvent;
import java.awt.dnd.DragSourceListener;
import java.awt.dnd.InvalidDnDOperationException;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;

@SuppressWarnings("deprecation")
public class TemplateContentEditorPane_old extends VisualTemplateContentEditorPane_old implements DragSourceListener,
        DragGestureListener, I_TextReplaceImplementer
{
    static final Log log = LogFactory.getLog();

    /**
     * Keyed by content name, the same string used as each tab's title, so lookups by title and by
     * map key agree. A TreeMap keeps the names sorted.
     */
    Map<String, TemplateTextPane_old> contentPanes = new TreeMap<String, TemplateTextPane_old>();
    public TlTemplateReg templ;
    /**
     * Shared error buffer. wfinit and the save handlers clear it, but updateContentData only
     * appends, so messages from several calls can accumulate between resets.
     */
    final StringBuffer errInfo = new StringBuffer();
    /**
     * Supplies the template domain id used in queries and the container that owns the main frame.
     */
    TemplateManagerPane templateManagerPane;

    DragSource dragSource = new DragSource();
    /**
     * Created lazily on the first mouse click in the argument list, not at construction.
     */
    DragGestureRecognizer dragGestureRecognizer = null;

    /**
     * Requires a non-null manager pane; the assert checks this only when assertions are enabled.
     * Tabs are removed before the session is opened, so a false return from a missing session
     * leaves the editor with no tabs.
     */
    public boolean wfinit(TemplateManagerPane templateManagerPane, TlTemplateReg templ)
    {
        assert templateManagerPane != null;
        this.templateManagerPane = templateManagerPane;
        this.templ = templ;
        errInfo.setLength(0);
        tabPane.removeAll();

        argsSP.setPreferredSize(new Dimension(100, 100));

        WfSessionManager wfSessionManager = Htool.getBcaSessionManager(this.errInfo);
        Session session = wfSessionManager.getSession(null);
        if (session == null)
        {
            return false;
        }
        // Cleared before the query so the collection ends up holding exactly the rows loaded now.
        templ.getContents().clear();
        try
        {
            wfSessionManager.loadBStudioPoClasses();
            // The first positional parameter is the domain id and the second is the template id.
            // Ordering by contentId fixes the tab order.
            String hql = String.format("from %s t where  t.templDomainId=? and t.templId=? order by t.contentId",
                    TlTemplateTextReg.class.getName());
            Query qry = session.createQuery(hql);
            qry.setInteger(0, this.templateManagerPane.templDomainId);
            qry.setInteger(1, templ.getTemplId());
            List<TlTemplateTextReg> datas = qry.list();
            // The session is closed as soon as the rows are listed; the panes are built from the
            // detached objects.
            Htool.closeSession(session, this.errInfo);

            contentPanes.clear();
            for (TlTemplateTextReg d : datas)
            {
                templ.getContents().put(d);

                TemplateTextPane_old contentPane = new TemplateTextPane_old();
                contentPane.wfinit(templateManagerPane, templ, d, false);
                tabPane.add(d.getContentName(), contentPane);

                contentPanes.put(d.getContentName(), contentPane);
            }

            return true;
        } catch (Exception ex)
        {
            errInfo.append(String.format("queryTlTemplateContentReg  failed. %s : %s.", ex.getClass().getName(), ex
                    .toString()));
            Htool.closeSession(session, this.errInfo);

            log.error(this.errInfo.toString());

            return false;
        }
    }

    /**
     * Rebuilds the list from scratch, so the list order follows the iteration order of the
     * template's argument map.
     */
    public void refreshArgsList()
    {
        listModel.clear();
        for (TlArgsReg arg : this.templ.getArgs().values())
        {
            listModel.addElement(arg.getArgName());
        }

    }

    @Override
    public void argsJList_keyReleased(KeyEvent e)
    {

    }

    /**
     * Drag gestures are recognized only after this first click registers the recognizer. One
     * recognizer is kept for the list, and later clicks reuse it.
     */
    @Override
    public void argsJList_mouseClicked(MouseEvent e)
    {
        if (dragGestureRecognizer == null)
        {
            dragGestureRecognizer = dragSource.createDefaultDragGestureRecognizer(argsJList, DnDConstants.ACTION_COPY, this);
        }
    }

    /**
     * The selected tab is null when there are no tabs, and then nothing happens.
     */
    @Override
    public void deleteButton_actionPerformed(ActionEvent e)
    {
        TemplateTextPane_old contentPane = (TemplateTextPane_old) tabPane.getSelectedComponent();
        if (contentPane == null)
        {
            return;
        }

        TlTemplateTextReg content = contentPane.content;
        int i = JOptionPane.showConfirmDialog(this, "模板<" + this.templ.getTemplName() + ">内容<" + content.getContentId()
                + ">将被删除。确认吗？", "删除确认", JOptionPane.YES_NO_OPTION);
        // In JOptionPane, YES_OPTION and OK_OPTION are both 0, so choosing Yes passes this test.
        if (i != JOptionPane.OK_OPTION)
        {
            return;
        }

        assert contentPanes.containsKey(content.getContentName());

        // The database delete runs before the tab and map entry are removed, and only a successful
        // delete removes them.
        if (!this.updateContentData(content, Const.DataAction.Delete))
        {
            return;
        }

        this.tabPane.remove(contentPane);
        this.contentPanes.remove(content.getContentName());
    }

    public void exitButton_actionPerformed(ActionEvent e)
    {

    }

    @Override
    public void newButton_actionPerformed(ActionEvent e)
    {
        String contentName = JOptionPane.showInputDialog(this, "请输入内容名称", "输入", JOptionPane.QUESTION_MESSAGE);
        while (!Stringtool.isStringEmpty(contentName, false))
        {
            if (!contentPanes.containsKey(contentName))
            {
            	log.error("改造未完：此处应增加内容id自动生成器。");
            	int contentId = 0;
            	int syntaxTypeId = 0;
                throw new RuntimeException("此处为3.2.0改造:2006-07-12。未完成");
            } else
            {
                contentName = JOptionPane.showInputDialog(this, "内容编号 " + contentName + " 已经存在。请重新输入", "输入",
                        JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    @Override
    public void propertyButton_actionPerformed(ActionEvent e)
    {

    }

    @Override
    public void renameButton_actionPerformed(ActionEvent e)
    {

    }

    @Override
    public void tabPane_mouseClicked(MouseEvent e)
    {

    }

    /**
     * Runs the action inside one transaction and returns true only when no exception occurs.
     * Insert and Delete also update the template's in-memory content collection before the commit.
     * A null session returns false without opening a transaction. Exceptions append to errInfo,
     * roll back and log.
     */
    boolean updateContentData(TlTemplateTextReg content, Const.DataAction dataAction)
    {
        WfSessionManager wfSessionManager = Htool.getBcaSessionManager(this.errInfo);
        Session session = wfSessionManager.getSession(null);
        if (session == null)
        {
            return false;
        }
        Transaction tx = null;
        try
        {
            tx = session.beginTransaction();

            if (content.getContentText().length() == 0)
            {
                throw new RuntimeException("此处为3.2.0改造:2006-07-12。未完成");
            }
            switch (dataAction)
            {
            case Insert:
                session.save(content);

                this.templ.getContents().put(content);
                break;
            case Update:
                session.update(content);
                break;
            case Delete:
                // The delete matches one row by domain id, template id and content id, with the
                // values formatted directly into the query text.
                String hql = String.format(
                        "delete from %s t where t.templDomainId=%d and t.templId = %d and t.contentId = '%s'",
                        TlTemplateTextReg.class.getName(), this.templateManagerPane.templDomainId, content
                                .getTemplId(), content.getContentId());
                session.createQuery(hql).executeUpdate();

                this.templ.getContents().remove(content);
                break;
            default:
                break;
            }
            Htool.closeSessionWithCommit(tx, session, this.errInfo);

            // Debug output is written only when the global debug flag is on.
            if (SGlobal.debugLogEnable)
            {
                log.debug("%s TlTemplateContentReg  ok: %s.", dataAction, content.getTemplId());
            }
            return true;
        } catch (Exception ex)
        {
            errInfo.append(String.format("%s TlTemplateContentReg failed(%s). %s : %s.", dataAction, content
                    .getTemplId(), ex.getClass().getName(), ex.toString()));
            Htool.closeSessionWithRollback(tx, session, this.errInfo);

            log.error(this.errInfo.toString());

            return false;
        }
    }

    @Override
    public void saveButton_actionPerformed(ActionEvent e)
    {
        this.errInfo.setLength(0);

        TemplateTextPane_old contentPane = (TemplateTextPane_old) tabPane.getSelectedComponent();
        if (contentPane == null)
        {
            return;
        }

        TlTemplateTextReg content = contentPane.content;
        throw new RuntimeException("此处为3.2.0改造:2006-07-12。未完成");
    }

    /**
     * Does nothing until wfinit has set a template. The dialog is modal and owned by the main
     * frame, so setVisible blocks until it is closed.
     */
    @Override
    public void testButton_actionPerformed(ActionEvent e)
    {
        if (this.templ == null)
        {
            return;
        }
        AbstractApp app = AbstractApp.getApp();
        String s = "模板代码输出： " + this.templ.getTemplName();
        TestOutputCodeDialog dlg = new TestOutputCodeDialog(this.templateManagerPane.container.getWinApp()
                .getMainFrame(), s, true);
        dlg.setBounds(app.getCenterBounds(800, 700));
        // Passes the live pane map, so the dialog works from the current panes.
        dlg.wfinit(this.templ, this.contentPanes);
        dlg.setVisible(true);
    }

    /**
     * Wraps the selected argument name as a placeholder. For example, "userName" becomes
     * "${userName}". With no selection, no drag starts. If the drag cannot start, the exception is
     * only logged as a warning.
     */
    @Override
    public void dragGestureRecognized(DragGestureEvent dge)
    {
        String s = (String) this.argsJList.getSelectedValue();
        if (s == null)
        {
            return;
        }
        StringSelection stringSelection = new StringSelection("${" + s + "}");
        try
        {

            this.dragSource.startDrag(dge, DragSource.DefaultCopyDrop, stringSelection, this);
        } catch (InvalidDnDOperationException ex)
        {
            log.warn("%s error: %s - %s", this.getClass().getName(), ex.getClass().getName(), ex.toString());
        }

    }

    @Override
    public void dragEnter(DragSourceDragEvent dsde)
    {

    }

    @Override
    public void dragOver(DragSourceDragEvent dsde)
    {

    }

    @Override
    public void dropActionChanged(DragSourceDragEvent dsde)
    {

    }

    @Override
    public void dragExit(DragSourceEvent dse)
    {

    }

    @Override
    public void dragDropEnd(DragSourceDropEvent dsde)
    {

    }

    /**
     * Finds the target pane by tab title, which matches the content name. The old text is not
     * used: the pane's whole text becomes newText. Errors go to the caller's buffer, not to the
     * field.
     */
    public boolean replaceText(String title, String oldText, String newText, StringBuffer errInfo)
    {
        TemplateTextPane_old contentPane = (TemplateTextPane_old) Uitool.getTabPaneComponent(tabPane, title);
        if (contentPane == null)
        {
            errInfo.append("TemplateContentPane ").append(title).append(" not found.");
            return false;
        }
        contentPane.setText(newText);
        return true;
    }

    @Override
    public void saveAllButton_actionPerformed(ActionEvent e)
    {
        this.errInfo.setLength(0);
        int successUpdates = 0;

        Component[] components = this.tabPane.getComponents();
        for (Component comp : components)
        {
            assert comp instanceof TemplateTextPane_old;
            TemplateTextPane_old contentPane = (TemplateTextPane_old) comp;

            TlTemplateTextReg content = contentPane.content;
            throw new RuntimeException("此处为3.2.0改造:2006-07-12。未完成");
        }

        String s = String.format("内容<%s>保存完毕. 成功保存了<%d>个内容.", this.templ.getTemplName(), successUpdates);
        if (this.errInfo.length() != 0)
        {
            s += "\n错误信息：" + this.errInfo.toString();
        }
        // The warning icon is used when errInfo holds any text; otherwise the information icon is
        // shown.
        JOptionPane.showMessageDialog(this, s, "信息", (errInfo.length() == 0) ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE);

    }

    public void compareTool(String text01, String fileName01, String text02, String fileName02)
    {
    }

}
