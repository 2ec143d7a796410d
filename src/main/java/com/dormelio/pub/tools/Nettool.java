/*
 * Builds RMI URLs and installs a process-wide RMI socket factory. Its client sockets get a 10
 * second connect timeout, a 10 minute read timeout and TCP_NODELAY.
 */
package com.dormelio.pub.tools;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMISocketFactory;

import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 网络工具。
 */
public class Nettool {

	private static final Log log = LogFactory.getLog();

	/** 连接超时(毫秒)。 */
	public static final int CONNECT_TIMEOUT = 10000;
	/** 一次远程调用等待应答的最长时间(毫秒)，服务器端编译等操作可能较慢。 */
	public static final int READ_TIMEOUT = 600000;

	/** "rmi://ip:port/name" */
	public static String getRmiUrl(String ip, int port, String name) {
		return String.format("rmi://%s:%d/%s", ip, port, name);
	}

	/**
	 * 设置 RMI 的套接字工厂：客户端连接有超时，服务器不可达时不会长时间挂起。
	 * 只能设置一次，重复调用忽略。
	 */
	public static synchronized void initSocketFactory() {
		// RMISocketFactory.setSocketFactory throws when a factory is already set, so any existing
		// factory is kept.
		if (RMISocketFactory.getSocketFactory() != null) return;
		try {
			RMISocketFactory.setSocketFactory(new RMISocketFactory() {
				@Override
				public Socket createSocket(String host, int port) throws IOException {
					Socket s = new Socket();
					s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
					// After 600000 ms without data, a read throws SocketTimeoutException instead
					// of blocking.
					s.setSoTimeout(READ_TIMEOUT);
					s.setTcpNoDelay(true);
					return s;
				}

				@Override
				public ServerSocket createServerSocket(int port) throws IOException {
					// Server sockets get no timeouts, so listening behaves as with the default
					// factory.
					return new ServerSocket(port);
				}
			});
		} catch (IOException ex) {
			log.error("initSocketFactory failed: %s", ex.toString());
		}
	}
}
