// Part of the local stand-in for the workflow servers (which cannot be had), written from the studio's callers.
package com.dormelio.standin;

import com.dormelio.api.local.ClientApiConfig;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_BweRemote;
import com.dormelio.api.remote.SRDU;
import com.dormelio.bwe.WfInstance;
import com.dormelio.bwe.WfRuntimePath;
import com.dormelio.kernel.itrail.BcaITrailType;
import com.dormelio.kernel.itrail.BcaInstTrail;
import com.dormelio.kernel.itrail.actbeans.BcaITrial_ActBean;
import com.dormelio.kernel.itrail.actbeans.BcaITrial_RouteActBean;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowReg;
import com.dormelio.kernel.po.WfNodeRt;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.blog.BLogConst;
import com.dormelio.pub.blog.po.WflogInstance;
import com.dormelio.pub.blog.po.WflogNodeBindI;
import com.dormelio.pub.blog.po.WflogNodeTrail;
import com.dormelio.pub.util.WfPropUnit;
import com.dormelio.pub.util.WfProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.hibernate.Session;

/**
 * 流程引擎替身: 记录部署的构建与创建的实例, 不运行流程. 创建实例时在起始节点上建一条路径,
 * 写入轨迹(创建实例、创建路径、进入节点)与该节点的业务日志(WflogNodeTrail, 输入参数为 WflogNodeBindI),
 * 实例结束时轨迹归档到 data/trails/ 下的文件.
 */
public class BweService extends StandInRemote implements I_BweRemote {

	public static final String EXECUTOR = "bwe@" + StandInServer.LOOPBACK;

	/** 活动实例 */
	static class Live {
		WfInstance inst;
		WfFlowBuildRt build;
		String flowName;
		BcaInstTrail trail;
		LogFtrailReg reg;
		WfProperties vars = new WfProperties();
	}

	private final StandInStore log;
	/** 已部署的构建: 流程 id -> 构建 */
	private final Map<Integer, WfFlowBuildRt> deployed = new LinkedHashMap<Integer, WfFlowBuildRt>();
	private final Map<Integer, Live> lives = new LinkedHashMap<Integer, Live>();
	private int lastInstId;

	public BweService(StandInServer server) {
		super(server);
		this.log = server.getStore(StandInServer.STORE_LOG);
	}

	private BaseService base() throws Exception {
		Object o = server.getService(ClientApiConfig.Base);
		if (!(o instanceof BaseService))
			throw new Exception("基础服务未启动");
		return (BaseService) o;
	}

	static Timestamp now() {
		return new Timestamp(System.currentTimeMillis());
	}

	public synchronized Ret uploadFlowVerBuild(int flowId, int saveSerial) {
		try {
			WfFlowBuildRt fvb = base().readBuild(flowId, saveSerial);
			if (fvb == null)
				return Ret.getFailureRet("基础库中没有流程<%d>存储<%d>.", flowId, saveSerial);
			deployed.put(flowId, fvb);
			return Ret.getSuccessRet("流程<%d>存储<%d>已部署.", flowId, fvb.getSaveSerial());
		} catch (Exception ex) {
			return Ret.getFailureRet("uploadFlowVerBuild(%d,%d): %s", flowId, saveSerial, ex.toString());
		}
	}

	/** 起始节点: 没有进入连接的非虚节点中 id 最小的; 都有进入连接时取 id 最小的非虚节点 */
	static WfNodeRt startNode(WfFlowBuildRt fvb) {
		WfNodeRt first = null, start = null;
		for (WfNodeRt n : fvb.nodes.values()) {
			if (n.isVirtualNode())
				continue;
			if (first == null || n.getNodeId() < first.getNodeId())
				first = n;
			if (n.incommingConnections.isEmpty() && (start == null || n.getNodeId() < start.getNodeId()))
				start = n;
		}
		return start != null ? start : first;
	}

	/** 按类型字符转换输入值; 转换不了时抛出异常 */
	static Object convert(Object val, char type) throws Exception {
		if (val == null)
			return null;
		String s = val.toString().trim();
		switch (Character.toLowerCase(type)) {
		case 'i':
			return val instanceof Integer ? val : Integer.valueOf(s);
		case 'l':
			return val instanceof Long ? val : Long.valueOf(s);
		case 'f':
			return val instanceof Float ? val : Float.valueOf(s);
		case 'd':
			return val instanceof Double ? val : Double.valueOf(s);
		case 'b':
			if (val instanceof Boolean)
				return val;
			if (!s.equalsIgnoreCase("true") && !s.equalsIgnoreCase("false"))
				throw new IllegalArgumentException(s);
			return Boolean.valueOf(s);
		case 't':
			if (val instanceof java.util.Date)
				return new Timestamp(((java.util.Date) val).getTime());
			return s.length() == 10 ? new Timestamp(java.sql.Date.valueOf(s).getTime()) : Timestamp.valueOf(s);
		default:
			return val.toString();
		}
	}

	public SRDU createTopInstance(final int flowId, int saveSerial, int instGrpId, WfProperties inArgs) {
		try {
			WfFlowBuildRt fvb;
			synchronized (this) {
				fvb = deployed.get(flowId);
			}
			if (fvb == null || (saveSerial > 0 && fvb.getSaveSerial() != saveSerial)) {
				Ret r = uploadFlowVerBuild(flowId, saveSerial);
				if (!r.isRetSuccess())
					return SRDU.failure("流程<%d>未部署: %s", flowId, r.getInfo());
				synchronized (this) {
					fvb = deployed.get(flowId);
				}
			}
			WfNodeRt start = startNode(fvb);
			if (start == null)
				return SRDU.failure("流程<%d>没有可起始的节点.", flowId);
			WfFlowReg reg = base().readFlowReg(flowId);
			final Live lv = new Live();
			lv.build = fvb;
			lv.flowName = reg != null ? reg.getFlowName() : String.valueOf(flowId);
			// 输入参数按流程 inArgs 节点的类型转换
			List<String> failed = new ArrayList<String>();
			WfProperties types = fvb.getInArgsNode() == null ? new WfProperties() : fvb.getInArgsNode().properties;
			if (fvb.getFlowNode() != null) {
				for (WfPropUnit u : fvb.getFlowNode().properties.values())
					lv.vars.setProp(u.key, u.val, u.varType, u.dispSerial);
			}
			final WfProperties args = new WfProperties();
			if (inArgs != null) {
				for (WfPropUnit u : inArgs.values()) {
					WfPropUnit t = types.get(u.key);
					char type = t != null ? t.varType : u.varType;
					try {
						Object v = convert(u.val, type);
						args.setProp(u.key, v, type, u.dispSerial);
						lv.vars.setProp(u.key, v, type);
					} catch (Exception ex) {
						failed.add(u.key);
					}
				}
			}
			final Timestamp t0 = now();
			int instId = nextInstId();
			lv.inst = new WfInstance(instId, flowId, fvb.getSaveSerial(), t0);
			WfRuntimePath path = new WfRuntimePath(lv.inst, 1, null, start);
			lv.inst.addRuntimePath(path);
			lv.trail = new BcaInstTrail(instId, flowId, fvb.getSaveSerial());
			lv.trail.addTrailAct(new BcaITrial_ActBean(BcaITrailType.CreateInst, lv.flowName, 0,
					String.format("创建实例%d, 输入参数%d个", instId, args.size())));
			lv.trail.addTrailAct(new BcaITrial_RouteActBean(true, 1, 0, start.getNodeName()));
			lv.trail.addTrailAct(new BcaITrial_ActBean(BcaITrailType.EnterNode, start.getNodeName(), 1, "进入起始节点"));
			StringBuilder info = new StringBuilder();
			for (WfPropUnit u : args.values())
				info.append(info.length() == 0 ? "" : ", ").append(u.key).append('=').append(u.val);
			lv.reg = new LogFtrailReg(instId, instId, lv.flowName, t0, null, info.toString(), fvb.getSaveSerial(), null, null);
			final String startName = start.getNodeName();
			log.inTx(new StandInStore.Work<Object>() {
				public Object run(Session s) {
					s.save(new WflogInstance(lv.inst.instanceId, flowId, lv.flowName, lv.inst.saveSerial, t0));
					s.save(lv.reg);
					Number max = (Number) s.createQuery("select max(t.nodeLogSerial) from WflogNodeTrail t").uniqueResult();
					long serial = (max == null ? 0 : max.longValue()) + 1;
					s.save(new WflogNodeTrail(serial, lv.inst.instanceId, EXECUTOR, startName, t0,
							BLogConst.ExecState.Executing.name(), String.format("实例%d创建, 输入参数%d个", lv.inst.instanceId,
									args.size()), 0, null));
					int i = 0;
					for (WfPropUnit u : args.values()) {
						WflogNodeBindI b = new WflogNodeBindI();
						b.setNodeLogSerial(serial);
						b.setDispSerial(++i);
						b.setRuntimePropKeyI(u.key);
						b.setInputBindingTargetExpress("inArgs." + u.key);
						b.setRuntimeValue(u.val == null ? null : u.val.toString());
						s.save(b);
					}
					return null;
				}
			});
			synchronized (this) {
				lives.put(instId, lv);
			}
			SRDU r = SRDU.success(new Object[] { instId, failed });
			r.setInfo(failed.isEmpty() ? "" : "转换失败的输入参数: " + failed);
			return r;
		} catch (Exception ex) {
			return SRDU.failure("createTopInstance(%d): %s", flowId, ex.toString());
		}
	}

	private synchronized int nextInstId() throws Exception {
		Number max = log.inTx(new StandInStore.Work<Number>() {
			public Number run(Session s) {
				return (Number) s.createQuery("select max(t.instanceId) from WflogInstance t").uniqueResult();
			}
		});
		lastInstId = Math.max(lastInstId, max == null ? 0 : max.intValue()) + 1;
		return lastInstId;
	}

	public synchronized SRDU getInstCatalogOnFlow(int flowId) {
		TreeSet<Integer> ids = new TreeSet<Integer>();
		for (Live lv : lives.values()) {
			if (lv.inst.flowId == flowId)
				ids.add(lv.inst.instanceId);
		}
		return SRDU.success(ids);
	}

	public synchronized SRDU getAllInstanceSummaryOnFlow(int flowId) {
		List<InstanceSummary> l = new ArrayList<InstanceSummary>();
		for (Live lv : lives.values()) {
			if (lv.inst.flowId == flowId)
				l.add(new InstanceSummary(lv.inst.instanceId, flowId, lv.inst.saveSerial, lv.flowName, lv.inst.startTime));
		}
		return SRDU.success(l);
	}

	private Live live(long instId) {
		return lives.get((int) instId);
	}

	public synchronized SRDU getInstance(long instId) {
		Live lv = live(instId);
		return lv == null ? SRDU.failure("实例<%d>不在运行中.", instId) : SRDU.success(lv.inst);
	}

	public synchronized SRDU getInstTrail(long instId) {
		Live lv = live(instId);
		return lv == null ? SRDU.failure("实例<%d>不在运行中.", instId) : SRDU.success(lv.trail);
	}

	private File trailDir() {
		return new File(server.getDataDir(), "trails");
	}

	public SRDU getInstTrailFromFile(String dirName, String fileName) {
		File f = new File(new File(trailDir(), dirName == null ? "" : dirName), fileName == null ? "" : fileName);
		try {
			if (!f.getCanonicalPath().startsWith(trailDir().getCanonicalPath() + File.separator) || !f.isFile())
				return SRDU.failure("轨迹文件<%s/%s>不存在.", dirName, fileName);
			try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
				return SRDU.success((BcaInstTrail) in.readObject());
			}
		} catch (Exception ex) {
			return SRDU.failure("读轨迹文件<%s/%s>失败: %s", dirName, fileName, ex.toString());
		}
	}

	public synchronized SRDU getOnlineTrails(int flowId) {
		List<LogFtrailReg> l = new ArrayList<LogFtrailReg>();
		for (Live lv : lives.values()) {
			if (lv.inst.flowId == flowId)
				l.add(lv.reg);
		}
		return SRDU.success(l);
	}

	/** 结束实例: 各路径置为 state, 轨迹归档到文件, 更新轨迹登记与业务日志 */
	private void finish(final Live lv, WfRuntimePath.PathState state, String why) throws Exception {
		for (WfRuntimePath p : lv.inst.runtimePathList.values()) {
			p.setPathState(state);
			lv.trail.addTrailAct(new BcaITrial_RouteActBean(false, p.getPathID(),
					p.getParentPath() == null ? 0 : p.getParentPath().getPathID(), p.getStartNodeName()));
		}
		lv.trail.addTrailAct(new BcaITrial_ActBean(BcaITrailType.DestroyInst, lv.flowName, 0, why));
		lives.remove(lv.inst.instanceId);
		String dir = new SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
		String file = "inst_" + lv.inst.instanceId + ".trail";
		File d = new File(trailDir(), dir);
		d.mkdirs();
		try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(new File(d, file)))) {
			os.writeObject(lv.trail);
		}
		lv.reg.setEndTime(now());
		lv.reg.setDirName(dir);
		lv.reg.setFileName(file);
		final String endState = state == WfRuntimePath.PathState.Killed ? BLogConst.ExecState.Canceled.name()
				: BLogConst.ExecState.Finished.name();
		log.inTx(new StandInStore.Work<Object>() {
			public Object run(Session s) {
				StandInStore.upsert(s, lv.reg);
				s.createQuery("update WflogNodeTrail t set t.state=? where t.instanceId=? and t.state=?")
						.setString(0, endState).setInteger(1, lv.inst.instanceId)
						.setString(2, BLogConst.ExecState.Executing.name()).executeUpdate();
				return null;
			}
		});
	}

	public synchronized Ret killInstance(long instId, int flowId) {
		Live lv = live(instId);
		if (lv == null || lv.inst.flowId != flowId)
			return Ret.getFailureRet("流程<%d>没有运行中的实例<%d>.", flowId, instId);
		try {
			finish(lv, WfRuntimePath.PathState.Killed, "强制终止");
			return Ret.getSuccessRet("实例<%d>已终止.", instId);
		} catch (Exception ex) {
			return Ret.getFailureRet("killInstance(%d): %s", instId, ex.toString());
		}
	}

	/** 替身不执行节点, 实例总是停在锚点上, 安全退出即刻完成 */
	public synchronized Ret safelyShutdownInstance(long instId) {
		Live lv = live(instId);
		if (lv == null)
			return Ret.getFailureRet("实例<%d>不在运行中.", instId);
		try {
			finish(lv, WfRuntimePath.PathState.Finished, "安全退出");
			return Ret.getSuccessRet("实例<%d>已安全退出.", instId);
		} catch (Exception ex) {
			return Ret.getFailureRet("safelyShutdownInstance(%d): %s", instId, ex.toString());
		}
	}

	public synchronized SRDU safelyShutdownAllInstances() {
		int n = 0;
		for (Live lv : new ArrayList<Live>(lives.values())) {
			try {
				finish(lv, WfRuntimePath.PathState.Finished, "安全退出");
				n++;
			} catch (Exception ex) {
				return SRDU.failure("safelyShutdownAllInstances: %s", ex.toString());
			}
		}
		return SRDU.success(n);
	}

	public synchronized Ret killRuntimePath(long instId, long pathId) {
		Live lv = live(instId);
		if (lv == null)
			return Ret.getFailureRet("实例<%d>不在运行中.", instId);
		WfRuntimePath p = lv.inst.getRuntimePath((int) pathId);
		if (p == null)
			return Ret.getFailureRet("实例<%d>没有路径<%d>.", instId, pathId);
		p.setPathState(WfRuntimePath.PathState.Killed);
		lv.inst.removeRuntimePath(p.getPathID());
		lv.trail.addTrailAct(new BcaITrial_RouteActBean(false, p.getPathID(),
				p.getParentPath() == null ? 0 : p.getParentPath().getPathID(), p.getStartNodeName()));
		try {
			if (lv.inst.runtimePathList.isEmpty())
				finish(lv, WfRuntimePath.PathState.Killed, "最后一条路径被终止");
		} catch (Exception ex) {
			return Ret.getFailureRet("killRuntimePath: %s", ex.toString());
		}
		return Ret.getSuccessRet("实例<%d>路径<%d>已终止.", instId, pathId);
	}

	public synchronized Ret cancelAndJumptoNode(int flowId, long instId, long pathId, String nodeName) {
		Live lv = live(instId);
		if (lv == null || lv.inst.flowId != flowId)
			return Ret.getFailureRet("流程<%d>没有运行中的实例<%d>.", flowId, instId);
		WfRuntimePath p = lv.inst.getRuntimePath((int) pathId);
		if (p == null)
			return Ret.getFailureRet("实例<%d>没有路径<%d>.", instId, pathId);
		WfNodeRt n = lv.build.getNode(nodeName);
		if (n == null || n.isVirtualNode())
			return Ret.getFailureRet("流程<%d>没有节点<%s>.", flowId, nodeName);
		String from = p.getCurrentNode() == null ? "" : p.getCurrentNode().getNodeName();
		lv.trail.addTrailAct(new BcaITrial_ActBean(BcaITrailType.LeftNode, from, p.getPathID(), "取消并跳转"));
		p.moveTo(n);
		p.setPathState(WfRuntimePath.PathState.Running);
		lv.trail.addTrailAct(new BcaITrial_ActBean(BcaITrailType.EnterNode, nodeName, p.getPathID(), "跳转自 " + from));
		return Ret.getSuccessRet("实例<%d>路径<%d>已跳转到<%s>.", instId, pathId, nodeName);
	}

	public synchronized SRDU getVarValues(int flowId, long instId, List<String> varNames) {
		Live lv = live(instId);
		if (lv == null || lv.inst.flowId != flowId)
			return SRDU.failure("流程<%d>没有运行中的实例<%d>.", flowId, instId);
		WfProperties r = new WfProperties();
		List<String> failed = new ArrayList<String>();
		for (String k : varNames) {
			// 变量引用名带节点前缀, 如 flow.flowName, inArgs.x
			WfPropUnit u = lv.vars.containsKey(k) ? lv.vars.get(k) : lv.vars.get(k.substring(k.indexOf('.') + 1));
			if (u == null)
				failed.add(k);
			else
				r.put(k, u.clone());
		}
		return SRDU.success(new Object[] { r, failed });
	}
}
