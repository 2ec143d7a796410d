// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfBaseAPI;
import com.dormelio.api.remote.RmiPack;
import com.dormelio.api.remote.SRDU;
import com.dormelio.kernel.SubjectTreeLeaf;
import com.dormelio.kernel.po.WfActReg;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfActRetValuesReg;
import com.dormelio.kernel.po.WfConnectionRt;
import com.dormelio.kernel.po.WfFlowBuild;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPage;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowReg;
import com.dormelio.kernel.po.WfFlowVer;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.po.WfSubjectRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.kernel.templ.WfActPropReg;
import com.dormelio.pub.util.WfMethodView;
import com.dormelio.pub.util.WfPropertyView;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.hibernate.Hibernate;
import org.hibernate.Session;

/**
 * 基础服务器(流程库)替身: 登录检查、流程注册/版本/构建、流程 id、流程目录、编译、主体与活动模板、进程登记.
 * 流程注册、版本、构建、页面、节点、连接、主体与模板逐列存入库 "bca"; 完整的构建对象(含页面)另以
 * StoredBlob 存放, 取构建时原样返回.
 */
public class BaseService extends StandInRemote implements I_WfBaseAPI {

	private final StandInStore store;
	/** 已分配但可能尚未注册的最大流程 id */
	private int lastIssuedFlowId;

	public BaseService(StandInServer server) {
		super(server);
		this.store = server.getStore(StandInServer.STORE_BASE);
	}

	static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	static String buildKey(int flowId, int saveSerial) {
		return flowId + "/" + saveSerial;
	}

	/* ---------------- 登录 ---------------- */

	public boolean isBcaAuthCheckEnable() {
		Object v = server.getRuntimeProps().get("bcaAuthCheckEnable");
		return v == null || Boolean.parseBoolean(v.toString());
	}

	public Ret checkBcaAuth(final String userId, final String password) {
		try {
			StandInUser u = store.inTx(new StandInStore.Work<StandInUser>() {
				public StandInUser run(Session s) {
					return (StandInUser) s.get(StandInUser.class, userId == null ? "" : userId);
				}
			});
			if (u == null || !u.checkPassword(password))
				return Ret.getFailureRet("用户名或口令错误.");
			return Ret.getSuccessRet("欢迎, %s", u.getUserName() == null ? userId : u.getUserName());
		} catch (Exception ex) {
			return Ret.getFailureRet("登录检查失败: %s", ex.toString());
		}
	}

	/* ---------------- 流程 ---------------- */

	private static WfFlowReg findFlow(Session s, String flowName) {
		return (WfFlowReg) s.createQuery("from WfFlowReg t where t.flowName=?").setParameter(0, flowName, Hibernate.STRING)
				.setMaxResults(1).uniqueResult();
	}

	public SRDU checkFlowExist(final String flowName) {
		try {
			WfFlowReg f = store.inTx(new StandInStore.Work<WfFlowReg>() {
				public WfFlowReg run(Session s) {
					return findFlow(s, flowName);
				}
			});
			return f == null ? SRDU.failure("流程<%s>不存在.", flowName) : SRDU.success(f.getFlowId());
		} catch (Exception ex) {
			return SRDU.failure("checkFlowExist: %s", ex.toString());
		}
	}

	public synchronized SRDU getNextFlowId() {
		try {
			Number max = store.inTx(new StandInStore.Work<Number>() {
				public Number run(Session s) {
					return (Number) s.createQuery("select max(t.flowId) from WfFlowReg t").uniqueResult();
				}
			});
			int id = Math.max(max == null ? 0 : max.intValue(), lastIssuedFlowId) + 1;
			lastIssuedFlowId = id;
			return SRDU.success(id);
		} catch (Exception ex) {
			return SRDU.failure("getNextFlowId: %s", ex.toString());
		}
	}

	public Ret removeFlowReg(final int flowId) {
		try {
			int n = store.inTx(new StandInStore.Work<Integer>() {
				public Integer run(Session s) {
					int n = 0;
					for (String e : new String[] { "WfFlowReg", "WfFlowVer", "WfFlowBuild", "WfFlowPage", "WfNode",
							"WfConnection2", "WfSubject" })
						n += s.createQuery("delete from " + e + " t where t.flowId=?").setParameter(0, flowId, Hibernate.INTEGER)
								.executeUpdate();
					n += s.createQuery("delete from StoredBlob t where t.kind=? and t.objKey like ?")
							.setParameter(0, StoredBlob.BUILD, Hibernate.STRING).setParameter(1, flowId + "/%", Hibernate.STRING)
							.executeUpdate();
					return n;
				}
			});
			return Ret.getSuccessRet("删除流程<%d>: %d 行", flowId, n);
		} catch (Exception ex) {
			return Ret.getFailureRet("removeFlowReg(%d): %s", flowId, ex.toString());
		}
	}

	public Ret updateFlowReg(final WfFlowReg flow) {
		try {
			store.inTx(new StandInStore.Work<Object>() {
				public Object run(Session s) throws Exception {
					WfFlowReg other = findFlow(s, flow.getFlowName());
					if (other != null && other.getFlowId() != flow.getFlowId())
						throw new Exception(String.format("流程名<%s>已被流程<%d>使用", flow.getFlowName(), other.getFlowId()));
					WfFlowReg old = (WfFlowReg) s.get(WfFlowReg.class, flow.getFlowId());
					if (old != null) {
						flow.setLatestSaveSerial(Math.max(flow.getLatestSaveSerial(), old.getLatestSaveSerial()));
						if (flow.getCreateTime() == null)
							flow.setCreateTime(old.getCreateTime());
					}
					if (flow.getCreateTime() == null)
						flow.setCreateTime(now());
					flow.setModiTime(now());
					StandInStore.upsert(s, flow);
					return null;
				}
			});
			return Ret.getSuccessRet("流程<%s>已保存", flow.getFlowName());
		} catch (Exception ex) {
			return Ret.getFailureRet("updateFlowReg: %s", ex.getMessage());
		}
	}

	public Ret updateFlowVer(final WfFlowVer ver) {
		try {
			store.inTx(new StandInStore.Work<Object>() {
				public Object run(Session s) {
					if (ver.getCreateTime() == null)
						ver.setCreateTime(now());
					StandInStore.upsert(s, ver);
					return null;
				}
			});
			return Ret.getSuccessRet("版本<%s>已保存", ver.getVersionName());
		} catch (Exception ex) {
			return Ret.getFailureRet("updateFlowVer: %s", ex.toString());
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized SRDU updateFlowBuild(Object packedBuild) {
		try {
			Object[] o = (Object[]) RmiPack.unpack(packedBuild);
			final WfFlowBuildRt fvb = (WfFlowBuildRt) o[0];
			final Map<String, WfFlowPageRt> pages = new LinkedHashMap<String, WfFlowPageRt>();
			if (o.length > 1 && o[1] != null) {
				for (WfFlowPageRt p : ((Map<?, WfFlowPageRt>) o[1]).values())
					pages.put(p.getPageName(), p);
			}
			final int flowId = fvb.getFlowId();
			int serial = store.inTx(new StandInStore.Work<Integer>() {
				public Integer run(Session s) throws Exception {
					WfFlowReg flow = (WfFlowReg) s.get(WfFlowReg.class, flowId);
					if (flow == null)
						throw new Exception(String.format("流程<%d>未注册", flowId));
					Number max = (Number) s.createQuery("select max(t.saveSerial) from WfFlowBuild t where t.flowId=?")
							.setParameter(0, flowId, Hibernate.INTEGER).uniqueResult();
					int serial = Math.max(max == null ? 0 : max.intValue(), flow.getLatestSaveSerial()) + 1;
					WfFlowBuild b = fvb.getPojo();
					b.setSaveSerial(serial);
					b.setSaveTime(now());
					fvb.setPages(pages);
					s.save(b);
					for (WfFlowPageRt p : pages.values()) {
						WfFlowPage pp = p.getPojo();
						pp.setFlowId(flowId);
						pp.setSaveSerial(serial);
						s.save(pp);
					}
					for (WfNodeRt n : fvb.nodes.values()) {
						n.getPojo().setFlowId(flowId);
						n.getPojo().setSaveSerial(serial);
						s.save(n.getPojo());
					}
					for (WfConnectionRt c : fvb.connections.values()) {
						c.getPojo().setFlowId(flowId);
						c.getPojo().setSaveSerial(serial);
						s.save(c.getPojo());
					}
					for (WfSubjectRt sj : fvb.subjects.values()) {
						sj.getPojo().setFlowId(flowId);
						sj.getPojo().setSaveSerial(serial);
						s.save(sj.getPojo());
					}
					s.save(new StoredBlob(StoredBlob.BUILD, buildKey(flowId, serial), fvb));
					flow.setLatestSaveSerial(serial);
					flow.setModiTime(now());
					return serial;
				}
			});
			SRDU r = SRDU.success(serial);
			r.setInfo(String.format("流程<%d>存储<%d>已保存", flowId, serial));
			return r;
		} catch (Exception ex) {
			return SRDU.failure("updateFlowBuild: %s", ex.toString());
		}
	}

	@SuppressWarnings("unchecked")
	public synchronized Ret batchRemoveBuildOfFlowVer(final int flowId, final int versionId, final int delta) {
		try {
			int n = store.inTx(new StandInStore.Work<Integer>() {
				public Integer run(Session s) {
					WfFlowReg flow = (WfFlowReg) s.get(WfFlowReg.class, flowId);
					int latest = flow == null ? 0 : flow.getLatestSaveSerial();
					List<Integer> serials = s.createQuery(
							"select t.saveSerial from WfFlowBuild t where t.flowId=? and t.versionId=? order by t.saveSerial desc")
							.setParameter(0, flowId, Hibernate.INTEGER).setParameter(1, versionId, Hibernate.INTEGER).list();
					int n = 0;
					for (int i = Math.max(delta, 0); i < serials.size(); i++) {
						int serial = serials.get(i);
						if (serial == latest)
							continue;
						removeBuild(s, flowId, serial);
						n++;
					}
					return n;
				}
			});
			return Ret.getSuccessRet("清除流程<%d>版本<%d>的历史存储 %d 个", flowId, versionId, n);
		} catch (Exception ex) {
			return Ret.getFailureRet("batchRemoveBuildOfFlowVer: %s", ex.toString());
		}
	}

	private static void removeBuild(Session s, int flowId, int serial) {
		for (String e : new String[] { "WfFlowBuild", "WfFlowPage", "WfNode", "WfConnection2", "WfSubject" })
			s.createQuery("delete from " + e + " t where t.flowId=? and t.saveSerial=?").setParameter(0, flowId, Hibernate.INTEGER)
					.setParameter(1, serial, Hibernate.INTEGER).executeUpdate();
		s.createQuery("delete from StoredBlob t where t.kind=? and t.objKey=?").setParameter(0, StoredBlob.BUILD, Hibernate.STRING)
				.setParameter(1, buildKey(flowId, serial), Hibernate.STRING).executeUpdate();
	}

	/** 编译到 data/classes/&lt;kind&gt;/ 下, 信息为编译器输出 */
	public Ret compileSource(String src, String fileName, String kind) {
		try {
			String fqn = fileName.replace('\\', '/');
			if (fqn.endsWith(".java"))
				fqn = fqn.substring(0, fqn.length() - 5);
			fqn = fqn.replace('/', '.');
			File out = new File(new File(server.getDataDir(), "classes"), kind == null || kind.length() == 0 ? "misc" : kind);
			StringBuilder sb = new StringBuilder();
			boolean ok = compile(src, fqn, out, sb);
			return ok ? Ret.getSuccessRet("编译<%s>成功. %s", fileName, sb) : Ret.getFailureRet("编译<%s>失败:\n%s", fileName, sb);
		} catch (Exception ex) {
			return Ret.getFailureRet("compileSource(%s): %s", fileName, ex.toString());
		}
	}

	/** 通配模式(* ?)转正则 */
	static Pattern wildcard(String p) {
		StringBuilder sb = new StringBuilder();
		for (char c : p.trim().toCharArray()) {
			if (c == '*')
				sb.append(".*");
			else if (c == '?')
				sb.append('.');
			else
				sb.append(Pattern.quote(String.valueOf(c)));
		}
		return Pattern.compile(sb.toString(), Pattern.CASE_INSENSITIVE);
	}

	@SuppressWarnings("unchecked")
	public SRDU getFlowNameIdMaps(String userId, String[] patterns) {
		try {
			List<WfFlowReg> l = store.inTx(new StandInStore.Work<List<WfFlowReg>>() {
				public List<WfFlowReg> run(Session s) {
					return s.createQuery("from WfFlowReg t order by t.flowName").list();
				}
			});
			List<Pattern> ps = new ArrayList<Pattern>();
			if (patterns != null) {
				for (String p : patterns) {
					if (p != null && p.trim().length() > 0)
						ps.add(wildcard(p));
				}
			}
			Map<String, Integer> m = new LinkedHashMap<String, Integer>();
			for (WfFlowReg f : l) {
				boolean hit = ps.isEmpty();
				for (int i = 0; !hit && i < ps.size(); i++)
					hit = ps.get(i).matcher(f.getFlowName()).matches();
				if (hit)
					m.put(f.getFlowName(), f.getFlowId());
			}
			return SRDU.success(m);
		} catch (Exception ex) {
			return SRDU.failure("getFlowNameIdMaps: %s", ex.toString());
		}
	}

	private SRDU loadFlow(final String flowName, final int flowId) {
		try {
			Object[] r = store.inTx(new StandInStore.Work<Object[]>() {
				public Object[] run(Session s) {
					WfFlowReg f = flowName != null ? findFlow(s, flowName) : (WfFlowReg) s.get(WfFlowReg.class, flowId);
					if (f == null)
						return null;
					List<?> vs = s.createQuery("from WfFlowVer t where t.flowId=? order by t.versionId")
							.setParameter(0, f.getFlowId(), Hibernate.INTEGER).list();
					return new Object[] { f, new ArrayList<Object>(vs) };
				}
			});
			return r == null ? SRDU.failure("流程<%s>不存在.", flowName != null ? flowName : String.valueOf(flowId)) : SRDU.success(r);
		} catch (Exception ex) {
			return SRDU.failure("loadFlowReg: %s", ex.toString());
		}
	}

	public SRDU loadFlowReg(String flowName) {
		return loadFlow(flowName, 0);
	}

	public SRDU loadFlowRegById(int flowId) {
		return loadFlow(null, flowId);
	}

	/** 构建对象(saveSerial&lt;=0 时取最新), 不存在时 null */
	public WfFlowBuildRt readBuild(final int flowId, final int saveSerial) throws Exception {
		StoredBlob b = store.inTx(new StandInStore.Work<StoredBlob>() {
			public StoredBlob run(Session s) {
				int serial = saveSerial;
				if (serial <= 0) {
					WfFlowReg f = (WfFlowReg) s.get(WfFlowReg.class, flowId);
					serial = f == null ? 0 : f.getLatestSaveSerial();
				}
				StoredBlob k = new StoredBlob();
				k.setKind(StoredBlob.BUILD);
				k.setObjKey(buildKey(flowId, serial));
				return (StoredBlob) s.get(StoredBlob.class, k);
			}
		});
		return b == null ? null : (WfFlowBuildRt) b.toObject();
	}

	/** 流程注册, 不存在时 null */
	public WfFlowReg readFlowReg(final int flowId) throws Exception {
		return store.inTx(new StandInStore.Work<WfFlowReg>() {
			public WfFlowReg run(Session s) {
				return (WfFlowReg) s.get(WfFlowReg.class, flowId);
			}
		});
	}

	public SRDU loadFlowBuild(int flowId, int saveSerial, boolean zip) {
		try {
			WfFlowBuildRt fvb = readBuild(flowId, saveSerial);
			if (fvb == null)
				return SRDU.failure("流程<%d>存储<%d>不存在.", flowId, saveSerial);
			return SRDU.success(RmiPack.pack(fvb, zip));
		} catch (Exception ex) {
			return SRDU.failure("loadFlowBuild(%d,%d): %s", flowId, saveSerial, ex.toString());
		}
	}

	public Ret renameFlow(final int flowId, final String newName) {
		if (newName == null || newName.trim().length() == 0)
			return Ret.getFailureRet("流程名不能为空.");
		try {
			store.inTx(new StandInStore.Work<Object>() {
				public Object run(Session s) throws Exception {
					WfFlowReg f = (WfFlowReg) s.get(WfFlowReg.class, flowId);
					if (f == null)
						throw new Exception(String.format("流程<%d>不存在", flowId));
					WfFlowReg other = findFlow(s, newName);
					if (other != null && other.getFlowId() != flowId)
						throw new Exception(String.format("流程名<%s>已存在", newName));
					f.setFlowName(newName);
					f.setModiTime(now());
					return null;
				}
			});
			return Ret.getSuccessRet("流程<%d>改名为<%s>", flowId, newName);
		} catch (Exception ex) {
			return Ret.getFailureRet("renameFlow: %s", ex.getMessage());
		}
	}

	/* ---------------- 主体与活动模板 ---------------- */

	/** 模板不在内存中缓存, 每次从库中读 */
	public Ret reloadSubjectDir() {
		SRDU r = loadSubjectTemplates();
		if (!r.isRetSuccess())
			return r;
		return Ret.getSuccessRet("主体模板目录: %d 项", ((List<?>) ((Object[]) r.getRetObject())[0]).size());
	}

	@SuppressWarnings("unchecked")
	public SRDU loadSubjectTemplates() {
		try {
			Object[] r = store.inTx(new StandInStore.Work<Object[]>() {
				public Object[] run(Session s) throws Exception {
					List<WfSubjectTemplateReg> subjs = s.createQuery("from WfSubjectTemplateReg t order by t.dispSerial, t.subjectTemplateId").list();
					TreeSet<String> dirs = new TreeSet<String>();
					Map<String, WfSubjectTemplateReg> byId = new LinkedHashMap<String, WfSubjectTemplateReg>();
					for (WfSubjectTemplateReg t : subjs) {
						s.evict(t);
						byId.put(t.getSubjectTemplateId(), t);
						addDirs(dirs, t.getXpath());
						Object[] views = (Object[]) readBlob(s, StoredBlob.SUBJ_VIEWS, t.getSubjectTemplateId());
						if (views != null) {
							t.propertyViewList.addAll((List<WfPropertyView>) views[0]);
							t.methodViewList.addAll((List<WfMethodView>) views[1]);
						}
					}
					List<WfActReg> acts = s.createQuery("from WfActReg t order by t.subjectTemplateId, t.dispSerial, t.activityId").list();
					for (WfActReg a : acts) {
						s.evict(a);
						WfSubjectTemplateReg t = byId.get(a.getSubjectTemplateId());
						if (t != null)
							t.addActivity(toActRt(s, a));
					}
					List<SubjectTreeLeaf> leaves = new ArrayList<SubjectTreeLeaf>();
					for (String d : dirs)
						leaves.add(new SubjectTreeLeaf(d));
					return new Object[] { leaves, new ArrayList<WfSubjectTemplateReg>(byId.values()) };
				}
			});
			return SRDU.success(r);
		} catch (Exception ex) {
			return SRDU.failure("loadSubjectTemplates: %s", ex.toString());
		}
	}

	/** "/a/b" 及其上级 "/a" */
	private static void addDirs(TreeSet<String> dirs, String xpath) {
		if (xpath == null || xpath.trim().length() == 0)
			return;
		String p = xpath.trim();
		if (!p.startsWith("/"))
			p = "/" + p;
		while (p.endsWith("/") && p.length() > 1)
			p = p.substring(0, p.length() - 1);
		for (int i = p.indexOf('/', 1); i > 0; i = p.indexOf('/', i + 1))
			dirs.add(p.substring(0, i));
		if (p.length() > 1)
			dirs.add(p);
	}

	@SuppressWarnings("unchecked")
	private static WfActRegRt toActRt(Session s, WfActReg a) throws Exception {
		WfActRegRt rt = new WfActRegRt(a);
		List<WfActPropReg> props = s.createQuery("from WfActPropReg t where t.subjectTemplateId=? and t.activityId=? order by t.dispSerial")
				.setParameter(0, a.getSubjectTemplateId(), Hibernate.STRING).setParameter(1, a.getActivityId(), Hibernate.STRING).list();
		for (WfActPropReg p : props) {
			WfPropertyView pv = new WfPropertyView(p.getVarName(), p.getDispSerial(), p.getPropName(), ' ', p.getVarTypeAsChar(),
					p.getDefVal(), p.getValidCondition(), p.isNotifyBindEnable(), p.isSetable(), p.getLivePeriodAsChar(),
					p.getRenderInfo(), p.getEditStyleId(), p.getEditStyleCustomPlugin(), p.getEditPluginInfo(),
					p.isRuntimeCheckEnable(), p.isOptionalFlag4Children(), p.getNote(), false);
			pv.setDefActTempl(a.getActivityId());
			rt.propertyViewList.add(pv);
		}
		List<WfActRetValuesReg> rets = s.createQuery(
				"from WfActRetValuesReg t where t.subjectTemplateId=? and t.activityId=? order by t.popPriority desc, t.retVal")
				.setParameter(0, a.getSubjectTemplateId(), Hibernate.STRING).setParameter(1, a.getActivityId(), Hibernate.STRING).list();
		for (WfActRetValuesReg r : rets)
			rt.registeredRetValues.put(r.getRetVal(), r);
		List<WfMethodView> ms = (List<WfMethodView>) readBlob(s, StoredBlob.ACT_METHODS, actKey(a.getSubjectTemplateId(), a.getActivityId()));
		if (ms != null)
			rt.methodViewList.addAll(ms);
		return rt;
	}

	static String actKey(String subj, String act) {
		return subj + "/" + act;
	}

	static Object readBlob(Session s, String kind, String key) throws Exception {
		StoredBlob k = new StoredBlob();
		k.setKind(kind);
		k.setObjKey(key);
		StoredBlob b = (StoredBlob) s.get(StoredBlob.class, k);
		return b == null ? null : b.toObject();
	}

	static void writeBlob(Session s, String kind, String key, Object o) throws Exception {
		StandInStore.upsert(s, new StoredBlob(kind, key, o));
	}

	public Ret saveSubjectTemplate(final WfSubjectTemplateReg subj) {
		try {
			store.inTx(new StandInStore.Work<Object>() {
				public Object run(Session s) throws Exception {
					saveSubject(s, subj);
					return null;
				}
			});
			return Ret.getSuccessRet("主体模板<%s>已保存", subj.getSubjectTemplateId());
		} catch (Exception ex) {
			return Ret.getFailureRet("saveSubjectTemplate: %s", ex.toString());
		}
	}

	/** 主体模板行及其属性与方法视图(不含活动) */
	static void saveSubject(Session s, WfSubjectTemplateReg subj) throws Exception {
		StandInStore.upsert(s, subj);
		writeBlob(s, StoredBlob.SUBJ_VIEWS, subj.getSubjectTemplateId(), new Object[] {
				new ArrayList<WfPropertyView>(subj.propertyViewList), new ArrayList<WfMethodView>(subj.methodViewList) });
	}

	public Ret deleteSubjectTemplate(final String subjectTemplateId) {
		try {
			store.inTx(new StandInStore.Work<Object>() {
				public Object run(Session s) {
					for (String e : new String[] { "WfSubjectTemplateReg", "WfActReg", "WfActPropReg", "WfActRetValuesReg" })
						s.createQuery("delete from " + e + " t where t.subjectTemplateId=?")
								.setParameter(0, subjectTemplateId, Hibernate.STRING).executeUpdate();
					s.createQuery("delete from StoredBlob t where (t.kind=? and t.objKey=?) or (t.kind=? and t.objKey like ?)")
							.setParameter(0, StoredBlob.SUBJ_VIEWS, Hibernate.STRING).setParameter(1, subjectTemplateId, Hibernate.STRING)
							.setParameter(2, StoredBlob.ACT_METHODS, Hibernate.STRING)
							.setParameter(3, subjectTemplateId + "/%", Hibernate.STRING).executeUpdate();
					return null;
				}
			});
			return Ret.getSuccessRet("主体模板<%s>已删除", subjectTemplateId);
		} catch (Exception ex) {
			return Ret.getFailureRet("deleteSubjectTemplate: %s", ex.toString());
		}
	}

	public Ret saveActReg(final WfActRegRt act) {
		try {
			store.inTx(new StandInStore.Work<Object>() {
				public Object run(Session s) throws Exception {
					saveAct(s, act);
					return null;
				}
			});
			return Ret.getSuccessRet("活动<%s.%s>已保存", act.getSubjectTemplateId(), act.getActivityId());
		} catch (Exception ex) {
			return Ret.getFailureRet("saveActReg: %s", ex.toString());
		}
	}

	/** 活动注册行, 其属性(WfActPropReg)、返回值(WfActRetValuesReg)与方法视图 */
	static void saveAct(Session s, WfActRegRt act) throws Exception {
		WfActReg a = act.getActReg();
		a.setModiTime(now());
		StandInStore.upsert(s, a);
		deleteActRows(s, a.getSubjectTemplateId(), a.getActivityId(), false);
		s.flush();
		for (WfPropertyView v : act.propertyViewList) {
			WfActPropReg p = new WfActPropReg();
			p.setDomainId(a.getDomainId());
			p.setSubjectTemplateId(a.getSubjectTemplateId());
			p.setActivityId(a.getActivityId());
			p.setVarName(v.getPropKey());
			p.setPropName(v.getDispName());
			p.setDispSerial(v.getDispSerial());
			p.setVarType(Character.toString(v.getVarType()));
			p.setDefVal(v.getDefVal());
			p.setValidCondition(v.getValidCondition());
			p.setNotifyBindEnable(v.isNotifyBindEnable());
			p.setSetable(v.isSetable());
			p.setLivePeriod(Character.toString(v.getLivePeriod()));
			p.setRenderInfo(v.getRenderInfo());
			p.setEditStyleId(v.getEditStyle().toString());
			p.setEditStyleCustomPlugin(v.getEditStyleCustomPlugin());
			p.setEditPluginInfo(v.getEditPluginInfo());
			p.setRuntimeCheckEnable(v.isRuntimeCheckEnable());
			p.setOptionalFlag4Children(v.isOptionalFlag4Children());
			p.setNote(v.getNote());
			StandInStore.upsert(s, p);
		}
		for (Map.Entry<String, WfActRetValuesReg> e : act.registeredRetValues.entrySet()) {
			WfActRetValuesReg r = e.getValue();
			r.setSubjectTemplateId(a.getSubjectTemplateId());
			r.setActivityId(a.getActivityId());
			if (r.getRetVal() == null)
				r.setRetVal(e.getKey());
			StandInStore.upsert(s, r);
		}
		writeBlob(s, StoredBlob.ACT_METHODS, actKey(a.getSubjectTemplateId(), a.getActivityId()),
				new ArrayList<WfMethodView>(act.methodViewList));
	}

	private static void deleteActRows(Session s, String subj, String act, boolean withReg) {
		List<String> es = new ArrayList<String>();
		es.add("WfActPropReg");
		es.add("WfActRetValuesReg");
		if (withReg)
			es.add("WfActReg");
		for (String e : es)
			s.createQuery("delete from " + e + " t where t.subjectTemplateId=? and t.activityId=?").setParameter(0, subj, Hibernate.STRING)
					.setParameter(1, act, Hibernate.STRING).executeUpdate();
	}

	public Ret deleteActReg(final String subjectTemplateId, final String activityId) {
		try {
			store.inTx(new StandInStore.Work<Object>() {
				public Object run(Session s) {
					deleteActRows(s, subjectTemplateId, activityId, true);
					s.createQuery("delete from StoredBlob t where t.kind=? and t.objKey=?").setParameter(0, StoredBlob.ACT_METHODS, Hibernate.STRING)
							.setParameter(1, actKey(subjectTemplateId, activityId), Hibernate.STRING).executeUpdate();
					return null;
				}
			});
			return Ret.getSuccessRet("活动<%s.%s>已删除", subjectTemplateId, activityId);
		} catch (Exception ex) {
			return Ret.getFailureRet("deleteActReg: %s", ex.toString());
		}
	}

	/* ---------------- 进程登记 ---------------- */

	public SRDU getAllProcesses() {
		return SRDU.success(server.getProcesses());
	}
}
