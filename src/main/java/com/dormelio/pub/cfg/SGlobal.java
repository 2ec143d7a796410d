/*
 * Parses startup arguments once into static flags and a lowercase-keyed table that any code can
 * read. parseConfigArgs both records every "/"-prefixed argument and applies the recognised ones
 * at once. These include the debug and trace switches, the config directory and the log level. All
 * access to the table goes through methods synchronized on the class. The flags are volatile, so
 * readers see updates without taking that lock.
 */
package com.dormelio.pub.cfg;

import com.dormelio.tools.log.Log;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 全局开关与启动参数。
 * 启动参数形如 "/Key:value" 或 "/Flag"（不分大小写），全部记入 configArgs；其中：
 * /Debug 打开调试日志，/Trace 打开跟踪日志，/CfgDir:dir 指定配置目录（缺省为启动目录下的 config），
 * /LogLevel:DEBUG|INFO|WARN|ERROR|FATAL 设定日志级别。
 */
public class SGlobal {

    /** 输出调试日志。 */
    public static volatile boolean debugLogEnable = false;
    /** 输出跟踪日志（更详细的调试信息）。 */
    public static volatile boolean traceLogEnable = false;
    /** 配置目录。 */
    public static volatile String cfgDir = "config";

    /**
     * Keys are stored lowercased and in first-seen order. A repeated key keeps its original
     * position but takes the last value given.
     */
    private static final Map<String, String> configArgs = new LinkedHashMap<String, String>();

    private SGlobal() {
    }

    /**
     * 解析启动参数。不以 "/" 开头的参数不是配置参数，留给程序自己处理。
     */
    public static synchronized void parseConfigArgs(String[] args) {
        if (args == null) {
            return;
        }
        for (String a : args) {
            // Skips null entries, anything not starting with "/", and a lone "/".
            if (a == null || !a.startsWith("/") || a.length() < 2) {
                continue;
            }
            int p = a.indexOf(':');
            // Only the first colon splits key from value, so "/CfgDir:D:\cfg" gives key "cfgdir"
            // and value "D:\cfg". "/Debug" with no colon gives key "debug" and value "".
            String key = (p < 0 ? a.substring(1) : a.substring(1, p)).trim().toLowerCase();
            String val = p < 0 ? "" : a.substring(p + 1).trim();
            configArgs.put(key, val);
            if (key.equals("debug")) {
                // A bare "/Debug" or "/Debug:true" turns debug on. "/Debug:no" turns it off,
                // because parseBoolean is true only for "true" in any case.
                debugLogEnable = val.length() == 0 || Boolean.parseBoolean(val);
            } else if (key.equals("trace")) {
                traceLogEnable = val.length() == 0 || Boolean.parseBoolean(val);
                // Trace implies debug, but "/Trace:false" leaves the debug flag as it was.
                debugLogEnable |= traceLogEnable;
            } else if (key.equals("cfgdir") && val.length() > 0) {
                // An empty "/CfgDir:" is still recorded in configArgs but leaves cfgDir unchanged.
                cfgDir = val;
            } else if (key.equals("loglevel")) {
                try {
                    // The value is uppercased, so "/LogLevel:warn" works. A bare "/LogLevel" or an
                    // unknown name makes valueOf throw, which is reported on stderr with the
                    // current level left as is.
                    Log.setLevel(Log.Level.valueOf(val.toUpperCase()));
                } catch (IllegalArgumentException ex) {
                    System.err.println("unknown log level: " + val);
                }
            }
        }
    }

    /** 启动参数的值（"/Key:value" 的 value，"/Flag" 为 ""）；未给出时为 null。 */
    public static synchronized String getConfigArg(String key) {
        // Lowercases the lookup key so callers may use any case; a null key throws
        // NullPointerException here.
        return configArgs.get(key.toLowerCase());
    }

    public static synchronized Map<String, String> getConfigArgs() {
        // Returns a read-only snapshot, so arguments parsed after this call do not appear in it.
        return Collections.unmodifiableMap(new LinkedHashMap<String, String>(configArgs));
    }
}
