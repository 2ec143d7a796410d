/*
 * Graph edge that ties a connection runtime object to two node ports and owns a separate label
 * cell for its text. Setting the source or target port writes that port's parent node into the
 * connection as its source or destination node, so the model follows the drawing. setWfConnection
 * puts the connection name into the label cell, and relocateLabelCellRounds places that label at
 * the midpoint between the centers of the two nodes.
 */
package com.dormelio.studio.flow.cell;

import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.pub.tools.Uitool;
import com.dormelio.studio.pub.graph.GItemType;
import com.dormelio.studio.pub.graph.iface.I_GRoot;
import com.dormelio.studio.tools.Jgtool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Point;
import java.awt.geom.Rectangle2D;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

/**
 * WfConnectionEdge是工作流节点之间的连线。
 *
 */
public class WfConnectionEdge extends DefaultEdge
        implements I_GRoot {

    static final Log log = LogFactory.getLog();
    //连接线Rt
    private WfConnectionRt wfConnection;

    //是否被选择
    boolean selected;

    // 节点连线描述标签文字框
    private final DefaultGraphCell bindLabelCell = new DefaultGraphCell("");


    /**
     * The connection may be null here; setSource and setTarget then update only the ports, and the
     * label is not relocated until a connection is set.
     */
    public WfConnectionEdge(WfConnectionRt wfc) {
        super();
        wfConnection = wfc;
    }


    @Override
    public WfConnectionRt getBean() {
        return wfConnection;
    }



    @Override
    public GItemType getGItemType() {
        return GItemType.WfConnectionRt;
    }

    public WfConnectionRt getWfConnection() {
        return wfConnection;
    }


    @Override
    public boolean isSelected() {
        return selected;
    }



    //按两端节点的中心点重新定位标签文字框。
    public void relocateLabelCellRounds() {

        if (wfConnection == null) {
            return;
        }

        DefaultPort s = (DefaultPort) getSource();
        DefaultPort t = (DefaultPort) getTarget();
        // A missing port or parent node leaves the label bounds as they were.
        if (s == null || t == null) {
            return;
        }

        WfNodeCell sncell = (WfNodeCell) s.getParent();
        WfNodeCell tncell = (WfNodeCell) t.getParent();
        if(sncell == null || tncell == null){
            return;
        }

        Point p1 = Uitool.getCenterPoint(GraphConstants.
                getBounds(sncell.getAttributes()));
        Point p2 = Uitool.getCenterPoint(GraphConstants.
                getBounds(tncell.getAttributes()));

        // Each coordinate is the sum cast to int and then halved by integer division, e.g. centers
        // (101, 40) and (200, 121) give (150, 80).
        Point p = new Point((int) (p1.getX() + p2.getX()) / 2, (int) (p1.getY() + p2.getY()) / 2);
        // Jgtool derives the label rectangle from this midpoint and the connection's tip text.
        Rectangle2D rect = Jgtool.relocateLabelBounds(p, wfConnection.getTipString(true));
        GraphConstants.setBounds(bindLabelCell.getAttributes(), rect);
    }


    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setSource(Object port) {
        // The port is set on the edge before the model is touched; a null port clears only the
        // edge end and leaves the connection's source node unchanged.
        super.setSource(port);
        if(port != null){
            assert port instanceof DefaultPort;
            DefaultPort p = (DefaultPort) port;
            assert p.getParent() instanceof WfNodeCell;
            WfNodeCell cell = (WfNodeCell) p.getParent();
            if (wfConnection != null && cell != null)
                wfConnection.setSourceNode(cell.getWfNode());
        }

    }

    @Override
    public void setTarget(Object port) {
        super.setTarget(port);
        if(port != null){
            assert port instanceof DefaultPort;
            DefaultPort p = (DefaultPort) port;
            assert p.getParent() instanceof WfNodeCell;
            WfNodeCell cell = (WfNodeCell) p.getParent();
            if (wfConnection != null && cell != null)
                wfConnection.setDestNode(cell.getWfNode());
        }

    }

    public void setWfConnection(WfConnectionRt wfConnection) {
        this.wfConnection = wfConnection;
        bindLabelCell.setUserObject(wfConnection.getConnectionName());
    }

    /**
     * 获得标签文字框
     */
    @Override
    public DefaultGraphCell getBindLabelCell(){
        return bindLabelCell;
    }

}
