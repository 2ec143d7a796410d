/*
 * Left-hand ETL panel with two collapsible task panes: a database pane holding a curtain pane of
 * per-alias database object trees, and a file-table pane holding one file-table tree. The
 * constructor builds the widgets and then loads the file-table tree. The select-DB item of the
 * database pane's popup menu opens a selection dialog and adds one tree per newly chosen alias.
 * showingDbPanels records those aliases so that a repeated choice is skipped. onInit only turns on
 * curtain animation.
 */
package com.dormelio.agent.dagent.de.fb.etl;

import com.dormelio.agent.dagent.fb.DatabaseObjectTreePane;
import com.dormelio.agent.dagent.fb.HdcSelectionDialog;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.meta.file.gui.MF_FileFormatPanel;
import com.dormelio.studio.meta.file.gui.MF_FileTableTreePanel;
import com.dormelio.studio.pub.ui.CurtainPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXTaskPane;
import org.jdesktop.swingx.JXTaskPaneContainer;

/**
 * ETL左侧数据库连接窗口
 */
public class EtlDbObjTreeForm extends JPanel
{
    /**构造器**/
    public EtlDbObjTreeForm()
    {
        // initComponents must run first, because wfinit adds to fileTableTaskPane, which stays
        // null until initComponents creates it.
        initComponents();
        
        wfinit();
    }

    /**底层数据库对象树初始化**/
    void onInit(StringBuffer errInfo)
    {
        // EtlDockForm.onInit calls this method, and it only enables animation; errInfo is left
        // untouched.
        dbCurtainPane.setAnimated(true);
    }
    
    /**文件表右键弹出菜单**/
    private JPopupMenu popOnFileTableCurtainPane;
    private JMenuItem miManageFileTable;
    private JPopupMenu popOnDataBaseCurtainPane;
    private JMenuItem miSelectDatabase;
    private CurtainPane dbCurtainPane;
    private JXTaskPane dbTaskPane;
    private JXTaskPane fileTableTaskPane;
    private JScrollPane jScrollPane1;
    private JXTaskPaneContainer jXTaskPaneContainer1;

    /**初始化窗口控件**/
    
    @SuppressWarnings("unchecked")
    private void initComponents()
    {
    	popOnFileTableCurtainPane = new JPopupMenu();
        miManageFileTable = new JMenuItem();
        popOnDataBaseCurtainPane = new JPopupMenu();
        miSelectDatabase = new JMenuItem();
        jScrollPane1 = new JScrollPane();
        jXTaskPaneContainer1 = new JXTaskPaneContainer();
        dbTaskPane = new JXTaskPane();
        dbCurtainPane = new CurtainPane();
        fileTableTaskPane = new JXTaskPane();

        miManageFileTable.setText("管理文件表");
        miManageFileTable.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                miManageFileTableActionPerformed(evt);
            }
        });
        popOnFileTableCurtainPane.add(miManageFileTable);

        miSelectDatabase.setText("选择DB");
        miSelectDatabase.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                miSelectDatabaseActionPerformed(evt);   
            }
        });
        popOnDataBaseCurtainPane.add(miSelectDatabase);

        setLayout(new BorderLayout());

        jXTaskPaneContainer1.setBorder(null);

        dbTaskPane.setBackground(new Color(0, 153, 153));
        dbTaskPane.setExpanded(false);
        dbTaskPane.setTitle("数据库");
        // Right-clicking the database pane shows the menu whose single item opens the data source
        // selection.
        dbTaskPane.setComponentPopupMenu(popOnDataBaseCurtainPane);

        dbCurtainPane.setBackground(new Color(0, 102, 102));
        dbCurtainPane.setPreferredSize(new Dimension(150, 400));

        dbTaskPane.getContentPane().add(dbCurtainPane);

        jXTaskPaneContainer1.add(dbTaskPane);

        fileTableTaskPane.setExpanded(false);
        fileTableTaskPane.setTitle("文件表");
        fileTableTaskPane.setComponentPopupMenu(popOnFileTableCurtainPane);
        jXTaskPaneContainer1.add(fileTableTaskPane);

        jScrollPane1.setViewportView(jXTaskPaneContainer1);

        add(jScrollPane1, BorderLayout.CENTER);
    }

    /**显示文件表管理弹窗**/
    private void miManageFileTableActionPerformed(ActionEvent evt)
    {
    	MF_FileFormatPanel panel = new MF_FileFormatPanel();
    	panel.work();
    }
  
    /**
     * Aliases whose tree is already in dbCurtainPane; nothing here removes entries, so each alias
     * is added at most once.
     */
    final List<String> showingDbPanels=new ArrayList<String>();
    /**显示数据库查看器(弹窗选择目标数据库)**/
    private void miSelectDatabaseActionPerformed(ActionEvent evt)
    {
    	// When debug is true the dialog is never shown: two fixed aliases take the place of the
    	// user's choice, and each new tree loads its objects at once.
    	boolean debug=false;
    	BStudioApp app=BStudioApp.getApp();
    	HdcSelectionDialog sdlg=new HdcSelectionDialog(app.getMainFrame(),true);
    	sdlg.setBounds(app.getCenterBounds(400, 300));
    	sdlg.setTitle("ETL:数据源选择");
    	sdlg.wfinit();
    	if (debug){
    		sdlg.getSelectedAliases().add("test01");
    		sdlg.getSelectedAliases().add("test02");    		
    	}else{
            sdlg.setVisible(true);    		
    	}
    	
    	for(String alias : sdlg.getSelectedAliases()){
    		// Example: choosing A and B, and later A and C, adds panes for A and B, then only for
    		// C.
    		if (showingDbPanels.contains(alias)){
    			continue;
    		}      
    		DatabaseObjectTreePane dbTreePanel=new DatabaseObjectTreePane();
    		dbTreePanel.setAlias(alias);
    		// Each alias gets its own curtain pane titled with the alias; the tree is added first,
    		// then wfinit and setVisibleChildren configure it.
    		dbCurtainPane.addPane("数据连接:"+alias, dbTreePanel);
    		dbTreePanel.wfinit();
    		dbTreePanel.setVisibleChildren(true,true,false,true);
    		if (debug){
    			dbTreePanel.refreshDbObjects();
    		}
    		showingDbPanels.add(alias);
    	}
    	// The UI of the curtain pane is refreshed so the newly added trees are painted, then the
    	// database pane is expanded to show them.
    	SwingUtilities.updateComponentTreeUI(dbCurtainPane);
    	dbTaskPane.setExpanded(true);
    }

    /**窗口装载**/
    private void wfinit()
    {
        // The file-table tree is built once, when the panel is constructed, and loaded by refresh;
        // updateUI then repaints the pane.
        MF_FileTableTreePanel ftTreePanel=new MF_FileTableTreePanel();
        fileTableTaskPane.add(ftTreePanel);
        ftTreePanel.refresh();
        fileTableTaskPane.updateUI();
    }
}
