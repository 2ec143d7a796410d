/*
 * Graph cell for a workflow node. The constructor puts its icon into the cell attributes and
 * creates one port, and setWfNode binds the node runtime object and copies its name into a
 * separate label cell. The port is where connection edges attach, and onClose detaches it from the
 * cell.
 */
package com.dormelio.studio.flow.cell;

import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.studio.pub.graph.GItemType;

import java.awt.geom.Point2D;

import javax.swing.ImageIcon;

import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

/**
 *
 * WfNode 用来表达工作节点，也就是被provider工作的节点。</p>
 *
 */
public class WfNodeCell extends AbstractBcaCell {


    // 流程节点对象
    private WfNodeRt wfNode;
    // 节点名称文字框
    private final DefaultGraphCell bindLabelCell = new DefaultGraphCell("");

    private ImageIcon icon;

    /**
     * Holds the most recently added port; each addPort call adds another child and replaces this
     * reference.
     */
    private DefaultPort port = null;


    @SuppressWarnings("unused")
    private WfNodeCell() {
        this(null, null);
    }


    public WfNodeCell(ImageIcon icon, String description) {

        initComponents();

        this.icon = icon;
        this.description = description;

        assert icon != null;
        // The icon is stored in the cell's attribute map, where the JGraph view reads it when
        // drawing.
        GraphConstants.setIcon(attributes, icon);

        addPort();
    }

    // 增加节点端口
    public Object addPort() {

        DefaultPort port = new DefaultPort();
        // The port keeps a back-reference to this cell under the key CellObject in its attributes.
        port.getAttributes().put("CellObject", this);
        add(port);
        this.port = port;
        return port;
    }

    // 增加节点端口
    public void addPort_old(Point2D offset, Object userObject) {

        DefaultPort port = new DefaultPort(userObject);
        if (offset != null)
            GraphConstants.setOffset(port.getAttributes(), offset);
        add(port);
        this.port = port;

    }

    @Override
    public WfNodeRt getBean() {
        return wfNode;
    }

    /**
     * 获得标签文字框
     */
    @Override
    public DefaultGraphCell getBindLabelCell() {
        return bindLabelCell;
    }

    @Override
    public GItemType getGItemType() {
        return GItemType.NodeCell;
    }
    public ImageIcon getIcon() {
        return icon;
    }
    /**
     * 获得节点端口
     */
    public DefaultPort getPort() {
        return port;
    }


    public WfNodeRt getWfNode() {
        return wfNode;
    }


    private void initComponents() {
    }

    @Override
    public void onClose() {
        if (port != null) {
            // Removes the port child from the cell; the port field still points to it.
            remove(port);
        }
    }

    @Override
    public void onRemove() {

    }

    // 设置节点，并把节点名称放入标签文字框
    public void setWfNode(WfNodeRt wfNode) {
        this.wfNode = wfNode;
        assert wfNode != null;
        bindLabelCell.setUserObject(wfNode.getNodeName());
    }
}
