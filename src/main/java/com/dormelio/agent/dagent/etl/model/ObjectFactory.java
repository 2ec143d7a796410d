/*
 * Registers the ETL model classes with JAXB, whose package-based context uses these factory
 * methods. Each method returns a fresh default-constructed instance, which relies on every listed
 * class having a public no-arg constructor: the root data model, the canvas beans, the three port
 * id types and paint info.
 */
package com.dormelio.agent.dagent.etl.model;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * ETL设计模型包的JAXB注册(Jaxbtool按包名建立上下文)
 */
@XmlRegistry
public class ObjectFactory {

	public EtlDataModel createEtlDataModel() {
		return new EtlDataModel();
	}

	public EtlTableBean createEtlTableBean() {
		return new EtlTableBean();
	}

	public EtlTransferBean createEtlTransferBean() {
		return new EtlTransferBean();
	}

	public EtlVarBean createEtlVarBean() {
		return new EtlVarBean();
	}

	public EtlMapBean createEtlMapBean() {
		return new EtlMapBean();
	}

	public EtlColPortID createEtlColPortID() {
		return new EtlColPortID();
	}

	public EtlTransferPortID createEtlTransferPortID() {
		return new EtlTransferPortID();
	}

	public EtlVarPortID createEtlVarPortID() {
		return new EtlVarPortID();
	}

	public JgCellPaintInfo createJgCellPaintInfo() {
		return new JgCellPaintInfo();
	}
}
