/*
 * Defines the contract for graph ports that carry an ID, so callers can query a port's type,
 * direction and whether flow may enter or leave it.
 */
package com.dormelio.agent.dagent.de.fb.etl.port;

import com.dormelio.agent.dagent.etl.model.EtlConst;
import com.dormelio.pub.wfconst.Const;

/**
 * 带portId的port实现这个接口
 *
 */
public interface I_EtlPort {

    public boolean canInput();//可入

    public boolean canOutput();//可出

    public Const.Direction getDirection();//流向

    public Object getPortID();

    public EtlConst.EtlPortType getPortType();


}
