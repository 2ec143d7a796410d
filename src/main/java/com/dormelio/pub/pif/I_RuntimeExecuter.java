/*
 * Runs a piece of code inside the running process and hands back its result.
 */
package com.dormelio.pub.pif;

/**
 * 在运行进程内执行的一段代码，返回执行结果。
 */
public interface I_RuntimeExecuter {

    Object exec();
}
