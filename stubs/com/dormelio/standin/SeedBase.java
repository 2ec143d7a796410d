// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.agent.magent.org.DepartmentData;
import com.dormelio.agent.magent.org.LoginData;
import com.dormelio.agent.magent.org.PositionData;
import com.dormelio.deploy.po.WfAgentProcessReg;
import com.dormelio.deploy.po.WfAgentReg;
import com.dormelio.kernel.po.WfActReg;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfActRetValuesReg;
import com.dormelio.kernel.po.WfConnectionStyleReg;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.templ.WfEditStyle;
import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropertyView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.Session;

/**
 * 基础库的初始数据: 登录用户、组织机构、连接样式、编辑方式、代理登记、主体模板及其活动(设计器、属性、返回值、方法).
 * 数据取自类路径 /standin/seed/base.txt.
 */
public class SeedBase {

	public static final String RESOURCE = "/standin/seed/base.txt";

	public static void seed(StandInServer server) throws Exception {
		final List<String[]> rows = read(RESOURCE);
		server.getStore(StandInServer.STORE_BASE).inTx(new StandInStore.Work<Object>() {
			public Object run(Session s) throws Exception {
				load(s, rows);
				return null;
			}
		});
	}

	static List<String[]> read(String res) throws Exception {
		InputStream in = SeedBase.class.getResourceAsStream(res);
		if (in == null)
			throw new Exception("没有初始数据 " + res);
		List<String[]> rows = new ArrayList<String[]>();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				if (line.length() > 0 && !line.startsWith("#"))
					rows.add(line.split("\\|", -1));
			}
		}
		return rows;
	}

	private static String f(String[] r, int i) {
		return i < r.length ? r[i].trim() : "";
	}

	private static int i(String[] r, int i) {
		String s = f(r, i);
		return s.length() == 0 ? 0 : Integer.parseInt(s);
	}

	private static boolean b(String[] r, int i) {
		return Boolean.parseBoolean(f(r, i));
	}

	static void load(Session s, List<String[]> rows) throws Exception {
		Map<String, WfSubjectTemplateReg> subjs = new LinkedHashMap<String, WfSubjectTemplateReg>();
		Map<String, WfActRegRt> acts = new LinkedHashMap<String, WfActRegRt>();
		List<String[]> rets = new ArrayList<String[]>();
		List<WfMethodView> methods = new ArrayList<WfMethodView>();
		for (String[] r : rows) {
			String kind = r[0];
			if ("user".equals(kind)) {
				s.save(new StandInUser(f(r, 1), f(r, 2), f(r, 3)));
			} else if ("dept".equals(kind)) {
				s.save(new DepartmentData(f(r, 1), f(r, 2), f(r, 3), f(r, 4), i(r, 5)));
			} else if ("pos".equals(kind)) {
				s.save(new PositionData(f(r, 1), f(r, 2), f(r, 3)));
			} else if ("login".equals(kind)) {
				s.save(new LoginData(f(r, 1), f(r, 2), f(r, 3), f(r, 4)));
			} else if ("connstyle".equals(kind)) {
				WfConnectionStyleReg c = new WfConnectionStyleReg();
				c.setConnectionStyleID(f(r, 1));
				c.setStyleName(f(r, 2));
				s.save(c);
			} else if ("editstyle".equals(kind)) {
				WfEditStyle e = new WfEditStyle();
				e.setEditStyleId(f(r, 1));
				e.setEditStyleName(f(r, 2));
				e.setDispSerial(i(r, 3));
				s.save(e);
			} else if ("agentproc".equals(kind)) {
				WfAgentProcessReg p = new WfAgentProcessReg();
				p.setAgentProcess(f(r, 1));
				p.setMainClass(f(r, 2));
				p.setHelpInfo(f(r, 3));
				s.save(p);
			} else if ("agent".equals(kind)) {
				WfAgentReg a = new WfAgentReg();
				a.setAgentId(f(r, 1));
				a.setAgentName(f(r, 2));
				a.setAgentProcess(f(r, 3));
				a.setIpAddr(f(r, 4));
				a.setAgentState(f(r, 5));
				a.setHelpInfo(f(r, 6));
				s.save(a);
			} else if ("subject".equals(kind)) {
				WfSubjectTemplateReg t = new WfSubjectTemplateReg();
				t.setSubjectTemplateId(f(r, 1));
				t.setSubjectTemplateName(f(r, 2));
				t.setXpath(f(r, 3));
				t.setParent(f(r, 4));
				t.setDispSerial(i(r, 5));
				t.setAbstractFlag(b(r, 6));
				t.setHelpInfo(f(r, 7));
				t.setEditable(true);
				subjs.put(t.getSubjectTemplateId(), t);
			} else if ("act".equals(kind)) {
				WfActReg a = new WfActReg();
				a.setSubjectTemplateId(f(r, 1));
				a.setActivityId(f(r, 2));
				a.setActivityName(f(r, 3));
				a.setDispSerial(i(r, 4));
				a.setAbstractFlag(b(r, 5));
				a.setParentAct(f(r, 6));
				a.setDesignPlugin(f(r, 7));
				a.setDesignDrawInfo(f(r, 8));
				a.setFuncGrp(f(r, 9));
				a.setNamePrefix(f(r, 10));
				a.setHelpInfo(f(r, 11));
				a.setEditable(true);
				a.setTempIconPath(f(r, 2) + ".gif"); // 同活动登记编辑器给新活动的图标名
				acts.put(f(r, 1) + "/" + f(r, 2), new WfActRegRt(a));
			} else if ("prop".equals(kind)) {
				WfActRegRt a = acts.get(f(r, 1) + "/" + f(r, 2));
				if (f(r, 2).length() == 0 && subjs.containsKey(f(r, 1))) {
					// 活动为空: 主体模板的属性
					WfPropertyView pv = new WfPropertyView(f(r, 3), (subjs.get(f(r, 1)).propertyViewList.size() + 1) * 10, f(r, 4), ' ',
							f(r, 5).length() == 0 ? 's' : f(r, 5).charAt(0), f(r, 6), "", false, true, 'c', f(r, 9), f(r, 7), f(r, 8), "",
							false, false, f(r, 10), false);
					subjs.get(f(r, 1)).propertyViewList.add(pv);
					continue;
				}
				if (a == null)
					throw new Exception("属性之前没有活动: " + String.join("|", r));
				char type = f(r, 5).length() == 0 ? 's' : f(r, 5).charAt(0);
				String style = f(r, 7);
				// 插件对话框的类名是 editPluginInfo, 其余编辑方式的插件类名是 editStyleCustomPlugin
				boolean dlg = "PluginDialog".equals(style);
				WfPropertyView pv = new WfPropertyView(f(r, 3), (a.propertyViewList.size() + 1) * 10, f(r, 4), ' ', type,
						f(r, 6), "", false, true, 'c', f(r, 9), style, dlg ? "" : f(r, 8), dlg ? f(r, 8) : "", false, false, f(r, 10), false);
				pv.setDefActTempl(a.getActivityId());
				a.propertyViewList.add(pv);
			} else if ("retall".equals(kind)) {
				rets.add(r);
			} else if ("methodall".equals(kind)) {
				methods.add(new WfMethodView(f(r, 1), f(r, 2), f(r, 3), f(r, 4), f(r, 5), methods.size() + 1));
			} else {
				throw new Exception("不认识的初始数据: " + String.join("|", r));
			}
		}
		for (WfSubjectTemplateReg t : subjs.values())
			BaseService.saveSubject(s, t);
		for (WfActRegRt a : acts.values()) {
			if (!a.getActReg().isAbstractFlag()) {
				for (String[] r : rets) {
					WfActRetValuesReg v = new WfActRetValuesReg();
					v.setSubjectTemplateId(a.getSubjectTemplateId());
					v.setActivityId(a.getActivityId());
					v.setRetVal(f(r, 1));
					v.setConnectionStyleID(f(r, 2));
					v.setPopPriority(i(r, 3));
					a.registeredRetValues.put(v.getRetVal(), v);
				}
				a.methodViewList.addAll(methods);
			}
			BaseService.saveAct(s, a);
		}
	}
}
