/*
 * Builds an editor panel for a list of news items (articles). A toolbar at the top holds refresh,
 * up, down, new and delete buttons, and each button delegates to the shared JTableWorkPanel or to
 * its WxNewsItemJTableModel. wfinit places the work panel in the centre and attaches a row editor
 * form to the east side; that form writes through the same model. Callers fill the table with
 * loadNewsItem, which parses article text into items and replaces every row. They read the table
 * back with getArticles, which serializes the current rows, and getArticleCount. The model is the
 * single state shared by the table, the row editor and these accessors.
 */
package com.dormelio.agent.weixin.design.sub;

import com.dormelio.agent.weixin.bo.WxNewsItem;
import com.dormelio.agent.weixin.toolkit.Wxtools;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.tools.Wftool;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JPanel;

public class WxNewsItemJTableForm extends JPanel{
	/**
	 * A single model instance backs the work panel, the row editor and the load and export
	 * methods, so their edits stay consistent.
	 */
	WxNewsItemJTableModel tableModel=new WxNewsItemJTableModel(); 		
	JTableWorkPanel<WxNewsItem> tableWorkPanel=new JTableWorkPanel<WxNewsItem>(tableModel,false,true);
	/**
	 * Created in wfinit, after the work panel exists.
	 */
	WxNewsItemRowEditorForm ep ;	
	
	public WxNewsItemJTableForm() {
		// initComponents must run first, because wfinit sets icons on the buttons it creates.
		initComponents();
		wfinit();		
	}

	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {
          jPanel1 = new javax.swing.JPanel();
          jToolBar1 = new javax.swing.JToolBar();
          refreshButton = new javax.swing.JButton();
          upButton = new javax.swing.JButton();
          downButton = new javax.swing.JButton();
          newButton = new javax.swing.JButton();
          deleteButton = new javax.swing.JButton();

          // The toolbar goes in NORTH here; wfinit later fills CENTER with the table work panel.
          setLayout(new java.awt.BorderLayout());

          jPanel1.setLayout(new java.awt.BorderLayout());

          jToolBar1.setRollover(true);

          refreshButton.setText("刷新");
          refreshButton.setFocusable(false);
          refreshButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
          refreshButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
          refreshButton.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(java.awt.event.ActionEvent evt) {
                          refreshButtonActionPerformed(evt);
                  }
          });
          jToolBar1.add(refreshButton);

          upButton.setText("up");
          upButton.setFocusable(false);
          upButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
          upButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
          upButton.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(java.awt.event.ActionEvent evt) {
                          upButtonActionPerformed(evt);
                  }
          });
          jToolBar1.add(upButton);

          downButton.setText("down");
          downButton.setFocusable(false);
          downButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
          downButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
          downButton.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(java.awt.event.ActionEvent evt) {
                          downButtonActionPerformed(evt);
                  }
          });
          jToolBar1.add(downButton);

          newButton.setText("new");
          newButton.setFocusable(false);
          newButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
          newButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
          newButton.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(java.awt.event.ActionEvent evt) {
                          newButtonActionPerformed(evt);
                  }
          });
          jToolBar1.add(newButton);

          deleteButton.setText("del");
          deleteButton.setFocusable(false);
          deleteButton.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
          deleteButton.setVerticalTextPosition(javax.swing.SwingConstants.BOTTOM);
          deleteButton.addActionListener(new java.awt.event.ActionListener() {
                  public void actionPerformed(java.awt.event.ActionEvent evt) {
                          deleteButtonActionPerformed(evt);
                  }
          });
          jToolBar1.add(deleteButton);

          jPanel1.add(jToolBar1, java.awt.BorderLayout.CENTER);

          add(jPanel1, java.awt.BorderLayout.NORTH);

	}// </editor-fold>//GEN-END:initComponents

	private void refreshButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Refresh goes to the model's refreshAll, which in WxNewsItemJTableModel returns true and
		// leaves the rows as they are.
		tableModel.refreshAll();
	}

	private void upButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Moving rows changes their display order only; each item's idx field is left unchanged by
		// this call.
		tableWorkPanel.selectedRowsUp();
	}

	private void downButtonActionPerformed(java.awt.event.ActionEvent evt) {
		tableWorkPanel.selectedRowsDown();
	}

	private void newButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Row creation is left to the work panel, which works with the shared model.
		tableWorkPanel.createNewRow();
	}

	private void deleteButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// Deletion is left to the work panel; the model builds the confirmation text in
		// getDeleteWarnMessage.
		tableWorkPanel.deleteSelectedRows();
	}


	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton deleteButton;
	private javax.swing.JButton downButton;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JToolBar jToolBar1;
	private javax.swing.JButton newButton;
	private javax.swing.JButton refreshButton;
	private javax.swing.JButton upButton;
	// End of variables declaration//GEN-END:variables


	private void wfinit() {
		tableWorkPanel.setMainLayoutType(1, 0);
		add(tableWorkPanel,BorderLayout.CENTER);
		Wftool.setToolButtonIcon(upButton, "up.gif", "上移", "");
		Wftool.setToolButtonIcon(downButton, "down.gif", "下移", "");
		Wftool.setToolButtonIcon(refreshButton, "refresh.gif", "刷新", "");
		Wftool.setToolButtonIcon(newButton, "new.gif", "新建", "");
		Wftool.setToolButtonIcon(deleteButton, "delete.gif", "删除", "");

		ep = new WxNewsItemRowEditorForm();
		// Wiring the editor to tableModel makes its edits land on the same beans the table shows.
		ep.setTableDataHandler(tableModel);
		// Registered under the key "rowedit" and docked on the east side of the work panel.
		tableWorkPanel.addRowEditPanel("rowedit", ep, BorderLayout.EAST);
	}
	

	/**
	 * 解析XML内容
	 * 
	 * @param articles
	 */
	public void loadNewsItem(String articles) {
		// The parsed list replaces all existing rows; a null list leaves the table empty, because
		// loadArticles clears first.
		List<WxNewsItem> articleList = Wxtools.parseNewsItem(articles);
		tableModel.loadArticles(articleList);
	}
	
	/**
	 * 获取图文个数
	 */
	public String getArticleCount() {
		// The count is the current row count, returned as a decimal string, such as "3" for three
		// rows.
		return tableModel.getArticleCount();
	}
	
	/**
	 * 获取图文内容
	 */
	public String getArticles() {
		// Produced from the beans currently in the model, so unsaved deletions and reordering are
		// reflected.
		return tableModel.getArticles();
	}

}
