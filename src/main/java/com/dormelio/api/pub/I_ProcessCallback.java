package com.dormelio.api.pub;

/**
 * 外部进程回调：逐行收到标准输出/错误输出，进程结束、中止或出错时通知。
 */
public interface I_ProcessCallback {

    /** 标准输出的一行。 */
    void onInputStream(String text);

    /** 错误输出的一行。 */
    void onErrorStream(String text);

    /** 进程正常结束，response 为收集到的输出。 */
    void onProcessFinish(String response, Object... args);

    /** 进程被中止。 */
    void onProcessAbort(String response, Object... args);

    /** 运行中出现异常。 */
    void onRunningException(Exception ex, Object... args);
}
