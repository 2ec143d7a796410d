package com.dormelio.api.remote;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.api.pub.Ret;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * 数据代理的远程接口.
 */
public interface I_DAgentRemote extends I_WfRemote {

	/** 编译生成的数据处理类(如 ETL)并装入数据代理 */
	public Ret makeDeClass(String pkg, String className, String src) throws RemoteException;

	/**
	 * 在数据连接 alias 上执行存储过程. 输入、输出按参数序号.
	 * @return retObject: Map&lt;Integer,RuntimeBindedPropValue_Output&gt;(带回输出值)
	 */
	public SRDU execProcedure(String alias, String procName, Map<Integer, RuntimeBindedPropValue_Input> inputs,
			Map<Integer, RuntimeBindedPropValue_Output> outputs, int timeoutSeconds) throws RemoteException;
}
