/*
 * Runs the app's main load until it first succeeds, and remembers success in loadFlag so later
 * calls return true at once. A failed load is tried again on the next call. The main frame title
 * is set after every attempt. When an attempt fails and alertOnError is set, a dialog shows
 * errInfo after it was passed to mainLoad.
 */
package com.dormelio.studio.tools;

import com.dormelio.pub.tools.Wftool;
import com.dormelio.studio.app.BStudioApp;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * InitTool_bstudio -- 初始化工具
 */
public class InitTool_bstudio
{
    private final static BStudioApp app = BstudioGlobal.getApp();
    // 单例
    private final static InitTool_bstudio t = new InitTool_bstudio();

    // 确保完成初始化
    public static boolean validateInitialized()
    {
        return validateInitialized(true, new StringBuffer());
    }

    public static boolean validateInitialized(boolean alertOnError, final StringBuffer errInfo)
    {
        if (t.loadFlag.get()) {
            return true;
        }
        t.loadFlag.set(app.mainLoad(errInfo));
        app.getMainFrame().setTitle("BCA studio:" + app.getWfBaseClientApi().getUrl() + "/" + app.getBweClientApi());
        if (!t.loadFlag.get() && alertOnError) {
            Wftool.messageDialogFmt("运行错误", 0, "系统初始化失败：%s", new Object[] { errInfo });
        }
        return t.loadFlag.get();
    }

    final AtomicBoolean loadFlag = new AtomicBoolean(false);
}
