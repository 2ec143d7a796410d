/*
 * Holds one code template's registration: its identity (domain id plus template id), display
 * fields, and, once a pool has loaded them, its arguments keyed by name and its contents keyed by
 * both content id and content name. childrenLoaded tells whether args and contents are filled.
 * refreshArchetypeRepPriority builds the ordered list of arguments that carry archetype text.
 * creatContentFromArchetype uses that list to turn archetype text into ${argName} references.
 */
package com.dormelio.templ.po;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.pif.I_DupKeyMap;

/**
 * 代码模板登记. 参数与内容在装载子项后才有(CodeTemplatePool.checkTemplateChildrenLoading)
 */
public class TlTemplateReg implements Serializable {

	private static final long serialVersionUID = 1L;
	private int templDomainId;
	private int templId;
	private String templName;
	private String templTxtName;
	private String path;
	private String helpInfo;
	/** 参数, 按参数名 */
	private final Map<String, TlArgsReg> args = new TreeMap<String, TlArgsReg>();
	/** 内容, K1为contentId, K2为contentName */
	private final I_DupKeyMap<Integer, String, TlTemplateTextReg> contents = createContentMap();
	/** 参数与内容是否已装载 */
	private boolean childrenLoaded;
	/**
	 * During archetype replacement, argument i is marked by the single char PLACEHOLDER_BASE + i,
	 * so each archetype argument gets its own distinct marker.
	 */
	private static final char PLACEHOLDER_BASE = '\uE000';
	/** 按替换优先级排好的原型参数(refreshArchetypeRepPriority) */
	private transient List<TlArgsReg> archetypeArgs;

	public TlTemplateReg() {
	}

	public TlTemplateReg(int templDomainId, int templId, String templName, String templTxtName, String path, String helpInfo) {
		this.templDomainId = templDomainId;
		this.templId = templId;
		this.templName = templName;
		this.templTxtName = templTxtName;
		this.path = path;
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

	public String getTemplName() {
		return templName;
	}

	public void setTemplName(String templName) {
		this.templName = templName;
	}

	public String getTemplTxtName() {
		return templTxtName;
	}

	public void setTemplTxtName(String templTxtName) {
		this.templTxtName = templTxtName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getHelpInfo() {
		return helpInfo;
	}

	public void setHelpInfo(String helpInfo) {
		this.helpInfo = helpInfo;
	}

	/**
	 * Two registrations are equal when domain id and template id match; names, args and contents
	 * are ignored, and hashCode uses the same two ids.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof TlTemplateReg))
			return false;
		TlTemplateReg x = (TlTemplateReg) o;
		return templDomainId == x.templDomainId
				&& templId == x.templId;
	}

	@Override
	public int hashCode() {
		return Objects.hash(templDomainId, templId);
	}

	/**
	 * The DupKeyMap constructor can throw a checked exception, so it is wrapped in an unchecked
	 * one to allow use in a field initializer.
	 */
	private static I_DupKeyMap<Integer, String, TlTemplateTextReg> createContentMap() {
		try {
			return new DupKeyMap<Integer, String, TlTemplateTextReg>("contents", TreeMap.class);
		} catch (Exception ex) {
			throw new IllegalStateException(ex);
		}
	}

	public Map<String, TlArgsReg> getArgs() {
		return args;
	}

	public I_DupKeyMap<Integer, String, TlTemplateTextReg> getContents() {
		return contents;
	}

	public boolean isChildrenLoaded() {
		return childrenLoaded;
	}

	public void setChildrenLoaded(boolean childrenLoaded) {
		this.childrenLoaded = childrenLoaded;
	}

	/** 新内容的编号: 已有最大编号+1 */
	public int getNextContentId() {
		// Starting at 0 means an empty contents map yields 1; ids 1 and 3 yield 4, so gaps are not
		// reused.
		int max = 0;
		for (TlTemplateTextReg c : contents.values())
			max = Math.max(max, c.getContentId());
		return max + 1;
	}

	/**
	 * 重排原型参数: 只取原型文本非空的参数, 优先级高的在前; 同优先级时原型文本长的在前,
	 * 以免短文本先替换掉长文本中的一部分.
	 */
	public void refreshArchetypeRepPriority() {
		// Arguments with null or empty archetype text are left out, since replacing an empty
		// string would insert a marker between every character.
		List<TlArgsReg> l = new ArrayList<TlArgsReg>();
		for (TlArgsReg a : args.values())
			if (a.getTxtInArchetype() != null && !a.getTxtInArchetype().isEmpty())
				l.add(a);
		Collections.sort(l, new Comparator<TlArgsReg>() {
			public int compare(TlArgsReg a, TlArgsReg b) {
				// Example: priorities 2 and 1 put the priority 2 argument first; at equal
				// priority, text "userName" (8 chars) sorts before "user" (4 chars).
				if (a.getArchetypeRepPriority() != b.getArchetypeRepPriority())
					return b.getArchetypeRepPriority() - a.getArchetypeRepPriority();
				return b.getTxtInArchetype().length() - a.getTxtInArchetype().length();
			}
		});
		archetypeArgs = l;
	}

	/** 由原型生成模板内容: 按优先级把各参数的原型文本替换为 ${参数名}; 已替换处不再参与后续替换 */
	public String creatContentFromArchetype(String archetype) {
		// A null archetype yields an empty string rather than null.
		if (archetype == null)
			return "";
		if (archetypeArgs == null)
			refreshArchetypeRepPriority();
		// 先换成私用区字符占位(不会出现在文本与原型中), 最后统一换成 ${参数名}
		String s = archetype;
		// Example: archetype "from user u where u.userName=?", argument field with text "userName"
		// at index 0 and argument table with "user" at index 1. Step 0 gives "from user u where
		// u.M0=?", and step 1 then replaces only the remaining "user", because marker M0 no longer
		// contains it.
		for (int i = 0; i < archetypeArgs.size(); i++)
			s = s.replace(archetypeArgs.get(i).getTxtInArchetype(), String.valueOf((char) (PLACEHOLDER_BASE + i)));
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			// Any char whose offset from PLACEHOLDER_BASE falls within the list becomes ${argName}
			// and every other char is copied, so the example ends as "from ${table} u where
			// u.${field}=?".
			int i = c - PLACEHOLDER_BASE;
			if (i >= 0 && i < archetypeArgs.size())
				sb.append("${").append(archetypeArgs.get(i).getArgName()).append('}');
			else
				sb.append(c);
		}
		return sb.toString();
	}

	@Override
	public String toString() {
		// Argument names and content names are shown only when childrenLoaded is true, so an
		// unloaded template prints "(未装载)" instead of empty sets.
		return String.format("模板: %s(%s)\n编号: %d/%d\n目录: %s\n参数: %s\n内容: %s\n说明: %s", templName, templTxtName,
				templDomainId, templId, path, childrenLoaded ? args.keySet() : "(未装载)",
				childrenLoaded ? contents.getMapByK2().keySet() : "(未装载)", helpInfo);
	}
}
