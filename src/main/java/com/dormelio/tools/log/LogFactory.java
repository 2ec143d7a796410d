/*
 * Hands out one shared Log per name, either given directly or taken from the class that calls
 * getLog().
 */
package com.dormelio.tools.log;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 日志工厂。getLog() 按调用者的类名取得日志。
 */
public class LogFactory {

    private static final ConcurrentMap<String, Log> logs = new ConcurrentHashMap<String, Log>();

    /** 以调用者的类名为日志名。 */
    public static Log getLog() {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        // Frame 0 is getLog() itself, so frame 1 is the method that called it.
        String name = stack.length > 1 ? stack[1].getClassName() : "root";
        return getLog(name);
    }

    public static Log getLog(String name) {
        Log log = logs.get(name);
        if (log == null) {
            // putIfAbsent followed by get makes threads racing on a new name all receive the same
            // instance.
            logs.putIfAbsent(name, new Log(name));
            log = logs.get(name);
        }
        return log;
    }
}
