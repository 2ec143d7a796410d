package com.dormelio.studio.tools;

/**
 * 枚举 -- 主窗口的状态。
 */
public enum BcaStudioViewState
{
    /** 流程编辑器 */
    FlowEditor,

    /** 管理控制台 */
    MannagerConsole,

    /** 监控 */
    Monitor,

    /** 日志查阅 */
    BLogView,

    /** 模版库 */
    TemplateStudio,

    /** 啥都没有的窗口 */
    Nothing
}
