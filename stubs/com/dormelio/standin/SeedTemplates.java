// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.pub.tools.Ziptool;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.po.TlFolder;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.po.TlTemplateTextSave;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * 初始数据: 代码模板库(基础库)中 Studio 按名字展开的模板, 取自 /standin/templates/templates.txt 所列的文件
 * (Velocity 1.7 文本). 模板放在模板域 1, 每个模板一个目录.
 */
public class SeedTemplates {

	static final String ROOT = "/standin/templates/";
	static final String CONTENT_MARK = "=== content: ";
	public static final int DOMAIN_ID = 1;

	private SeedTemplates() {
	}

	public static void seed(StandInServer server) throws Exception {
		Session s = server.getStore(StandInServer.STORE_BASE).openSession();
		Transaction tx = s.beginTransaction();
		try {
			if (s.get(TlDomainReg.class, DOMAIN_ID) == null)
				s.save(new TlDomainReg(DOMAIN_ID, "系统模板", 1, "Studio 生成代码用的模板"));
			Set<String> folders = new LinkedHashSet<String>();
			for (String line : readLines(ROOT + "templates.txt")) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] ss = line.split("\\|");
				int templId = Integer.parseInt(ss[0].trim());
				TlTemplateReg t = new TlTemplateReg(DOMAIN_ID, templId, ss[1], ss[2], ss[3], "");
				s.save(t);
				folders.add(ss[3]);
				int contentId = 0;
				for (Map.Entry<String, String> e : readContents(ROOT + ss[4]).entrySet()) {
					contentId++;
					s.save(new TlTemplateTextReg(DOMAIN_ID, templId, contentId, 0, e.getKey(), e.getKey(), false, ""));
					StringBuffer err = new StringBuffer();
					byte[] text = Ziptool.zipStringToByteArray(e.getValue(), err);
					if (text == null)
						throw new IOException("压缩模板<" + ss[1] + "." + e.getKey() + ">失败: " + err);
					s.save(new TlTemplateTextSave(DOMAIN_ID, templId, contentId, 0, text, null, ""));
				}
			}
			for (String f : folders) {
				if (s.get(TlFolder.class, new TlFolder(DOMAIN_ID, f, "", "")) == null)
					s.save(new TlFolder(DOMAIN_ID, f, f.substring(0, f.lastIndexOf('/')), ""));
			}
			tx.commit();
		} catch (Exception ex) {
			tx.rollback();
			throw ex;
		} finally {
			s.close();
		}
	}

	/** 按内容名分段; "| trim" 的内容去掉末尾换行 */
	static Map<String, String> readContents(String res) throws IOException {
		Map<String, String> m = new LinkedHashMap<String, String>();
		String name = null;
		boolean trim = false;
		StringBuilder sb = new StringBuilder();
		for (String line : readLines(res)) {
			if (line.startsWith(CONTENT_MARK) && line.endsWith(" ===")) {
				if (name != null)
					m.put(name, trim ? stripNewline(sb) : sb.toString());
				String n = line.substring(CONTENT_MARK.length(), line.length() - 4).trim();
				trim = n.endsWith("| trim");
				name = trim ? n.substring(0, n.length() - 6).trim() : n;
				sb.setLength(0);
			} else if (name != null) {
				sb.append(line).append('\n');
			}
		}
		if (name != null)
			m.put(name, trim ? stripNewline(sb) : sb.toString());
		return m;
	}

	private static String stripNewline(StringBuilder sb) {
		while (sb.length() > 0 && (sb.charAt(sb.length() - 1) == '\n' || sb.charAt(sb.length() - 1) == '\r'))
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	private static List<String> readLines(String res) throws IOException {
		InputStream in = SeedTemplates.class.getResourceAsStream(res);
		if (in == null)
			throw new IOException("资源<" + res + ">不存在");
		List<String> l = new ArrayList<String>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;)
				l.add(line);
		}
		return l;
	}
}
