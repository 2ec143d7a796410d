/*
 * Client for the data agent's remote interface: one call compiles and loads generated source, and
 * the other runs a stored procedure with input and output bindings keyed by parameter position.
 */
package com.dormelio.api.local;

import com.dormelio.agent.RuntimeBindedPropValue_Input;
import com.dormelio.agent.RuntimeBindedPropValue_Output;
import com.dormelio.api.pub.Ret;
import com.dormelio.api.remote.I_DAgentRemote;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 数据代理的客户端接口.
 */
public class DClientApi extends AbstractClientApi<I_DAgentRemote> {

	public DClientApi() {
		super(ClientApiConfig.DAgent, I_DAgentRemote.class);
	}

	public DClientApi(String host, int port, String rmiName) {
		super(host, port, rmiName, I_DAgentRemote.class);
	}

	/** 编译并装入生成的类, 返回结果码(Ret.isRetSuccess(int) 判断), 信息写入 errInfo */
	public int makeDeClass(String pkg, String className, String src, StringBuffer errInfo) {
		try {
			Ret ret = remote().makeDeClass(pkg, className, src);
			// Info text from the remote Ret is appended even on success, and the raw return code
			// is passed back for the caller to test.
			if (ret.getInfoString().length() > 0)
				errInfo.append(ret.getInfoString());
			return ret.getRetCode();
		} catch (Exception ex) {
			onFailure(errInfo, "makeDeClass", ex);
			// Exceptions return Ret.RET_COMM_FAILURE, with the message in errInfo.
			return Ret.RET_COMM_FAILURE;
		}
	}

	/** 执行存储过程, 返回带输出值的输出绑定(按参数序号) */
	public Map<Integer, RuntimeBindedPropValue_Output> execProcedure(String alias, String procName,
			Map<Integer, RuntimeBindedPropValue_Input> inputs, Map<Integer, RuntimeBindedPropValue_Output> outputs,
			int timeoutSeconds, Ret ret) {
		try {
			Map<Integer, RuntimeBindedPropValue_Output> m = take(remote().execProcedure(alias, procName,
					new LinkedHashMap<Integer, RuntimeBindedPropValue_Input>(inputs),
					new LinkedHashMap<Integer, RuntimeBindedPropValue_Output>(outputs), timeoutSeconds), ret);
			return m == null ? new LinkedHashMap<Integer, RuntimeBindedPropValue_Output>() : m;
		} catch (Exception ex) {
			onFailure(ret, "execProcedure", ex);
			return new LinkedHashMap<Integer, RuntimeBindedPropValue_Output>();
		}
	}
}
