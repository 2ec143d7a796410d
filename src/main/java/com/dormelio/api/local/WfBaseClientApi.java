/*
 * Client side of the base (flow library) server. Apart from getWfRemote, each method forwards to
 * the matching I_WfBaseAPI call through remote() and catches any Exception from it, turning it
 * into a failure value. Results come back in one of three ways: a returned Ret, a value plus text
 * appended to the caller's errInfo buffer, or a value plus status held in a Ret the caller passes
 * in. Flow builds go through RmiPack, packed on save and unpacked on load, so the zip flag picks
 * gzip bytes or plain objects. getAllProcesses implements the listing method of WfProcessRegApi.
 */
package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_WfBaseAPI;
import com.dormelio.api.remote.I_WfRemote;
import com.dormelio.api.remote.RmiPack;
import com.dormelio.api.remote.SRDU;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfFlowBuildRt;
import com.dormelio.kernel.po.WfFlowPageRt;
import com.dormelio.kernel.po.WfFlowRegRt;
import com.dormelio.kernel.po.WfFlowVerRt;
import com.dormelio.kernel.po.WfSubjectTemplateReg;
import com.dormelio.pub.WfProcessBean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 基础服务器(流程库)的客户端接口; 同时是进程登记的客户端.
 */
public class WfBaseClientApi extends AbstractClientApi<I_WfBaseAPI> implements WfProcessRegApi {

	public WfBaseClientApi() {
		// Takes its connection settings from ClientApiConfig.Base, while the other constructor
		// takes host, port and RMI name directly.
		super(ClientApiConfig.Base, I_WfBaseAPI.class);
	}

	public WfBaseClientApi(String host, int port, String rmiName) {
		super(host, port, rmiName, I_WfBaseAPI.class);
	}

	/** 远程对象(未连接时连接), 连接不上时 null */
	public I_WfRemote getWfRemote() {
		return getRemote();
	}

	public Ret checkBcaAuth(String userId, String password) {
		try {
			return remote().checkBcaAuth(userId, password);
		} catch (Exception ex) {
			return failureRet("checkBcaAuth", ex);
		}
	}

	/** 流程存在时返回成功码(流程 id), 不存在或出错时返回失败码 */
	public int checkFlowExistInBase(String flowName, StringBuffer errInfo) {
		try {
			SRDU r = remote().checkFlowExist(flowName);
			// On failure the server's text, with any stack trace that getInfoString adds, goes to
			// errInfo and its negative code is returned, so callers can test the result with
			// Ret.isRetSuccess.
			if (!r.isRetSuccess()) {
				errInfo.append(r.getInfoString());
				return r.getRetCode();
			}
			Object o = r.getRetObject();
			// On success the id is the Integer return object, so flow 37 gives 37. If the payload
			// is not an Integer, the non-negative return code is returned, and it still reads as
			// success.
			return o instanceof Integer ? (Integer) o : r.getRetCode();
		} catch (Exception ex) {
			onFailure(errInfo, "checkFlowExistInBase", ex);
			return Ret.RET_COMM_FAILURE;
		}
	}

	/** 新的流程 id, 失败时 -1 */
	public int getNextFlowId(StringBuffer errInfo) {
		try {
			Integer id = take(remote().getNextFlowId(), errInfo);
			// A null from take becomes -1, the same value the exception path returns, so callers
			// test one sentinel.
			return id == null ? -1 : id;
		} catch (Exception ex) {
			onFailure(errInfo, "getNextFlowId", ex);
			return -1;
		}
	}

	public Ret removeFlowReg(int flowId) {
		try {
			return remote().removeFlowReg(flowId);
		} catch (Exception ex) {
			return failureRet("removeFlowReg", ex);
		}
	}

	public Ret updateFlowRegAttribute(WfFlowRegRt flow, StringBuffer errInfo) {
		Ret ret;
		try {
			ret = remote().updateFlowReg(flow.getPojo());
		} catch (Exception ex) {
			ret = failureRet("updateFlowRegAttribute", ex);
		}
		// The Ret's text is appended whether or not the call succeeded, so errInfo also collects
		// success messages. Appending after the try covers the exception path too.
		errInfo.append(ret.toString());
		return ret;
	}

	public Ret updateFlowVerAttribute(WfFlowVerRt ver, StringBuffer errInfo) {
		Ret ret;
		try {
			ret = remote().updateFlowVer(ver.getPojo());
		} catch (Exception ex) {
			ret = failureRet("updateFlowVerAttribute", ex);
		}
		errInfo.append(ret.toString());
		return ret;
	}

	/**
	 * 保存流程的一个新构建(含各页), newSaveSerial[0] 返回服务器分配的 saveSerial.
	 */
	public Ret updateFlowBuild(WfFlowBuildRt fvb, Map<?, WfFlowPageRt> pages, boolean zip, int[] newSaveSerial) {
		Ret ret = new Ret();
		try {
			// Copying gives a LinkedHashMap whatever Map type the caller passed, and it keeps the
			// caller's page order in the packed value.
			Map<Object, WfFlowPageRt> ps = new LinkedHashMap<Object, WfFlowPageRt>(pages);
			// With zip false the Object[] is sent as it is. With zip true it is serialized and
			// gzipped into an RmiPack.Zipped.
			Object packed = RmiPack.pack(new Object[] { fvb, ps }, zip);
			// ret starts in the success state (a new Ret is success). It is handed to take and
			// also returned, so a server failure reaches the caller without an exception.
			Integer serial = take(remote().updateFlowBuild(packed), ret);
			// newSaveSerial is an optional out-parameter. A null or empty array is skipped, and
			// nothing is written if no serial came back.
			if (serial != null && newSaveSerial != null && newSaveSerial.length > 0)
				newSaveSerial[0] = serial;
		} catch (Exception ex) {
			onFailure(ret, "updateFlowBuild", ex);
		}
		return ret;
	}

	public Ret batchRemoveBuildOfFlowVer(int flowId, int versionId, int delta, StringBuffer errInfo) {
		Ret ret;
		try {
			ret = remote().batchRemoveBuildOfFlowVer(flowId, versionId, delta);
		} catch (Exception ex) {
			ret = failureRet("batchRemoveBuildOfFlowVer", ex);
		}
		errInfo.append(ret.toString());
		return ret;
	}

	public Ret compileSource(String src, String fileName, String kind) {
		try {
			return remote().compileSource(src, fileName, kind);
		} catch (Exception ex) {
			return failureRet("compileSource", ex);
		}
	}

	/** 用户可见且匹配任一模式的流程(全名 -> id); 出错时为空表 */
	public Map<String, Integer> getFlowNameIdMaps(String userId, String[] patterns, StringBuffer errInfo) {
		try {
			Map<String, Integer> m = take(remote().getFlowNameIdMaps(userId, patterns), errInfo);
			// A null map becomes a new empty LinkedHashMap, so callers can iterate without a null
			// check. Errors show only through errInfo.
			return m == null ? new LinkedHashMap<String, Integer>() : m;
		} catch (Exception ex) {
			onFailure(errInfo, "getFlowNameIdMaps", ex);
			return new LinkedHashMap<String, Integer>();
		}
	}

	public Ret reloadSubjectDir() {
		try {
			return remote().reloadSubjectDir();
		} catch (Exception ex) {
			return failureRet("reloadSubjectDir", ex);
		}
	}

	public Map<Integer, WfProcessBean> getAllProcesses(Ret ret) {
		try {
			Map<Integer, WfProcessBean> m = take(remote().getAllProcesses(), ret);
			return m == null ? new LinkedHashMap<Integer, WfProcessBean>() : m;
		} catch (Exception ex) {
			onFailure(ret, "getAllProcesses", ex);
			return new LinkedHashMap<Integer, WfProcessBean>();
		}
	}

	// ---- 本地容器使用 ----

	/** Object[]{WfFlowReg, List&lt;WfFlowVer&gt;}, 不存在或出错时 null */
	public Object[] loadFlowReg(String flowName, StringBuffer errInfo) {
		try {
			return take(remote().loadFlowReg(flowName), errInfo);
		} catch (Exception ex) {
			onFailure(errInfo, "loadFlowReg", ex);
			return null;
		}
	}

	/** 同上, 按流程 id */
	public Object[] loadFlowRegById(int flowId, StringBuffer errInfo) {
		try {
			return take(remote().loadFlowRegById(flowId), errInfo);
		} catch (Exception ex) {
			onFailure(errInfo, "loadFlowRegById", ex);
			return null;
		}
	}

	/** 流程的一个构建(含图形对象), 出错时 null */
	public WfFlowBuildRt loadFlowBuild(int flowId, int saveSerial, boolean zip, StringBuffer errInfo) {
		try {
			Object o = take(remote().loadFlowBuild(flowId, saveSerial, zip), errInfo);
			// unpack returns values that are not Zipped untouched, so this works in both zip
			// modes, and a null from take stays null through the cast.
			return (WfFlowBuildRt) RmiPack.unpack(o);
		} catch (Exception ex) {
			onFailure(errInfo, "loadFlowBuild", ex);
			return null;
		}
	}

	public Ret renameFlow(int flowId, String newName) {
		try {
			return remote().renameFlow(flowId, newName);
		} catch (Exception ex) {
			return failureRet("renameFlow", ex);
		}
	}

	/** Object[]{List&lt;SubjectTreeLeaf&gt;, List&lt;WfSubjectTemplateReg&gt;}, 出错时 null */
	public Object[] loadSubjectTemplates(Ret ret) {
		try {
			return take(remote().loadSubjectTemplates(), ret);
		} catch (Exception ex) {
			onFailure(ret, "loadSubjectTemplates", ex);
			return null;
		}
	}

	public Ret saveSubjectTemplate(WfSubjectTemplateReg subj) {
		try {
			return remote().saveSubjectTemplate(subj);
		} catch (Exception ex) {
			return failureRet("saveSubjectTemplate", ex);
		}
	}

	public Ret deleteSubjectTemplate(String subjectTemplateId) {
		try {
			return remote().deleteSubjectTemplate(subjectTemplateId);
		} catch (Exception ex) {
			return failureRet("deleteSubjectTemplate", ex);
		}
	}

	public Ret saveActReg(WfActRegRt act) {
		try {
			return remote().saveActReg(act);
		} catch (Exception ex) {
			return failureRet("saveActReg", ex);
		}
	}

	public Ret deleteActReg(String subjectTemplateId, String activityId) {
		try {
			return remote().deleteActReg(subjectTemplateId, activityId);
		} catch (Exception ex) {
			return failureRet("deleteActReg", ex);
		}
	}
}
