/*
 * Turns a semicolon-separated prefix-to-length text into an ordered list of entries, dropping
 * malformed items.
 */
package com.dormelio.agent.ivr;

import com.dormelio.pub.util.Entry;

import java.util.ArrayList;
import java.util.List;

/**
 * IVR 工具。
 */
public class IvrUtil {

	/**
	 * 解析按号码字冠定收号长度的映射, 如 "9:4;0:11" (字冠9收4位, 字冠0收11位)。
	 * 按出现顺序返回; 空项, 无冒号或长度不是整数的项跳过。
	 */
	public static List<Entry<String, Integer>> parseLeadingLenMap(String s) {
		List<Entry<String, Integer>> list = new ArrayList<Entry<String, Integer>>();
		if (s == null) {
			return list;
		}
		for (String item : s.split(";")) {
			int p = item.indexOf(':');
			// p <= 0 rejects items with no colon and items whose colon is first, such as ":4".
			if (p <= 0) {
				continue;
			}
			String leading = item.substring(0, p).trim();
			if (leading.length() == 0) {
				continue;
			}
			try {
				// For "9:4;0:11" this yields ("9",4) then ("0",11), while "9:x" is skipped;
				// repeated prefixes are all kept.
				int len = Integer.parseInt(item.substring(p + 1).trim());
				list.add(new Entry<String, Integer>(leading, Integer.valueOf(len)));
			} catch (NumberFormatException ex) {
				// 长度不合法, 跳过此项
			}
		}
		return list;
	}
}
