/*
 * Creates plug-in objects by class name, searching the program's class path first and then the jar
 * files of a plug-in directory. The constructor builds one class loader over all jars found there,
 * getClass loads and caches classes through it, and getNewInstance calls getClass and then the
 * no-argument constructor. Any failure goes into the caller's error buffer and log, with null
 * returned.
 */
package com.dormelio.templ.pub;

import com.dormelio.tools.log.Log;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插件类池: 按类名创建设计器、属性编辑等插件的实例.
 * 先在程序类路径中找, 再在插件目录(缺省 ./plugins)的 jar 中找.
 */
public class WfClassPool {

	/**
	 * The context class loader when there is one, otherwise this class's loader, wrapped in a
	 * URLClassLoader only when at least one jar was found. Because the wrapper delegates to its
	 * parent first, a class on the program's path wins over one of the same name in a plug-in jar.
	 */
	private final ClassLoader loader;
	/**
	 * Caches classes already loaded, keyed by the name exactly as passed in, so a later call for
	 * the same name skips Class.forName. It is guarded by the synchronized getClass.
	 */
	private final Map<String, Class<?>> classes = new HashMap<String, Class<?>>();

	public WfClassPool() {
		this(new File(System.getProperty("user.dir"), "plugins"));
	}

	public WfClassPool(File pluginDir) {
		ClassLoader parent = Thread.currentThread().getContextClassLoader();
		if (parent == null)
			parent = WfClassPool.class.getClassLoader();
		List<URL> urls = new ArrayList<URL>();
		// A missing directory, or a path that is not a directory, makes listFiles return null,
		// which leaves the list empty. Only names ending in ".jar" are taken, and subdirectories
		// are not searched.
		File[] fs = pluginDir == null ? null : pluginDir.listFiles();
		if (fs != null) {
			for (File f : fs) {
				if (f.getName().endsWith(".jar")) {
					try {
						urls.add(f.toURI().toURL());
					} catch (Exception ex) {
						// 无效文件忽略
					}
				}
			}
		}
		loader = urls.isEmpty() ? parent : new URLClassLoader(urls.toArray(new URL[urls.size()]), parent);
	}

	public synchronized Class<?> getClass(String className, StringBuffer errInfo) {
		Class<?> c = classes.get(className);
		if (c != null)
			return c;
		try {
			// The second argument, true, runs the class's static initializers now, so an error
			// thrown by them is caught here as a Throwable rather than later.
			c = Class.forName(className.trim(), true, loader);
			classes.put(className, c);
			return c;
		} catch (Throwable ex) {
			if (errInfo != null)
				errInfo.append(String.format("类<%s>装入失败:%s\n", className, ex));
			return null;
		}
	}

	/**
	 * 创建一个新实例; 失败时返回 null, 原因写入 errInfo 与日志.
	 */
	public Object getNewInstance(String className, StringBuffer errInfo, Log log) {
		if (className == null || className.trim().length() == 0) {
			if (errInfo != null)
				errInfo.append("插件类名为空.\n");
			return null;
		}
		// The lookup and constructor errors are collected in a local buffer first, so the same
		// text can go both into errInfo and into the log.
		StringBuffer sb = new StringBuffer();
		Class<?> c = getClass(className, sb);
		if (c != null) {
			try {
				// This needs a no-argument constructor. A missing, inaccessible or throwing
				// constructor, or an abstract class, ends up in the catch below.
				return c.getDeclaredConstructor().newInstance();
			} catch (Throwable ex) {
				sb.append(String.format("类<%s>实例化失败:%s\n", className, ex));
			}
		}
		if (errInfo != null)
			errInfo.append(sb);
		if (log != null)
			log.warn(sb.toString());
		return null;
	}
}
