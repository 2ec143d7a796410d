package com.dormelio.api.remote;

import com.dormelio.api.pub.Ret;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * 每个 BCA 进程发布的远程管理接口.
 */
public interface I_WfRemote extends Remote {

	/** 心跳, 进程不可达时抛出 RemoteException */
	public void heartBeat() throws RemoteException;

	/** retObject: long[]{max,total,free} 字节 */
	public SRDU getMemoryInfo() throws RemoteException;

	/** retObject: int[]{JVM活动线程数, 应用登记的线程数} */
	public SRDU getThreadInfo() throws RemoteException;

	/** retObject: ThreadBean[] */
	public SRDU getThreadDescBeans() throws RemoteException;

	public Ret runtimeGC() throws RemoteException;

	/** 信息中给出 MXBean 数据 */
	public Ret getMXBeanInfo() throws RemoteException;

	/** 信息中给出进程关键指标 */
	public Ret getProcessKeyDesc() throws RemoteException;

	public Ret reloadConfig() throws RemoteException;

	/** 执行控制台命令, retObject: 输出文本 */
	public SRDU runCommand(String[] argv) throws RemoteException;

	/** 在进程内编译并执行临时类(I_RuntimeExecuter), retObject: exec() 的结果 */
	public SRDU makeAndExecTempJava(String src, String pkg, String className) throws RemoteException;

	/** retObject: Map&lt;String,Object&gt; */
	public SRDU getRuntimeProperties() throws RemoteException;

	public Ret setRuntimeProp(String key, Object val, boolean persist) throws RemoteException;

	/** 重新装入模板库 */
	public SRDU reloadTemplates() throws RemoteException;

	public SRDU shutdownApp() throws RemoteException;
}
