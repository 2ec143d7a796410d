/*
 * Serializable design model of a web menu. It holds items in insertion order keyed by trimmed menu
 * key, plus a title and a footer. refillEnvVars scans the title, each item's text, link and image,
 * then the footer, for variable references. It stores the distinct names in first-seen order.
 * envVars changes only when refillEnvVars runs, so call it after edits.
 */
package com.dormelio.agent.weixin.model;

import com.dormelio.agent.weixin.model.beans.WxWebMenuItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 微信网页菜单节点的设计模型(串行化后存于节点的 jaxbText)。
 * 菜单项按加入顺序, 以菜单键为键; envVars 是标题, 页脚和菜单项中引用的流程变量名。
 */
public class WxAct_WebMenu_Model implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 变量引用格式 "${${varName}}" (流程变量树的拖放格式) */
	static final Pattern VAR_PATTERN = Pattern.compile("\\$\\{\\$\\{([^{}]+)\\}\\}");

	private final LinkedHashMap<String, WxWebMenuItem> items = new LinkedHashMap<String, WxWebMenuItem>();
	private String title = "";
	private String foot = "";
	private List<String> envVars = new ArrayList<String>();

	public WxAct_WebMenu_Model() {
	}

	public Map<String, WxWebMenuItem> getItems() {
		return items;
	}

	/** 以菜单键加入(同键后加入的替换先前的) */
	public void addItem(WxWebMenuItem item) {
		if (item == null)
			return;
		// A null key is stored under "". Re-adding an existing trimmed key replaces the item, but
		// LinkedHashMap keeps the key's original position.
		String key = item.getMenuKey() == null ? "" : item.getMenuKey().trim();
		items.put(key, item);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFoot() {
		return foot;
	}

	public void setFoot(String foot) {
		this.foot = foot;
	}

	public List<String> getEnvVars() {
		return envVars;
	}

	/** 重新收集标题, 页脚和各菜单项中引用的流程变量 */
	public void refillEnvVars() {
		Set<String> vars = new LinkedHashSet<String>();
		collectVars(title, vars);
		for (WxWebMenuItem e : items.values()) {
			collectVars(e.getMenuText(), vars);
			collectVars(e.getLinkUrl(), vars);
			collectVars(e.getImgUrl(), vars);
		}
		collectVars(foot, vars);
		// A new list replaces the old one, so a list obtained earlier from getEnvVars keeps its
		// old contents.
		envVars = new ArrayList<String>(vars);
	}

	static void collectVars(String s, Set<String> vars) {
		if (s == null)
			return;
		Matcher m = VAR_PATTERN.matcher(s);
		while (m.find()) {
			// Example: "Hi ${${ name }}" yields "name". The group excludes braces, so a reference
			// with braces inside its name does not match.
			vars.add(m.group(1).trim());
		}
	}
}
