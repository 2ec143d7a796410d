/*
 * Converts between the Articles XML fragment of a news message and lists of WxNewsItem.
 * parseNewsItem wraps the input in a synthetic root, so it parses with or without an Articles
 * wrapper or XML declaration, and reads every item element in document order. createNewsItemXml
 * sorts a copy of the list by order number and writes each field as CDATA. Parsing numbers items
 * from 1 in document order, so a parsed list written back keeps that order.
 */
package com.dormelio.agent.weixin.toolkit;

import com.dormelio.agent.weixin.bo.WxNewsItem;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * 微信工具: 图文消息 Articles 片段与 WxNewsItem 列表的互转。
 * 片段形如 &lt;Articles&gt;&lt;item&gt;&lt;Title&gt;..&lt;/Title&gt;&lt;Description&gt;..&lt;/Description&gt;
 * &lt;PicUrl&gt;..&lt;/PicUrl&gt;&lt;Url&gt;..&lt;/Url&gt;&lt;/item&gt;...&lt;/Articles&gt;
 */
public class Wxtools {

	static final Log log = LogFactory.getLog();

	/**
	 * 解析图文片段(可带或不带外层 Articles). 序号和输出顺序号按出现顺序从1起。
	 * 空串返回空表, 解析失败返回 null。
	 */
	public static List<WxNewsItem> parseNewsItem(String xml) {
		// Blank input gives an empty list, while a parse failure gives null, so callers can tell
		// the two apart.
		List<WxNewsItem> list = new ArrayList<WxNewsItem>();
		if (xml == null || xml.trim().length() == 0) {
			return list;
		}
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			// Entity references are not expanded, and any DOCTYPE declaration makes parsing fail.
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			// 外加一层根, 使 "<item>..</item><item>..</item>" 这样的片段也能解析
			Document doc = b.parse(new InputSource(new StringReader("<root>" + stripXmlDecl(xml) + "</root>")));
			// Matches "item" elements at any depth, and the tag name is case-sensitive.
			NodeList items = doc.getElementsByTagName("item");
			for (int i = 0; i < items.getLength(); i++) {
				Element e = (Element) items.item(i);
				// The sequence number and the order number are both set to i + 1.
				list.add(new WxNewsItem(i + 1, childText(e, "Title"), childText(e, "Description"),
						childText(e, "PicUrl"), childText(e, "Url"), i + 1));
			}
			return list;
		} catch (Exception ex) {
			log.error("parseNewsItem failed: " + xml, ex);
			return null;
		}
	}

	/** 按输出顺序号生成图文片段(含外层 Articles) */
	public static String createNewsItemXml(List<WxNewsItem> items) {
		List<WxNewsItem> sorted = new ArrayList<WxNewsItem>();
		if (items != null) {
			sorted.addAll(items);
		}
		// Collections.sort is stable, so items with equal order numbers keep their input order.
		Collections.sort(sorted, new Comparator<WxNewsItem>() {
			public int compare(WxNewsItem a, WxNewsItem b) {
				return Integer.compare(a.getIdx(), b.getIdx());
			}
		});
		StringBuilder sb = new StringBuilder("<Articles>");
		for (WxNewsItem e : sorted) {
			sb.append("<item>");
			appendCData(sb, "Title", e.getTitle());
			appendCData(sb, "Description", e.getDescription());
			appendCData(sb, "PicUrl", e.getPicUrl());
			appendCData(sb, "Url", e.getUrl());
			sb.append("</item>");
		}
		sb.append("</Articles>");
		return sb.toString();
	}

	static String stripXmlDecl(String xml) {
		String s = xml.trim();
		if (s.startsWith("<?xml")) {
			// If "?>" is missing, the text is kept unchanged and the later parse fails on the
			// misplaced declaration.
			int p = s.indexOf("?>");
			if (p > 0) {
				s = s.substring(p + 2);
			}
		}
		return s;
	}

	static String childText(Element e, String tag) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			// The child tag matches regardless of case, and the first match wins. getTextContent
			// joins text and CDATA content. A missing child yields "".
			if (n.getNodeType() == Node.ELEMENT_NODE && tag.equalsIgnoreCase(n.getNodeName())) {
				return n.getTextContent();
			}
		}
		return "";
	}

	static void appendCData(StringBuilder sb, String tag, String text) {
		// "]]>" would end the CDATA section early, so it is split. "a]]>b" becomes
		// "a]]]]><![CDATA[>b": the section closes after "]]" and reopens before ">", and parsing
		// recovers "a]]>b".
		String t = text == null ? "" : text.replace("]]>", "]]]]><![CDATA[>");
		sb.append('<').append(tag).append("><![CDATA[").append(t).append("]]></").append(tag).append('>');
	}
}
