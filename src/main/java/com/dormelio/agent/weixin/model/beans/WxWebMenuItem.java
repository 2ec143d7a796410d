/*
 * One web menu entry made of a key, text, link and image. It has a validity check and can be
 * rendered as a line of message text. Fields start as "" but the setters accept null, and isValid
 * and toMsgString treat null as empty.
 */
package com.dormelio.agent.weixin.model.beans;

import java.io.Serializable;

/**
 * 微信网页菜单的一项: 菜单键(用户回复的编号), 菜单文字, 链接和图片。
 * 文字和链接中可含流程变量 "${${varName}}", 运行时替换。
 */
public class WxWebMenuItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private String menuKey = "";
	private String menuText = "";
	private String linkUrl = "";
	private String imgUrl = "";

	public WxWebMenuItem() {
	}

	public WxWebMenuItem(String menuKey, String menuText, String linkUrl, String imgUrl) {
		this.menuKey = menuKey;
		this.menuText = menuText;
		this.linkUrl = linkUrl;
		this.imgUrl = imgUrl;
	}

	public String getMenuKey() {
		return menuKey;
	}

	public void setMenuKey(String menuKey) {
		this.menuKey = menuKey;
	}

	public String getMenuText() {
		return menuText;
	}

	public void setMenuText(String menuText) {
		this.menuText = menuText;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}

	/** 菜单键和菜单文字都不为空时有效 */
	public boolean isValid() {
		// The key and the text must each contain a non-whitespace character. The link and image
		// are optional.
		return !isEmpty(menuKey) && !isEmpty(menuText);
	}

	static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** 消息文本中的一行: "键. 文字", 有链接时文字做成链接 */
	public String toMsgString() {
		String text = menuText == null ? "" : menuText;
		if (!isEmpty(linkUrl)) {
			// Example: key " 2", text "News" and link "u" give `2. <a href="u">News</a>`. With a
			// blank link the result is just "2. News".
			text = String.format("<a href=\"%s\">%s</a>", linkUrl.trim(), text);
		}
		return String.format("%s. %s", menuKey == null ? "" : menuKey.trim(), text);
	}

	@Override
	public String toString() {
		// Raw key and text, so a null prints as "null". The delete warning in the table model uses
		// this form.
		return String.format("%s:%s", menuKey, menuText);
	}
}
