/*
 * Registers one content of a template, identified by domain, template and content id, with its
 * per-syntax text versions kept in textSaves by syntaxTagId. Its contentId and contentName serve
 * as the two keys when it is stored in the template's contents map. getContentText gives the
 * decompressed text of the lowest-numbered version.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;
import java.util.TreeMap;

import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Ziptool;

/**
 * 模板内容登记; 文本存于各语法版本(TlTemplateTextSave)
 */
public class TlTemplateTextReg implements Serializable, I_DupKeyMap.I_DupKeyItem<Integer, String> {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int templId;
	private int contentId;
	private int syntaxTypeId;
	private String contentName;
	private String contentTxtName;
	private boolean syntaxTagEnable;
	private String helpInfo;
	/** 各语法版本, 按syntaxTagId排序(装载后才有) */
	private final TreeMap<Integer, TlTemplateTextSave> textSaves = new TreeMap<Integer, TlTemplateTextSave>();

	public TlTemplateTextReg() {
	}

	public TlTemplateTextReg(int templDomainId, int templId, int contentId, int syntaxTypeId, String contentName, String contentTxtName, boolean syntaxTagEnable, String helpInfo) {
		this.templDomainId = templDomainId;
		this.templId = templId;
		this.contentId = contentId;
		this.syntaxTypeId = syntaxTypeId;
		this.contentName = contentName;
		this.contentTxtName = contentTxtName;
		this.syntaxTagEnable = syntaxTagEnable;
		this.helpInfo = helpInfo;
	}

	public int getTemplDomainId() {
		return templDomainId;
	}

	public void setTemplDomainId(int templDomainId) {
		this.templDomainId = templDomainId;
	}

	public int getTemplId() {
		return templId;
	}

	public void setTemplId(int templId) {
		this.templId = templId;
	}

	public int getContentId() {
		return contentId;
	}

	public void setContentId(int contentId) {
		this.contentId = contentId;
	}

	public int getSyntaxTypeId() {
		return syntaxTypeId;
	}

	public void setSyntaxTypeId(int syntaxTypeId) {
		this.syntaxTypeId = syntaxTypeId;
	}

	public String getContentName() {
		return contentName;
	}

	public void setContentName(String contentName) {
		this.contentName = contentName;
	}

	public String getContentTxtName() {
		return contentTxtName;
	}

	public void setContentTxtName(String contentTxtName) {
		this.contentTxtName = contentTxtName;
	}

	public boolean isSyntaxTagEnable() {
		return syntaxTagEnable;
	}

	public void setSyntaxTagEnable(boolean syntaxTagEnable) {
		this.syntaxTagEnable = syntaxTagEnable;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	/**
	 * Identity is domain id, template id and content id; contentName, syntax type and the text
	 * versions do not take part, and hashCode hashes the same three ids.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TlTemplateTextReg))
			return false;
		TlTemplateTextReg x = (TlTemplateTextReg) o;
		return templDomainId == x.templDomainId
				&& templId == x.templId
				&& contentId == x.contentId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(templDomainId, templId, contentId);
	}

	public TreeMap<Integer, TlTemplateTextSave> getTextSaves() {
		return textSaves;
	}

	/** 第一个语法版本的文本(解压后); 尚无版本时返回null */
	public String getContentText() {
		// No versions (not loaded yet, or none stored) gives null, which
		// CodeTemplatePool.getContent reports as content without text.
		if (textSaves.isEmpty())
			return null;
		// firstEntry of the TreeMap is the smallest syntaxTagId, so with versions 0 and 2 the text
		// of version 0 is used.
		byte[] b = textSaves.firstEntry().getValue().getContentText();
		// A version whose stored bytes are null yields an empty string instead of null, so the
		// content still counts as present.
		return b == null ? "" : Ziptool.unzipByteArrayToString(b, new StringBuffer());
	}

	/**
	 * K1 and K2 let the two-key contents map index this item by contentId and by contentName.
	 */
	public Integer getK1() {
		return contentId;
	}

	public String getK2() {
		return contentName;
	}

	@Override
	public String toString() {
		return contentName;
	}
}
