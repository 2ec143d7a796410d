/*
 * JAXB-serializable bean with a single procedure name, which JAXB reads and writes through its
 * no-argument constructor and getter/setter pair.
 */
package com.dormelio.agent.dagent.td.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * 表数据节点的设计: 执行的存储过程(全名)并绑定其结果集. 以压缩的 JAXB 文本存于节点.
 */
@XmlRootElement(name = "tdAct_Proc_Model")
public class TdAct_Proc_Model implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string, so the getter returns non-null unless a setter stores null.
	 */
	private String procName = "";

	public TdAct_Proc_Model() {
	}

	public String getProcName() {
		return procName;
	}

	public void setProcName(String procName) {
		this.procName = procName;
	}
}
