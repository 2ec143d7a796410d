/*
 * Lazily loaded singleton holding client settings read from an XML file in SGlobal.cfgDir.
 * getConfig creates the object with built-in defaults and calls loadConfig once. loadConfig parses
 * the default package, the log levels string and the active server entries. getActiveServerHost
 * then looks up a host by service name. A missing or unreadable file leaves the current values in
 * place.
 */
package com.dormelio.pub;

import com.dormelio.pub.cfg.SGlobal;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * 客户端公共配置，读自配置目录（SGlobal.cfgDir）下的 bca-config.xml：
 * <pre>
 * &lt;bca-config&gt;
 *   &lt;defaultWfPackage&gt;com.dormelio.flows&lt;/defaultWfPackage&gt;
 *   &lt;logLevelsForStackPrinting&gt;FATAL&lt;/logLevelsForStackPrinting&gt;
 *   &lt;server name="bca-ivr" host="http://127.0.0.1:8080" active="true"/&gt;
 * &lt;/bca-config&gt;
 * </pre>
 * 文件不存在时使用缺省值。
 */
public class PubConfig {

    static final Log log = LogFactory.getLog();
    public static final String CONFIG_FILE = "bca-config.xml";

    /**
     * Created and loaded on the first getConfig call. loadConfig may be called again later to
     * reread the file.
     */
    private static PubConfig config;

    /** 新建流程时建议的包名。 */
    public String defaultWfPackage = "com.dormelio.flows";
    /** 需要打印调用栈的日志级别，逗号分隔。 */
    private String logLevelsForStackPrinting = "FATAL";
    /** 服务名 -> 活动的服务主机地址。 */
    private final Map<String, String> activeServerHosts = new LinkedHashMap<String, String>();

    public static synchronized PubConfig getConfig() {
        if (config == null) {
            config = new PubConfig();
            config.loadConfig();
        }
        return config;
    }

    /**
     * Built fresh on each call, so a later change to SGlobal.cfgDir is picked up.
     */
    public File getConfigFile() {
        return new File(SGlobal.cfgDir, CONFIG_FILE);
    }

    /** (重新)读入配置文件；失败时保留当前值。 */
    public synchronized boolean loadConfig() {
        File f = getConfigFile();
        // A missing file keeps whatever values are already set, which on the first load are the
        // defaults.
        if (!f.isFile()) {
            log.info("config file <%s> not found, defaults used.", f.getAbsolutePath());
            return false;
        }
        try {
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f);
            Element root = doc.getDocumentElement();
            String s = childText(root, "defaultWfPackage");
            // An absent tag keeps the current value, so a reload does not reset it to the default.
            if (s != null) {
                defaultWfPackage = s;
            }
            s = childText(root, "logLevelsForStackPrinting");
            if (s != null) {
                logLevelsForStackPrinting = s;
            }
            // The server list is replaced, not merged. Because clearing comes only after a
            // successful parse, a parse failure keeps the old list.
            activeServerHosts.clear();
            NodeList servers = root.getElementsByTagName("server");
            for (int i = 0; i < servers.getLength(); i++) {
                Element e = (Element) servers.item(i);
                String active = e.getAttribute("active");
                // getAttribute returns "" for a missing attribute, so a server without one counts
                // as active. parseBoolean accepts only "true" in any case, so "yes" or "1" counts
                // as inactive.
                if (active.length() == 0 || Boolean.parseBoolean(active)) {
                    String name = e.getAttribute("name");
                    // The first active entry wins for each name. For example, if two active
                    // "bca-ivr" entries exist, the later host is ignored. A missing name or host
                    // attribute gives "".
                    if (!activeServerHosts.containsKey(name)) {
                        activeServerHosts.put(name, e.getAttribute("host"));
                    }
                }
            }
            return true;
        } catch (Exception ex) {
            log.error("load config file <" + f.getAbsolutePath() + "> failed.", ex);
            return false;
        }
    }

    /**
     * getElementsByTagName searches all descendants, so the first matching element in document
     * order is used even if it is nested deeper. The returned text is trimmed.
     */
    private static String childText(Element root, String tag) {
        NodeList l = root.getElementsByTagName(tag);
        return l.getLength() == 0 ? null : l.item(0).getTextContent().trim();
    }

    /** 服务的活动主机地址（如 "http://127.0.0.1:8080"）；未登记时为 null。 */
    public synchronized String getActiveServerHost(String serviceName) {
        String host = activeServerHosts.get(serviceName);
        if (host == null) {
            log.warn("no active server <%s> registered in %s.", serviceName, getConfigFile().getPath());
        }
        return host;
    }

    public synchronized String getLogLevelsForStackPrinting() {
        return logLevelsForStackPrinting;
    }
}
