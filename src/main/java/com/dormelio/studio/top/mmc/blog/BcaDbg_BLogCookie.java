/*
 * Keeps one process-wide, session-long set of "hot" flow names; callers read and add to the
 * returned set in place.
 */
package com.dormelio.studio.top.mmc.blog;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 业务日志的会话记忆：本次会话中打开过或查询到的“热点流程”名称，
 * 供业务日志查询的“填充热点流程”使用。按加入顺序保存，不重复。
 */
public class BcaDbg_BLogCookie {

    private static final BcaDbg_BLogCookie inst = new BcaDbg_BLogCookie();

    /**
     * CopyOnWriteArraySet keeps insertion order, drops duplicates, and lets iteration continue
     * while another thread adds.
     */
    private final Set<String> hostFlowNames = new CopyOnWriteArraySet<String>();

    private BcaDbg_BLogCookie() {
    }

    public static BcaDbg_BLogCookie getInst() {
        return inst;
    }

    public Set<String> getHostFlowNames() {
        return hostFlowNames;
    }
}
