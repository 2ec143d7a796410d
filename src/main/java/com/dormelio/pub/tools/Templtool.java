package com.dormelio.pub.tools;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.runtime.RuntimeConstants;
import org.apache.velocity.runtime.RuntimeInstance;
import org.apache.velocity.runtime.parser.node.SimpleNode;
import org.hibernate.Hibernate;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.po.TlTemplateTextSave;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * Templtool -- 代码模板(Velocity)工具
 */
public class Templtool
{
	static final Log log = LogFactory.getLog();
	private static RuntimeInstance velocity;

	/** 本工具自用的 Velocity 运行环境(不写日志文件) */
	static synchronized RuntimeInstance getVelocity()
	{
		if (velocity == null) {
			Properties p = new Properties();
			p.setProperty(RuntimeConstants.RUNTIME_LOG_LOGSYSTEM_CLASS, "org.apache.velocity.runtime.log.NullLogChute");
			p.setProperty(RuntimeConstants.INPUT_ENCODING, "UTF-8");
			RuntimeInstance ri = new RuntimeInstance();
			ri.init(p);
			velocity = ri;
		}
		return velocity;
	}

	/**
	 * 用环境参数 env 展开模板文本。出错时返回空串, 原因写入 errInfo。
	 */
	public static String createCodeByTemplate(String templateText, Map<String, Object> env, StringBuffer errInfo)
	{
		if (templateText == null)
			return null;
		VelocityContext ctx = new VelocityContext(env);
		StringWriter w = new StringWriter();
		try {
			getVelocity().evaluate(ctx, w, "Templtool", templateText);
			return w.toString();
		} catch (Exception ex) {
			log.error("createCodeByTemplate failure: %s", ex.getMessage());
			errInfo.append("模板展开错误: ").append(ex.getMessage()).append('\n');
			return "";
		}
	}

	/**
	 * 将文本编译为模板, 供多次展开。出错时返回 null, 原因写入 errInfo。
	 */
	public static Template createVelocityTemplate(String templateText, StringBuffer errInfo)
	{
		if (templateText == null)
			return null;
		try {
			RuntimeInstance ri = getVelocity();
			SimpleNode node = ri.parse(new StringReader(templateText), "Templtool");
			Template t = new Template();
			t.setName("Templtool");
			t.setRuntimeServices(ri);
			t.setData(node);
			t.initDocument();
			return t;
		} catch (Exception ex) {
			log.error("createVelocityTemplate failure: %s", ex.getMessage());
			errInfo.append("模板编译错误: ").append(ex.getMessage()).append('\n');
			return null;
		}
	}

	/**
	 * 用上下文展开已编译的模板。出错时返回空串, 原因写入 errInfo。
	 */
	public static String createCodeByTemplate(Template template, VelocityContext context, StringBuffer errInfo)
	{
		StringWriter w = new StringWriter();
		try {
			template.merge(context, w);
			return w.toString();
		} catch (Exception ex) {
			log.error("createCodeByTemplate failure: %s", ex.getMessage());
			errInfo.append("模板展开错误: ").append(ex.getMessage()).append('\n');
			return "";
		}
	}

	/**
	 * 按模板参数的类型(TlArgsReg.varType)将文本值转换后放入环境参数。
	 * 未登记的参数按字符串放入; 值为 null 时取参数的缺省值。
	 * 数组类型(如 int[])的值以逗号分隔。
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void putVelocityEnvArg(TlTemplateReg templ, String argName, String value, Map env)
	{
		if (argName == null)
			return;
		TlArgsReg arg = (templ == null) ? null : templ.getArgs().get(argName);
		if (arg == null) {
			env.put(argName, value);
			return;
		}
		if (value == null)
			value = arg.getDefaultValue();
		String type = arg.getVarType();
		try {
			env.put(argName, convert(type, value));
		} catch (Exception ex) {
			// 转换失败时按字符串放入
			log.warn("template arg <%s> value <%s> is not of type %s: %s", argName, value, type, ex.toString());
			env.put(argName, value);
		}
	}

	static Object convert(String type, String value)
	{
		if (type == null || value == null)
			return value;
		String t = type.trim();
		if (t.startsWith("java.lang."))
			t = t.substring("java.lang.".length());
		if (t.endsWith("[]")) {
			String et = t.substring(0, t.length() - 2);
			String s = value.trim();
			String[] ss = s.isEmpty() ? new String[0] : s.split(",");
			Object[] arr = new Object[ss.length];
			for (int i = 0; i < ss.length; i++)
				arr[i] = convert(et, ss[i].trim());
			return arr;
		}
		String v = value.trim();
		switch (t) {
		case "int":
		case "Integer":
			return Integer.valueOf(v);
		case "long":
		case "Long":
			return Long.valueOf(v);
		case "float":
		case "Float":
			return Float.valueOf(v);
		case "double":
		case "Double":
			return Double.valueOf(v);
		case "boolean":
		case "Boolean":
			return Boolean.valueOf(v);
		case "Timestamp":
		case "java.sql.Timestamp":
			return Timestamp.valueOf(v);
		default:
			return value;
		}
	}

	/**
	 * 从库中装入内容的各语法版本(TlTemplateTextSave), 按 syntaxTagId 放入 getTextSaves()。
	 */
	public static Ret loadContentSaves(TlTemplateTextReg content, PersistClientApi psApi, int handle)
	{
		String hql = String.format("from %s t where t.templDomainId=? and t.templId=? and t.contentId=? order by t.syntaxTagId",
				TlTemplateTextSave.class.getName());
		HqlParameters p = new HqlParameters();
		p.addParameter(Hibernate.INTEGER, content.getTemplDomainId());
		p.addParameter(Hibernate.INTEGER, content.getTemplId());
		p.addParameter(Hibernate.INTEGER, content.getContentId());
		Ret ret = new Ret();
		List<TlTemplateTextSave> datas = psApi.hqlQuery(handle, hql, p, ret);
		if (!ret.isRetSuccess() || datas == null) {
			log.error("loadContentSaves failure: %s", ret.getInfoString());
			return ret;
		}
		for (TlTemplateTextSave s : datas)
			content.getTextSaves().put(s.getSyntaxTagId(), s);
		return ret;
	}
}
