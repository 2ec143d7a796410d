/*
 * Holds one syntax version of a template content: the four ids that identify it, the content text
 * and archetype as compressed bytes, and a help note. CodeTemplatePool loads these ordered by
 * content id and syntax tag id and files each under its TlTemplateTextReg by syntaxTagId.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.Objects;

/**
 * 模板内容的一个语法版本; 文本与原型均为压缩后的字节
 */
public class TlTemplateTextSave implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int templId;
	private int contentId;
	private int syntaxTagId;
	/**
	 * Compressed bytes as stored; TlTemplateTextReg.getContentText decompresses them, and a null
	 * value is read there as empty text.
	 */
	private byte[] contentText;
	private byte[] contentArchetype;
	private String helpInfo;

	public TlTemplateTextSave() {
	}

	public TlTemplateTextSave(int templDomainId, int templId, int contentId, int syntaxTagId, byte[] contentText, byte[] contentArchetype, String helpInfo) {
		this.templDomainId = templDomainId;
		this.templId = templId;
		this.contentId = contentId;
		this.syntaxTagId = syntaxTagId;
		this.contentText = contentText;
		this.contentArchetype = contentArchetype;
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

	public int getSyntaxTagId() {
		return syntaxTagId;
	}

	public void setSyntaxTagId(int syntaxTagId) {
		this.syntaxTagId = syntaxTagId;
	}

	public byte[] getContentText() {
		return contentText;
	}

	public void setContentText(byte[] contentText) {
		this.contentText = contentText;
	}

	public byte[] getContentArchetype() {
		return contentArchetype;
	}

	public void setContentArchetype(byte[] contentArchetype) {
		this.contentArchetype = contentArchetype;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	/**
	 * Equality and hashCode use all four ids, so two versions of the same content differ only by
	 * syntaxTagId.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TlTemplateTextSave))
			return false;
		TlTemplateTextSave x = (TlTemplateTextSave) o;
		return templDomainId == x.templDomainId
				&& templId == x.templId
				&& contentId == x.contentId
				&& syntaxTagId == x.syntaxTagId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(templDomainId, templId, contentId, syntaxTagId);
	}

	@Override
	public String toString() {
		return String.format("%d.%d.%d.%d", templDomainId, templId, contentId, syntaxTagId);
	}
}
