/*
 * Subject template registration that also serves as the subject's template view. It holds declared
 * property and method views, merged final views, and the activities registered under the template.
 * refreshFinalViews rebuilds the merged views from a parent's final views followed by its own
 * lists, so a parent must be refreshed before its children. Activities live in a duplicate-key map
 * and are fetched by activity id. finalPropertyViews is inherited from AbstractTemplateView.
 */
package com.dormelio.kernel.po;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Icon;

import com.dormelio.kernel.AbstractTemplateView;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Wftool;
import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropertyView;
import com.dormelio.pub.wfconst.Const;

/**
 * 主体模板注册（持久化对象），同时是主体的模板视图：属性/方法视图及其下的活动模板。
 */
public class WfSubjectTemplateReg extends AbstractTemplateView {
	private static final long serialVersionUID = 1L;

	private int domainId;
	public String subjectTemplateId;
	public String subjectTemplateName;
	private String xpath;
	/**
	 * A plain string. refreshFinalViews takes the parent object itself, so turning this into a
	 * template is left to the caller.
	 */
	private String parent;
	private int dispSerial;
	private boolean editable;
	private boolean abstractFlag;
	private boolean staticFlag;
	private String tempIconPath;
	private String designPlugin;
	public String msgOnRename;
	private String helpInfo;

	public List<WfPropertyView> propertyViewList = new ArrayList<WfPropertyView>();
	public List<WfMethodView> methodViewList = new ArrayList<WfMethodView>();
	/** 合并继承后的方法视图，key: methodName */
	public Map<String, WfMethodView> finalMethodViews = new LinkedHashMap<String, WfMethodView>();
	/** 本主体模板下的活动，K1/K2: activityId */
	public final I_DupKeyMap<String, String, WfActRegRt> activities;

	public WfSubjectTemplateReg() {
		try {
			// The DupKeyMap constructor can throw a checked exception. Wrapping it in
			// IllegalStateException means construction either fails or leaves the final field
			// assigned.
			activities = new DupKeyMap<String, String, WfActRegRt>("activities", LinkedHashMap.class);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public Icon getBestIcon() {
		// The icon is looked up by tempIconPath with the Subject icon type.
		return Wftool.getIcon(tempIconPath, Const.WfIconType.Subject);
	}

	/** 重建最终视图：父模板的最终视图在前，自身定义覆盖。parent 可为 null。 */
	public void refreshFinalViews(WfSubjectTemplateReg parentReg) {
		// Both maps are cleared first so repeated refreshes do not keep views from an earlier
		// parent.
		finalPropertyViews.clear();
		finalMethodViews.clear();
		// A template passed as its own parent is treated as having none.
		if (parentReg != null && parentReg != this) {
			for (WfPropertyView pv : parentReg.finalPropertyViews.values())
				finalPropertyViews.put(pv);
			// Parent methods go in first, so an own method with the same name replaces them.
			// Example: parent run and stop plus own run give own run and parent stop, in the order
			// run, stop, since LinkedHashMap keeps a key's first position.
			finalMethodViews.putAll(parentReg.finalMethodViews);
		}
		for (WfPropertyView pv : propertyViewList)
			finalPropertyViews.put(pv);
		for (WfMethodView mv : methodViewList)
			finalMethodViews.put(mv.methodName, mv);
	}

	public boolean isWfPropertyViewIntegrant(WfPropertyView pv) {
		// Compares by identity: true only when this exact view object is stored under its key in
		// the final views, not an equal copy.
		return pv != null && finalPropertyViews.getByK1(pv.getPropKey()) == pv;
	}

	public WfActRegRt getActivity(String activityId) {
		return activities.getByK1(activityId);
	}

	public void addActivity(WfActRegRt act) {
		activities.put(act);
	}

	public int getDomainId() {
		return domainId;
	}

	public void setDomainId(int domainId) {
		this.domainId = domainId;
	}

	public String getSubjectTemplateId() {
		return subjectTemplateId;
	}

	public void setSubjectTemplateId(String subjectTemplateId) {
		this.subjectTemplateId = subjectTemplateId;
	}

	public String getSubjectTemplateName() {
		return subjectTemplateName;
	}

	public void setSubjectTemplateName(String subjectTemplateName) {
		this.subjectTemplateName = subjectTemplateName;
	}

	public String getXpath() {
		return xpath;
	}

	public void setXpath(String xpath) {
		this.xpath = xpath;
	}

	public String getParent() {
		return parent;
	}

	public void setParent(String parent) {
		this.parent = parent;
	}

	public int getDispSerial() {
		return dispSerial;
	}

	public void setDispSerial(int dispSerial) {
		this.dispSerial = dispSerial;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean isAbstractFlag() {
		return abstractFlag;
	}

	public void setAbstractFlag(boolean abstractFlag) {
		this.abstractFlag = abstractFlag;
	}

	public boolean isStaticFlag() {
		return staticFlag;
	}

	public void setStaticFlag(boolean staticFlag) {
		this.staticFlag = staticFlag;
	}

	public String getTempIconPath() {
		return tempIconPath;
	}

	public void setTempIconPath(String tempIconPath) {
		this.tempIconPath = tempIconPath;
	}

	public String getDesignPlugin() {
		return designPlugin;
	}

	public void setDesignPlugin(String designPlugin) {
		this.designPlugin = designPlugin;
	}

	public String getMsgOnRename() {
		return msgOnRename;
	}

	public void setMsgOnRename(String msgOnRename) {
		this.msgOnRename = msgOnRename;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	@Override
	public String toString() {
		// Falls back to the template id when no name is set.
		return subjectTemplateName == null ? subjectTemplateId : subjectTemplateName;
	}
}
