/*
 * A dialog that collects how to replay a trail: start from the first step or from the selected
 * row, and the step interval in milliseconds. interval holds -1 until the play button stores the
 * spinner value. Cancel and closing the window set it back to -1, and each of these ends the
 * dialog. The caller shows the dialog and then reads getInterval and isFromStart.
 */
package com.dormelio.studio.top.flow.dbg;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * 轨迹回放设置：起始位置（从头/从选中行）与步间隔（毫秒）。
 * 取消或关闭窗口时 getInterval() 返回负数。
 */
@SuppressWarnings("serial")
public class InstTrailPlayBack_settingDialog extends JDialog {

	private final JRadioButton posStartRadio = new JRadioButton("从第一步开始");
	private final JRadioButton selectRowRadio = new JRadioButton("从选中行开始");
	/**
	 * Default 2500 ms, range 100 to 60000 ms, step 100 ms.
	 */
	private final JSpinner intervalSpinner = new JSpinner(new SpinnerNumberModel(2500, 100, 60000, 100));

	/**
	 * -1 means no playback was chosen, and it stays -1 unless the play button is pressed.
	 */
	private int interval = -1;

	public InstTrailPlayBack_settingDialog(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();
	}

	private void initComponents() {
		setTitle("轨迹回放设置");
		// Closing the window disposes the dialog after windowClosing has reset interval.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		ButtonGroup g = new ButtonGroup();
		g.add(posStartRadio);
		g.add(selectRowRadio);
		posStartRadio.setSelected(true);

		JPanel posPanel = new JPanel(new GridLayout(2, 1));
		posPanel.setBorder(BorderFactory.createTitledBorder("起始位置"));
		posPanel.add(posStartRadio);
		posPanel.add(selectRowRadio);

		JPanel intervalPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		intervalPanel.add(new JLabel("步间隔(毫秒):"));
		intervalPanel.add(intervalSpinner);

		JButton okButton = new JButton("回放");
		JButton cancelButton = new JButton("取消");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// The spinner's value is read as a Number and truncated to an int.
				interval = ((Number) intervalSpinner.getValue()).intValue();
				dispose();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				interval = -1;
				dispose();
			}
		});
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				interval = -1;
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		// Pressing Enter triggers the play button.
		getRootPane().setDefaultButton(okButton);

		JPanel content = new JPanel(new BorderLayout(4, 4));
		content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		content.add(posPanel, BorderLayout.NORTH);
		content.add(intervalPanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		pack();
	}

	public JRadioButton getPosStartRadio() {
		return posStartRadio;
	}

	public JRadioButton getSelectRowRadio() {
		return selectRowRadio;
	}

	/**
	 * Reads the radio button directly, so it still gives the user's choice after the dialog is
	 * disposed.
	 */
	public boolean isFromStart() {
		return posStartRadio.isSelected();
	}

	// 步间隔(毫秒)，负数表示取消
	public int getInterval() {
		return interval;
	}
}
