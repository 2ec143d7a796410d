/*
 * Shows node log trails in a table and, on a double-click, fills a tabbed detail area below it
 * with basic properties, input/output bindings and a viewer component built from the trail's
 * parser registration. wfinit must run first, because it sets the column widths, places the
 * sub-panels and assigns blogTool, which row loading and the double-click handler both use.
 * fillResult loads the rows, looking up each flow name through blogTool. Pressing Delete, after
 * confirmation, removes the selected trails and their bindings through the persistence client,
 * then drops the rows from the table from the bottom up.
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
import com.dormelio.pub.db.ParaBindedHql;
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
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.sql.Timestamp;
import java.util.List;
import java.util.Queue;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.JXTitledPanel;

public class BcaDbg_BLogResultPanel extends JPanel {
    final static Log log = LogFactory.getLog();
	final BStudioApp app = BstudioGlobal.getApp();
	private BLogTool blogTool ;
    BcaDbg_BLogBasicPanel bLogBasicPanel = new BcaDbg_BLogBasicPanel();
    BcaDbg_BLogNodeBindingPanel blogNodeBindingPanel = new BcaDbg_BLogNodeBindingPanel();
    final MyTableModel tableModel = new MyTableModel();
    
    private static BcaDbg_BLogResultPanel inst = null;

	/**
	 * Creates the shared instance on the first call only, and does not call wfinit, so callers
	 * must still run it once.
	 */
	public static BcaDbg_BLogResultPanel getDefault() {
		if (inst == null) {
			inst = new BcaDbg_BLogResultPanel();
		}
		return inst;
	}    

    public BcaDbg_BLogResultPanel() {
        initComponents();
   }

   /**
    * Only the Delete key acts, and only after the user confirms the dialog; any other key is
    * ignored.
    */
   private void blogsTableKeyReleased(java.awt.event.KeyEvent evt) {
	if(evt.getKeyCode()==KeyEvent.VK_DELETE){
		boolean b = Wftool.confirmDialog("小心", "删除选择的日志。确认吗?");
		if(!b) return;
		deleteSelectedBLogs();
	}
	}

	/**
	 * Acts only on a left double-click. The detail area is cleared first, so an earlier viewer
	 * does not stay on screen when the new row has no parser or no usable viewer.
	 */
	private void blogsTableMouseClicked(java.awt.event.MouseEvent evt) {
		if(SwingUtilities.isLeftMouseButton(evt)&&evt.getClickCount()>1){
			clearBlogDetailPanel();
			int row = blogsTable.getSelectedRow();
			if(row==-1) return;
			// Column 0 holds the trail object itself, as stored by MyTableModel.addRow.
			WflogNodeTrail t = (WflogNodeTrail) tableModel.getValueAt(row, 0);
			bLogBasicPanel.rebind(t);
			blogNodeBindingPanel.rebind(t);

			// Without a parser registration only the basic and binding tabs are refreshed.
			WflogParserReg parser = blogTool.getLogParserReg(t.getParserId());
			if(parser==null) return;
			StringBuffer errInfo = new StringBuffer();
			// Instantiates the viewer class named in the registration through the application's
			// class pool, passing errInfo for error text.
			Object o = app.getClassPool().getNewInstance(parser.getLogViewerClass(),errInfo, log);
			if(o instanceof JComponent){
				// For example, serial 17, flow "Order", instance 5 and node "check" give the title
				// "节点日志：17  Order,5,check".
				blogDetailPanel.setTitle(String.format("节点日志：%d  %s,%d,%s",t.getNodeLogSerial(),tableModel.getValueAt(row, 2),t.getInstanceId(),t.getNodeName()));
				detailContainer.add((JComponent)o,BorderLayout.CENTER);
				detailContainer.updateUI();

				errInfo.setLength(0);

				// A component that is not an I_NodeLogViewer is still shown, but it gets no data
				// and the mismatch is logged.
				if(parser !=null && o instanceof I_NodeLogViewer ){
					Jaxbtool tool = Jaxbtool.getJaxbtool(parser.getJaxbIndexPkg());
					// If no JAXB tool exists for the package, the viewer stays empty and nothing
					// is logged.
					if (tool != null) {
						Object logBean = tool.unzipUnmarshal(t.getObjText());
						I_NodeLogViewer v = (I_NodeLogViewer)o;
						v.viewLogBean(logBean);
					}
				}else{
					log.error("obj <%s> is not instanceof %s, view failure.",o,I_NodeLogViewer.class.getName());
				}
			}
		}
	}

	/**
	 * updateUI makes the emptied container repaint right away.
	 */
	private void clearBlogDetailPanel(){
		blogDetailPanel.setTitle("");
		detailContainer.removeAll();
		detailContainer.updateUI();
    }

	/**
	 * For each selected row, queues the trail for deletion as an object and adds two statements
	 * that delete the WflogNodeBindI and WflogNodeBindO rows with the same serial.
	 */
	private void deleteSelectedBLogs(){
		Queue<WflogNodeTrail> q = new ConcurrentLinkedQueue<WflogNodeTrail>();
		Queue<ParaBindedHql> hqls = new ConcurrentLinkedQueue<ParaBindedHql>();
		// A TreeSet keeps the row indexes sorted, so they can later be removed from the highest
		// down.
		TreeSet<Integer> rows = new TreeSet<Integer>();
		for (int row : blogsTable.getSelectedRows()) {
			WflogNodeTrail t = (WflogNodeTrail) tableModel.getValueAt(row, 0);
			q.add(t);
			hqls.add(new ParaBindedHql(
					String.format("delete from %s t where t.nodeLogSerial=%d",
							WflogNodeBindI.class.getName(), t
									.getNodeLogSerial()), null));
			hqls.add(new ParaBindedHql(
					String.format("delete from %s t where t.nodeLogSerial=%d",
							WflogNodeBindO.class.getName(), t
									.getNodeLogSerial()), null));

			rows.add(row);
		}

		PersistClientApi api = BstudioGlobal.getApp().getPersistClientApi();
		assert api != null && api.isReady();
		Ret ret = new Ret();
		// The handle is freed in the finally block on every path, including the early return.
		int handle = api.getHandle("bcalog", ret);
		try {
			api.updatePoCollection(handle, PoUpdateAction.Delete, q, ret);
			// If the trails cannot be deleted, the binding statements and the table are left
			// untouched.
			if (!ret.isRetSuccess()) {
				log.error("delete blogs failure: %s", ret);
				return;
			}
			
			api.hqlsUpdate(handle, hqls, ret);
			assert ret.isRetSuccess();

			// Removing from the highest index down keeps the lower indexes valid. For example,
			// with rows 1 and 3 selected, row 3 goes first and then row 1; removing row 1 first
			// would shift the old row 3 to index 2.
			while(!rows.isEmpty()){
				Integer row = rows.last();
				tableModel.removeRow(row);
				rows.remove(row);
			}
		} catch (Exception ex) {
			// An exception before the loop leaves every table row in place.
			log.error(ex);
		} finally {
			api.freeHandle(handle, ret);
		}
	
	}
        
    /**
     * Clears all rows first. Each added row queries blogTool, so wfinit must have run.
     */
    public void fillResult(List<WflogNodeTrail> datas){
        tableModel.setRowCount(0);
        for(WflogNodeTrail t:datas){
        	tableModel.addRow(t);
        }
    	
    }

	/**
	 * Read-only model with six columns, whose column 0 holds the WflogNodeTrail that the handlers
	 * cast back from getValueAt.
	 */
	class MyTableModel extends DefaultTableModel {
		/**
		 * The entries follow the same order as the column names passed to the constructor.
		 */
		Class[] types = new Class[] { WflogNodeTrail.class,// 序列号
				Object.class,// 时间
				String.class,// 流程名称
				String.class,// 实例/节点
				String.class,// 状态
				String.class,// 摘要
		};

		MyTableModel() {
			super(new Object[][] {}, new String[] { "序列号", "时间", "流程名称",
					"实例/节点", "状态", "摘要" });
		}

		/**
		 * A missing instance log gives an empty flow name. Column 3 joins the instance id and the
		 * node name, for example "5,check".
		 */
		private void addRow(WflogNodeTrail t){
			WflogInstance inst = blogTool.queryInstanceLog(t.getInstanceId());
			String flowName = inst==null ? "" : inst.getFlowName() ;
			addRow(new Object[]{
		        	                    t,
		        	                    t.getFactExecTime(),
		        	                    flowName,            	                    
		        	                    String.format("%d,%s",t.getInstanceId(),t.getNodeName()),
		        	                    t.getState(),
		        	                    t.getSummary(),
			});
		}

		public Class getColumnClass(int columnIndex) {
			return types[columnIndex];
		}
		/**
		 * No cell is editable, so a double-click opens the detail view instead of starting an
		 * edit.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}
	};
	
    /**
     * Builds a vertical split, with the log table on top and a titled detail panel below holding
     * three tabs: basic, business and input/output; wfinit adds the sub-panels later.
     */
    private void initComponents() {
        jSplitPane1 = new JSplitPane();
        blogDetailPanel = new JXTitledPanel();
        jTabbedPane1 = new JTabbedPane();
        basicContainer = new JPanel();
        detailContainer = new JPanel();
        ioBindingPanel = new JPanel();
        jScrollPane1 = new JScrollPane();
        blogsTable = new JXTable();

        setLayout(new BorderLayout());

        jSplitPane1.setDividerLocation(100);
        jSplitPane1.setDividerSize(3);
        jSplitPane1.setOrientation(JSplitPane.VERTICAL_SPLIT);

        blogDetailPanel.getContentContainer().setLayout(new BorderLayout());

        basicContainer.setPreferredSize(new Dimension(300, 100));
        basicContainer.setLayout(new BorderLayout());
        jTabbedPane1.addTab("基本属性", basicContainer);

        detailContainer.setLayout(new BorderLayout());
        jTabbedPane1.addTab("业务属性", detailContainer);

        ioBindingPanel.setLayout(new BorderLayout());
        jTabbedPane1.addTab("输入输出", ioBindingPanel);

        blogDetailPanel.getContentContainer().add(jTabbedPane1, BorderLayout.CENTER);

        jSplitPane1.setRightComponent(blogDetailPanel);

        blogsTable.setModel(tableModel);
        // With sorting off, view row indexes equal model row indexes, which the key and mouse
        // handlers rely on.
        blogsTable.setSortable(false);
        blogsTable.addKeyListener(new KeyAdapter() {
		public void keyReleased(KeyEvent evt){
			blogsTableKeyReleased(evt);
		}

        });
        blogsTable.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent evt){
			blogsTableMouseClicked(evt);
		}
        });
        jScrollPane1.setViewportView(blogsTable);

        jSplitPane1.setLeftComponent(jScrollPane1);

        add(jSplitPane1, BorderLayout.CENTER);
    }

    JPanel basicContainer;
    JPanel detailContainer;
    JPanel ioBindingPanel;
    JSplitPane jSplitPane1;
    JXTitledPanel blogDetailPanel;
    JTabbedPane jTabbedPane1;
    JScrollPane jScrollPane1;
    JXTable blogsTable;

	public void wfinit(){
        // One width for each of the six columns, in column order.
        Uitool.setTableColumnWidths(blogsTable,new int[]{60, 130,120,100,60,300});
        
        basicContainer.add(bLogBasicPanel,BorderLayout.CENTER);
        ioBindingPanel.removeAll();
        ioBindingPanel.add(blogNodeBindingPanel,BorderLayout.CENTER);
        
        Timestamp todayStart = Timetool.getStartTimeToday();
        Timetool.addDays(todayStart, 1);
        
        PersistClientApi api = BstudioGlobal.getApp().getPersistClientApi();
        assert api != null && api.isReady();
        Ret ret = new Ret();
        int handle = api.getHandle("bcalog", ret);
        try {
        	// Makes sure the persistent classes embedded by BLogTool are loaded for the "bcalog"
        	// handle; a failure is logged with its call location, and the handle is freed either
        	// way.
        	api.checkPoClassLoaded(handle, BLogTool.getInstance(api,null)
        			.getEmbededPoClasses(), ret);
        } catch (Exception ex) {
        	log.error(Toolfunc.getCallLocation(ex.getStackTrace())+":"+ex.getMessage(),ex);
        } finally {
        	api.freeHandle(handle, ret);
        }
        // blogTool is assigned even if the class check failed.
        blogTool = BLogTool.getInstance(api, null);
    }
}
