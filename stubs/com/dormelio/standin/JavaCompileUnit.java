// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

/**
 * 代理一侧的源码编译(javax.tools): 源文件写入 &lt;dir&gt;/src, 类文件写入 &lt;dir&gt;/classes, 类路径为本进程的类路径.
 */
public class JavaCompileUnit {

	private JavaCompileUnit() {
	}

	/** 编译一个类; 成功返回 true, 诊断信息写入 errInfo */
	public static boolean compile(String pkg, String className, String src, File dir, StringBuffer errInfo) {
		JavaCompiler jc = ToolProvider.getSystemJavaCompiler();
		if (jc == null) {
			errInfo.append("运行环境没有 Java 编译器(需要 JDK)");
			return false;
		}
		String path = pkg == null || pkg.length() == 0 ? "" : pkg.replace('.', '/') + "/";
		File srcFile = new File(dir, "src/" + path + className + ".java");
		File classes = new File(dir, "classes");
		srcFile.getParentFile().mkdirs();
		classes.mkdirs();
		try (Writer w = new OutputStreamWriter(new FileOutputStream(srcFile), StandardCharsets.UTF_8)) {
			w.write(src);
		} catch (Exception ex) {
			errInfo.append("写源文件失败: ").append(ex);
			return false;
		}
		DiagnosticCollector<JavaFileObject> dc = new DiagnosticCollector<JavaFileObject>();
		try (StandardJavaFileManager fm = jc.getStandardFileManager(dc, Locale.getDefault(), StandardCharsets.UTF_8)) {
			String cp = System.getProperty("java.class.path") + File.pathSeparator + classes.getAbsolutePath();
			boolean ok = jc.getTask(null, fm, dc,
					Arrays.asList("-encoding", "UTF-8", "-nowarn", "-proc:none", "-cp", cp, "-d", classes.getAbsolutePath()),
					null, fm.getJavaFileObjects(srcFile)).call();
			for (Diagnostic<? extends JavaFileObject> d : dc.getDiagnostics()) {
				if (d.getKind() == Diagnostic.Kind.ERROR)
					errInfo.append(String.format("%s:%d: %s\n", className, d.getLineNumber(), d.getMessage(null)));
			}
			return ok;
		} catch (Exception ex) {
			errInfo.append("编译失败: ").append(ex);
			return false;
		}
	}

	/** 编译并用新的类装载器装入; 失败返回 null */
	public static Class<?> compileAndLoad(String pkg, String className, String src, File dir, StringBuffer errInfo) {
		if (!compile(pkg, className, src, dir, errInfo))
			return null;
		return load(pkg == null || pkg.length() == 0 ? className : pkg + "." + className, new File(dir, "classes"), errInfo);
	}

	/** 从类目录装入(每次新的装载器, 以便重新发布) */
	public static Class<?> load(String wholeClassName, File classes, StringBuffer errInfo) {
		try {
			URLClassLoader cl = new URLClassLoader(new URL[] { classes.toURI().toURL() },
					JavaCompileUnit.class.getClassLoader());
			return Class.forName(wholeClassName, true, cl);
		} catch (Throwable ex) {
			errInfo.append("装入类<").append(wholeClassName).append(">失败: ").append(ex);
			return null;
		}
	}
}
