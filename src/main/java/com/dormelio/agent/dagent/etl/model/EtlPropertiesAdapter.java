/*
 * Converts a WfProperties collection to and from a JAXB-friendly list of prop elements, keeping
 * each entry's key, type char, display serial and value. marshal walks the collection's values and
 * writes one entry each; unmarshal rebuilds the collection through setProp in the same order.
 */
package com.dormelio.agent.dagent.etl.model;

import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * WfProperties 与 XML 属性列表之间的转换(值保留其类型)
 */
public class EtlPropertiesAdapter extends XmlAdapter<EtlPropertiesAdapter.PropList, WfProperties> {

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class PropList {
		@XmlElement(name = "prop")
		List<PropEntry> props = new ArrayList<PropEntry>();
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	public static class PropEntry {
		@XmlAttribute
		String key;
		@XmlAttribute
		String type;
		@XmlAttribute
		int serial;
		@XmlElement
		Object val;
	}

	@Override
	public WfProperties unmarshal(PropList v) throws Exception {
		WfProperties p = new WfProperties();
		if (v == null)
			return p;
		for (PropEntry e : v.props) {
			// A missing or empty type attribute falls back to 's'; otherwise only the first
			// character is used, matching marshal, which writes the single type char as a string.
			char t = (e.type == null || e.type.isEmpty()) ? 's' : e.type.charAt(0);
			p.setProp(e.key, e.val, t, e.serial);
		}
		return p;
	}

	@Override
	public PropList marshal(WfProperties v) throws Exception {
		// Null marshals to null, whereas unmarshal turns null into an empty WfProperties, so an
		// absent element reads back as empty rather than null.
		if (v == null)
			return null;
		PropList l = new PropList();
		for (WfPropUnit u : v.values()) {
			PropEntry e = new PropEntry();
			e.key = u.getKey();
			e.type = String.valueOf(u.getVarType());
			e.serial = u.getDispSerial();
			e.val = u.getVal();
			l.props.add(e);
		}
		return l;
	}
}
