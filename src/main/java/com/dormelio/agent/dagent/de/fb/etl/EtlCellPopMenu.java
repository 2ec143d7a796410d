/*
 * A popup menu that remembers the I_GRoot cell and the point it was opened for, so menu actions
 * can read them back through the getters.
 */
package com.dormelio.agent.dagent.de.fb.etl;

import com.dormelio.studio.pub.graph.iface.I_GRoot;

import java.awt.Point;

import javax.swing.JPopupMenu;

/**
 * 画板上点击(右键)的弹出菜单.
 */
public class EtlCellPopMenu extends JPopupMenu
{
    private I_GRoot cell;
    private Point point;
    
    public I_GRoot getCell()
    {
        return cell;
    }

    /**获取弹出的位置**/
    public Point getPoint()
    {
        return point;
    }

    /**创建菜单**/
    public EtlCellPopMenu()
    {
        initComponents();
    }

    private void initComponents()
    {
    }
   

    /**非I_GRoot对象保持原Cell不变, null则清空**/
    public void setCell(Object cell)
    {
    	if (cell instanceof I_GRoot)
    	{
    		// The cast cannot fail here, because instanceof is false both for null and for any
    		// object that is not an I_GRoot.
    		this.cell=(I_GRoot)cell;
    	}else{
    		this.cell=(cell==null)? null : this.cell;
    	}

    }
    public void setPoint(Point point)
    {
        this.point=point;
    }
}
