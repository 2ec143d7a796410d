/*
 * Base for ETL model beans that carry a property table, bound by field through JAXB. getProperties
 * never returns null. checkProp adds defaults only for missing keys.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.agent.dagent.etl.pub.I_EtlProperty;
import com.dormelio.pub.util.WfProperties;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

/**
 * 带属性表的ETL模型bean
 */
@XmlTransient
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class AbstractEtlPropBean implements I_EtlProperty {

	@XmlJavaTypeAdapter(EtlPropertiesAdapter.class)
	protected WfProperties properties = new WfProperties();

	@Override
	public WfProperties getProperties() {
		// JAXB may leave the field null when the XML has no properties element, so it is recreated
		// on first access.
		if (properties == null)
			properties = new WfProperties();
		return properties;
	}

	/** 缺少的属性以默认值补齐 */
	protected void checkProp(String key, Object defVal) {
		// Existing values are never overwritten. properties is non-null here because getProperties
		// just ensured it.
		if (!getProperties().containsKey(key))
			properties.setProp(key, defVal);
	}
}
