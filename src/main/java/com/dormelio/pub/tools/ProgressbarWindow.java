/*
 * Shows a borderless progress window with a label over a progress bar, centered on screen at
 * 380x64. Every change is painted synchronously through paintImmediately, so it appears even while
 * the caller blocks the event thread. Each determinate setter first stops fuzzy mode.
 * runFuzzyProgress starts a daemon thread that advances the bar until fuzzyThread stops pointing
 * to it. fuzzyLock makes a step and stopFuzzy exclusive, so no step is applied after stopFuzzy
 * returns.
 */
package com.dormelio.pub.tools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Window;
import java.io.Closeable;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;

/**
 * ProgressbarWindow -- 无边框的进度窗口(进度条+提示文字)
 *
 * 调用者多在事件线程中做长时间的工作, 事件线程阻塞时窗口得不到重画,
 * 所以每次改变进度都立即重画; runFuzzyProgress 由后台线程推进进度条。
 */
public class ProgressbarWindow extends JWindow implements Closeable
{
	private static final long serialVersionUID = 1L;
	/** 模糊进度每步的间隔(毫秒) */
	static final int FUZZY_INTERVAL = 200;

	final JPanel pane = new JPanel(new BorderLayout(4, 4));
	final JLabel label = new JLabel();
	/**
	 * The range is 0 to 10 until a caller sets another maximum.
	 */
	final JProgressBar bar = new JProgressBar(0, 10);
	private volatile Thread fuzzyThread;
	private final Object fuzzyLock = new Object();

	/**
	 * 创建并立即显示。
	 */
	public ProgressbarWindow(String text)
	{
		this(text, null);
		setVisible(true);
	}

	/**
	 * 创建, 不显示; 由调用者 setVisible(true)。
	 */
	public ProgressbarWindow(String text, Window owner)
	{
		super(owner);
		label.setText(text);
		bar.setStringPainted(false);
		pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(8, 10, 8, 10)));
		pane.add(label, BorderLayout.NORTH);
		pane.add(bar, BorderLayout.CENTER);
		setContentPane(pane);
		setBounds(Layouttool.getCenterBounds(380, 64));
	}

	@Override
	public void setVisible(boolean b)
	{
		super.setVisible(b);
		if (b)
			repaintNow();
	}

	public void setText(String text)
	{
		label.setText(text);
		repaintNow();
	}

	public void setMaximum(int max)
	{
		stopFuzzy();
		bar.setMaximum(max);
		repaintNow();
	}

	public void setMinimum(int min)
	{
		stopFuzzy();
		bar.setMinimum(min);
		repaintNow();
	}

	public void setValue(int v)
	{
		stopFuzzy();
		bar.setValue(v);
		repaintNow();
	}

	/** 进度加一 */
	public void incValue()
	{
		incValue(null, 1);
	}

	/** 显示提示并前进 n 步; 提示为空时保留原提示 */
	public void incValue(String text, int n)
	{
		stopFuzzy();
		if (text != null)
			label.setText(text);
		// The value is capped at the maximum: value 9 of 10 plus n=3 gives 10.
		bar.setValue(Math.min(bar.getValue() + n, bar.getMaximum()));
		repaintNow();
	}

	/**
	 * 模糊进度: 进度条以 max 为满格, 每隔 FUZZY_INTERVAL 毫秒前进 step 格;
	 * loop 时满格后从头再走, 否则停在满格。直到 close 或设置确定的进度为止。
	 */
	public void runFuzzyProgress(final int max, final int step, final boolean loop)
	{
		stopFuzzy();
		bar.setMinimum(0);
		// A max below 1 is raised to 1 so the bar keeps a non-empty range.
		bar.setMaximum(Math.max(max, 1));
		bar.setValue(0);
		if (!isVisible())
			setVisible(true);
		repaintNow();

		Thread t = new Thread("ProgressbarWindow.fuzzy") {
			@Override
			public void run()
			{
				int v = 0;
				// stopFuzzy clears the field and interrupts the thread, which ends both the sleep
				// and this loop.
				while (fuzzyThread == this) {
					try {
						Thread.sleep(FUZZY_INTERVAL);
					} catch (InterruptedException ex) {
						return;
					}
					synchronized (fuzzyLock) {
						if (fuzzyThread != this)
							return;
						v += Math.max(step, 1);
						// Example: with max 10 and step 3, the values are 3, 6, 9, and then 12
						// exceeds 10. With loop the value restarts at 0; without it the value
						// stays at 10.
						if (v > bar.getMaximum())
							v = loop ? 0 : bar.getMaximum();
						bar.setValue(v);
						repaintNow();
					}
				}
			}
		};
		t.setDaemon(true);
		// The field is set before start so the first loop check sees this thread as current.
		fuzzyThread = t;
		t.start();
	}

	void stopFuzzy()
	{
		Thread t;
		synchronized (fuzzyLock) {
			t = fuzzyThread;
			fuzzyThread = null;
		}
		if (t != null)
			t.interrupt();
	}

	/** 立即重画(事件线程可能正忙) */
	void repaintNow()
	{
		// While the window is not showing, setters only change the components, and
		// setVisible(true) paints them later.
		if (isShowing())
			pane.paintImmediately(0, 0, pane.getWidth(), pane.getHeight());
	}

	/** 停止模糊进度并关闭窗口 */
	@Override
	public void close()
	{
		// The fuzzy thread is stopped before hiding, so no step runs on a hidden or disposed
		// window.
		stopFuzzy();
		setVisible(false);
		dispose();
	}
}
