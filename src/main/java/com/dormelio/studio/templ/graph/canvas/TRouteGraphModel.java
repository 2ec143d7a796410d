/*
 * Loads one route diagram from the "bca" data source and rebuilds this jgraph model from it.
 * loadLatestTRouteBuild first empties the model, then reads the newest build, the T boxes, the
 * connections and three tables of per-box detail through one persistence handle. It passes these
 * to buildCells, which makes one vertex with one port per box and one arrow edge per connection
 * whose two end boxes both exist, and inserts them all in a single insert call. tboxCells maps a
 * box id to its vertex; buildCells fills it, getTboxCells exposes it, and clear() empties it. Once
 * the handle is obtained, it is freed in the finally block on every exit path.
 */
package com.dormelio.studio.templ.graph.canvas;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.templ.po.TRouteBean;
import com.dormelio.templ.po.TRouteCodeGenerator;
import com.dormelio.templ.po.TRouteConnection;
import com.dormelio.templ.po.TRouteDiaglamBuild;
import com.dormelio.templ.po.TRouteDiaglamReg;
import com.dormelio.templ.po.TRouteTbox;
import com.dormelio.templ.po.TRouteTextExporter;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;

import org.hibernate.Hibernate;
import org.jgraph.graph.ConnectionSet;
import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultGraphModel;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.ParentMap;

/**
 * 组织路线图的图模型。从基础库读出一张路线图(最新构建、T盒子及其连接)并建成图元：
 * 每个T盒子一个带端口的顶点，每条连接一条带箭头的边。
 */
@SuppressWarnings("serial")
public class TRouteGraphModel extends DefaultGraphModel {

	static final Log log = LogFactory.getLog();

	/**
	 * Alias of the data source passed to getHandle for every load.
	 */
	static final String DATA_SOURCE = "bca";

	/** 顶点的用户对象：T盒子及其种类说明。 */
	public static class TboxNode implements java.io.Serializable {
		private static final long serialVersionUID = 1L;
		public final TRouteTbox tbox;
		public final String kind;

		/**
		 * buildCells always passes a non-null kind, using "" when a box has no detail row.
		 */
		TboxNode(TRouteTbox tbox, String kind) {
			this.tbox = tbox;
			this.kind = kind;
		}

		@Override
		public String toString() {
			// The vertex label comes from the user object's string form, so each vertex shows its
			// box name.
			return tbox.getTboxName();
		}
	}

	private TRouteDiaglamReg troute;
	private TRouteDiaglamBuild latestBuild;
	/**
	 * Insertion order follows the box query, which is ordered by tboxId. buildCells later looks up
	 * each edge's two endpoints here.
	 */
	private final Map<Integer, DefaultGraphCell> tboxCells = new LinkedHashMap<Integer, DefaultGraphCell>();

	public TRouteDiaglamReg getTroute() {
		return troute;
	}

	public TRouteDiaglamBuild getLatestBuild() {
		return latestBuild;
	}

	public Map<Integer, DefaultGraphCell> getTboxCells() {
		return tboxCells;
	}

	/**
	 * 装入路线图tr的最新构建：清空模型后按T盒子与连接建图。失败时记日志并返回失败的Ret。
	 */
	public Ret loadLatestTRouteBuild(TRouteDiaglamReg tr) {
		// troute, latestBuild and the model are reset before any check. A failed load therefore
		// leaves an empty diagram, while getTroute still returns tr, which the refresh button uses
		// to retry.
		Ret ret = new Ret();
		this.troute = tr;
		this.latestBuild = null;
		clear();
		if (tr == null) {
			ret.setFailure("没有指定路线图。");
			return ret;
		}
		PersistClientApi api = AbstractApp.getApp().getPersistClientApi();
		int handle = api.getHandle(DATA_SOURCE, ret);
		if (!ret.isRetSuccess()) {
			log.error("getHandle(%s): %s", DATA_SOURCE, ret.getInfoString());
			return ret;
		}
		try {
			// Asks the persistence layer about the six PO classes queried below and stops with its
			// failure before any HQL runs.
			api.checkPoClassLoaded(handle, new String[] { TRouteDiaglamBuild.class.getName(),
					TRouteTbox.class.getName(), TRouteConnection.class.getName(), TRouteBean.class.getName(),
					TRouteCodeGenerator.class.getName(), TRouteTextExporter.class.getName() }, ret);
			if (!ret.isRetSuccess()) {
				log.error("checkPoClassLoaded: %s", ret.getInfoString());
				return ret;
			}
			// One parameter set is reused by every query: the domain id and then the route id, in
			// the same order as the two "?" in each HQL string.
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.INTEGER, tr.getTemplDomainId());
			p.addParameter(Hibernate.INTEGER, tr.getTrouteId());

			// Sorting by buildSerial descending and limiting the result to 1 row fetches only the
			// newest build. If this query fails or returns nothing, latestBuild stays null and
			// loading continues without it.
			List<TRouteDiaglamBuild> builds = api.hqlQuery(handle, String.format(
					"from %s t where t.templDomainId=? and t.trouteId=? order by t.buildSerial desc",
					TRouteDiaglamBuild.class.getName()), p, 1, ret);
			if (ret.isRetSuccess() && builds != null && !builds.isEmpty()) {
				latestBuild = builds.get(0);
			}
			// query returns an empty list on failure but leaves ret failed, so the isRetSuccess
			// check after it is what stops the load.
			List<TRouteTbox> tboxes = query(api, handle, TRouteTbox.class, "t.tboxId", p, ret);
			if (!ret.isRetSuccess()) {
				return ret;
			}
			List<TRouteConnection> conns = query(api, handle, TRouteConnection.class, "t.connectionId", p, ret);
			if (!ret.isRetSuccess()) {
				return ret;
			}
			// 盒子的种类说明
			Map<Integer, String> kinds = new Hashtable<Integer, String>();
			// The three detail queries below are not checked. A failed one yields an empty list,
			// so its boxes simply get no kind. Later puts overwrite earlier ones, so for a box id
			// in several tables the text-exporter text wins, then the code-generator text, then
			// the bean text.
			for (TRouteBean b : query(api, handle, TRouteBean.class, "t.tboxId", p, ret)) {
				kinds.put(b.getTboxId(), "Bean: " + b.getBeanClass());
			}
			for (TRouteCodeGenerator g : query(api, handle, TRouteCodeGenerator.class, "t.tboxId", p, ret)) {
				// For example, templId 7 and content name "main" give "代码生成: 模板7/main".
				kinds.put(g.getTboxId(), String.format("代码生成: 模板%d/%s", g.getTemplId(), g.getContentName()));
			}
			for (TRouteTextExporter x : query(api, handle, TRouteTextExporter.class, "t.tboxId", p, ret)) {
				kinds.put(x.getTboxId(), "文本导出: " + x.getFileName());
			}
			buildCells(tboxes, conns, kinds);
			ret.setSuccess(String.format("路线图<%s>: %d个T盒子, %d条连接。", tr.getTrouteName(), tboxes.size(),
					conns.size()));
			return ret;
		} catch (Exception ex) {
			log.error(ex);
			ret.setFailure("装入路线图失败: " + ex);
			return ret;
		} finally {
			// A fresh Ret is used so that the outcome of freeing the handle cannot overwrite the
			// result being returned.
			api.freeHandle(handle, new Ret());
		}
	}

	/**
	 * Builds "from <class> t where t.templDomainId=? and t.trouteId=? order by <orderBy>". On
	 * failure or a null list it logs the HQL and returns a new empty list, leaving ret as the
	 * query set it so the caller can decide whether to stop.
	 */
	private <T> List<T> query(PersistClientApi api, int handle, Class<T> c, String orderBy, HqlParameters p, Ret ret) {
		String hql = String.format("from %s t where t.templDomainId=? and t.trouteId=? order by %s", c.getName(),
				orderBy);
		List<T> l = api.hqlQuery(handle, hql, p, ret);
		if (!ret.isRetSuccess() || l == null) {
			log.error("hqlQuery(%s): %s", hql, ret.getInfoString());
			return new ArrayList<T>();
		}
		return l;
	}

	// 清空模型
	public void clear() {
		// The id map is cleared together with the cells, so no lookup can reach a vertex from an
		// earlier diagram.
		tboxCells.clear();
		Object[] all = DefaultGraphModel.getAll(this);
		// remove is called only when the model holds at least one cell.
		if (all.length > 0) {
			remove(all);
		}
	}

	/**
	 * Vertices are created first so that every edge can find its endpoints in tboxCells.
	 */
	private void buildCells(List<TRouteTbox> tboxes, List<TRouteConnection> conns, Map<Integer, String> kinds) {
		List<Object> cells = new ArrayList<Object>();
		for (TRouteTbox b : tboxes) {
			String kind = kinds.get(b.getTboxId());
			DefaultGraphCell cell = new DefaultGraphCell(new TboxNode(b, kind == null ? "" : kind));
			Map attrs = cell.getAttributes();
			// Each box is drawn at its stored x/y position with a fixed size of 120 by 36.
			GraphConstants.setBounds(attrs, new Rectangle2D.Double(b.getX(), b.getY(), 120, 36));
			GraphConstants.setBorder(attrs, BorderFactory.createLineBorder(Color.DARK_GRAY));
			// Boxes that have a detail row are light blue; boxes without one are white.
			GraphConstants.setBackground(attrs, kind == null ? Color.WHITE : new Color(230, 240, 255));
			GraphConstants.setOpaque(attrs, true);
			// This adds the single port as child 0, which the edge code reads back with
			// getChildAt(0).
			cell.addPort();
			tboxCells.put(b.getTboxId(), cell);
			cells.add(cell);
		}
		for (TRouteConnection c : conns) {
			DefaultGraphCell from = tboxCells.get(c.getFromTboxId());
			DefaultGraphCell to = tboxCells.get(c.getToTboxId());
			// A connection that refers to a box not loaded in this diagram is logged and skipped
			// instead of creating a dangling edge.
			if (from == null || to == null) {
				log.warn("连接%d的端点T盒子不存在(%d->%d), 忽略。", c.getConnectionId(), c.getFromTboxId(),
						c.getToTboxId());
				continue;
			}
			// The connection object itself becomes the edge's user object.
			DefaultEdge edge = new DefaultEdge(c);
			edge.setSource(from.getChildAt(0));
			edge.setTarget(to.getChildAt(0));
			GraphConstants.setLineEnd(edge.getAttributes(), GraphConstants.ARROW_CLASSIC);
			GraphConstants.setEndFill(edge.getAttributes(), true);
			// The label is turned off so the edge does not show the connection object's text.
			GraphConstants.setLabelEnabled(edge.getAttributes(), false);
			cells.add(edge);
		}
		// An empty diagram inserts nothing. The model was already cleared by the load.
		if (cells.isEmpty()) {
			return;
		}
		Object[] roots = cells.toArray();
		// Each cell's own attribute map, filled above, is given to insert as its initial
		// attributes.
		Map<Object, Map> nested = new Hashtable<Object, Map>();
		for (Object o : roots) {
			nested.put(o, ((DefaultGraphCell) o).getAttributes());
		}
		// The ConnectionSet is taken from the sources and targets set on the edges, and the
		// ParentMap from the ports added as children. One insert call places vertices, ports and
		// edges as a single edit.
		insert(roots, nested, ConnectionSet.create(this, roots, false), ParentMap.create(this, roots, false, true),
				null);
	}
}
