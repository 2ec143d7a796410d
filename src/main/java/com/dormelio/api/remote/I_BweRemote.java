/*
 * Remote contract of the flow engine. It extends the common management interface with build
 * deployment, instance and path control, and variable reads. Calls that only report status return
 * Ret, calls that carry data return SRDU with the payload in retObject, and every call may throw
 * RemoteException.
 */
package com.dormelio.api.remote;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.util.WfProperties;

import java.rmi.RemoteException;
import java.util.List;

/**
 * 流程引擎的远程接口.
 */
public interface I_BweRemote extends I_WfRemote {

	/** 从基础库取该构建(saveSerial 为 0 时取最新), 编译后部署到引擎 */
	public Ret uploadFlowVerBuild(int flowId, int saveSerial) throws RemoteException;

	/**
	 * 创建顶层实例.
	 * @return retObject: Object[]{实例 id(Integer), 转换失败的变量名 List&lt;String&gt;}
	 */
	public SRDU createTopInstance(int flowId, int saveSerial, int instGrpId, WfProperties inArgs) throws RemoteException;

	/** retObject: 该流程活动实例的 TreeSet */
	public SRDU getInstCatalogOnFlow(int flowId) throws RemoteException;

	/** retObject: List&lt;InstanceSummary&gt; */
	public SRDU getAllInstanceSummaryOnFlow(int flowId) throws RemoteException;

	/** retObject: WfInstance */
	public SRDU getInstance(long instId) throws RemoteException;

	/** retObject: BcaInstTrail */
	public SRDU getInstTrail(long instId) throws RemoteException;

	/** 读归档的轨迹文件, retObject: BcaInstTrail */
	public SRDU getInstTrailFromFile(String dirName, String fileName) throws RemoteException;

	/** retObject: List&lt;LogFtrailReg&gt; */
	public SRDU getOnlineTrails(int flowId) throws RemoteException;

	/**
	 * Takes the flow id as well as the instance id, and the outcome carries no payload.
	 */
	public Ret killInstance(long instId, int flowId) throws RemoteException;

	public Ret safelyShutdownInstance(long instId) throws RemoteException;

	/** retObject: 预约退出的实例数(Integer) */
	public SRDU safelyShutdownAllInstances() throws RemoteException;

	public Ret killRuntimePath(long instId, long pathId) throws RemoteException;

	/**
	 * Addresses a single path by flow, instance and path id, and names the target node as a
	 * string.
	 */
	public Ret cancelAndJumptoNode(int flowId, long instId, long pathId, String nodeName) throws RemoteException;

	/** retObject: Object[]{WfProperties, 读取失败的变量名 List&lt;String&gt;} */
	public SRDU getVarValues(int flowId, long instId, List<String> varNames) throws RemoteException;
}
