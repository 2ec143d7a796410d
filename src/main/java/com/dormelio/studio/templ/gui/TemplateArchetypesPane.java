/*
 * Shows a template registration's archetype texts as tabs and turns them into template content
 * through a replace dialog. wfinit stores the manager pane and template, clears the shared error
 * buffer and the tabs, opens a session, and builds a text tab from the template's contents. The
 * generate buttons pair each archetype tab with the template editor tab that has the same title,
 * then pass the current text and the generated text to a TextReplaceDialog. The save buttons open
 * a Hibernate transaction; on an exception they roll back, log and show an error dialog.
 */
package com.dormelio.studio.templ.gui;

import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.gui.util.TextReplaceDialog;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.studio.templ.gui.old.TemplateTextPane_old;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JOptionPane;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 原型管理界面。
 */
public class TemplateArchetypesPane extends VisualTemplateArchetypesPane
{
    static final Log log = LogFactory.getLog();
    /**
     * 存放同类型正在编辑的内容窗。
     */
    Map<String, TemplateTextPane_old> archetypePanes = new TreeMap<String, TemplateTextPane_old>();
    /**
     * 被编辑的模板注册Po。
     */
    TlTemplateReg templ;
    /**
     * Collects error text from the session helpers and handlers; wfinit and both save handlers
     * clear it at their start, while the generate and clear handlers leave it untouched.
     */
    final StringBuffer errInfo = new StringBuffer();
    /**
     * 模板管理器。
     */
    TemplateManagerPane templateManagerPane;
    
	/**
	 * 初始化。
	 */
	public boolean wfinit(TemplateManagerPane templateManagerPane_,TlTemplateReg templ_)
	{
        // Only checked when assertions are enabled; without that, a null manager would surface
        // later when the generate handlers read templateEditorPane.
        assert templateManagerPane_ != null;
		templateManagerPane = templateManagerPane_;
		templ = templ_;
		// Clearing the buffer and every tab first means a repeated call, such as from cancel,
		// rebuilds the tabs instead of adding to them.
		errInfo.setLength(0);
        tabPane.removeAll();
		
		WfSessionManager wfSessionManager = Htool.getBcaSessionManager(errInfo);
		Session session = wfSessionManager.getSession(null);
		// On failure the method returns false with the tabs already emptied.
		if (session == null) return false;
		
        Iterator iter = templ.getContents().values().iterator();
		// This is an if, not a loop, so only the first entry of the contents map gets a tab.
		if (iter.hasNext())
        {
			TlTemplateTextReg content = (TlTemplateTextReg)iter.next();
			TemplateTextPane_old textPane = new TemplateTextPane_old();
			textPane.wfinit(templateManagerPane,templ,content,true);
			tabPane.add(content.getContentName(),textPane);
		    
	    	throw new RuntimeException("此处为3.2.0改造:2006-07-12。未完成");
        }
		return true;
	}
    
	/**
	 * 取消按钮事件。重新初始化此界面。
	 * @param e
	 */
    @Override
    public void cancelButton_actionPerformed(ActionEvent e)
    {
    	// Reloads from the same templ object and ignores the boolean result, so a failed reload
    	// shows nothing to the user.
    	wfinit(templateManagerPane,templ);
    }
    
    /**
     * 保存(当前页面的)原型内容注册Pos
     */
    @Override
    public void saveButton_actionPerformed(ActionEvent e)
    {
		errInfo.setLength(0);

		// getSelectedComponent returns null when there are no tabs, which the next line handles.
		TemplateTextPane_old textPane = (TemplateTextPane_old)tabPane.getSelectedComponent();
		if (textPane == null) return;
		
		
		TlTemplateTextReg content = textPane.content; 
		assert archetypePanes.containsKey(content.getContentId());
    	
		WfSessionManager wfSessionManager = Htool.getBcaSessionManager(errInfo);
		Session session= wfSessionManager.getSession(errInfo);
		if (session == null) return;
    	
    	Transaction tx = null;
    	
    	try
		{
    		tx=session.beginTransaction();
    		
        	throw new RuntimeException("此处为3.2.0改造:2006-07-12。未完成");
		}
    	catch(Exception ex)
		{
			errInfo.append(String.format("saveTlTemplateArchetypeReg failed. %s : %s.",ex.getClass().getName(),ex.toString()));
			// tx is still null if beginTransaction itself threw, so the helper receives both the
			// transaction and the session to close.
			Htool.closeSessionWithRollback(tx,session,errInfo);
            log.error(errInfo.toString());
			
			JOptionPane.showMessageDialog(
					this,
					"原型<" + content.getContentId() + ">保存错误：\n" + errInfo.toString(),
					 "错误",
					JOptionPane.ERROR_MESSAGE);
			return;
		}
    }
    
    /**
     * 确认聚焦的原型，生成当前聚焦的模板内容。
     */
    @Override
    public void createFocusTemplateButton_actionPerformed(ActionEvent e)
    {
        int i = tabPane.getSelectedIndex();
        // getSelectedIndex is -1 when no tab is selected or the pane is empty.
        if (i < 0) return;

        // 原型。
        TemplateTextPane_old archetypeContentPane = (TemplateTextPane_old)tabPane.getComponentAt(i);
        assert archetypeContentPane != null;
        String title = tabPane.getTitleAt(i);

        // 当前模板标题对应的内容。
        TemplateTextPane_old tempContentPane = (TemplateTextPane_old)Uitool.getTabPaneComponent(templateManagerPane.templateEditorPane.tabPane, title);
        assert tempContentPane != null;
        
        // 刷新原型替换优先级。
		templ.refreshArchetypeRepPriority();

		// A new dialog is built on each click, owned by the application's main frame and titled
		// with the template name.
		TextReplaceDialog textReplaceDialog = new TextReplaceDialog(
                templateManagerPane.container.getWinApp().getMainFrame(),
                "模板更新：" + templ.getTemplName(),
				true);
		textReplaceDialog.wfinit(templateManagerPane.templateEditorPane);
		
		// Each replace item holds the tab title, the template's current text and the text
		// generated from the archetype, so the dialog can show both sides.
		textReplaceDialog.addReplaceItem(
				title,
            tempContentPane.getText(),
                templ.creatContentFromArchetype(archetypeContentPane.getText()));

    	textReplaceDialog.setBounds(Layouttool.getCenterBounds(1024,768));
		textReplaceDialog.setVisible(true);
    }

    /**
     * 根据全部原型生成模板内容。
     */
    @Override
    public void createAllTemplateButton_actionPerformed(ActionEvent e)
    {
        // 刷新原型替换优先级。
		templ.refreshArchetypeRepPriority();

		TextReplaceDialog textReplaceDialog = new TextReplaceDialog(
                templateManagerPane.container.getWinApp().getMainFrame(),
                "模板更新：" + templ.getTemplName(),
				true);
		textReplaceDialog.wfinit(templateManagerPane.templateEditorPane);
		
        // Adds one replace item per archetype tab to a single dialog; for example, three archetype
        // tabs give three items to review together.
        for (int i = 0; i < tabPane.getComponentCount(); i++)
        {
        	// 原型。
            TemplateTextPane_old archetypeContentPane = (TemplateTextPane_old)tabPane.getComponentAt(i);
            assert archetypeContentPane != null;
            String title = tabPane.getTitleAt(i);

	        // 当前模板标题对应的内容。
	        TemplateTextPane_old tempContentPane = (TemplateTextPane_old)Uitool.getTabPaneComponent(templateManagerPane.templateEditorPane.tabPane, title);
	        assert tempContentPane != null;
	        
			textReplaceDialog.addReplaceItem(
					title,
                tempContentPane.getText(),
                    templ.creatContentFromArchetype(archetypeContentPane.getText()));
	        }
    	textReplaceDialog.setBounds(Layouttool.getCenterBounds(1024,768));
		textReplaceDialog.setVisible(true);
    }
    /**
     * 保存模板Po下所有原型内容注册Pos。
     */
    @Override
    public void saveAllButton_actionPerformed(ActionEvent e)
    {
		errInfo.setLength(0);
		// Shown in the closing summary.
		int ct = 0;//记录成功更新数。
		
		WfSessionManager wfSessionManager = Htool.getBcaSessionManager(errInfo);
		Session session= wfSessionManager.getSession(errInfo);
		if (session == null) return;
    	
    	Transaction tx = null;
    	
    	try
		{
    		tx=session.beginTransaction();
	        
	        for (Component comp : tabPane.getComponents())
	        {
	        	assert comp instanceof TemplateTextPane_old;
	        	TemplateTextPane_old textPane = (TemplateTextPane_old)comp;
	        	TlTemplateTextReg content = textPane.content; 
	        	
            	throw new RuntimeException("此处为3.2.0改造:2006-07-12。未完成");
            }

			// The commit runs only after every tab has been processed, so all tabs are saved in
			// one transaction.
			Htool.closeSessionWithCommit(tx,session,errInfo);
		}
    	catch(Exception ex)
		{
			errInfo.append(String.format("saveTlTemplateArchetypeReg failed. %s : %s.",ex.getClass().getName(),ex.toString()));
			Htool.closeSessionWithRollback(tx,session,errInfo);
            log.error(errInfo.toString());

			JOptionPane.showMessageDialog(
                    this,
                    "模板<" + templ.getTemplId() + ">原型保存错误：\n" + errInfo.toString(),
					"错误",
					JOptionPane.ERROR_MESSAGE);
			// Returning here skips the summary dialog, so the user sees only the error.
			return;
		}

		String info = String.format("模板<%s>保存原型完毕. 成功保存了<%d>个原型内容.",templ.getTemplId(),ct);
		// Errors reported while committing still reach the summary. For example, ct 0 with an
		// empty buffer gives an information icon, and any buffered text gives a warning icon with
		// the text appended.
		if (errInfo.length() != 0) info += "\n错误信息：" + errInfo.toString();
		JOptionPane.showMessageDialog(
				this,
				info,
				"信息",
				errInfo.length() == 0 ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.WARNING_MESSAGE);
    }

	/**
	 * 清空模板下全部原型内容。
     */
    @Override
    public void clearAllTextButton_actionPerformed(ActionEvent e)
    {
        for (Component comp : tabPane.getComponents())
        {
            assert comp instanceof TemplateTextPane_old;
            TemplateTextPane_old contentPane = (TemplateTextPane_old)comp;
            // Each tab's text becomes a single space; this only changes the panes and saves
            // nothing.
            contentPane.setText(" ");
        }
    }
}
