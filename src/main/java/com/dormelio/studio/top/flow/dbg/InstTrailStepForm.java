/*
 * Shows the steps of one instance trail in a filterable table and replays them on the active flow
 * model's canvases. rebind stores the trail registration and refresh reloads the table model and
 * retitles the docking window. A replay runs a loop that walks the table rows and posts each step
 * to the event queue through highLightStep, which selects the row and hands the step to
 * playInCanvas for node or connection highlighting. The toolbar buttons talk to that loop only
 * through shared fields (interval, pause, cancel, single step), while playingFlag blocks refresh,
 * selection sync and a second replay until the loop ends.
 */
package com.dormelio.studio.top.flow.dbg;

import com.dormelio.kernel.itrail.BcaInstTrail;
import com.dormelio.kernel.itrail.actbeans.BcaITrial_ConnectionActBean;
import com.dormelio.kernel.itrail.actbeans.BcaITrial_RouteActBean;
import com.dormelio.kernel.itrail.actbeans.I_BcaITrailActBean;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.pub.gui.BcaDockingUnit;
import com.dormelio.pub.gui.jtablex.I_JTableDataHandler;
import com.dormelio.pub.gui.jtablex.I_TableRowGuiBinder;
import com.dormelio.pub.gui.jtablex.I_TableRowSelectionListener;
import com.dormelio.pub.gui.jtablex.JTableWorkPanel;
import com.dormelio.pub.tools.Layouttool;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.app.BStudioApp;
import com.dormelio.studio.flow.canvas.FlowCanvas;
import com.dormelio.studio.flow.canvas.FlowGraphModel;
import com.dormelio.studio.flow.cell.WfConnectionEdge;
import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.studio.tools.Nbtool_bstudio;
import com.dormelio.studio.top.flow.FlowModel;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.sql.Timestamp;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JPanel;
import javax.swing.SwingConstants;

import net.infonode.docking.DockingWindow;

import org.jdesktop.swingx.JXTable;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.GraphConstants;

/**
 * As a row GUI binder for LogFtrailReg, only rebind does anything; the other binder methods return
 * fixed values.
 */
public class InstTrailStepForm extends JPanel implements
		I_TableRowGuiBinder<LogFtrailReg>, Runnable {
	static Log log = LogFactory.getLog();

	// //////////////单例//////////////////
	private static InstTrailStepForm inst = null;

	/**
	 * Creates the panel on the first call and returns that same panel on every later call.
	 */
	public static InstTrailStepForm getInst() {
		if (inst == null) {
			inst = new InstTrailStepForm();
		}
		return inst;
	}

	/**
	 * initComponents must run first, because wfinit hides playControlBar, which initComponents
	 * creates.
	 */
	private InstTrailStepForm() {
		initComponents();
		wfinit();
	}

	// //////////bean绑定///////////////////
	LogFtrailReg bean;

	// /////////////组件绑定//////////////////////
  private BcaDbg_TrailStepModel stepTableModel = new BcaDbg_TrailStepModel();;
  /**
   * Built in wfinit over stepTableModel; its JXTable is the table that replay and selection sync
   * select and scroll.
   */
  JTableWorkPanel  tablePanel;

	/**
	 * Builds the top toolbar: the replay button, a nested control bar (faster, slower, pause,
	 * single step, cancel) that stays hidden except during replay, and five filter boxes that all
	 * start selected; each listener only forwards to its matching handler.
	 */
	private void initComponents() {
		jToolBar1 = new javax.swing.JToolBar();
		playBack = new javax.swing.JButton();
		playControlBar = new javax.swing.JToolBar();
		speedUpButton = new javax.swing.JButton();
		speedDownButton = new javax.swing.JButton();
		pausePlayButton = new javax.swing.JButton();
		singleStepButton = new javax.swing.JButton();
		stopPlayButton = new javax.swing.JButton();
		jToolBar2 = new javax.swing.JToolBar();
		instEnableBox = new javax.swing.JCheckBox();
		rouEnableBox = new javax.swing.JCheckBox();
		nodeEnableBox = new javax.swing.JCheckBox();
		connectionEnableBox = new javax.swing.JCheckBox();
		snapshotBox = new javax.swing.JCheckBox();

		setLayout(new java.awt.BorderLayout());

		jToolBar1.setRollover(true);

		playBack.setText("回放");
		playBack.setFocusable(false);
		playBack.setHorizontalTextPosition(SwingConstants.CENTER);
		playBack.setVerticalTextPosition(SwingConstants.BOTTOM);
		playBack.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				playBackActionPerformed(evt);
			}
		});
		jToolBar1.add(playBack);

		playControlBar.setRollover(true);

		speedUpButton.setText(" + ");
		speedUpButton.setFocusable(false);
		speedUpButton.setHorizontalTextPosition(SwingConstants.CENTER);
		speedUpButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		speedUpButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				speedUpButtonActionPerformed(evt);
			}
		});
		playControlBar.add(speedUpButton);

		speedDownButton.setText(" - ");
		speedDownButton.setFocusable(false);
		speedDownButton.setHorizontalTextPosition(SwingConstants.CENTER);
		speedDownButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		speedDownButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				speedDownButtonActionPerformed(evt);
			}
		});
		playControlBar.add(speedDownButton);

		pausePlayButton.setText("暂停");
		pausePlayButton.setFocusable(false);
		pausePlayButton.setHorizontalTextPosition(SwingConstants.CENTER);
		pausePlayButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		pausePlayButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				pausePlayButtonActionPerformed(evt);
			}
		});
		playControlBar.add(pausePlayButton);

		singleStepButton.setText("单步");
		singleStepButton.setFocusable(false);
		singleStepButton.setHorizontalTextPosition(SwingConstants.CENTER);
		singleStepButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		singleStepButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				singleStepButtonActionPerformed(evt);
			}
		});
		playControlBar.add(singleStepButton);

		stopPlayButton.setText("取消");
		stopPlayButton.setFocusable(false);
		stopPlayButton.setHorizontalTextPosition(SwingConstants.CENTER);
		stopPlayButton.setVerticalTextPosition(SwingConstants.BOTTOM);
		stopPlayButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				stopPlayButtonActionPerformed(evt);
			}
		});
		playControlBar.add(stopPlayButton);

		jToolBar1.add(playControlBar);

		jToolBar2.setRollover(true);

		instEnableBox.setSelected(true);
		instEnableBox.setText("实例");
		instEnableBox.setFocusable(false);
		instEnableBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		instEnableBox.setVerticalTextPosition(SwingConstants.BOTTOM);
		instEnableBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				instEnableBoxActionPerformed(evt);
			}
		});
		jToolBar2.add(instEnableBox);

		rouEnableBox.setSelected(true);
		rouEnableBox.setText("路由");
		rouEnableBox.setFocusable(false);
		rouEnableBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		rouEnableBox.setVerticalTextPosition(SwingConstants.BOTTOM);
		rouEnableBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				rouEnableBoxActionPerformed(evt);
			}
		});
		jToolBar2.add(rouEnableBox);

		nodeEnableBox.setSelected(true);
		nodeEnableBox.setText("节点");
		nodeEnableBox.setFocusable(false);
		nodeEnableBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		nodeEnableBox.setVerticalTextPosition(SwingConstants.BOTTOM);
		nodeEnableBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				nodeEnableBoxActionPerformed(evt);
			}
		});
		jToolBar2.add(nodeEnableBox);

		connectionEnableBox.setSelected(true);
		connectionEnableBox.setText("连接");
		connectionEnableBox.setFocusable(false);
		connectionEnableBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		connectionEnableBox.setVerticalTextPosition(SwingConstants.BOTTOM);
		connectionEnableBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				connectionEnableBoxActionPerformed(evt);
			}
		});
		jToolBar2.add(connectionEnableBox);

		snapshotBox.setSelected(true);
		snapshotBox.setText("快照");
		snapshotBox.setFocusable(false);
		snapshotBox.setHorizontalTextPosition(SwingConstants.RIGHT);
		snapshotBox.setVerticalTextPosition(SwingConstants.BOTTOM);
		snapshotBox.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				snapshotBoxActionPerformed(evt);
			}
		});
		jToolBar2.add(snapshotBox);

		jToolBar1.add(jToolBar2);

		add(jToolBar1, java.awt.BorderLayout.PAGE_START);

	}

	/**
	 * True from the moment a replay is accepted until its loop finishes.
	 */
	final AtomicBoolean playingFlag = new AtomicBoolean(false);
	/**
	 * Milliseconds slept after each step, in the range the dialog returns; the settings dialog
	 * replaces it on every replay and the speed buttons rescale it mid-replay.
	 */
	int playInterval = 2500;
	/**
	 * The control buttons write these three fields and the replay loop polls them; each replay
	 * resets all three before its first row.
	 */
	boolean pauseFlag = false;
	boolean cancelFlag = false;
	boolean singleStepCmd = false;
	private javax.swing.JCheckBox connectionEnableBox;
	private javax.swing.JCheckBox instEnableBox;
	private javax.swing.JToolBar jToolBar1;
	private javax.swing.JToolBar jToolBar2;
	private javax.swing.JCheckBox nodeEnableBox;
	private javax.swing.JButton pausePlayButton;
	private javax.swing.JButton playBack;
	private javax.swing.JToolBar playControlBar;
	private javax.swing.JCheckBox rouEnableBox;
	private javax.swing.JButton singleStepButton;
	private javax.swing.JCheckBox snapshotBox;
	private javax.swing.JButton speedDownButton;
	private javax.swing.JButton speedUpButton;
	private javax.swing.JButton stopPlayButton;
	/**
	 * Must be set through setDockUnit before refresh runs, since refresh dereferences it without a
	 * null check.
	 */
	BcaDockingUnit dockUnit;

	private void playBackActionPerformed(java.awt.event.ActionEvent evt) {
		// Only one replay at a time; the user must cancel the running one first.
		if (playingFlag.get()) {
			Wftool.messageDialog(false, "正在回放。请先停止当前回放，再回放下一个。");
			return;
		}
		// Route colours from an earlier replay are reset before the dialog opens, so they are gone
		// even if this replay is then abandoned.
		clearCanvasColors();
		final JXTable t = tablePanel.getJtable();
		assert t != null;
		// With no trail loaded there is nothing to replay.
		if (stepTableModel.getDatas() == null) {
			return;
		}
		BStudioApp app = BStudioApp.getApp();
		InstTrailPlayBack_settingDialog dlg = new InstTrailPlayBack_settingDialog(
				app.getMainFrame(), true);
		// Preselects the start mode: from the first row when nothing is selected, otherwise from
		// the selected row.
		if (t.getSelectedRow() == -1) {
			dlg.getPosStartRadio().setSelected(true);
		} else {
			dlg.getSelectRowRadio().setSelected(true);
		}
		dlg.setBounds(Layouttool.getCenterBounds(dlg.getPreferredSize()));
		dlg.setVisible(true);
		// These settings are read once the dialog has returned from setVisible.
		final boolean fromStart = dlg.isFromStart();
		playInterval = dlg.getInterval();
		// A negative interval ends here, before any replay state changes.
		if (playInterval < 0) {
			return;
		}
		// Each replay starts route colouring afresh from the first palette slot.
		routeColors.clear();
		colorIdxPtr = 0;
		// Set before the loop is queued, so clicks and row selections that arrive in between are
		// already ignored.
		playingFlag.set(true);
		Wftool.invokeLater(this);
		Wftool.invokeLater(new Runnable() {
			public void run() {
				cancelFlag = false;
				pauseFlag = false;
				singleStepCmd = false;
				pausePlayButton.setText("暂停");
				playControlBar.setVisible(true);
				// Starts at the selected view row unless from-start was chosen; no selection gives
				// -1, which becomes 0.
				int row = fromStart ? 0 : t.getSelectedRow();
				if (row < 0) {
					row = 0;
				}
				final FlowModel fm = BstudioGlobal.getActiveFlowModel();
				// The red and white selection colours mark rows chosen by replay; the original
				// cyan and black are restored after the loop.
				EventQueue.invokeLater(new Runnable() {
					public void run() {
						t.getSelectionModel().clearSelection();
						t.setSelectionBackground(Color.red);
						t.setSelectionForeground(Color.WHITE);
						if (fm != null) {
							for (FlowCanvas cc : fm.getCanvasPages().values()) {
								cc.clearSelection();
							}
						}
					}
				});
				// The row count is re-read on every pass. Each pass first checks cancel, then
				// highlights the row, then sleeps one interval unless paused. While paused it
				// polls every 500 ms until resume, cancel or single step. Example: pause is
				// pressed while row 3 shows; the loop skips the sleep and polls; single step
				// breaks out, so row 4 is highlighted and, still paused, it waits again.
				while (row < t.getRowCount()) {
					if (cancelFlag) {
						break;
					}
					highLightStep(t, row, fm);
					if (!pauseFlag) {
						try {
							Thread.sleep(playInterval);
						} catch (InterruptedException ex) {
						}
					}
					while (pauseFlag && (!cancelFlag)) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException ex) {
						}
						if (singleStepCmd) {
							singleStepCmd = false;
							break;
						}
					}
					row++;
				}
				playControlBar.setVisible(false);
				playingFlag.set(false);
				t.getSelectionModel().clearSelection();
				t.setSelectionBackground(Color.cyan);
				t.setSelectionForeground(Color.BLACK);
				// Written after clearSelection, whose listener blanks the status bar.
				Nbtool_bstudio.writeStatusBar(cancelFlag ? "放弃轨迹重放" : "轨迹重放完毕");
			}
		});
	}

	/**
	 * Cuts the interval by 20%, so 2500 becomes 2000; truncation turns 1 into 0, and 0 stays 0
	 * until slowed down.
	 */
	private void speedUpButtonActionPerformed(java.awt.event.ActionEvent evt) {
		playInterval = (int) (playInterval * 0.8);
	}

	private void speedDownButtonActionPerformed(java.awt.event.ActionEvent evt) {
		// 2500 becomes 3000. Small values grow by at least 1, so the interval can always rise.
		playInterval = Math.max(playInterval + 1, (int) (playInterval * 1.2));
	}

	/**
	 * Only raises the flag; the loop sees it after its current sleep or its next 500 ms poll.
	 */
	private void stopPlayButtonActionPerformed(java.awt.event.ActionEvent evt) {
		cancelFlag = true;
	}

	/**
	 * The button text holds the state: when it shows its initial label, a click pauses and swaps
	 * the label; otherwise the click resumes and restores the label.
	 */
	private void pausePlayButtonActionPerformed(java.awt.event.ActionEvent evt) {
		if ("暂停".equals(pausePlayButton.getText())) {
			pauseFlag = true;
			pausePlayButton.setText("继续");
		} else {
			pauseFlag = false;
			pausePlayButton.setText("暂停");
		}
	}

	/**
	 * Only the pause wait reads this flag, and it clears the flag when it uses it. Pressed while
	 * running, the flag stays set and releases the next pause after one 500 ms poll.
	 */
	private void singleStepButtonActionPerformed(java.awt.event.ActionEvent evt) {
		singleStepCmd = true;
	}

	/**
	 * Each filter box stores its state in the model and reloads. During replay refresh is skipped,
	 * so the new filter shows only at the next refresh.
	 */
	private void instEnableBoxActionPerformed(java.awt.event.ActionEvent evt) {
		stepTableModel.setInstTrailEnable(instEnableBox.isSelected());
		refresh();
	}

	private void rouEnableBoxActionPerformed(java.awt.event.ActionEvent evt) {
		stepTableModel.setRouTrailEnable(rouEnableBox.isSelected());
		refresh();
	}

	private void nodeEnableBoxActionPerformed(java.awt.event.ActionEvent evt) {
		stepTableModel.setNodeTrailEnable(nodeEnableBox.isSelected());
		refresh();
	}

	private void connectionEnableBoxActionPerformed(java.awt.event.ActionEvent evt) {
		stepTableModel.setConnectionTrailEnable(connectionEnableBox.isSelected());
		refresh();
	}

	private void snapshotBoxActionPerformed(java.awt.event.ActionEvent evt) {
		stepTableModel.setSnapshotTrailEnable(snapshotBox.isSelected());
		refresh();
	}

	// ////////////////////////组件逻辑//////////////////////////////////////////
	private void wfinit() {
	  // Puts the table panel in the centre and hides the replay controls until playBack shows
	  // them.
	  tablePanel = new JTableWorkPanel(this.stepTableModel,false,true);
	  this.add(this.tablePanel,BorderLayout.CENTER);
	  playControlBar.setVisible(false);
	  
	  
	  //选择联动
	  I_TableRowSelectionListener<I_BcaITrailActBean> sl = new I_TableRowSelectionListener<I_BcaITrailActBean>(){
      // The row is converted to a view index because highLightStep expects one. During replay, the
      // selections the loop makes itself also arrive here and must not trigger a second highlight.
      @Override
      public void onRowSelect(int row, I_BcaITrailActBean a) {
        if(playingFlag.get()) return;
        if(a !=null){
          Nbtool_bstudio.writeStatusBarFmt("运行轨迹: %d, %s, %s", a.getStepSerial(), new Timestamp(a.getTrailActTime()), a.getDesc());
          FlowModel fm = BstudioGlobal.getActiveFlowModel();
          highLightStep(tablePanel.getJtable(), tablePanel.getJtable().convertRowIndexToView(row), fm);
        }else{
          // A null bean, such as after a cleared selection, blanks the status bar.
          Nbtool_bstudio.writeStatusBar("");
        }
      }
      
    };
    tablePanel.addRowSelectionListener(sl);
	  
	}

	@Override
	public void rebind(int rowNo, LogFtrailReg e) {
		// rowNo is not used; the bean alone decides what refresh loads.
		this.bean = e;
		refresh();
	}

	/**
	 * The remaining binder methods are inert: no binding row (-1), no bean, no data handler,
	 * nothing to save.
	 */
	public int getBindingRow() {
		return -1;
	}

	@Override
	public LogFtrailReg getBindingBean() {
		return null;
	}

	public void setTableDataHandler(I_JTableDataHandler h) {
	}

	@Override
	public LogFtrailReg updateBean() {
		return null;
	}

	public boolean isSaveEnable() {
		return false;
	}

	public void refresh() {
		// Reloading during replay would change the rows under the running loop, so the request is
		// dropped instead.
		if (playingFlag.get()) {
			log.debug("playingFlag...refresh ignored.");
			return;
		}
		final StringBuffer title = new StringBuffer("运行轨迹:");
		if (bean != null) {
			title.append(bean.getInstTrailSerial());
		}
		// The online mode comes from InstListForm's shared panel. For serial 7 and a trail with 12
		// actions, the title ends with "7 (12)".
		BcaInstTrail ilog = this.stepTableModel.reloadTrail(bean, InstListForm.getInst().isOnlineFlag());
		if (ilog != null) {
			title.append(" (").append(ilog.getTrailActList().size()).append(')');
		}
		DockingWindow w = dockUnit.getDockingWindow();
		if (w != null) {
			// The provider captures the finished buffer, so the title stays fixed until the next
			// refresh installs a new provider.
			w.getWindowProperties().setTitleProvider(
					new net.infonode.docking.title.DockingWindowTitleProvider() {
						public String getTitle(DockingWindow window) {
							return title.toString();
						}
					});
		}
	}

	public void setDockUnit(BcaDockingUnit bcaDockingUnit) {
		dockUnit = bcaDockingUnit;
	}
	
	/**
	 * idx is a view row. It is converted to a model row only to fetch the bean, while selecting
	 * and scrolling use idx itself. All of this is posted to the event queue, so the call returns
	 * before the highlight appears.
	 */
	private void highLightStep(JXTable t, final int idx, final FlowModel m) {
	  
	//行号是视图的，取bean前转换为底层模型的行号
	  
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				final I_BcaITrailActBean a = stepTableModel.getBeanByRow(t.convertRowIndexToModel(idx));
				t.getSelectionModel().setSelectionInterval(idx, idx);
				if (m != null) {
					playInCanvas(m, a);
				}
				t.scrollRowToVisible(idx);
				Nbtool_bstudio.writeStatusBarFmt("运行轨迹: %d, %s, %s", a.getStepSerial(),
						new Timestamp(a.getTrailActTime()), a.getDesc());
			}
		});
	}
	DefaultGraphCell lastHighLightCell = null;
	FlowCanvas canvas = null;

	/**
	 * Route acts only reserve a colour. A snapshot is looked up by its focus name as both a node
	 * and a connection; if both exist, the connection highlight runs second and clears the node's.
	 * Any other act type does nothing here.
	 */
	private void playInCanvas(FlowModel fm, I_BcaITrailActBean act) {
		switch (act.getILogType()) {
		case CreateRoute:
		case DestroyRoute:
			highLightRouteAct(fm, (BcaITrial_RouteActBean) act);
			break;
		case EnterNode:
		case LeftNode:
			highLightNodeAct(fm, act);
			break;
		case PassConnection:
			highLightConnectionAct(fm, (BcaITrial_ConnectionActBean) act);
			break;
		case PropSnapshot:
			WfNodeRt n = fm.getFlowBuild().getNode(act.getFocusObjName());
			if (n != null) {
				highLightNodeAct(fm, act);
			}
			WfConnectionRt c = fm.getFlowBuild().getConnection(act.getFocusObjName());
			if (c != null) {
				highLightConnectionAct(fm, act);
			}
		}
	}

	/**
	 * This cell is removed from every canvas's layout cache before each node highlight.
	 */
	final DefaultGraphCell tipCell = new DefaultGraphCell();

	private void highLightNodeAct(FlowModel fm, I_BcaITrailActBean act) {
		// The previous highlight is cleared first, so an act whose node no longer exists leaves no
		// cell highlighted.
		clearLastHighLight();
		WfNodeRt n = fm.getFlowBuild().getNode(act.getFocusObjName());
		if (n == null) {
			return;
		}
		// Each page holding the node overwrites lastHighLightCell and canvas, so after the loop
		// they refer to the last such page.
		for (final FlowCanvas canvas : fm.getCanvasPages().values()) {
			// The removal of tipCell runs for every page, including pages that lack the node.
			canvas.getGraphLayoutCache().remove(new Object[] { tipCell });
			FlowGraphModel gm = canvas.getModel();
			final WfNodeCell cell = gm.getWfNodeCell(n.getNodeId());
			if (cell == null) {
				continue;
			}
			lastHighLightCell = cell;
			this.canvas = canvas;
			Map map = cell.getAttributes();
			GraphConstants.setBackground(map, Color.BLUE);
			GraphConstants.setBorderColor(map, Color.RED);
			canvas.setSelectionCell(cell);
			canvas.scrollCellToCenter(cell);
			canvas.repaint();
		}
	}

	/**
	 * Unlike the node path, lastHighLightCell and canvas are assigned before the null check, so
	 * after the loop they can hold the last page and a null edge. Only connection acts colour the
	 * edge with their route colour at width 2; snapshots just select and centre it.
	 * clearLastHighLight resets background and border but not line colour, so route colours build
	 * up over a replay until clearCanvasColors runs.
	 */
	private void highLightConnectionAct(FlowModel fm, I_BcaITrailActBean act) {
		clearLastHighLight();
		WfConnectionRt c = fm.getFlowBuild().getConnection(act.getFocusObjName());
		if (c == null) {
			return;
		}
		for (FlowCanvas fc : fm.getCanvasPages().values()) {
			FlowGraphModel gm = fc.getModel();
			WfConnectionEdge edge = (WfConnectionEdge) gm.getNodeEdges().get(c.getConnectionId());
			lastHighLightCell = edge;
			canvas = fc;
			if (edge == null) {
				continue;
			}
			fc.setSelectionCell(edge);
			fc.scrollCellToCenter(edge);
			if (act instanceof BcaITrial_ConnectionActBean) {
				BcaITrial_ConnectionActBean cact = (BcaITrial_ConnectionActBean) act;
				Color routeColor = getColorX(cact.getRuntimePathId());
				GraphConstants.setLineColor(edge.getAttributes(), routeColor);
				GraphConstants.setLineWidth(edge.getAttributes(), 2f);
			}
		}
	}

	/**
	 * Writes white into the stored cell's attribute map without repainting. The field is never
	 * reset, so repeated calls whiten the same cell again.
	 */
	private void clearLastHighLight() {
		if (lastHighLightCell != null) {
			Map m = lastHighLightCell.getAttributes();
			GraphConstants.setBackground(m, Color.white);
			GraphConstants.setBorderColor(m, Color.WHITE);
		}
	}

	@Override
	public void run() {
	}

	/**
	 * Maps a runtime path id to its colour. getColorX fills it lazily, and each replay clears it.
	 */
	final Map<Integer, Color> routeColors = new ConcurrentHashMap<Integer, Color>();
	final Color colors[] = new Color[] { new Color(148, 0, 211), new Color(75, 0, 130),
			new Color(0, 0, 205), new Color(65, 105, 255), new Color(0, 255, 255),
			new Color(127, 255, 170), new Color(49, 139, 87), new Color(0, 100, 0),
			new Color(72, 61, 139), new Color(128, 128, 0), new Color(75, 0, 130),
			new Color(106, 90, 205), new Color(0, 0, 255), new Color(95, 158, 160),
			new Color(143, 188, 143), new Color(34, 139, 34) };
	/**
	 * Next palette slot to hand out; it wraps to 0 in getColorX.
	 */
	int colorIdxPtr = 0;

	/**
	 * Reserving a colour at route creation gives paths their colours in creation order, not in the
	 * order of their first connection step.
	 */
	private void highLightRouteAct(FlowModel fm, BcaITrial_RouteActBean act) {
		switch (act.getILogType()) {
		case CreateRoute:
			getColorX(act.getRuntimePathId());
			break;
		case DestroyRoute:
			break;
		}

	}

	/**
	 * A path's first lookup takes the next slot and wraps after the last of the 16, so the 17th
	 * distinct path shares the first path's colour. Example: ids 40, 41, 40 get slot 0, then slot
	 * 1, and then slot 0's colour again from the map.
	 */
	private Color getColorX(int runtimePathId) {
		Color c = routeColors.get(runtimePathId);
		if (c == null) {
			if (colorIdxPtr >= colors.length) {
				colorIdxPtr = 0;
			}
			c = colors[colorIdxPtr];
			routeColors.put(runtimePathId, c);
			colorIdxPtr++;
		}

		return c;
	}

	/**
	 * Posted to the event queue. It clears each page's selection and sets every edge back to black
	 * at width 1, undoing the route colours from highLightConnectionAct; node backgrounds are left
	 * as they are.
	 */
	private void clearCanvasColors() {
		final FlowModel fm = BstudioGlobal.getActiveFlowModel();
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				if (fm != null) {
					for (FlowCanvas cc : fm.getCanvasPages().values()) {
						cc.clearSelection();
						for (WfConnectionEdge edge : cc.getModel().getNodeEdges().values()) {
							GraphConstants.setLineColor(edge.getAttributes(), Color.black);
							GraphConstants.setLineWidth(edge.getAttributes(), 1f);
						}
					}
				}
			}
		});
	}

	public void setPkFieldsEditable(boolean b) {
		
	}
}
