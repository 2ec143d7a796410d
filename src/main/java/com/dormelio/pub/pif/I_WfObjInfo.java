package com.dormelio.pub.pif;

/**
 * 流程对象的说明信息：类别与名称（用于标题、提示）。
 */
public interface I_WfObjInfo {

    /** 对象类别，如 "节点"、"连接"、"流程"。 */
    String getObjTypeString();

    /** 对象名称。 */
    String getObjNameString();
}
