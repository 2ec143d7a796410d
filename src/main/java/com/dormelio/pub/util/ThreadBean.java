/*
 * Immutable, serializable thread snapshot. The second constructor captures name and state from a
 * live thread and flattens the given stack frames into one text block.
 */
package com.dormelio.pub.util;

import java.io.Serializable;

/**
 * 线程快照：名称、状态与调用栈文本（远程进程返回给管理台）。
 */
public class ThreadBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String name;
    private final String state;
    private final String stack;

    public ThreadBean(String name, String state, String stack) {
        this.name = name;
        this.state = state;
        this.stack = stack;
    }

    /** 由线程及其调用栈生成快照，栈每帧一行。 */
    public ThreadBean(Thread t, StackTraceElement[] trace) {
        this.name = t.getName();
        // Stores the Thread.State constant name, e.g. "RUNNABLE".
        this.state = String.valueOf(t.getState());
        StringBuilder sb = new StringBuilder();
        // A null trace leaves the stack text empty.
        if (trace != null) {
            for (StackTraceElement e : trace) {
                // Each frame becomes "\tat frame" and a newline, the layout printStackTrace uses.
                sb.append("\tat ").append(e).append('\n');
            }
        }
        this.stack = sb.toString();
    }

    public String getName() {
        return name;
    }

    public String getState() {
        return state;
    }

    public String getStack() {
        return stack;
    }

    @Override
    public String toString() {
        return name + "(" + state + ")";
    }
}
