package com.dormelio.pub.pif;

import java.io.Serializable;

/**
 * 节点的结构化数据（如计划任务），随节点保存与传递。
 */
public interface I_ComplexNodeProp extends Serializable {
}
