/*
 * Popup menu for the flow canvas that remembers the cell under a right click and the point of the
 * click. Typed accessors narrow that cell to a node cell or a connection edge and reach its
 * runtime node or connection. They return null when the cell is of another kind. initComponents
 * adds no items.
 */
package com.dormelio.studio.flow.canvas;

import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.studio.flow.cell.WfConnectionEdge;
import com.dormelio.studio.flow.cell.WfNodeCell;
import com.dormelio.studio.pub.graph.iface.I_GRoot;

import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * 模型的弹出菜单。
 */
public class FlowCellPopMenu extends JPopupMenu {

    /**
     * 被触发弹出菜单的cell
     */
    private I_GRoot cell;

    /**
     * 鼠标右键在canvas的位置
     */
    private Point point;

    public FlowCellPopMenu() {
	initComponents();
    }

    public I_GRoot getCell() {
	return cell;
    }

    /**
     * 设置当前的Cell指向；如果cell为空，则不保留上一次的值。
     * 
     * @param c
     */
    public void setCell(Object c) {
	// Null clears the cell, any I_GRoot replaces it, and any other non-null object keeps the
	// previous cell: after setCell(node) and then setCell("x"), getCell still returns node.
	if (c instanceof I_GRoot) {
	    cell = (I_GRoot) c;
	} else {
	    this.cell = c == null ? null : cell;
	}
    }

    public Point getPoint() {
	return point;
    }

    public void setPoint(Point point) {
	this.point = point;
    }

    /**
     * 如果当前所在cell是节点cell,则返回此cell；否则返回null.
     */
    public WfNodeCell getWfNodeCell_onPossible() {
	if (cell instanceof WfNodeCell) {
	    return (WfNodeCell) cell;
	} else {
	    return null;
	}
    }

    /**
     * Returns null when the cell is not a node cell, and otherwise whatever the node cell reports.
     */
    public WfNodeRt getWfNode_onPossible() {
	WfNodeCell ncell = getWfNodeCell_onPossible();
	if (ncell == null) {
	    return null;
	} else {
	    return ncell.getWfNode();
	}
    }

    public WfConnectionEdge getWfConnectionEdge_onPossible() {
	if (cell instanceof WfConnectionEdge) {
	    return (WfConnectionEdge) cell;
	} else {
	    return null;
	}
    }

    public WfConnectionRt getWfConnection_onPossible() {
	WfConnectionEdge ncell = getWfConnectionEdge_onPossible();
	if (ncell == null) {
	    return null;
	} else {
	    return ncell.getWfConnection();
	}
    }

    private void initComponents() {
    }
}
