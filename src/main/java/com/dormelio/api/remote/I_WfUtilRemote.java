package com.dormelio.api.remote;

import java.rmi.RemoteException;

/**
 * 工具代理(BcaUtil)的远程接口.
 */
public interface I_WfUtilRemote extends I_WfRemote {

	/** 在代理所在主机执行 shell 命令, retObject: 标准输出与错误输出; 退出码非 0 时失败 */
	public SRDU runShellCommand(String cmd) throws RemoteException;

	/** WebService 桩的缺省包名, retObject: String */
	public SRDU getWscStub_defaultPkg() throws RemoteException;

	/** 代理装入指定类并描述其公开方法, retObject: RemoteClassInfo */
	public SRDU getRemoteClassInfo(String className) throws RemoteException;
}
