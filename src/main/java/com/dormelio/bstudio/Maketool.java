/*
 * Adds a static one-file compile to the inherited tool. It runs inside the current JVM with the
 * JDK compiler and reports through an SRDU and a boolean.
 */
package com.dormelio.bstudio;

import com.dormelio.api.remote.SRDU;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * 编译工具. 流程类的编译在 com.dormelio.studio.tools.Maketool 中, 本类继承它(同一个工具),
 * 另加在 studio 本地编译单个源文件。
 */
public class Maketool extends com.dormelio.studio.tools.Maketool
{
    final static Log log = LogFactory.getLog();

    /**
     * 在本进程内用 JDK 编译器编译源文件.
     * @param srcFile 源文件
     * @param classPath 编译用的类路径
     * @param classDir 类文件输出目录(不存在时建立)
     * @param rdu 结果: 成功时 retObject 为输出目录, info 为编译器输出; 失败时 info 为编译器输出
     * @return 是否编译成功
     */
    public static boolean compile(String srcFile, String classPath, String classDir, SRDU rdu)
    {
        // This is null when the process runs on a runtime without a compiler, such as a plain JRE.
        JavaCompiler compiler = ToolProvider.getSystemJavaCompiler();
        if (compiler == null) {
            rdu.setFailure("本地没有 Java 编译器(需要 JDK 运行 studio)。");
            return false;
        }
        if (!new File(srcFile).isFile()) {
            rdu.setFailure("源文件不存在: " + srcFile);
            return false;
        }
        File dir = new File(classDir);
        // An existing directory passes. Otherwise mkdirs must create it, parent directories
        // included.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            rdu.setFailure("不能建立类文件目录: " + dir.getAbsolutePath());
            return false;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(out, true);
        // One stream takes both output and diagnostics, so messages stay in order. A null
        // classPath becomes an empty -cp value, and rc 0 means success.
        int rc = compiler.run(null, ps, ps, "-encoding", "UTF-8", "-nowarn",
                "-cp", classPath == null ? "" : classPath, "-d", classDir, srcFile);
        ps.flush();
        String msg = out.toString();
        log.info("compile %s -> %s: rc=%d %s", srcFile, classDir, rc, msg);
        if (rc == 0) {
            // When the compiler prints nothing, info names the compiled file instead of being
            // empty.
            rdu.setSuccess(msg.length() == 0 ? "编译成功: " + srcFile : msg);
            rdu.setRetObject(dir.getAbsolutePath());
            return true;
        }
        rdu.setFailure(msg);
        return false;
    }
}
