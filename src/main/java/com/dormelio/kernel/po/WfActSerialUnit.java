/*
 * Bean for exporting and importing one activity template: its registration, own property views,
 * own method views and return values. It has a no-arg constructor and getter/setter pairs, so
 * XMLEncoder can write it as JavaBean properties and XMLDecoder can rebuild it.
 */
package com.dormelio.kernel.po;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropertyView;

/**
 * 活动模板的导入导出单元（XMLEncoder 序列化）。
 */
public class WfActSerialUnit implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private WfActReg actReg;
	/**
	 * Starts empty rather than null, so a unit with nothing set still encodes empty collections.
	 */
	private List<WfPropertyView> propertyViewList = new ArrayList<WfPropertyView>();
	private List<WfMethodView> methodViewList = new ArrayList<WfMethodView>();
	/**
	 * Keyed by return value; LinkedHashMap keeps insertion order through export.
	 */
	private Map<String, WfActRetValuesReg> registeredRetValues = new LinkedHashMap<String, WfActRetValuesReg>();

	public WfActSerialUnit() {
	}

	public WfActReg getActReg() {
		return actReg;
	}

	public void setActReg(WfActReg actReg) {
		this.actReg = actReg;
	}

	public List<WfPropertyView> getPropertyViewList() {
		// Returns the live list, so changes by the caller change the unit.
		return propertyViewList;
	}

	public void setPropertyViewList(List<WfPropertyView> propertyViewList) {
		// Stores the given reference; null replaces the default empty list.
		this.propertyViewList = propertyViewList;
	}

	public List<WfMethodView> getMethodViewList() {
		return methodViewList;
	}

	public void setMethodViewList(List<WfMethodView> methodViewList) {
		this.methodViewList = methodViewList;
	}

	public Map<String, WfActRetValuesReg> getRegisteredRetValues() {
		return registeredRetValues;
	}

	public void setRegisteredRetValues(Map<String, WfActRetValuesReg> registeredRetValues) {
		this.registeredRetValues = registeredRetValues;
	}

}
