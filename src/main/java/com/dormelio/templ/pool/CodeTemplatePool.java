/*
 * Loads code templates from the bca store through the persistence client and expands their
 * contents with Velocity. Each template domain gets its own pool filled by loadTemplates; the
 * default pool merges all domain pools in domain order and shares their TlTemplateReg objects. A
 * template's arguments, contents and text versions are loaded only on demand by
 * checkTemplateChildrenLoading. makeSource compiles each content once and caches the compiled
 * Template per pool, and failed loads are not cached, so a later call queries the store again.
 */
package com.dormelio.templ.pool;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.hibernate.Hibernate;

import com.dormelio.api.local.PersistClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.pub.collections.DupKeyMap;
import com.dormelio.pub.db.HqlParameters;
import com.dormelio.pub.pif.I_DupKeyMap;
import com.dormelio.pub.tools.Templtool;
import com.dormelio.templ.po.TlArgsReg;
import com.dormelio.templ.po.TlDomainReg;
import com.dormelio.templ.po.TlTemplateReg;
import com.dormelio.templ.po.TlTemplateTextReg;
import com.dormelio.templ.po.TlTemplateTextSave;
import com.dormelio.templ.pub.AbstractApp;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

/**
 * 代码模板池: 从模板库(bca)装入模板, 缓存编译后的内容, 用Velocity生成代码.
 * <p>getPool(domainId)是一个模板域的池; getPool()是默认池, 按模板名在全部模板域中查找
 * (模板域按dispSerial排序, 同名时前面的域优先). 两者共用同一批TlTemplateReg对象.</p>
 */
public class CodeTemplatePool {

	static final Log log = LogFactory.getLog();
	static final String DATA_SOURCE = "bca";

	/**
	 * Null until the first successful load and reset by reloadTemplatePool; the LinkedHashMap
	 * keeps the query's dispSerial order, which decides name precedence in the default pool.
	 */
	private static I_DupKeyMap<Integer, String, TlDomainReg> templateDomains;
	private static final Map<Integer, CodeTemplatePool> domainPools = new HashMap<Integer, CodeTemplatePool>();
	private static CodeTemplatePool defaultPool;
	/** 模板使用登记: 模板名 -> 使用者(类名:用途) */
	private static final Map<String, Set<String>> templateUsings = new TreeMap<String, Set<String>>();

	/** null为默认池 */
	private final Integer domainId;
	/** 按模板名 */
	private final Map<String, TlTemplateReg> templateRegs = new LinkedHashMap<String, TlTemplateReg>();
	/** 编译后的内容, 键为 "域.模板.内容编号" */
	private final Map<String, Template> compiledContents = new HashMap<String, Template>();

	private CodeTemplatePool(Integer domainId) {
		this.domainId = domainId;
	}

	// ---------------------------------------------------------------- 池与模板域

	/** 默认池(全部模板域) */
	public static synchronized CodeTemplatePool getPool() {
		// Building the default pool calls getPool(int) for each domain while holding the same
		// class monitor, which Java allows because the lock is reentrant.
		if (defaultPool == null) {
			CodeTemplatePool p = new CodeTemplatePool(null);
			// An empty domain list counts as incomplete, so a pool with no domains is returned but
			// not cached.
			boolean complete = getTemplateDomains().size() > 0;
			for (TlDomainReg d : getTemplateDomains().values()) {
				CodeTemplatePool dp = getPool(d.getTemplDomainId());
				if (dp == null) {
					complete = false;
					continue;
				}
				// Domains are visited in dispSerial order and an existing name is never
				// overwritten, so if domains 1 and 2 both have "dao", the template from the
				// first-listed domain is kept.
				for (TlTemplateReg t : dp.templateRegs.values())
					if (!p.templateRegs.containsKey(t.getTemplName()))
						p.templateRegs.put(t.getTemplName(), t);
			}
			if (!complete)
				return p; // 装入不完整时不缓存, 下次再装
			defaultPool = p;
		}
		return defaultPool;
	}

	/** 一个模板域的池; 模板域不存在或装入失败时返回null */
	public static synchronized CodeTemplatePool getPool(int domainId) {
		CodeTemplatePool p = domainPools.get(domainId);
		if (p == null) {
			// The domain list itself is queried from the store on first use.
			if (!getTemplateDomains().containsK1(domainId)) {
				log.error("template domain <%d> not exist.", domainId);
				return null;
			}
			p = new CodeTemplatePool(domainId);
			// A failed load leaves domainPools without an entry, so the next call tries again.
			if (!p.loadTemplates())
				return null;
			domainPools.put(domainId, p);
		}
		return p;
	}

	/** 全部模板域, 按dispSerial排序; K1为templDomainId, K2为domainName */
	public static synchronized I_DupKeyMap<Integer, String, TlDomainReg> getTemplateDomains() {
		if (templateDomains == null) {
			I_DupKeyMap<Integer, String, TlDomainReg> m;
			try {
				m = new DupKeyMap<Integer, String, TlDomainReg>("templateDomains", LinkedHashMap.class);
			} catch (Exception ex) {
				throw new IllegalStateException(ex);
			}
			List<TlDomainReg> l = query(String.format("from %s t order by t.dispSerial, t.templDomainId",
					TlDomainReg.class.getName()), new HqlParameters());
			// On query failure the empty map is returned but templateDomains stays null, so the
			// next call queries again.
			if (l == null)
				return m; // 失败时不缓存, 下次再装
			for (TlDomainReg d : l)
				m.put(d);
			templateDomains = m;
		}
		return templateDomains;
	}

	/** 清空全部缓存并重新装入模板域与模板 */
	public static Ret reloadTemplatePool() {
		// Only the reset is locked; the reload below goes through the synchronized getters one
		// call at a time, so another thread can start loading in between.
		synchronized (CodeTemplatePool.class) {
			templateDomains = null;
			domainPools.clear();
			defaultPool = null;
		}
		if (getTemplateDomains().size() == 0)
			return Ret.getFailureRet("没有装入任何模板域, 请检查模板库连接。");
		CodeTemplatePool p = getPool();
		// getPool returns an uncached pool when some domain failed, so comparing it with
		// defaultPool tells a partial load from a complete one.
		if (p != defaultPool)
			return Ret.getFailureRet("部分模板域装入失败, 请查看日志。");
		log.info("template pool reloaded: %d domains, %d templates.", getTemplateDomains().size(), p.templateRegs.size());
		return Ret.getSuccessRet("装入模板域%d个, 模板%d个。", getTemplateDomains().size(), p.templateRegs.size());
	}

	// ---------------------------------------------------------------- 模板

	/** 按模板名 */
	public Map<String, TlTemplateReg> getTemplateRegs() {
		return templateRegs;
	}

	public synchronized TlTemplateReg getTemplateReg(String templName, boolean loadChildren) {
		TlTemplateReg t = templateRegs.get(templName);
		if (t != null && loadChildren)
			checkTemplateChildrenLoading(t);
		return t;
	}

	/** 按模板编号(默认池中编号可能跨域重复, 取找到的第一个) */
	public synchronized TlTemplateReg getTemplateReg(int templId, boolean loadChildren) {
		// In the default pool ids can repeat across domains, and iteration follows insertion
		// order, so the match comes from whichever template was merged first.
		for (TlTemplateReg t : templateRegs.values()) {
			if (t.getTemplId() == templId) {
				if (loadChildren)
					checkTemplateChildrenLoading(t);
				return t;
			}
		}
		return null;
	}

	/** 装入模板的参数, 内容及内容的各语法版本(已装入则不再装) */
	public synchronized void checkTemplateChildrenLoading(TlTemplateReg t) {
		if (t == null)
			return;
		// The pool lock alone is not enough because the same TlTemplateReg sits in a domain pool
		// and in the default pool, each with its own monitor; locking t keeps two pools from
		// loading it at once.
		synchronized (t) { // 各池共用同一TlTemplateReg对象
			if (t.isChildrenLoaded())
				return;
			// The same two parameters, domain id then template id, serve all three queries below.
			HqlParameters p = new HqlParameters();
			p.addParameter(Hibernate.INTEGER, t.getTemplDomainId());
			p.addParameter(Hibernate.INTEGER, t.getTemplId());
			String criteria = "where t.templDomainId=? and t.templId=?";
			List<TlArgsReg> args = query(String.format("from %s t %s order by t.argName", TlArgsReg.class.getName(), criteria), p);
			List<TlTemplateTextReg> contents = query(String.format("from %s t %s order by t.contentId",
					TlTemplateTextReg.class.getName(), criteria), p);
			List<TlTemplateTextSave> saves = query(String.format("from %s t %s order by t.contentId, t.syntaxTagId",
					TlTemplateTextSave.class.getName(), criteria), p);
			// Loading is all or nothing: if any query fails, nothing is replaced and
			// childrenLoaded stays false so a later call retries.
			if (args == null || contents == null || saves == null)
				return; // 失败时保持未装载状态
			t.getArgs().clear();
			for (TlArgsReg a : args)
				t.getArgs().put(a.getArgName(), a);
			t.getContents().clear();
			for (TlTemplateTextReg c : contents)
				t.getContents().put(c);
			// A save whose contentId has no matching content is dropped.
			for (TlTemplateTextSave s : saves) {
				TlTemplateTextReg c = t.getContents().getByK1(s.getContentId());
				if (c != null)
					c.getTextSaves().put(s.getSyntaxTagId(), s);
			}
			// Set only after all three collections are filled, so a caller that checks the flag
			// sees complete children.
			t.setChildrenLoaded(true);
		}
	}

	/** 检查模板内容是否存在; 不存在时原因写入errInfo, logError时同时记日志 */
	public boolean checkContentExist(String templName, String contentName, boolean logError, StringBuffer errInfo) {
		return getContent(templName, contentName, logError, errInfo) != null;
	}

	/**
	 * 用环境参数env展开模板内容, 返回生成的文本; 失败时返回空串, 原因写入errInfo, logError时同时记日志.
	 */
	public String makeSource(String templName, String contentName, Map env, boolean logError, StringBuffer errInfo) {
		TlTemplateTextReg c = getContent(templName, contentName, logError, errInfo);
		if (c == null)
			return "";
		Template vt;
		// Compilation and the cache are guarded by the pool lock; the expansion below runs without
		// holding it.
		synchronized (this) {
			// Example: domain 1, template 20, content 3 gives key "1.20.3"; including the domain
			// keeps same-id templates from different domains apart in the default pool.
			String key = c.getTemplDomainId() + "." + c.getTemplId() + "." + c.getContentId();
			vt = compiledContents.get(key);
			if (vt == null) {
				StringBuffer err = new StringBuffer();
				vt = Templtool.createVelocityTemplate(c.getContentText(), err);
				// A compile failure is not cached, so each later call recompiles and reports the
				// error again.
				if (vt == null) {
					error(logError, errInfo, "模板<%s.%s>编译失败: %s", templName, contentName, err);
					return "";
				}
				compiledContents.put(key, vt);
			}
		}
		// Expansion errors come back in err rather than as an exception; whatever text came back
		// is still returned after the error is recorded.
		StringBuffer err = new StringBuffer();
		@SuppressWarnings("unchecked")
		String src = Templtool.createCodeByTemplate(vt, new VelocityContext(env), err);
		if (err.length() > 0)
			error(logError, errInfo, "模板<%s.%s>展开失败: %s", templName, contentName, err);
		return src;
	}

	/** 登记模板的使用者 */
	public void regTemplateUsing(String templName, Class<?> user, String usage) {
		synchronized (templateUsings) {
			Set<String> s = templateUsings.get(templName);
			if (s == null)
				templateUsings.put(templName, s = new TreeSet<String>());
			// The entry is "className:usage"; the TreeSet ignores a repeat, so each pair is logged
			// only the first time.
			if (s.add(user.getName() + ":" + usage))
				log.debug("template <%s> used by %s (%s)", templName, user.getName(), usage);
		}
	}

	public void regTemplateUsing(int templId, Class<?> user, String usage) {
		TlTemplateReg t = getTemplateReg(templId, false);
		// An id with no template in this pool is recorded under "#" plus the id, for example
		// "#42".
		regTemplateUsing(t == null ? "#" + templId : t.getTemplName(), user, usage);
	}

	/** 模板名 -> 使用者(类名:用途) */
	public static Map<String, Set<String>> getTemplateUsings() {
		// Returns the live map that regTemplateUsing changes while holding the map's own lock;
		// iterate it under that lock.
		return templateUsings;
	}

	// ---------------------------------------------------------------- 内部

	private TlTemplateTextReg getContent(String templName, String contentName, boolean logError, StringBuffer errInfo) {
		// Children are loaded first because contents stays empty until
		// checkTemplateChildrenLoading has run.
		TlTemplateReg t = getTemplateReg(templName, true);
		if (t == null) {
			error(logError, errInfo, "模板<%s>不存在。", templName);
			return null;
		}
		TlTemplateTextReg c = t.getContents().getByK2(contentName);
		if (c == null) {
			error(logError, errInfo, "模板<%s>的内容<%s>不存在。", templName, contentName);
			return null;
		}
		// getContentText returns null when the content has no loaded versions; a version with null
		// bytes returns an empty string and passes this check.
		if (c.getContentText() == null) {
			error(logError, errInfo, "模板<%s>的内容<%s>没有文本。", templName, contentName);
			return null;
		}
		return c;
	}

	private boolean loadTemplates() {
		HqlParameters p = new HqlParameters();
		p.addParameter(Hibernate.INTEGER, domainId);
		List<TlTemplateReg> l = query(String.format("from %s t where t.templDomainId=? order by t.templName",
				TlTemplateReg.class.getName()), p);
		if (l == null)
			return false;
		// The query sorts by name and templateRegs is a LinkedHashMap, so templates keep name
		// order; a repeated name within a domain overwrites the earlier entry.
		for (TlTemplateReg t : l)
			templateRegs.put(t.getTemplName(), t);
		return true;
	}

	/** 在bca库上执行查询; 失败返回null */
	private static <T> List<T> query(String hql, HqlParameters p) {
		AbstractApp app = AbstractApp.getApp();
		PersistClientApi psApi = app == null ? null : app.getPersistClientApi();
		// No app, no client or a client that is not ready is logged and reported as null, which
		// each caller here treats as a failed load.
		if (psApi == null || !psApi.isReady()) {
			log.error("template store not ready: %s", hql);
			return null;
		}
		Ret ret = new Ret();
		int handle = psApi.getHandle(DATA_SOURCE, ret);
		// Only positive handles are valid; otherwise ret holds the reason getHandle failed.
		if (handle <= 0) {
			log.error("getHandle failure: %s", ret.getInfoString());
			return null;
		}
		try {
			List<T> l = psApi.hqlQuery(handle, hql, p, ret);
			if (!ret.isRetSuccess() || l == null) {
				log.error("hqlQuery <%s> failure: %s", hql, ret.getInfoString());
				return null;
			}
			return l;
		} finally {
			// The handle is freed on every exit from the try, including a thrown exception; the
			// Ret passed here is discarded.
			psApi.freeHandle(handle, new Ret());
		}
	}

	private static void error(boolean logError, StringBuffer errInfo, String fmt, Object... args) {
		String s = String.format(fmt, args);
		// The message goes to the log only when logError is set, and is appended with a newline to
		// errInfo when one is given, so several errors build up line by line.
		if (logError)
			log.error(s);
		if (errInfo != null)
			errInfo.append(s).append('\n');
	}

	@Override
	public String toString() {
		return (domainId == null ? "默认模板池" : "模板池<" + domainId + ">") + templateRegs.keySet();
	}
}
