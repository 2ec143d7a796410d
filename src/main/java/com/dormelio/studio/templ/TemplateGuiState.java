/*
 * Holds shared template-editor state in one eagerly created instance: the chosen template domain
 * and a cached serial-generator handle. setTemplateDomain has to run before getSerialGenSHandle
 * can do anything, because the handle request is scoped to that domain's id.
 */
package com.dormelio.studio.templ;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.db.HqlFieldValuePairList;
import com.dormelio.templ.po.TRouteDiaglamReg;
import com.dormelio.templ.po.TlDomainReg;

import org.hibernate.Hibernate;

public class TemplateGuiState {
	private static final TemplateGuiState instance = new TemplateGuiState();

	public static TemplateGuiState getInstance() {
		return instance;
	}

	private TlDomainReg templateDomain = null;
	String shandle = null;

	private TemplateGuiState() {
	}

	/**
	 * 只在首次调用时申请序列号生成器句柄，之后返回缓存的句柄。
	 * 
	 * @return 未设置模板域时返回空串
	 */
	public String getSerialGenSHandle(int handle, Ret ret, PersistClientApi psApi) {
		// Once a non-null handle is stored, every later call returns it, even if a different
		// domain has since been set.
		if (shandle != null) {
			return shandle;
		}
		// Nothing is cached on this path, so a call made after setTemplateDomain still makes the
		// request.
		if (templateDomain == null) {
			return "";
		}
		// The generator is requested for the trouteId field of the route-diagram class, filtered
		// by templDomainId.
		HqlFieldValuePairList pairs = new HqlFieldValuePairList();
		pairs.addParameter("templDomainId", Hibernate.INTEGER, templateDomain.getTemplDomainId());
		shandle = psApi.requestSerialGenerator(handle, TRouteDiaglamReg.class.getName(), "trouteId", pairs, 0, ret);
		return shandle;
	}

	/**
	 * @return 未设置时为null
	 */
	public TlDomainReg getTemplateDomain() {
		return templateDomain;
	}

	/**
	 * @param templateDomain
	 *            需要有效值
	 */
	public void setTemplateDomain(TlDomainReg templateDomain) {
		this.templateDomain = templateDomain;
	}
}
