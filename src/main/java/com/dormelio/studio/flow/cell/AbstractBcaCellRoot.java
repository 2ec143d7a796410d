/*
 * Base JGraph cell that keeps a selection flag and a description taken from String user objects,
 * and by default reports no bound label cell. Subclasses override the label cell where they have
 * one and supply the bean and item type.
 */
package com.dormelio.studio.flow.cell;

import com.dormelio.studio.pub.graph.iface.I_RootCell;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import org.jgraph.graph.DefaultGraphCell;

/**
 *
 * AbstractBcaCellRoot 是可以有一个非空的有语义的bean对象的GCell。
 * 它被用来创建各种Bca的GCell。</p>
 *
 */

public abstract class AbstractBcaCellRoot extends DefaultGraphCell
        implements I_RootCell{

    protected static final Log log = LogFactory.getLog();

    protected String description;
    protected boolean selected = false;

    public AbstractBcaCellRoot() {

        initComponents();

    }

    public String getDescription(){
        return description;
    }
    private void initComponents() {
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    @Override
    public void setUserObject(Object obj) {
        // The cell still stores any user object, but only a String also replaces the description;
        // any other object leaves the previous description in place.
        super.setUserObject(obj);

        if(obj != null && obj instanceof String) {
            description = ((String) obj).toString();
        }
    }



    @Override
    public DefaultGraphCell getBindLabelCell() {
        return null;
    }


    @Override
    public String toString() {
        // Replaces DefaultGraphCell's user-object text with the class name and hash code, for
        // example com.dormelio.studio.flow.cell.WfDocCell@1b6d3586.
        return getClass().getName() + "@" + Integer.toHexString(hashCode());
    }
}
