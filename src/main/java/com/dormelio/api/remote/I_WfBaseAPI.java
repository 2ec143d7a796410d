package com.dormelio.api.remote;

import com.dormelio.api.pub.Ret;
import com.dormelio.kernel.po.WfActRegRt;
import com.dormelio.kernel.po.WfFlowReg;
import com.dormelio.kernel.po.WfFlowVer;
import com.dormelio.kernel.po.WfSubjectTemplateReg;

import java.rmi.RemoteException;

/**
 * 基础服务器(流程库)的远程接口: 登录检查、流程注册/版本/构建、编译、主体与活动模板、进程登记.
 * 可压缩的参数与返回对象经 RmiPack 打包.
 */
public interface I_WfBaseAPI extends I_WfRemote, I_WfProcessReg {

	/** Studio 是否要求登录 */
	public boolean isBcaAuthCheckEnable() throws RemoteException;

	public Ret checkBcaAuth(String userId, String password) throws RemoteException;

	/** 按全名查流程, retObject: 流程 id(Integer); 流程不存在时失败 */
	public SRDU checkFlowExist(String flowName) throws RemoteException;

	/** retObject: 新的流程 id(Integer) */
	public SRDU getNextFlowId() throws RemoteException;

	/** 删除流程注册及其版本与构建; 无此流程时也成功 */
	public Ret removeFlowReg(int flowId) throws RemoteException;

	/** 新增或更新流程注册 */
	public Ret updateFlowReg(WfFlowReg flow) throws RemoteException;

	/** 新增或更新流程版本 */
	public Ret updateFlowVer(WfFlowVer ver) throws RemoteException;

	/**
	 * 保存流程的一个新构建.
	 * @param packedBuild RmiPack 打包的 Object[]{WfFlowBuildRt, Map&lt;String,WfFlowPageRt&gt;}
	 * @return retObject: 新的 saveSerial(Integer)
	 */
	public SRDU updateFlowBuild(Object packedBuild) throws RemoteException;

	/** 清除该版本较早的历史构建, 保留最近的 delta 个 */
	public Ret batchRemoveBuildOfFlowVer(int flowId, int versionId, int delta) throws RemoteException;

	/** 在服务器上编译源码, 信息中为编译输出 */
	public Ret compileSource(String src, String fileName, String kind) throws RemoteException;

	/** 用户可见且名称匹配任一通配模式的流程, retObject: Map&lt;String,Integer&gt;(全名 -> id) */
	public SRDU getFlowNameIdMaps(String userId, String[] patterns) throws RemoteException;

	/** retObject: Object[]{WfFlowReg, List&lt;WfFlowVer&gt;}; 不存在时失败 */
	public SRDU loadFlowReg(String flowName) throws RemoteException;

	/** 同上, 按流程 id */
	public SRDU loadFlowRegById(int flowId) throws RemoteException;

	/**
	 * 取流程的一个构建(含节点、连接、主体与页面).
	 * @return retObject: RmiPack 打包的 WfFlowBuildRt
	 */
	public SRDU loadFlowBuild(int flowId, int saveSerial, boolean zip) throws RemoteException;

	public Ret renameFlow(int flowId, String newName) throws RemoteException;

	/** 服务器重新装入主体模板目录 */
	public Ret reloadSubjectDir() throws RemoteException;

	/** retObject: Object[]{List&lt;SubjectTreeLeaf&gt;, List&lt;WfSubjectTemplateReg&gt;(含其活动)} */
	public SRDU loadSubjectTemplates() throws RemoteException;

	public Ret saveSubjectTemplate(WfSubjectTemplateReg subj) throws RemoteException;

	public Ret deleteSubjectTemplate(String subjectTemplateId) throws RemoteException;

	/** 保存活动注册(含属性视图、方法视图与返回值) */
	public Ret saveActReg(WfActRegRt act) throws RemoteException;

	public Ret deleteActReg(String subjectTemplateId, String activityId) throws RemoteException;
}
