// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.api.remote.I_WeixinRemote;
import com.dormelio.api.remote.SRDU;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 微信代理: 企业号的消息模板列表, 取自本替身的数据文件 /standin/weixin/msg-templates.txt
 * (每行: 企业号|template_id|title|primary_industry|deputy_industry|content|example, 企业号 * 对所有企业号).
 */
public class WeixinService extends StandInRemote implements I_WeixinRemote {

	static final String DATA = "/standin/weixin/msg-templates.txt";
	static final String[] KEYS = { "template_id", "title", "primary_industry", "deputy_industry", "content", "example" };

	public WeixinService(StandInServer server) {
		super(server);
	}

	public SRDU getMsgTemplateList(String enpCode) {
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		try (InputStream in = WeixinService.class.getResourceAsStream(DATA)) {
			if (in == null)
				return SRDU.failure("模板数据<%s>不存在", DATA);
			BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = r.readLine()) != null;) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] ss = line.split("\\|", -1);
				if (!ss[0].equals("*") && !ss[0].equals(enpCode))
					continue;
				Map<String, String> m = new LinkedHashMap<String, String>();
				for (int i = 0; i < KEYS.length; i++)
					m.put(KEYS[i], i + 1 < ss.length ? ss[i + 1].replace("\\n", "\n") : "");
				l.add(m);
			}
			return SRDU.success(l);
		} catch (Exception ex) {
			return SRDU.failure("%s: %s", "getMsgTemplateList(" + enpCode + ")", ex.toString());
		}
	}
}
