/*
 * A JGraph edge that draws one ETL mapping line and carries its EtlMapBean, which it reports as
 * the graph item's bean under the EtlMapLine item type. It also keeps a selection flag and works
 * out its own line color from that bean.
 */
package com.dormelio.agent.dagent.de.fb.etl;

import com.dormelio.agent.dagent.etl.model.EtlMapBean;
import com.dormelio.studio.pub.graph.GItemType;
import com.dormelio.studio.pub.graph.iface.I_GRoot;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.awt.Color;

import org.jgraph.graph.DefaultEdge;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;

public class EtlMapEdge extends DefaultEdge implements I_GRoot {

    static final Log log = LogFactory.getLog();
    private EtlMapBean mapBean;

    boolean selected;

    public EtlMapEdge(EtlMapBean wfc) {
        this.mapBean = wfc;
    }

    @Override
    public EtlMapBean getBean() { return mapBean;}

    @Override
    public GItemType getGItemType() { return GItemType.EtlMapLine;}

    public EtlMapBean getMapBean() {
        return mapBean;
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    public void setMapBean(EtlMapBean mapBean) {
        this.mapBean = mapBean;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setSource(Object port) {
        // The superclass records the port; with assertions enabled, any non-null port must be a
        // DefaultPort.
        super.setSource(port);
        if(port != null ){
            assert port instanceof DefaultPort;
            DefaultPort p = (DefaultPort)port;

        }

    }

    @Override
    public void setTarget(Object port) {
        super.setTarget(port);
        if(port != null){
            assert port instanceof DefaultPort;
            DefaultPort p = (DefaultPort)port;
        }
    }

    @Override
    public DefaultGraphCell getBindLabelCell() {
        // Mapping lines have no bound label cell, so callers always get null here.
        return null;
    }

    static final Color defaultColor = Color.black;
    static final Color autoTransferColor =  new Color(0, 153, 51);
    static final Color manualModColor=Color.red;
    /**
     * Black when there is no bean or the "convertExpress" property is null or empty; otherwise red
     * if the expression was set by hand, else green (0,153,51). For example, a non-empty
     * expression with the manual flag false gives green.
     */
    public Color getLineColor(){
        if(mapBean == null) return defaultColor;
        String expr = mapBean.getProperties().getPropValAsString("convertExpress");
        if(expr == null || expr.isEmpty())
            return defaultColor;

        boolean b = this.mapBean.isManualSetExprFlag();
        return b?manualModColor:autoTransferColor;
    }

}
