/*
 * Resolves host, port and RMI name for each client service from system properties and a lazily
 * loaded properties file, falling back to hard-coded defaults. The file is read once on first use.
 * reload clears the cache so the next lookup reads the file again, which also discards any values
 * set through setServer.
 */
package com.dormelio.api.local;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

/**
 * 各客户端接口的服务地址: 服务名 -> 主机、RMI 端口、RMI 名.
 * 读 config/bca-client.properties(可用系统属性 bca.client.config 指定别的文件),
 * 键为 &lt;服务&gt;.host / &lt;服务&gt;.port / &lt;服务&gt;.rmiName, 缺省取 default.host / default.port.
 * 系统属性 bca.&lt;服务&gt;.host 等优先.
 */
public class ClientApiConfig {

	public static final String Base = "base";
	public static final String Bwe = "bwe";
	public static final String Persist = "persist";
	public static final String Meta = "meta";
	public static final String DAgent = "dagent";
	public static final String Timer = "timer";
	public static final String WfUtil = "wfutil";
	public static final String Weixin = "weixin";

	private static Properties props;

	private ClientApiConfig() {
	}

	private static synchronized Properties getProps() {
		if (props == null) {
			props = new Properties();
			String fn = System.getProperty("bca.client.config", "config" + File.separator + "bca-client.properties");
			File f = new File(fn);
			// A missing file leaves the cache empty, and a read error is printed but not thrown,
			// so lookups then fall back to defaults.
			if (f.isFile()) {
				try (InputStream in = new FileInputStream(f)) {
					props.load(in);
				} catch (Exception ex) {
					System.err.println("ClientApiConfig: " + fn + ": " + ex);
				}
			}
		}
		return props;
	}

	/** 重新读配置文件 */
	public static synchronized void reload() {
		props = null;
	}

	/** 程序中指定一个服务的地址 */
	public static synchronized void setServer(String service, String host, int port, String rmiName) {
		Properties p = getProps();
		p.setProperty(service + ".host", host);
		p.setProperty(service + ".port", Integer.toString(port));
		p.setProperty(service + ".rmiName", rmiName);
	}

	private static String get(String service, String key, String def) {
		// Lookup order is the system property bca.<service>.<key>, then <service>.<key> in the
		// file, then default.<key>, then def; blank values count as absent and the others are
		// trimmed.
		String v = System.getProperty("bca." + service + "." + key);
		if (v == null)
			v = getProps().getProperty(service + "." + key);
		if (v == null)
			v = getProps().getProperty("default." + key);
		return v == null || v.trim().length() == 0 ? def : v.trim();
	}

	public static String getHost(String service) {
		return get(service, "host", "127.0.0.1");
	}

	public static int getPort(String service) {
		try {
			return Integer.parseInt(get(service, "port", "1099"));
		} catch (NumberFormatException ex) {
			return 1099;
		}
	}

	/** 缺省的 RMI 名: base->WfBase, bwe->Bwe, ... */
	public static String getRmiName(String service) {
		String def;
		if (Base.equals(service))
			def = "WfBase";
		else if (DAgent.equals(service))
			def = "DAgent";
		else if (WfUtil.equals(service))
			def = "WfUtil";
		else
			def = Character.toUpperCase(service.charAt(0)) + service.substring(1);
		return get(service, "rmiName", def);
	}
}
