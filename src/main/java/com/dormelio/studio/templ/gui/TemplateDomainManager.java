/*
 * Loads every domain registration ordered by dispSerial with HQL and adds one TemplateManagerPane
 * tab per domain, titled with the domain name. The constructor runs wfinit immediately and ignores
 * its result. The session is closed right after the query, on both the success and the failure
 * path, before any pane is built. The exit button closes the owning container.
 */
package com.dormelio.studio.templ.gui;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.pub.db.WfSessionManager;
import com.dormelio.pub.gui.I_WfPaneContainer;
import com.dormelio.pub.tools.Htool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.event.ActionEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.hibernate.Query;
import org.hibernate.Session;

public class TemplateDomainManager extends VisualTemplateDomainManager_old
{
    static final Log log = LogFactory.getLog();
    final StringBuffer errInfo = new StringBuffer();
    private WfSessionManager wfSessionManager;
    final I_WfPaneContainer container;
    Map<String,TlDomainReg> domains = new HashMap<String,TlDomainReg>();

    /**
     * Creates new form TemplateDomainManager
     */
    public TemplateDomainManager(I_WfPaneContainer container_)
    {
        super();
        container = container_;
        wfinit();
    }

    /**
     * @return true if success
     */
    boolean wfinit()
    {
        // Gives the exit button an icon and a caption before any database work, so it is ready
        // even if loading fails.
        Wftool.setToolButtonIcon(exitButton,"exit.gif","退出","");
        
        wfSessionManager = Htool.getBcaSessionManager(errInfo);
        Session session = wfSessionManager.getSession(errInfo);
        // Returns false with no tabs added when no session can be opened.
        if (session == null) return false;
        
        try
        {
            // Called before the query is built.
            wfSessionManager.loadBStudioPoClasses();
        	
            String hql = String.format("from %s t order by t.dispSerial",TlDomainReg.class.getName());
            Query qry = session.createQuery(hql);
            List<TlDomainReg> datas = qry.list();
            // The session is closed before the panes are created, so a TemplateManagerPane
            // constructor gets no use of this session.
            Htool.closeSession(session,errInfo);
            
            for (TlDomainReg d : datas)
            {
            	TemplateManagerPane pane = new TemplateManagerPane(container,d.getTemplDomainId());
            	tabPane.add(d.getDomainName(),pane);
            	// Applies the current look and feel to the newly built pane.
            	SwingUtilities.updateComponentTreeUI(pane);
            }
            if(SGlobal.debugLogEnable) log.debug("queryTlDomainReg ok.");
            return true;
        }
        catch(Exception ex)
        {
            errInfo.append(String.format("queryTlDomainReg  failed. %s : %s.",ex.getClass().getName(),ex.toString()));
            // Closes the session on the failure path as well, and the error is logged but not
            // shown in a dialog.
            Htool.closeSession(session,errInfo);
            log.error(errInfo.toString());

            return false;
        }
    }
    @Override
    public void exitButton_actionPerformed(ActionEvent e)
    {
    	container.close();
    }
}
