/*
 * Registry contract that lists every registered process or shuts the application down, replying
 * with an SRDU either way.
 */
package com.dormelio.api.remote;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 进程注册管理.
 */
public interface I_WfProcessReg extends Remote {

	/** retObject: Map&lt;Integer,WfProcessBean&gt;, 所有已登记的进程 */
	public SRDU getAllProcesses() throws RemoteException;

	public SRDU shutdownApp() throws RemoteException;
}
