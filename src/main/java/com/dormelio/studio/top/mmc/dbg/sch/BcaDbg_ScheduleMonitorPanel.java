/*
 * Monitors one online scheduled item (SchItem): shows its attributes and updates a countdown to
 * the next run every second. rebind() stores the item, fills the fields, and starts a Swing timer
 * that calls showCountDown(). The countdown stops the timer itself once there is no next run time
 * or that time has passed. The Refresh button reads all online tasks from the timer client API and
 * looks up the current item by schedule serial. It then rebinds to the fresh copy, or reports that
 * the item has left the queue. All three methods share the schItem field, and the Swing timer
 * fires on the event thread, the same thread as the buttons.
 */
package com.dormelio.studio.top.mmc.dbg.sch;

import com.dormelio.agent.timer.work.SchItem;
import com.dormelio.api.local.TimerClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.studio.tools.BstudioGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.Timer;

/**
 * 在线调度项的监视面板：显示一个 SchItem 的属性，并每秒刷新距下次执行的倒计时。
 * “刷新”从时间代理重新取该调度项，已不在队列中则提示已执行或已取消。
 */
@SuppressWarnings("serial")
public class BcaDbg_ScheduleMonitorPanel extends JPanel {

	final static Log log = LogFactory.getLog();

	/**
	 * SimpleDateFormat keeps mutable state, and this single static instance is shared by all
	 * panels, so formatTime locks on it.
	 */
	static final SimpleDateFormat TIME_FMT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	final JTextField schSerialField = new JTextField();
	final JTextField flowNameField = new JTextField();
	final JTextField instanceIdField = new JTextField();
	final JTextField pathIdField = new JTextField();
	final JTextField nodeField = new JTextField();
	final JTextField instStartTimeField = new JTextField();
	final JTextField nextRunTimeField = new JTextField();
	final JTextField countDownField = new JTextField();
	final JLabel stateLabel = new JLabel(" ");
	final JButton refreshButton = new JButton("刷新");

	private SchItem schItem;

	// 每秒刷新倒计时
	private final Timer countDownTimer = new Timer(1000, new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			showCountDown();
		}
	});

	public BcaDbg_ScheduleMonitorPanel() {
		initComponents();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		JPanel form = new JPanel(new GridBagLayout());
		form.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		int row = 0;
		row = addRow(form, row, "调度序号:", schSerialField);
		row = addRow(form, row, "流程:", flowNameField);
		row = addRow(form, row, "实例:", instanceIdField);
		row = addRow(form, row, "执行路径:", pathIdField);
		row = addRow(form, row, "节点:", nodeField);
		row = addRow(form, row, "实例开始时间:", instStartTimeField);
		row = addRow(form, row, "下次执行时间:", nextRunTimeField);
		row = addRow(form, row, "距下次执行:", countDownField);
		// An empty label with weighty 1 in the row after the last field absorbs spare height,
		// keeping the field rows packed at the top.
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.weighty = 1;
		form.add(new JLabel(), c);
		add(form, BorderLayout.CENTER);

		JPanel south = new JPanel(new BorderLayout());
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(refreshButton);
		south.add(stateLabel, BorderLayout.CENTER);
		south.add(buttons, BorderLayout.EAST);
		add(south, BorderLayout.SOUTH);
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refreshFromTimer();
			}
		});
	}

	private int addRow(JPanel form, int row, String label, JTextField field) {
		field.setEditable(false);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(2, 2, 2, 4);
		form.add(new JLabel(label), c);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = row;
		c.weightx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = new Insets(2, 2, 2, 2);
		form.add(field, c);
		return row + 1;
	}

	/**
	 * 显示一个在线调度项；null 清空并停止倒计时。
	 */
	public void rebind(SchItem schItem) {
		this.schItem = schItem;
		// The blank status clears the previous refresh message; refreshFromTimer sets its success
		// text only after this rebind.
		stateLabel.setText(" ");
		if (schItem == null) {
			for (JTextField f : new JTextField[] { schSerialField, flowNameField, instanceIdField, pathIdField,
					nodeField, instStartTimeField, nextRunTimeField, countDownField }) {
				f.setText("");
			}
			countDownTimer.stop();
			return;
		}
		// The instance summary may be null; the flow name and start time are guarded and shown
		// empty in that case.
		InstanceSummary sum = schItem.getInstanceSummary();
		schSerialField.setText(String.valueOf(schItem.getSchSerial()));
		flowNameField.setText(sum == null || sum.flowName == null ? "" : sum.flowName);
		instanceIdField.setText(String.valueOf(schItem.ninfo.instanceId));
		pathIdField.setText(String.valueOf(schItem.ninfo.pathId));
		// The node is shown as name followed by numeric id, e.g. "Approve (12)".
		nodeField.setText(String.format("%s (%d)", schItem.ninfo.nodeName, schItem.ninfo.nodeId));
		instStartTimeField.setText(formatTime(sum == null ? null : sum.startTime));
		nextRunTimeField.setText(formatTime(schItem.getNextRunTime()));
		// Shows the countdown at once so the field is not blank until the first timer tick.
		showCountDown();
		countDownTimer.start();
	}

	public SchItem getSchItem() {
		return schItem;
	}

	static String formatTime(Timestamp t) {
		if (t == null) {
			return "";
		}
		synchronized (TIME_FMT) {
			return TIME_FMT.format(t);
		}
	}

	private void showCountDown() {
		Timestamp next = (schItem == null) ? null : schItem.getNextRunTime();
		if (next == null) {
			countDownField.setText("(无后续执行)");
			countDownTimer.stop();
			return;
		}
		long ms = next.getTime() - System.currentTimeMillis();
		// A run time at or before now ends the countdown and stops the timer, so it does not keep
		// firing with nothing to update.
		if (ms <= 0) {
			countDownField.setText("已到执行时间");
			countDownTimer.stop();
			return;
		}
		// The remainder is split into days and hh:mm:ss. For example, 90061500 ms gives s = 90061,
		// which displays as "1天 01:01:01" (86400 + 3600 + 60 + 1).
		long s = ms / 1000;
		countDownField.setText(String.format("%d天 %02d:%02d:%02d", s / 86400, (s / 3600) % 24, (s / 60) % 60, s % 60));
	}

	/**
	 * 从时间代理的在线队列重新读取当前调度项。
	 */
	private void refreshFromTimer() {
		if (schItem == null) {
			return;
		}
		// If no timer client API is returned, refresh does nothing and leaves both the display and
		// the status label unchanged.
		TimerClientApi tapi = BstudioGlobal.getBcaApiBeans().getTimerClientApi(true, true);
		if (tapi == null) {
			return;
		}
		Ret ret = new Ret();
		// The online tasks come back as a map keyed by schedule serial, which is why the current
		// item's serial is used as the lookup key.
		Map<Long, SchItem> tasks = tapi.getOnlineTasks(ret);
		if (!ret.isRetSuccess() || tasks == null) {
			stateLabel.setText("刷新失败: " + ret.getInfo());
			return;
		}
		long serial = schItem.getSchSerial();
		SchItem now = tasks.get(serial);
		// A missing entry means the item is no longer queued. The countdown stops and is blanked,
		// but the other fields keep showing the last known values.
		if (now == null) {
			countDownTimer.stop();
			countDownField.setText("");
			stateLabel.setText(String.format("调度项 %d 已不在在线队列中(已执行或已取消)。", serial));
			return;
		}
		// Rebinding to the fresh copy replaces schItem, refreshes every field and restarts the
		// countdown.
		rebind(now);
		stateLabel.setText("已刷新。");
	}
}
