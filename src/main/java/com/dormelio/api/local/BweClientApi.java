/*
 * Client for the workflow engine's remote interface, built on AbstractClientApi. Each method calls
 * remote(), unpacks the result with take or copyFrom, and routes any exception to onFailure or
 * failureRet. getOnlineTrails returns an empty list instead of null, while the other lookups
 * return null on failure with the reason in ret.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_BweRemote;
import com.dormelio.bwe.WfInstance;
import com.dormelio.kernel.itrail.BcaInstTrail;
import com.dormelio.kernel.itrail.po.LogFtrailReg;
import com.dormelio.kernel.sum.InstanceSummary;
import com.dormelio.pub.util.WfProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * 流程引擎(BWE)的客户端接口.
 */
public class BweClientApi extends AbstractClientApi<I_BweRemote> {

	public BweClientApi() {
		super(ClientApiConfig.Bwe, I_BweRemote.class);
	}

	public BweClientApi(String host, int port, String rmiName) {
		super(host, port, rmiName, I_BweRemote.class);
	}

	public Ret uploadFlowVerBuild(int flowId, int saveSerial) {
		try {
			return remote().uploadFlowVerBuild(flowId, saveSerial);
		} catch (Exception ex) {
			return failureRet("uploadFlowVerBuild", ex);
		}
	}

	/**
	 * 创建顶层实例, 返回实例 id(&gt;0 成功); 转换失败的输入变量名加入 failedVarList, 信息写入 info.
	 */
	@SuppressWarnings("unchecked")
	public int createTopInstance(int flowId, int saveSerial, int instGrpId, WfProperties inArgs,
			List<String> failedVarList, StringBuffer info) {
		try {
			Ret ret = new Ret();
			// The remote payload is an Object array: index 0 holds the instance id as an Integer,
			// and index 1, when present, the list of input variable names that failed conversion.
			Object[] r = take(remote().createTopInstance(flowId, saveSerial, instGrpId, inArgs), ret);
			// Info text is appended whether or not the call succeeded.
			if (ret.getInfo().length() > 0)
				info.append(ret.getInfo());
			if (r == null)
				return ret.isRetSuccess() ? 0 : ret.getRetCode();
			if (r.length > 1 && r[1] != null && failedVarList != null)
				failedVarList.addAll((List<String>) r[1]);
			return (Integer) r[0];
		} catch (Exception ex) {
			onFailure(info, "createTopInstance", ex);
			// Exceptions give Ret.RET_COMM_FAILURE, with the message appended to info by
			// onFailure.
			return Ret.RET_COMM_FAILURE;
		}
	}

	@SuppressWarnings("rawtypes")
	public TreeSet getInstCatalogOnFlow(int flowId, Ret ret) {
		try {
			return take(remote().getInstCatalogOnFlow(flowId), ret);
		} catch (Exception ex) {
			onFailure(ret, "getInstCatalogOnFlow", ex);
			return null;
		}
	}

	public List<InstanceSummary> getAllInstanceSummaryOnFlow(int flowId, Ret ret) {
		try {
			return take(remote().getAllInstanceSummaryOnFlow(flowId), ret);
		} catch (Exception ex) {
			onFailure(ret, "getAllInstanceSummaryOnFlow", ex);
			return null;
		}
	}

	public WfInstance getInstance(long instId, Ret ret) {
		try {
			return take(remote().getInstance(instId), ret);
		} catch (Exception ex) {
			onFailure(ret, "getInstance", ex);
			return null;
		}
	}

	public BcaInstTrail getInstTrail(long instId, Ret ret) {
		try {
			return take(remote().getInstTrail(instId), ret);
		} catch (Exception ex) {
			onFailure(ret, "getInstTrail", ex);
			return null;
		}
	}

	public BcaInstTrail getInstTrailFromFile(String dirName, String fileName, Ret ret) {
		try {
			return take(remote().getInstTrailFromFile(dirName, fileName), ret);
		} catch (Exception ex) {
			onFailure(ret, "getInstTrailFromFile", ex);
			return null;
		}
	}

	public List<LogFtrailReg> getOnlineTrails(int flowId, Ret ret) {
		try {
			List<LogFtrailReg> l = take(remote().getOnlineTrails(flowId), ret);
			// Never returns null: a failed or empty call yields a new empty list.
			return l == null ? new ArrayList<LogFtrailReg>() : l;
		} catch (Exception ex) {
			onFailure(ret, "getOnlineTrails", ex);
			return new ArrayList<LogFtrailReg>();
		}
	}

	public void killInstance(long instId, int flowId, Ret ret) {
		try {
			// The remote Ret's status is copied into the caller's ret rather than returned.
			ret.copyFrom(remote().killInstance(instId, flowId));
		} catch (Exception ex) {
			onFailure(ret, "killInstance", ex);
		}
	}

	public void safelyShutdownInstance(long instId, Ret ret) {
		try {
			ret.copyFrom(remote().safelyShutdownInstance(instId));
		} catch (Exception ex) {
			onFailure(ret, "safelyShutdownInstance", ex);
		}
	}

	/** 预约所有实例安全退出, 返回预约的实例数 */
	public int safelyShutdownAllInstances(Ret ret) {
		try {
			Integer n = take(remote().safelyShutdownAllInstances(), ret);
			// A missing payload counts as zero instances scheduled.
			return n == null ? 0 : n;
		} catch (Exception ex) {
			onFailure(ret, "safelyShutdownAllInstances", ex);
			return 0;
		}
	}

	public void killRuntimePath(long instId, long pathId, Ret ret) {
		try {
			ret.copyFrom(remote().killRuntimePath(instId, pathId));
		} catch (Exception ex) {
			onFailure(ret, "killRuntimePath", ex);
		}
	}

	/**
	 * Returns the remote Ret directly, or a fresh failure Ret built by failureRet.
	 */
	public Ret cancelAndJumptoNode(int flowId, long instId, long pathId, String nodeName) {
		try {
			return remote().cancelAndJumptoNode(flowId, instId, pathId, nodeName);
		} catch (Exception ex) {
			return failureRet("cancelAndJumptoNode", ex);
		}
	}

	/** 读实例变量的当前值; 读不到的变量名加入 failedVarList */
	@SuppressWarnings("unchecked")
	public WfProperties getVarValues(int flowId, long instId, List<String> varNames, List<String> failedVarList,
			Ret ret) {
		try {
			// varNames is sent as a new ArrayList copy, so the argument may be any List
			// implementation. The payload has the same layout as in createTopInstance: values at
			// index 0 and failed names at index 1.
			Object[] r = take(remote().getVarValues(flowId, instId, new ArrayList<String>(varNames)), ret);
			if (r == null)
				return null;
			if (r.length > 1 && r[1] != null && failedVarList != null)
				failedVarList.addAll((List<String>) r[1]);
			return (WfProperties) r[0];
		} catch (Exception ex) {
			onFailure(ret, "getVarValues", ex);
			return null;
		}
	}
}
