/*
 * Caches workflow definitions from a WfBaseClientApi: flow registrations with their versions keyed
 * by flow id, builds held under each flow, and the subject templates with their activity
 * templates. Flows and builds are fetched on a cache miss when the caller allows it, and a build
 * loaded through getFlowVerBuild is then bound to the cached templates. Subject templates load as
 * one batch, after which every template and activity has its final view recomputed from its parent
 * chain, parents before children. Save, rename and delete calls go to the base service first and
 * change the cache only on success.
 */
package com.dormelio.kernel;

import com.dormelio.api.local.WfBaseClientApi;
import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowReg;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVer;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.tools.log.Log;
import com.dormelio.tools.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * 客户端的流程与模板缓存, 后端是基础服务器(WfBaseClientApi).
 * 流程按 id 缓存, 构建在其流程注册下(WfFlowRegRt.getBuilds); 主体模板含其活动模板.
 */
public class LocalResContainer {
	static final Log log = LogFactory.getLog();

	public final WfBaseClientApi wfBaseClientApi;
	/** 主体模板目录 */
	public final List<SubjectTreeLeaf> subjectDirs = new ArrayList<SubjectTreeLeaf>();
	/** 主体模板, key: subjectTemplateId */
	public final Map<String, WfSubjectTemplateReg> subjectTemplates = new LinkedHashMap<String, WfSubjectTemplateReg>();

	/**
	 * Keyed by flow id; a reload through toFlowRt first drops entries with the same flow name.
	 */
	private final Map<Integer, WfFlowRegRt> flows = new HashMap<Integer, WfFlowRegRt>();
	/**
	 * Only passed to loadFlowBuild when a build is fetched.
	 */
	private boolean zipRmiObj;

	public LocalResContainer(WfBaseClientApi wfBaseClientApi) {
		this.wfBaseClientApi = wfBaseClientApi;
	}

	/** 传送构建时是否压缩 */
	public void setZipRmiObj(boolean zipRmiObj) {
		this.zipRmiObj = zipRmiObj;
	}

	public boolean isZipRmiObj() {
		return zipRmiObj;
	}

	/* ---------------- 流程 ---------------- */

	/** 从基础库读流程注册及其版本, 替换缓存中的同一流程; 不存在时 null */
	public WfFlowRegRt loadFlowFromBase(String flowName, StringBuffer errInfo) {
		return toFlowRt(wfBaseClientApi.loadFlowReg(flowName, errInfo));
	}

	private WfFlowRegRt loadFlowFromBase(int flowId, StringBuffer errInfo) {
		return toFlowRt(wfBaseClientApi.loadFlowRegById(flowId, errInfo));
	}

	@SuppressWarnings("unchecked")
	private synchronized WfFlowRegRt toFlowRt(Object[] r) {
		// r[0] is the flow registration and r[1], when present, the collection of its versions; no
		// registration means no such flow.
		if (r == null || r[0] == null)
			return null;
		WfFlowRegRt flow = new WfFlowRegRt(this, (WfFlowReg) r[0]);
		if (r.length > 1 && r[1] != null) {
			for (WfFlowVer v : (Collection<WfFlowVer>) r[1])
				flow.addFlowVer(new WfFlowVerRt(flow, v));
		}
		// Dropping by name before putting by id replaces the old entry even when the reloaded
		// registration has a different id.
		removeFlow(flow.getFlowName());
		flows.put(flow.getFlowId(), flow);
		return flow;
	}

	/**
	 * 从基础库读流程的一个构建(含节点、连接、主体与页面), 挂到缓存的流程下.
	 * saveSerial&lt;=0 时取最新存储.
	 */
	public WfFlowBuildRt loadFlowBuildFromBase(int flowId, int saveSerial, StringBuffer errInfo) {
		// A cached flow is reused. On a miss the registration is loaded, and any failure text from
		// that load is in errInfo before the not-found message.
		WfFlowRegRt flow = getFlow(flowId);
		if (flow == null)
			flow = loadFlowFromBase(flowId, errInfo);
		if (flow == null) {
			errInfo.append(String.format("流程<%d>不存在.", flowId));
			return null;
		}
		// saveSerial 0 with latest save serial 7 loads build 7. The build is not bound to
		// templates here, unlike on the getFlowVerBuild path.
		int serial = saveSerial <= 0 ? flow.getLatestSaveSerial() : saveSerial;
		WfFlowBuildRt fvb = wfBaseClientApi.loadFlowBuild(flowId, serial, zipRmiObj, errInfo);
		if (fvb == null)
			return null;
		fvb.initEnv(flow);
		flow.addBuild(fvb);
		return fvb;
	}

	/**
	 * 确保该构建的图形对象(节点、连接、主体、页面)已装入. 构建总是连同图形对象一起装入,
	 * 所以这里只在缓存中没有该构建时装入.
	 */
	public Ret loadGraphObjectsOnFlowBuild(int flowId, int saveSerial) {
		StringBuffer errInfo = new StringBuffer();
		// Always loads on a miss, so null here means the flow or the build could not be read.
		WfFlowBuildRt fvb = getFlowVerBuild(flowId, saveSerial, true, errInfo);
		if (fvb == null)
			return Ret.getFailureRet("装入流程<%d>存储<%d>失败:%s", flowId, saveSerial, errInfo);
		return Ret.getSuccessRet();
	}

	/** 确保该构建的页面已装入 */
	public void checkFlowPagesLoading(int flowId, int saveSerial) {
		Ret ret = loadGraphObjectsOnFlowBuild(flowId, saveSerial);
		if (!ret.isRetSuccess())
			log.warn("checkFlowPagesLoading: %s", ret.getInfoString());
	}

	public synchronized WfFlowRegRt getFlow(int flowId) {
		return flows.get(flowId);
	}

	/** 按全名取流程; loadIfAbsent 时缓存中没有就从基础库读 */
	public WfFlowRegRt getFlow(String flowName, boolean loadIfAbsent) {
		synchronized (this) {
			// Linear scan with an exact, case-sensitive name comparison; the first match in map
			// order is returned.
			for (WfFlowRegRt f : flows.values()) {
				if (f.getFlowName() != null && f.getFlowName().equals(flowName))
					return f;
			}
		}
		if (!loadIfAbsent)
			return null;
		StringBuffer errInfo = new StringBuffer();
		WfFlowRegRt f = loadFlowFromBase(flowName, errInfo);
		if (f == null)
			log.warn("getFlow(%s): %s", flowName, errInfo);
		return f;
	}

	/**
	 * 取流程的一个构建, saveSerial&lt;=0 时取最新存储; loadIfAbsent 时缓存中没有就从基础库读并绑定模板.
	 */
	public WfFlowBuildRt getFlowVerBuild(int flowId, int saveSerial, boolean loadIfAbsent) {
		StringBuffer errInfo = new StringBuffer();
		WfFlowBuildRt fvb = getFlowVerBuild(flowId, saveSerial, loadIfAbsent, errInfo);
		// Without loadIfAbsent a miss is expected and is not logged.
		if (fvb == null && loadIfAbsent)
			log.warn("getFlowVerBuild(%d,%d): %s", flowId, saveSerial, errInfo);
		return fvb;
	}

	private WfFlowBuildRt getFlowVerBuild(int flowId, int saveSerial, boolean loadIfAbsent, StringBuffer errInfo) {
		WfFlowRegRt flow = getFlow(flowId);
		if (flow == null && loadIfAbsent)
			flow = loadFlowFromBase(flowId, errInfo);
		if (flow == null)
			return null;
		int serial = saveSerial <= 0 ? flow.getLatestSaveSerial() : saveSerial;
		// Builds are looked up by save serial after the same zero-or-negative rule as
		// loadFlowBuildFromBase.
		WfFlowBuildRt fvb = flow.getBuilds().get(serial);
		if (fvb == null && loadIfAbsent) {
			fvb = loadFlowBuildFromBase(flowId, serial, errInfo);
			if (fvb != null)
				fvb.setAllTemplatesFromLocalContainer(this);
		}
		return fvb;
	}

	/** 基础库中是否已有该名称的流程 */
	public boolean checkFlowExistInBase(String flowName, StringBuffer errInfo) {
		return Ret.isRetSuccess(wfBaseClientApi.checkFlowExistInBase(flowName, errInfo));
	}

	/** 在基础库中改名, 成功后改缓存 */
	public boolean renameFlow(int flowId, String newName, StringBuffer errInfo) {
		Ret ret = wfBaseClientApi.renameFlow(flowId, newName);
		if (!ret.isRetSuccess()) {
			errInfo.append(ret.getInfoString());
			return false;
		}
		WfFlowRegRt flow = getFlow(flowId);
		// If the flow is not cached there is no entry to rename.
		if (flow != null)
			flow.getPojo().setFlowName(newName);
		return true;
	}

	/** 从基础库删除流程(注册、版本与构建), 并移出缓存 */
	public Ret deleteFlow(int flowId) {
		Ret ret = wfBaseClientApi.removeFlowReg(flowId);
		if (ret.isRetSuccess())
			removeFlow(flowId);
		return ret;
	}

	public synchronized void addFlow(WfFlowRegRt flow) {
		// The flow is pointed at this container before it appears in the map, and it replaces any
		// entry with the same id.
		flow.setContainer(this);
		flows.put(flow.getFlowId(), flow);
	}

	/** 只移出缓存 */
	public synchronized void removeFlow(int flowId) {
		flows.remove(flowId);
	}

	private synchronized void removeFlow(String flowName) {
		// Iterates a copy so entries can be removed from the map during the loop.
		for (WfFlowRegRt f : new ArrayList<WfFlowRegRt>(flows.values())) {
			if (f.getFlowName() != null && f.getFlowName().equals(flowName))
				flows.remove(f.getFlowId());
		}
	}

	/* ---------------- 主体与活动模板 ---------------- */

	/** 从基础库读主体模板目录与全部主体模板(含活动), 重建最终视图 */
	@SuppressWarnings("unchecked")
	public synchronized Ret loadSubjectTemplatesFromWfBase() {
		Ret ret = new Ret();
		Object[] r = wfBaseClientApi.loadSubjectTemplates(ret);
		// A null result leaves the previous directories and templates untouched.
		if (r == null) {
			log.error("loadSubjectTemplatesFromWfBase: %s", ret.getInfoString());
			return ret;
		}
		subjectDirs.clear();
		subjectTemplates.clear();
		if (r[0] != null)
			subjectDirs.addAll((Collection<SubjectTreeLeaf>) r[0]);
		if (r.length > 1 && r[1] != null) {
			for (WfSubjectTemplateReg s : (Collection<WfSubjectTemplateReg>) r[1])
				subjectTemplates.put(s.getSubjectTemplateId(), s);
		}
		refreshFinalViews();
		return ret;
	}

	private void checkSubjectTemplatesLoading() {
		// An empty map counts as not loaded, so a base with no templates is asked again on every
		// lookup.
		if (subjectTemplates.isEmpty())
			loadSubjectTemplatesFromWfBase();
	}

	/** 按继承关系(父模板、父活动)重建全部主体与活动的最终视图 */
	private void refreshFinalViews() {
		Set<String> done = new HashSet<String>();
		// done keeps a shared parent from being refreshed twice, and path, fresh for each start,
		// stops at a parent cycle. If A's parent is B and B's parent is A, starting at A reaches
		// B, whose recursion back into A returns at once. B is therefore refreshed with A as
		// parent before A is refreshed itself.
		for (WfSubjectTemplateReg s : subjectTemplates.values())
			refreshSubject(s, done, new HashSet<String>());
		// All subjects are refreshed before any activity.
		Set<WfActRegRt> actsDone = new HashSet<WfActRegRt>();
		for (WfSubjectTemplateReg s : subjectTemplates.values()) {
			for (WfActRegRt a : s.activities.values())
				refreshAct(s, a, actsDone, new HashSet<WfActRegRt>());
		}
	}

	private void refreshSubject(WfSubjectTemplateReg s, Set<String> done, Set<String> path) {
		if (done.contains(s.getSubjectTemplateId()) || !path.add(s.getSubjectTemplateId()))
			return;
		WfSubjectTemplateReg p = getParentSubject(s);
		if (p != null)
			refreshSubject(p, done, path);
		s.refreshFinalViews(p);
		done.add(s.getSubjectTemplateId());
	}

	private WfSubjectTemplateReg getParentSubject(WfSubjectTemplateReg s) {
		String pid = s.getParent();
		// An empty id, or a template naming itself as parent, counts as no parent; an id not in
		// the map also yields null.
		if (pid == null || pid.length() == 0 || pid.equals(s.getSubjectTemplateId()))
			return null;
		return subjectTemplates.get(pid);
	}

	/** 父活动: parentAct 为 "auto" 时取父主体中的同名活动, 否则先在本主体、再沿父主体找 parentAct */
	private WfActRegRt getParentAct(WfSubjectTemplateReg s, WfActRegRt a) {
		String pa = a.getActReg().getParentAct();
		if (pa == null || pa.length() == 0)
			return null;
		boolean auto = "auto".equals(pa);
		// With "auto" the search uses the activity's own id and starts at the parent subject.
		// Otherwise it looks for the named id starting at this subject and moving up. seen ends
		// the walk on a subject cycle, and p != a keeps an activity from becoming its own parent.
		String id = auto ? a.getActivityId() : pa;
		Set<String> seen = new HashSet<String>();
		for (WfSubjectTemplateReg t = auto ? getParentSubject(s) : s; t != null && seen.add(t.getSubjectTemplateId()); t = getParentSubject(t)) {
			WfActRegRt p = t.getActivity(id);
			if (p != null && p != a)
				return p;
		}
		return null;
	}

	private void refreshAct(WfSubjectTemplateReg s, WfActRegRt a, Set<WfActRegRt> done, Set<WfActRegRt> path) {
		if (done.contains(a) || !path.add(a))
			return;
		WfActRegRt p = getParentAct(s, a);
		if (p != null) {
			// The parent is refreshed within its own subject when that subject is cached, and
			// within the current one otherwise.
			WfSubjectTemplateReg ps = subjectTemplates.get(p.getSubjectTemplateId());
			refreshAct(ps == null ? s : ps, p, done, path);
		}
		a.refreshFinalViews(p);
		done.add(a);
	}

	public synchronized WfSubjectTemplateReg getSubjectTemplateByID(String subjectTemplateId) {
		// checkSubjectTemplatesLoading calls a synchronized method; the lock is reentrant, so this
		// does not block.
		checkSubjectTemplatesLoading();
		return subjectTemplates.get(subjectTemplateId);
	}

	public WfActRegRt getActivityTemplateByID(String subjectTemplateId, String activityId) {
		WfSubjectTemplateReg s = getSubjectTemplateByID(subjectTemplateId);
		return s == null ? null : s.getActivity(activityId);
	}

	/** 保存主体模板到基础库, 成功后放入缓存 */
	public Ret saveWfSubjectTemplateReg(WfSubjectTemplateReg subj) {
		Ret ret = wfBaseClientApi.saveSubjectTemplate(subj);
		if (ret.isRetSuccess()) {
			synchronized (this) {
				subjectTemplates.put(subj.getSubjectTemplateId(), subj);
				// Fresh sets mean only this template and its ancestors are recomputed; templates
				// that name it as parent keep their earlier views.
				refreshSubject(subj, new HashSet<String>(), new HashSet<String>());
			}
		}
		return ret;
	}

	/** 保存活动注册到基础库, 成功后放入其主体模板 */
	public Ret saveWfActReg(WfActRegRt act) {
		Ret ret = wfBaseClientApi.saveActReg(act);
		if (ret.isRetSuccess()) {
			synchronized (this) {
				// If the subject is not cached, the saved activity is not added to the cache.
				WfSubjectTemplateReg s = subjectTemplates.get(act.getSubjectTemplateId());
				if (s != null) {
					WfActRegRt old = s.getActivity(act.getActivityId());
					// If this same object is already registered it is left in place; a different
					// object with that id replaces the old one.
					if (old != act) {
						if (old != null)
							s.activities.removeByK1(act.getActivityId());
						s.addActivity(act);
					}
					refreshAct(s, act, new HashSet<WfActRegRt>(), new HashSet<WfActRegRt>());
				}
			}
		}
		return ret;
	}

	public Ret deleteSubject(WfSubjectTemplateReg subj) {
		Ret ret = wfBaseClientApi.deleteSubjectTemplate(subj.getSubjectTemplateId());
		if (ret.isRetSuccess()) {
			synchronized (this) {
				subjectTemplates.remove(subj.getSubjectTemplateId());
			}
		}
		return ret;
	}

	public Ret deleteAct(WfActRegRt act) {
		Ret ret = wfBaseClientApi.deleteActReg(act.getSubjectTemplateId(), act.getActivityId());
		if (ret.isRetSuccess()) {
			synchronized (this) {
				WfSubjectTemplateReg s = subjectTemplates.get(act.getSubjectTemplateId());
				if (s != null)
					s.activities.removeByK1(act.getActivityId());
			}
		}
		return ret;
	}

	/** 所有活动用到的功能组(funcGrp), 排序 */
	public Set<String> getActFuncGrpList(Ret ret) {
		checkSubjectTemplatesLoading();
		Set<String> ss = new TreeSet<String>();
		synchronized (this) {
			for (WfSubjectTemplateReg s : subjectTemplates.values()) {
				for (WfActRegRt a : s.activities.values()) {
					String g = a.getActReg().getFuncGrp();
					// Names are trimmed and blanks skipped; the TreeSet sorts them and merges
					// duplicates, so " hr" and "hr" give one entry.
					if (g != null && g.trim().length() > 0)
						ss.add(g.trim());
				}
			}
		}
		// ret reports success even if the template load failed and the set is empty.
		ret.setSuccess("");
		return ss;
	}
}
