package com.dormelio.api.remote;

import java.rmi.RemoteException;

/**
 * 定时代理的远程接口.
 */
public interface I_TimerRemote extends I_WfRemote {

	/** 在线的调度队列, retObject: Map&lt;Long,SchItem&gt; */
	public SRDU getOnlineTasks() throws RemoteException;

	/** 一个调度之后将要执行的节点, retObject: List&lt;WfLogNodePrepare&gt; */
	public SRDU getFollowedNodes(long schSerial) throws RemoteException;
}
