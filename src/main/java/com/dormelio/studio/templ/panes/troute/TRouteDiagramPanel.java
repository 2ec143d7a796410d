/*
 * A single shared panel that shows one route diagram on a read-only canvas, with refresh and zoom
 * buttons and a title label. createNewCanvas replaces the canvas field and the scroll pane's view.
 * The button handlers read that field when clicked, so they always act on the current canvas. A
 * listener on each new model rewrites the title from the model's troute and latest build whenever
 * the model changes.
 */
package com.dormelio.studio.templ.panes.troute;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.templ.graph.canvas.TRouteCanvas;
import com.dormelio.studio.templ.graph.canvas.TRouteGraphModel;
import com.dormelio.templ.po.TRouteDiaglamBuild;
import com.dormelio.templ.po.TRouteDiaglamReg;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.jgraph.event.GraphModelEvent;
import org.jgraph.event.GraphModelListener;

/**
 * 组织路线图的显示面板：工具栏(刷新、缩放)、标题与一个只读的路线图画布。
 * 每次打开路线图都用 createNewCanvas() 换一块新画布。
 */
@SuppressWarnings("serial")
public class TRouteDiagramPanel extends JPanel {

	/**
	 * Created lazily by getInstance, which is synchronized, so only one panel is ever built.
	 */
	private static TRouteDiagramPanel instance;

	public static synchronized TRouteDiagramPanel getInstance() {
		if (instance == null) {
			instance = new TRouteDiagramPanel();
		}
		return instance;
	}

	final JToolBar toolBar = new JToolBar();
	final JLabel titleLabel = new JLabel(" ");
	final JScrollPane canvasSP = new JScrollPane();
	private TRouteCanvas canvas;

	private TRouteDiagramPanel() {
		initComponents();
		createNewCanvas();
	}

	private void initComponents() {
		setLayout(new BorderLayout());
		toolBar.setFloatable(false);
		JButton refreshButton = new JButton("刷新");
		JButton zoomInButton = new JButton("放大");
		JButton zoomOutButton = new JButton("缩小");
		JButton zoomResetButton = new JButton("1:1");
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Refresh reloads whichever route the current model last loaded; if the model has
				// never loaded a route, it does nothing.
				TRouteDiaglamReg tr = canvas.getModel().getTroute();
				if (tr == null) {
					return;
				}
				Ret ret = canvas.getModel().loadLatestTRouteBuild(tr);
				if (!ret.isRetSuccess()) {
					Wftool.messageRet(ret, "路线图", "", "装入路线图失败。");
				}
			}
		});
		zoomInButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Each click multiplies the scale by 1.25 (1.0 → 1.25 → 1.5625), and zoom out
				// divides by the same factor, so one in and one out return to the starting scale.
				canvas.setScale(canvas.getScale() * 1.25);
			}
		});
		zoomOutButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canvas.setScale(canvas.getScale() / 1.25);
			}
		});
		zoomResetButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				canvas.setScale(1.0);
			}
		});
		toolBar.add(refreshButton);
		toolBar.addSeparator();
		toolBar.add(zoomInButton);
		toolBar.add(zoomOutButton);
		toolBar.add(zoomResetButton);
		toolBar.addSeparator();
		toolBar.add(titleLabel);
		add(toolBar, BorderLayout.NORTH);
		add(canvasSP, BorderLayout.CENTER);
	}

	/**
	 * 新建一块空画布(模型为 TRouteGraphModel)，替换原画布。
	 */
	public TRouteCanvas createNewCanvas() {
		final TRouteCanvas c = new TRouteCanvas();
		final TRouteGraphModel model = new TRouteGraphModel();
		c.setModel(model);
		// Editing, connecting and disconnecting are all turned off, so the canvas only displays.
		c.setEditable(false);
		c.setConnectable(false);
		c.setDisconnectable(false);
		c.setAntiAliased(true);
		// Model changes, such as the clear and insert done by a load, update the title through
		// this listener.
		model.addGraphModelListener(new GraphModelListener() {
			public void graphChanged(GraphModelEvent e) {
				showTitle(model);
			}
		});
		this.canvas = c;
		canvasSP.setViewportView(c);
		// Fresh models have no route yet, so the title starts as a single space.
		showTitle(model);
		return c;
	}

	private void showTitle(TRouteGraphModel model) {
		TRouteDiaglamReg tr = model.getTroute();
		if (tr == null) {
			titleLabel.setText(" ");
			return;
		}
		TRouteDiaglamBuild b = model.getLatestBuild();
		// For example, path "a/b", name "r1", build 4 gives "  a/b/r1 (构建4, <build time>)".
		titleLabel.setText(b == null ? String.format("  %s/%s (无构建)", tr.getPath(), tr.getTrouteName())
				: String.format("  %s/%s (构建%d, %s)", tr.getPath(), tr.getTrouteName(), b.getBuildSerial(),
						b.getBuildTime()));
	}

	public TRouteCanvas getCanvas() {
		return canvas;
	}
}
