/*
 * Writes leveled log lines to standard output or standard error. Each line carries a timestamp,
 * the level, the thread name and the source location of the code that called the logger. The
 * global level and the set of levels that also print the call stack are static, so they are shared
 * by every Log instance. The public methods funnel into three write overloads: each checks
 * isEnabled, formats the message with format, and hands the result to output, which prints under
 * one lock.
 */
package com.dormelio.tools.log;

import com.dormelio.pub.cfg.SGlobal;

import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.IllegalFormatException;
import java.util.Set;

/**
 * 日志。消息按 String.format 格式化（无参数时原样输出），
 * 写到 System.out（DEBUG/INFO）或 System.err（WARN/ERROR/FATAL），并带调用位置。
 */
public class Log {

    /**
     * The declaration order is the severity order, and isEnabled and output compare ordinals. So
     * DEBUG < INFO < WARN < ERROR < FATAL.
     */
    public enum Level {
        DEBUG, INFO, WARN, ERROR, FATAL
    }

    /** 全局输出级别，低于此级别的消息不输出。 */
    private static volatile Level level = Level.INFO;
    /** 这些级别的消息额外打印调用栈。 */
    private static volatile Set<Level> stackLevels = EnumSet.noneOf(Level.class);

    /**
     * The name is used as the location only when no frame outside this class is found on the
     * stack.
     */
    private final String name;

    Log(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static void setLevel(Level lv) {
        if (lv != null) {
            level = lv;
        }
    }

    public static Level getLevel() {
        return level;
    }

    /**
     * 设置需要打印调用栈的级别，如 "ERROR,FATAL"（大小写不限，逗号/空格分隔）。
     */
    public void setStackLogLevel(String levels) {
        // A new set is built and then assigned in one step, so other threads see either the old
        // set or the complete new one. Null or blank input clears it. For example, "error, fatal"
        // splits into "error" and "fatal" and gives {ERROR, FATAL}. A leading separator produces
        // an empty first piece, which is skipped.
        Set<Level> set = EnumSet.noneOf(Level.class);
        if (levels != null) {
            for (String s : levels.split("[,;\\s]+")) {
                if (s.length() == 0) {
                    continue;
                }
                try {
                    set.add(Level.valueOf(s.trim().toUpperCase()));
                } catch (IllegalArgumentException ex) {
                    // This warning is printed with the previous stack-level set still in force.
                    warn("unknown log level <%s> ignored.", s);
                }
            }
        }
        stackLevels = set;
    }

    /** 达到全局级别的消息输出；SGlobal.debugLogEnable 打开时 DEBUG 也输出。 */
    public boolean isEnabled(Level lv) {
        // With level WARN, INFO (ordinal 1) is dropped and ERROR (ordinal 3) passes. DEBUG also
        // passes whenever SGlobal.debugLogEnable is set, whatever the level.
        return lv.ordinal() >= level.ordinal() || (lv == Level.DEBUG && SGlobal.debugLogEnable);
    }

    public boolean isDebugEnabled() {
        return isEnabled(Level.DEBUG);
    }

    public void debug(Object msg) {
        write(Level.DEBUG, msg);
    }

    public void debug(String fmt, Object... args) {
        write(Level.DEBUG, fmt, args);
    }

    public void info(Object msg) {
        write(Level.INFO, msg);
    }

    public void info(String fmt, Object... args) {
        write(Level.INFO, fmt, args);
    }

    public void warn(Object msg) {
        write(Level.WARN, msg);
    }

    public void warn(String fmt, Object... args) {
        write(Level.WARN, fmt, args);
    }

    public void warn(String msg, Throwable t) {
        write(Level.WARN, msg, t);
    }

    public void error(Object msg) {
        write(Level.ERROR, msg);
    }

    public void error(String fmt, Object... args) {
        write(Level.ERROR, fmt, args);
    }

    public void error(String msg, Throwable t) {
        write(Level.ERROR, msg, t);
    }

    public void fatal(Object msg) {
        write(Level.FATAL, msg);
    }

    public void fatal(String fmt, Object... args) {
        write(Level.FATAL, fmt, args);
    }

    public void fatal(String msg, Throwable t) {
        write(Level.FATAL, msg, t);
    }

    /* ---------------------------------------------------------------- */

    private void write(Level lv, Object msg) {
        if (!isEnabled(lv)) {
            return;
        }
        // A Throwable passed on its own becomes both the message text, through toString, and the
        // stack trace printed after the line.
        if (msg instanceof Throwable) {
            output(lv, msg.toString(), (Throwable) msg);
        } else {
            output(lv, String.valueOf(msg), null);
        }
    }

    private void write(Level lv, String fmt, Object[] args) {
        if (!isEnabled(lv)) {
            return;
        }
        output(lv, format(fmt, args), null);
    }

    private void write(Level lv, String msg, Throwable t) {
        if (!isEnabled(lv)) {
            return;
        }
        // "xxx: %s" 形式的消息把异常当作格式参数
        output(lv, msg != null && msg.contains("%") ? format(msg, new Object[]{t}) : msg, t);
    }

    static String format(String fmt, Object[] args) {
        if (fmt == null) {
            return "null";
        }
        // With no arguments, the text is returned as it is, so a literal "%" in a plain message is
        // never parsed.
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (IllegalFormatException ex) {
            // A malformed pattern keeps the message instead of throwing. For example, format("%d",
            // {"x"}) fails the conversion and returns "%d [x]".
            return fmt + " " + Arrays.toString(args);
        }
    }

    private void output(Level lv, String msg, Throwable t) {
        // The stack is captured here, so frame 0 is inside Log. The loop skips all frames of this
        // class, leaving i at the caller's frame.
        StackTraceElement[] stack = new Throwable().getStackTrace();
        int i = 0;
        while (i < stack.length && stack[i].getClassName().equals(Log.class.getName())) {
            i++;
        }
        String loc = i < stack.length
                ? String.format("%s.%s(%s:%d)", shortName(stack[i].getClassName()), stack[i].getMethodName(),
                        stack[i].getFileName(), stack[i].getLineNumber())
                : name;
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        StringBuilder sb = new StringBuilder();
        sb.append(time).append(' ').append(String.format("%-5s", lv)).append(" [")
                .append(Thread.currentThread().getName()).append("] ").append(loc).append(" - ").append(msg);
        // Messages of level WARN and above go to standard error, and lower levels go to standard
        // output.
        PrintStream out = lv.ordinal() >= Level.WARN.ordinal() ? System.err : System.out;
        // Locking on the class, rather than the instance, keeps a line and its traces together
        // across all Log instances writing at the same time.
        synchronized (Log.class) {
            out.println(sb);
            if (t != null) {
                t.printStackTrace(out);
            }
            if (stackLevels.contains(lv)) {
                // The extra stack starts after the caller's frame, which is already shown as the
                // location, so it lists the callers above it.
                for (int k = i + 1; k < stack.length; k++) {
                    out.println("\tat " + stack[k]);
                }
            }
        }
    }

    private static String shortName(String cls) {
        int p = cls.lastIndexOf('.');
        return p < 0 ? cls : cls.substring(p + 1);
    }
}
