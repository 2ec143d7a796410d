/*
 * Lazily created singleton that reads ivr.properties from the global config directory into one
 * shared IvrCfgBean. getConfig only creates the instance; values from the file are read only once
 * loadConfig is called. Until then, or when the file is absent, the bean keeps its built-in
 * defaults. getCfgBean always returns the same mutable bean, which each reload updates in place.
 */
package com.dormelio.agent.ivr.cfg;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.File;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

/**
 * IVR 客户端配置, 保存在配置目录的 ivr.properties:
 * <pre>
 * defPlayDir=ivr/play
 * defRecDir=ivr/rec
 * </pre>
 * 文件不存在时用缺省值。
 */
public class IvrConfig {

	static final Log log = LogFactory.getLog();
	public static final String CONFIG_FILE = "ivr.properties";

	private static IvrConfig config;

	private final IvrCfgBean cfgBean = new IvrCfgBean();

	public static synchronized IvrConfig getConfig() {
		if (config == null) {
			config = new IvrConfig();
		}
		return config;
	}

	public File getConfigFile() {
		return new File(SGlobal.cfgDir, CONFIG_FILE);
	}

	/** (重新)读入配置文件 */
	public synchronized void loadConfig() throws ConfigurationException {
		File f = getConfigFile();
		// A missing file is logged and the bean is left unchanged; a file that fails to load
		// throws from load before any setter runs.
		if (!f.isFile()) {
			log.info("ivr config file <%s> not found, defaults used.", f.getAbsolutePath());
			return;
		}
		PropertiesConfiguration pc = new PropertiesConfiguration();
		pc.setEncoding("UTF-8");
		pc.load(f);
		// A key missing from the file falls back to the bean's current value, so a reload keeps
		// earlier values instead of restoring defaults.
		cfgBean.setDefPlayDir(pc.getString("defPlayDir", cfgBean.getDefPlayDir()));
		cfgBean.setDefRecDir(pc.getString("defRecDir", cfgBean.getDefRecDir()));
	}

	public IvrCfgBean getCfgBean() {
		return cfgBean;
	}
}
