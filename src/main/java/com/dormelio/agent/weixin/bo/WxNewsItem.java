/*
 * Serializable bean for one article in a news message: serial, title, description, picture link,
 * target link and output order. Each field has a plain getter and setter, except the order setter.
 */
package com.dormelio.agent.weixin.bo;

import java.io.Serializable;

/**
 * 微信图文消息中的一条图文(Articles/item)。
 */
public class WxNewsItem implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 图文元素序号(表格内唯一) */
	private int wxNewSrl;
	private String title;
	private String description;
	private String picUrl;
	private String url;
	/** 输出顺序号 */
	private int idx;

	public WxNewsItem() {
	}

	public WxNewsItem(int wxNewSrl, String title, String description, String picUrl, String url, int idx) {
		this.wxNewSrl = wxNewSrl;
		this.title = title;
		this.description = description;
		this.picUrl = picUrl;
		this.url = url;
		this.idx = idx;
	}

	public int getWxNewSrl() {
		return wxNewSrl;
	}

	public void setWxNewSrl(int wxNewSrl) {
		this.wxNewSrl = wxNewSrl;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getIdx() {
		return idx;
	}

	/**
	 * Takes an Integer, unlike the int getter, and stores null as 0.
	 */
	public void setIdx(Integer idx) {
		this.idx = idx == null ? 0 : idx.intValue();
	}

	@Override
	public String toString() {
		// Joins the serial and title with a dot, e.g. 3 and "Welcome" give "3.Welcome". A null
		// title gives "3.".
		return String.format("%d.%s", wxNewSrl, title == null ? "" : title);
	}
}
