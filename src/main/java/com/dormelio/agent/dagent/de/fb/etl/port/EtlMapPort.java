/*
 * Lets a JGraph port carry an ETL port type, a flow direction fixed at construction and an ID that
 * can be set later. canInput and canOutput are both worked out from the stored direction, so the
 * two answers always stay consistent with getDirection.
 */
package com.dormelio.agent.dagent.de.fb.etl.port;

import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.pub.wfconst.Const;

import org.jgraph.graph.DefaultPort;

public class EtlMapPort extends DefaultPort implements I_EtlPort {

    protected final EtlConst.EtlPortType portType;
    protected final Const.Direction direction;//流向,是否可入站/出站
    /**
     * This is the only mutable field, and it stays null until setPortID is called.
     */
    protected Object portID;

    public EtlMapPort(EtlConst.EtlPortType portType, Const.Direction direction) {
        this.portType = portType;
        this.direction = direction;
    }

    @Override
    public boolean canInput() {
        // Incoming flow is allowed for In and BiDir, and every other direction, Out included,
        // gives false.
        switch (direction) {
            case In:
            case BiDir:
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean canOutput() {
        // This mirrors canInput: BiDir and Out allow outgoing flow, and any other direction gives
        // false.
        switch (direction) {
            case BiDir:
            case Out:
                return true;
            default:
                return false;
        }
    }

    @Override
    public Const.Direction getDirection() {
        return direction;
    }

    @Override
    public Object getPortID() {
        return portID;
    }

    @Override
    public EtlConst.EtlPortType getPortType() {
        return portType;
    }

    public void setPortID(Object portID) {
        this.portID = portID;
    }

}
