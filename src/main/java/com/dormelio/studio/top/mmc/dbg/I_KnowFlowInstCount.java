/*
 * Reports how many instances debugging has opened for a given flow id.
 */
package com.dormelio.studio.top.mmc.dbg;

/**
 * 调试器的当前接口，返回当前流程调试开启的流程实例数目
 */
public interface I_KnowFlowInstCount {
    public int getInstCount(int flowId);
}
