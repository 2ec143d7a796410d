/*
 * Plain bean holding a template text and its argument names; both start empty rather than null,
 * and setArgNames keeps the caller's list object itself.
 */
package com.dormelio.agent.wfutil.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本创建节点的设计模型(JAXB, 压缩后存于节点的 jaxbText): 模版文本和其中的参数名。
 */
public class TextCreator2_Model {

	private String templateText = "";
	private List<String> argNames = new ArrayList<String>();

	public TextCreator2_Model() {
	}

	public String getTemplateText() {
		return templateText;
	}

	public void setTemplateText(String templateText) {
		this.templateText = templateText;
	}

	public List<String> getArgNames() {
		return argNames;
	}

	public void setArgNames(List<String> argNames) {
		this.argNames = argNames;
	}
}
