/*
 * Result value passed between local and RMI calls. It holds a return code whose sign decides
 * success, an info text, an optional payload and an optional throwable. The constructors and
 * setters turn a null info into the empty string. Static factories and setters switch it between
 * success, failure and communication failure, and getInfoString and toString render it for logs
 * and error buffers.
 */
package com.dormelio.api.pub;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * 调用结果：成功标志、返回码、信息、返回对象与异常。
 * 在本地与 RMI 调用之间传递（可序列化）。新建的 Ret 为成功状态。
 */
public class Ret implements Serializable {

    private static final long serialVersionUID = 1L;

    /** 返回码：成功（非负值都视为成功，如计数）。 */
    public static final int RET_SUCCESS = 0;
    /** 返回码：一般失败。 */
    public static final int RET_FAILURE = -1;
    /** 返回码：通讯失败。 */
    public static final int RET_COMM_FAILURE = -2;

    /**
     * A new Ret is a success with empty info, so code that only reports failures can start from
     * new Ret().
     */
    protected int retCode = RET_SUCCESS;
    protected String info = "";
    protected Object retObject;
    protected Throwable throwable;

    public Ret() {
    }

    public Ret(int retCode, String info) {
        this.retCode = retCode;
        this.info = info == null ? "" : info;
    }

    /** 返回码是否表示成功。 */
    public static boolean isRetSuccess(int code) {
        // Any non-negative code counts as success, so counts pass: 5 is success, while -1 and -2
        // are failures.
        return code >= RET_SUCCESS;
    }

    public static Ret getSuccessRet() {
        return new Ret(RET_SUCCESS, "");
    }

    public static Ret getSuccessRet(String fmt, Object... args) {
        return new Ret(RET_SUCCESS, format(fmt, args));
    }

    public static Ret getFailureRet(String fmt, Object... args) {
        return new Ret(RET_FAILURE, format(fmt, args));
    }

    public static Ret getCommFailureRet(String fmt, Object... args) {
        return new Ret(RET_COMM_FAILURE, format(fmt, args));
    }

    /**
     * A null fmt gives the empty string. With no args, fmt is returned untouched, so a literal %
     * survives. A format mismatch falls back to the raw fmt.
     */
    protected static String format(String fmt, Object... args) {
        if (fmt == null) {
            return "";
        }
        if (args == null || args.length == 0) {
            return fmt;
        }
        try {
            return String.format(fmt, args);
        } catch (java.util.IllegalFormatException ex) {
            return fmt;
        }
    }

    public boolean isRetSuccess() {
        return isRetSuccess(retCode);
    }

    public boolean isCommFailure() {
        return retCode == RET_COMM_FAILURE;
    }

    public void setSuccess(String info) {
        this.retCode = RET_SUCCESS;
        this.info = info == null ? "" : info;
        // Only the success setter clears the throwable. setFailure(info) and setCommFailure keep
        // an earlier one, and none of these setters touch retObject.
        this.throwable = null;
    }

    public void setFailure(String info) {
        this.retCode = RET_FAILURE;
        this.info = info == null ? "" : info;
    }

    public void setFailure(String info, Throwable t) {
        setFailure(info);
        this.throwable = t;
    }

    public void setCommFailure(String info) {
        this.retCode = RET_COMM_FAILURE;
        this.info = info == null ? "" : info;
    }

    /** 复制另一结果的全部内容。 */
    public void copyFrom(Ret r) {
        // Null and self are ignored. Fields are copied by reference, so the payload object is
        // shared with r.
        if (r == null || r == this) {
            return;
        }
        this.retCode = r.retCode;
        this.info = r.info;
        this.retObject = r.retObject;
        this.throwable = r.throwable;
    }

    public int getRetCode() {
        return retCode;
    }

    public void setRetCode(int retCode) {
        this.retCode = retCode;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info == null ? "" : info;
    }

    public Object getRetObject() {
        return retObject;
    }

    public void setRetObject(Object retObject) {
        this.retObject = retObject;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    /** 信息文本；有异常时附上异常及其堆栈。 */
    public String getInfoString() {
        if (throwable == null) {
            return info;
        }
        StringWriter sw = new StringWriter();
        throwable.printStackTrace(new PrintWriter(sw));
        // Info "x" with an exception gives "x", a newline, then the stack trace. Empty info gives
        // only the trace.
        return info.length() == 0 ? sw.toString() : info + "\n" + sw;
    }

    @Override
    public String toString() {
        String s = isRetSuccess() ? "成功" : (isCommFailure() ? "通讯失败" : "失败");
        // Only codes other than 0, -1 and -2 show their number: 3 renders as "成功(3)" and -5 as
        // "失败(-5)".
        if (retCode != RET_SUCCESS && retCode != RET_FAILURE && retCode != RET_COMM_FAILURE) {
            s += "(" + retCode + ")";
        }
        // The throwable is appended only when info is non-empty. Code -2 with info "timeout"
        // renders as "通讯失败: timeout".
        return info.length() == 0 ? s : s + ": " + info
                + (throwable == null ? "" : " (" + throwable + ")");
    }
}
