/*
 * Client for the remote util agent interface. Each remote wrapper calls remote(), passes the
 * returned value to take together with the caller's Ret, and returns the result. On any exception
 * it passes the Ret, the method name and the exception to onFailure, then returns null.
 * isRemoteTheSameHost only resolves the configured host locally and makes no remote call.
 */
package com.dormelio.agent.wfutil.api;

import com.dormelio.api.local.AbstractClientApi;
import com.dormelio.api.local.ClientApiConfig;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfUtilRemote;
import com.dormelio.pub.rbeans.RemoteClassInfo;

import java.net.InetAddress;
import java.net.NetworkInterface;

/**
 * 工具代理(BcaUtil代理)的客户端接口.
 */
public class WfUtilClientApi extends AbstractClientApi<I_WfUtilRemote> {

	public WfUtilClientApi() {
		super(ClientApiConfig.WfUtil, I_WfUtilRemote.class);
	}

	public WfUtilClientApi(String host, int port, String rmiName) {
		super(host, port, rmiName, I_WfUtilRemote.class);
	}

	/** 在代理所在主机执行命令, 返回其输出; 退出码非 0 时 ret 为失败 */
	public String runShellCommand(String cmd, Ret ret) {
		try {
			return take(remote().runShellCommand(cmd), ret);
		} catch (Exception ex) {
			onFailure(ret, "runShellCommand", ex);
			return null;
		}
	}

	/** 代理是否在本机 */
	public boolean isRemoteTheSameHost() {
		try {
			InetAddress a = InetAddress.getByName(host);
			// The host counts as local if it resolves to a loopback address, the wildcard address,
			// or an address bound to one of this machine's network interfaces. For example,
			// "localhost" resolves to a loopback address and returns true.
			return a.isLoopbackAddress() || a.isAnyLocalAddress() || NetworkInterface.getByInetAddress(a) != null;
		} catch (Exception ex) {
			// Lookup failures, such as an unknown host, are logged and answered with false.
			log.warn("isRemoteTheSameHost(%s): %s", host, ex.toString());
			return false;
		}
	}

	/** WebService 桩的缺省包名 */
	public String getWscStub_defaultPkg(Ret ret) {
		try {
			return take(remote().getWscStub_defaultPkg(), ret);
		} catch (Exception ex) {
			onFailure(ret, "getWscStub_defaultPkg", ex);
			return null;
		}
	}

	/** 代理装入的类的公开方法描述 */
	public RemoteClassInfo getRemoteClassInfo(String className, Ret ret) {
		try {
			return take(remote().getRemoteClassInfo(className), ret);
		} catch (Exception ex) {
			onFailure(ret, "getRemoteClassInfo", ex);
			return null;
		}
	}
}
