/*
 * Base for the RMI client classes: it resolves a remote object of type T by URL, caches it in a
 * volatile field and forwards calls to it, turning exceptions into Ret or StringBuffer error text.
 * Subclasses call remote() inside try blocks, and remote() connects lazily through connectServer.
 * On failure, onFailure drops the cached reference for connection-type errors so that the next
 * remote() looks the object up again. take() unpacks an SRDU result, copying its status into the
 * caller's Ret and returning the payload only on success.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.SRDU;
import com.dormelio.pub.tools.Nettool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.rmi.ConnectException;
import java.rmi.ConnectIOException;
import java.rmi.NoSuchObjectException;
import java.rmi.Naming;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;

/**
 * 客户端接口基类: 按配置查找远程对象(Naming.lookup), 转发调用, 把 RemoteException 变为 Ret 的通讯失败.
 */
public abstract class AbstractClientApi<T extends Remote> {
	protected static final Log log = LogFactory.getLog();

	protected final String host;
	protected final int port;
	protected final String rmiName;
	private final Class<T> remoteType;
	/**
	 * Null means not connected; remote() reads it once into a local because other threads may
	 * clear it at any time.
	 */
	private volatile T remote;

	protected AbstractClientApi(String service, Class<T> remoteType) {
		this(ClientApiConfig.getHost(service), ClientApiConfig.getPort(service), ClientApiConfig.getRmiName(service),
				remoteType);
	}

	protected AbstractClientApi(String host, int port, String rmiName, Class<T> remoteType) {
		this.host = host;
		this.port = port;
		this.rmiName = rmiName;
		this.remoteType = remoteType;
	}

	public String getUrl() {
		return Nettool.getRmiUrl(host, port, rmiName);
	}

	public String toString() {
		return getUrl();
	}

	public boolean isReady() {
		return remote != null;
	}

	/** 查找远程对象 */
	public synchronized Ret connectServer() {
		String url = getUrl();
		try {
			Remote r = Naming.lookup(url);
			// A bound object of another interface is rejected and the cache cleared, so remote()
			// then throws ConnectException carrying this failure text.
			if (!remoteType.isInstance(r)) {
				remote = null;
				return Ret.getFailureRet("远程对象<%s>不是<%s>的实例.", url, remoteType.getName());
			}
			remote = remoteType.cast(r);
			log.info("remote <%s> ready.", url);
			return Ret.getSuccessRet("连接<%s>成功", url);
		} catch (Exception ex) {
			remote = null;
			log.warn("Naming.lookup(%s) failed: %s", url, ex.toString());
			return Ret.getCommFailureRet("连接<%s>失败:%s", url, ex.toString());
		}
	}

	/** 断开(丢弃远程引用, 下次调用时重新查找) */
	public void disconnect() {
		remote = null;
	}

	/** 远程对象; 未连接时先连接 */
	protected T remote() throws RemoteException {
		T r = remote;
		// Only a null cache triggers a lookup; because connectServer is synchronized, concurrent
		// first calls each run their own lookup in turn.
		if (r == null) {
			Ret ret = connectServer();
			r = remote;
			if (r == null)
				throw new ConnectException(ret.getInfoString());
		}
		return r;
	}

	/** 取得远程对象(供需要直接调用的地方) */
	public T getRemote() {
		try {
			return remote();
		} catch (RemoteException ex) {
			return null;
		}
	}

	/** 调用失败: 写入 ret; 连接性错误时丢弃远程引用, 以便重连 */
	protected void onFailure(Ret ret, String func, Exception ex) {
		// These exceptions mean the cached stub can no longer be used, so it is dropped; other
		// errors keep it.
		if (ex instanceof ConnectException || ex instanceof ConnectIOException || ex instanceof NoSuchObjectException
				|| ex instanceof UnmarshalException)
			remote = null;
		String s = String.format("%s<%s>: %s", func, getUrl(), ex.toString());
		log.error(s);
		if (ret == null)
			return;
		// A RemoteException becomes a communication failure, and anything else a plain failure
		// with the exception attached.
		if (ex instanceof RemoteException)
			ret.setCommFailure(s);
		else
			ret.setFailure(s, ex);
	}

	protected Ret failureRet(String func, Exception ex) {
		Ret ret = new Ret();
		onFailure(ret, func, ex);
		return ret;
	}

	protected void onFailure(StringBuffer errInfo, String func, Exception ex) {
		Ret ret = new Ret();
		onFailure(ret, func, ex);
		if (errInfo != null)
			errInfo.append(ret.getInfoString());
	}

	/** 把远程结果的状态复制到 ret, 返回其中的对象 */
	@SuppressWarnings("unchecked")
	protected <X> X take(SRDU r, Ret ret) {
		if (r == null) {
			if (ret != null)
				ret.setFailure("远程调用无返回");
			return null;
		}
		if (ret != null) {
			// The payload is read before copyFrom and set back afterwards, so ret ends up holding
			// r's object whatever copyFrom does with it.
			Object o = r.getRetObject();
			ret.copyFrom(r);
			ret.setRetObject(o);
		}
		// Even when r carries a payload, callers get null unless r reports success.
		return r.isRetSuccess() ? (X) r.getRetObject() : null;
	}

	/** 同上, 失败信息写入 errInfo */
	protected <X> X take(SRDU r, StringBuffer errInfo) {
		Ret ret = new Ret();
		X x = take(r, ret);
		if (!ret.isRetSuccess() && errInfo != null)
			errInfo.append(ret.getInfoString());
		return x;
	}
}
