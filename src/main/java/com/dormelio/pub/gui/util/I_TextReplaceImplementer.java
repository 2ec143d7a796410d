package com.dormelio.pub.gui.util;

/**
 * TextReplaceDialog 的执行者: 替换文本和调用比较工具
 */
public interface I_TextReplaceImplementer {

	/** 用新文本替换标题为 title 的内容, 失败时在 errInfo 中说明原因 */
	boolean replaceText(String title, String oldText, String newText, StringBuffer errInfo);

	/** 用外部比较工具比较两段文本 */
	void compareTool(String text01, String fileName01, String text02, String fileName02);
}
