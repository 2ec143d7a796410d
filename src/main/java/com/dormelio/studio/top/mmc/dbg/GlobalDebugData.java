/*
 * Holds the top-level workflow instance being debugged and its summary in one eagerly created
 * shared object, reached through getInstance. The getters and setters only store and return
 * references, without synchronization or copying, so each field stays null until a caller sets it.
 */
package com.dormelio.studio.top.mmc.dbg;

import com.dormelio.bwe.WfInstance;
import com.dormelio.kernel.sum.InstanceSummary;

//通过此类来获取系统当前的全局变量
public class GlobalDebugData {

    private static final GlobalDebugData staticObj = new GlobalDebugData();

    //当前调试的主流程实例
    private WfInstance topInstance;

    //当前调试的主流程实例摘要
    private InstanceSummary topInstanceSummary;

    //获取此对象的引用
    public static GlobalDebugData getInstance() {
        return staticObj;
    }

    //设定为无参构造 防止外部创建此对象
    private GlobalDebugData() {
    }

    public WfInstance getTopInstance() {
        return topInstance;
    }

    public InstanceSummary getTopInstanceSummary() {
        return topInstanceSummary;
    }

    public void setTopInstance(WfInstance topInstance) {
        this.topInstance = topInstance;
    }

    public void setTopInstanceSummary(InstanceSummary topInstanceSummary) {
        this.topInstanceSummary = topInstanceSummary;
    }


}
