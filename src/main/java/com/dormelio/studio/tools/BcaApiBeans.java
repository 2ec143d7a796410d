/*
 * Keeps one TimerClientApi per BcaApiBeans object and returns it connected, or null when the user
 * declines or the connection fails. The client object is created on the first call and kept even
 * after a failed connect, so each later call tries connectServer again. alertOnInit asks for
 * confirmation before connecting. alertOnFailure chooses a dialog over a log entry for a failed
 * connect.
 */
package com.dormelio.studio.tools;

import com.dormelio.api.local.TimerClientApi;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

public class BcaApiBeans
{
    public static Log log = LogFactory.getLog();

    ///////////////////////////////////////////////
    private TimerClientApi timerClientApi;

    public TimerClientApi getTimerClientApi(boolean alertOnInit, boolean alertOnFailure)
    {
        boolean bool;
        if (timerClientApi == null) {
            timerClientApi = new TimerClientApi();
        }
        if (timerClientApi.isReady()) {
            return timerClientApi;
        }
        if (alertOnInit) {
            bool = Wftool.confirmDialog("连接", "将连接时间代理。请确认时间代理是启动的，否则可能会长时间连接并返回失败。\n确认吗?");
            if (!bool) {
                return null;
            }
        }

        // 连接。
        timerClientApi.connectServer();
        if (!timerClientApi.isReady()) {
            if (alertOnFailure) {
                Wftool.messageDialog("连接失败", 0, "连接失败。请检查时间代理是否启动。");
            }
            else {
                log.error("连接失败。请检查时间代理是否启动。");
            }
            return null;
        }
        return timerClientApi;
    }
}
