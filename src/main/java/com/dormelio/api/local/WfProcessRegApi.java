package com.dormelio.api.local;

import com.dormelio.api.pub.Ret;
import com.dormelio.pub.WfProcessBean;

import java.util.Map;

/**
 * 进程登记的客户端接口.
 */
public interface WfProcessRegApi {

	public String getUrl();

	/** 所有已登记的进程(进程 id -> 进程); 结果状态写入 ret */
	public Map<Integer, WfProcessBean> getAllProcesses(Ret ret);
}
